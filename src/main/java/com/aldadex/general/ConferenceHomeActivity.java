/*
 * Builds the home screen for the current project, configured from the SettingsList and HomeConfig
 * held by the shared Global application object. onCreate does the one-time work: it sets up the
 * action bar, crash reporting, push registration and a store version check. It also handles a
 * push-notification payload and a login link in the intent, then lays out the home buttons. In the
 * grid layout, fillview runs only after the grid's first layout pass, because cell sizes come from
 * the grid's measured width and height; it also stores badge TextViews in fields that fillBadges
 * later fills from counts kept in Global. onResume registers the activity as Global's badge
 * listener and onPause removes it. The pause times recorded in onCreate and onPause decide whether
 * returning to the screen opens the splash screen or refreshes badges.
 */
package com.aldadex.general;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.WindowCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.service.MarketService;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.movement.MovementCredentialsActivity;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.notifyer.Notifyer;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements BadgeListener so that Global can call badgeNumberChanged while this activity is
 * registered, which is from onResume until onPause.
 */
public class ConferenceHomeActivity extends SlidingMenuActivity implements BadgeListener{

    /**
     * Badge TextViews chosen by matching each home button's method name while the buttons are
     * built. A field stays null when no button matches, which is why every use in fillBadges
     * checks for null first.
     */
    private TextView scheduleTag, myEventTag, pushTag, exhibitorTag;
    /**
     * Read in onResume together with the time since the last pause to decide whether the splash
     * screen or background refresh runs.
     */
    private boolean shouldShowSplash;
	protected Global appState;
    /**
     * Intent extra keys read in onCreate. The other values are read only when NOTIFICATION_TITLE
     * is present; a missing info list becomes an empty string and a missing info id becomes -1.
     */
    public static final String NOTIFICATION_TITLE = "notificationTitle";
	public static final String NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String NOTIFICATION_PROJECT = "notificationProject";
	public static final String NOTIFICATION_INFO_LIST = "notificationInfoList";
	public static final String NOTIFICATION_INFO_ID = "notificationInfoId";
    /**
     * Comes from the "show_actionbar" intent extra. It stays false when the intent has no extras,
     * and when true it forces the action bar to show with an up button and a title from the
     * extras.
     */
    private boolean mShowActionbar;
    private String TAG = "ConferenceHomeActivity";
    /**
     * Set only when fillview meets a TIMER_BS button. bsTextTime therefore stays null on other
     * screens, and registerBSListener and its UI callbacks check it before writing the time.
     */
    private View bsView;
    private TextView bsTextTime;
    private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// Read later to choose between setBackgroundDrawable and setBackground, since
    	// setBackground only exists from Jelly Bean on.
    	int sdk = Build.VERSION.SDK_INT;
    	appState = (Global)getApplicationContext();

    	SettingsList sl = appState.getSL(appState.getProjectName());
    	// The overlay feature is requested before super.onCreate and before any content view is
    	// set, because window features cannot be requested after the content has been added.
    	if (sl.isUseTranslucentNavBarInHome()) {
	    	supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
    	}
    	
        super.onCreate(savedInstanceState);

