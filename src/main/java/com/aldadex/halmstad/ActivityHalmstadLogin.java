/*
 * Login screen for the app. On creation it registers for GCM push on real devices, and if a user
 * JSON is stored in shared preferences it restores that user and goes straight to the home screen.
 * Otherwise, tapping the login layout posts the username and a SHA-1 hex of the password to the
 * user servlet. A returned user with weight 0 is sent to the start form (request 100) and saved
 * only when that form returns OK. Any other user is saved at once, its profile fields are copied
 * as answers into the start form, and the home screen opens.
 */
package com.aldadex.halmstad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormScrollViewActivity;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormScrollViewFragmentNew;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHalmstadLogin extends Activity {

	/**
	 * Date picker that opens on today's date and forwards the picked date to the listener set
	 * through setOnDateSetListener. That listener must be set before the user picks a date,
	 * because onDateSet calls it without a check.
	 */
	public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        private DatePickerDialog.OnDateSetListener onDateSetListener; 
        private void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener){
            onDateSetListener = listener;
        }
        
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Forward the chosen date to the registered listener
            onDateSetListener.onDateSet(view, year, month, day);
        }
    }
	
	private HalmstadGlobal appState;
	private EditText usernameText, passwordText;
	private RelativeLayout loginLayout;
	private ProgressBar loginProgress, loginModalProgress;
	/**
	 * Date fields in the user JSON use "yyyy-MM-dd". The same instance reads the stored user and
	 * the server response and writes the saved copy, so all three share that format.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_login);
		
		// The cast requires the application class to be HalmstadGlobal.
		appState = (HalmstadGlobal) getApplicationContext();
		
		registerPush();
		
		usernameText = (EditText) findViewById(R.id.login_username);
		passwordText = (EditText) findViewById(R.id.login_password);
		loginProgress = (ProgressBar) findViewById(R.id.login_progress);
		loginProgress.setVisibility(ProgressBar.INVISIBLE);
		
		loginLayout = (RelativeLayout) findViewById(R.id.login_login_layout);
		loginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		SharedPreferences sharedPref = appState.getSharedPreferences();
		// An empty default means no stored user. Any non-empty value logs in without contacting
		// the server.
		String userString = sharedPref.getString(HalmstadConstants.STORAGE_ACTIVE_USER, "");
		System.out.println("Active user: " + userString + "\nlength: " + userString.length());
		if(userString.length() > 0)
		{
			HalmstadUser halmstadUser = gson.fromJson(userString, HalmstadUser.class);
			HalmstadGlobal.setLoggedInUser(halmstadUser);
			showHomeScreen(halmstadUser);
		}
	}
	
	private void login()
	{
		loginProgress.setVisibility(ProgressBar.VISIBLE);
		final String username = usernameText.getText().toString();
		final String password = passwordText.getText().toString();
		// Sends the password as 40 lowercase hex characters of its SHA-1 digest.
		String passHex = new String(Hex.encodeHex(DigestUtils.sha1(password)));
		System.out.println("Username: " + username);
		String SERVLET_LOCATION = HalmstadConstants.baseUrl + "HalmstadUserServlet";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("login", "login");
		params.put("username", username);
		params.put("password", passHex);
		client.post(SERVLET_LOCATION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println("Login succesfull");
				System.out.println("Response: " + new String(response));
				
				loginProgress.setVisibility(ProgressBar.INVISIBLE);
				
				HalmstadUser halmstadUser = gson.fromJson(new String(response), HalmstadUser.class);
				// Weight 0 marks an incomplete profile. Such a user is not saved here;
				// onActivityResult saves it after the form returns OK.
				if(halmstadUser.getWeight() == 0)
				{
					showUserInformationDialog(halmstadUser);
				}
				else
				{
					HalmstadGlobal.setLoggedInUser(halmstadUser);
					SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
					editor.putString(HalmstadConstants.STORAGE_ACTIVE_USER, gson.toJson(halmstadUser));
					editor.commit();
					
					
					try
					{
						JSONObject userJsonObject = new JSONObject(new String(response));
						// These are parallel arrays: questionIds[i] is the form question id and
						// userKeys[i] is the JSON key read for it. For example, index 4 maps
						// "injury_bool" to the boolean "injuryLastSeason". Both arrays must keep
						// the same length and order.
						String [] questionIds = {"born", "weight", "length", "position", "injury_bool", "injury", "national_team_bool", "national_team"};
						String [] userKeys = {"born", "weight", "length", "position", "injuryLastSeason", "injuryLastSeasonType", "natTeam", "natTeamType"};
						// For example, user id 42 gives "formStart_42_".
						String formId = "formStart_" + halmstadUser.getId() + "_";
						for(int i = 0; i < questionIds.length; i++)
						{
							String key = questionIds[i];
							
							if(key.equals("born") ||
								key.equals("weight") ||
								key.equals("length") ||
								key.equals("position") ||
								key.equals("injury") ||
								key.equals("national_team"))
							{
								String serverAns = userJsonObject.getString(userKeys[i]);
								System.out.println("setFormAnswer(), formId: " + formId + ", qId: " + key + ", ans: " + serverAns);
								// Birth date is cut down to the year, so "1990-05-17" is stored as
								// "1990". Strings shorter than four characters are stored
								// unchanged.
								if(key.equals("born") && serverAns.length() >= 4)
								{
									appState.setFormAnswer(formId, key, serverAns.substring(0, 4));
								}
								else
									appState.setFormAnswer(formId, key, serverAns);
							}
							else if(key.equals("injury_bool") || key.equals("national_team_bool"))
							{
								String serverAnsStr = "";
								// Booleans are stored as the localized yes or no text rather than
								// true or false.
								if(userJsonObject.getBoolean(userKeys[i]))
									serverAnsStr = getString(R.string.yes);
								else
									serverAnsStr = getString(R.string.no);
								System.out.println("setFormAnswer(), formId: " + formId + ", qId: " + key + ", ans: " + userJsonObject.getBoolean(userKeys[i]) + ", ansStr: " + serverAnsStr);
								appState.setFormAnswer(formId, key, serverAnsStr);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					showHomeScreen(halmstadUser);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				System.out.println("OnFail: " + statusCode + ", Throw: " + throwable);
				loginProgress.setVisibility(ProgressBar.INVISIBLE);
				// Only status 400 is reported as wrong credentials; every other failure gets the
				// generic message.
				if(statusCode == 400)
				{
					Toast.makeText(appState, getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(appState, getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void registerPush()
	{
		String deviceName = android.os.Build.PRODUCT;
		System.out.println("Device: " + deviceName);
		// Push registration is skipped on emulators
		if(!deviceName.equals("sdk_x86") && !deviceName.equals("sdk") && !deviceName.equals("full_x86"))
		{
			// These check GCM support and the manifest setup before any register or unregister
			// call.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
			final String regId = GCMRegistrar.getRegistrationId(this);
			
			// If a push id was stored earlier but GCM has no registration id, this unregisters and
			// then registers again after 10 seconds. The sleep runs on a separate thread so the UI
			// thread is not blocked.
			if(!appState.getSharedPreferencesRoot().getString("push_id", "").equals("") && regId.equals(""))
			{
				GCMRegistrar.unregister(this);
				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						super.run();
						try
						{
							sleep(10000);
							GCMRegistrar.register(getBaseContext(), "YOUR_GCM_SENDER_ID");
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				};
				t.start();
			}
			else
			{
				// With no stored id and no GCM id this registers directly. If GCM already has an
				// id, nothing is done.
				if(regId.equals(""))
				{
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				}
				else
				{
					System.out.println("---------Already registered");
				}
			}
		}
	}
	
	private void showHomeScreen(HalmstadUser halmstadUser)
	{
		System.out.println("showHomeScreen()");
		Intent i = new Intent(appState, HalmstadHomeActivity.class);
		startActivity(i);
		appState.setLatestPause(System.currentTimeMillis());
		// Finishing removes the login screen, so Back from the home screen does not return here.
		finish();
	}
	
	private AlertDialog dialog;
	private EditText firstNameEdit, lastNameEdit, teamEdit;
	private Date birthDate;
	private TextView birthdayText;
	/**
	 * Formats only the four-digit year of a date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
	private Spinner genderSpinner, weightSpinner;
	
	@SuppressWarnings("deprecation")
	private void showUserInformationDialog(HalmstadUser halmstadUser)
	{
		System.out.println("Locale: " + HalmstadGlobal.sDefSystemLanguage);
		Intent surveyIntent = new Intent(this, HalmstadFormScrollViewActivity.class);
		// Any system language other than "sv" gets the default start form.
		if(HalmstadGlobal.sDefSystemLanguage.equals("sv"))
		{
			surveyIntent.putExtra("form_name", "form_start_sv.plist");
		}
		else
			surveyIntent.putExtra("form_name", "form_start.plist");
		surveyIntent.putExtra("form_type", 1);
		surveyIntent.putExtra("form_title", "Uppgifter");
		surveyIntent.putExtra("TYPE", HalmstadFormScrollViewFragmentNew.TYPE_USER_INFORMATION);
		surveyIntent.putExtra("user", halmstadUser);
		// The user is set in HalmstadGlobal before the form opens, and onActivityResult saves
		// whatever user HalmstadGlobal holds when the form returns.
		HalmstadGlobal.setLoggedInUser(halmstadUser);
		startActivityForResult(surveyIntent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult(): " + requestCode + ", " + resultCode);
		if(requestCode == 100)
		{
			if(resultCode == RESULT_OK)
			{
				System.out.println("Result ok");
				SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
				// Persisting the user here lets the next onCreate skip login.
				editor.putString(HalmstadConstants.STORAGE_ACTIVE_USER, gson.toJson(HalmstadGlobal.getLoggedInUser()));
				editor.commit();
				showHomeScreen(HalmstadGlobal.getLoggedInUser());
			}
			else if(resultCode == RESULT_CANCELED)
			{
				System.out.println("Result canceled");
			}
		}
	}
	
	private void fillGenderSpinner()
	{
		ArrayList<String> genderList = new ArrayList<String>();
		genderList.add(getString(R.string.male));
		genderList.add(getString(R.string.female));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(adapter);
	}
	
	private void fillWeightSpinner()
	{
		ArrayList<Integer> weightList = new ArrayList<Integer>();
		// This adds 121 values, from 30 (i = 0) to 150 (i = 120).
		for(int i = 0; i <= 120; i++)
		{
			weightList.add(30 + i);
		}
		
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, weightList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weightSpinner.setAdapter(adapter);
	}

}
