/*
 * Runs the app's startup housekeeping on its own thread against the shared Global state. It
 * records the screen diagonal, makes sure the storage folder and the empty favorites, notes and
 * unconference files exist, and parses the settings plists. It then queues parse jobs for any
 * lists not yet loaded, copies the bundled zip resources to storage and starts their extraction,
 * and starts upload threads for pending unconference entries and categories. The running flag is
 * raised at the start and cleared after the buttons are colored, so the parsing, copying and
 * upload work that follows runs while the flag is already false.
 */
package com.aldadex.general.threads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.zipper.Decompress;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BackgroundThread extends Thread
{
	private static final String TAG = "BackgroundThread";
	private Context context;
	private Global appState;
	/**
	 * Reference timestamp in milliseconds: a zip is copied when it is missing or its stored
	 * modification time is older than this.
	 */
	private long lastModified = 1141871200000l;
	
	public BackgroundThread(Context aContext, Global aGlobal) {
		StackTraceElement[]	stackTraceElements = Thread.currentThread().getStackTrace();
		System.out.println("BackgroundThread() - new()");
		Log.d(TAG,"BackgroundThread(), stacktrace -----------------------------");
		for(int i=stackTraceElements.length-1;i>=0;i--){
		    Log.d(TAG, ""+stackTraceElements[i]);
		}
		this.context = aContext;
		this.appState = aGlobal;
	}
	
	@Override
	public void run() {
		Log.d(TAG,"BackgroundThread, run()");
		long start = System.nanoTime();
		appState.setBackgroundThreadRunning(true);
		
		/*
		 * Save screen inches
		 */
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		// Diagonal in inches by Pythagoras, using width and height in inches (pixels divided by
		// dpi); e.g. 720/240 = 3.0 and 1280/320 = 4.0 give sqrt(9 + 16) = 5.0.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		double screenInches = Math.sqrt(x+y);
		appState.setScreenInches(screenInches);
		
		/*
		 * Create the folder if it doesn't exist
		 */
		String path = appState.getStoragePath();
		File dir = new File(path);
		// The result of mkdirs is ignored, so a folder that already exists is fine; the file
		// checks below need this folder.
		dir.mkdirs();
		checkFavoriteFilesAndNotes(appState);
		
		/*
		 * Check the plists
		 */
		String[] parseFilenames = {"settings.plist"};
		for (int i=0;i<parseFilenames.length;i++) {
			String filename = parseFilenames[i];
			System.out.println("Should parse: "+filename);
			// The settings plist is parsed first because the next step reads the project's
			// settings to decide whether the downloadable files plist is parsed as well.
			PlistHelper.parseFile(filename, filename, appState.getProjectName(), appState);
		}
		

		
		if (appState.getSL(appState.getProjectName()).isUseImprovedDownload()) {
			PlistHelper.parseFile("downloadable_files.plist", "downloadable_files.plist", appState.getProjectName(), appState);
		}
		
		
		checkUnconferenceFile(new String[] {"notUploadedUnconferenceMap.txt"});
		appState.colorButtons();
		
		// The flag is cleared here rather than at the end of run, so everything below runs while
		// the flag reads false.
		appState.setBackgroundThreadRunning(false);
		System.gc();
		
		/*
		 * Parse plists if they doesn't exist
		 */
		ArrayList<String> parseList = new ArrayList<String>();
		// Only lists that are still null get a job, and they are queued through addParseJob rather
		// than parsed on this thread.
		if (appState.isNameObjectsListNull()) {
			parseList.add("name_objects.plist");
		}
		if (appState.isAbstractListNull()) {
			parseList.add("scheme.plist");
		}
		if (appState.isExhibitorListNull()) {
			parseList.add("exhibitors.plist");
		}
		if (appState.isAboutListNull()) {
			parseList.add("about.plist");
		}
		if (appState.isMyEventListNull()) {
			parseList.add("my_event_config.plist");
		}
		if (appState.isMapListNull()) {
			parseList.add("map_config.plist");
		}
		if (appState.isMapRoomListNull()) {
			parseList.add("map_info.plist");
		}
		if (appState.isAttendersListNull()) {
			parseList.add("people.plist");
		}
		for (String filename : parseList) {
			appState.addParseJob(filename, appState.getProjectName());
		}
		
		/*
		 * Copy the zips from raw resources and extract them
		 */
		if (!context.getString(R.string.project_name).equals("nfog2014")) {
			String[] zipFiles = new String[] {
					"abstracts.zip",
					"images.zip",
					"exhibitor_logos.zip"
			};
			// Parallel to zipFiles: index i pairs a storage file name with its raw resource id, so
			// both arrays must keep the same length and order.
			int[] zipFileInt = new int[] {
					R.raw.abstracts,
					R.raw.images,
					R.raw.exhibitor_logos
			};
			for (int i=0; i<zipFiles.length; i++) {
				String currZipFileString = zipFiles[i];
				int currZipFileInt = zipFileInt[i];

				File f = new File(appState.getStoragePath(), currZipFileString);
				// After a successful copy the file is stamped lastModified + 100000, which makes
				// this test false on later runs, so both the copy and the extraction are skipped
				// until the file is deleted.
				if (!f.exists() || (lastModified > f.lastModified())){
					try {
				        InputStream is = appState.getResources().openRawResource(currZipFileInt);

				        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
				        int c;
				        while ((c = is.read()) != -1) out.writeByte(c);

				        is.close();
				        out.close();
				        f.setLastModified(lastModified+100000);
					}
					catch (IOException e){
				        System.err.println("Error Writing/Reading Streams.");
				        // A failed copy deletes the partial file, so the existence check below
				        // skips extraction and the next run retries the copy.
				        f.delete();
					}
					String zipFile = appState.getStoragePath()+"/"+currZipFileString;
					
					if (new File(zipFile).exists()) {
						String unzipLocation = appState.getStoragePath() + "/";   
						// Extraction runs on its own thread; run does not wait for it to finish.
						Decompress d = new Decompress(zipFile, unzipLocation, appState, false, false, null); 
						d.start();
					}
				}
				// Updated for every zip, whether or not it was copied.
				appState.setLatestPause(System.currentTimeMillis());
			}
		}
		
		/*
		 * Unconferences that are not uploaded
		 */
		HashMap<String, Boolean> uncMap = appState.getNotUploadedUnconference();
		// One upload thread is started per barcode key, each given that key's Boolean value.
		if (uncMap != null) {
			Iterator<String> iterator = uncMap.keySet().iterator();
			while (iterator.hasNext()) {
				String userBarcode = iterator.next();
				new UploadUnconferenceThread(userBarcode,appState,uncMap.get(userBarcode)).start();
			}
		}
		new UploadCategoriesThread(appState).start();
		System.out.println("Background thread time: "+(System.nanoTime()-start)/1000000+"ms");
		
		
		if (appState.getString(R.string.project_name).equals("kardvask2015")) {
			appState.addDownloadJob("/cme_presenters.plist", "kardvask", null);
			appState.addDownloadJob("/cme_projects.plist", "kardvask", null);
			appState.addDownloadJob("/cme_statistics.plist", "kardvask", null);
		}
	}
	
	/**
	 * This method is used to copy files in raw to files directory, but only if they are newer or do not exist on disk
	 */
	private void copyIfNewerOrDoesntExistToDisk(File f, int id){
		// Only the file name of f is passed to the output stream, while the existence and
		// timestamp checks use f itself; afterwards the file is stamped exactly lastModified, so
		// this test is false on the next call.
		if (!f.exists() || (lastModified > f.lastModified())){
			InputStream is = appState.getResources().openRawResource(id);
			try {
		        DataOutputStream out = new DataOutputStream(appState.getFileOutputStream(f.getName()));
		        int c;
		        while ((c = is.read()) != -1) out.writeByte(c);

		        is.close();
		        out.close();
		        f.setLastModified(lastModified);
			}
			catch (IOException e){
		        System.err.println("Error Writing/Reading Streams.");
		        f.delete();
			}
		}
	}
	
	/**
	 * Create the files that should contain notes and favorites if they do not exist
	 */
	public static void checkFavoriteFilesAndNotes(Global appState) {
        String[] files = {"favorites.txt",
        		"authorFavorites.txt",
        		"exhibitorsFavorites.txt",
        		"exhibitorsWithLogo.txt",
        		"notes.txt",
        		"attenderFavorites.txt",
        		"downloadedProjects.txt"};

        ArrayList<Object> favoritesList = new ArrayList<Object>();
        HashMap<String, ArrayList<Object>> favoritesMap = new HashMap<String, ArrayList<Object>>();
        
		for (String file : files){
			FileInputStream fos = null;
			try {
				fos = appState.getFileInputStream(file);
				fos.close();
			} catch (IOException e1) {
				// File is missing, it is created below
			}
    		if (fos == null) {
    			try {
    				ObjectOutputStream os = new ObjectOutputStream(appState.getFileOutputStream(file)); 
    				if (file.equals("attenderFavorites.txt")) {
    					os.writeObject(favoritesMap);
    				} else {
    					os.writeObject(favoritesList);
    				}
                    os.flush();
                    os.close();
    			} catch (IOException ioe) {
    				ioe.printStackTrace();
    			} catch (Exception ex) {
    			}
    		}
    	}
	}
	
	
	
	/**
	 * Uses the same open-then-create pattern as checkFavoriteFilesAndNotes, writing an empty
	 * HashMap of String to Boolean for each missing file.
	 */
	private void checkUnconferenceFile(String[] files) {
		HashMap<String, Boolean> favoritesList = new HashMap<String, Boolean>();
        for (String file : files){
			FileInputStream fos = null;
			try {
				fos = appState.getFileInputStream(file);
				fos.close();
			} catch (IOException e1) {
				// File is missing, it is created below
			}
    		if (fos == null) {
    			try {
                    ObjectOutputStream os = new ObjectOutputStream(appState.getFileOutputStream(file)); 
                    os.writeObject(favoritesList);   
                    os.flush();
                    os.close();
    			} catch (IOException ioe) {
    				ioe.printStackTrace();
    			} catch (Exception ex) {
    			}
    		}
    	}
	}

}