	    /*
         * Initializing Crittercism for crash report.
	     */
	    String cId = appState.getSL(appState.getProjectName()).getCrittercismId();
	    // A crash-reporting id from the project settings takes precedence over the one in string
	    // resources; when both are empty, crash reporting is not initialized.
	    if(cId.length()>0)
	    {
	    	Crittercism.initialize(getApplicationContext(), cId);
	    }
	    else if(getString(R.string.crittercism_id).length()>0)
	    {
	    	Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_id));
	    }
	    
	    System.out.println("Crittercism id: " + cId);
	    

	    shouldShowSplash = true;
        ActionBar actionBar = getSupportActionBar();
        
        ActionBarHelper.setDropMenu(this);
        setActionBarTitle("");

    	// A colour value of 0 is treated as "not configured". The solid background is applied only
    	// when neither the alternative nav bar design nor the translucent home bar is in use, and
    	// the translucent case clears the background so the overlay shows through.
    	int navBack = appState.getColor("homeNavigationBarBack");
    	if (navBack != 0 && !sl.isUseRKDesignNavBar() && !sl.isUseTranslucentNavBarInHome()) {
    		actionBar.setBackgroundDrawable(new ColorDrawable(navBack));
    	} else {
    		if (sl.isUseTranslucentNavBarInHome()) {
    			actionBar.setBackgroundDrawable(null);
    		}
    	}

	    //mShowActionbar forces display of the actionbar
		Bundle receiveBundle = getIntent().getExtras();
		if (receiveBundle != null) {
			mShowActionbar = receiveBundle.getBoolean("show_actionbar", false);
		}

		System.out.println("CHV, isPortal: " + sl.isPortal());
    	// When the slider is hidden and the alternative nav bar design is off, the action bar is
    	// hidden here. Later steps can still show it again: a logged-in user with a project, or
    	// the show_actionbar extra.
    	if (sl.isUseHideSlider() && !sl.isUseRKDesignNavBar()) {
    		actionBar.hide();
    	} else {
    		actionBar.show();
    	}

		// Without an inner project there is no level to go back up to, so no up arrow is shown.
		// Inside an inner project, a logged-in user with a project gets a custom title view
		// instead, and tapping that title opens the logout confirmation.
		if(appState.getInnerProject() == null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			System.out.println("actionBar.setDisplayHomeAsUpEnabled(false);");
		} else {
			AppUser user = Global.getLoggedInAppUser();
			if (user != null && user.getProject() != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.show();

				View customView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
				TextView customTitle = (TextView) customView.findViewById(R.id.actionbarTitle);
				customTitle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.w("MainActivity", "ActionBar's title clicked.");
						logOut();
					}
				});
				actionBar.setCustomView(customView);
			} else {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			System.out.println("actionBar.setDisplayHomeAsUpEnabled(true);");
		}
		
		// Push registration is keyed by the current project name, so each project registers on its
		// own.
		appState.registerAppForPush(appState.getProjectName());
		
		// The forced action bar also starts the same background refresh thread that onResume
		// starts when the splash screen is disabled.
		if(mShowActionbar) { 
	        BackgroundThread t = new BackgroundThread(getBaseContext(),appState);
	        t.start();
			actionBar.show();
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			if (receiveBundle != null) {
				String title = receiveBundle.getString("title", "");
				setActionBarTitle(title);
			}
	    }

        MarketService ms = new MarketService(this);
        // The AQuery MarketService compares the installed version with the store listing, and
        // expire(0) makes it check on every creation instead of using a cached result.
        ms.level(MarketService.REVISION).expire(0).checkVersion();

		// Recording the current time here means the first onResume sees almost no elapsed time
		// since the "pause", so the splash or refresh branch normally does not run right after
		// creation.
		appState.setLatestPause(System.currentTimeMillis());
		
		// A push payload is shown only when Notifyer recognizes the project name it carries;
		// payloads for other projects are ignored here.
		if (receiveBundle != null && receiveBundle.containsKey(NOTIFICATION_TITLE)) {
			String title = receiveBundle.getString(NOTIFICATION_TITLE);
			String message = receiveBundle.getString(NOTIFICATION_MESSAGE);
			String project = receiveBundle.getString(NOTIFICATION_PROJECT);
			String infoList = receiveBundle.getString(NOTIFICATION_INFO_LIST, "");
			int infoId = receiveBundle.getInt(NOTIFICATION_INFO_ID, -1);
			System.out.println("ConferenceHomeActivity - push title: " + title);
			
			if(Notifyer.hasProjectName(project, this))
			{
				appState.showPushMessage(title, message, infoList, infoId, this);
			}
		}
		
		
		
        // A data URI carrying both username and password query parameters triggers a login POST.
        // If either parameter is missing, nothing is sent.
        final Uri data = getIntent().getData();
        System.out.println("---intent data");
        if (data != null) {
            final String username = data.getQueryParameter("username");
            final String password = data.getQueryParameter("password");
            
            if(username != null && password != null) {
				RequestParams params = new RequestParams();
				params.put("login", "login");
				params.put("username", username);
				params.put("password", password);

	            System.out.println("username");
				
				String url = "https://www.service.example/kas/CMEAppUser";
				
				AsyncHttpClient client = new AsyncHttpClient();
				// The date format must match how the service writes dates inside the user JSON.
				// The same Gson instance is reused to serialize the user for storage, so the
				// stored copy keeps that format.
				final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						
						System.out.println("fetch succesfull");				
						System.out.println("Response, status code: " + statusCode);

			            // Only status 200 counts as a login; any other success code is logged and
			            // otherwise ignored. The parsed user is set globally and saved as JSON
			            // under ACTIVE_CME_USER before its restricted projects are fetched.
			            if ( statusCode == 200 ) {
			            	CMEUser user = gson.fromJson(new String(response), CMEUser.class);
				        	Global.setLoggedInCMEUser(user);
				            SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
			            	edit.putString("ACTIVE_CME_USER", gson.toJson(user));
			            	edit.commit();

			            	appState.fetchCMERestrictedProjects(user);

			    	    	Toast.makeText(appState, "Du loggades in som CME-anv\u00e4ndare.", Toast.LENGTH_SHORT).show();
			            }
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
						// A failed request is only logged; the user gets no message and no state
						// changes.
						System.out.println("OnFail: " + statusCode + ", Throw: " + e);
					}
				});            	
            }            
        }
		
		
		// The credentials step applies to one specific project only. Its "already shown" flag is
		// not set here, and logOut removes it so that the step appears again after the next login.
		if (appState.getProjectName().equals("project_155_2015_06_08")) {
			SharedPreferences sp = appState.getSharedPreferences();
			Log.d(TAG, "onCreate, movement_credentials_showed_view: " + sp.getBoolean("movement_credentials_showed_view", false));
			// On later starts the dialog is skipped, and the cookie and credentials are fetched in
			// the background instead.
			if (!sp.getBoolean("movement_credentials_showed_view", false)) {
				// show only first time.
				showMovementCredentials();
			} else {
				appState.fetchMedinetCookie();
				
				MovementCredentialsFragment.getCenturiCredentials(appState, null);
			}
		}
		
		// The home configuration drives both layouts. Its button list holds each button's method
		// name, images, colours and grid row, column and span.
		HomeConfig hc = appState.getHomeConfig(appState.getProjectName());
		System.out.println("Homeconfig: " + hc);
		final ArrayList<HomeButton> buttons = hc.getButtons();

		int useHomeLayout = 0;
		
		if(useHomeLayout == 1){
			
    		setContentView(R.layout.main_layout);
    		
    		RelativeLayout mrl = (RelativeLayout)findViewById(R.id.mainRelativeLayout);
    		
    		String filename   = "home_"+ appState.getIOSName() +".png";
    		int id = R.drawable.home_iphone;
    		if(filename.equals("home_iphone5.png"))						id = R.drawable.home_iphone5;
    		else if (filename.equals("home_ipad.png"))					id = R.drawable.home_ipad;
    		else if (filename.equals("home_1080.png"))					id = R.drawable.home_1080;
    		
    		Bitmap bm = ImageHelper.createImage(filename, id, appState.getScreenPixelsY(), appState);
    		
    		
            System.out.println("bm: " + bm + ", mrl: " + mrl);
            mrl.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
    	
    		int color = getResources().getColor(R.color.homeButtonFront);
    		LightingColorFilter lc = new LightingColorFilter(0x00000000, color);
    		
    		final DisplayMetrics dm = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		appState.setXDpi(dm.xdpi);
    		appState.setDensity(dm.densityDpi);
    		
    		float iconSize = 0.1f;
            double xPixels = appState.getScreenPixelsX();
    			
    		int[] tagID = {R.id.win8_button_badge, R.id.authorHomeButtonBadge, R.id.scheduleHomeButtonBadge, R.id.myEventHomeButtonBadge,
                    R.id.abstractHomeButtonBadge, R.id.aboutHomeButtonBadge};
    		
            int[] buttonID = {R.id.exhibitorHomeButton, R.id.authorHomeButton, R.id.scheduleHomeButton, R.id.myEventHomeButton,
                R.id.abstractHomeButton, R.id.aboutHomeButton};
    		
    		int[] textIds = {R.id.exhibitorText, R.id.authorText, R.id.scheduleText, R.id.myEventText, R.id.abstractText, R.id.infoText};
    		
    		if(buttons.size() == 4){
    			tagID     = new int[] {R.id.win8_button_badge, R.id.scheduleHomeButtonBadge, R.id.myEventHomeButtonBadge,
                        R.id.aboutHomeButtonBadge};
                
    			buttonID  = new int[] {R.id.exhibitorHomeButton, R.id.scheduleHomeButton, R.id.myEventHomeButton, R.id.aboutHomeButton};
    			textIds   = new int[] {R.id.exhibitorText,     R.id.scheduleText, R.id.myEventText, R.id.infoText};
    			
                int[] hide = { R.id.authorRL, R.id.authorText, R.id.abstractsRL, R.id.abstractText};
    			
    			for(int hideId: hide) {
    				findViewById(hideId).setVisibility(View.GONE);
    			}
    			
    			int space = (int)((0.9d * xPixels) / 3d / 4d);
    			for(int spaceId: buttonID) {
    				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(spaceId).getLayoutParams();
    				rlp.leftMargin = space;
    				rlp.rightMargin = space;
    			}
    			
    		}
    		
    		for(int i = 0; i < buttonID.length; i++){
    			final HomeButton hb = buttons.get(i);
    			ImageButton button = (ImageButton)findViewById(buttonID[i]);
    			
    			if(!hc.isUseButtons()) {
    				button.setBackgroundDrawable(null);
    			}
    			System.out.println("HC: " + hc.isUseButtons());
    			
    			button.setOnClickListener(new OnClickListener() {
        			public void onClick(View arg0) {
    					appState.homeButtonOnClick(hb, arg0, ConferenceHomeActivity.this, Global.GAClickName.HOME);
    				}
    			});
    			
    			Bitmap bMap = BitmapFactory.decodeResource(getResources(), appState.getResourceIDFromFile( hb.getForegroundImage() ));
    			button.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bMap, iconSize, iconSize));
    			
    			if(!hc.isSkipColorOverlay())
    			{
    				button.getDrawable().setColorFilter(lc);
    			}
    			
    			TextView tv = (TextView)findViewById(textIds[i]);

    			if (hc.isVersal()) {
    				String text =  getHomeButtonText(hb.getLocalizedText()).toUpperCase(Locale.getDefault());
                    
    				tv.setText(text);
    				button.setTag(text);

    			} else {
    				String text =  getHomeButtonText(hb.getLocalizedText());
    				tv.setText(text);
    				button.setTag(text);
    			}
    			
    			TextView badge = (TextView) findViewById(tagID[i]);
				if(hb.getMethod().contains("exhibitor")) {
					badge.setTag("1");
					exhibitorTag = badge;
				} else if (hb.getMethod().contains("schedule") || hb.getMethod().contains("Schedule")) {
					badge.setTag("2");
					scheduleTag = badge;
				} else if (hb.getMethod().contains("personal")) {
					badge.setTag("3");
					myEventTag = badge;
				} else if (hb.getMethod().contains("PUSH")) {
					badge.setTag("4");
					pushTag = badge;
				}
    		}
    		TableLayout mainTableLayout = (TableLayout)findViewById(R.id.MainTableLayout);
    		RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		int screenY = appState.getScreenPixelsY();
    		
    		double topX = 0.07d + hc.getButtonXOffset();
    		double topY = 0.48d + hc.getButtonYOffset();
    		double bottomX = 0.07d - hc.getButtonXOffset();
    		double bottomY = 0.06d - hc.getButtonYOffset();
    		
    		tableRowParams.setMargins((int)(appState.getScreenPixelsX() * topX), (int)(screenY * topY), (int)(appState.getScreenPixelsX() * bottomX), (int)(screenY * bottomY));
    		mainTableLayout.setLayoutParams(tableRowParams);

                
                if ( appState.isLargeScreen) {
                    TextView tw = (TextView)findViewById(R.id.exhibitorText);
                    tw.setTextSize(18);
                    tw = (TextView)findViewById(R.id.authorText);
                    tw.setTextSize(18);
                    tw = (TextView)findViewById(R.id.scheduleText);
                    tw.setTextSize(18);
                    tw = (TextView)findViewById(R.id.myEventText);
                    tw.setTextSize(18);
                    tw = (TextView)findViewById(R.id.abstractText);
                    tw.setTextSize(18);
                    tw = (TextView)findViewById(R.id.infoText);
                    tw.setTextSize(18);
                } else {
                    TextView tw = (TextView)findViewById(R.id.exhibitorText);
                    tw.setTextSize(14);
                    tw = (TextView)findViewById(R.id.authorText);
                    tw.setTextSize(14);
                    tw = (TextView)findViewById(R.id.scheduleText);
                    tw.setTextSize(14);
                    tw = (TextView)findViewById(R.id.myEventText);
                    tw.setTextSize(14);
                    tw = (TextView)findViewById(R.id.abstractText);
                    tw.setTextSize(14);
                    tw = (TextView)findViewById(R.id.infoText);
                    tw.setTextSize(14);
                    
                }
                
                
                fillBadges ();
    	} else { // win8 layout
    		// Grid layout: the background, the powered-by strip and the grid's size are set here,
    		// while the buttons themselves are added later by fillview once the grid has a
    		// measured size.
    		setContentView(R.layout.main_layout_win8);
    		RelativeLayout main = (RelativeLayout)findViewById(R.id.win8_main_layout);
    		int homeTop = appState.getColor("homeBackgroundTop");
    		int homeBottom = appState.getColor("homeBackgroundBottom");
            System.out.println("homeTop: " + homeTop);
            System.out.println("homeBottom: " + homeBottom);

            // The gradient is used only when both colours are configured (non-zero). Otherwise an
            // optional background image sized to the screen is used, and with neither the layout
            // keeps its default background.
            if (homeTop != 0 && homeBottom != 0) {
    			int[] colors = {homeTop, homeBottom};
    			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    			if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
    				main.setBackgroundDrawable(gd);
    			} else {
    				main.setBackground(gd);
    			}    				
    		} else {
    			if(sl.isUseHomeBackground()) {
    	    		main.setBackgroundDrawable(new BitmapDrawable(ImageHelper.loadImage("home_background.png", 
    	    				"", appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState)));
    			}
    		}

    		GridLayout grid = (GridLayout)findViewById(R.id.win8_gridlayout);
    		// These are the same defaults as in fillview: 4 rows and 3 columns when the config
    		// gives 0 or less.
    		int rows = hc.getNbrOfRows() > 0 ? hc.getNbrOfRows() : 4;
    		int coloumns = hc.getNbrOfColoumns() > 0 ? hc.getNbrOfColoumns() : 3;
    		int color = getResources().getColor(R.color.homeButtonFront);
    		LightingColorFilter lc = new LightingColorFilter(0x00000000, color);

    		final HomeButton poweredBy = hc.getPoweredBy();
    		RelativeLayout poweredByLayout = (RelativeLayout)findViewById(R.id.win8_powered_by_layout);
            System.out.println("powered by: " + poweredBy);

            // Without a powered-by button the strip gets height 0 and GONE, and the grid gets new
            // params aligned to the parent's left, top and bottom so it takes the freed space.
            if (poweredBy == null) {
                System.out.println("powered by 2: " + poweredBy);
            	RelativeLayout.LayoutParams params =
        			    (RelativeLayout.LayoutParams)poweredByLayout.getLayoutParams();
            	params.height = 0;
    			poweredByLayout.setLayoutParams(params);

    			poweredByLayout.setVisibility(View.GONE);
    			RelativeLayout.LayoutParams lr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    			lr.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    			lr.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    			lr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    			grid.setLayoutParams(lr);
    		} else {
    			// With a powered-by button the grid loses 40 dp of height, and that space goes to
    			// a 40 dp strip showing the button's image.
    			RelativeLayout.LayoutParams lr =
    		 			(RelativeLayout.LayoutParams)grid.getLayoutParams();
    			lr.height -= appState.getDip(40);
    			grid.setLayoutParams(lr);
    			
    			RelativeLayout.LayoutParams params =
    			    (RelativeLayout.LayoutParams)poweredByLayout.getLayoutParams();
    			params.height = appState.getDip(40);
    			poweredByLayout.setLayoutParams(params);

    			poweredByLayout.setVisibility(View.VISIBLE);
            	ImageView image = (ImageView)findViewById(R.id.win8_powered_by_image);
            	image.setImageBitmap(ImageHelper.loadImage(poweredBy.getForegroundImage(), "", appState.getScreenPixelsX(), appState.getDip(40), appState));
                System.out.println("imageColor: " + poweredBy.getImageColor() + ", length: " + poweredBy.getImageColor().length());
    			// Colour strings may be given with or without a leading "#"; one is prefixed when
    			// it is missing, because Color.parseColor needs it.
    			if (poweredBy.getColor().length() > 0) {
    				poweredByLayout.setBackgroundColor(Color.parseColor((poweredBy.getColor().startsWith("#") ? poweredBy.getColor() : "#" + poweredBy.getColor())));
    			} else {
    				poweredByLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
    			}
    			// The strip is clickable only when the button names a target object; it then goes
    			// through the same homeButtonOnClick path as the grid buttons.
    			if (poweredBy.getObject().length() > 0) {
    		    	poweredByLayout.setOnClickListener(new OnClickListener() {
    		    		public void onClick(View arg0) {
    		    			appState.homeButtonOnClick(poweredBy, arg0, ConferenceHomeActivity.this, Global.GAClickName.HOME);
    		    		}
    		    	});
    			}
    		}
    
    		// Before the first layout pass the grid's width and height are 0, which would make
    		// every cell size meaningless. Waiting for the global layout callback gives fillview
    		// real dimensions.
    		ViewTreeObserver vto = grid.getViewTreeObserver(); 
    		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
    		    @SuppressWarnings("deprecation")
				@Override 
    		    public void onGlobalLayout() { 
    		        GridLayout gl = (GridLayout)findViewById(R.id.win8_gridlayout); 
    		        fillview(gl);
    		        fillBadges();
    		        // The listener is removed after its first run, because fillview adds views and
    		        // so causes more layout passes; keeping it would add the buttons again each
    		        // time.
    		        ViewTreeObserver obs = gl.getViewTreeObserver(); 
    		        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { 
    		             obs.removeGlobalOnLayoutListener(this); 
    		        } else { 
    		             obs.removeOnGlobalLayoutListener(this); 
    		        }    		        
    		    } 
    		}); 
    	}
   }

	/**
	 * Sizes the grid cells from the grid's measured size and the configured row and column counts.
	 * It then inflates one view per HomeButton, placed by its row, column and spans. It must run
	 * after layout and only once per grid, because each call adds new child views.
	 */
	public void fillview(GridLayout grid) {
        System.out.println("fillView: " + grid);
		HomeConfig hc = appState.getHomeConfig(appState.getProjectName());
		ArrayList<HomeButton> buttons = hc.getButtons();

		int rows = 4;
		int coloumns = 3;
		
		// A row or column count of 0 or less in the config falls back to 4 rows or 3 columns.
		rows = hc.getNbrOfRows() > 0 ? hc.getNbrOfRows() : rows;
		coloumns = hc.getNbrOfColoumns() > 0 ? hc.getNbrOfColoumns() : coloumns;
		
		int color = getResources().getColor(R.color.homeButtonFront);
		LightingColorFilter lc = new LightingColorFilter(0x00000000, color);
		final HomeButton poweredBy = hc.getPoweredBy();
		RelativeLayout poweredByLayout = (RelativeLayout)findViewById(R.id.win8_powered_by_layout);
        System.out.println("powered by: " + poweredBy + ", usePoweredBy: " + appState.getSL(appState.getProjectName()).isUsePoweredBy());

        // Unlike onCreate, this step also hides the strip when the project setting disables it,
        // even if a powered-by button exists. The visible branch keeps the grid params that
        // onCreate already shrank.
        if (poweredBy == null || !appState.getSL(appState.getProjectName()).isUsePoweredBy()) {
            System.out.println("powered by 2: " + poweredBy);
        	RelativeLayout.LayoutParams params =
    			    (RelativeLayout.LayoutParams)poweredByLayout.getLayoutParams();
        	params.height = 0;
			poweredByLayout.setLayoutParams(params);

			poweredByLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lr.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lr.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			grid.setLayoutParams(lr);
		} else {
			RelativeLayout.LayoutParams lr =
		 			(RelativeLayout.LayoutParams)grid.getLayoutParams();
			grid.setLayoutParams(lr);
			RelativeLayout.LayoutParams params =
			    (RelativeLayout.LayoutParams)poweredByLayout.getLayoutParams();
			params.height = appState.getDip(40);
			poweredByLayout.setLayoutParams(params);

			poweredByLayout.setVisibility(View.VISIBLE);
        	ImageView image = (ImageView)findViewById(R.id.win8_powered_by_image);
        	image.setImageBitmap(ImageHelper.loadImage(poweredBy.getForegroundImage(), "", appState.getScreenPixelsX(), appState.getDip(40), appState));
            System.out.println("imageColor: " + poweredBy.getImageColor() + ", length: " + poweredBy.getImageColor().length());
			// An explicit image colour tints the powered-by image. Otherwise the default home tint
			// is used, unless colour overlay is skipped or the image path starts with "/".
			if (poweredBy.getImageColor().length() > 0) {
				LightingColorFilter pbLc = new LightingColorFilter(0x00000000, Color.parseColor((poweredBy.getImageColor().startsWith("#") ? poweredBy.getImageColor() : "#" + poweredBy.getImageColor())));
				image.getDrawable().setColorFilter(pbLc);
                System.out.println("setImageColor: " + poweredBy.getImageColor()  + ", pbLc: " + pbLc);
			} else if (!hc.isSkipColorOverlay() && !poweredBy.getForegroundImage().startsWith("/")) {
				image.getDrawable().setColorFilter(lc);
			}
			if (poweredBy.getColor().length() > 0) {
				poweredByLayout.setBackgroundColor(Color.parseColor((poweredBy.getColor().startsWith("#") ? poweredBy.getColor() : "#" + poweredBy.getColor())));
			}
			if (poweredBy.getObject().length() > 0) {
		    	poweredByLayout.setOnClickListener(new OnClickListener() {
		    		public void onClick(View arg0) {
		    			appState.homeButtonOnClick(poweredBy, arg0, ConferenceHomeActivity.this, Global.GAClickName.HOME);
		    		}
		    	});
			}
		}
        System.out.println("poweredByLayout: " + poweredByLayout.getHeight());
        System.out.println("grid.getWidth(): " + grid.getWidth());
        System.out.println("grid.getHeight(): " + grid.getHeight());
		// Adding the column count before dividing rounds the width up. Example: a width of 900 px
		// with 3 columns gives (900+3)/3 = 301 px per column.
		int coloumnWidth = (grid.getWidth() + coloumns) / coloumns;
		// The column count, not the row count, is added before dividing, and 1 is added after.
		// Example: 1200 px high, 4 rows, 3 columns gives (1200+3)/4+1 = 301 px per row.
		int coloumnHeight = (grid.getHeight() + coloumns) / rows + 1;
        Log.d(this.getClass().getSimpleName(), "rows: " + rows + ", cols: " + coloumns);
        Log.d(this.getClass().getSimpleName(), "Heigth: " + appState.getScreenPixelsY() + ", coloumnHeight: " + coloumnHeight);

		// The grid's row and column counts are set before any child is added, so that every span
		// given below fits inside the grid.
		grid.setRowCount(rows);
		grid.setColumnCount(coloumns);

    	for (final HomeButton hb : buttons) {
    		// A TIMER_BS button gets a timer tile instead of the normal button layout; it shows
    		// the current step time and gets live updates through registerBSListener.
    		if ( hb.getMethod().equals("TIMER_BS") ) {
    			bsView = getLayoutInflater().inflate(R.layout.bonesupport_timer_home_view, null);
    			bsTextTime = (TextView)bsView.findViewById(R.id.timer_current_time_time);
    			registerBSListener();
				Monitor monitor = appState.getMonitor();
				// A running counter shows its current step seconds formatted by Global; otherwise
				// the tile starts at zero.
				if(monitor.counterIsRunning()) {
    				bsTextTime.setText(appState.secondsToTimerString(monitor.getCurrentStepSeconds()));
				} else {
					bsTextTime.setText("00:00:00");
				}
				int watchColor = getResources().getColor(R.color.white);
				LightingColorFilter watchLC = new LightingColorFilter(0x00000000, watchColor);
    			((ImageView) bsView.findViewById(R.id.timer_current_time_icon)).setColorFilter(watchLC);
    			bsView.setOnClickListener(new OnClickListener() {
    				public void onClick(View arg0) {
    					appState.homeButtonOnClick(hb, arg0, ConferenceHomeActivity.this, Global.GAClickName.HOME);
    				}
    			});

    		    // A tile covers its spans times the cell size. Example: colSpan 2 with 301 px
    		    // columns gives 602 px width, and the spec places it at the button's row and
    		    // column.
    		    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
    		    param.height = (hb.getRowSpan() * coloumnHeight);
    		    param.width = (hb.getColSpan() * coloumnWidth);
    		    param.setGravity(Gravity.CENTER);
    		    param.columnSpec = GridLayout.spec(hb.getCol(), hb.getColSpan());
    		    param.rowSpec = GridLayout.spec(hb.getRow(), hb.getRowSpan());
    		    bsView.setLayoutParams(param);
    		    grid.addView(bsView);
	    	} else {
	    		View button = getLayoutInflater().inflate(R.layout.win8_button, null);

	    		// The border is removed twice (once per side) from the span size. Example: 301 px
	    		// cells, colSpan 1 and border 5 give 291 px, and the icon below gets 30% of that,
	    		// 87 px.
	    		int buttonWidth = hb.getColSpan() * coloumnWidth - hc.getBorderWidth() * 2;
	    		int buttonHeight = hb.getRowSpan() * coloumnHeight - hc.getBorderWidth() * 2;

	    		ImageView image = (ImageView)button.findViewById(R.id.win8_button_image);
	    		image.getLayoutParams().width = (int)(buttonWidth * 0.3);
	    		image.getLayoutParams().height = (int)(buttonHeight * 0.3);
	    		String buttonText = getHomeButtonText(hb.getLocalizedText());
	    		button.setTag(buttonText);

                System.out.println("BackgroundImage: " + hb.getBackgroundImage());
	    		if (hb.getBackgroundImage().length() > 0) {
	    	    	ImageView backgroundImage = (ImageView)button.findViewById(R.id.win8_button_background);
	                int sdk = Build.VERSION.SDK_INT;
	    			if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
	    				backgroundImage.setBackgroundDrawable(new BitmapDrawable(getResources(), appState.getBitmapFromString(hb.getBackgroundImage(), appState.getProjectName(), false)));
	    			} else {
	    				backgroundImage.setBackground(new BitmapDrawable(getResources(), appState.getBitmapFromString(hb.getBackgroundImage(), appState.getProjectName(), false)));
	    			}
                    System.out.println("Home view - backgroundImage: " + hb.getBackgroundImage());
	    		}
	    		
                System.out.println("Home view - foregroundImage: " + hb.getForegroundImage());
                // An image with no text fills the whole spanned cell area, and its bitmap is
                // scaled down to that size. When text is present the bitmap is scaled to half of
                // the inner button size instead.
                if ((hb.getForegroundImage().length() > 0 ) && (buttonText.length() == 0)) {
                    System.out.println("Home view - foregroundImage: " + hb.getForegroundImage());
                    int cw = coloumnWidth * hb.getColSpan();
                    int ch = coloumnHeight * hb.getRowSpan();
                    int min;
                    if (cw > ch) {
                    	min = ch;
                    } else {
                    	min = cw;
                    }
                    System.out.println("coloumnWidth: " + cw + ", coloumnHeight: " + ch + ", min: " + min);
                    min *= 0.9;
                    image.getLayoutParams().width = cw;
                    image.getLayoutParams().height = ch;
                    image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), appState.getProjectName(), ch, cw, 1));
                } else if (hb.getForegroundImage().length() > 0) {
                    image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), appState.getProjectName(), (int)(buttonHeight * 0.5), (int)(buttonWidth * 0.5), 1));
	    		} else {
	    			image.setVisibility(View.GONE);
	    		}

	    		Log.d(TAG, "fillview, hc.isSkipColorOverlay(): " + hc.isSkipColorOverlay() + ", hb.getForegroundImage(): " + hb.getForegroundImage());
	    		// Tinting is skipped when the config disables overlays or the image path starts
	    		// with "/". A button's own image colour, given with or without "#", replaces the
	    		// default home tint, and the null check covers buttons whose image loaded nothing.
	    		if (!hc.isSkipColorOverlay() && !hb.getForegroundImage().startsWith("/")) {
	    			if (image.getDrawable() != null) {
		    			if (hb.getImageColor().length() == 0) {
		    				image.getDrawable().setColorFilter(lc);
		    			} else {
		    				int imageColor = Color.parseColor(hb.getImageColor().startsWith("#") ? hb.getImageColor() : "#" + hb.getImageColor());
		    				LightingColorFilter imageLC = new LightingColorFilter(0x00000000, imageColor);
		    				image.getDrawable().setColorFilter(imageLC);
		    			}
	    			}
	    		}
	    		
	    		TextView text = (TextView)button.findViewById(R.id.win8_button_text);
	    		// Without text the text view is hidden so the image alone fills the tile. Text
	    		// colour comes from the button, or falls back to the homeButtonText resource.
	    		if (buttonText.length() > 0 ) {
	    			text.setText(buttonText);
	    			if (hb.getTextColor().length() > 0) {
	    				text.setTextColor(Color.parseColor(hb.getTextColor().startsWith("#") ? hb.getTextColor() : "#" + hb.getTextColor()));
	    			} else {
	    				text.setTextColor(getResources().getColor(R.color.homeButtonText));
	    			}
	    			
	    			// Clinic projects size the text by the physical screen: 26 sp above 7 inches,
	    			// 16 sp otherwise.
	    			if ( appState.getSL(appState.getProjectName()).isClinic() ) {
		    			// Text size for clinic
	    				double inches = appState.getScreenInches(this);
                		if (inches > 7.0d) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0f);
                		else text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
	    			}
	    		} else {
	    			text.setVisibility(View.GONE);
	    		}
	    		
	    		View innerLayout = button.findViewById(R.id.win8_button_inner_layout);
	    		if (hb.getColor().length() > 0 ) {
	    			int col = Color.parseColor(hb.getColor().startsWith("#") ? hb.getColor() : "#" + hb.getColor());
	    			innerLayout.setBackgroundColor(col);
	    			// A pressed-state background is built only for buttons that have a method, so
	    			// buttons without one keep a plain colour.
	    			if (hb.getMethod().length() > 0 ) {
			    		// pressed state uses a lighter variant of the button colour
			    		float[] hsbVals = new float[3];
			    		Color.RGBToHSV(Color.red(col), Color.green(col), Color.blue(col), hsbVals);
			    		// The brightness (V) is moved halfway toward 1 to get a lighter pressed
			    		// colour. Example: V 0.4 becomes 0.5 × 1.4 = 0.7, and V 1.0 stays 1.0.
			    		hsbVals[2] = (float) (0.5 * (1.0 + hsbVals[2]));
			    		int highlight = Color.HSVToColor(hsbVals);
			    		int bw = hc.getBorderWidth();
                        System.out.println("borderWidth: " + bw);
			    		
						// A StateListDrawable uses the first state that matches, so the pressed
						// entry must come before the enabled entry, which covers the normal look.
						StateListDrawable states = new StateListDrawable();
						states.addState(new int[] {android.R.attr.state_pressed}, highlightGD(hc, highlight));
						states.addState(new int[] {android.R.attr.state_enabled}, normalGD(hc, col));
						innerLayout.setBackgroundDrawable(states);
	    				
	    			}
	    		}
	
	    		// Each inner layout is inset by the border width in dp, leaving the button's own
	    		// background visible as the border colour around it.
	    		if (hc.getBorderWidth() > 0 ) {
	    			int left = appState.getDip(hc.getBorderWidth());
	    			int right = left;
	    			int top = left;
	    			int bottom = left;
	    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    			// Neighbouring tiles each contribute one inset, so the gap between them is
	    			// twice the inset. Doubling the inset on the grid's outer edges makes edge
	    			// gaps match. Example: 4 px inset gives 8 px between tiles and 8 px at the
	    			// edges.
	    			if (hb.getRow() == 0) {
	    				top = top * 2;
	    			}
	    			if (hb.getRow() == (rows - 1)) {
	    				bottom = bottom * 2;
	    			}
	    			if (hb.getCol() == 0) {
	    				left = left * 2;
	    			}
	    			if (hb.getCol() == (coloumns - 1)) {
	    				right = right * 2;
	    			}
	    			// The ignore flags are applied after the edge doubling, so they override it.
	    			// The all-sides flag runs first, then the horizontal-only and vertical-only
	    			// flags.
	    			if (hb.isIgnoreBorderInset()) {
	    				top = bottom = left = right = 0;
	    			}
	    			if (hb.isIgnoreBorderInsetHorizontal()) {
	    				left = right = 0;
	    			}
	    			if (hb.isIgnoreBorderInsetVertical()) {
	    				top = bottom = 0;
	    			}
	    			lp.setMargins(left, top, right, bottom);
	    	        innerLayout.setLayoutParams(lp);
	    	        // A border colour that fails to parse falls back to fully transparent instead
	    	        // of throwing, just like a missing border colour.
	    	        if (hc.getBorderColor().length() > 0) {
	    	        	try {
	    	        		button.setBackgroundColor(Color.parseColor( hc.getBorderColor().startsWith("#") ? hc.getBorderColor() : "#" + hc.getBorderColor() ));
	    	        	} catch (Exception e) {
	    	        		button.setBackgroundColor(Color.parseColor("#00000000"));
	    	        	}
	    	        } else {
	    	        	button.setBackgroundColor(Color.parseColor("#00000000"));
	    	        }
	    		}
	
                System.out.println("adding click listener: " + hb.getMethod());
			    button.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						appState.homeButtonOnClick(hb, arg0, ConferenceHomeActivity.this, Global.GAClickName.HOME);
					}
				});
	
			    // Badges start hidden and only become visible when fillBadges finds a non-zero
			    // count for the field they are stored in.
			    TextView badge = (TextView)button.findViewById(R.id.win8_button_badge);
			    badge.setVisibility(View.GONE);
			    // The first matching rule wins, and exhibitor is checked first. Schedule badges
			    // here need an exact method name, unlike the substring test used for exhibitor,
			    // personal and PUSH. When several buttons match, the last one built keeps the
			    // field.
			    if(hb.getMethod().contains("exhibitor")) {
					badge.setTag("1");
					exhibitorTag = badge;
				} else if (hb.getMethod().equals("scheduleButtonOnClick") || hb.getMethod().equals("listScheduleButtonOnClick")) {
					badge.setTag("2");
					scheduleTag = badge;
				} else if (hb.getMethod().contains("personal")) {
					badge.setTag("3");
					myEventTag = badge;
				} else if (hb.getMethod().contains("PUSH")) {
					badge.setTag("4");
					pushTag = badge;
				}
	
	    		Log.d(this.getClass().getSimpleName(), "");
	    		GridLayout.LayoutParams param = new GridLayout.LayoutParams();
	    		param.height = (hb.getRowSpan() * coloumnHeight);
	    		param.width = (hb.getColSpan() * coloumnWidth);
	    		param.setGravity(Gravity.CENTER);
	    		param.columnSpec = GridLayout.spec(hb.getCol(), hb.getColSpan());
	    		param.rowSpec = GridLayout.spec(hb.getRow(), hb.getRowSpan());
	    		button.setLayoutParams(param);
	    		grid.addView(button);
	    	}
    	}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();		
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Removing the badge listener stops Global from updating this screen while it is not in
		// front. The pause time is compared against the splash time in the next onResume.
		appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the home leaves the inner project; a back that only closed the menu does not.
		if (!isFinishing())
			return;
		if(appState.getInnerProject() != null) {
			appState.resetAllFields();
		}
		appState.setInnerProject(null);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		appState.setBadgeListener(this);

		// The splash screen, or the background refresh when splash is disabled, runs only when the
		// app was away longer than the configured splash time. After a shorter absence only the
		// badges and the timer listener are refreshed.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) 
		{
			/*
			 * Add analytics.
			 */
			appState.addBecameActive();
			
			shouldShowSplash = true;
			if (appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				// The splash screen is started with a placeholder extra under an empty key.
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(),appState);
				t.start();
			}
			
		}
		else
		{
			fillBadges();
			registerBSListener();
		}
	}

	private void registerBSListener() {
		// The timer is tied to one project. For that project the text is synced at once, and then
		// a listener keeps it updated.
		if ( appState.getProjectName().equals("project_169_2015_09_29") ) {
			Monitor mon = appState.getMonitor();
			Log.d(TAG, "onResume, bsView: " + bsView + ", bsTextTime: " + bsTextTime + ", monitor.counterIsRunning(): " + appState.getMonitor().counterIsRunning() + ", stepSecs: " + mon.getCurrentStepSeconds() + ", textStr: " + appState.secondsToTimerString(mon.getCurrentStepSeconds()));
			if (bsTextTime != null) {
			    bsTextTime.setText(appState.secondsToTimerString(mon.getCurrentStepSeconds()));
			}
			// Monitor callbacks may come from a non-UI thread, so every text update is posted
			// through runOnUiThread. A finished step resets the display to zero.
			Monitor.Listener listener = new Monitor.Listener() {
				
				@Override
				public void onCountUpReceived(final long seconds) {
			        runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			                Log.d(TAG, "run: ");
			                if (bsTextTime != null) {
			                	bsTextTime.setText(appState.secondsToTimerString(seconds));
			                }
			            }
			        });
				}

				@Override
				public void onStateChanged(Monitor.STEP newStep) {
					if(newStep == Monitor.STEP.stepDone)
					{
				        runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
					    		if(bsTextTime != null)
					    		{
									bsTextTime.setText("00:00:00");				    			
					    		}
				            }
				        });						
					}
				}
			};
			mon.registerListener(listener);
		}
	}
	
	/**
	 * Pressed-state background: the highlight colour with the configured corner radius. It is
	 * paired with normalGD in the button's StateListDrawable.
	 */
	private GradientDrawable highlightGD(HomeConfig hc, int highlight) {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(hc.getCornerRadius());
		gd.setColor(highlight);
		return gd;
	}

	private GradientDrawable normalGD(HomeConfig hc, int normal) {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(hc.getCornerRadius());
		gd.setColor(normal);
		return gd;
	}
	
	/*
	 * Menu related code.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		AppUser user = Global.getLoggedInAppUser();
		Log.d(TAG, "onCreateOptionsMenu, user: " + user + (user != null ? ", user.getProject: " + user.getProject() : "") );
		// The logged-in menu is shown only for a user tied to a project. Its logout item is
		// hidden, since logout is reached by tapping the custom action bar title.
		if (user != null && user.getProject() != null) {
			// Inflate the menu items for use in the action bar
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_logged_in_user, menu);
			ActionBarHelper.setImageFilter(menu, this);

			MenuItem signOutItem = menu.findItem(R.id.action_log_out);
            signOutItem.setVisible(false);
            
			MenuItem keyItem = menu.findItem(R.id.action_edit_credentials);
			// The credentials item shows only for the one project that uses the credentials step.
			if (user.getProjectStr().equals("project_155_2015_06_08")) {
				keyItem.setVisible(true);
			} else {
				keyItem.setVisible(false);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    System.out.println("onOptionsItemSelected(): " + item.getItemId());
		
		// Up from the home screen clears the inner project, the same way a back press that
		// finishes the activity does, and then closes this screen.
		if (item.getItemId() == android.R.id.home) {
			if(appState.getInnerProject() != null) {
				appState.resetAllFields();
			}
			appState.setInnerProject(null);
            finish();
		} else if (item.getItemId() == R.id.action_log_out) {
			logOut();
		} else if (item.getItemId() == R.id.action_edit_credentials) {
			showMovementCredentials();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true; 
	}
	
	/**
	 * Asks for confirmation before logging out. On "yes" it removes the credentials flag from the
	 * project preferences and the stored app user from the root preferences, clears the inner
	 * project, opens LoginActivity and finishes this screen; "no" only logs.
	 */
	private void logOut() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Logga ut")
			       .setMessage("Vill du verkligen logga ut?")
			       .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   System.out.println("Log out: Yes");
			        	   SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
			        	   edit.remove("movement_credentials_showed_view");
			        	   edit.commit();
			        	   
			            	// Remove app user from preferences
			        	   edit = appState.getSharedPreferencesRoot().edit();
			            	edit.remove("ACTIVE_APP_USER");
			            	edit.commit();

			        		if(appState.getInnerProject() != null) {
			        			appState.resetAllFields();
			        		}
			        		appState.setInnerProject(null);

			        		Intent intent = new Intent(ConferenceHomeActivity.this, LoginActivity.class);
			        		startActivity(intent);
			        		finish();
			           }
			       })
			       .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   System.out.println("Log out: No");
			           }
			       });
			AlertDialog dia = builder.create();
			dia.show();
	}

	private void showMovementCredentials() {
    	double inches = appState.getScreenInches(this);
        System.out.println("showMovementCredentials(), inches: " + inches);
    	// Screens of 3 inches or more show the credentials as a dialog fragment; smaller screens
    	// get a full activity instead.
    	if ( inches >= 3.0d ) {
    		// Create an instance of the dialog fragment and show it
            DialogFragment newFragment = MovementCredentialsFragment.newInstance();
            newFragment.show(getSupportFragmentManager(), "dialog");
    	} else {
    	    // start MovementCredentialsActivity on small screens
    		Intent intent = new Intent( this, MovementCredentialsActivity.class );
    		startActivity( intent );
    	}
	}

	/**
	 * Shows each badge with its count, or hides it when the count is 0. The schedule, exhibitor
	 * and my-event badges are shown only when updated notifications are enabled; otherwise they
	 * are always hidden. The push badge does not depend on that setting.
	 */
	private void fillBadges() {
	    if(appState.getSL(appState.getProjectName()).isUseUpdatedNotification()) {
	    	
	        if(scheduleTag != null && appState.getUpdatedSchemeIDs().size() > 0) {
	        	scheduleTag.setVisibility(View.VISIBLE);
	        	scheduleTag.setText(""+appState.getUpdatedSchemeIDs().size());
	        }
	        else if(scheduleTag != null) {
	        	scheduleTag.setVisibility(View.INVISIBLE);
	        }
	        
	        if( (exhibitorTag != null) && appState.getUpdatedExhibitorIDsWithLogo().size() > 0) {
	        	exhibitorTag.setVisibility(View.VISIBLE);
	        	exhibitorTag.setText(""+appState.getUpdatedExhibitorIDsWithLogo().size());
	        }
	        else if(exhibitorTag != null) {
	        	exhibitorTag.setVisibility(View.INVISIBLE);
	        }
	        
	        
	        // The my-event count adds updated schedule and exhibitor ids. Example: 2 schedule and
	        // 3 exhibitor updates show 5. The exhibitor badge above uses a different list, the
	        // updated exhibitors with a logo.
	        if ( (myEventTag != null) && (appState.getUpdatedSchemeIDs().size() + appState.getUpdatedExhibitorIDs().size()) > 0 ) {
	        	myEventTag.setVisibility(View.VISIBLE);
	        	myEventTag.setText(""+(appState.getUpdatedSchemeIDs().size() + appState.getUpdatedExhibitorIDs().size()));
	        } else if( myEventTag != null ) {
	        	myEventTag.setVisibility(View.INVISIBLE);
	        }
	    }
	    else {
	    	
	        if(scheduleTag != null) {
	        	scheduleTag.setVisibility(View.INVISIBLE);
	        }
	        
	        if( (exhibitorTag != null)) {
	        	exhibitorTag.setVisibility(View.INVISIBLE);
	        }
	        if( myEventTag != null)
	        {
	        	myEventTag.setVisibility(View.INVISIBLE);
	        }
	    }
	    
	    // The unread push count is fetched once and used for both the visibility check and the
	    // badge text.
	    int nbrNotRead = appState.getNbrOfNotReadPush();
	    Log.d("ConferenceHomeActivity", "push, not read: " + nbrNotRead);
	    if(pushTag != null && nbrNotRead > 0)
	    {
	    	pushTag.setVisibility(View.VISIBLE);
	    	pushTag.setText("" + nbrNotRead);
	    }
	    else if(pushTag != null)
	    {
	    	pushTag.setVisibility(View.INVISIBLE);
	    }
	}
	
	/**
	 * Maps known keys to localized resource strings. The match is case-sensitive ("Sponsors" is
	 * capitalized), and any other name is returned unchanged, so labels can also be written
	 * directly in the config.
	 */
	private String getHomeButtonText(String name) {			
		if(		name.equals("exhibitors")	||
				name.equals("exhibitor"))
			name =  getString(R.string.exhibitor_home_text);
    	else if(name.equals("Sponsors"))
    		name =  getString(R.string.sponsors_home_text);
    	else if(name.equals("authors"))
    		name =  getString(R.string.authors_home_text);
    	else if(name.equals("schedule"))
    		name =  getString(R.string.schedule_home_text);
    	else if(name.equals("myevent"))
    		name =  getString(R.string.my_event_home_text);
    	else if(name.equals("abstracts"))
    		name =  getString(R.string.abstract_home_text);
    	else if(name.equals("info"))
    		name =  getString(R.string.info_home_text);
    	else if(name.equals("map"))
    		name =  getString(R.string.map_home_text);
    	else if(name.equals("lecturer"))
    		name =  getString(R.string.lecturer_home_text);
    	
    	return name;
	}


	@Override
	public void badgeNumberChanged() {
		// Global may report badge changes from a background thread, and views may only be changed
		// on the UI thread, so the refresh is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fillBadges();	
			}
		});
	}
	
}
