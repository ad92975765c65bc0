/*
 * Extracts a zip archive into a target directory, then optionally deletes the archive and tells a
 * listener whether it worked. The constructor creates the target directory before anything else.
 * run() uses unzip2, which streams entries through an 8 KB buffer, skips names starting with "__",
 * and checks each resolved path against the target via _checkInsideLocation before writing. It can
 * also copy each entry's stored time onto the extracted file. unzip (byte-at-a-time copy) and
 * unzip3 (library unpack) are other extraction paths that report through the same listener.
 */
package com.aldadex.general.zipper;

import android.util.Log;

import com.aldadex.general.global.Global;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Because this extends Thread, start() extracts on a new thread, while calling run() directly
 * extracts on the caller's thread.
 */
public class Decompress extends Thread {
	
	private final String TAG = "Decompress";

	private String _zipFile;
	/**
	 * An empty location means entry names are used as paths as they stand, relative to the working
	 * directory.
	 */
	private String _location;
	private boolean mDeleteOnFinish;
	/**
	 * When true, each extracted file gets the entry's stored time as its last-modified time
	 * instead of the time it was written.
	 */
	private boolean mSetLastModifiedAsZipFile = false;
	
	@SuppressWarnings("unused")
	private Global appState;
	
	private DecompressListener mDecompressListener;
	
	public Decompress(String zipFile, String location, Global appState, boolean deleteOnFinish, boolean setLastModifiedAsZipFile, DecompressListener dl)
	{
		_zipFile = zipFile;
		_location = location;
		mDeleteOnFinish = deleteOnFinish;
		
		this.appState = appState;
		
		mDecompressListener = dl;
		
		mSetLastModifiedAsZipFile = setLastModifiedAsZipFile;
		
		// Creating the target directory here means it already exists when extraction starts.
		_dirChecker("");
	}
	
	public void run()
	{
		unzip2();
	}
	
	public void unzip3()
	{
		File zip = new File(_zipFile);
		try {
			// The identity NameMapper keeps every entry name unchanged.
			ZipUtil.unpack(zip, new File(_location), new NameMapper() {
				
				@Override
				public String map(String name) {
					return name;
				}
			});
			
			// The archive is deleted only after unpack returned without throwing.
			if(mDeleteOnFinish)
				zip.delete();
			if(mDecompressListener != null)
			{
				mDecompressListener.onDecompressCompleted();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mDecompressListener != null)
			{
				mDecompressListener.onDecompressFailed();
			}
		}
	}
	
	public void unzip2()
	{
		try
        {
			System.out.println("unzip()");
            FileInputStream fin = new FileInputStream(_zipFile);
            BufferedInputStream bin = new BufferedInputStream(fin);
            
            
            ZipInputStream zin = new ZipInputStream(bin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null)
            {
                // An entry such as "__meta/a.txt" is skipped entirely, but it is still closed at
                // the end of the loop so the stream moves to the next entry.
                if(!ze.getName().startsWith("__"))
                {
                	String path = "";
                	// For example, location "/data/x" and entry "img/a.png" give
                	// "/data/x/img/a.png".
                	if(_location.length() != 0)
                	{
                		path = _location + "/" + ze.getName();
                	}
                	else
                	{
                		path = ze.getName();
                	}
                	// An entry that resolves outside the location throws IOException, which ends
                	// the loop and reports failure. Files already written stay on disk.
                	_checkInsideLocation(path);
                	if(ze.isDirectory())
                	{
                		new File(path).mkdirs();
                		zin.closeEntry();
                		continue;
                	}
                	// Parent directories are created here because an archive can list a file
                	// before its directory entry, or without one.
                	new File(path).getAbsoluteFile().getParentFile().mkdirs();
                	OutputStream out = new FileOutputStream(path);
                    byte[] buf = new byte[8192];
                    int len;
                    while ( (len = zin.read(buf)) != -1 )
                    {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    
            
                    if(mSetLastModifiedAsZipFile)
            		{
                    	File f = new File(path);
                    	// ZipEntry.getTime() returns milliseconds since the epoch, which is the
                    	// unit setLastModified expects.
                    	f.setLastModified(ze.getTime());
            			Log.d(TAG, "unzip2, setting last modified to: " + ze.getName() + ", time: " + new Date(ze.getTime()));
            		}
                }
                
                zin.closeEntry();
            }
            zin.close();
            // Deletion happens only after every entry was read and the stream closed.
            if(mDeleteOnFinish)
            {
            	new File(_zipFile).delete();
            }
            
            if(mDecompressListener != null)
    		{
    			mDecompressListener.onDecompressCompleted();
    		}
            
        } catch (FileNotFoundException e) {
			e.printStackTrace();
			if(mDecompressListener != null)
			{
				mDecompressListener.onDecompressFailed();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(mDecompressListener != null)
			{
				mDecompressListener.onDecompressFailed();
			}
		}
	}
	
	public void unzip()
	{
			try  
			{
				FileInputStream fin = new FileInputStream(_zipFile);
				ZipInputStream zin = new ZipInputStream(fin);
				ZipEntry ze = null;
				int i = 1;
				while ((ze = zin.getNextEntry()) != null) {
					if(ze.isDirectory()) {
						// Directory entries are checked against the location too, before
						// _dirChecker creates them.
						_checkInsideLocation(_location.length() != 0 ? _location + "/" + ze.getName() : ze.getName());
						_dirChecker(ze.getName());
					} else {
						if(!ze.getName().startsWith("__"))
						{
							String path = "";
		                	if(_location.length() != 0)
		                	{
		                		path = _location + "/" + ze.getName();
		                	}
		                	else
		                	{
		                		path = ze.getName();
		                	}
							_checkInsideLocation(path);
							new File(path).getAbsoluteFile().getParentFile().mkdirs();
							DataOutputStream dos = new DataOutputStream(new FileOutputStream(path));
							// Copies one byte per read call until the entry's end (-1).
							int c = zin.read();
							while (c != -1) {
								dos.write(c);
								c = zin.read();
							}
							zin.closeEntry();
							dos.close();
						}
						else
						{
							zin.closeEntry();
						}
					}
					i++;
				}
				zin.close();
				if(mDeleteOnFinish)
				{
					File zip = new File(_zipFile);
					zip.delete();
				}
				if(mDecompressListener != null)
				{
					mDecompressListener.onDecompressCompleted();
				}
			}
			catch(Exception e) {
				Log.e(TAG, "unzip", e);
				if(mDecompressListener != null)
				{
					mDecompressListener.onDecompressFailed();
				}
			}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. With location "/data/x", entry "../y/a"
	 * becomes "/data/y/a", which does not start with "/data/x/", so it throws. Adding the
	 * separator stops a sibling such as "/data/xy" from passing the prefix test. A path equal to
	 * the base itself is allowed.
	 */
	private void _checkInsideLocation(String path) throws IOException
	{
		String basePath = new File(_location).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String targetPath = new File(path).getCanonicalPath();
		if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
		{
			throw new IOException("Zip entry outside target directory: " + path);
		}
	}
	
	private void _dirChecker(String dir)
	{
		// Builds the path the same way as the extract methods, so an empty dir means the location
		// itself.
		File f = new File(_location.length() != 0 ? _location + "/" + dir : dir);
		
		if(!f.isDirectory())
		{
			f.mkdirs();
		}
	}
	
	/**
	 * Callbacks run on whichever thread does the extraction, so a listener that touches the UI
	 * must post back to the main thread itself.
	 */
	public interface DecompressListener
	{
		public void onDecompressCompleted();
		public void onDecompressFailed();
	}
}
