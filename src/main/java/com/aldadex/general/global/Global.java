/*
 * Holds the state every screen shares, as the app's Android Application object, whose constructor
 * stores it in a static field reached through getAppState. Getters load content lazily: when a
 * field is null they hand this object to PlistHelper to parse the matching plist and then read the
 * field again, while favourites, notes and similar user lists are serialized under the current
 * project's files directory. getProjectName picks that directory and the SharedPreferences file,
 * so changing the inner project redirects storage, and resetAllFields forces reloads. It also
 * sends analytics events, calls remote services, queues download jobs and routes menu buttons to
 * activities.
 */
package com.aldadex.general.global;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.projects.Project;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.log.CustomLogger;

import cz.msebera.android.httpclient.Header;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import org.apache.http.client.utils.DateUtils;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.reminderService.Helper;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.push.SentPush;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Set;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import com.aldadex.general.layout.LayoutHelper;
import java.util.Iterator;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import android.content.res.Resources;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.quizwalk.QuizAnswer;
import java.util.Map;
import org.joda.time.DateTime;
import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.webBrowser.WebBrowser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.push.PushListView;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.google.zxing.integration.android.IntentIntegrator;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.rss.RSSListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.videoPlayer.VideoPlayer;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

/*
 * Application-level state holder: analytics tracking, logged-in user storage, CME points and
 * self-test bookkeeping, list resets, and the background job manager setup.
 */
/*
    This class functions as a singleton. Using it treats it as a singleton because it is initialized only once.
    As long as it remains in memory the data in it will persist between different Activities and Fragments.
    If something is saved on memory it will be retrieved from the hard drive using this class.
    The loaded files will remain in this class until all Activities and Fragments are destroyed.
*/
    /*
	 * 
	 * 
	 * This object contains resources that need to be shared across all screens.
	 * 
	 * 
	 */
public class Global extends MultiDexApplication{

	/********************* GLOBAL VARIABLETS *********************/

	/*****************************************************************************************
     * CONTEXT
     *****************************************************************************************/    
    protected static Context mContext;
    public static final int MAX = 0;
    public static final int MIN = 1;
    /**
     * The same text serves as both the preference file name and the boolean key in getUseLocalPush
     * and setUseLocalPush, which read it as literals rather than through this constant.
     */
    public static final String USE_LOCAL_PUSH = "use_local_push";
		
	
	// ********************** GoogleAnalytics **********************
	public static enum GAScreenName {
		/**
		 * Each constant carries the screen name sent to analytics, and toString returns that text,
		 * so addScreenView's string concatenation sends "My Meeting" for MY_EVENT rather than the
		 * constant's name.
		 */
		HOME		("Home"),
		PROGRAM 	("Program"),
		INFO		("Info"),
		EXHIBITOR 	("Exhibitor"),
		MY_EVENT	("My Meeting"),
		MAP			("Map"),
		CME			("CME"),
		SPEAKER		("Speakers"),
		ABSTRACTS	("Abstracts"),
		ATTENDERS	("Attenders"),
		SPLASH		("Splash"),
		SLIDING_MENU	("Sliding Menu");

