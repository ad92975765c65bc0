/*
 * Signs a user in, either by restoring a user record saved in shared preferences when the screen
 * opens or by posting the typed credentials to the login servlet and building an AppUser from the
 * JSON reply. A successful login makes that user the logged-in one and saves its JSON under
 * ACTIVE_APP_USER, so the next onCreate skips the form. In client mode the user's project zip is
 * then fetched with the same AsyncHttpClient, written to root storage and unpacked by Decompress
 * before the home screen opens; otherwise the home screen opens at once. The progress dialog lives
 * in a field so the download and unpack callbacks can dismiss it.
 */
package com.aldadex.general.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.Project;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.zipper.Decompress;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {

	private final String TAG = "LoginActivity";

	private Global appState;
	private EditText teamEdit, firstNameEdit, lastNameEdit, usernameText, passwordText;

	private TextView birthdayText;
	private Date birthDate;
	private Spinner genderSpinner, weightSpinner;

	private RelativeLayout loginLayout;
	private LinearLayout passwordLayout;

	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

	private ProgressBar loginProgress;
	/**
	 * One client serves both the login POST and the zip GET; only the GET is passed this activity
	 * as its context, which is what cancelRequests(LoginActivity.this, true) targets.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Assigned in downloadProject only after the GET is issued; the callbacks read it later, which
	 * is why the unpack and error paths check it for null.
	 */
	private AlertDialog dialog;
	private ProgressBar loginModalProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		appState = (Global) getApplicationContext();
		mClient.setLoggingEnabled(false);
		ImageView logo = (ImageView) findViewById(R.id.login_logo);
		// Screens under 4.5 inches get a 20dp margin on each side of the logo.
		if (appState.getScreenInches(this) < 4.5) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logo.getLayoutParams();
			int marg = appState.getDip(20);
			lp.setMargins(marg, marg, marg, marg);
		}

		usernameText = (EditText) findViewById(R.id.login_username);
		passwordText = (EditText) findViewById(R.id.login_password);
		loginProgress = (ProgressBar) findViewById(R.id.login_progress);

		passwordLayout = (LinearLayout) findViewById(R.id.login_password_layout);
		loginProgress.setVisibility(View.INVISIBLE);
		// Enter or D-pad center starts the login on key down and consumes it; any other key or
		// action returns false and is handled normally.
		View.OnKeyListener enterListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						login();
						return true;
					}
				}
				return false;
			}
		};

		// In password-only mode the password row is hidden and the username field holds the
		// password, so it gets the enter listener instead.
		if (appState.getSL().isUseOnlyPasswordInClient()) {
			passwordLayout.setVisibility(View.GONE);
			usernameText.setOnKeyListener(enterListener);
		}
		else {
			passwordText.setOnKeyListener(enterListener);
		}

		loginLayout = (RelativeLayout) findViewById(R.id.login_login_layout);
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// An empty default means no saved user and the form stays; a saved record that fails to
		// parse is only printed, leaving the form up as well.
		String json = appState.getSharedPreferencesRoot().getString("ACTIVE_APP_USER", "");
		System.out.println("Active user: " + json + "\nlength: " + json.length());
		if (json.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				AppUser user = new AppUser(jsonObj);
				Global.setLoggedInAppUser(user);
				showHomeScreen(user, appState.getSL().isClient());
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void login() {
		loginProgress.setVisibility(View.VISIBLE);
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();
		// In password-only mode the same text from the username field is sent both as username
		// and, hashed, as password.
		if (appState.getSL().isUseOnlyPasswordInClient()) {
			password = usernameText.getText().toString();
		}
		// The SHA-1 digest is 20 bytes, hex-encoded as 40 lowercase characters; only this hash is
		// sent, never the plain text.
		String passSha1 = new String(Hex.encodeHex(DigestUtils.sha1(password)));
		System.out.println("Username: " + username);
		String url = "https://www.conference-server.example/kas/AppUserServlet";
		RequestParams params = new RequestParams();
		params.put("login", "login");
		params.put("username", username);
		params.put("password", passSha1);
		// Client projects ask the servlet to return the user for a client_id; other builds send
		// the project name instead.
		if (appState.getSL(appState.getProjectName()).isClient()) {
			params.put("get_user", "get_user");
			params.put("client_id", appState.getProjectName());
		}
		else {
			params.put("project", appState.getProjectName());
		}
		mClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println("Login succesfull");
				System.out.println("Response: " + new String(response));
				loginProgress.setVisibility(View.INVISIBLE);
				// The handler's success path also covers other 2xx codes; only 200 is parsed,
				// anything else is reported as wrong credentials.
				if (statusCode == 200) {
					try {
						JSONObject json = new JSONObject(new String(response));
						AppUser user = new AppUser(json);
						Global.setLoggedInAppUser(user);
						// commit() writes synchronously, so the user is saved before the download
						// starts or the home screen opens.
						SharedPreferences.Editor edit = appState.getSharedPreferencesRoot().edit();
						edit.putString("ACTIVE_APP_USER", user.toJSON().toString());
						edit.commit();
						if (appState.getSL().isClient()) {
							downloadProject(user);
						}
						else {
							showHomeScreen(user, false);
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(appState, getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(appState, getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				System.out.println("OnFail: " + statusCode + ", Throw: " + e);
				loginProgress.setVisibility(View.INVISIBLE);
				// A 400 reply means rejected credentials; any other failure, such as a network
				// error, gets the generic message.
				if (statusCode == 400) {
					Toast.makeText(appState, getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(appState, getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void downloadProject(final AppUser user) {
		final Project proj = user.getProject();
		appState.addEvent(Global.GAClickName.PROJECT, "download", proj.getTitle()); // Send GA category=project action=download label=title

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
		// Tapping the dialog body is the only way to abort: it cancels the download and closes the
		// dialog.
		dialogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClient.cancelRequests(LoginActivity.this, true);
				dialog.dismiss();
			}
		});
		final TextView title = (TextView) dialogView.findViewById(R.id.dialog_progress_text);
		final ProgressBar pb = (ProgressBar) dialogView.findViewById(R.id.dialog_progress_progress);
		pb.setProgress(0);
		title.setText("Ansluter...\nKlicka för att avbryta.");
		// The archive lives at servers/<name>/<name>.zip, the project name used twice.
		String zipFile = "https://www.conference-server.example/servers/" + proj.getName() + "/" + proj.getName() + ".zip";
		System.out.println("Download zipFile: " + zipFile);
		mClient.get(this, zipFile, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Example: 2,621,440 of 10,485,760 bytes gives 25 percent, shown as
				// 2.50MB/10.00MB.
				int percent = (int) ((bytesWritten * 1.0 / totalSize) * 100.0);

				// The bar and text change only when the whole percent changes, so the many
				// progress callbacks cause at most about a hundred redraws.
				if (pb.getProgress() != percent) {
					Log.d(TAG, "onProgress, reload() - " + percent + "%");
					pb.setProgress(percent);
					double written = bytesWritten / 1024f / 1024f;
					double total = totalSize / 1024f / 1024f;
					title.setText("Laddar ned...\n(" + String.format("%.2f", written) + "MB/" + String.format("%.2f", total) + "MB)\nKlicka för att avbryta.");
				}
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "onCancel()");
				super.onCancel();
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.d(TAG, "onStart()");
				// The bar switches to a determinate 0 to 100 scale once the transfer begins.
				pb.setIndeterminate(false);
				pb.setMax(100);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable e) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				// Unpacking reports no progress here, so the bar goes back to indeterminate.
				title.setText("Packar upp...");
				pb.setIndeterminate(true);
				
				System.out.println("onSuccess() - statusCode: " + statusCode);
				System.out.println("Headers: ");
				Date lastMod = null;
				String contentType = "";
				// Last-Modified is parsed in the English RFC 1123 form, for example "Tue, 15 Nov
				// 1994 08:12:31 GMT"; it and Content-Type are only logged.
				for (Header head : headers) {
					System.out.println("Head: " + head.getName() + " - " + head.getValue());
					if (head.getName().equalsIgnoreCase("last-modified")) {
						SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
						try {
							lastMod = sdf.parse(head.getValue());
						}
						catch (ParseException e) {
							e.printStackTrace();
						}
					}
					else if (head.getName().equalsIgnoreCase("Content-Type")) {
						contentType = head.getValue();
					}
				}
				System.out.println("Last-modified zip: " + lastMod);
				System.out.println("Content-Type: " + contentType);
				
				try {
					// A failure to create the file is only printed; the write below is still tried
					// and reports its own error.
					File file = appState.getRootFile(proj.getName() + ".zip");
					System.out.println("File: " + file.getAbsolutePath());
					file.createNewFile();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// The whole archive arrives as one byte array and is written in a single call;
					// finally closes the stream even if the write throws.
					OutputStream f = appState.getRootFileOutputStream(proj.getName() + ".zip");
					try {
						f.write(data);
					} finally {
						f.close();
					}
					// The zip is looked up again by its full root-storage path, and unpacking
					// starts only if it exists.
					String zipFile = appState.getRootStoragePath() + "/" + proj.getName() + ".zip";
					if (new File(zipFile).exists()) {
						String unzipLocation = appState.getRootStoragePath() + "/" + proj.getName() + "/";
						// The target folder, root storage path plus project name, is created
						// before unpacking writes into it.
						new File(unzipLocation).mkdirs();
						// The toast and the screen change are posted with runOnUiThread, so they
						// run on the UI thread whichever thread Decompress calls back on.
						new Decompress(zipFile, unzipLocation, appState, true, true, new Decompress.DecompressListener() {
							@Override
							public void onDecompressFailed() {
								System.out.println("onDecompressFailed, project: " + proj);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(appState, R.string.meeting_not_downloaded, Toast.LENGTH_SHORT).show();
									}
								});
								if (dialog != null) {
									dialog.dismiss();
								}
							}

							@Override
							public void onDecompressCompleted() {
								System.out.println("onDecompressCompleted, adding project: " + proj);
								// The project is recorded as downloaded before the home screen is
								// shown.
								appState.addDownloadedProjectToList(proj);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showHomeScreen(user, true);
									}
								});
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).start();
					}
				}
				catch (FileNotFoundException e) {
					// Any file error closes the dialog; being non-cancelable, it would otherwise
					// stay on screen.
					e.printStackTrace();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
		System.out.println("Download proj: " + proj.getTitle() + ", name: " + proj.getName());
		// The dialog is built after the request is sent; the callbacks only run later, by which
		// time the field is set.
		dialog = builder.create();
		dialog.setView(dialogView, 0, 0, 0, 0);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// 80 percent of the screen width, capped at 600dp: a 1000 px wide screen gives 800 px
		// unless 600dp is fewer pixels.
		int width = (int) (appState.getScreenPixelsX() * 0.8);
		if (width > appState.getDip(600)) {
			width = appState.getDip(600);
		}
		lp.width = width;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Back and outside taps do not close the dialog; only a tap on its view cancels.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		// The size is applied after show(), once the dialog's window exists.
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Clears global state, sets the user's project, checks favorite files and notes and records
	 * the current time as the latest pause before opening the home screen; finish() takes the
	 * login screen off the back stack.
	 */
	private void showHomeScreen(AppUser user, boolean isClient) {
		appState.resetAllFields();
		appState.setInnerProject(user.getProject());
		BackgroundThread.checkFavoriteFilesAndNotes(appState);
		System.out.println("showHomeScreen()");
		appState.setLatestPause(System.currentTimeMillis());
		Intent intent = new Intent(this, ConferenceHomeActivity.class);
		startActivity(intent);
		this.finish();
	}
}
