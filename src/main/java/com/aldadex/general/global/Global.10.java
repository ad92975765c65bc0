package com.aldadex.general.global;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.rss.RSSListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import se.simbio.encryption.Encryption;

public class Global extends MultiDexApplication {

    private String medinetCookie;
    private static SyncHttpClient syncClient = new SyncHttpClient();

    private Encryption encryption;

    private Monitor monitor;

    public void pushInfoObject(ExhibitorObject exh, SlidingMenuActivity act, boolean useOnlyList) {
        System.out.println("pushInfoObject: "+exh);

        if(exh != null) {
            if (exh.getType().equals("M")) {
                if(getMapList(getProjectName()).size() <= 1) {
                    Intent intent=new Intent(act, MapMain.class);
                    act.startActivity(intent);
                }
                else {
                    Intent intent=new Intent(act, MapChooseListView.class);
                    act.startActivity(intent);
                }
            } else if (exh.getType().equals("GM")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(exh.getRoom()));
                act.startActivity(intent);
            } else if (exh.getType().equals("E")) {
                Intent intent = new Intent(act, ExhibitorInner.class);
                intent.putExtra("exh", exh);
                intent.putExtra("fromAbout", true);
                act.startActivity(intent);
            } else if (exh.getType().equals("A")) {
                Intent intent = new Intent(act, ExhibitorInner.class);
                intent.putExtra("exh", exh);
                intent.putExtra("fromAbout", true);
                intent.putExtra("fromAboutHideImageAndSlogan", true);
                act.startActivity(intent);
            } else if (exh.getType().equals("F") || exh.getType().equals("Quiz") || exh.getType().equals("QuizModal")) {
                Intent intent = new Intent(act, FormScrollViewActivity.class);
                if (exh.getRoom() != null && exh.getRoom().length() > 0) {
                    intent.putExtra("form_name", exh.getRoom());
                }
                // form_type: 0 = form, 1 = quiz
                if (exh.getType().equals("F")) {
                    intent.putExtra("form_type", 0);
                } else if(exh.getType().equals("Quiz") || exh.getType().equals("QuizModal")){
                    intent.putExtra("form_type", 1);
                }
                intent.putExtra("form_title", exh.getTitle());
                act.startActivity(intent);
            } else if (exh.getType().equals("L")) {
                Intent intent = new Intent(act, InfoListView.class);
                String name = exh.getRoom();

                if(name.startsWith("/")) {
                    addDownloadJob(name, getProjectName(), null);
                    name = name.substring(1);
                    name = name.replace(getProjectName()+"_", "");
                }
                intent.putExtra("list", PlistHelper.parseAboutList(name, getProjectName(), this));
                intent.putExtra("title", exh.getTitle());
                intent.putExtra("use_only_list", useOnlyList);
                act.startActivity(intent);
            } else if (exh.getType().equals("RSS")) {
                Intent intent = new Intent(act, RSSListView.class);
                intent.putExtra("url", exh.getRoom());
                act.startActivity(intent);
            } else if (exh.getType().equals("PDF")) {
                if(!act.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    act.requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            File pdfFile = new File(getStoragePath(), exh.getRoom().replaceFirst("/",""));
                            openPDF(pdfFile, act);
                        }

                        @Override
                        public void permissionNotGranted() {

                        }
                    });
                }
                else {
                    File pdfFile = new File(getStoragePath(), exh.getRoom().replaceFirst("/",""));
                    openPDF(pdfFile, act);
                }

            } else if (exh.getType().equals("WWW") || exh.getType().equals("REG")) {
                String run = "";
                if(!exh.getRoom().startsWith("http://") && !exh.getRoom().startsWith("https://")) {
                    run = "http://"+exh.getRoom();
                }
                else {
                    run = exh.getRoom();
                }
                Intent intent = new Intent(act, WebBrowser.class);
                intent.putExtra("url",run);
                intent.putExtra("title", exh.getTitle());
                act.startActivity(intent);
            } else if(exh.getType().equals("HTML")) {
                Intent intent = new Intent(act, LocalWebViewer.class);
                intent.putExtra("url", exh.getRoom());
                intent.putExtra("title", exh.getTitle());
                act.startActivity(intent);
            } else if(exh.getType().equals("ABSTRACTS")) {
                Intent intent=new Intent(act, AbstractListView.class);
                intent.putExtra("listType", ListType.ABSTRACTS);
                act.startActivity(intent);
            } else if(exh.getType().equals("PEOPLE")) {
                String filename = exh.getRoom().replaceFirst("/","");
                System.out.println("Filename: "+filename);
                if (getAttendersList(filename,  getProjectName()) != null && getAttendersList(filename,  getProjectName()).size() != 0) {
                    Intent intent=new Intent(act, AttendersListView.class);
                    intent.putExtra("listType", ListType.ATTENDERS);
                    intent.putExtra("title", exh.getTitle());
                    intent.putExtra("Object", filename);
                    act.startActivity(intent);
                }
                else {
                    Toast.makeText(this, getString(R.string.file_missing) + ". " + getString(R.string.check_back_later), Toast.LENGTH_LONG).show();
                }

            } else if(exh.getType().equals("SETTINGS")) {
                Intent intent=new Intent(act, SettingsListView.class);
                intent.putExtra("list", getSettingsList(getProjectName()));
                intent.putExtra("title", getString(R.string.settings));
                act.startActivity(intent);
            } else if(exh.getType().equals("useExhibitorQuiz")) {
                Intent intent=new Intent(act, QuizListView.class);
                intent.putExtra("title", getString(R.string.quiz_walk));
                act.startActivity(intent);
            } else if(exh.getType().equals("DIAGNOSE")) {
                Intent intent=new Intent(act, DiagnoseListViewNew.class);
                intent.putExtra("title", exh.getTitle());
                intent.putExtra("filename", exh.getRoom().replaceFirst("/",""));
                act.startActivity(intent);
            } else if(exh.getType().equals("DIAGNOSE_FAV")) {
                Intent intent=new Intent(act, DiagnoseListViewNew.class);
                intent.putExtra("title", exh.getTitle());
                intent.putExtra("isFavorites", true);
                act.startActivity(intent);
            } else if(exh.getType().equals("VIDEO")) {
                Intent intent=new Intent(act, VideoPlayer.class);
                intent.putExtra(VideoPlayer.FILE_NAME, (exh.getRoom().startsWith("/") ? exh.getRoom().replaceFirst("/","") : exh.getRoom()));
                act.startActivity(intent);
            } else if(exh.getType().equals("IMAGE")) {
                Intent intent = new Intent(act, FullScreenImage.class);
                intent.putExtra("image_path", exh.getRoom().replaceFirst("/",""));
                act.startActivity(intent);
            } else if(exh.getType().equals("MY_OPERATION")) {
                OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", getProjectName(), this);
                System.out.println("--- oc: "+oc);
                if(oc != null) {
                    Intent intent=new Intent(act, OperationListView.class);
                    intent.putExtra("OPERATION_CONFIG_", oc);
                    intent.putExtra("title", exh.getTitle());
                    if(oc.getInfoPlistName().length() > 0) {
                        ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(oc.getInfoPlistName(), getProjectName(), this);
                        intent.putExtra("OPERATION_INFO_LIST", list);
                    }
                    System.out.println("--- oc, title: "+oc.getTitle());
                    System.out.println("--- oc, list: "+oc.getOperations().size());
                    act.startActivity(intent);
                }
            } else if(exh.getType().equals("CPUP_CALCULATOR")) {
                Intent intent = new Intent(act, CPUPCalculator.class);
                act.startActivity(intent);
            } else if(exh.getType().equals("TIMER_BS")) {
                Intent intent = new Intent(act, BoneSupportTimer.class);
                intent.putExtra("title", exh.getTitle());
                act.startActivity(intent);

            }
        }
    }

    public abstract class AlwaysFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler{

            /**
             * Stores the response in the passed file.
             *
             * @param file File to store response data
             * @param append Whether data should be appended to existing file
             */
            public AlwaysFileAsyncHttpResponseHandler(File file, boolean append) {
                super(file, append);
            }

            /**
             * Stores the response in the passed file.
             *
             * @param file File to store response data
             */
            public AlwaysFileAsyncHttpResponseHandler(File file) {
                super(file);
            }

            /**
             * Stores the response in a temporary file created for the passed Context.
             *
             * @param context Context to create file in
             */
            public AlwaysFileAsyncHttpResponseHandler(Context context) {
                super(context);
            }

            public boolean getUseSynchronousMode(){
                return false;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
    }

    public synchronized void fetchMedinetCookie(){
        Log.d("fetchMedinetCookie()", "fetchMedinetCookie()");

        com.aldadex.general.callBack.Callback callback = new com.aldadex.general.callBack.Callback() {
            @Override
            public void onUpdate(boolean b) {

            }

            @Override
            public void onUpdate(String data) {

            }

            @Override
            public void onUpdate(String[] data) {
                String username = data[0];
                String password = data[1];
                try {
                    username = URLEncoder.encode(username, "iso-8859-1");
                    password = URLEncoder.encode(password, "iso-8859-1");

                    Log.d("fetchMedinetCookie()", "fetchMedinetCookie() - 2, username: "+username);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                RequestParams params = new RequestParams();

                String urlce = "https://schema.medinet.se/cgi-bin/doctor.pl?action=login&customer=democlinic&language=se&username="+username+"&password="+password+"&doctor&customer=democlinic&doLogin=Logga+in&language=se";
                syncClient.get(urlce, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        Log.d("fetchMedinetCookie()", "onSuccess - code: " + i);
                        for(Header head:headers){

                            // keep the session cookie unless it is the placeholder one
                            if(head.getName().equals("Set-Cookie") && !head.getValue().contains("d-schema.medinet.se-medinet-session-id=xxxxx;")){
                                medinetCookie = head.getValue();
                            }

                            Log.d("fetchMedinetCookie()", "Header, key: " + head.getName() + ", value: " + head.getValue());
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                        Log.d("fetchMedinetCookie()", "onFailure - code: " + i);
                    }
                });
            }
        };

        MovementCredentialsFragment.getMedinetCredentials(this, callback);
    }

    public synchronized String [] getCenturiUsernameAndPassowrd(){
        String[] result = new String [2];
        result[0] = centuriUsername;
        result[1] = centuriPassword;
        return result;
    }

    public synchronized String [] getMedinetUsernameAndPassowrd(){
        String[] result = new String [2];
        result[0] = medinetUsername;
        result[1] = medinetPassword;
        return result;
    }

    public synchronized void setCenturiUsernameAndPassowrd(String username, String password){
        Log.d("Global", "setCenturiUsernameAndPassowrd, username: "+username);
        this.centuriUsername = username;
        this.centuriPassword = password;
    }

    public synchronized void setMedinetUsernameAndPassowrd(String username, String password){
        Log.d("Global", "setMedinetUsernameAndPassowrd, username: "+username);
        this.medinetUsername = username;
        this.medinetPassword = password;
    }

    private String centuriUsername;
    private String centuriPassword;

    private String medinetUsername;
    private String medinetPassword;

    public synchronized String getMedinetCookie(){
        return medinetCookie;
    }

    public synchronized Encryption getEncryption(){
        if(encryption == null) {
            try {
                encryption = new Encryption.Builder()
                        .setIv(MovementCredentialsFragment.iv)
                        .setKey("YOUR_ENCRYPTION_KEY")
                        .setSalt("YOUR_ENCRYPTION_SALT")
                        .setKeyLength(128)
                        .setCharsetName("UTF8")
                        .setIterationCount(4096)
                        .setDigestAlgorithm("SHA1")
                        .setBase64Mode(Base64.DEFAULT)
                        .setAlgorithm("AES/CBC/PKCS5Padding")
                        .setSecureRandomAlgorithm("SHA1PRNG")
                        .setSecretKeyType("PBKDF2WithHmacSHA1")
                        .build();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return encryption;
    }

    public enum GAScreenName {
        HOME("Home"),
        PROGRAM("Program"),
        INFO("Info"),
        EXHIBITOR("Exhibitor"),
        MY_EVENT("My Meeting"),
        MAP("Map"),
        CME("CME"),
        SPEAKER("Speakers"),
        ABSTRACTS("Abstracts"),
        ATTENDERS("Attenders"),
        SPLASH("Splash"),
        SLIDING_MENU("Sliding Menu");

        private final String text;
        GAScreenName(String s) {
            this.text = s;
        }
        @Override
        public String toString() {
            return text;
        }
    };

    public enum GAClickName {
        HOME("Home"),
        PROGRAM("Program"),
        INFO("Info"),
        EXHIBITOR("Exhibitor"),
        MY_EVENT("My Meeting"),
        MAP("Map"),
        CME("CME"),
        SPEAKER("Speakers"),
        ABSTRACTS("Abstracts"),
        ATTENDERS("Attenders"),
        SPLASH("Splash"),
        BECAME_ACTIVE("Became Active"),
        SLIDING_MENU("Sliding Menu"),
        PROJECT("Project"),
        SPONSOR("Sponsor"),
        CPUP("CPUP"),
        ACTA("ACTA");

        private final String text;
        GAClickName(String s) {
            this.text = s;
        }
        @Override
        public String toString() {
            return text;
        }
    };

    public void showPushMessage(String title, String message, String infoList, int infoId, final SlidingMenuActivity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title).setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        if(infoList.length() > 0 && infoId >= 0) {


            ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(infoList, getProjectName(), this);

            ExhibitorObject eo = null;

            for (ExhibitorObject exh : list) {
                if (exh.getId().equals(Integer.toString(infoId))) {
                    eo = exh;
                    break;
                }
            }

            if (eo != null) {
                final ExhibitorObject eoFin = eo;
                builder.setNegativeButton(R.string.show, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pushInfoObject(eoFin, act, false);
                        dialog.dismiss();
                    }
                });
            }
        }
        AlertDialog dia = builder.create();
        dia.show();
    }

    public int getColor(String name) {
        return getSL(getProjectName()).getColorWithName(name);
    }

    private class SlidingMenuAdapter extends ArrayAdapter<HomeButton> {

        private ArrayList<HomeButton> mList;
        private View.OnClickListener listener;
        private View.OnClickListener listenerFromCurrentAct;
        private LayoutInflater mInflater;
        private Global appState;

        public SlidingMenuAdapter(Context context, int maxNrOfMenuButtons, ArrayList<HomeButton> list, View.OnClickListener l, View.OnClickListener l2){
            super(context, maxNrOfMenuButtons);
            mList = list;
            listener = l;
            listenerFromCurrentAct = l2;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appState = ((Global) context.getApplicationContext());
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.burger_menu_cell, parent, false);

                holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
                holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);

                convertView.setTag(R.id.sliding_menu_list_view, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.sliding_menu_list_view);
            }
            int color = getResources().getColor(R.color.white);
            LightingColorFilter lc = new LightingColorFilter(0, color);

            HomeButton hb = mList.get(position);

            holder.title.setText(hb.getLocalizedText());
            if(hb.getForegroundImage().length() > 0) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), appState.getProjectName(), appState.getDip(25), appState.getDip(25), 1));
                holder.image.getDrawable().setColorFilter(lc);
            }
            else {
                holder.image.setVisibility(View.GONE);
            }


            if(hb.isHeadSlideMenu()) {
                int col = getSL(getProjectName()).getColorWithName("slidingMenuHeaderBackground");
                if(col != -1) {
                    convertView.setBackgroundColor(col);
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.slidingMenuHeaderBackground));
                }
                convertView.setOnClickListener(listenerFromCurrentAct);
            }
            else {
                int col = getSL(getProjectName()).getColorWithName("slidingMenuMainBackground");
                if(col != -1) {
                    convertView.setBackgroundColor(col);
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.slidingMenuMainBackground));
                }
                convertView.setOnClickListener(listener);
            }
            convertView.setTag(hb);
            return convertView;
        }


        @Override
        public int getCount() {
            return mList.size();
        }

        class ViewHolder {
            TextView title;
            ImageView image;
        }
    }

    public enum updateListTag {
        schedule,
        exhibitors,
        authors
    }

    public Monitor getMonitor() {
        return monitor;
    }

    private Counter countThread;

    public void startCountThread() {
        countThread = new Counter(monitor);
        countThread.start();
    }

    public void stopCountThread() {
        if(countThread != null)
            countThread.stopThread();
    }

    public String secondsToTimerString(long seconds) {

        String result = "00:00:00";

        if(seconds <= 0){
         return result;
        }
        long minutes = seconds / 60;
        long secondsLeft = seconds % 60;

        return "00:0"+minutes+":"+(secondsLeft > 9 ? secondsLeft : "0"+secondsLeft);
    }

    private void boneSupportTimerButtonOnClick(View v, String tag, HomeButton hb, SlidingMenuActivity act) {
        Intent intent=new Intent(act, BoneSupportTimer.class);
        intent.putExtra("title", hb.getLocalizedText());
        act.startActivity(intent);
    }

    private AlertDialog dialog;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
    }

}