		private final String text;
		private GAScreenName(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	/**
	 * Used as the event category in addEvent and the became-active and splash events; toString
	 * gives the readable text, so BECAME_ACTIVE + "" in addBecameActive becomes "Became Active".
	 */
	public static enum GAClickName {
		HOME		("Home"),
		PROGRAM 	("Program"),
		INFO		("Info"),
		EXHIBITOR 	("Exhibitor"),
		MY_EVENT	("My Meeting"),
		MAP			("Map"),
		CME			("CME"),
		SPEAKER		("Speakers"),
		ABSTRACTS	("Abstracts"),
		ATTENDERS	("Attenders"),
		SPLASH		("Splash"),
		BECAME_ACTIVE		("Became Active"),
		SLIDING_MENU	("Sliding Menu"),
		PROJECT ("Project"),
		SPONSOR ("Sponsor"), 
		CPUP ("CPUP"), 
		ACTA("ACTA");

		private final String text;
		private GAClickName(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	/**	Enum used to identify the tracker that needs to be used for tracking.
	 *
	 *	A single tracker is usually enough for most purposes. In case you do need multiple trackers,
	 *	storing them all in Application object helps ensure that they are created only once per
	 *	application instance.
	 */
	public enum TrackerName {
		/**
		 * getTracker builds APP_TRACKER from the app_tracker XML resource and any other value from
		 * the global_tracker resource, then caches each one in mTrackers.
		 */
		APP_TRACKER, 		// Tracker used only in this app.
		GLOBAL_TRACKER, 	// Tracker used by all the apps from a company.
	}

	private final String TAG = "Global";

	// *********************** SCREEN VARIABLES *********************
	public double		screenInches;
	/**
	 * Set by setScreenInches: true when the diagonal is over 6 inches, so a 7-inch device counts
	 * as large and a 6.0-inch one does not.
	 */
	public boolean		isLargeScreen;
	/**
	 * Set by setScreenInches: true below 3.2 inches, so a 3.0-inch screen is mini and 3.2 is not.
	 */
	public boolean		isMiniScreen;
	private Drawable	disclosure;
	/**
	 * Filled by setScreenInches from 40 dp converted to pixels and clamped to the range 25 to 60
	 * pixels.
	 */
	private int			tabBarHeight;
	private int			widthPixels;	
	private int			heightPixels;
	private double		xdpi;
	private double		density;
	
	// *********************** IMAGE VARIABLES **********************
	private Bitmap		appIcon;
	private Bitmap		defaultLogo;
	private Drawable	questionMark;
	private Drawable	questionMarkSelected;
	private Drawable	starSelected;
	private Drawable	star;
	private Drawable	starExtra;

	// ******************* DATE VARIABLES *************************
	private Date		startDate;
	private Date		endDate;
	
	// ********************** STATE VARIABLETS **********************
	public	boolean			running = true;		// if application is in background or foreground
	/**
	 * Two-letter language of the default locale, set in onCreate and updated in
	 * onConfigurationChanged; insertLanguageExtension reads it to pick language-specific file and
	 * resource names.
	 */
	public  static String 	sDefSystemLanguage;
    private long 	latestPause;  			// milliseconds timestamp for when the app was latest paused
    /**
     * Ten seconds in milliseconds, returned by getSplashTime; nothing in this class changes it.
     */
    private long			splashTime = 10000L;		// Time for splash screens
    public final boolean downloadsOff = false;
    /**
     * Last dialog built by showAttender; its button listeners dismiss or hide whatever dialog this
     * field holds when they are clicked, which is why it is a field and not a local.
     */
    private AlertDialog dialog;
    protected SlideMenuConfig slideMenuConfig;
	/**
	 * One-shot flag consumed by shouldStartUploadThread, which returns true only the first time it
	 * is called in the process.
	 */
	private boolean shouldStartUploadThread = true;
    /**
     * Set once colorButtons has tinted the icons, so later calls skip the work.
     */
    private boolean hasColoredButtons;
    private boolean backgroundThreadRunning;

    /**
     * Starts true and is cleared by showAttender when the telephony service reports no phone type;
     * nothing here sets it back to true.
     */
    private boolean hasPhoneSupport = true;
    /**
     * Only created in onCreate for one specific project name, so getMonitor returns null for every
     * other project.
     */
    private Monitor monitor;
    protected HomeConfig hc;

	////////////////////////* STATIC VARIABLES *//////////////////////////

	// ******************** UNIVERSALIMAGELOADER VARIABLES *********************
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	// ********************* ASYNC-HTTP CLIENT *************************
	protected static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Synchronous client, used only by fetchMedinetCookie, whose request runs on the calling
	 * thread.
	 */
	private static SyncHttpClient syncClient = new SyncHttpClient();

	/**
	 * The yyyy-MM-dd format applies to Date fields whenever this instance reads or writes JSON,
	 * such as the persisted inner project, CME user and operation configs.
	 */
	protected Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

    // ************* ENCRYPTION ****************************
    private Encryption encryption;

	private ConfigList cl;
	private Counter countThread;

	/************************ LIST OBJECTS *****************************
	 *
	 * Here all the main List-objects that are used in the app are stored.
	 *
	 * ***********************************************************************/
	private ArrayList<Project> 				projectList;
	private ArrayList<Project>				downloadedProjectList;
	private SettingsList 					sl;
	private ArrayList<Holder>				favoritesList;
	private ArrayList<NameObject>			authorsFavoriteList;
	/**
	 * Keyed by person id, filled through setNameObjectsMap and looked up by getNameObject.
	 */
	private HashMap<Integer, NameObject>	nameObjectsList;
	private ArrayList<PdfObject> 			abstractList;
	private ArrayList<MapObject> 			mapList;
	private ArrayList<MapRoomObject>		mapRoomList;
	private ArrayList<ExhibitorObject>		exhibitorList;
	private ArrayList<ExhibitorObject>		exhibitorFavoritesList;
	private ArrayList<ExhibitorObject>		exhibitorsWithLogo;
	private ArrayList<Diagnose>				diagnosesFavoriteList;
	/**
	 * Despite the name this is a map from id to statistics, filled through setCMEStatisticsMap.
	 */
	private HashMap<Integer, CMEStatistics>	cmeStatisticsList;
	private ArrayList<CMEProject>			cmeProjectsList;
	/**
	 * Filled from the restricted-projects response in fetchCMERestrictedProjects;
	 * getCMEProjectsList puts these entries before the public ones.
	 */
	private ArrayList<CMEProject>			cmeProjectsRestrictedList;
	private ArrayList<CMEPresenter>			cmePresentersList;
	/**
	 * Listeners called by notifyCMERestrictedProjectFetched; registrations are only ever added.
	 */
	private ArrayList<CMERestrictedProjectFetchListener>	cmeFethedListener;
	private ArrayList<Note>					noteList;
	private ArrayList<Presentation>			myDocumentsList;

	private ArrayList<ExhibitorObject> humorFoodList;
	private ArrayList<ExhibitorObject> aboutInfoList;
	private ArrayList<MyEventObject> myEventList;
	private ArrayList<FormSectionObject> formList;
	private HashMap<String, Integer> unconferenceMap;
	/**
	 * Maps an unconference id to the register flag of an upload that still has to be sent,
	 * persisted in notUploadedUnconferenceMap.txt.
	 */
	private HashMap<String, Boolean> notUploadedUnconferenceMap;

	/**
	 * Ids of favourited items whose content changed, persisted as serialized sets and kept up to
	 * date by checkScheduleFavorites and checkExhibitorFavorites so a badge can count them.
	 */
	private HashSet<Integer>	updatedAuthorIDs;
	private HashSet<String>		updatedExhibitorIDs;
	private HashSet<String>		updatedExhibitorIDsWithLogo;
	private HashSet<Integer>	updatedSchemeIDs;
	private HashSet<String>		parsedFiles;

	private Bitmap map;

    private HashSet<String> exhibitorQuizCompanyIds;
	private HashSet<String> mapRoomIds;
    /**
     * Static, so the logged-in users survive independently of this instance; onCreate restores
     * both from preferences.
     */
    private static AppUser appUser;
    private static CMEUser cmeUser;
    private JobManager jobManager;
	/**
	 * Credentials and the session cookie live only in memory; the setters store them and
	 * fetchMedinetCookie fills the cookie.
	 */
	private String centuriUsername;
	private String centuriPassword;
	private String centuriCookie;
	private String medinetUsername;
	private String medinetPassword;
	private String medinetCookie;
	private BadgeListener badgeListener;
	/**
	 * Keyed by the plist file name each attenders list came from; it starts non-null because
	 * getAttendersList reads it without a null check.
	 */
	private HashMap<String, ArrayList<NameObject>> attendersList = new HashMap<String, ArrayList<NameObject>>();
	/**
	 * Keyed by list name, for example "qr_scans" for people added through QR codes, and persisted
	 * in attenderFavorites.txt.
	 */
	private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;
	/**
	 * The selected sub-project; when set, getProjectName returns its name, which changes storage
	 * paths and preference files. It is persisted in the root preferences under "mInnerProject".
	 */
	private Project mInnerProject;
    private ListType searchType;

	public Global()
	{
		// Storing the instance in the constructor rather than in onCreate makes getContext and
		// getAppState usable as soon as Android creates the application object, which it does once
		// per process.
		mContext = this;
	}

	public static Context getContext()
	{
		return mContext;
	}
	
	public static Global getAppState()
	{
		// The cast works because mContext is only ever this Global; before the constructor has run
		// the result is null.
		return (Global)mContext;
	}

	/*****************************************************************************************
	 * METHODS
	 *****************************************************************************************/


	///////////////////////////////* LIFECYCLE METHODS */////////////////////////////

	@Override
	public void onCreate() {

		System.out.println("Global - onCreate()");
        // The root preferences are named after the project_name resource, not getProjectName,
        // because the inner project that would change that name is what is being restored here.
        SharedPreferences pref = getSharedPreferencesRoot();
        // Restoring the inner project first matters: the getSharedPreferences calls below use
        // getProjectName, so the restored project decides which preference file the CME user is
        // read from.
        if(pref.getString("mInnerProject", null) != null) {
            mInnerProject = gson.fromJson(pref.getString("mInnerProject", null), Project.class);
        }

		sDefSystemLanguage = Locale.getDefault().getLanguage();
		Log.d ("Global", "onCreate, sDefSystemLanguage: " + sDefSystemLanguage);

		// ************************* UNIVERSAL IMAGE LOADER ******************************
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		// The image loader must be initialised before getImageLoader or loadImageSync is used
		// anywhere, which is why it is done during startup.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		
		// Configuring DisplayImageOptions for Universal image loader
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).
                resetViewBeforeLoading(true).build();

        // A CME user is restored only when the stored JSON is non-empty; then two asynchronous
        // requests refresh the restricted project list and the user record, and their responses
        // arrive after onCreate returns.
        if(getSharedPreferences().contains("ACTIVE_CME_USER")) {
            String activeCMEUser = getSharedPreferences().getString("ACTIVE_CME_USER", "");
            System.out.println("Active CMEuser length: " + activeCMEUser.length());
            CMEUser user;
            if(activeCMEUser.length() > 0) {
                user = gson.fromJson(activeCMEUser, CMEUser.class);
                setLoggedInCMEUser(user);
                fetchCMERestrictedProjects(user);
                fetchCMEUserInfo(user);
            }
        }

        // The app user lives in the root preferences, unlike the CME user; malformed JSON is only
        // printed, leaving no user logged in.
        if(pref.contains("ACTIVE_APP_USER")) {
            String activeAppUser = pref.getString("ACTIVE_APP_USER","");
            System.out.println("Active AppUser length: " + activeAppUser.length());
            JSONObject jsonObj;
            AppUser user;
            if(activeAppUser.length() > 0) {
                try {
                    jsonObj = new JSONObject(activeAppUser);
                    user = new AppUser(jsonObj);
                    setLoggedInAppUser(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

		// Credential loading runs only for this one project name; passing null means no callback
		// is told when it finishes.
		if (getProjectName().equals("project_155_2015_06_08")) {
			MovementCredentialsFragment.getCenturiCredentials(this, null);
			MovementCredentialsFragment.getMedinetCredentials(this, null);
		}

		/******* Bone Support *******/
		if (getProjectName().equals("project_169_2015_09_29")) {
			monitor = new Monitor(this);
			// Checken of de counter al bezig moet zijn
			LocalDateTime startDate = monitor.getStartDate();
			LocalDateTime endDate = startDate.plusSeconds((int) BSHelper.getTotalTimerSeconds());
			Log.d ("Global", "onCreate, startDate: " + startDate + ", endDate: " + endDate);
			boolean shouldStartCounter = endDate.isAfter(new LocalDateTime());
			if (shouldStartCounter) {
				startCountThread();
				monitor.setCounterRunning(true);
			}
		}

        // These limits apply to the shared static client used by every asynchronous request in
        // this class.
        client.setMaxConnections(3);
        client.setTimeout(30);

		// The Application superclass's onCreate is called last, after all the state above is set
		// up.
		super.onCreate();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeping the language current means later calls to insertLanguageExtension use the new
		// suffix after the user changes the locale while the app runs.
		sDefSystemLanguage = newConfig.locale.getLanguage();
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/*****************************************************************************************
	 * Google Analytics
	 *****************************************************************************************/	 

	// A map is used to store the tracker, the trackerId is the key
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Gets the {@link Tracker} for the given id, creating it on first use.
	 * @return tracker
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		// Synchronized so two threads cannot both create a tracker for the same id; after the
		// first call the cached tracker is returned.
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker;
			if (trackerId == TrackerName.APP_TRACKER)
				tracker = analytics.newTracker(R.xml.app_tracker);
			else
				tracker = analytics.newTracker(R.xml.global_tracker);
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);
	}

	public synchronized void addEvent(GAClickName type, String method, String title) {
		// The category is prefixed with the inner project's title when one is selected: a project
		// titled "Expo" and PROGRAM give "Expo :: Program", with no project just "Program".
		String s = (getInnerProject() == null)? ("") : (getInnerProject().getTitle() + " :: ");
		HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder().setCategory(s + type.toString()).setAction(method).setLabel(title);
Log.d ("Global", "addEvent, id: " + getTracker(TrackerName.APP_TRACKER));
		getTracker(TrackerName.APP_TRACKER).send(ev.build());
	}
	
	synchronized public void addBecameActive() {
		// One event is always sent; a second, prefixed with the inner project's title, is sent
		// only when an inner project is selected.
		HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder().setCategory(GAClickName.BECAME_ACTIVE + "").setAction("becameActive").setLabel("becameActive");
		getTracker(TrackerName.APP_TRACKER).send(ev.build());
		if (getInnerProject() != null) {
			HitBuilders.EventBuilder ev2 = new HitBuilders.EventBuilder().setCategory(getInnerProject().getTitle() + " :: Became active").setAction("becameActive").setLabel("becameActive");
			getTracker(TrackerName.APP_TRACKER).send(ev2.build());
		}
	}

	synchronized public void addSplashView(String splashName) {
		HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder().setCategory(GAClickName.SPLASH.toString()).setAction("Splash view").setLabel(splashName);
System.out.println ("addSplashView: " + splashName);
		getTracker(TrackerName.APP_TRACKER).send(ev.build());
	}

	synchronized public void addScreenView(GAScreenName screenName, String sub) {
System.out.println ("addScreenView: " + screenName);
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		// The screen name gets an underscore suffix when sub is given: PROGRAM with sub "12"
		// becomes "Program_12", and a null sub leaves "Program".
		t.setScreenName(screenName + (sub != null? ("_" + sub) : ""));
		t.send(new HitBuilders.AppViewBuilder().build());
		
	}

	synchronized public String getDeviceId_2() {
		// Reads the platform's per-device ANDROID_ID setting through the content resolver.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		return deviceId;
	}

	// *********************** GETTERS & SETTERS ************************

	public static AppUser getLoggedInAppUser() {
		// Static, so callers need no instance; the value is whatever setLoggedInAppUser last
		// stored, possibly null.
		Log.d ("Global", "getLoggedInAppUser(): "  + appUser);
		return appUser;
	}
	public static void setLoggedInAppUser(AppUser appUser) {
		Global.appUser = appUser;
	}

	public static CMEUser getLoggedInCMEUser() {
		Log.d ("Global", "getLoggedInCMEUser(): "  + cmeUser);
		return cmeUser;
	}
	public static void setLoggedInCMEUser(CMEUser cmeUser) {
		Global.cmeUser = cmeUser;
	}

	/**
	 * Points are kept per username in the current project's preferences, so each user and each
	 * project has its own total; an absent entry reads as 0.
	 */
	public double getCMEPoints(CMEUser user) {

		SharedPreferences pref = getSharedPreferences();
		float points = pref.getFloat("CME_POINTS_" + user.getUsername(), 0);
		System.out.println ("getCMEPoints: " + points);
		return (double)points;
	}
	public void setCMEPoints(double points, CMEUser user) {
		// The value is narrowed to float before storing: 12.5 survives exactly, but 0.1 comes back
		// from getCMEPoints as 0.10000000149011612.
		System.out.println ("setCMEPoints: " + points + ", " + (float)points);
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putFloat("CME_POINTS_" + user.getUsername(), (float)points);
		edit.commit();
	}

	public void fetchCMEPoints(CMEUser user) {
		// Only a 200 response is parsed; a malformed body is printed, and onFailure is empty, so a
		// failed request leaves the stored points unchanged.
		String url = "https://www.cme-service.example/kas/CMEAppUser";
		RequestParams params = new RequestParams();
		params.put("get_cme_points", "get_cme_points");
		params.put("username", user.getUsername());
		params.put("client", user.getClient());

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println ("onSuccess(): " + new String(responseBody));
				if (statusCode == 200) {
					try {
						JSONObject json = new JSONObject (new String(responseBody));
						System.out.println ("json: " + json);	
						double points = json.getDouble("points");
						// The points are stored under the user passed to the request, whoever is
						// logged in when the response arrives.
						setCMEPoints(points, user);
					} catch (JSONException e) {
						e.printStackTrace();
					}                   			
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

			}
		});
	}

	public ArrayList<CMESelfTestAnswer> getAnsweredSelfTests(CMEUser user) {

		ArrayList<CMESelfTestAnswer> list = new ArrayList<CMESelfTestAnswer>();
		SharedPreferences pref = getSharedPreferences();
		// The key combines a fixed prefix with the username; an absent key yields "" and the
		// method returns a new empty list instead of parsing.
		String json = pref.getString("ANSWERED_SELF_TESTS_" + user.getUsername(), "");
		System.out.println ("Answered self tests: " + json + "\nlength: " + json.length());
		if (json.length() > 0) {
			list = gson.fromJson(json, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
		}

		return list;
	}

	public HashSet<Integer> getAnsweredSelfTestsIds(CMEUser user) {
	
		// Same stored list as getAnsweredSelfTests reduced to self-test ids; two answers for one
		// test collapse to a single id.
		HashSet<Integer> set = new HashSet<Integer>();
		SharedPreferences pref = getSharedPreferences();
		String json = pref.getString("ANSWERED_SELF_TESTS_" + user.getUsername(), "");
		System.out.println ("Answered self tests: " + json + "\nlength: " + json.length());
		if (json.length() > 0) {
			ArrayList<CMESelfTestAnswer> list = gson.fromJson(json, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
			for (CMESelfTestAnswer sta : list) {
				set.add(sta.getSelfTestId());
			}
		}

		return set;
	}

	public void setAnsweredSelfTests(ArrayList<CMESelfTestAnswer> answers, CMEUser user) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// The whole list replaces what was stored for this user; commit writes synchronously
		// before returning.
		edit.putString("ANSWERED_SELF_TESTS_" + user.getUsername(), gson.toJson(answers, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType()));
		edit.commit();
	}

	public void resetAllFields() {

		// Nulling these makes each getter reparse its plist or reread its file on next use, which
		// is needed after the inner project changes. The CME lists, myDocumentsList, the users and
		// the inner project are not touched.
		abstractList			= null;
		nameObjectsList			= null;
		
		projectList				= null;
		downloadedProjectList	= null;
				
		authorsFavoriteList		= null;	
		favoritesList			= null;
		updatedSchemeIDs		= null;
		updatedAuthorIDs		= null;
		updatedExhibitorIDs		= null;
		updatedExhibitorIDsWithLogo	= null;
		parsedFiles				= null;
		mapList					= null;
		mapRoomList				= null;
		mapRoomIds				= null;
		exhibitorList			= null;
		exhibitorFavoritesList	= null;
		exhibitorsWithLogo		= null;
		diagnosesFavoriteList	= null;
		
		// attendersList is nulled with the rest but recreated as an empty map at the end of the
		// method, because getAttendersList and setAttendersList use it without a null check.
		attendersList			= null;
		attendersFavoriteMap	= null;
		exhibitorQuizCompanyIds	= null;
		noteList				= null;
		aboutInfoList			= null;
		humorFoodList			= null;
		myEventList				= null;
		formList 				= null;
		unconferenceMap			= null;
		notUploadedUnconferenceMap = null;

        // Dropping the settings, config and home configs matters because their getters take a
        // project name but cache one object; clearing lets the next call parse the files of the
        // newly chosen project.
        sl                      = null;
        cl                      = null;
        hc                      = null;

        slideMenuConfig     = null;
        badgeListener       = null;

		// Start again with an empty attenders map
		attendersList				= new HashMap<String, ArrayList<NameObject>>();}

	public synchronized boolean shouldStartUploadThread() {
		// Synchronized test-and-clear: the first caller gets true and every later caller false, so
		// only one upload thread is started per process.
		if (shouldStartUploadThread) {
			shouldStartUploadThread = false;
			return true;
		} else
			return false;
	}

	private void configureJobManager() {
		Runtime rt = Runtime.getRuntime();
		// Maximum heap in megabytes, for example 268435456 bytes divides down to 256.
		long maxHeap = rt.maxMemory() / 1024 / 1024 ;

		int maxCnt, loadFactor;
		// Above 50 MB of heap the queue may run up to 3 consumers with 2 jobs each before adding
		// one; at 50 MB or less it keeps a single consumer handling one job.
		if (maxHeap > 50) {
			maxCnt = 3 ;
			loadFactor = 2;
		} else {
			maxCnt = 1;
			loadFactor = 1;
		}

		// The custom logger sends the queue's debug and error messages to the log under the JOBS
		// tag, formatting the arguments with String.format.
		com.path.android.jobqueue.config.Configuration configuration = new com.path.android.jobqueue.config.Configuration.Builder(this)
				.customLogger(new CustomLogger() {
					private static final String TAG = "JOBS";
					@Override
					public boolean isDebugEnabled() {
						return true;
					}

					@Override
					public void d(String text, Object... args) {
						Log.d(TAG, String.format(text, args));
					}

					@Override
					public void e(Throwable t, String text, Object... args) {
						Log.e(TAG, String.format(text, args), t);
					}

					@Override
					public void e(String text, Object... args) {
						Log.e(TAG, String.format(text, args));
					}
				})
				.minConsumerCount(1)//always keep at least one consumer alive
				.maxConsumerCount(maxCnt)//up to 3 consumers at a time
				.loadFactor(loadFactor)//jobs per consumer
				.consumerKeepAlive(60)//wait 60 second
				.build();
		// Built once; getJobManager and the add*Job methods call configureJobManager only while
		// the field is still null.
		jobManager = new JobManager(this, configuration);
	}

	public synchronized JobManager getJobManager() {
		// Synchronized so concurrent first calls cannot build two job managers.
		if (jobManager == null)
			configureJobManager();
		return jobManager;
	}

    public synchronized void addDownload(String filenameIn, final String projectName, DownloadJob.OnDownloadListener odl) {
        // A missing leading slash is added so the URL join is always "project/file": "docs/a.pdf"
        // becomes "/docs/a.pdf".
        if (!filenameIn.startsWith("/")) {
            filenameIn = "/" + filenameIn;
        }
        final String filename = filenameIn;
        // Keeps the last path segment with its slash: "/docs/a.pdf" gives "/a.pdf", the name the
        // file is saved under.
        final String filepath = filenameIn.substring(filenameIn.lastIndexOf("/"));
        System.out.println("-----new url: http://files.example/servers/" + projectName + filename);
        System.out.println("client.maxCon: " + client.getMaxConnections());
        // Built with this application context, so the handler first writes the response into a
        // temporary file and onSuccess copies it into place.
        client.get("http://files.example/servers/" + projectName + filename, new AlwaysFileAsyncHttpResponseHandler(Global.this) {

            @Override
            public void onStart() {
                super.onStart();
                System.out.println("-----new onStart(): " + filename);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                try {
                    // The target directory is the given project's storage folder, independent of
                    // the currently selected project.
                    String path = getStoragePath(projectName);

                    File f = new File(path);
                    File saveFile = new File(path, filepath);
                    // The check runs before mkdirs, so a path that resolves outside the files
                    // directory creates no folders and nothing is written.
                    if (!isInsideRootStorage(saveFile)) {
                        System.out.println("-----new File not saved, outside storage: " + filename);
                        return;
                    }
                    f.mkdirs();

                    // The defaults make a response without a content-length or last-modified
                    // header fail the completeness test below, so nothing is saved; a 2048-byte
                    // file with content-length 2048 and a date passes.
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
                        // Stamping the server's modification time on the local copy is what
                        // downloadFiles later compares against to decide whether a newer version
                        // exists.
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
        // Both paths are made canonical, so ".." segments and links are resolved before comparing.
        String root = new File(getRootStoragePath()).getCanonicalPath();
        String target = file.getCanonicalPath();
        // A separator is appended to the root so that a sibling folder whose name merely starts
        // with the root's name, such as ".../files2" beside ".../files", does not count as inside.
        return target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }

    public synchronized void downloadFiles(ArrayList<DownloadableFile> files, final String project) {
        Log.d("downloadFiles", "downloadFiles()");
        for (DownloadableFile df : files) {
            // Only the part after the last slash names the local copy, so "media/x.pdf" is looked
            // up as "x.pdf" in the project folder.
            String localName = df.getFilepath().substring(df.getFilepath().lastIndexOf("/") + 1);
            final File file = getFile(localName, project);
            // A file that does not exist reports lastModified 0, which is the epoch, so any server
            // date is after it and the file gets downloaded.
            Date local = new Date(file.lastModified());
            Log.d("downloadFiles", "local: " + local + ", online: " + df.getLastModified());
            // A server date of the same millisecond as the local stamp is not after it, so an
            // unchanged file is skipped.
            if (df.getLastModified().after(local)) {
                Log.d("downloadFiles", "shouldDownload: true, file: " + df.getFilepath());
                // Queued as a forced job, with a slash added in front of the server path.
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
        // The job runs on the queue's own consumer threads, so this method returns before the
        // download starts.
        jobManager.addJobInBackground(new DownloadJob(filenameIn, projectName, this, odl));
    }

    public synchronized void addDownloadJob(String filename, String projectName, boolean forced, DownloadJob.OnDownloadListener odl) {
        if (jobManager == null) {
            configureJobManager();
        }
        // Same as the three-argument overload but passes the forced flag on to the DownloadJob.
        jobManager.addJobInBackground(new DownloadJob(filename, projectName, forced, this, odl));
    }

    public synchronized void addParseJob(String filename, String projectName) {
        if (jobManager == null) {
            configureJobManager();
        }
        // Parsing is queued on the job manager so plist parsing runs off the calling thread.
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
        // The project is written as JSON to the root preferences before the field changes; null
        // removes the key, so the next start has no inner project. Cached lists are not cleared
        // here.
        if (mInnerProject != null) {
            edit.putString("mInnerProject", gson.toJson(mInnerProject));
        } else {
            edit.remove("mInnerProject");
        }
        edit.commit();
        this.mInnerProject = mInnerProject;
    }

    public synchronized String getStoragePath() {
        // Each project gets its own folder in the app's files directory; with project "conf" the
        // path ends in "files/conf".
        return getBaseContext().getFilesDir().getAbsolutePath() + "/" + getProjectName();
    }

    public synchronized String getStoragePath(String project) {
        return getBaseContext().getFilesDir().getAbsolutePath() + "/" + project;
    }

    public synchronized String getRootStoragePath() {
        return getBaseContext().getFilesDir().getAbsolutePath();
    }

    public synchronized FileOutputStream getFileOutputStream(String filename) throws FileNotFoundException {
        // Opening for output creates or truncates the file; if the project folder does not exist
        // yet this throws FileNotFoundException.
        return new FileOutputStream(getStoragePath() + "/" + filename);
    }

    public synchronized FileOutputStream getFileOutputStream(String filename, String project) throws FileNotFoundException {
        return new FileOutputStream(getStoragePath(project) + "/" + filename);
    }

    public synchronized FileOutputStream getRootFileOutputStream(String filename) throws FileNotFoundException {
        return new FileOutputStream(getRootStoragePath() + "/" + filename);
    }

    public synchronized FileInputStream getFileInputStream(String filename) throws FileNotFoundException {
        // Throws FileNotFoundException when the file is absent, which most loaders in this class
        // treat as "nothing saved yet".
        return new FileInputStream(getStoragePath() + "/" + filename);
    }

    public synchronized FileInputStream getFileInputStream(String filename, String project) throws FileNotFoundException {
        return new FileInputStream(getStoragePath(project) + "/" + filename);
    }

    public synchronized File getFile(String filename) throws FileNotFoundException {
        // Only builds the path; whether the file exists is left to the caller.
        return new File(getStoragePath(), filename);
    }

    public synchronized File getFile(String filename, String project) {
        return new File(getStoragePath(project), filename);
    }

    public synchronized File getFileWithLanguage(String filename, String project) {
        // With a supported non-English language such as "sv", "info.pdf" is tried as "info_sv.pdf"
        // first, and the plain name is used when that file is absent.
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
        // No suffix is added for English, for a null language, or when the current project's
        // settings do not list the language.
        if (sDefSystemLanguage != null && !sDefSystemLanguage.equals("en") && hasLanguage(sDefSystemLanguage)) {
            if (filename.contains(".")) {
                // The suffix goes before the last dot, so "a.b.pdf" with "de" becomes
                // "a.b_de.pdf"; a name without a dot is returned unchanged.
                int index = filename.lastIndexOf(".");
                return filename.substring(0, index) + "_" + sDefSystemLanguage + filename.substring(index);
            }
        }
        return filename;
    }

    private boolean hasLanguage(String l) {
        // Checks sDefSystemLanguage against the supported languages of the current project's
        // settings, which may trigger parsing settings.plist.
        return sDefSystemLanguage != null ? getSL(getProjectName()).getSupportedLanguages().contains(sDefSystemLanguage) : false;
    }

    public synchronized String getIOSName() {
        // Platform name sent to servers in place of an iOS-specific value.
        return "android";
    }

    public synchronized SharedPreferences getSharedPreferences() {
        // Named after getProjectName, so every project, and each selected inner project, has its
        // own preference file.
        return getSharedPreferences(getProjectName(), Context.MODE_PRIVATE);
    }

    public synchronized SharedPreferences getSharedPreferencesRoot() {
        // Always the project_name resource, whatever inner project is selected; used for the inner
        // project itself, the app user and the push id.
        return getSharedPreferences(getResources().getString(R.string.project_name), Context.MODE_PRIVATE);
    }

    public void openPDF(File file, Activity activity) {
        System.out.println("openPDF()");
        // The file is read by name from the current project's folder, so the directory of the
        // passed File is ignored; if absent, the same name is looked up as a raw resource instead.
        System.out.println("Filepath: " + file.getAbsolutePath() + ", filename: " + file.getName());
        FileOutputStream fos;
        if (file.exists()) {
            // The PDF is copied to a temporary file in the public Downloads folder because an
            // external viewer cannot read the app's private files directory.
            File appDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            appDirectory.mkdirs();
            File tmpFile = null;
            try {
                // createTempFile adds a random part, giving names like "tmp_123456.pdf", so
                // repeated opens never collide.
                tmpFile = File.createTempFile("tmp_", ".pdf", appDirectory);

                FileInputStream fis = getFileInputStream(file.getName());
                System.out.println("appState.getFileInputStream(): " + getStoragePath() + "/" + file.getName());
                fos = new FileOutputStream(tmpFile);
                copyFile(fis, fos);
            } catch (IOException e1) {
                e1.printStackTrace();
                tmpFile = null;
            }

            // tmpFile is null only when copying failed, which then shows an error toast.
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
            // Fallback when the file was never downloaded: the PDF may be bundled as a raw
            // resource.
            String filename = file.getName();
            if (filename.length() > 0) {
                // Resource names cannot start with a digit, so such names are looked up with an
                // "about_" prefix: "2019.pdf" becomes "about_2019.pdf" and then the resource
                // "about_2019".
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

                    // The raw-resource copy goes to the external storage root rather than the
                    // Downloads folder.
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
                    // An IOException here means the bundled copy could not be written, and the
                    // user is told to restart with internet.
                    Toast.makeText(activity, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
            }
        }
    }

    public File getPresentation(Presentation pres) {
        // An empty filename yields null; otherwise only the last path segment is used, inside the
        // current project's folder.
        return pres.getFilename().length() > 0 ? new File(getStoragePath(), pres.getFilename().substring(pres.getFilename().lastIndexOf("/") + 1)) : null;
    }

    public synchronized void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Copies in 1024-byte chunks until read returns -1; both streams stay open, and closing
        // them is the caller's job.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public synchronized void copyFile(File fileIn, File fileOut) throws IOException {
        byte[] buffer = new byte[1024];
        // Unlike the stream overload this opens, flushes and closes both files itself; an existing
        // fileOut is overwritten.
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
        // The same text is sent as both body and subject, so apps that only read one of them still
        // get it.
        intent.putExtra(Intent.EXTRA_SUBJECT, extra);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public synchronized void checkIfFirstTimeFavourising(Activity activity, final String projectName) {
        SharedPreferences preferences = getSharedPreferences();
        // The flag defaults to true, so the question appears the first time a schedule item is
        // favourited in a project whose settings enable event reminders.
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

            // The flag is cleared right after the dialog is shown, so dismissing it without
            // answering still counts as asked. The answer itself goes to the separate
            // use_local_push file shared by all projects.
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

        // The parse call is the only step between the two null checks, so it is what fills
        // abstractList.
        if (abstractList == null) {
            PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
        }

        ArrayList<PdfObject> list;

        // When parsing failed the caller gets five placeholder rows with scheme details 0 to 4;
        // they are not cached, so the next call tries parsing again.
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
        // Parses the current project's name file regardless of which project the caller is
        // showing; an unknown id or failed parse returns null.
        if (nameObjectsList == null) {
            PlistHelper.parseFile("name_objects.plist", "name_objects.plist", getProjectName(), this);
        }
        System.out.println("nameObjectsList.get(id): " + (nameObjectsList != null ? nameObjectsList.get(id) : null));
        return nameObjectsList != null ? nameObjectsList.get(id) : null;
    }

    public synchronized ArrayList<Project> getProjectsList() {

        if (projectList == null) {
            // Projects always come from the root project's plist, not from an inner project.
            PlistHelper.parseFile("projects.plist", "projects.plist", getString(R.string.project_name), this);
        }

        if (projectList != null) {
            // Sorting is done in place on every call, so the cached list itself is kept ordered by
            // start date.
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
                // The downloaded list is cached once, whichever project argument is passed later;
                // a missing or unreadable file caches an empty list, so this never returns null.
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
        // Appends without checking for duplicates, so adding the same project twice stores two
        // entries, then writes the whole list to the root project's folder.
        ArrayList l = getDownloadedProjectsList(getRootProjectName());
        l.add(proj);

        saveFileToDisk("downloadedProjects.txt", l, getRootProjectName());
    }

	public synchronized void removeDownloadedProjectFromList(String projectName) {
		ArrayList<Project> list = getDownloadedProjectsList(getRootProjectName());
		// Only the first entry with the given name is removed.
		for (int i = 0; i < list.size(); i++) {
			Project proj = list.get(i);
			if (proj.getName().equals(projectName)) {
				list.remove(i);
				break;
			}
		}

		// Deletes the files directly inside the project's folder and then the folder; File.delete
		// fails on a folder that still holds subfolders, leaving it in place.
		String dirPath = getRootStoragePath() + "/" + projectName;
		File dir = new File(dirPath);
		if(dir != null) {
			String[] children = dir.list();
			if(children != null) {
				for (String s : children) {
					File currentFile = new File(dir.getPath(), s);
					currentFile.delete();
				}
			}
			dir.delete();
		}

		saveFileToDisk("downloadedProjects.txt", list, getRootProjectName());
	}

	public synchronized ArrayList<SentPush> getPushList() {
		// Parsed fresh on every call, so the result reflects the current push.plist; a failed
		// parse gives an empty list.
		ArrayList<SentPush> list = PlistHelper.parsePushList("push.plist", getProjectName(), this);
		if (list == null) {
			list = new ArrayList<>();
		}
		return list;
	}

	public synchronized HashSet<Integer> getReadPushIds() {
		Set<String> idStr = getSharedPreferences().getStringSet("read_pushes", null);
		HashSet<Integer> ids = new HashSet<>();
		if (idStr != null) {
			for (String str : idStr) {
				// Ids are stored as strings in a string set because SharedPreferences has no
				// integer set.
				int id = Integer.parseInt(str);
				ids.add(id);
			}
		}

		return ids;
	}

	public synchronized int getNbrOfNotReadPush() {
		ArrayList<SentPush> list = getPushList();
		HashSet<Integer> ids = getReadPushIds();
		// Counts by size only: 5 pushes and 2 read ids give 3 unread.
		return list.size() - ids.size();
	}

	public synchronized HashSet<Integer> addReadPushId(int pushId) {
		HashSet<Integer> ids = getReadPushIds();
		ids.add(pushId);

		// A new string set is built and stored, replacing the old one, and the updated integer set
		// is returned to the caller.
		HashSet<String> idStr = new HashSet<>();
		for(int id: ids) {
			idStr.add(id + "");
		}

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putStringSet("read_pushes", idStr);
		edit.commit();

		return ids;
	}

	public void registerAppForPush(String projectName) {
		// The push id comes from the root preferences; if none is stored yet the request is still
		// sent with an empty id.
		String pushId = getSharedPreferencesRoot().getString("push_id", "");
		System.out.println("registerAppForPush(): " + projectName + ", pushId: " + pushId);
		// Uses its own client instead of the shared static one, so the connection limits set in
		// onCreate do not apply; both outcomes are only printed.
		final AsyncHttpClient client = new AsyncHttpClient();
		final String targetURL = "http://www.eventapp.example/kas/PushDatabase";
		final RequestParams params = new RequestParams();
		params.put("project", projectName);
		params.put("id", pushId);
		params.put("register", "true");
		params.put("operating", "android");
		System.out.println("targetURL: " + targetURL);
		client.post(targetURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				System.out.println("onSuccess() - push uploaded");
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				System.out.println("onFailure() - push not uploaded");
			}

		});

	}
	
	public synchronized ArrayList<NameObject> getAttendersList(String filename, String projectName) {

		// Lists are cached per file name; parsing uses the people.plist layout, and a failed parse
		// returns a fresh empty list that is not cached.
		if(attendersList.get(filename) == null) {
			PlistHelper.parseFile(filename, "people.plist", projectName, this);
		}
		return attendersList.get(filename) == null ? new ArrayList<NameObject>() : attendersList.get(filename);
	}

	public synchronized void setAttendersList(String name, ArrayList<NameObject> list) {
		attendersList.put(name, list);
	}

	public synchronized ArrayList<CMEPresenter> getCMEPresentersList(String projectName) {
		if (cmePresentersList == null) {
			PlistHelper.parseFile("cme_presenters.plist", "cme_presenters.plist", projectName, this);
		}

		// A failed parse returns an empty list without caching it, so the next call retries.
		return cmePresentersList == null ? new ArrayList<CMEPresenter>() : cmePresentersList;
	}

	public synchronized void setCMEPresentersList(ArrayList<CMEPresenter> list) {
		this.cmePresentersList = list;
	}

	public synchronized ArrayList<CMEProject> getCMEProjectsList(String projectName) {
		if (cmeProjectsList == null) {
			PlistHelper.parseFile("cme_projects.plist", "cme_projects.plist", projectName, this);
		}
		
		ArrayList<CMEProject> list;
		if (cmeProjectsList == null) {
			list = new ArrayList<>();
		} else if (cmeProjectsRestrictedList != null && cmeProjectsRestrictedList.size() > 0) {
			// With restricted projects present a new combined list is returned, restricted first:
			// 2 restricted and 5 public give 7 entries with the restricted ones at positions 0 and
			// 1. Otherwise the cached list itself is returned.
			list = new ArrayList<>();
			list.addAll(cmeProjectsRestrictedList);
			list.addAll(cmeProjectsList);
		} else {
			list = cmeProjectsList;
		}

		return list;
	}

	public synchronized void setCMEProjectsList(ArrayList<CMEProject> list) {
		cmeProjectsList = list;
	}
	
	public synchronized HashMap<Integer, CMEStatistics> getCMEStatisticsMap(String projectName) {
		if (cmeStatisticsList == null) {
			PlistHelper.parseFile("cme_statistics.plist", "cme_statistics.plist", projectName, this);
		}

		// Returns a new empty map, not cached, when the statistics plist could not be parsed.
		return cmeStatisticsList == null ? new HashMap<Integer, CMEStatistics>() : cmeStatisticsList;
	}

	public synchronized void setCMEStatisticsMap(HashMap<Integer, CMEStatistics> map) {
		cmeStatisticsList = map;
	}

	public synchronized void fetchCMEUserInfo(final CMEUser user) {


		final String url = "https://www.eventapp.example/kas/CMEAppUser";
		final RequestParams rp = new RequestParams();
		rp.put("login", "login");
		rp.put("username", user.getUsername());
		// The stored username and password are posted as a login request; the response is expected
		// to be the full user record as JSON.
		rp.put("password", user.getPassword());

		client.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println("fetch succesfull");
				System.out.println("Response, status code: " + statusCode + ", resp: " + new String(response));
				if (statusCode == 200) {
					// On 200 the server's record replaces the logged-in user and is saved under
					// the same key onCreate reads at the next start.
					CMEUser user = gson.fromJson(new String(response), CMEUser.class);
					setLoggedInCMEUser(user);

					SharedPreferences.Editor edit = getSharedPreferences().edit();
					edit.putString("ACTIVE_CME_USER", gson.toJson(user));
					edit.commit();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				System.out.println("OnFail: " + statusCode + ", Throw: " + e);
			}

		});

	}

	public synchronized void fetchCMERestrictedProjects(final CMEUser user) {
		RequestParams rp = new RequestParams();
		rp.add("get_restricted_projects", "get_restricted_projects");
		rp.add("username", user.getUsername());
		rp.add("client", user.getClient());
		client.post("http://www.eventapp.example/kas/CMEAppUser", rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] header, byte[] data) {
				try {
					String json = new String(data, "utf-8");
					System.out.println("------ fetch restricted projects ans: " + json);
					Type listType = new TypeToken<ArrayList<CMEProject>>(){}.getType();
					// The response replaces the restricted list entirely; for each project a
					// self-test plist named after its id is queued for download into the folder
					// named by its client.
					cmeProjectsRestrictedList = gson.fromJson(json, listType);

					for (CMEProject proj: cmeProjectsRestrictedList) {
						System.out.println("addDownloadJob: " + "/cme_self_tests_" + proj.getId() + ".plist, project: " + proj.getClient());
						addDownloadJob("/cme_self_tests_" + proj.getId() + ".plist", proj.getClient(), null);
					}

					// Listeners are told only after the list and download jobs are in place, so
					// they can read getCMEProjectsList right away.
					notifyCMERestrictedProjectFetched();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int status, Header[] header, byte[] data, Throwable e) {
				System.out.println("------ fetch restricted projects error");
				e.printStackTrace();
			}
		});
	}

	public synchronized void notifyCMERestrictedProjectFetched() {
		// Creating the list when null lets the loop run safely before anyone has registered;
		// listeners are called synchronously in registration order.
		if (cmeFethedListener == null) {
			cmeFethedListener = new ArrayList<>();
		}

		for (CMERestrictedProjectFetchListener listener: cmeFethedListener) {
			listener.projectFetched();
		}
	}

	public synchronized void registerForCMERestrictedProjectFetched(CMERestrictedProjectFetchListener listener) {
		if (cmeFethedListener == null) {
			cmeFethedListener = new ArrayList<>();
		}

		// No duplicate check, so a listener registered twice is notified twice.
		cmeFethedListener.add(listener);
	}

	public synchronized HashSet<String> getExhibitorQuizCompanyIds() {
		return exhibitorQuizCompanyIds;
	}

	public synchronized void setExhibitorQuizCompanyIds(HashSet<String> ids) {
		exhibitorQuizCompanyIds = ids;
	}

	public synchronized ArrayList<MapRoomObject> getMapRoomList(String mapId, String projectName) {
		if (mapRoomList == null) {
			PlistHelper.parseFile("map_info.plist", "map_info.plist", projectName, this);
		}

		ArrayList<MapRoomObject> list;
		// Always returns a new list; "all" selects every room, otherwise only rooms whose map id
		// matches, so "2" returns the rooms of map 2.
		if(mapRoomList == null) {
			list = new ArrayList<>();
		} else {
			list = new ArrayList<>();

			for(MapRoomObject mro: mapRoomList) {
				if(mro.getMapId().equals(mapId) || mapId.equals("all")) {
					list.add(mro);
				}
			}

		}

		return list;
	}

	public synchronized ArrayList<MapObject> getMapList(String projectName) {

		if (mapList == null) {
			PlistHelper.parseFile("map_config.plist", "map_config.plist", projectName, this);
		}

		// A failed parse returns an empty list that is not cached.
		return mapList == null ? new ArrayList<MapObject>() : mapList;

	}

	public synchronized Bitmap getMap(String mapName) {
		Runtime rt = Runtime.getRuntime();
		// Heap in megabytes; at 50 or less the map is decoded to fit 1000 by 1000, above that 2000
		// by 2000.
		long maxMemory = rt.maxMemory() / 1024 / 1024;

		int drawId = getResourceIDFromFile(mapName);

		// A name with no matching drawable falls back to the default map drawable.
		if(drawId == 0) {
			drawId = R.drawable.map;
		}

		Bitmap bm;
		if(maxMemory <= 50)
			bm = ImageHelper.loadImage(mapName, "" , drawId, 1000, 1000, this);
		else
			bm = ImageHelper.loadImage(mapName, "" , drawId, 2000, 2000, this);

		return bm;
	}

	public HashSet<String> getMapRoomIds() {
		if (mapRoomIds == null) {
			// Created empty on first use so callers can add to it directly.
			mapRoomIds = new HashSet<>();
		}
		return mapRoomIds;
	}

	public void setMapRoomIds(HashSet<String> mapRoomIds) {
		this.mapRoomIds = mapRoomIds;
	}

	public synchronized void setBitmap(Bitmap map) {
	}
	
	public synchronized void clearMapImage() {
		map = null;
		// Dropping the reference and requesting a collection lets the large map bitmap be freed
		// sooner.
		System.gc();
	}
	
	public synchronized MapRoomObject getRoomFromCoordinate(int x, int y) {

		return new MapRoomObject();
	}

	public synchronized ExhibitorObject getExhibitorFromRoom(MapRoomObject mapObj) {
		// Compares each exhibitor's room with the room's full name; exhibitorList must already be
		// loaded through getExhibitorList, since this method does not load it.
		for(ExhibitorObject object : exhibitorList) {
			if(object.getRoom().equals(mapObj.getRoomFull())) {
				return object;
			}
		}
		return null;
	}

	public synchronized int[] getCoordinatesForRoom(String room) {
		int[] ret = new int[2];
		for(MapRoomObject m : mapRoomList) {
			if(m.getRoom().equals(room))
				return ret;
		}
		// Rooms that are not on the map get -1000 as marker
		ret[0] = -1000;
		ret[1] = -1000;
		return ret;
	}

	public synchronized void setAbstractList(ArrayList<PdfObject> al) {
		abstractList = al;
	}

	public synchronized void setNameObjectsMap(
			HashMap<Integer, NameObject> map) {
		this.nameObjectsList = map;
	}
	


	public synchronized void setProjectsList(ArrayList<Project> projects) {
		this.projectList = projects;
	}
	

	public synchronized void setMapRoomList(ArrayList<MapRoomObject> mapList) {
		this.mapRoomList = mapList;
	}

	public synchronized ArrayList<FormSectionObject> getFormList(String filename, String projectName) {
		ArrayList<FormSectionObject> list;
		ArrayList<FormSectionObject> retList = new ArrayList<>();
		// Without a file name the default form.plist is parsed into the formList cache; a named
		// form is parsed fresh on every call and not cached.
		if (filename == null && formList == null) {
			PlistHelper.parseFile("form.plist", "form.plist", projectName, this);
		}

		if(filename == null && formList != null) {
			list = formList;
		} else {
			if(filename != null) {
				PListHandler pHandler;
				// The leading slash is stripped so "/quiz.plist" is looked up as "quiz.plist" in
				// the current project's folder.
				File f = new File(getStoragePath(), filename.replaceFirst("/", ""));
				if (f.exists()) {
					pHandler = new PListHandler(f, this);
				} else {
					// Not downloaded yet, so the form is read from the bundled raw resource of the
					// same name.
					int id = getResourceIDFromRaw(filename.replaceFirst("/", ""));
					InputStream is = getResources().openRawResource(id);
					pHandler = new PListHandler(is, this);
				}

				retList = pHandler.parseFormList(projectName);
			}
			// A parser result of null, or the default form not parsing, becomes an empty list, so
			// callers always get a list.
			if (retList == null) {
				retList = new ArrayList<>();
			}
			list = retList;
		}

		return list;

	}

	public synchronized void setFormList(ArrayList<FormSectionObject> formList) {
		this.formList = formList;
	}

	public synchronized void setFormAnswer(String formId, String questionId, String answer) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// Answers are stored per form and question: form "3" and question "7" use the key
		// "form_answer_3_7".
		String key = "form_answer_" + formId + "_" + questionId;
		editor.putString(key, answer);
		editor.commit();
	}

	public synchronized String getFormAnswer(String formId, String questionId) {
		SharedPreferences prefs = getSharedPreferences();
		String key = "form_answer_" + formId + "_" + questionId;
		// An unanswered question reads as the empty string.
		return prefs.getString(key, "");
	}

	public synchronized void addOrDeletePdfToFavorites(PdfObject pdf, String projectName) {
		// Favourites are Holders carrying a timestamp and an added flag; removing an event clears
		// the flag instead of deleting the entry, so the time of removal is kept.
		loadFavoritesList();

		Holder holder = new Holder(pdf.getId(), System.currentTimeMillis(), true, pdf);
		// indexOf finds an existing entry through Holder's equality, matching the event regardless
		// of timestamp.
		int index = favoritesList.indexOf(holder);
		if(index != -1 && favoritesList.get(index).isAdded()) {
			Holder h = favoritesList.get(index);
			h.setAdded(false);
			h.setTime(System.currentTimeMillis());
			favoritesList.set(index, h);

			// Unfavouriting removes both the event reminder and the form reminder for the event.
			Helper.removeReminder(this, pdf);
			Helper.removeReminderForm(this, pdf);
		} else {
			// A previously removed entry is overwritten with the new added Holder, keeping one
			// entry per event.
			if(index != -1) {
				favoritesList.set(index, holder);
			} else {
				favoritesList.add(holder);
			}

			// An event reminder is scheduled only when the project's settings enable event
			// reminders and the user has turned local reminders on.
			if(getSL(projectName).isUseInternalPushForEvent() && getUseLocalPush()) {
				Helper.addReminderPdf(this, pdf);
			}

			SharedPreferences preferences = getSharedPreferences();
			// A form reminder is added unless the form for this event was already uploaded, as
			// recorded under "form_uploaded_form_event_" plus the event id.
			boolean formUploaded = preferences.getBoolean("form_uploaded_form_event_" + pdf.getId(), false);
			if(!formUploaded && getSL(projectName).isUseInternalPushForEventForm()) {
				Helper.addReminderPdfForm(this, pdf);
			}
		}

		writeFavoritesList();

	}

	public synchronized void addOrDeleteNameObjectToAuthorFavorites(NameObject no) {
		String fn = "authorFavorites.txt";

		// The list is reread from disk on every toggle; a missing file starts an empty list.
		ArrayList<NameObject> localFavoritesList = new ArrayList<NameObject>();

		try {
			FileInputStream fis = getFileInputStream(fn);

			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<NameObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Membership is decided from the cached list, loaded if needed, before the disk copy is
		// changed.
		if(authorIsInAuthorList(no)) {
			localFavoritesList.remove(no);
		} else {
			localFavoritesList.add(no);
		}

		// The cache is replaced by the edited disk copy so both agree after the write below.
		authorsFavoriteList = localFavoritesList;
		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(localFavoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	public synchronized void addOrDeleteNameObjectToAttenderFavorites(NameObject no, String name) {
		System.out.println("addOrDeleteNameObjectToAttenderFavorites(): " + name);
		String fn = "attenderFavorites.txt";

		HashMap<String, ArrayList<NameObject>> localFavoritesMap = new HashMap<String, ArrayList<NameObject>>();

		try {
			FileInputStream fis = getFileInputStream(fn);

			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesMap = (HashMap<String, ArrayList<NameObject>>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Each named list, for example "qr_scans", is toggled independently; an unknown name
		// starts a new list.
		ArrayList<NameObject> list = localFavoritesMap.get(name);
		if(list == null) {
			list = new ArrayList<>();
		}

		if(attenderIsInAttenderList(no, name)) {
			list.remove(no);
		} else {
			list.add(no);
		}

		// The edited list is put back because the map holds the lists by name and a new list must
		// be stored to appear.
		localFavoritesMap.put(name, list);

		attendersFavoriteMap = localFavoritesMap;
		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(attendersFavoriteMap);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	public synchronized void addNameObjectToQRScans(NameObject no) {

		// Adds only; scanning someone already in the QR list leaves them there instead of toggling
		// them off.
		if(!attenderIsInAttenderList(no, "qr_scans")) {
			addOrDeleteNameObjectToAttenderFavorites(no, "qr_scans");
		}
	}

	public synchronized void addOrDeleteDiagnoseToDiagnoseFavorites(Diagnose dia){

		ArrayList<Diagnose> localFavoritesList;
		String fn = "diagnosesFavorites.txt";

		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<Diagnose>) in.readObject();
			in.close();
		} catch (IOException e) {
			localFavoritesList = new ArrayList<Diagnose>();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			localFavoritesList = new ArrayList<Diagnose>();
			e.printStackTrace();
		}

		/** remove elements from list or add them too */
		if(diagnoseIsInFavorites(dia)){
			localFavoritesList.remove(dia);
		}else if(localFavoritesList.contains(dia)){
			localFavoritesList.add(dia);
		}else{
			localFavoritesList.add(dia);
		}

		// The cache is replaced by the edited list so diagnoseIsInFavorites sees the change
		// without rereading.
		diagnosesFavoriteList = localFavoritesList;
		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(localFavoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	public synchronized void addOrDeleteExhibitorToExhibitorFavorites(ExhibitorObject pdf){

		// Toggle: present favourites are removed, others appended; the edited list becomes the
		// cache and is written back.
		ArrayList<ExhibitorObject> localFavoritesList = null;
		String fn = "exhibitorsFavorites.txt";

		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			localFavoritesList = new ArrayList<ExhibitorObject>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			localFavoritesList = new ArrayList<ExhibitorObject>();
		}

		/** remove elements from list or add them too */
		if(exhibitorIsInFavorites(pdf)){
			localFavoritesList.remove(pdf);
		}else{
			localFavoritesList.add(pdf);
		}

		exhibitorFavoritesList = localFavoritesList;

		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(localFavoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	public synchronized void addOrDeleteNoteToNoteList(Note note){

		ArrayList<Note> localFavoritesList = null;
		String fn = "notes.txt";

		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<Note>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			localFavoritesList = new ArrayList<Note>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			localFavoritesList = new ArrayList<Note>();
		}

		/** remove elements from list or add them too */
		if(localFavoritesList.contains(note)){

			/** remove if empty */
			if(note.getNoteText().equals("")){
				// A note whose text was cleared is deleted; a note with text replaces its old
				// entry and moves to the end, and a new empty note is never added.
				localFavoritesList.remove(note);
			}else{
				/** update note or e.i. replace note */
				localFavoritesList.remove(note);
				localFavoritesList.add(note);
			}
		}else{
			/** add if note has text */
			if(!note.getNoteText().equals(""))
				localFavoritesList.add(note);
		}

		// The cache becomes the edited list so noteIsInNotes and the getNoteFromNoteList methods
		// see the change.
		noteList = localFavoritesList;

		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(noteList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	/**
	 * add upload to map and write the flag to its entry
	 * @param id
	 * @param register
     */
	public synchronized void addUploadToUnconference(String id, boolean register){
		String fn = "notUploadedUnconferenceMap.txt";

		// The pending-upload map is loaded once; a missing or unreadable file starts an empty map,
		// and adding an id already present overwrites its flag.
		if(notUploadedUnconferenceMap == null){
			//read from file
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				notUploadedUnconferenceMap = new HashMap<>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				notUploadedUnconferenceMap = new HashMap<>();
				e.printStackTrace();
			}
		}

		//put new value to map
		notUploadedUnconferenceMap.put(id, register);

		for(String s : notUploadedUnconferenceMap.keySet()){
			//now write map to file
			try{
				FileOutputStream fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(notUploadedUnconferenceMap);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){

			}
		}
	}

	/**
	 * remove id from map
	 * @param id
     */
	public synchronized void removeUploadToUnconference(String id){
		String fn = "notUploadedUnconferenceMap.txt";

		// Removing an id that is not in the map changes nothing, but the file is still rewritten.
		if(notUploadedUnconferenceMap == null){
			//read from file
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				notUploadedUnconferenceMap = new HashMap<>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				notUploadedUnconferenceMap = new HashMap<>();
				e.printStackTrace();
			}
		}
		//remove id
		notUploadedUnconferenceMap.remove(id);

		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(notUploadedUnconferenceMap);
			out.flush();
			out.close();
		} catch (IOException e){
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	/**
	 * @return Not Uploaded Map for Unconference uploads
     */
	public synchronized HashMap<String, Boolean> getNotUploadedUnconference(){
		String fn = "notUploadedUnconferenceMap.txt";

		// Unlike the add and remove methods, a failed read here leaves the field null, so callers
		// can receive null.
		if(notUploadedUnconferenceMap == null){
			//read from file
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return notUploadedUnconferenceMap;
	}

	public synchronized boolean pdfIsInFavorites(PdfObject pdf){

		loadFavoritesList();

		int index;
		// True only when the event has an entry that is still marked added; a removed favourite
		// stays in the list with its flag off.
		if((index = favoritesList.indexOf(pdf)) == -1)
			return false;

		return favoritesList.get(index).isAdded();

	}

	public synchronized boolean exhibitorIsInFavorites(ExhibitorObject exh){

		if(exhibitorFavoritesList == null) {
			ArrayList<ExhibitorObject> localFavoritesList = null;
			String fn = "exhibitorsFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
				in.close();
				exhibitorFavoritesList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			}
		}
		// The cache is loaded once; after that only the toggle method changes it, so it may differ
		// from a file changed elsewhere.
		return exhibitorFavoritesList.contains(exh);

	}

	public synchronized boolean diagnoseIsInFavorites(Diagnose dia){

		if(diagnosesFavoriteList == null) {
			ArrayList<Diagnose> localFavoritesList = null;
			String fn = "diagnosesFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Diagnose>) in.readObject();
				in.close();
				diagnosesFavoriteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			}
		}

		return diagnosesFavoriteList.contains(dia) ? diagnosesFavoriteList.contains(dia) : false;

	}

	public synchronized boolean noteIsInNotes(Note note){

		if(noteList == null) {
			ArrayList<Note> localFavoritesList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}
		}
		return noteList.contains(note);

	}

	public synchronized Note getNoteFromNoteListWithPdf(PdfObject pdf){

		if(noteList == null) {
			ArrayList<Note> localFavoritesList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}
		}
		// A probe note with empty text is built only to find the stored note for this event
		// through Note's equality; null when none exists.
		Note note = new Note(pdf, "");

		int i;
		return ((i = noteList.indexOf(note)) != -1) ? noteList.get(i) : null;

	}

	public synchronized Note getNoteFromNoteListWithNO(NameObject no){

		if(noteList == null) {
			ArrayList<Note> localFavoritesList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}
		}
		// Same lookup as for events, keyed by a person.
		Note note = new Note(no, "");

		int i;
		return ((i = noteList.indexOf(note)) != -1) ? noteList.get(i) : null;

	}

	public synchronized Note getNoteFromNoteListWithExhibitor(ExhibitorObject eo){

		if(noteList == null) {
			ArrayList<Note> localFavoritesList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}
		}
		// Same lookup as for events, keyed by an exhibitor.
		Note note = new Note(eo, "");

		int i;
		return ((i = noteList.indexOf(note)) != -1) ? noteList.get(i) : null;

	}

	private synchronized void loadFavoritesList(){
		/**
		 * favoritesList is a list of Holder, which contains PDFObjects with their timestamp and
		 * a boolean if added or deleted from favorites
		 */
		if(favoritesList == null) {
			//create empty list
			ArrayList<Holder> localFavoritesList = new ArrayList<Holder>();
			// A failed read leaves an empty list as the cache; the migrated list is only written
			// back when writeFavoritesList next runs.
			String fn = "favorites.txt";
			//try to load list from file
			try {

				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				// The first element decides the format: an empty list or a Holder means the
				// current format, anything else is read as a list of events from the older format.
				Object o = in.readObject();

				//current format: list of Holder
				if(((ArrayList<?>) o).isEmpty() || ((ArrayList<?>) o).get(0) instanceof Holder) {

					//cast to Holder list
					localFavoritesList = (ArrayList<Holder>) o;
				//older format: list of PdfObject
				}else{
					//read old favorites file
					ArrayList<PdfObject> oldFavList = (ArrayList<PdfObject>) o;
					//old favorites file gets converted, each entry gets the current time
					for(PdfObject pdf : oldFavList){
						Holder holder = new Holder(pdf.getId(), System.currentTimeMillis(), true, pdf);
						localFavoritesList.add(holder);
					}
				}
				in.close();

				// The cache is set only after a complete read, so an exception falls through to
				// the empty list below.
				favoritesList = localFavoritesList;
			} catch (IOException e) {
				//if not possile restore list to empty list
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			}
		}
	}

	private synchronized void writeFavoritesList(){
		try{
			String fn = "favorites.txt";
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			// The whole list is written, including removed entries with their flag off.
			out.writeObject(favoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}
	}

	public synchronized ArrayList<PdfObject> getFavoritesList() {

		loadFavoritesList();
		ArrayList<PdfObject> ret = new ArrayList<PdfObject>();

		// Returns a new list holding only entries still marked added, so callers cannot change the
		// cache through it.
		for(Holder holder : favoritesList){
			//List without pdfs that were deleted from favorites
			if(holder.isAdded()){
				ret.add(holder.getPdfObject());
			}
		}
		return ret;
	}

	public synchronized ArrayList<NameObject> getAuthorFavoritesList() {

		// A failed read (no file yet) caches an empty list, so this never returns null.
		if(authorsFavoriteList == null) {
			ArrayList<NameObject> localFavoritesList = null;
			String fn = "authorFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<NameObject>) in.readObject();
				in.close();
				authorsFavoriteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				authorsFavoriteList = new ArrayList<NameObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				authorsFavoriteList = new ArrayList<NameObject>();
			}

		}
		return authorsFavoriteList;
	}

	public synchronized ArrayList<NameObject> getAttenderFavoritesList(String name) {

		if(attendersFavoriteMap == null) {
			String fn = "attenderFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				attendersFavoriteMap = ((HashMap<String, ArrayList<NameObject>>) in.readObject());
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				attendersFavoriteMap = new HashMap<>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				attendersFavoriteMap = new HashMap<>();
			}
		}

		// An unknown name gives a new empty list that is not stored in the map.
		ArrayList<NameObject> list = attendersFavoriteMap.get(name);
		if(list == null){
			list = new ArrayList<NameObject>();
		}
		return list;
	}

	public synchronized ArrayList<Note> getNoteList() {

		if(noteList == null) {
			ArrayList<Note> localNoteList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localNoteList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}

		}

		// A general note with id "-1" is always present; it is added to the cached list when
		// absent but not written to disk here.
		Note generalNote = new Note("-1","", this.getString(R.string.note_general));
		if(!noteList.contains(generalNote)) {
			noteList.add(generalNote);
		}

		return noteList;
	}

	public synchronized ArrayList<Presentation> getMyDocumentsList() {

		if(myDocumentsList == null) {
			ArrayList<Presentation> localFavoritesList = null;
			String fn = "myDocuments.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Presentation>) in.readObject();
				in.close();
				myDocumentsList = localFavoritesList;
			} catch (IOException e) {
				myDocumentsList = new ArrayList<Presentation>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				myDocumentsList = new ArrayList<Presentation>();
				e.printStackTrace();
			}

		}

		return myDocumentsList;
	}

	public synchronized void addToMyDocumentsList(Presentation pres){

		String fn = "myDocuments.txt";
		ArrayList<Presentation> localFavoritesList = getMyDocumentsList();

		// Appends without a duplicate check and then writes the whole list to myDocuments.txt.
		localFavoritesList.add(pres);

		myDocumentsList = localFavoritesList;

		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(myDocumentsList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	public synchronized HashSet<Integer> getUpdatedSchemeIDs() {

		// A missing or unreadable file caches an empty set; the returned set is the live cache, so
		// changes persist only when one of the check or remove methods saves it.
		if (updatedSchemeIDs == null) {
			HashSet<Integer> localUpdatedScheduleList = null;
			String fn = "updatedSchemeIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localUpdatedScheduleList = (HashSet<Integer>) in.readObject();
				in.close();
				updatedSchemeIDs = localUpdatedScheduleList;
			} catch (IOException e) {
				updatedSchemeIDs = new HashSet<>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				updatedSchemeIDs = new HashSet<>();
				e.printStackTrace();
			}

		}
		return updatedSchemeIDs;
	}

	public synchronized HashSet<Integer> getUpdatedAuthorIDs() {

		if (updatedAuthorIDs == null) {
			HashSet<Integer> localUpdatedScheduleList = null;
			String fn = "updatedAuthorIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localUpdatedScheduleList = (HashSet<Integer>) in.readObject();
				in.close();
				updatedAuthorIDs = localUpdatedScheduleList;
			} catch (IOException e) {
				updatedAuthorIDs = new HashSet<>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				updatedAuthorIDs = new HashSet<>();
				e.printStackTrace();
			}

		}
		return updatedAuthorIDs;
	}

	public synchronized HashSet<String> getUpdatedExhibitorIDs() {

		if (updatedExhibitorIDs == null) {
			HashSet<String> localUpdatedScheduleList = null;
			String fn = "updatedExhibitorIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localUpdatedScheduleList = (HashSet<String>) in.readObject();
				in.close();
				updatedExhibitorIDs = localUpdatedScheduleList;
			} catch (IOException e) {
				e.printStackTrace();
				updatedExhibitorIDs = new HashSet<>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				updatedExhibitorIDs = new HashSet<>();
			}

		}
		return updatedExhibitorIDs;
	}

    public synchronized HashSet<String> getUpdatedExhibitorIDsWithLogo() {
        if (updatedExhibitorIDsWithLogo == null) {
            String fn = "updatedExhibitorIDsWithLogo.txt";
            try {
                FileInputStream fis = getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                // Read as a raw HashSet and assigned to the string set; the file is written only
                // by checkExhibitorFavorites and removeUpdatedFromExhibitors.
                HashSet<String> localUpdatedScheduleList = (HashSet) in.readObject();
                in.close();
                updatedExhibitorIDsWithLogo = localUpdatedScheduleList;
            } catch (IOException e) {
                e.printStackTrace();
                updatedExhibitorIDsWithLogo = new HashSet<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                updatedExhibitorIDsWithLogo = new HashSet<>();
            }
        }
        return updatedExhibitorIDsWithLogo;

    }

    public synchronized boolean authorIsInAuthorList(NameObject pdf) {
        boolean returnBoolean;
        if (authorsFavoriteList == null) {
            String fn = "authorFavorites.txt";
            try {
                FileInputStream fis = this.getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                ArrayList<NameObject> localFavoritesList = (ArrayList<NameObject>) in.readObject();
                in.close();
                authorsFavoriteList = localFavoritesList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A failed read leaves the cache null, which counts as not a favourite, and the next call
        // tries the file again.
        returnBoolean = authorsFavoriteList != null && authorsFavoriteList.contains(pdf);
        return returnBoolean;

    }

    public synchronized boolean attenderIsInAttenderList(NameObject pdf, String name) {
        boolean returnBoolean;
        if (attendersFavoriteMap == null) {
            String fn = "attenderFavorites.txt";
            try {
                FileInputStream fis = this.getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                attendersFavoriteMap = (HashMap<String, ArrayList<NameObject>>) in.readObject();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // No file, or no list under this name, counts as not being in the list.
        ArrayList<NameObject> list = attendersFavoriteMap == null ? null : attendersFavoriteMap.get(name);
        if (list == null) {
            returnBoolean = false;
        } else {
            returnBoolean = list.contains(pdf);
        }
        return returnBoolean;
    }


    public synchronized void loadFavoriteStarsAndDisclosure() {
        int color1 = getResources().getColor(R.color.starNormal);
        // A LightingColorFilter multiplies each colour channel by 0 and adds the tint, so every
        // pixel takes the tint colour while keeping its own transparency.
        LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);

        // Each icon is decoded to fit 50 by 50 and cached in its field; the getters below return
        // these when this method has run first.
        Bitmap bm = ImageHelper.loadImage("", "", R.drawable.icon_star, 50, 50, this);
        star = new BitmapDrawable(getResources(), bm);
        star.setColorFilter(lc);

        bm = ImageHelper.loadImage("", "", R.drawable.favorites_icon, 50, 50, this);
        starExtra = new BitmapDrawable(getResources(), bm);
        starExtra.setColorFilter(lc);

        bm = ImageHelper.loadImage("", "", R.drawable.disclosure_indicator, 50, 50, this);
        disclosure = new BitmapDrawable(getResources(), bm);
        disclosure.setColorFilter(lc);

        bm = ImageHelper.loadImage("", "", R.drawable.question_mark_icon, 50, 50, this);
        questionMark = new BitmapDrawable(getResources(), bm);
        questionMark.setColorFilter(lc);

        color1 = getResources().getColor(R.color.starSelected);
        LightingColorFilter lc1 = new LightingColorFilter(0x00000000, color1);

        bm = ImageHelper.loadImage("", "", R.drawable.icon_star_selected, 50, 50, this);
        starSelected = new BitmapDrawable(getResources(), bm);
        starSelected.setColorFilter(lc1);

        bm = ImageHelper.loadImage("", "", R.drawable.question_mark_icon_selected, 50, 50, this);
        questionMarkSelected = new BitmapDrawable(getResources(), bm);
        questionMarkSelected.setColorFilter(lc1);

    }

    public Drawable getStar() {
        if (star == null) {

            int color1 = getResources().getColor(R.color.starNormal);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.favorites_icon);
            // Fallback when loadFavoriteStarsAndDisclosure has not run: mutate gives this copy its
            // own state so the tint does not spread to other drawables of the same resource. This
            // path uses favorites_icon while the load method uses icon_star.
            star = temp.getConstantState().newDrawable().mutate();
            star.setColorFilter(lc);
            star.setBounds(0, 0,
                    50, 50);
        }
        return star;
    }

    public Drawable getDisclosure() {
        if (disclosure == null) {
            int color1 = getResources().getColor(R.color.starNormal);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.disclosure_indicator);
            // Unlike the other fallbacks no bounds are set here, so the caller sizes the drawable.
            disclosure = temp.getConstantState().newDrawable().mutate();
            disclosure.setColorFilter(lc);
        }
        return disclosure;
    }

    public Drawable getQuestionMark() {
        if (questionMark == null) {
            int color1 = getResources().getColor(R.color.starNormal);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.question_mark_icon);
            questionMark = temp.getConstantState().newDrawable().mutate();
            questionMark.setColorFilter(lc);
            questionMark.setBounds(0, 0,
                    50, 50);
        }
        return questionMark;
    }

    public Drawable getStarSelected() {

        if (starSelected == null) {
            int color1 = getResources().getColor(R.color.starSelected);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.favoritesfill_icon);
            // The selected star uses the filled favourites icon, tinted with the starSelected
            // colour.
            starSelected = temp.getConstantState().newDrawable().mutate();
            starSelected.setColorFilter(lc);
            starSelected.setBounds(0, 0,
                    50, 50);
        }
        return starSelected;
    }


    public Drawable getStarExtra() {
        if (starExtra == null) {
            int color1 = getResources().getColor(R.color.starNormal);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);

            Drawable temp = getResources().getDrawable(R.drawable.favorites_icon);

            // Same source icon and tint as the star fallback, kept in a separate field with its
            // own mutated state.
            starExtra = temp.getConstantState().newDrawable().mutate();
            starExtra.setColorFilter(lc);
            starExtra.setBounds(0, 0,
                    50, 50);
        }
        return starExtra;
    }



    public Drawable getQuestionMarkSelected() {
        if (questionMarkSelected == null) {
            int color1 = getResources().getColor(R.color.starSelected);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.question_mark_icon_selected);
            // The selected question mark is tinted with the starSelected colour and bounded to 50
            // by 50.
            questionMarkSelected = temp.getConstantState().newDrawable().mutate();
            questionMarkSelected.setColorFilter(lc);
            questionMarkSelected.setBounds(0, 0,
                    50, 50);

        }
        return questionMarkSelected;
    }

