/*
 * Signs a CME user in, either silently from user JSON saved in shared preferences under
 * ACTIVE_CME_USER or through the username and password form posted to the server. Both paths set
 * the global logged-in user, start the global fetch of restricted projects and end in forward().
 * forward() either just closes the screen when it was opened with FROM_SCHEDULE, or replaces it
 * with the projects list. A form login also writes the user back to preferences, and
 * onActivityResult re-saves the global user for request code 100. The about menu item loads
 * cme_info.html from a file or raw resource and opens it in ExhibitorInner.
 */
package com.aldadex.general.cme;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.projects.CMEProjectsListView;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/*
 * läs in från sharedPreferences (objekt av CMEUser). Om denna refererar till (har data om) en 
 * korrekt användare kommer denna gå direkt till projektet. Annars kommer login-fönstret att
 * visas.
 */
public class CMELoginActivity extends SlidingMenuActivity {
	/**
	 * Intent extra key read in onCreate; when true, forward() only finishes, so the screen that
	 * launched this one shows again.
	 */
	public static final String FROM_SCHEDULE = "from_schedule"; 
	
	private Global appState;
	/**
	 * The stored user is both written and read with this date-only format, so the saved JSON and
	 * its parsing must keep to the same pattern; the projects list uses its own format that
	 * includes the time.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	private AlertDialog dialog;
	private ProgressBar loginProgress;
	// determinates where the user came from. If it came from the schedule the activity just finishes
	// instead of going into the CME Projects list view.
	private boolean fromSchedule;
	
	// UI references
	private EditText usernameText, passwordText;
	private RelativeLayout loginLayout, forgotLoginLayout, createLoginLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cme_login);
		// bundle
		Bundle receiveBundle = getIntent().getExtras();
		if (receiveBundle != null) {
			// A missing extra leaves the default false, so a plain launch goes on to the projects
			// list.
			fromSchedule = receiveBundle.getBoolean(FROM_SCHEDULE, false);
		}
		// action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle("");
		
		appState = (Global) getApplicationContext();
		
		usernameText = (EditText) findViewById(R.id.login_username);
		passwordText = (EditText) findViewById(R.id.login_password);
		loginProgress = (ProgressBar) findViewById(R.id.login_progress);
		// Stays hidden until login() starts a request; both response callbacks hide it again.
		loginProgress.setVisibility(View.INVISIBLE);
		loginLayout = (RelativeLayout) findViewById(R.id.login_login_layout);
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		passwordText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Reacting only to ACTION_DOWN keeps the matching ACTION_UP from posting a second
				// login; returning true consumes the Enter key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					login();
					ret = true;
				}
				return ret;
			}
		});
		
		// try to get user from preferences and log the user in
		String userJson = appState.getSharedPreferences().getString("ACTIVE_CME_USER", "");
		System.out.println("Active user: " + userJson + "\nlength: " + userJson.length());
		// The empty default means no saved user; any non-empty string is parsed as user JSON, and
		// both the restricted-projects and user-info fetches start before leaving.
		if (userJson.length() > 0) {
			CMEUser user = gson.fromJson(userJson, CMEUser.class);
			Global.setLoggedInCMEUser(user);
			appState.fetchCMERestrictedProjects(user);
			appState.fetchCMEUserInfo(user);
			// finish() inside forward() does not stop this method, so the listeners below are
			// still wired on the closing activity.
			forward();
		}
		
		forgotLoginLayout = (RelativeLayout) findViewById(R.id.forgot_login_layout);
		forgotLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.openBrowser(
						"https://www.cme-portal.example/kas/CMEUserLogin?box_state=forgot", 
						"Glömt lösenord", 
						CMELoginActivity.this);
			}
		});
		
		createLoginLayout = (RelativeLayout) findViewById(R.id.create_login_layout);
		createLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.openBrowser(
						"https://www.cme-portal.example/kas/CMEUserLogin?box_state=register", 
						"Nytt konto", 
						CMELoginActivity.this);
			}
		});
	}
	
	/*
	 * Posts the username and the SHA1 hex of the password to kas/CMEAppUser.
	 * On status 200 the body is the CMEUser as JSON, which is then stored as the logged in user.
	 */
	private void login() {
		// show progress
		loginProgress.setVisibility(View.VISIBLE);
		
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();
		// Lowercase hex of the SHA-1 digest of the password's UTF-8 bytes, always 40 characters;
		// for "abc" it is a9993e364706816aba3e25717850c26c9cd0d89d. This goes to the server in
		// place of the typed password.
		String passSha1 = new String(Hex.encodeHex(DigestUtils.sha1(password)));
		System.out.println("Username: " + username);
		String url = "https://www.cme-portal.example/kas/CMEAppUser";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The login=login pair marks this post as a login request on the shared endpoint, the same
		// pattern the projects list uses with get_cme_points and get_answers.
		params.put("login", "login");
		params.put("username", username);
		params.put("password", passSha1);
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println("fetch succesfull");
				System.out.println("Response, status code: " + statusCode + ", resp: " + new String(response));
				loginProgress.setVisibility(View.INVISIBLE);
				// Any success status other than 200 is shown as a wrong password; only a 200 body
				// is parsed as a user.
				if (statusCode != 200) {
					Toast.makeText(
							CMELoginActivity.this, 
							getString(R.string.wrong_password), 
							Toast.LENGTH_SHORT
					).show();
				}
				else {
					// get user
					CMEUser user = gson.fromJson(new String(response), CMEUser.class);
					Global.setLoggedInCMEUser(user);
					
					// put user to shared preferences
					SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
					edit.putString("ACTIVE_CME_USER", gson.toJson(user));
					edit.commit();
					
					appState.fetchCMERestrictedProjects(user);
					
					forward();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				System.out.println("OnFail: " + statusCode + ", Throw: " + e);
				// hide progress
				loginProgress.setVisibility(View.INVISIBLE);
				// A 400 is reported as a wrong username or password; every other failure gets the
				// generic could-not-log-in toast.
				if (statusCode == 400) {
					Toast.makeText(appState, "Fel användarnamn/lösenord", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(appState, "Kunde inte logga in", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * CMEProjectsListView reads the user from Global, so setLoggedInCMEUser must run before this.
	 * With fromSchedule a toast confirms the login before finishing.
	 */
	private void forward() {
		if (fromSchedule) {
			Toast.makeText(appState, "Du är nu inloggad", Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			finish();
			Intent intent = new Intent(CMELoginActivity.this, CMEProjectsListView.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult(): " + requestCode + ", " + resultCode);
		// Only request code 100 with RESULT_OK saves; it writes whatever user Global currently
		// holds under the same key the login path uses.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				System.out.println("Result ok");
				// update sharedpreferences with the newely logged in user
				SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
				edit.putString("ACTIVE_CME_USER", gson.toJson(Global.getLoggedInCMEUser()));
				edit.commit();
			}
			else if (resultCode == RESULT_CANCELED) {
				System.out.println("Result canceled");
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Records the pause time that CMEProjectsListView.onResume compares against to decide
		// whether to show the splash again.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	// Action bar droplist two
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_cme_projects, menu);
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_about_cme) {
			// read the html file and connect it with a exhibitor object
			try {
				// A file with this name is preferred; otherwise the raw resource of the same name
				// is used, and a resource ID of 0 means there is none.
				File f = appState.getFile("cme_info.html");
				StringBuilder sb = new StringBuilder();
				InputStream is = null;
				if (f != null && f.exists() && f.isFile()) {
					is = new FileInputStream(f);
				}
				else {
					int resID = appState.getResourceIDFromRaw("cme_info.html");
					if (resID != 0) {
						is = getResources().openRawResource(resID);
					}
				}
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr, 8 * 1024);
				// readLine strips line breaks, so the HTML lines are joined with no newline
				// between them.
				while (true) {
					String test = br.readLine();
					if (test == null) {
						break;
					}
					sb.append(test);
				}
				String content = sb.toString();
				
				isr.close();
				is.close();
				br.close();
				
				// The HTML text goes into the info field of an ExhibitorObject and is passed with
				// fromAbout set to true.
				ExhibitorObject eo = new ExhibitorObject();
				eo.setE_info(content);
				
				Intent intent = new Intent(CMELoginActivity.this, ExhibitorInner.class);
				intent.putExtra("exh", eo);
				intent.putExtra("fromAbout", true);
				startActivity(intent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Every item, the about item included, still falls through to the base class.
		return super.onOptionsItemSelected(item);
	}
}
