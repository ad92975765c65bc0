package com.aldadex.general.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.path.android.jobqueue.JobManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.utils.DateUtils;

public class Global extends MultiDexApplication {

    public static String sDefSystemLanguage;

    protected static AsyncHttpClient client = new AsyncHttpClient();

    private ArrayList<Project> projectList;
    private ArrayList<PdfObject> abstractList;
    private HashMap<Integer, NameObject> nameObjectsList;

    private ArrayList<ExhibitorObject> exhibitorList;
    private ArrayList<ExhibitorObject> aboutInfoList;

    private ArrayList<Project> downloadedProjectList;
    private Project mInnerProject;

    private HashMap<String, ArrayList<NameObject>> attendersList;

    private JobManager jobManager;

    private long splashTime;

    private ArrayList<MapObject> mapList;
    private ArrayList<MapRoomObject> mapRoomList;

    private AlertDialog dialog;

    private ArrayList<MyEventObject> myEventList;

    protected Gson gson;

    public abstract class AlwaysFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler {

        public AlwaysFileAsyncHttpResponseHandler(File file, boolean append) {
            super(file, append);
        }

        public AlwaysFileAsyncHttpResponseHandler(File file) {
            super(file);
        }

        public AlwaysFileAsyncHttpResponseHandler(Context context) {
            super(context);
        }

        @Override
        public boolean getUseSynchronousMode() {
            return false;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
        }
    }