    public synchronized void colorButtons() {
        // The flag makes every call after the first a no-op; the tint is applied to the drawables
        // returned by these four getDrawable calls.
        if (hasColoredButtons == false) {

            int color1 = getResources().getColor(R.color.defaultIcon);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable d;
            d = this.getResources().getDrawable(R.drawable.info_icon);
            d.setColorFilter(lc);
            d = this.getResources().getDrawable(R.drawable.schedule_icon);
            d.setColorFilter(lc);
            d = this.getResources().getDrawable(R.drawable.author_icon);
            d.setColorFilter(lc);
            d = this.getResources().getDrawable(R.drawable.notes_icon);
            d.setColorFilter(lc);
            hasColoredButtons = true;
        }
    }

    public synchronized MapRoomObject getMapObjectFromExhibitor(ExhibitorObject eo, String projectName) {
        MapRoomObject object;
        // Searches all rooms across all maps, matching the exhibitor's room id; null when no room
        // matches.
        Iterator<MapRoomObject> i = getMapRoomList("all", projectName).iterator();
        while (i.hasNext()) {
            object = i.next();

            if (object.getId().equals(eo.getRoomId())) {
                return object;
            }

        }
        return null;
    }

    public synchronized MapRoomObject getMapRoomObjectFromId(String roomId, String projectName) {
        MapRoomObject object;
        Iterator<MapRoomObject> i = getMapRoomList("all", projectName).iterator();
        while (i.hasNext()) {
            object = i.next();

            if (object.getId().equals(roomId)) {
                return object;
            }
        }
        return null;
    }

