/*
 * Builds a form of four fields for the Centuri and Medinet usernames and passwords, filled with
 * the values decrypted from the project's shared preferences. Saving encrypts each value with
 * Global's encryption, writes it under "<service>_username" and "<service>_password", and also
 * puts the plain values into Global. The static getters do the same loading into Global for code
 * that needs the credentials without the form. The fragment closes by dismissing itself when shown
 * as a dialog, or otherwise by finishing its host activity.
 */
package com.aldadex.general.movement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldadex.general.R;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;

import java.security.GeneralSecurityException;

/**
 * Asks for the user's Centuri and Medinet credentials and keeps them in the project's
 * preferences, encrypted with Global.getEncryption(). Shown as a dialog, or as the content of
 * MovementCredentialsActivity on small screens.
 */
public class MovementCredentialsFragment extends DialogFragment {

	private static final String TAG = "MovementCredentials";

	/**
	 * Prefixes of the preference keys, as in "centuri_username" and "medinet_password".
	 */
	private static final String CENTURI = "centuri";
	private static final String MEDINET = "medinet";

	// The initialisation vector of the credentials' encryption
	public static byte[] iv = {0x4d, 0x1f, 0x62, 0x37, 0x0a, 0x59, 0x2e, 0x71, 0x13, 0x48, 0x05, 0x6c, 0x3b, 0x24, 0x7e, 0x50};

	public static MovementCredentialsFragment newInstance() {
		return new MovementCredentialsFragment();
	}

	/**
	 * Loads the stored Centuri credentials into Global, and hands {username, password} to callback
	 * when there are any.
	 */
	public static void getCenturiCredentials(Global appState, Callback callback) {
		// Global is set even when nothing is stored, and then it gets two empty strings.
		String[] credentials = getCredentials(appState, CENTURI);
		appState.setCenturiUsernameAndPassowrd(credentials[0], credentials[1]);
		// The callback runs only when a username was stored and decrypted; an empty username skips
		// it.
		if (callback != null && credentials[0].length() > 0) {
			callback.onUpdate(credentials);
		}
	}

	/**
	 * Loads the stored Medinet credentials into Global, and hands {username, password} to callback
	 * when there are any.
	 */
	public static void getMedinetCredentials(Global appState, Callback callback) {
		// The same steps as for Centuri, with the medinet_ keys.
		String[] credentials = getCredentials(appState, MEDINET);
		appState.setMedinetUsernameAndPassowrd(credentials[0], credentials[1]);
		if (callback != null && credentials[0].length() > 0) {
			callback.onUpdate(credentials);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Global appState = (Global) getActivity().getApplicationContext();

		// The form is shown by itself only the first time
		SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
		// The flag is written when the view is created, before any button is pressed, so it is set
		// even when the user cancels.
		edit.putBoolean("movement_credentials_showed_view", true);
		edit.commit();

		// Only in dialog mode is there a dialog to put the title on.
		if (getShowsDialog()) {
			getDialog().setTitle("Inloggningsuppgifter");
		}

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = appState.getDip(16);
		layout.setPadding(pad, pad, pad, pad);

		// Both services are read fresh from preferences, so the fields show what was last saved,
		// or empty text.
		String[] centuri = getCredentials(appState, CENTURI);
		String[] medinet = getCredentials(appState, MEDINET);
		final EditText centuriUsername = addField(layout, "Centuri anv\u00e4ndarnamn", centuri[0], false);
		final EditText centuriPassword = addField(layout, "Centuri l\u00f6senord", centuri[1], true);
		final EditText medinetUsername = addField(layout, "Medinet anv\u00e4ndarnamn", medinet[0], false);
		final EditText medinetPassword = addField(layout, "Medinet l\u00f6senord", medinet[1], true);

		Button save = new Button(getActivity());
		save.setText(R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preferences are written first, then Global, so both hold the same text. If
				// encryption fails it is only logged, and Global still gets the new values.
				saveCredentials(appState, CENTURI, centuriUsername.getText().toString(), centuriPassword.getText().toString());
				saveCredentials(appState, MEDINET, medinetUsername.getText().toString(), medinetPassword.getText().toString());
				appState.setCenturiUsernameAndPassowrd(centuriUsername.getText().toString(), centuriPassword.getText().toString());
				appState.setMedinetUsernameAndPassowrd(medinetUsername.getText().toString(), medinetPassword.getText().toString());
				close();
			}
		});
		layout.addView(save);

		Button cancel = new Button(getActivity());
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		layout.addView(cancel);

		return layout;
	}

	/**
	 * Dismissing fits the dialog case; as the content of MovementCredentialsActivity, the activity
	 * itself has to finish.
	 */
	private void close() {
		if (getShowsDialog()) {
			dismiss();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Adds a single-line field with its hint and starting text to layout and returns it. Password
	 * fields get masked text input.
	 */
	private EditText addField(LinearLayout layout, String hint, String text, boolean password) {
		EditText field = new EditText(getActivity());
		field.setHint(hint);
		field.setText(text);
		field.setSingleLine(true);
		if (password) {
			field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		layout.addView(field);
		return field;
	}

	/**
	 * Both values go into one editor and are committed together. If encrypting either one throws,
	 * commit is never reached, so no half-saved pair is stored.
	 */
	private static void saveCredentials(Global appState, String service, String username, String password) {
		try {
			SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
			edit.putString(service + "_username", appState.getEncryption().encrypt(username));
			edit.putString(service + "_password", appState.getEncryption().encrypt(password));
			edit.commit();
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "saveCredentials: " + service, e);
		}
	}

	// {username, password}, both "" when none are stored
	private static String[] getCredentials(Global appState, String service) {
		String[] credentials = {"", ""};
		SharedPreferences pref = appState.getSharedPreferences();
		// Missing keys read as "". Decrypting happens only when a username is stored, and then the
		// password is decrypted as well.
		String username = pref.getString(service + "_username", "");
		String password = pref.getString(service + "_password", "");
		// If decrypting fails part-way, what was already decrypted stays: a bad password leaves
		// the username filled and the password "".
		try {
			if (username.length() > 0) {
				credentials[0] = appState.getEncryption().decrypt(username);
				credentials[1] = appState.getEncryption().decrypt(password);
			}
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "getCredentials: " + service, e);
		}
		return credentials;
	}
}