    public synchronized void addDownload(String filenameIn, final String projectName, DownloadJob.OnDownloadListener odl) {
        if (!filenameIn.startsWith("/")) {
            filenameIn = "/" + filenameIn;
        }
        final String filename = filenameIn;
        final String filepath = filenameIn.substring(filenameIn.lastIndexOf("/"));
        System.out.println("-----new url: http://files.example/servers/" + projectName + filename);
        System.out.println("client.maxCon: " + client.getMaxConnections());
        client.get("http://files.example/servers/" + projectName + filename, new AlwaysFileAsyncHttpResponseHandler(Global.this) {

            @Override
            public void onStart() {
                super.onStart();
                System.out.println("-----new onStart(): " + filename);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                try {
                    String path = getStoragePath(projectName);

                    File f = new File(path);
                    File saveFile = new File(path, filepath);
                    if (!isInsideRootStorage(saveFile)) {
                        System.out.println("-----new File not saved, outside storage: " + filename);
                        return;
                    }
                    f.mkdirs();

                    int onlineSize = -1;
                    Date onlineDate = null;
                    for (Header h : headers) {
                        if (h.getName().equalsIgnoreCase("content-length")) {
                            String val = h.getValue();
                            onlineSize = Integer.parseInt(val);
                        } else if (h.getName().equalsIgnoreCase("last-modified")) {
                            onlineDate = DateUtils.parseDate(h.getValue());
                        }
                    }
                    // Only keep a complete download, stamped with the server's modification date
                    if (response.length() == onlineSize && onlineDate != null) {
                        copyFile(response, saveFile);
                        saveFile.setLastModified(onlineDate.getTime());
                        System.out.println("-----new File downloaded and saved: " + filepath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, Header[] arg1, Throwable arg2, File arg3) {
                System.out.println("-----new There was an error downloading the file: " + filename + ", status: " + status);
            }
        });
    }

    private boolean isInsideRootStorage(File file) throws IOException {
        String root = new File(getRootStoragePath()).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }

    public synchronized void downloadFiles(ArrayList<DownloadableFile> files, final String project) {
        Log.d("downloadFiles", "downloadFiles()");
        for (DownloadableFile df : files) {
            String localName = df.getFilepath().substring(df.getFilepath().lastIndexOf("/") + 1);
            final File file = getFile(localName, project);
            Date local = new Date(file.lastModified());
            Log.d("downloadFiles", "local: " + local + ", online: " + df.getLastModified());
            if (df.getLastModified().after(local)) {
                Log.d("downloadFiles", "shouldDownload: true, file: " + df.getFilepath());
                addDownloadJob("/" + df.getFilepath(), project, true, null);
            } else {
                Log.d("downloadFiles", "shouldDownload: false, file: " + df.getFilepath());
            }
        }
    }

    public synchronized void addDownloadJob(String filenameIn, String projectName, DownloadJob.OnDownloadListener odl) {
        if (jobManager == null) {
            configureJobManager();
        }
        jobManager.addJobInBackground(new DownloadJob(filenameIn, projectName, this, odl));
    }

    public synchronized void addDownloadJob(String filename, String projectName, boolean forced, DownloadJob.OnDownloadListener odl) {
        if (jobManager == null) {
            configureJobManager();
        }
        jobManager.addJobInBackground(new DownloadJob(filename, projectName, forced, this, odl));
    }

    public synchronized void addParseJob(String filename, String projectName) {
        if (jobManager == null) {
            configureJobManager();
        }
        jobManager.addJobInBackground(new ParseJob(filename, projectName, this));
    }

    public synchronized long getSplashTime() {
        return splashTime;
    }

    public Project getInnerProject() {
        return mInnerProject;
    }

    public void setInnerProject(Project mInnerProject) {
        SharedPreferences.Editor edit = getSharedPreferencesRoot().edit();
        if (mInnerProject != null) {
            edit.putString("mInnerProject", gson.toJson(mInnerProject));
        } else {
            edit.remove("mInnerProject");
        }
        edit.commit();
        this.mInnerProject = mInnerProject;
    }

    public synchronized String getStoragePath() {
        return getBaseContext().getFilesDir().getAbsolutePath() + "/" + getProjectName();
    }

    public synchronized String getStoragePath(String project) {
        return getBaseContext().getFilesDir().getAbsolutePath() + "/" + project;
    }

    public synchronized String getRootStoragePath() {
        return getBaseContext().getFilesDir().getAbsolutePath();
    }

    public synchronized FileOutputStream getFileOutputStream(String filename) throws FileNotFoundException {
        return new FileOutputStream(getStoragePath() + "/" + filename);
    }

    public synchronized FileOutputStream getFileOutputStream(String filename, String project) throws FileNotFoundException {
        return new FileOutputStream(getStoragePath(project) + "/" + filename);
    }

    public synchronized FileOutputStream getRootFileOutputStream(String filename) throws FileNotFoundException {
        return new FileOutputStream(getRootStoragePath() + "/" + filename);
    }

    public synchronized FileInputStream getFileInputStream(String filename) throws FileNotFoundException {
        return new FileInputStream(getStoragePath() + "/" + filename);
    }

    public synchronized FileInputStream getFileInputStream(String filename, String project) throws FileNotFoundException {
        return new FileInputStream(getStoragePath(project) + "/" + filename);
    }

    public synchronized File getFile(String filename) throws FileNotFoundException {
        return new File(getStoragePath(), filename);
    }

    public synchronized File getFile(String filename, String project) {
        return new File(getStoragePath(project), filename);
    }

    public synchronized File getFileWithLanguage(String filename, String project) {
        String newName = insertLanguageExtension(filename);
        File fLang = getFile(newName, project);
        Log.d("Global", "getFileWithLanguage, fLang: " + fLang);
        if (!fLang.exists()) {
            fLang = getFile(filename, project);
        }
        return fLang;
    }

    public synchronized File getRootFile(String filename) throws FileNotFoundException {
        System.out.println("Filename: " + filename);
        return new File(getRootStoragePath(), filename);
    }

    private String insertLanguageExtension(String filename) {
        Log.d("Global", "insertLanguageExtension, hasLanguage(sDefSystemLanguage): " + hasLanguage(sDefSystemLanguage));
        if (sDefSystemLanguage != null && !sDefSystemLanguage.equals("en") && hasLanguage(sDefSystemLanguage)) {
            if (filename.contains(".")) {
                int index = filename.lastIndexOf(".");
                return filename.substring(0, index) + "_" + sDefSystemLanguage + filename.substring(index);
            }
        }
        return filename;
    }

    private boolean hasLanguage(String l) {
        return sDefSystemLanguage != null ? getSL(getProjectName()).getSupportedLanguages().contains(sDefSystemLanguage) : false;
    }

    public synchronized String getIOSName() {
        return "android";
    }

    public synchronized SharedPreferences getSharedPreferences() {
        return getSharedPreferences(getProjectName(), Context.MODE_PRIVATE);
    }

    public synchronized SharedPreferences getSharedPreferencesRoot() {
        return getSharedPreferences(getResources().getString(R.string.project_name), Context.MODE_PRIVATE);
    }

    public void openPDF(File file, Activity activity) {
        System.out.println("openPDF()");
        System.out.println("Filepath: " + file.getAbsolutePath() + ", filename: " + file.getName());
        FileOutputStream fos;
        if (file.exists()) {
            File appDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            appDirectory.mkdirs();
            File tmpFile = null;
            try {
                tmpFile = File.createTempFile("tmp_", ".pdf", appDirectory);

                FileInputStream fis = getFileInputStream(file.getName());
                System.out.println("appState.getFileInputStream(): " + getStoragePath() + "/" + file.getName());
                fos = new FileOutputStream(tmpFile);
                copyFile(fis, fos);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (tmpFile != null) {
                Intent target = new Intent(Intent.ACTION_VIEW);
                Uri path = Uri.fromFile(tmpFile);
                target.setDataAndType(path, "application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                System.out.println("tmpFile: " + path);
                try {
                    activity.startActivity(target);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.pdf_no_reader);
                    builder.setMessage(R.string.pdf_please_install);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=com.adobe.reader")));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                Toast.makeText(activity, R.string.pdf_error_title, Toast.LENGTH_LONG).show();
            }
        } else {
            String filename = file.getName();
            if (filename.length() > 0) {
                if (Character.isDigit(filename.charAt(0))) {
                    filename = "about_" + filename;
                }
            }
            int drawableResourceId = this.getResourceIDFromRaw(filename);
            System.out.println("Filename: " + filename);
            System.out.println("drawableResourceId: " + drawableResourceId);
            if (drawableResourceId != 0) {
                try {
                    InputStream fis = getResources().openRawResource(drawableResourceId);

                    File appDirectory = Environment.getExternalStorageDirectory();
                    appDirectory.mkdirs();
                    File tmpFile = File.createTempFile("tmp_", ".pdf", appDirectory);
                    fos = new FileOutputStream(tmpFile);

                    copyFile(fis, fos);
                    if (tmpFile != null) {
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        Uri path = Uri.fromFile(tmpFile);
                        target.setDataAndType(path, "application/pdf");
                        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        System.out.println("tmpFile: " + path);
                        try {
                            activity.startActivity(target);
                        } catch (ActivityNotFoundException e) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.pdf_no_reader);
                            builder.setMessage(R.string.pdf_please_install);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id=com.adobe.reader")));
                                    } catch (ActivityNotFoundException anfe) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.pdf_error_title, Toast.LENGTH_LONG);
                    }
                } catch (IOException e1) {
                    Toast.makeText(activity, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
            }
        }
    }

    public File getPresentation(Presentation pres) {
        return pres.getFilename().length() > 0 ? new File(getStoragePath(), pres.getFilename().substring(pres.getFilename().lastIndexOf("/") + 1)) : null;
    }

    public synchronized void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public synchronized void copyFile(File fileIn, File fileOut) throws IOException {
        byte[] buffer = new byte[1024];
        InputStream in = new FileInputStream(fileIn);
        OutputStream out = new FileOutputStream(fileOut);
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.flush();
        out.close();
    }

    public void share(String title, String extra, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, extra);
        intent.putExtra(Intent.EXTRA_SUBJECT, extra);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public synchronized void checkIfFirstTimeFavourising(Activity activity, final String projectName) {
        SharedPreferences preferences = getSharedPreferences();
        boolean firstStart = preferences.getBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, true);

        if (firstStart && getSL(projectName).isUseInternalPushForEvent()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.use_local_push_title));
            alert.setMessage(getString(R.string.use_local_push_message));

            alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    setUseLocalPush(true, projectName);
                }
            });

            alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    setUseLocalPush(false, projectName);
                }
            });
            alert.show();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, false);
            editor.commit();
        }
    }

    public synchronized boolean isAbstractListNull() {
        return abstractList == null;
    }

    public synchronized boolean isNameObjectsListNull() {
        return nameObjectsList == null;
    }

    public synchronized boolean isExhibitorListNull() {
        return exhibitorList == null;
    }

    public synchronized boolean isAboutListNull() {
        return aboutInfoList == null;
    }

    public synchronized boolean isMyEventListNull() {
        return myEventList == null;
    }

    public synchronized boolean isMapListNull() {
        return mapList == null;
    }

    public synchronized boolean isMapRoomListNull() {
        return mapRoomList == null;
    }

    public synchronized boolean isAttendersListNull() {
        return attendersList == null;
    }

    public synchronized ArrayList<PdfObject> getAbstractList(String projectName) {

        if (abstractList == null) {
            PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
        }

        ArrayList<PdfObject> list;

        if (abstractList == null) {
            list = new ArrayList<PdfObject>();

            PdfObject pdf1 = new PdfObject();
            pdf1.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
            pdf1.setSchemeDetail(0);
            list.add(pdf1);

            PdfObject pdf2 = new PdfObject();
            pdf2.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
            pdf2.setSchemeDetail(1);
            list.add(pdf2);

            PdfObject pdf3 = new PdfObject();
            pdf3.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
            pdf3.setSchemeDetail(2);
            list.add(pdf3);

            PdfObject pdf4 = new PdfObject();
            pdf4.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
            pdf4.setSchemeDetail(3);
            list.add(pdf4);

            PdfObject pdf5 = new PdfObject();
            pdf5.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
            pdf5.setSchemeDetail(4);
            list.add(pdf5);
        } else {
            list = abstractList;
        }

        return list;
    }

    public synchronized NameObject getNameObject(int id) {
        System.out.println("getNameObject(), id: " + id);
        if (nameObjectsList == null) {
            PlistHelper.parseFile("name_objects.plist", "name_objects.plist", getProjectName(), this);
        }
        System.out.println("nameObjectsList.get(id): " + (nameObjectsList != null ? nameObjectsList.get(id) : null));
        return nameObjectsList != null ? nameObjectsList.get(id) : null;
    }

    public synchronized ArrayList<Project> getProjectsList() {

        if (projectList == null) {
            PlistHelper.parseFile("projects.plist", "projects.plist", getString(R.string.project_name), this);
        }

        if (projectList != null) {
            Collections.sort(projectList, new Comparator<Project>() {

                @Override
                public int compare(Project lhs, Project rhs) {
                    return lhs.getStarts().compareTo(rhs.getStarts());
                }
            });
        }

        return projectList;
    }

    public synchronized ArrayList<Project> getDownloadedProjectsList(String project) {
        if (downloadedProjectList == null) {
            String fn = "downloadedProjects.txt";

            try {
                FileInputStream fis = getFileInputStream(fn, project);
                ObjectInputStream in = new ObjectInputStream(fis);
                downloadedProjectList = (ArrayList<Project>) in.readObject();
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                downloadedProjectList = new ArrayList<Project>();
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                downloadedProjectList = new ArrayList<Project>();
            }
        }

        if (downloadedProjectList != null) {
            Collections.sort(downloadedProjectList, new Comparator<Project>() {

                @Override
                public int compare(Project lhs, Project rhs) {
                    return lhs.getStarts().compareTo(rhs.getStarts());
                }
            });
        }

        return downloadedProjectList;
    }

    public synchronized void addDownloadedProjectToList(Project proj) {
        ArrayList l = getDownloadedProjectsList(getRootProjectName());
        l.add(proj);

        saveFileToDisk("downloadedProjects.txt", l);
    }

}