    public synchronized MapRoomObject getMapRoomObjectFromRoom(String room, String projectName) {
        MapRoomObject object;
        Iterator<MapRoomObject> i = getMapRoomList("all", projectName).iterator();
        while (i.hasNext()) {
            object = i.next();
            // Matches on the room's full name, the same value exhibitors hold in their room field.
            if (object.getRoomFull().equals(room)) {
                return object;
            }
        }
        return null;
    }

    public synchronized MapObject getMapObjectFromMapRoomObject(MapRoomObject mro, String projectName) {
        MapObject object;
        Iterator<MapObject> i = getMapList(projectName).iterator();
        while (i.hasNext()) {
            object = i.next();
            // Finds the map that contains the room by comparing ids; null when none matches.
            if (object.getId().equals(mro.getMapId())) {
                return object;
            }
        }
        return null;
    }

    public synchronized void setMapList(ArrayList<MapObject> mapList) {
        this.mapList = mapList;
    }

    public synchronized ArrayList<ExhibitorObject> getExhibitorList(String projectName) {
        if (exhibitorList == null) {
            PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", projectName, this);
        }
        // A failed parse returns an empty list that is not cached, so the next call retries.
        return exhibitorList == null ? new ArrayList<>() : exhibitorList;
    }

    public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
        this.exhibitorList = exhibitorList;
    }

