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

/*
 * Application-level state holder: analytics tracking, logged-in user storage, CME points and
 * self-test bookkeeping, list resets, and the background job manager setup.
 */
public class Global extends MultiDexApplication{

	/********************* GLOBAL VARIABLETS *********************/

	/*****************************************************************************************
     * CONTEXT
     *****************************************************************************************/    
    protected static Context mContext;
    public static final int MAX = 0;
    public static final int MIN = 1;
    public static final String USE_LOCAL_PUSH = "use_local_push";
		
	
	// ********************** GoogleAnalytics **********************
	public static enum GAScreenName {
		/**
		 * These labels are the exact strings sent to Analytics through toString. Renaming one
		 * starts a new name in the reports.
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
	public static enum GAClickName {
		/**
		 * These labels become event categories via toString, so a change here splits existing
		 * Analytics data.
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
		APP_TRACKER, 		// Tracker used only in this app.
		GLOBAL_TRACKER, 	// Tracker used by all the apps from a company.
	}

	private final String TAG = "Global";

	// *********************** SCREEN VARIABLES *********************
	public double		screenInches;
	public boolean		isLargeScreen;
	public boolean		isMiniScreen;
	private Drawable	disclosure;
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
	public  static String 	sDefSystemLanguage;
    private long 	latestPause;  			// milliseconds timestamp for when the app was latest paused
    /**
     * 10000 ms, that is 10 seconds.
     */
    private long			splashTime = 10000L;		// Time for splash screens
    public final boolean downloadsOff = false;
    private AlertDialog dialog;
    protected SlideMenuConfig slideMenuConfig;
	private boolean shouldStartUploadThread = true;
    private boolean hasColoredButtons;
    private boolean backgroundThreadRunning;

    private boolean hasPhoneSupport = true;
    private Monitor monitor;
    protected HomeConfig hc;

	////////////////////////* STATIC VARIABLES *//////////////////////////

	// ******************** UNIVERSALIMAGELOADER VARIABLES *********************
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	// ********************* ASYNC-HTTP CLIENT *************************
	protected static AsyncHttpClient client = new AsyncHttpClient();
	private static SyncHttpClient syncClient = new SyncHttpClient();

	/**
	 * Dates are written and read as year-month-day only, so any time of day is lost on a round
	 * trip through this Gson.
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
	private HashMap<Integer, NameObject>	nameObjectsList;
	private ArrayList<PdfObject> 			abstractList;
	private ArrayList<MapObject> 			mapList;
	private ArrayList<MapRoomObject>		mapRoomList;
	private ArrayList<ExhibitorObject>		exhibitorList;
	private ArrayList<ExhibitorObject>		exhibitorFavoritesList;
	private ArrayList<ExhibitorObject>		exhibitorsWithLogo;
	private ArrayList<Diagnose>				diagnosesFavoriteList;
	private HashMap<Integer, CMEStatistics>	cmeStatisticsList;
	private ArrayList<CMEProject>			cmeProjectsList;
	private ArrayList<CMEProject>			cmeProjectsRestrictedList;
	private ArrayList<CMEPresenter>			cmePresentersList;
	private ArrayList<CMERestrictedProjectFetchListener>	cmeFethedListener;
	private ArrayList<Note>					noteList;
	private ArrayList<Presentation>			myDocumentsList;

	private ArrayList<ExhibitorObject> humorFoodList;
	private ArrayList<ExhibitorObject> aboutInfoList;
	private ArrayList<MyEventObject> myEventList;
	private ArrayList<FormSectionObject> formList;
	private HashMap<String, Integer> unconferenceMap;
	private HashMap<String, Boolean> notUploadedUnconferenceMap;

	private HashSet<Integer>	updatedAuthorIDs;
	private HashSet<String>		updatedExhibitorIDs;
	private HashSet<String>		updatedExhibitorIDsWithLogo;
	private HashSet<Integer>	updatedSchemeIDs;
	private HashSet<String>		parsedFiles;

	private Bitmap map;

    private HashSet<String> exhibitorQuizCompanyIds;
	private HashSet<String> mapRoomIds;
    private static AppUser appUser;
    private static CMEUser cmeUser;
    private JobManager jobManager;
	private String centuriUsername;
	private String centuriPassword;
	private String centuriCookie;
	private String medinetUsername;
	private String medinetPassword;
	private String medinetCookie;
	private BadgeListener badgeListener;
	private HashMap<String, ArrayList<NameObject>> attendersList = new HashMap<String, ArrayList<NameObject>>();
	private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;
	private Project mInnerProject;
    private ListType searchType;

	/**
	 * The static context is set as soon as the Application object is built. This lets getContext
	 * and getAppState work anywhere in the process, and the cast in getAppState holds because
	 * mContext is always this Global instance.
	 */
	public Global()
	{
		mContext = this;
	}

