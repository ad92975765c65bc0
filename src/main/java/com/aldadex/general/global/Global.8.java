package com.aldadex.general.global;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.webBrowser.WebBrowser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import org.joda.time.DateTime;

public class Global extends MultiDexApplication {
	
	private boolean hasPhoneSupport;
	
	private AlertDialog dialog;
	
	/**
	 * toString returns the label text, not the constant name, so MY_EVENT reports "My Meeting".
	 */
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
		
		private GAClickName(String text) {
		    this.text = text;
		  }
		
		public String toString() {
		    return text;
		  }
	}
	
	/**
	 * Dispatches scanned text by its content. Empty or null content only shows a toast when the
	 * scan was cancelled; any other result code does nothing.
	 */
	public synchronized void handleQRScan(int resultCode, String content, SlidingMenuActivity act, String projectName) {
		if (content != null && content.length() > 0) {
			// The branch order decides how mixed content is read. The attender and vCard markers
			// are checked before "@", so a vCard holding an email address is parsed as a card, and
			// text with both "@" and "tel:" opens mail.
			if (content.contains("AIM:")) {
				// Handle QR-scan

				final String attenderId = "AIM:"; 
				// The id is the text between "AIM:" and the last colon, so "AIM:123:x" gives 123.
				// A payload with no colon after the id makes the end index fall before the start
				// and throws, and a non-numeric id makes parseInt throw.
				String strId = content.substring(content.indexOf(attenderId) + attenderId.length(), content.lastIndexOf(":"));
				int id = Integer.parseInt(strId);

				System.out.println("AttenderId: " + id);

				ArrayList<NameObject> nameList = getAttendersList("qr_objects.plist", projectName);

				NameObject no = null;

				for (NameObject noTemp : nameList) {
					if (noTemp.getId() == id) {
						no = noTemp;
						break;
					}
				}

				// An id with no matching attender in the list is ignored without feedback.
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
            Toast.makeText(this, "Inget resultat", Toast.LENGTH_LONG).show();
        }
	}
	
	public synchronized void showAttender(NameObject no, final SlidingMenuActivity act) {
		System.out.println("showAttender(): " + no.getId());
        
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
		int minWidth = 400;
		// The dialog is at least 400 px wide, or screen width minus 40 on narrower screens. A 360
		// px screen gives 320.
		if (getScreenPixelsX() < 400) {
			minWidth = getScreenPixelsX() - 40;
		}
		view.setMinimumWidth(minWidth);

		Button okButton = (Button)view.findViewById(R.id.dialog_attender_cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 dialog.dismiss();
		     }
		});

		String title = no.getFirstLastName();

		TextView titleView = (TextView)view.findViewById(R.id.dialog_attender_title);
		titleView.setText(title);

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

		// The contact button appears if any one of first name, phone or email is present. Empty
		// fields are still passed to the insert screen.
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
					// Greater than 14 means API 15 and up. On those versions this extra asks the
					// contacts app to return here after saving.
					if (currentapiVersion > 14){       //Build.VERSION_CODES.ICE_CREAM_SANDWICH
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
		
		// The dialog is kept in a field, and every button handler reads that field rather than a
		// local. A later call therefore replaces the dialog those handlers dismiss or hide.
		dialog = builder.create();
		
		dialog.setView(view,0,0,0,0);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.show();
	}
	
	public void sendMail(String mail, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", mail, null));
		try {
			activity.startActivity(Intent.createChooser(intent, "Skicka mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();        		
		}
	}
	
	public void makeCall(String tel, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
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

		// Only the first card in the string is read.
		VCard vcard = Ezvcard.parse(vcardString).first();

		System.out.println("vcard: " + vcard);
		System.out.println("vcard.getStructuredName(): " + vcard.getStructuredName());
		
		String firstName = "";
		String lastName = "";
		
		// Falls back to the formatted name when there is no structured name. The first
		// space-separated token becomes the first name and the rest the last name, so "A B C"
		// gives "A" and "B C".
		if(vcard.getStructuredName() != null){
			firstName = vcard.getStructuredName().getGiven();
			lastName = vcard.getStructuredName().getFamily();
		}else{
			String full = vcard.getFormattedName().getValue();
			if(full.split(" ").length > 1){
				firstName = full.split(" ")[0].trim();
				lastName = full.replace(firstName, "").trim();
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
			
			// The phone is taken from the first number's text, then from its tel URI, and only if
			// both are null from the first URL.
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

			// Street and locality are joined with a space. Locality alone is used when there is no
			// street.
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
		
		// Null is returned only when every field came out null. Empty strings still count as
		// found.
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
		
		// The range includes both the start and end dates, so Monday to Wednesday gives three
		// entries. Only the first letter of each string is upper-cased.
		while(startDate.isBefore(endDate) || startDate.isEqual(endDate)){
			String day = startDate.toString("EEEE, d MMM");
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
		sm.attachToActivity(act, SlidingMenu.SLIDING_WINDOW);
		
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.burger_menu, null);
		
		SlideMenuConfig smc = getSlideMenuConfig(getProjectName());
		
		ArrayList<HomeButton> headerButtons = smc.getTopMenu();
		
		int headCol = getSL(getProjectName()).getColorWithName("slidingMenuHeaderBackground");
		
		RelativeLayout headerHolderLayout = (RelativeLayout)view.findViewById(R.id.sliding_menu_header_buttons_layout_holder);
		
		// -1 marks a colour that is not configured, and the resource colour is used instead.
		// Because opaque white is also -1 as an ARGB int, a configured opaque white falls back
		// too.
		if(headCol != -1){
			headerHolderLayout.setBackgroundColor(headCol);
		}else{
			headerHolderLayout.setBackgroundColor(getResources().getColor(R.color.slidingMenuHeaderBackground));
		}
		
		LinearLayout headerLayout = (LinearLayout)view.findViewById(R.id.sliding_menu_header_buttons_layout);
		
		headerLayout.removeAllViews();
		headerLayout.setWeightSum(1f);
		
		int color = getResources().getColor(R.color.white);
		// A multiply of 0 plus an add of white turns every pixel's RGB white while keeping its
		// alpha, so icons are drawn as white silhouettes.
		LightingColorFilter lc = new LightingColorFilter(0, color);
		
		// Returns to the home activity before handling the clicked button
		View.OnClickListener ocl = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				HomeButton hb = (HomeButton)v.getTag();

				System.out.println("click on: " + hb.getLocalizedText());
				
				Intent intent = new Intent(act2, ConferenceHomeActivity.class);
				// CLEAR_TOP brings back the existing home screen and closes the activities above
				// it before the button's action runs.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act2.startActivity(intent);
				
				homeButtonOnClick(hb, v, act2, GAClickName.SLIDING_MENU);
			}
		};
		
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
			// Each header button gets weight 1/n against a weight sum of 1, so n buttons share the
			// width equally. With 4 buttons each gets 0.25.
			hView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f/(headerButtons.size())));

			headerLayout.addView(hView);
		}
		
		sm.setMenu(view);
		
		ArrayList<HomeButton> list = new ArrayList<HomeButton>();	
		ArrayList<HomeButton> myEventList = smc.getMyEventMenu();
		
		// My-event items come first and are flagged as head entries, followed by the main menu
		// items.
		for(HomeButton hb : myEventList){
			hb.setHeadSlideMenu(true);
			list.add(hb);
		}
		
		ArrayList<HomeButton> hbMainList = smc.getMainMenu();

		for(HomeButton hb : hbMainList){
			list.add(hb);
		}

		RelativeLayout footerLayout = (RelativeLayout)view.findViewById(R.id.slidingMenuFooterLayout);
		
		final ListView lv = (ListView)view.findViewById(R.id.sliding_menu_list_view);
				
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
		
		ImageHelper.setImageToViewWithHideIfNotFound(smc.getBottomImageName(), "", footerImage, getDip(200), getDip(50), global);
		
		return sm;
	}
	
	/**
	 * Writes the object with Java serialization. IOException is only printed and other exceptions
	 * are dropped, so callers get no sign that the write failed.
	 */
	private synchronized void saveFileToDisk(String filename, Object file) {
		try {
			FileOutputStream fos = getFileOutputStream(filename);		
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
	
	/**
	 * Returns null when the file is missing, unreadable or holds an unknown class.
	 */
	private synchronized Object readFileFromDisk(String filename) {
		Object obj = null;
		try {
    		FileInputStream fis = getFileInputStream(filename);
            ObjectInputStream in;

			in = new ObjectInputStream(fis);
			obj = (Object)in.readObject();
	        in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public synchronized boolean getUseLocalPush() {
		// Reads the same preferences file and key that setUseLocalPush writes. The default is
		// false.
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("use_local_push", Context.MODE_WORLD_WRITEABLE);
		return preferences.getBoolean("use_local_push", false);
	}

	public synchronized void setUseLocalPush(boolean value, String projectName) {
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("use_local_push",  Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("use_local_push", value);
		editor.commit();
		
		// Turning the setting on schedules reminders for the favourites, and turning it off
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
		
		// The reminder setting is listed only when the project enables internal push for events.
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
		// Converts dp to px, rounded to the nearest pixel. 30 dp at density 1.5 gives 45.5,
		// truncated to 45.
		return (int) (pixel * scale + 0.5f);
	}
	
}