    public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList, String projectName) {
        this.aboutInfoList = aboutInfoList;
        // Synthetic entries are appended to the passed list; their types "useExhibitorQuiz" and
        // "SETTINGS" are the ones pushInfoObject opens as the quiz and settings screens.
        if (getSL(projectName).isUseExhibitorQuiz()) {
            ExhibitorObject eo = new ExhibitorObject();
            eo.setType("useExhibitorQuiz");
            eo.setTitle(getString(R.string.quiz_walk));
            this.aboutInfoList.add(eo);
        }
        if (getSL(projectName).isUseInternalPushForEvent()) {
            ExhibitorObject eo = new ExhibitorObject();
            eo.setTitle(getString(R.string.settings));
            eo.setType("SETTINGS");
            this.aboutInfoList.add(eo);
        }

    }

    public synchronized ArrayList<MyEventObject> getMyEventList(String projectName) {
        if (myEventList == null) {
            PlistHelper.parseFile("my_event_config.plist", "my_event_config.plist", projectName, this);
        }
        return myEventList == null ? new ArrayList<>() : myEventList;
    }

    public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
        this.myEventList = myEventList;
    }

    public synchronized HashMap<String, Integer> getUnconferenceMap(String projectName) {
        if (unconferenceMap == null) {
            PlistHelper.parseFile("unconference.plist", "unconference.plist", projectName, this);
        }
        // Unlike the other getters an empty map is cached after a failed parse, so the plist is
        // not parsed again until resetAllFields.
        if (unconferenceMap == null) {
            unconferenceMap = new HashMap<>();
        }
        return unconferenceMap;
    }

    public void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
        this.unconferenceMap = unconferenceMap;
    }

    public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String projectName) {
        if (aboutInfoList == null) {
            PlistHelper.parseFile("about.plist", "about.plist", projectName, this);
        }
        // Caches the project's main about.plist list; the two-argument overload below is parsed
        // fresh each call.
        return aboutInfoList == null ? new ArrayList<>() : aboutInfoList;
    }

    public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String name, String projectName) {
        ArrayList<ExhibitorObject> list;

        // Named lists are not cached, so each call parses the file again; a failed parse gives an
        // empty list.
        list = PlistHelper.parseAboutList(name, projectName , this);

        if (list == null) {
            list = new ArrayList<ExhibitorObject>();
        }
        return list;
    }

    public ArrayList<ExhibitorObject> getHumorFoodList() {
        // Never loaded here; personalReplicaButtonOnClick parses its own list while this is null.
        return humorFoodList;
    }

    public void setHumorFoodList(ArrayList<ExhibitorObject> humorFoodList) {
        this.humorFoodList = humorFoodList;
    }

    public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {
        if (exhibitorFavoritesList == null) {
            String fn = "exhibitorsFavorites.txt";
            try {
                FileInputStream fis = this.getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                ArrayList<ExhibitorObject> localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
                in.close();
                // Loaded once; a missing file caches an empty list, so the result is never null.
                exhibitorFavoritesList = localFavoritesList;
            } catch (IOException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            }
        }
        return exhibitorFavoritesList;
    }


    public synchronized ArrayList<Diagnose> getDiagnoseFavoritesList() {
        if (diagnosesFavoriteList == null) {
            String fn = "diagnosesFavorites.txt";
            try {
                FileInputStream fis = this.getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                ArrayList<Diagnose> localFavoritesList = (ArrayList<Diagnose>) in.readObject();
                in.close();
                diagnosesFavoriteList = localFavoritesList;
            } catch (IOException e) {
                e.printStackTrace();
                diagnosesFavoriteList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                diagnosesFavoriteList = new ArrayList<>();
            }
        }
        return diagnosesFavoriteList;
    }

    public synchronized void setDiagnoseFavoritesList(ArrayList<Diagnose> list) {
        diagnosesFavoriteList = list;
    }

    public synchronized ArrayList<ExhibitorObject> getExhibitorsWithLogo() {
        if (exhibitorsWithLogo == null) {
            String fn = "exhibitorsWithLogo.txt";
            try {
                FileInputStream fis = getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                ArrayList<ExhibitorObject> localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
                in.close();
                exhibitorsWithLogo = localFavoritesList;
            } catch (IOException e) {
                e.printStackTrace();
                exhibitorsWithLogo = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exhibitorsWithLogo = new ArrayList<>();
            }
        }
        return exhibitorsWithLogo;
    }


    public synchronized void setSettingsList(SettingsList cl) {
        sl = cl;
    }

    public synchronized SettingsList getSL() {
        return getSL(getProjectName());
    }

    public synchronized SettingsList getSL(String projectName) {
        if (sl == null) {

            // The settings cache is shared by all project names, so whichever project was parsed
            // first is returned until resetAllFields; a failed parse returns null.
            PlistHelper.parseFile("settings.plist", "settings.plist", projectName, this);
        }
        return sl;
    }

    public synchronized void setConfigList(ConfigList cl) {
        this.cl = cl;
    }

    public synchronized ConfigList getCL(String projectName) {
        if (cl == null) {
            // The file name is prefixed with the project name, so project "conf" reads
            // "conf_config.plist" using the config.plist layout.
            PlistHelper.parseFile(projectName + "_config.plist", "config.plist", projectName, this);
        }

        // An empty ConfigList is cached after a failed parse, so this never returns null.
        if (cl == null) {
            cl = new ConfigList();
        }

        return cl;
    }

    public synchronized HomeConfig getHomeConfig(String projectName) {
        if (hc == null) {
            // Can return null when home_config.plist is missing or fails to parse.
            PlistHelper.parseFile("home_config.plist", "home_config.plist", projectName, this);
        }
        return hc;
    }

    public synchronized void setHomeConfig(HomeConfig hc) {
        this.hc = hc;
    }

    public synchronized SlideMenuConfig getSlideMenuConfig(String projectName) {
        if (slideMenuConfig == null) {
            // Can return null when sliding_menu.plist fails to parse; addSlidingMenuToActivity
            // reads it without a null check.
            PlistHelper.parseFile("sliding_menu.plist", "sliding_menu.plist", projectName, this);
        }
        return slideMenuConfig;
    }

    public synchronized void setSlideMenuConfig(SlideMenuConfig smc) {
        this.slideMenuConfig = smc;
    }


    public synchronized void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public synchronized void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public synchronized Date getStartDate() {
        return startDate;
    }

    public synchronized Date getEndDate() {
        return endDate;
    }

    public synchronized int[] keepRatio(Bitmap bMap, int x, int y) {
        // returns the x,y pair that will keep the ratio of bMap within x y space
        int[] xy = new int[2];
        // The box is given in dp and converted to pixels first, so the returned size is in pixels.
        x = LayoutHelper.converFromDpToPixels(x, this);
        y = LayoutHelper.converFromDpToPixels(y, this);
        double ratioX = x / (bMap.getWidth() * 1.0);
        double ratioY = y / (bMap.getHeight() * 1.0);
        // The smaller ratio wins so the image fits both limits: a 200 by 100 bitmap in a 100 by
        // 100 pixel box gives ratios 0.5 and 1.0, and the result is 100 by 50.
        if (ratioX < ratioY) {
            ratioY = ratioX;
        } else {
            ratioX = ratioY;
        }
        // Both sides use ratioX because after the comparison it always holds the smaller ratio.
        xy[0] = (int) (bMap.getWidth() * ratioX);
        xy[1] = (int) (bMap.getHeight() * ratioX);
        return xy;
    }


    public synchronized int[] keepRatioWithoutDpiConversion(Bitmap bMap, int x, int y) {
        // returns the x,y pair that will keep the ratio of bMap within x y space
        int[] xy = new int[2];

        // A null bitmap yields 1 by 1, so callers always receive a usable size.
        if (bMap == null) {
            xy[0] = 1;
            xy[1] = 1;
        } else {

            double ratioX = x / (bMap.getWidth() * 1.0);
            double ratioY = y / (bMap.getHeight() * 1.0);
            if (ratioX < ratioY) {
                ratioY = ratioX;
            } else {
                ratioX = ratioY;
            }
            xy[0] = (int) (bMap.getWidth() * ratioX);
            xy[1] = (int) (bMap.getHeight() * ratioX);
        }
        return xy;
    }

    /**
     * Same fitting rule as the bitmap overload, using the drawable's intrinsic size after
     * converting the box from dp.
     */
    public synchronized int[] keepRatio (Drawable bMap, int x, int y){
        // returns the x,y pair that will keep the ratio of bMap within x y space
        int[] xy = new int[2];
        x = LayoutHelper.converFromDpToPixels(x, this);
        y = LayoutHelper.converFromDpToPixels(y, this);
        double ratioX = x / (bMap.getIntrinsicWidth() * 1.0);
        double ratioY = y / (bMap.getIntrinsicHeight() * 1.0);
        if (ratioX < ratioY) {
            ratioY = ratioX;
        } else {
            ratioX = ratioY;
        }
        xy[0] = (int) (bMap.getIntrinsicWidth() * ratioX);
        xy[1] = (int) (bMap.getIntrinsicHeight() * ratioX);
        return xy;
    }

    public synchronized String convertFromiOS(String strIn) {

        //iOS names: split at upper case letters, convert to lower case and connect the parts by "_"; "-" and "@" become "_"
        String strOut = "";

        // Splits before each capital letter; "mapLogo-big" gives "map" and "Logo-big", which are
        // joined as "map_logo-big" and then become "map_logo_big", a valid resource name.
        String[] x = strIn.split("(?=[A-Z])");

        if (strIn.length() > 0) {
            // When the name starts with a capital the first split part is skipped; an empty input
            // returns "".
            boolean firstIsUpper = Character.isUpperCase(strIn.charAt(0));
            int i = firstIsUpper ? 1 : 0;

            for (; i < x.length; i++) {
                strOut += x[i].toLowerCase();

                if (i != x.length - 1) {
                    strOut += "_";
                }
            }

            strOut = strOut.replaceAll("-", "_");
            strOut = strOut.replaceAll("@", "_");
        }
        System.out.println("new filename: " + strOut);

        return strOut;
    }

    public synchronized String getNameFromRoom(String room) {
        for (Iterator<ExhibitorObject> i = exhibitorList.iterator(); i
                .hasNext(); ) {
            ExhibitorObject pdf = i.next();

            if (pdf.getRoom().equals(room)) {
                // Titles starting with a space are skipped; with no usable match the room text
                // itself is returned, so the result is never null.
                if (!pdf.getTitle().startsWith(" ")) {
                    room = pdf.getTitle();
                    break;
                }
            }
        }

        return room;
    }

    public synchronized String getNameFromRoomId(String id) {
        String room = "";

        // Matches by room id and returns "" when no exhibitor with a usable title is found;
        // exhibitorList must already be loaded.
        for (Iterator<ExhibitorObject> i = exhibitorList.iterator(); i
                .hasNext(); ) {
            ExhibitorObject exh = i.next();

            if (exh.getRoomId().equals(id)) {
                if (!exh.getTitle().startsWith(" ")) {
                    room = exh.getTitle();
                    break;
                }
            }
        }

        return room;
    }


    public synchronized ExhibitorObject getExhibitorFromRoom(String room) {
        for (Iterator<ExhibitorObject> i = exhibitorList.iterator(); i
                .hasNext(); ) {
            ExhibitorObject exh = i.next();

            if (exh.getRoom().equals(room)) {
                return exh;
            }
        }

        return null;
    }

    public synchronized int getResourceIDFromFile(String fileName) {
        // getIdentifier returns 0 when no drawable has the converted name: "MapLogo.png" is
        // stripped of ".png" and converted before the lookup.
        return getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "drawable", getPackageName());
    }

    public synchronized int getResourceIDFromRaw(String fileName) {
        // Same conversion as getResourceIDFromFile, but searched among raw resources.
        return getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "raw", getPackageName());
    }

    public synchronized int getResourceIDFromFileWithLang(String fileName) {
        //first check _withLang
        int id = getResources().getIdentifier(convertFromiOS(stripSuffix(insertLanguageExtension(fileName))), "drawable", getPackageName());
        // The language variant wins: with "de", "logo.png" is tried as "logo_de", and only when
        // that drawable is absent as "logo".
        if (id == 0) { //if doesn't exist, check original
            id = getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "drawable", getPackageName());
        }
        return id;
    }

    public synchronized int getResourceIDFromRawWithLang(String fileName) {
        Log.d("Global", "getResourceIDFromRawWithLang, filename: " + fileName + ", withLang: " + insertLanguageExtension(fileName));
        int id = getResources().getIdentifier(convertFromiOS(stripSuffix(insertLanguageExtension(fileName))), "raw", getPackageName());
        Log.d("Global", "getResourceIDFromRawWithLang, found: " + id);
        // Same fallback as the drawable variant, for raw resources such as bundled PDFs or plists.
        if (id == 0) { //if doesn't exist, check original
            id = getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "raw", getPackageName());
        }
        return id;
    }

    public synchronized Bitmap getBitmapFromString(String stringIn, String projectName, boolean ifNotExistUseAppLogo) {
	/*	
	 * 	This is for ExhibitorObject.getMiniLogo() || ExhibitorObject.getLogo() || Pdf.getModerator();
	 */

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm = null;
        String fileName;
        String downloadLoc = stringIn;

        // Only the last path segment is used locally: "/img/Logo.png" is looked up as "Logo.png",
        // then under its converted name.
        fileName = downloadLoc.substring(downloadLoc.lastIndexOf("/") + 1);
        String fileName2 = convertFromiOS(fileName);
        File f = new File(getStoragePath(), fileName);
        File f2 = new File(getStoragePath(), fileName2);
        int drawableResourceId;
        System.out.println("File: " + f.getAbsolutePath());
        // Order of lookup: stored file by exact name, stored file by converted name, bundled
        // drawable, then the app logo or default logo.
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                bm = BitmapFactory
                        .decodeStream(fis, null, ops);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (f2.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f2);
                bm = BitmapFactory
                        .decodeStream(fis, null, ops);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            drawableResourceId = getResourceIDFromFile(fileName);

            if (drawableResourceId == 0) {

                drawableResourceId = getResourceIDFromFile(fileName);

                if (drawableResourceId != 0) {
                    bm = BitmapFactory.decodeStream(getResources()
                            .openRawResource(drawableResourceId), null, ops);
                } else {
                    // The flag picks the screen-scaled app icon instead of the tinted default logo
                    // when nothing else is found.
                    if (ifNotExistUseAppLogo) {
                        bm = bitmapWithKeptRatioAndSizeOfScreen(this.getAppLogo(), 0.25F, 0.1F);
                    } else {
                        bm = this.getDefaultLogo();
                    }
                }
            } else {
                bm = BitmapFactory.decodeStream(getResources()
                        .openRawResource(drawableResourceId), null, ops);
            }
        }

        // A download job is queued on every call, even when a local copy was found, so a later
        // call can pick up a newer file.
        addDownloadJob(downloadLoc, projectName, null);


        return bm;
    }

    public synchronized Bitmap getBitmapFromStringWithoutDefault(
            String stringIn, String projectName) {

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm = null;
        String fileName;
        String downloadLoc = stringIn;

        fileName = downloadLoc.substring(downloadLoc.lastIndexOf("/") + 1);

        File f = new File(getStoragePath(), fileName);
        int drawableResourceId;
        System.out.println("File: " + f.getAbsolutePath());
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                bm = BitmapFactory
                        .decodeStream(fis, null, ops);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Falls back to a bundled drawable when no stored file decoded; the result is null when
        // neither exists, as no default is used.
        if (bm == null) {
            drawableResourceId = getResourceIDFromFile(fileName);

            if (drawableResourceId != 0) {
                bm = BitmapFactory.decodeStream(getResources()
                        .openRawResource(drawableResourceId), null, ops);
            }
        }


        addDownloadJob(downloadLoc, projectName, null);


        return bm;
    }

    public synchronized Bitmap getBitmapFromStringWithoutDefaultAndScaleDown(String stringIn,
                                                                             String projectName,
                                                                             int height,
                                                                             int width,
                                                                             int type) {

        Bitmap bm = null;
        String fileName;
        String downloadLoc = stringIn;

        fileName = downloadLoc.substring(downloadLoc.lastIndexOf("/") + 1);

        File f = new File(getStoragePath(), fileName);
        int drawableResourceId;
        System.out.println("File: " + f.getAbsolutePath());


        // Get the bitmap size.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        // These calls decode only the image bounds into o without allocating pixels.
        if (f.exists()) {
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        } else {
            drawableResourceId = getResourceIDFromFile(fileName);

            BitmapFactory.decodeResource(getResources(), drawableResourceId, o);
        }

        System.out.println("BM height: " + o.outHeight + ", " + o.outWidth + ", maxH: " + height + ", maxW: " + width);


        // Find the scale value.
        int scale = 1;

        System.out.println("o.outHeight/scale: " + o.outHeight / scale + ", o.outWidth/scale: " + o.outWidth / scale);
        if (type == 0) {

            while (o.outHeight / scale > height && o.outWidth / scale > width) {

                scale++;
            }


        } else if (type == 1) {
            while (o.outHeight / scale > height || o.outWidth / scale > width) {
                scale++;
            }
            scale--;
        }


        System.out.println("BM Scale: " + scale);


        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        ops.inSampleSize = scale;


        // The image loader decodes the stored file, or else the bundled drawable, to fit the
        // requested size; null when neither exists.
        if (f.exists()) {
            bm = mImageLoader.loadImageSync("file://" + f.getAbsolutePath(), new ImageSize(width, height));
        }

        if (bm == null) {
            drawableResourceId = getResourceIDFromFile(fileName);

            if (drawableResourceId != 0) {
                bm = mImageLoader.loadImageSync("drawable://" + drawableResourceId, new ImageSize(width, height));
            }
        }


        // The source is queued for download each call so a later call can load a stored copy.
        addDownloadJob(downloadLoc, projectName, null);


        return bm;
    }


    public synchronized Bitmap getSplashFromString(String stringIn,
                                                   String projectName, Activity a) {

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm;
        String fileName;
        String downloadLoc = stringIn;

        fileName = downloadLoc.substring(downloadLoc.lastIndexOf("/") + 1);

        File f = new File(getStoragePath(), fileName);
        // Both branches load the image bounded to the screen size and fall back to the home logo;
        // the second uses the converted name for a bundled image.
        if (f.exists()) {
            System.out.println("create Image: " + fileName);
            bm = ImageHelper.loadImage(fileName, "",
                    R.drawable.home_logo,
                    getScreenPixelsX(), getScreenPixelsY(), this);
        } else {
            System.out.println("Filename: " + fileName);
            fileName = convertFromiOS(fileName);
            bm = ImageHelper.loadImage(fileName, "",
                    R.drawable.home_logo,
                    getScreenPixelsX(), getScreenPixelsY(), this);
        }

        addDownloadJob(downloadLoc, projectName, null);


        return bm;
    }

    public synchronized Bitmap getExhibitorInnerBitmapFromPdf(PdfObject pdf, String projectName) {
        Bitmap bitmapFromString;

        // The institution image wins, then the moderator image, then the bundled default logo.
        if (!pdf.getInstitution().equals("")) {
            bitmapFromString = getBitmapFromString(pdf.getInstitution(), projectName, false);
        } else if (!pdf.getModerator().equals("")) {
            bitmapFromString = getBitmap2FromPdf(pdf, projectName);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.default_logo);
            bitmapFromString = ((BitmapDrawable) d).getBitmap();
        }

        return bitmapFromString;
    }

    public synchronized Bitmap getExhibitorInnerBitmapFromExhibitor(ExhibitorObject exh, String projectName) {
        Bitmap bitmapFromString;

        // Exhibitors without a logo get the bundled default logo.
        if (!exh.getLogo().equals("")) {
            bitmapFromString = getBitmapFromString(exh.getLogo(), projectName, false);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.default_logo);
            bitmapFromString = ((BitmapDrawable) d).getBitmap();
        }

        return bitmapFromString;
    }

    public synchronized Bitmap getExhibitorOuterBitmapFromExhibitor(ExhibitorObject exh, boolean ifNotExistUseAppLogo, String projectName) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm;

        // The mini logo is preferred to the full logo; with neither, the app or default logo is
        // used.
        if (!exh.getMiniLogo().equals("")) {
            bm = getBitmapFromString(exh.getMiniLogo(), projectName, ifNotExistUseAppLogo);
        } else if (!exh.getLogo().equals("")) {
            bm = getBitmapFromString(exh.getLogo(), projectName, ifNotExistUseAppLogo);
        } else {
            if (ifNotExistUseAppLogo) {
                bm = bitmapWithKeptRatioAndSizeOfScreen(this.getAppLogo(), 0.25F, 0.1F);
            } else {
                bm = this.getDefaultLogo();
            }
        }

        // Catches a null from the lookups, so the caller always gets a bitmap.
        if (bm == null) {
            if (ifNotExistUseAppLogo) {
                bm = bitmapWithKeptRatioAndSizeOfScreen(this.getAppLogo(), 0.25F, 0.1F);
            } else {
                bm = this.getDefaultLogo();
            }
        }

        return bm;
    }

    public Bitmap getDefaultLogo() {
        if (defaultLogo == null) {
            int color1 = getResources().getColor(R.color.defaultIcon);
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x0, color1);
            Drawable draw = getResources().getDrawable(R.drawable.default_logo_transparent);
            LightingColorFilter lc = new LightingColorFilter(0x0, color1);
            draw.setColorFilter(lc);

            // The tinted drawable is drawn once into a bitmap of its intrinsic size and cached, so
            // later calls reuse it.
            defaultLogo = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultLogo);
            draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            draw.draw(canvas);
        }

        return defaultLogo;
    }

    public Bitmap getAppLogo() {
        if (appIcon == null) {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inPurgeable = true;

            // The bundled icon is scaled to fit a quarter of the screen width and a tenth of its
            // height, then cached.
            appIcon = this.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory
                    .decodeStream(getResources().openRawResource(
                            R.drawable.icon_144), null, ops), 0.25F, 0.1F);
        }
        return appIcon;
    }

    public synchronized Bitmap getBitmap2FromPdf(PdfObject pdf, String projectName) {
        return getBitmapFromString(pdf.getModerator(), projectName, false);
    }

    public synchronized Bitmap getBitmap2FromExhibitor(ExhibitorObject exh, String projectName) {
        return getBitmapFromString(exh.getLogo(), projectName, false);
    }

    private String stripSuffix(String strIn) {
        // Each extension is removed wherever it occurs, so "my.pdf" becomes "my" and "a.png.bak"
        // becomes "a.bak".
        return strIn.replace(".jpg", "").replace(".png", "").replace(".plist", "").replace(".pdf", "").replace(".mp4", "").replace(".html", "");
    }

    public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap bm, float x, float y) {
        if (bm != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // On a 1080 by 1920 screen with 0.25 and 0.1 the box is 270 by 192; a 144 by 144 icon
            // has ratios 1.875 and 1.333, so it is scaled up to 192 by 192.
            int maxWidth = (int) (dm.widthPixels * x);
            int maxHeight = (int) (dm.heightPixels * y);
            int[] xy = keepRatioWithoutDpiConversion(bm, maxWidth, maxHeight);

            bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
        }
        return bm;
    }

    public double tabletSize() {
        double size = 0;
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width and height in inches from the pixel density of each axis.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // The diagonal in inches: 2.7 by 4.8 inches gives the square root of 30.33, about
            // 5.51. Any failure leaves 0.
            size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

        } catch (Throwable t) {

        }
        return size;
    }


    public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(int resourceID, float x, float y) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm = (BitmapFactory
                .decodeStream(getResources().openRawResource(resourceID), null, ops));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxWidth = (int) (dm.widthPixels * x);
        // Same screen-fraction box as the bitmap overload, applied to a decoded resource.
        int maxHeight = (int) (dm.heightPixels * y);
        //check size and scale the bitmap down if necessary
        int[] xy = keepRatioWithoutDpiConversion(bm, maxWidth, maxHeight);
        return Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);

    }


    public synchronized Bitmap bitmapWithKeptRatio(Bitmap bm, int maxWidth, int maxHeight) {
        //check size and scale the bitmap down if necessary
        int[] xy = keepRatio(bm, maxWidth, maxHeight);

        // The limits are dp values converted inside keepRatio.
        return Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
    }

    public synchronized Bitmap bitmapWithKeptRatio(int resourceID, int maxWidth, int maxHeight) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;

        Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(resourceID), null, ops);
        bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
        //check size and scale the bitmap down if necessary
        int[] xy = keepRatio(bm, maxWidth, maxHeight);

        return Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
    }

    public synchronized Drawable drawableWithKeptRatioAndSizeOfScreen(int resourceID, float x, float y) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;

        Bitmap bm = (BitmapFactory
                .decodeStream(getResources().openRawResource(resourceID), null, ops));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxWidth = (int) (dm.widthPixels * x);
        int maxHeight = (int) (dm.heightPixels * y);

        bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
        Drawable d = new BitmapDrawable(getResources(), bm);
        // Bounds match the scaled bitmap so the drawable can be placed without further sizing.
        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());

        return d;
    }

    public synchronized Drawable drawableWithKeptRatio(int resourceID, int maxWidth, int maxHeight) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;

        Bitmap bm = (BitmapFactory
                .decodeStream(getResources().openRawResource(resourceID), null, ops));

        bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
        Drawable d = new BitmapDrawable(getResources(), bm);
        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());

        return d;
    }

    public synchronized Drawable setDrawableTabBarResource(int resourceID) {
        // Tab bar icons fit 40 by 35 dp.
        return drawableWithKeptRatio(resourceID, 40, 35);

    }

    public synchronized Drawable setDrawableNavBarResource(int resourceID) {
        // Navigation bar icons fit 35 by 30 dp.
        return drawableWithKeptRatio(resourceID, 35, 30);
    }

    public synchronized void setBackgroundThreadRunning(boolean running) {
        this.backgroundThreadRunning = running;
    }

    public synchronized boolean getBackgroundThreadRunning() {
        return this.backgroundThreadRunning;
    }


    synchronized public long getLatestPause() {
        return latestPause;
    }

    /**
     * This method returns available free space in MB.
     *
     * @return Available free space in MB.
     */
    public double getFreeAppSpace() {
        File path = Environment.getDataDirectory();
        // Bytes divided by 1048576: 2147483648 free bytes report as 2048.0.
        return (path.getFreeSpace() * 1.0) / (1024.0 * 1024.0);
    }

    public synchronized void setLatestPause(long latestPause) {
        this.latestPause = latestPause;
    }

    public synchronized void setScreenInches(double screenInches) {
        // The thresholds are 6 and 3.2 inches, so a diagonal between them is neither large nor
        // mini.
        isLargeScreen = screenInches > 6 ? true : false;
        isMiniScreen = screenInches < 3.2 ? true : false;
        this.screenInches = screenInches;

        int min = 25;
        int max = 60;

        // 40 dp in pixels, clamped: at density 2 that is 80 pixels, capped to 60; at density 0.75
        // it is 30 and kept.
        double temp = LayoutHelper.converFromDpToPixels(40, this);
        if (temp < min) temp = min;
        if (temp > max) temp = max;

        this.tabBarHeight = (int) temp;
    }

    public synchronized ListType getSearchType() {
        return searchType;
    }

    public synchronized void setSearchType(ListType searchType) {
        this.searchType = searchType;
    }

    public synchronized String getRootProjectName() {
        System.out.println("getRootProjectName() " + getString(R.string.project_name));
        return getString(R.string.project_name);
    }

    public synchronized String getProjectName() {
        // This name decides the storage folder and the project preference file for every loader
        // that takes no project argument.
        return mInnerProject != null ? mInnerProject.getName() : getString(R.string.project_name);
    }

    public synchronized boolean writeFormsToDisk(ArrayList<FormSectionObject> list, String filename) {
        boolean ifSuccessful = true;

        try {
            FileOutputStream fos;
            ObjectOutputStream out;
            try {
                // A null name falls back to formList.txt; any failure returns false.
                fos = getFileOutputStream(filename == null ? "formList.txt" : filename);
                out = new ObjectOutputStream(fos);

                try {
                    out.writeObject(list);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ifSuccessful = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                ifSuccessful = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ifSuccessful = false;
        }

        return ifSuccessful;
    }

    public synchronized ArrayList<FormSectionObject> readSavedFormsFromDisk(String filename, ArrayList<FormSectionObject> formList) {
        FileInputStream fis;
        ObjectInputStream in;
        ArrayList<FormSectionObject> list = null;

        try {
            fis = getFileInputStream(filename == null ? "formList.txt" : filename);
            in = new ObjectInputStream(fis);
            list = (ArrayList<FormSectionObject>) in.readObject();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // When nothing could be read, a shallow copy of the given list is returned so the caller's
        // list is not shared.
        if (list == null) {
            list = (ArrayList<FormSectionObject>) formList.clone();
        }

        return list;
    }


    public synchronized void setXDpi(double xdpi) {
        this.xdpi = xdpi;
    }

    public synchronized double getXDpi() {
        return this.xdpi;
    }

    public synchronized void setScreenPixelsY(int heightPixels) {
        this.heightPixels = heightPixels;
    }

	public synchronized int getScreenPixelsY() {
		int result = 0;
        // The status bar height is taken from the platform dimension resource; 0 when the resource
        // does not exist.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
		System.out.println("statusbarHeight: " + result);
		// Uses the system display metrics rather than the stored heightPixels: 1920 minus a
		// 63-pixel status bar gives 1857.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.heightPixels - result;
	}

	public synchronized void setScreenPixelsX(int widthPixels) {
		this.widthPixels = widthPixels;
	}

	public synchronized int getScreenPixelsX() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.widthPixels;
	}

	public double getScreenInches(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		// Both sides use densityDpi: 1080 by 1920 at 480 dpi is 2.25 by 4 inches, a diagonal of
		// about 4.59.
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		return Math.sqrt(x + y);
	}

	public synchronized double getDensity() {
		return density;
	}

	public synchronized void setDensity(double density) {
		this.density = density;
	}

	public synchronized void checkScheduleFavorites(String projectName) {
		// Each loader fills its cache, so the fields below are non-null before they are compared.
		loadFavoritesList();
		getAuthorFavoritesList();
		getUpdatedSchemeIDs();
		getUpdatedAuthorIDs();
		boolean updatedScheme = false;
		boolean updatedAuth = false;

		// Nothing is compared unless the event list is already loaded; only the ID sets are saved
		// in that case.
		if (this.abstractList != null) {
			HashSet<Integer> allSchemeSet = new HashSet<Integer>();
			for (Iterator<PdfObject> it = this.abstractList.iterator(); it
					.hasNext();) {
				PdfObject mainPDF = it.next();
				allSchemeSet.add(mainPDF.getId());
				if (this.favoritesList != null) {
					for (int j = 0; j < this.favoritesList.size(); j++) {
						Holder favPDFHolder = this.favoritesList.get(j);
						// Equality matches the same event; otherAttributesEqual detects changed
						// content, and then the stored favourite is replaced by the current
						// version.
						if (mainPDF.equals(favPDFHolder.getPdfObject())) {
							if (!mainPDF.otherAttributesEqual(favPDFHolder
									.getPdfObject())) {
								favPDFHolder.setPdfObject(mainPDF);
								this.favoritesList.set(j, favPDFHolder);
								updatedScheme = true;
								SettingsList sl = getSL(projectName);
								if (sl.isUseUpdatedNotification()) {
									this.updatedSchemeIDs
											.add(mainPDF.getId());
								}
								// The reminder is rebuilt from the updated event, and added again
								// only when reminders are enabled, so a changed time is reflected.
								Helper.removeReminder(this, mainPDF);
								if (this.getSL(projectName).isUseInternalPushForEvent()
										&& this.getUseLocalPush()) {
									Helper.addReminderPdf(this, mainPDF);
								}
								break;
							}
						}
					}
				}

				if (this.authorsFavoriteList != null) {
					//authors
					ArrayList<NameHolder> allList = new ArrayList<NameHolder>();
					// Favourite people are compared with the event's authors, co-authors and
					// moderators as found in the name objects; names with no object are skipped.
					allList.addAll(mainPDF.getAuthorsArray());
					allList.addAll(mainPDF.getCoAuthorsArray());
					allList.addAll(mainPDF.getModeratorsArray());
					for (int j = 0; j < this.authorsFavoriteList.size(); j++) {
						NameObject favNo = this.authorsFavoriteList.get(j);

						for (NameHolder nh : allList) {
							NameObject no = com.aldadex.general.helper.Helper.getNameObjectWithId(nh
									.getId());
							if (no == null) {
								continue;
							}

							if (favNo.equals(no)) {
								if (!favNo.otherAttributesEqual(no)) {
									this.authorsFavoriteList.set(j, no);
									updatedAuth = true;
									SettingsList sl = getSL(projectName);
									if (sl.isUseUpdatedNotification()) {
										this.updatedAuthorIDs
												.add(no.getId());
									}
									break;
								}
							}
						}
					}
				}
			}
			// Ids of events no longer in the list are dropped through the iterator, which avoids a
			// ConcurrentModificationException: {4, 9} with only event 4 present leaves {4}.
			for (Iterator<Integer> idIt = this.updatedSchemeIDs.iterator(); idIt.hasNext();) {
				int id = idIt.next().intValue();
				if (!allSchemeSet.contains(id)) {
					idIt.remove();
				}
			}
		}
		// Favourites are rewritten only when something changed, while both ID sets are always
		// saved.
		if (updatedScheme) {
			saveFileToDisk("favorites.txt", this.favoritesList);
		}
		if (updatedAuth) {
			saveFileToDisk("authorFavorites.txt", this.authorsFavoriteList);
		}
		saveFileToDisk("updatedSchemeIDs.txt", this.updatedSchemeIDs);
		saveFileToDisk("updatedAuthorIDs.txt", this.updatedAuthorIDs);

		// Tells the listener so a badge count can be refreshed.
		if (this.badgeListener != null) {
			badgeListener.badgeNumberChanged();
		}
	}

	public synchronized void checkExhibitorFavorites(String projectName) {
		getExhibitorFavoritesList();
		getExhibitorsWithLogo();
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		boolean updatedEx = false;
		if (this.exhibitorList != null) {
			HashSet<String> allExhSet = new HashSet<String>();
			for (Iterator<ExhibitorObject> it = this.exhibitorList.iterator(); it
					.hasNext();) {
				ExhibitorObject mainEO = it.next();
				allExhSet.add(mainEO.getId());
				// A changed favourite exhibitor is replaced and its id flagged regardless of the
				// updated-notification setting.
				for (int j = 0; j < this.exhibitorFavoritesList.size(); j++) {
					ExhibitorObject favEO = this.exhibitorFavoritesList.get(j);
					if (mainEO.equals(favEO)) {
						if (!mainEO.otherAttributesEqual(favEO)) {
							this.exhibitorFavoritesList.set(j, mainEO);
							updatedEx = true;
							this.updatedExhibitorIDs.add(mainEO.getId());
							break;
						}
					}
				}
				// With notifications on, new exhibitors with a logo are recorded and flagged,
				// changed ones replaced and flagged, and those whose logo disappeared are removed
				// and unflagged.
				SettingsList sl = getSL(projectName);
				if (sl.isUseUpdatedNotification()) {
					if (!this.exhibitorsWithLogo.contains(mainEO)
							&& mainEO.getLogo().length() > 0) {
						this.updatedExhibitorIDsWithLogo.add(mainEO.getId());
						this.exhibitorsWithLogo.add(mainEO);
					} else if (this.exhibitorsWithLogo.contains(mainEO)
							&& mainEO.getLogo().length() > 0) {
						int index = this.exhibitorsWithLogo.indexOf(mainEO);
						if (!mainEO.otherAttributesEqual(this.exhibitorsWithLogo
								.get(index))) {
							this.exhibitorsWithLogo.set(index, mainEO);
							this.updatedExhibitorIDsWithLogo.add(mainEO
									.getId());
						}
					} else if (mainEO.getLogo().length() == 0) {
						this.exhibitorsWithLogo.remove(mainEO);
						this.updatedExhibitorIDsWithLogo.remove(mainEO
								.getId());
					}
				}
			}
			// Ids of exhibitors no longer listed are removed from both sets.
			for (Iterator<String> idIt = this.updatedExhibitorIDs.iterator(); idIt.hasNext();) {
				String id = idIt.next();
				if (!allExhSet.contains(id)) {
					idIt.remove();
					this.updatedExhibitorIDsWithLogo.remove(id);
				}
			}
			if (updatedEx) {
				saveFileToDisk("exhibitorsFavorites.txt",
						this.exhibitorFavoritesList);
			}
			saveFileToDisk("updatedExhibitorIDs.txt",
					this.updatedExhibitorIDs);
			saveFileToDisk("updatedExhibitorIDsWithLogo.txt",
					this.updatedExhibitorIDsWithLogo);
			saveFileToDisk("exhibitorsWithLogo.txt", this.exhibitorsWithLogo);
		}
		if (this.badgeListener != null) {
			badgeListener.badgeNumberChanged();
		}
	}

	public synchronized void removeUpdatedFromSchedule(int id) {
		getUpdatedSchemeIDs();
		this.updatedSchemeIDs.remove(Integer.valueOf(id));
		saveFileToDisk("updatedSchemeIDs.txt", this.updatedSchemeIDs);
	}

	public synchronized void removeUpdatedFromExhibitors(String id) {
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		this.updatedExhibitorIDs.remove(id);
		this.updatedExhibitorIDsWithLogo.remove(id);
		saveFileToDisk("updatedExhibitorIDs.txt", this.updatedExhibitorIDs);
		saveFileToDisk("updatedExhibitorIDsWithLogo.txt",
				this.updatedExhibitorIDsWithLogo);
	}

	public synchronized HashSet<Integer> getSelectedCategoriesIdNew(String projectName) {
		// Read fresh each call; with no file all category ids from the settings are selected, and
		// that default is only written once set, add or remove runs.
		String fn = "selectedCategoriesNew.txt";
		HashSet<Integer> list = null;
		try {
			FileInputStream fis = this.getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (HashSet<Integer>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			SettingsList sl = getSL(projectName);
			ArrayList<Category> clist = new ArrayList<Category>();
			if (sl != null) {
				clist = sl.getCategoriesWithoutNotSpec();
			}
			list = new HashSet<Integer>();
			for (Category cat : clist) {
				list.add(Integer.valueOf(cat.getId()));
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			SettingsList sl = getSL(projectName);
			ArrayList<Category> clist = new ArrayList<Category>();
			if (sl != null) {
				clist = sl.getCategoriesWithoutNotSpec();
			}
			list = new HashSet<Integer>();
			for (Category cat : clist) {
				list.add(Integer.valueOf(cat.getId()));
			}
		}
		return list;
	}

	public synchronized boolean setSelectedCategoriesId(HashSet<Integer> list) {
		try {
			String fn = "selectedCategoriesNew.txt";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				fos = this.getFileOutputStream(fn);
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			try {
				out.writeObject(list);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean addSelectedCategoriesId(int id, String projectName) {
		// With no file and categories 1, 2 and 3 in the settings, adding 5 writes {1, 2, 3, 5}.
		HashSet<Integer> list = getSelectedCategoriesIdNew(projectName);
		list.add(id);
		try {
			String fn = "selectedCategoriesNew.txt";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				fos = this.getFileOutputStream(fn);
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			try {
				out.writeObject(list);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean removeSelectedCategoriesId(int id, String projectName) {
		// Removing an id that is not selected still rewrites the file.
		HashSet<Integer> list = getSelectedCategoriesIdNew(projectName);
		list.remove(id);
		try {
			String fn = "selectedCategoriesNew.txt";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				fos = this.getFileOutputStream(fn);
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			try {
				out.writeObject(list);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized HashSet<String> getSelectedCategoriesLong() {
		String fn = "selectedCategories.txt";
		HashSet<String> list = null;
		try {
			FileInputStream fis = this.getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (HashSet<String>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			list = new HashSet<String>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			list = new HashSet<String>();
		}
		return list;
	}

	public synchronized HashSet<String> getSelectedCategoriesShort(String projectName) {
		// Long category names are translated to short names by scanning the events' categories.
		HashSet<String> catsLong = getSelectedCategoriesLong();
		HashSet<String> catsShort = new HashSet<String>();
		for (PdfObject pdf : getAbstractList(projectName)) {
			for (Category cat : pdf.getCategories()) {
				if (catsLong.contains(cat.getName())) {
					catsShort.add(cat.getShortName());
				}
				// Stops as soon as every selected name has been found; with nothing selected the
				// first comparison is 0 == 0, so an empty set returns immediately.
				if (catsShort.size() == catsLong.size()) {
					return catsShort;
				}
			}
		}
		return catsShort;
	}

	public synchronized boolean writeSelectedCategories(HashSet<String> selected) {
		try {
			String fn = "selectedCategories.txt";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				fos = this.getFileOutputStream(fn);
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}

			try {
				out.writeObject(selected);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean isInFilter(PdfObject pdf) {
		HashSet<Integer> filtersSelected = this.getSelectedCategoriesIdNew(getProjectName());
		// An event is shown when no filter is selected, when any of its categories has a negative
		// id, or when any category is selected; an event with no categories is always hidden.
		for (Category cat : pdf.getCategories()) {
			if (filtersSelected.size() == 0 || cat.getId() < 0
					|| filtersSelected.contains(cat.getId())) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addRemindersFromFavourites() {
		String projectName = this.getString(R.string.project_name);
		// Settings are requested with the root project name, but since the settings cache is
		// shared, whichever project was parsed decides.
		if (this.getSL(projectName).isUseInternalPushForEvent() && this.getUseLocalPush()) {
			if (this.getFavoritesList() != null) {
				for (PdfObject pdf : this.getFavoritesList()) {
					Helper.addReminderPdf(this, pdf);
				}
			}
		}
	}

	public synchronized void removeRemindersFromFavourites() {
		if (this.getFavoritesList() != null) {
			for (PdfObject pdf : this.getFavoritesList()) {
				Helper.removeReminder(this, pdf);
			}
		}
	}

	public synchronized void addFormRemindersFromFavourites() {
		String projectName = this.getString(R.string.project_name);
		SharedPreferences preferences = getSharedPreferences();
		if (this.getSL(projectName).isUseInternalPushForEventForm()) {
			if (this.getFavoritesList() != null) {
				for (PdfObject pdf : this.getFavoritesList()) {
					System.out.println("addFormRemindersFromFavourites(): form_uploaded_form_event_" + pdf.getId());
					// Events whose form was already uploaded get no form reminder.
					boolean formUploaded = preferences.getBoolean("form_uploaded_form_event_" + pdf.getId(), false);
					if (!formUploaded) {
						Helper.addReminderPdfForm(this, pdf);
					}
				}
			}
		}
	}

	public synchronized void removeRemindersFromFavouritesForm() {
		if (this.getFavoritesList() != null) {
			for (PdfObject pdf : this.getFavoritesList()) {
				Helper.removeReminderForm(this, pdf);
			}
		}
	}

	public synchronized void addRemindersFromOperations() {
		System.out.println("addRemindersFromOperations()");
		SharedPreferences pref = getSharedPreferences();
		// Scans every preference key: a true "OPERATION_USE_REMINDERS_12" reloads the config
		// stored under "OPERATION_CONFIG_12" and re-adds reminders for each of its operations.
		Map<String, ?> keys = pref.getAll();
		for (String key : keys.keySet()) {
			if (key.startsWith("OPERATION_USE_REMINDERS_") && pref.getBoolean(key, false)) {
				String id = key.replace("OPERATION_USE_REMINDERS_", "");
				String ocStr = pref.getString("OPERATION_CONFIG_" + id, "");
				if (ocStr.length() > 0) {
					OperationConfig oc = gson.fromJson(ocStr, OperationConfig.class);
					if (oc != null) {
						for (Operation op : oc.getOperations()) {
							DateTime opDate = new DateTime(oc.getOperationDate());
							PatientHelper.addReminder(opDate, oc, op, this);
						}
					}
				}
			}
		}
	}
	
	public synchronized void addQuizWalkAnswer(QuizAnswer qa) {
		String fn = "quiz_answers.txt";
		ArrayList<QuizAnswer> quizAnswerList = getQuizWalkAnswers();
		// An answer equal to a stored one replaces it in place; otherwise it is appended, and the
		// list is written back.
		int index = quizAnswerList.indexOf(qa);
		if (index != -1) {
			quizAnswerList.set(index, qa);
		}
		else {
			quizAnswerList.add(qa);
		}
		
		this.saveFileToDisk(fn, quizAnswerList);
	}

	public synchronized ArrayList<QuizAnswer> getQuizWalkAnswers() {
		String fn = "quiz_answers.txt";
		
		Object obj = this.readFileFromDisk(fn);
		ArrayList<QuizAnswer> quizAnswerList;
		if (obj != null) {
			quizAnswerList = (ArrayList<QuizAnswer>) obj;
		}
		else {
			quizAnswerList = new ArrayList<QuizAnswer>();
		}
		
		QuizAnswer qa = new QuizAnswer(QuizAnswer.FIRST_NAME_ID, "", this.getString(R.string.first_name) + "*:");
		// The first-name entry marks a seeded list; when it is absent the three required contact
		// entries are added and saved.
		if (!quizAnswerList.contains(qa)) {
			QuizAnswer qa1 = new QuizAnswer(QuizAnswer.LAST_NAME_ID, "", this.getString(R.string.last_name) + "*:");
			QuizAnswer qa2 = new QuizAnswer(QuizAnswer.EMAIL_ID, "", this.getString(R.string.email) + "*:");		
			qa.setRequired(true);
			qa1.setRequired(true);
			qa2.setRequired(true);
			quizAnswerList.add(qa);
			quizAnswerList.add(qa1);
			quizAnswerList.add(qa2);
			this.saveFileToDisk(fn, quizAnswerList);
		}
		
		return quizAnswerList;
	}

	public synchronized QuizAnswer getQuizWalkAnswer(String id) {
		String fn = "quiz_answers.txt";
		
		Object obj = this.readFileFromDisk(fn);
		if (obj != null) {
			// Reads the raw file without seeding, so the required entries appear here only after
			// getQuizWalkAnswers has run once.
			ArrayList<QuizAnswer> quizAnswerList = (ArrayList<QuizAnswer>) obj;
			for (Iterator<QuizAnswer> iterator = quizAnswerList.iterator(); iterator.hasNext();) {
				QuizAnswer curAnswer = iterator.next();
				if (curAnswer.getId().equals(id)) {
					return curAnswer;
				}
			}
		}
		return null;
	}

	public synchronized void setBadgeListener(BadgeListener badgeListener) {
		this.badgeListener = badgeListener;
	}

	public synchronized void handleQRScan(int resultCode, String content, SlidingMenuActivity act, String projectName) {
		if (content != null && content.length() > 0) {
			// Checks run in this order because a vCard containing an email also contains "@": the
			// attender code comes first, then vCards, then email, phone and finally a URL.
			if (content.contains("AIM:")) {
				// Handle QR-scan

				final String attenderId = "AIM:"; 
				// The id is the text between "AIM:" and the last colon, so "AIM:123:x" gives 123,
				// or the rest of the text when no colon follows, so "AIM:123" gives 123 too. A
				// non-numeric id is ignored like an id with no attender.
				int idStart = content.indexOf(attenderId) + attenderId.length();
				String strId = content.substring(idStart, content.lastIndexOf(":") >= idStart ? content.lastIndexOf(":") : content.length());
				int id;
				try {
					id = Integer.parseInt(strId);
				} catch (NumberFormatException e) {
					return;
				}

				System.out.println("AttenderId: " + id);

				// The id is looked up in the QR people list; an unknown id does nothing.
				ArrayList<NameObject> nameList = getAttendersList("qr_objects.plist", projectName);

				NameObject no = null;

				for (NameObject noTemp : nameList) {
					if (noTemp.getId() == id) {
						no = noTemp;
						break;
					}
				}

				if (no != null) {
					addNameObjectToQRScans(no);
					showAttender(no, act);
				}				
			}
			else if (content.contains("BEGIN:VCARD")) {

				NameObject no = parseVCardString(content);

				if (no != null) {
					addNameObjectToQRScans(no);
					showAttender(no, act);
				}				
			}
			else if (content.contains("@")) {
				// Content is mail
				sendMail(content, act);
			}
			else if (content.contains("tel:")) {
				// Content is phone number
				makeCall(content, act);
			}
			else {
				// Content is probably URL
				openBrowser(content, "", act);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
            // The toast appears only when the scan produced no content and was cancelled.
            Toast.makeText(this, "Inget resultat", Toast.LENGTH_LONG).show();
        }
	}
	
	public synchronized void showAttender(NameObject no, final SlidingMenuActivity act) {
		System.out.println("showAttender(): " + no.getId());
        
		// A device reporting no phone type loses the call button for the rest of the process.
		TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    if (tm != null) {
	    	int phoneType = tm.getPhoneType();
	    	switch (phoneType) {
	    	case (TelephonyManager.PHONE_TYPE_NONE):
	    		hasPhoneSupport = false;
	    		break;
	    	}
	    }
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		View view = act.getLayoutInflater().inflate(R.layout.dialog_attender, null);
		// The dialog is at least 400 pixels wide; on a 360-pixel-wide screen it becomes 320 so it
		// fits.
		int minWidth = 400;
		if (getScreenPixelsX() < 400) {
			minWidth = getScreenPixelsX() - 40;
		}
		view.setMinimumWidth(minWidth);

		Button okButton = (Button)view.findViewById(R.id.dialog_attender_cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 // The button closes the dialog held in the field, which is assigned before the
		    	 // dialog is shown.
		    	 dialog.dismiss();
		     }
		});

		String title = no.getFirstLastName();

		TextView titleView = (TextView)view.findViewById(R.id.dialog_attender_title);
		titleView.setText(title);

		// The message lists institution, phone and email, each on its own line, only when present.
		String message = "";
		
		if (no.getInstitution().length() > 0) {
			message += no.getInstitution() + "\n";
		}
		
		Button phoneButton = (Button)view.findViewById(R.id.dialog_attender_tel);
		
		if (no.getPhone().length() > 0) {
			final String phone = no.getPhone();

			message += phone + "\n";

			if (hasPhoneSupport) {
				phoneButton.setVisibility(Button.VISIBLE);
				phoneButton.setOnClickListener(new View.OnClickListener() {
				     @Override
				     public void onClick(View v) {
				    	 Log.d("Call, has permission: ", "" + act.hasPermission(Manifest.permission.CALL_PHONE));
				    	 
				    	 dialog.hide();
				    	 
				    	 // ACTION_DIAL only opens the dialer with the number filled in, so it does
				    	 // not need the call permission that the log line reports.
				    	 String number = "tel:" + phone.trim();
				    	 Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
				    	 act.startActivity(callIntent);
				     }
				});
			}
			else {
				phoneButton.setVisibility(Button.GONE);
			}
		}
		else {
			phoneButton.setVisibility(Button.GONE);
		}

		Button emailButton = (Button)view.findViewById(R.id.dialog_attender_email);
		
		if (no.getEmail().length() > 0) {
			final String email = no.getEmail();
			message += email + "\n";
			emailButton.setVisibility(Button.VISIBLE);
			emailButton.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v) {
			    	 final Intent i = new Intent(android.content.Intent.ACTION_SEND);
			    	 // This MIME type limits the chooser to email apps; the body carries a
			    	 // signature line from resources.
			    	 i.setType("message/rfc822");
			    	 i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email });
			    	 i.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));

			    	 try {
			    		 act.startActivity(Intent.createChooser(i, "Send mail..."));
			    	 } catch (android.content.ActivityNotFoundException ex) {
			    		 Toast.makeText(act, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
			    	 }
			     }
			});
		}
		else {
			emailButton.setVisibility(Button.GONE);
		}

		Button addContactButton = (Button)view.findViewById(R.id.dialog_attender_add_contact);

		// The add-contact button appears when there is a first name, phone or email; the intent
		// opens the contacts app's insert screen prefilled with these fields.
		if (no.getFirstName().length() > 0 || no.getPhone().length() > 0 || no.getEmail().length() > 0) {
			final String email = no.getEmail();
			final String phone = no.getPhone();
			final String name = no.getFirstLastName();
			final String eInfo = no.geteInfo();
			final String city = no.getCity();
			addContactButton.setVisibility(Button.VISIBLE);
			addContactButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
					intent.putExtra(ContactsContract.Intents.Insert.POSTAL, city);
					intent.putExtra(ContactsContract.Intents.Insert.NOTES, eInfo);

					int currentapiVersion = Build.VERSION.SDK_INT;
					// On newer platform versions this extra asks the contacts app to close after
					// saving and return here.
					if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						intent.putExtra("finishActivityOnSaveCompleted", true);
					}

					act.startActivity(intent);
				}
			});
		}
		else {
			addContactButton.setVisibility(Button.GONE);
		}

		TextView text = (TextView)view.findViewById(R.id.dialog_attender_message);
		text.setText(message);
		
		dialog = builder.create();
		
		dialog.setView(view,0,0,0,0);
		// A transparent window background lets the dialog layout draw its own shape.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.show();
	}
	
	public void sendMail(String mail, Activity activity) {
		// The address goes into a mailto URI, so the chooser only offers apps that can send mail.
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", mail, null));
		try {
			activity.startActivity(Intent.createChooser(intent, "Skicka mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();        		
		}
	}
	
	public void makeCall(String tel, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// The content is used as-is, so it must already be a "tel:" URI.
		intent.setData(Uri.parse(tel));
		activity.startActivity(intent);
	}
	
	public void openBrowser(String url, String title, Activity activity) {
		String page = "";
		
		if (url.startsWith("http")) {
			page = url;
		}
		else {
			page = "http://" + url;
		}

		Intent intent = new Intent(this, WebBrowser.class);
		intent.putExtra("url", page);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
	
	public NameObject parseVCardString(String vcardString) {
		System.out.println("parseVCardString()");

		// Only the first card of the string is used.
		VCard vcard = Ezvcard.parse(vcardString).first();

		System.out.println("vcard: " + vcard);
		System.out.println("vcard.getStructuredName(): " + vcard.getStructuredName());
		
		String firstName = "";
		String lastName = "";
		
		if(vcard.getStructuredName() != null){
			firstName = vcard.getStructuredName().getGiven();
			lastName = vcard.getStructuredName().getFamily();
		}else{
			// With no structured name the formatted name is split at the first space: "Alpha Beta
			// Gamma" gives first name "Alpha" and last name "Beta Gamma".
			String full = vcard.getFormattedName().getValue();
			if(full.split(" ").length > 1){
				firstName = full.split(" ")[0].trim();
				lastName = full.trim().substring(firstName.length()).trim();
			}else{
				firstName = full.trim();
			}
		}
		
		String organisation = null;
		if (vcard.getOrganization() != null && vcard.getOrganization().getValues().size() > 0) {
			organisation = vcard.getOrganization().getValues().get(0);
		}

		String tel = null;
		if(vcard.getTelephoneNumbers().size() > 0) {
			
			// The number is taken from the text form, else from a tel URI, else from the first URL
			// when the card has phones but neither form.
			tel = vcard.getTelephoneNumbers().get(0).getText();
			if (tel == null) {
				tel = vcard.getTelephoneNumbers().get(0).getUri().getNumber();
			}
			System.out.println("tel: " + tel);
			
			if (tel == null) {
				if (vcard.getUrls().size() > 0) {
					if (vcard.getUrls().get(0) != null) {
						tel = vcard.getUrls().get(0).getValue();
					}
				}
			}
		}
		
		String email = null;
		if (vcard.getEmails().size() > 0) {
			email = vcard.getEmails().get(0).getValue();
		}
		
		String address = null;
		if (vcard.getAddresses().size() > 0) {
			ezvcard.property.Address add = vcard.getAddresses().get(0);

			// Street and locality are joined with a space; without a street only the locality is
			// used.
			address = add.getStreetAddress();
			if (address == null){
				address = add.getLocality();
			}else{
				address = address + " " + add.getLocality();
			}
			
			System.out.println("StreetAddress: " + address);
		}
		
		System.out.println("first: " + firstName);
		System.out.println("last: " + lastName);
		System.out.println("organisation: " + organisation);
		System.out.println("tel: " + tel);
		System.out.println("email: " + email);
		System.out.println("address: " + address);
		
		NameObject no = new NameObject();
		boolean found = false;
		
		if (firstName != null) {
			no.setFirstName(firstName);
			found = true;
		}
		if (lastName != null) {
			no.setLastName(lastName);
			found = true;
		}
		if (organisation != null) {
			no.setInstitution(organisation);
			found = true;
		}
		if (tel != null) {
			no.setPhone(tel);
			found = true;
		}
		if (email != null) {
			no.setEmail(email);
			found = true;
		}
		if (address != null) {
			no.setCity(address);
			found = true;
		}
		
		// The object is dropped only when every field stayed null, so a scan with nothing usable
		// opens no dialog.
		if (found == false) {
			no = null;
		}
		
		return no;
	}
	
	public ArrayList<String> getDayStringsLongToSchedule(String projectName){
		ArrayList<String> returnList = new ArrayList<String>();
		DateTime startDate = getSL(projectName).getStartDateDate();
		DateTime endDate = getSL(projectName).getEndDateDate();
		System.out.println("startDate: " + startDate.toString("EEEE, d MMM"));
		System.out.println("endDate: " + endDate.toString("EEEE, d MMM"));
		
		// Both ends are included: a start on Monday and end on Wednesday give three day strings.
		while(startDate.isBefore(endDate) || startDate.isEqual(endDate)){
			String day = startDate.toString("EEEE, d MMM");
			// Only the first letter is capitalised, since lower-case weekday names are common in
			// some locales: "monday, 3 jun" becomes "Monday, 3 jun".
			day = day.substring(0, 1).toUpperCase() + day.substring(1);
			returnList.add(day);
			startDate = startDate.plusDays(1);
		}
		return returnList;
	}
	
	public ArrayList<String> getDayStringsToSchedule(String projectName){
		ArrayList<String> returnList = new ArrayList<String>();
		DateTime startDate = getSL(projectName).getStartDateDate();
		DateTime endDate = getSL(projectName).getEndDateDate();
		
		System.out.println("startDate: " + startDate.toString("EEEE"));
		System.out.println("endDate: " + endDate.toString("EEEE"));
		
		// Weekday names only, one per day from start to end inclusive, in the default locale.
		while(startDate.isBefore(endDate) || startDate.isEqual(endDate)){
			returnList.add(startDate.toString("EEEE"));
			startDate = startDate.plusDays(1);
		}
		return returnList;
	}

	public SlidingMenu addSlidingMenuToActivity(SlidingMenuActivity act) {
		
		final SlidingMenuActivity act2 = act;
		final Global global = this;
		
		SlidingMenu sm = new SlidingMenu(this);
		sm.setMode(SlidingMenu.RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setFadeDegree(0.35f);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				System.out.println("Sliding menu did open");
				addEvent(GAClickName.SLIDING_MENU, "didOpen", "Slide");

			}

			
		});
		// Attaching to the window makes the menu slide over the whole activity, including its
		// action bar.
		sm.attachToActivity(act, SlidingMenu.SLIDING_WINDOW);
		
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.burger_menu, null);
		
		SlideMenuConfig smc = getSlideMenuConfig(getProjectName());
		
		ArrayList<HomeButton> headerButtons = smc.getTopMenu();
		
		// A value of -1 means the settings define no such colour, so the bundled colour resource
		// is used.
		int headCol = getSL(getProjectName()).getColorWithName("slidingMenuHeaderBackground");
		
		RelativeLayout headerHolderLayout = (RelativeLayout)view.findViewById(R.id.sliding_menu_header_buttons_layout_holder);
		
		if(headCol != -1){
			headerHolderLayout.setBackgroundColor(headCol);
		}else{
			headerHolderLayout.setBackgroundColor(getResources().getColor(R.color.slidingMenuHeaderBackground));
		}
		
		LinearLayout headerLayout = (LinearLayout)view.findViewById(R.id.sliding_menu_header_buttons_layout);
		
		headerLayout.removeAllViews();
		headerLayout.setWeightSum(1f);
		
		int color = getResources().getColor(R.color.white);
		// Header and row icons are tinted white with the same multiply-0, add-colour filter used
		// for the stars.
		LightingColorFilter lc = new LightingColorFilter(0, color);
		
		// Returns to the home activity before handling the clicked button
		View.OnClickListener ocl = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				HomeButton hb = (HomeButton)v.getTag();

				System.out.println("click on: " + hb.getLocalizedText());
				
				// Menu rows first return to the home screen, clearing the activities above it, and
				// then run the button's action from there.
				Intent intent = new Intent(act2, ConferenceHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act2.startActivity(intent);
				
				homeButtonOnClick(hb, v, act2, GAClickName.SLIDING_MENU);
			}
		};
		
		// Header buttons and head rows run the action from the current activity without returning
		// home.
		View.OnClickListener oclFromCurrentAct = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				HomeButton hb = (HomeButton)v.getTag();
				
				System.out.println("click on: " + hb.getLocalizedText());
				
				homeButtonOnClick(hb, v, act2, GAClickName.SLIDING_MENU);
			}
		};
		
		for(HomeButton hb : headerButtons){
			
			View hView = inflater.inflate(R.layout.burger_menu_header, null);
			TextView text = (TextView)hView.findViewById(R.id.sliding_header_text);
			
			ImageView image = (ImageView)hView.findViewById(R.id.sliding_header_image);
			
			text.setText(hb.getLocalizedText());
			
			if (hb.getForegroundImage().length() > 0) {
				image.setVisibility(android.view.View.VISIBLE);
				
				image.setImageBitmap(getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), 
						getProjectName(), getDip(30), getDip(30), 1));
				
				image.getDrawable().setColorFilter(lc);
			}
			else {
				image.setVisibility(android.view.View.GONE);
			}

			hView.setTag(hb);
			hView.setOnClickListener(oclFromCurrentAct);
			// Each header button gets an equal weight: four buttons get 0.25 each, matching the
			// weight sum of 1.
			hView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f/(headerButtons.size())));

			headerLayout.addView(hView);
		}
		
		sm.setMenu(view);
		
		ArrayList<HomeButton> list = new ArrayList<HomeButton>();	
		ArrayList<HomeButton> myEventList = smc.getMyEventMenu();
		
		for(HomeButton hb : myEventList){
			// My-event buttons are marked so the adapter colours them like the header and gives
			// them the current-activity listener.
			hb.setHeadSlideMenu(true);
			list.add(hb);
		}
		
		ArrayList<HomeButton> hbMainList = smc.getMainMenu();

		for(HomeButton hb : hbMainList){
			list.add(hb);
		}

		RelativeLayout footerLayout = (RelativeLayout)view.findViewById(R.id.slidingMenuFooterLayout);
		
		final ListView lv = (ListView)view.findViewById(R.id.sliding_menu_list_view);
				
		// The resource id passed to the adapter is not used for layout, since getView inflates its
		// own cell layout.
		SlidingMenuAdapter adapter = new SlidingMenuAdapter(act2, R.id.aboutHomeButton, list, ocl, oclFromCurrentAct);
		
		lv.setAdapter(adapter);
		
		int mainBGColor = getSL(getProjectName()).getColorWithName("slidingMenuMainBackground");

		if(mainBGColor != -1){
			lv.setBackgroundColor(mainBGColor);
			footerLayout.setBackgroundColor(mainBGColor);
		}else{
			lv.setBackgroundColor(getResources().getColor(R.color.slidingMenuMainBackground));
			footerLayout.setBackgroundColor(getResources().getColor(R.color.slidingMenuMainBackground));
		}
		
		ImageView footerImage = (ImageView)view.findViewById(R.id.slidingMenuFooterImage);
		
		// The footer image is hidden when the configured bottom image is not found, sized up to
		// 200 by 50 dp.
		ImageHelper.setImageToViewWithHideIfNotFound(smc.getBottomImageName(), "", footerImage, getDip(200), getDip(50), global);
		
		return sm;
	}
	
	private synchronized void saveFileToDisk(String filename, Object file) {
		// Saves into the current project's folder.
		saveFileToDisk(filename, file, getProjectName());
	}

	private synchronized void saveFileToDisk(String filename, Object file, String project) {
		try {
			// Write errors are printed or swallowed, so callers cannot tell whether the save
			// happened.
			FileOutputStream fos = getFileOutputStream(filename, project);		
			ObjectOutputStream out;
			out = new ObjectOutputStream(fos);
			out.writeObject(file);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
	
	private synchronized Object readFileFromDisk(String filename) {
		// Returns null when the file is missing or unreadable, which callers treat as nothing
		// saved yet.
		Object obj = null;
		try {
    		FileInputStream fis = getFileInputStream(filename);
            ObjectInputStream in;

			in = new ObjectInputStream(fis);
			obj = in.readObject();
	        in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public synchronized boolean getUseLocalPush() {
		// Kept in its own preference file, so the choice applies to all projects; it defaults to
		// off.
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("use_local_push", Context.MODE_PRIVATE);
		return preferences.getBoolean("use_local_push", false);
	}

	public synchronized void setUseLocalPush(boolean value, String projectName) {
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("use_local_push",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("use_local_push", value);
		editor.commit();
		
		// Turning reminders on schedules one for every current favourite, and turning them off
		// removes them.
		if (value == true) {
			addRemindersFromFavourites();
		}
		else {
			removeRemindersFromFavourites();
		}
	}

	public synchronized ArrayList<ExhibitorObject> getSettingsList(
			String projectName) {
		ArrayList<ExhibitorObject> list = new ArrayList<ExhibitorObject>();
		
		// The reminder toggle is offered only when the project's settings enable event reminders.
		if (getSL(projectName).isUseInternalPushForEvent()) {
			ExhibitorObject eo = new ExhibitorObject();
			eo.setType("useLocalPush");
			eo.setTitle("Anv\u00e4nd p\u00e5minnelser");
			eo.setE_info("L\u00e4gger till en p\u00e5minnelse 5 minuter innan varje favoriserat event");
			list.add(eo);
		}
		return list;
	}
	
	public int getDip(int pixel){
		float scale = getBaseContext().getResources().getDisplayMetrics().density;
		// dp to pixels with rounding: 30 dp at density 2.625 is 78.75, plus 0.5 truncates to 79.
		return (int) (pixel * scale + 0.5f);
	}

	public void homeButtonOnClick(HomeButton hb, View v, SlidingMenuActivity act, GAClickName clickName) {
		String method = hb.getMethod();
		System.out.println("buttonOnClick(): "+hb.getMethod());
		
		// The click is logged before routing, labelled with the localized text or, when that is
		// empty, the method name.
		addEvent(clickName, "buttonOnClick", hb.getLocalizedText().length() > 0? hb.getLocalizedText() : method);
		
		// Several method names map to one handler; most match case-sensitively, while cme_main,
		// INFO_INNER, SHOW_HOME, CPUP_CALCULATOR and PUSH ignore case. An unknown name is only
		// logged.
		if(method.equals("EXHIBITORS") || method.equals("EXHIBITOR") || method.equals("exhibitorsButtonOnClick") || method.equals("exhibitorsWaterfallButtonOnClick")) {
			exhibitorsButtonOnClick(method, act);
		}

		else if(method.equals("PEOPLE_AUTHOR_ALL") || method.equals("authorButtonOnClick") || method.equals("authorScheduleButtonOnClick") || method.equals("authorScheduleWaterfallButtonOnClick")) {
			authorButtonOnClick(v, hb, act, false, false);
		}
		else if(method.equals("PEOPLE_GUEST")) {
			authorButtonOnClick(v, hb, act, true, false);
		}
		else if(method.equals("PEOPLE_AUTHOR_SCHEDULE") || method.equals("PEOPLE_SCHEDULE")) {
			authorButtonOnClick(v, hb, act, false, true);
		}
		
		else if(method.equals("PROGRAM") || method.equals("scheduleButtonOnClick") || method.equals("listScheduleButtonOnClick") || method.equals("programButtonOnClick")) {
			scheduleButtonOnClick(method, act);
		}
		else if(method.equals("MY_EVENT") || method.equals("personalButtonOnClick")) {
			myEventButtonOnClick(v, method, hb, act);
		}

		else if(method.equals("PROGRAM_ABSTRACT") || method.equals("abstractButtonOnClick") || method.equals("abstractProgramButtonOnClick")) {
			abstractButtonOnClick(method, act);
		}

		else if(method.equals("INFO") || method.equals("aboutButtonOnClick") || method.equals("infoWithFileButtonOnClick") || method.equals("infoButtonOnClick") || method.equals("infoWaterfallButtonOnClick") || method.equals("infoWithFileWaterfallButtonOnClick") || method.equals("aboutWaterfallButtonOnClick")) {
			aboutButtonOnClick(v, method, hb, false, act);
		}

		else if(method.equals("infoWithFileAndSideImageButtonOnClick")) {
			aboutButtonOnClick(v, method, hb, true, act);
		}
		
		else if(method.equals("MAP") || method.equals("mapButtonOnClick")) {
			mapButtonOnClick(v, hb, act);
		}
		
		else if(method.equals("PEOPLE") || method.equals("peopleButtonOnClick") || method.equals("peopleWaterfallButtonOnClick")) {
			peopleButtonOnClick(v, hb, act);
		}
		
		else if(method.equals("pdfButtonOnClick")) {
			pdfButtonOnClick(v, hb, act);
		}
		
		else if(method.equals("personalReplicaButtonOnClick")) {
			personalReplicaButtonOnClick(v, method, hb, act);
		}
		
		else if(method.equals("breakoutSessionsButtonOnClick")) {
			breakoutSessionsButtonOnClick(method, hb, act);
		}

		else if(method.equals("workshopSessionsButtonOnClick")) {
			breakoutSessionsButtonOnClick(method, hb, act);
		}
		
		else if(method.equals("PROGRAM_GRAPH") || method.equals("graphicalScheduleButtonOnClick")) {
			graphicalScheduleRotateButtonOnClick(method, act);
		}

		else if(method.equals("PROGRAM_GRAPH_FLIPPED")) {
			graphicalScheduleRotateButtonOnClick(method, act);
		}

		else if(method.equals("WWW") || method.equals("OPEN_CONTACT") || method.equals("openContactButtonOnClick")) {
			contactButtonOnClick(v, hb, act);
		}

		else if(method.equals("poweredByOnClick")) {
			poweredByButtonOnClick(v, hb, act);
		}
		
		else if(method.equals("chatButtonOnClick")) {
			chatButtonOnClick(v, hb);
		}

		else if(method.equals("QR") || method.equals("qrButtonOnClick")) {
			QRButtonOnClick(hb, act);
		}

		else if(method.equals("NOTE") || method.equals("generalNoteButtonOnClick")) {
			generalNoteButtonOnClick(v, method, hb, act);
		}

		else if(method.equals("projectsWithSideImageButtonOnClick")) {
			projectsButtonOnClick(hb, act);
		}

		else if(method.equals("allProjectsButtonOnClick") || method.equals("PROJECTS_ALL")) {
			allProjectsButtonOnClick(hb, act);
		}

		else if(method.equals("downloadedProjectsButtonOnClick")) {
			downloadedProjectsButtonOnClick(hb, act);
		}

		else if(method.equals("MY_NOTES") || method.equals("myNotesButtonOnClick")) {
			myNotesButtonOnClick(v, method, hb, act);
		}
		
		else if(method.equals("MY_PROGRAM")) {
			myScheduleButtonOnClick(v, method, hb, act);
		}
		else if(method.equalsIgnoreCase("cme_main")) {
			cmeMainButtonOnClick(v, method, hb, act);
		}
		
		else if(method.equalsIgnoreCase("INFO_INNER")) {
			pushInfoObject(hb.getInfoObject(), act, false);
		}

		else if(method.equalsIgnoreCase("SHOW_HOME")) {
			showHomeOnClick(hb, act);
		}

		else if(method.equalsIgnoreCase("CPUP_CALCULATOR")) {
			cpupCalculatorButtonOnClick(v, method, hb, act);
		}

		else if(method.equalsIgnoreCase("PUSH")) {
			pushButtonOnClick(v, method, hb, act);
		}
		else if(method.equals("TIMER_BS")) {
			boneSupportTimerButtonOnClick(v, hb.getMethod(), hb, act);
		}
	}
	
	private void showHomeOnClick(HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ConferenceHomeActivity.class);
		// Clearing the top returns to the existing home screen instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}

	private void projectsButtonOnClick(HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ProjectsActivity.class);
		// The side image is shown only when the button carries an object value.
		if (hb.getObject().length() > 0) {
			intent.putExtra("show_side_image", true);
		}
		else {
			intent.putExtra("show_side_image", false);
		}
			
		act.startActivity(intent);
	}
	private void allProjectsButtonOnClick(HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ProjectsActivity.class);
		intent.putExtra("title", hb.getLocalizedText());
		intent.putExtra("only_projects", true);
		if (hb.getObject().length() > 0) {
			intent.putExtra("show_side_image", true);
		}
		else {
			intent.putExtra("show_side_image", false);
		}

		act.startActivity(intent);
	}
	private void downloadedProjectsButtonOnClick(HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ProjectsActivity.class);
		intent.putExtra("only_downloaded", true);
		if (hb.getObject().length() > 0) {
			intent.putExtra("show_side_image", true);
		}
		else {
			intent.putExtra("show_side_image", false);
		}

		act.startActivity(intent);
	}

	private void abstractButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, AbstractListView.class);
		intent.putExtra("listType", ListType.ABSTRACTS);
		act.startActivity(intent);
	}
	
	public void exhibitorsButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, ExhibitorListView.class);
		intent.putExtra("listType", ListType.EXHIBITORS);
		act.startActivity(intent);
	}

	private void authorButtonOnClick(View v, HomeButton hb,	Activity act, boolean onlyGuestSpeakers, boolean justAuthAndMod) {
		String title = hb.getLocalizedText();
		Intent intent = new Intent(act, AuthorListView.class);
		intent.putExtra("listType", ListType.AUTHORS);
		intent.putExtra("title", title);
		// The two flags narrow the author list to guest speakers or to authors and moderators.
		intent.putExtra("guest_speakers", onlyGuestSpeakers);
		intent.putExtra("just_authors_and_moderators", justAuthAndMod);
		act.startActivity(intent);
	}
	private void scheduleButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, ProgramListView.class);
		intent.putExtra("listType", ListType.SCHEDULE);
		act.startActivity(intent);
	}
	private void graphicalScheduleButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, GraphicalSchedule.class);
		intent.putExtra("listType", ListType.SCHEDULE);
		intent.putExtra("noAnimationOnBack", true);
		act.startActivity(intent);
	}
	private void graphicalScheduleRotateButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, GraphicalScheduleRotate.class);
		intent.putExtra("listType", ListType.SCHEDULE);
		intent.putExtra("noAnimationOnBack", true);
		act.startActivity(intent);
	}
	private void QRButtonOnClick(HomeButton hb, Activity act) {
		IntentIntegrator integrator = new IntentIntegrator(act);
		// Starts a QR scan; the scanner returns its result to the given activity.
		integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
	}
	
	private void breakoutSessionsButtonOnClick(String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, GraphicalSchedule.class);
		intent.putExtra("listType", ListType.BREAKOUT_SESSIONS);
		intent.putExtra("noAnimationOnBack", true);
		// The button's object names the workshop type, and the schedule opens on the first day.
		intent.putExtra("workshopType", hb.getObject());
		intent.putExtra("currentDay", 0);
		act.startActivity(intent);
		
	}
	
	private void myEventButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		String title = hb.getLocalizedText();
		Intent intent = new Intent(act, MyEventListView.class);
		intent.putExtra("title", title);
		act.startActivity(intent);
	}
	private void myNotesButtonOnClick(View v, String method, HomeButton hb, Activity act) {

		Intent intent = new Intent(act, FavoriteNotesListView.class);
		intent.putExtra("title", hb.getLocalizedText());
		act.startActivity(intent);
	}
	private void myScheduleButtonOnClick(View v, String method,	HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ProgramListView.class);
		intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
		intent.putExtra("title", hb.getLocalizedText());
		act.startActivity(intent);
	}
	private void aboutButtonOnClick(View v, String method, HomeButton hb, boolean imageOnSide, Activity act) {
		Intent intent = new Intent(act, InfoListView.class);
		intent.putExtra("type", "aldadex");

		Log.d("Global", "aboutButtonOnClick() - 1");
		
		// An object value names an about list file, with a leading slash stripped; without one the
		// project's main about list is used.
		if(hb.getObject().length() > 0) {
			String filename = hb.getObject();
			if(filename.startsWith("/"))
				
				filename = filename.substring(1);
			ArrayList<ExhibitorObject> list = getAboutInfoList(filename, getProjectName());
			// Large lists are passed by file name instead of their contents
			if(list != null && list.size() > 30) {
				intent.putExtra("list", filename);
			}
			else
				intent.putExtra("list", getAboutInfoList(filename, getProjectName()));

		}
		else
			intent.putExtra("list", getAboutInfoList(getProjectName()));
	
		Log.d("Global", "aboutButtonOnClick() - 2");
		
		intent.putExtra("title", hb.getLocalizedText());
		if(imageOnSide) {
			intent.putExtra("imageOnSide", hb.getSecondaryObject());
		}
		// One root project name always opens the info screen in list-only mode.
		if(getRootProjectName().equals("ngf")) {
			intent.putExtra("use_only_list", true);
		}
		act.startActivity(intent);
	}

	private void mapButtonOnClick(View v, HomeButton hb, SlidingMenuActivity act) {
		String title = hb.getLocalizedText();
		boolean mapExists;
		try {
			// A stored map.png counts as the map image; otherwise a bundled drawable named map is
			// looked for.
			File map = getFile("map.png");
			if (map.exists() && map.isFile())
				mapExists = true;
			else
				mapExists = false;
		} catch (FileNotFoundException e) {
			mapExists = false;
			e.printStackTrace();
		}
		System.out.println("mapButtonOnClick, fileExists: "+mapExists);

		if(!mapExists) {
			if (getResourceIDFromFile("map.png") != 0)
				mapExists = true;
			else
				mapExists = false;
			System.out.println("rawID: "+getResourceIDFromFile("map.png"));
		}
		
		System.out.println("mapButtonOnClick, raw fileExists: "+mapExists);
		
		ArrayList<MapObject> mapList = getMapList(getProjectName());
		System.out.println("mapList.size(): "+mapList.size());

		for(MapObject mo : mapList)
			System.out.println("Mo: "+mo.getId()+", "+mo.getTitle());
			
		// With at most one map and an image the map opens directly, passing the map object when
		// there is exactly one; several maps open a chooser; no maps and no image show a
		// missing-file message.
		if (mapList.size() <= 1 && mapExists) {
			Intent intent = new Intent(act, MapMain.class);
			if (mapList.size() == 1) {
				MapObject mo = mapList.get(0);
				intent.putExtra("map_object", mo);
			}
			Log.d("Global", "Title: "+title);
			intent.putExtra("title", title);
			act.startActivity(intent);
		} else if(getMapList(getProjectName()).size() > 1) {
			Intent intent = new Intent(act, MapChooseListView.class);
			intent.putExtra("title", title);
			act.startActivity(intent);
		} else {
			showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), "", -1, act);
		}
	}


	private void peopleButtonOnClick(View v, HomeButton hb,	Activity act) {
		// The first slash is stripped, so "/people.plist" is passed as "people.plist".
		String filename = hb.getObject().replaceFirst("/", "");
		System.out.println("Filename: "+filename);
		String title = hb.getLocalizedText();
		Intent intent = new Intent(act, AttendersListView.class);
		intent.putExtra("listType", ListType.ATTENDERS);
		intent.putExtra("title", title);
		intent.putExtra("Object", filename);
		act.startActivity(intent);
	}
	private void pdfButtonOnClick(View v, HomeButton hb, SlidingMenuActivity act) {
		try {
			// getFile only builds the path; openPDF handles a file that was never downloaded by
			// looking for a bundled copy.
			File pdfFile = getFile(hb.getObject());
			openPDF(pdfFile, act);
		} catch (FileNotFoundException e) {
			showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), "", -1, act);
			e.printStackTrace();
		}	
	}
	private void poweredByButtonOnClick(View v, HomeButton hb, Activity act) {
		openBrowser(hb.getObject(), "", act);
	}
	private void contactButtonOnClick(View v, HomeButton hb, Activity act) {
		openBrowser(hb.getObject(), hb.getLocalizedText(), act);
	}
	private void chatButtonOnClick(View v, HomeButton hb) {
	}
	
	private void personalReplicaButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(this, InfoListView.class);
			
		//Check for downloaded
		if(getHumorFoodList() == null) {
			String name = "/humor_outer.plist";

			// The name always starts with a slash, so a download is queued on every click while
			// the current copy is parsed for display.
			if (name.startsWith("/")) {
				addDownloadJob(name, getProjectName(), null);
				name = name.substring(1);
			}
			intent.putExtra("list", PlistHelper.parseAboutList(name, getProjectName(), this));
		} else {
			intent.putExtra("list", getHumorFoodList());
		}

		String title = hb.getLocalizedText();
		intent.putExtra("title", title);				
		act.startActivity(intent);
	}
	
	private void generalNoteButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, NoteView.class);

		Note generalNote = new Note("-1", "", getString(R.string.note_general));
		ArrayList<Note> noteList = getNoteList();
		// getNoteList always adds the general note, so it is normally found and the note screen
		// opens.
		int index = noteList.indexOf(generalNote); 
		if (index >= 0) {
			Note note = getNoteList().get(index);
			intent.putExtra("type", "author");
			intent.putExtra("note", note);	
			intent.putExtra("from", true);
			String title = hb.getLocalizedText();
			intent.putExtra("title", title);
			act.startActivity(intent);
		}
	}
	private void cmeMainButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, CMELoginActivity.class);
		intent.putExtra("title", hb.getLocalizedText());
		act.startActivity(intent);
	}
	
	private void cpupCalculatorButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, CPUPCalculator.class);
		act.startActivity(intent);
	}
	
	private void pushButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, PushListView.class);
		intent.putExtra("title", hb.getLocalizedText());
		act.startActivity(intent);
	}

    public void pushInfoObject(ExhibitorObject exh, SlidingMenuActivity act, boolean useOnlyList) {
        System.out.println("pushInfoObject: "+exh);

        if(exh != null) {
            // The type code chooses the screen; unknown types do nothing.
            if (exh.getType().equals("M")) {
                // A single map opens directly; more than one shows the chooser.
                if(getMapList(getProjectName()).size() <= 1) {
                    Intent intent=new Intent(act, MapMain.class);
                    act.startActivity(intent);
                }
                else {
                    Intent intent=new Intent(act, MapChooseListView.class);
                    act.startActivity(intent);
                }
            } else if (exh.getType().equals("GM")) {
                // The room field holds a URI opened by an external app.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(exh.getRoom()));
                act.startActivity(intent);
            } else if (exh.getType().equals("E")) {
                // Type "E" shows the exhibitor page; "A" below shows it without image and slogan.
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

                // A path starting with a slash is queued for download and shortened for local
                // parsing: in project "conf", "/conf_list.plist" becomes "list.plist".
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
                // Writing external storage needs permission because openPDF copies the file to
                // public storage; without it the copy happens in the callback after the user
                // grants it.
                if(!act.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    act.requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SlidingMenuActivity.REQUEST_PERMISSION_OPEN_INFO, new PermissionCallback() {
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
                // getAttendersList never returns null, so the check effectively tests for an empty
                // or unparsed list.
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
                    // An info list is attached only when the operation config names one.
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

    /**
     * Inner subclass of the file handler used by addDownload; the Context constructor stores the
     * response in a temporary file before onSuccess runs.
     */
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

            /**
             * Returning false asks the library to deliver callbacks through its handler instead of
             * on the request thread.
             */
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
                // The credentials arrive as a two-element array, username first and password
                // second.
                String username = data[0];
                String password = data[1];
                try {
                    // Both values are URL-encoded as ISO-8859-1 before being placed in the query,
                    // so "å" becomes "%E5".
                    username = URLEncoder.encode(username, "iso-8859-1");
                    password = URLEncoder.encode(password, "iso-8859-1");

                    Log.d("fetchMedinetCookie()", "fetchMedinetCookie() - 2, username: "+username);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                RequestParams params = new RequestParams();

                String urlce = "https://schema.medinet.se/cgi-bin/doctor.pl?action=login&customer=democlinic&language=se&username="+username+"&password="+password+"&doctor&customer=democlinic&doLogin=Logga+in&language=se";
                // The synchronous client runs the request on the current thread, so the cookie is
                // stored before this callback returns.
                syncClient.get(urlce, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        Log.d("fetchMedinetCookie()", "onSuccess - code: " + i);
                        // Every Set-Cookie header is checked, and the last qualifying one wins.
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
        // Returns a new array each call, username first, so callers cannot change the stored
        // fields through it.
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



    public synchronized String getMedinetCookie(){
        return medinetCookie;
    }

    public synchronized Encryption getEncryption(){
        // Built once with AES in CBC mode and a 128-bit key derived by PBKDF2 over 4096
        // iterations; if an algorithm is unavailable it returns null and retries on the next call.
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

    public void showPushMessage(String title, String message, String infoList, int infoId, final SlidingMenuActivity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title).setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // A Show button is added only when an info list and a non-negative id are given and the
        // object exists in that list.
        if(infoList.length() > 0 && infoId >= 0) {


            ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(infoList, getProjectName(), this);

            ExhibitorObject eo = null;

            for (ExhibitorObject exh : list) {
                // Ids are compared as text: infoId 7 matches "7" but not "07".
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
        // Callers elsewhere treat -1 as no colour configured.
        return getSL(getProjectName()).getColorWithName(name);
    }

    /**
     * Rows come from mList; getView and getCount use it directly rather than the adapter's own
     * item list.
     */
    private class SlidingMenuAdapter extends ArrayAdapter<HomeButton> {

        private ArrayList<HomeButton> mList;
        private View.OnClickListener listener;
        private View.OnClickListener listenerFromCurrentAct;
        private LayoutInflater mInflater;
        private Global appState;

        public SlidingMenuAdapter(Context context, int resource, ArrayList<HomeButton> list, View.OnClickListener l, View.OnClickListener l2){
            super(context, resource);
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

                // The holder is stored under a keyed tag because the plain tag is set to the
                // HomeButton below, which the click listeners read back.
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
                // Row icons are scaled to 25 dp and tinted white.
                holder.image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), appState.getProjectName(), appState.getDip(25), appState.getDip(25), 1));
                holder.image.getDrawable().setColorFilter(lc);
            }
            else {
                holder.image.setVisibility(View.GONE);
            }


            // Head rows get the header colour and the current-activity listener; other rows return
            // home before acting.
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

    public void startCountThread() {
        // A new counter thread is created and started on each call.
        countThread = new Counter(monitor);
        countThread.start();
    }

    public void stopCountThread() {
        // Safe to call before any counter was started.
        if(countThread != null)
            countThread.stopThread();
    }

    public String secondsToTimerString(long seconds) {

        String result = "00:00:00";

        // Zero or negative seconds show "00:00:00".
        if(seconds <= 0){
         return result;
        }
        long minutes = seconds / 60;
        long secondsLeft = seconds % 60;

        // 125 seconds gives 2 minutes and 5 seconds, shown as "00:02:05".
        return "00:0"+minutes+":"+(secondsLeft > 9 ? secondsLeft : "0"+secondsLeft);
    }

    private void boneSupportTimerButtonOnClick(View v, String tag, HomeButton hb, SlidingMenuActivity act) {
        Intent intent=new Intent(act, BoneSupportTimer.class);
        intent.putExtra("title", hb.getLocalizedText());
        act.startActivity(intent);
    }

}