	public static Context getContext()
	{
		return mContext;
	}
	
	public static Global getAppState()
	{
		return (Global)mContext;
	}

	/*****************************************************************************************
	 * METHODS
	 *****************************************************************************************/


	///////////////////////////////* LIFECYCLE METHODS */////////////////////////////

	@Override
	public void onCreate() {

		System.out.println("Global - onCreate()");
        // The inner project is restored from the root preferences at startup, so analytics events
        // sent afterwards can carry its title. The key is parsed only when it holds a string.
        SharedPreferences pref = getSharedPreferencesRoot();
        if(pref.getString("mInnerProject", null) != null) {
            mInnerProject = gson.fromJson(pref.getString("mInnerProject", null), Project.class);
        }

		// The system language is captured at startup and refreshed in onConfigurationChanged when
		// the locale changes.
		sDefSystemLanguage = Locale.getDefault().getLanguage();
		Log.d ("Global", "onCreate, sDefSystemLanguage: " + sDefSystemLanguage);

		// ************************* UNIVERSAL IMAGE LOADER ******************************
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		
		// Configuring DisplayImageOptions for Universal image loader
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).
                resetViewBeforeLoading(true).build();

        // An empty stored string means no CME user is restored. A non-empty value is parsed and
        // set as the logged-in user before the restricted projects and user info are fetched.
        if(pref.contains("ACTIVE_CME_USER")) {
            String activeCMEUser = pref.getString("ACTIVE_CME_USER", "");
            System.out.println("Active CMEuser length: " + activeCMEUser.length());
            CMEUser user;
            if(activeCMEUser.length() > 0) {
                user = gson.fromJson(activeCMEUser, CMEUser.class);
                setLoggedInCMEUser(user);
                fetchCMERestrictedProjects(user);
                fetchCMEUserInfo(user);
            }
        }

        // A malformed stored app user is only logged, so the app starts with no logged-in app
        // user.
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

		// The centuri and medinet credentials are loaded only for this project name.
		if (getProjectName().equals("project_155_2015_06_08")) {
			MovementCredentialsFragment.getCenturiCredentials(this, null);
			MovementCredentialsFragment.getMedinetCredentials(this, null);
		}

		/******* Bone Support *******/
		if (getProjectName().equals("project_169_2015_09_29")) {
			// The counter is restarted at launch only while its window is still open. The end is
			// the stored start plus the total timer seconds: a start 30 minutes ago with 3600
			// total seconds ends 30 minutes from now, so the counter starts again and the monitor
			// is marked as running.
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

        // These limits apply to the static client shared by every caller, allowing at most 3
        // concurrent connections.
        client.setMaxConnections(3);
        client.setTimeout(30);

		super.onCreate();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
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
		// Each tracker is created once per name and reused afterwards. The synchronized method
		// keeps concurrent callers from creating duplicates.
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
		// When an inner project is set, the category is prefixed with its title, so a project
		// titled "X" and PROGRAM give "X :: Program". Without one the category is just "Program".
		String s = (getInnerProject() == null)? ("") : (getInnerProject().getTitle() + " :: ");
		HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder().setCategory(s + type.toString()).setAction(method).setLabel(title);
Log.d ("Global", "addEvent, id: " + getTracker(TrackerName.APP_TRACKER));
		getTracker(TrackerName.APP_TRACKER).send(ev.build());
	}
	
	/**
	 * Two events are sent when an inner project is set: a plain "Became Active" event and one
	 * prefixed with the project title.
	 */
	synchronized public void addBecameActive() {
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
		// A sub name is appended with an underscore, so PROGRAM with sub "Day1" becomes
		// "Program_Day1", and a null sub gives "Program". The screen name stays set on the shared
		// tracker for later hits.
		t.setScreenName(screenName + (sub != null? ("_" + sub) : ""));
		t.send(new HitBuilders.AppViewBuilder().build());
		
	}

	synchronized public String getDeviceId_2() {
		// This returns the platform's per-device ANDROID_ID setting.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		return deviceId;
	}

	// *********************** GETTERS & SETTERS ************************

	public static AppUser getLoggedInAppUser() {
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

	public double getCMEPoints(CMEUser user) {

		SharedPreferences pref = getSharedPreferences();
		// Points are kept per username and default to 0 when nothing has been saved. They are
		// stored as a float, so a value like 12.3456789012 comes back only to about seven
		// significant digits.
		float points = pref.getFloat("CME_POINTS_" + user.getUsername(), 0);
		System.out.println ("getCMEPoints: " + points);
		return (double)points;
	}
	public void setCMEPoints(double points, CMEUser user) {
		System.out.println ("setCMEPoints: " + points + ", " + (float)points);
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putFloat("CME_POINTS_" + user.getUsername(), (float)points);
		// commit writes synchronously, so the value is on disk before the method returns.
		edit.commit();
	}

	public void fetchCMEPoints(CMEUser user) {
		String url = "https://www.cme-service.example/kas/CMEAppUser";
		RequestParams params = new RequestParams();
		params.put("get_cme_points", "get_cme_points");
		params.put("username", user.getUsername());
		params.put("client", user.getClient());

		// Only a 200 response with a numeric "points" field changes the stored points. Failures,
		// other statuses and unparsable bodies leave the stored value as it was.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println ("onSuccess(): " + new String(responseBody));
				if (statusCode == 200) {
					try {
						JSONObject json = new JSONObject (new String(responseBody));
						System.out.println ("json: " + json);	
						double points = json.getDouble("points");
						// The points are stored under whichever CME user is logged in when the
						// response arrives, not necessarily the user passed to the request.
						CMEUser user = getLoggedInCMEUser();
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

	/**
	 * An empty or absent entry yields an empty list, never null. The key is shared with
	 * setAnsweredSelfTests.
	 */
	public ArrayList<CMESelfTestAnswer> getAnsweredSelfTests(CMEUser user) {

		ArrayList<CMESelfTestAnswer> list = new ArrayList<CMESelfTestAnswer>();
		SharedPreferences pref = getSharedPreferences();
		String json = pref.getString("ANSWERED_SELF_TESTS_" + user.getUsername(), "");
		System.out.println ("Answered self tests: " + json + "\nlength: " + json.length());
		if (json.length() > 0) {
			list = gson.fromJson(json, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
		}

		return list;
	}

	/**
	 * Only the self-test ids are kept, so repeated answers to the same test collapse into one
	 * entry.
	 */
	public HashSet<Integer> getAnsweredSelfTestsIds(CMEUser user) {
	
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
		// The whole list is serialized and replaces whatever was stored for this user before.
		edit.putString("ANSWERED_SELF_TESTS_" + user.getUsername(), gson.toJson(answers, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType()));
		edit.commit();
	}

	/**
	 * Cached lists, id sets and configs are dropped so they will be rebuilt. The logged-in users,
	 * the inner project, the trackers and the job manager are left untouched.
	 */
	public void resetAllFields() {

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

        sl                      = null;
        cl                      = null;
        hc                      = null;

        slideMenuConfig     = null;
        badgeListener       = null;

		// Start again with an empty attenders map
		attendersList				= new HashMap<String, ArrayList<NameObject>>();}

	/**
	 * One-shot flag: the first call returns true and every later call returns false. The method is
	 * synchronized, so only one caller ever gets true per process.
	 */
	public synchronized boolean shouldStartUploadThread() {
		if (shouldStartUploadThread) {
			shouldStartUploadThread = false;
			return true;
		} else
			return false;
	}

	/**
	 * The heap limit is converted to megabytes. With a limit of 64 MB up to 3 consumers run with a
	 * load factor of 2; with exactly 50 MB or less there is 1 consumer and a load factor of 1.
	 */
	private void configureJobManager() {
		Runtime rt = Runtime.getRuntime();
		long maxHeap = rt.maxMemory() / 1024 / 1024 ;

		int maxCnt, loadFactor;
		if (maxHeap > 50) {
			maxCnt = 3 ;
			loadFactor = 2;
		} else {
			maxCnt = 1;
			loadFactor = 1;
		}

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
		jobManager = new JobManager(this, configuration);
	}

	/**
	 * The job manager is built lazily on first request. Synchronization makes sure only one
	 * instance is ever created.
	 */
	public synchronized JobManager getJobManager() {
		if (jobManager == null)
			configureJobManager();
		return jobManager;
	}

}
