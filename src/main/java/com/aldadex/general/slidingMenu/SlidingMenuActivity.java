/*
 * An app-wide base activity that attaches a sliding side menu through the Global application
 * object unless the project settings hide it, and can draw a settings-driven custom action bar. It
 * sends the burger item, Up and Back either to the menu or to finish(), and passes barcode scan
 * results back to Global. It also wraps runtime permissions: each permission gets an "already
 * asked" flag in shared preferences, requestPerms asks the system only for unflagged missing
 * permissions, and onRequestPermissionsResult reports the outcome to the callback that the last
 * requestPerms call stored. onCreate reads the settings flags, and onPostCreate then builds the
 * menu that the menu and back handlers use.
 */
package com.aldadex.general.slidingMenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.permissions.PermissionCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class SlidingMenuActivity extends AppCompatActivity {
	private final static String TAG = "SlidingMenuActivity";
	private SlidingMenu slidingMenu;
	private Global appState;
	private boolean isPortal;
	/**
	 * Read once in onCreate; when true, onPostCreate never builds slidingMenu and
	 * onPrepareOptionsMenu adds no burger item, so both stay absent for the activity's lifetime.
	 */
	private boolean useHideSlider;
	private View coordinatorLayoutView;
	public static final int REQUEST_PERMISSION_OPEN_INFO = 100;
	public final static int REQUEST_PERMISSION_NONE = 1;

	/**
	 * Replaced by every requestPerms call and read in onRequestPermissionsResult, so only the most
	 * recent caller hears the result; it is null until requestPerms first runs.
	 */
	private PermissionCallback pc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = ((Global) getApplicationContext());
		// Both flags come from the settings of the current project name, while setActionBarTitle
		// reads the no-argument getSL().
		isPortal = appState.getSL(appState.getProjectName()).isPortal();
		useHideSlider = appState.getSL(appState.getProjectName()).isUseHideSlider();

		// An elevation of zero removes the shadow under the action bar.
		getSupportActionBar().setElevation(0);
	}

	/**
	 * With the custom nav bar setting on, this inflates a layout, chooses logo and/or text from
	 * the settings, renders it to a bitmap one screen width wide and getDip(75) high, and uses
	 * that as the bar background. With the setting off, only the normal title is set.
	 */
	protected void setActionBarTitle(String title) {
		final ActionBar bar = getSupportActionBar();
		SettingsList p = appState.getSL();
		if(p.isUseRKDesignNavBar()) {
			LayoutInflater inflater = LayoutInflater.from(appState);
			View back = inflater.inflate(R.layout.clinic_custom_action_bar,null,false);
			Log.d(TAG, "setActionBarTitle, title: "+title);
			TextView titleText = (TextView) back.findViewById(R.id.title_text);
			titleText.setText(title);
			TextView textRight = (TextView) back.findViewById(R.id.text_right);
			LinearLayout ruler = (LinearLayout) back.findViewById(R.id.ruler);
			ImageView leftLogo = (ImageView) back.findViewById(R.id.logo_left);
			Log.d(TAG, "setActionBarTitle, isUseOnlyTopLogo: "+p.isUseOnlyTopLogo()+", isUseOnlyTopTitle: "+p.isUseOnlyTopTitle());
			// Logo-only mode hides the ruler and the right text, then adds a CENTER_HORIZONTAL
			// rule to the logo's RelativeLayout params.
			if(p.isUseOnlyTopLogo()) {
				ruler.setVisibility(View.GONE);
				textRight.setVisibility(View.GONE);
				leftLogo.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLogo.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				leftLogo.setLayoutParams(layoutParams);
			}
			else {
				// An empty top title falls back to the app name resource.
				if(appState.getSL().getTopTitle().length() > 0) {
					textRight.setText(appState.getSL().getTopTitle());
				}
				else {
					textRight.setText(getString(R.string.app_name));
				}
			}
			// Runs after the logo block, so if both flags are set this one wins: the logo is
			// hidden again and the right text is shown centred.
			if(p.isUseOnlyTopTitle()) {
				ruler.setVisibility(View.GONE);
				textRight.setVisibility(View.VISIBLE);
				leftLogo.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textRight.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				textRight.setLayoutParams(layoutParams);
			}

			// Render the custom bar into a bitmap and use it as the action bar background
			back.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			Log.d(TAG, "setActionBarTitle, screenPixelsX: "+appState.getScreenPixelsX() );
			// The inflated view is never attached to a window, so it has no size until it is
			// measured and laid out by hand. Without these steps the drawing cache would have
			// nothing to draw.
			back.measure(View.MeasureSpec.makeMeasureSpec(appState.getScreenPixelsX(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(appState.getDip(75), View.MeasureSpec.EXACTLY));
			back.layout(0, 0, appState.getScreenPixelsX(), appState.getDip(75));
			back.setDrawingCacheEnabled(true);
			back.buildDrawingCache();
			Bitmap bitmap = back.getDrawingCache();
			Log.d(TAG, "setActionBarTitle navbar, w: "+appState.getScreenPixelsX()+", h: "+appState.getDip(75));
			Log.d(TAG, "setActionBarTitle bitmap, w: "+bitmap.getWidth()+", h: "+bitmap.getHeight());
			// The title text is baked into the background image, so the built-in title is switched
			// off to avoid drawing it twice.
			bar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			bar.setDisplayShowTitleEnabled(false);
		} else {
			bar.setTitle(title);
		}
	}

	/**
	 * Callable only when useHideSlider is false, since slidingMenu is null otherwise.
	 */
	public void hideSlidingMenu() {
		slidingMenu.showContent(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		if(!useHideSlider) {
			// slidingMenu is assigned only here, so every use of it needs useHideSlider to be false.
			slidingMenu = appState.addSlidingMenuToActivity(this);
		}
		System.out.println("SlidingMenuActivity, isPortal: "+isPortal);
		System.out.println("SlidingMenuActivity, useHideSlider: "+useHideSlider);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

			// onPrepareOptionsMenu can run many times; the findItem check keeps a single burger
			// item, added with order 100 and always shown as an action.
			if(!useHideSlider) {
				if(menu.findItem(R.id.action_burger_menu) == null) {
					MenuItem item = menu.add(Menu.NONE, R.id.action_burger_menu, 100, "");
					item.setIcon(R.drawable.action_bar_menu_burger);
					MenuItemCompat.setShowAsAction(item,
							MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				}
			}
			ActionBarHelper.setImageFilter(menu, this);

			//Lägg till filter på arrow_back pil ( home as up )
			int color = getResources().getColor(R.color.navigationButtonFront);
			LightingColorFilter lc = new LightingColorFilter(0, color);
			Drawable d = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			d.mutate().setColorFilter(lc);
			getSupportActionBar().setHomeAsUpIndicator(d);


		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the burger and Up items, which are handled here. Any other item takes
		// whatever the superclass returns.
		boolean result = true;

		// The burger item toggles the menu: it opens the menu when closed and shows the content
		// when open.
		if (!useHideSlider && item.getItemId() == R.id.action_burger_menu) {
			if(!slidingMenu.isMenuShowing())
				slidingMenu.showMenu(true);
			else
				slidingMenu.showContent(true);
		} else if (item.getItemId() == android.R.id.home) {
			finish(); // "Up" pressed from within the detail view
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// An open menu is closed first, so Back leaves the activity only when the menu is hidden
		// or absent.
		if(!useHideSlider && slidingMenu.isMenuShowing())
			slidingMenu.showContent();
		else
			super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("onActivityResult: "+requestCode+", result: "+resultCode);
		// parseActivityResult returns null for request codes that the scanner did not start, so
		// other results only reach super. For scanner results, resultCode is passed on and the
		// contents can be null on cancel.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			String scannedData = scanResult.getContents();
			appState.handleQRScan(resultCode,scannedData,this,appState.getProjectName());
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(getLocalClassName(), "onRequestPermissionsResult(), result: " + grantResults);
		boolean allowed = true;
		for(final String perm : permissions) {
			if(!hasPermission(perm)) {
				allowed = false;
				boolean showRationale = shouldShowRequestPermissionRationale(perm);
				if (!showRationale) {

					String permsStr = "";
					// The labels come from every requested permission, not only the missing ones.
					// A name that cannot be resolved adds an empty label.
					for(int i = 0; i < permissions.length; i++) {
						String read = getPermissionLabel(permissions[i],getPackageManager());
						permsStr += read;
						if(i < permissions.length - 1) {
							permsStr += ", ";
						}
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Rättigheter")
							.setMessage("För att använda den här funktionen måste du tillåta följande rättigheter: " + permsStr)
							.setPositiveButton("Till inställningar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivityForResult(intent, 0);
								}
							})
							.setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
					AlertDialog dia = builder.create();
					dia.show();
				}
			}
		}
		if (allowed) {
			if (pc != null) {
				// The Runnable runs at once on the calling thread, so the callback fires before
				// super is called.
				Runnable run = new Runnable() {
					@Override
					public void run() {
						pc.permissionGranted();
					}
				};
				run.run();
			}
		} else {
			if (pc != null) {
				Runnable run = new Runnable() {
					@Override
					public void run() {
						pc.permissionNotGranted();
					}
				};
				run.run();
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	// Runtime permissions are only requested above API 22
	public boolean canMakeSmores(){
		return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	/**
	 * Below API 23 permissions are granted at install, so this returns true without checking.
	 */
	public boolean hasPermission(String permission) {

		if(canMakeSmores()) {
			if(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		else {
			return true;
		}
		return false;
	}

	/**
	 * Returns false at the first permission not granted. An empty array, or any array below API
	 * 23, gives true.
	 */
	public boolean hasPermissions(String[] permissions) {
		if(canMakeSmores()) {
			for (String p : permissions) {
				if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean shouldWeAsk(String permission) {
		// A permission with no stored flag defaults to true, so a permission that has never been
		// marked counts as askable.
		return (appState.getSharedPreferences().getBoolean(permission, true));
	}

	private void markAsAsked(String permission) {
		// commit() writes synchronously, so the flag is stored before the system dialog appears.
		appState.getSharedPreferences().edit().putBoolean(permission, false).commit();
	}

	/**
	 * Returns the permission's display label, or an empty string after printing the stack trace
	 * when the name is unknown.
	 */
	private String getPermissionLabel(String permission, PackageManager packageManager) {
		String result = "";
		try {
			PermissionInfo pi;
			pi = packageManager.getPermissionInfo(permission, 0);
			result += pi.loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void clearMarkAsAsked(String permission) {
		appState.getSharedPreferences().edit().putBoolean(permission, true).commit();
	}

	/**
	 * Keeps the missing permissions that are not flagged as asked. Example: wanted {A, B} with A
	 * held and B missing and never asked gives [B].
	 */
	public ArrayList<String> checkIfShouldRequestPermissions(String[] wanted) {
		ArrayList<String> result = new ArrayList<String>();
		for (String perm : wanted) {
			if (!hasPermission(perm)) {
				if (shouldWeAsk(perm)) {
					result.add(perm);
				}
			}
		}

		return result;
	}

	/**
	 * The counterpart of checkIfShouldRequestPermissions: missing permissions whose flag is
	 * already cleared. Each missing permission lands in exactly one of the two lists.
	 */
	private ArrayList<String> findRejectedPermissions(String[] wanted) {
		ArrayList<String> result = new ArrayList<String>();

		for(String perm : wanted){
			if(!hasPermission(perm)){
				if(!shouldWeAsk(perm)){
					result.add(perm);
				}
			}
		}

		return result;
	}

	/**
	 * If any permission can still be asked, the system dialog is shown and the result arrives in
	 * onRequestPermissionsResult. Otherwise the else branch shows a count of earlier-denied
	 * permissions and calls no callback.
	 */
	public void requestPerms(final String[] permissions, final int requestCode, final PermissionCallback pc){
		this.pc = pc;
		ArrayList<String> ask = checkIfShouldRequestPermissions(permissions);
		final ArrayList<String> prevAsk = findRejectedPermissions(permissions);

		System.out.println("ask.size(): "+ask.size());

		if(ask.size() > 0){
			String[] askArr = new String[ask.size()];
			for(int i = 0; i < ask.size(); i++) {
				askArr[i] = ask.get(i);
				// Each permission is flagged before the request, so a later call will not ask for
				// it again, whatever the user answers, until clearMarkAsAsked resets it.
				markAsAsked(ask.get(i));
				Log.d(getLocalClassName(), "requestPerms - Show dialog, askArr: " + askArr[i]);
			}
			requestPermissions(askArr, requestCode);
		}
		else {
			System.out.println("Show snackbar");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The suffixes "er" and "e" are added when more than one permission was previously
			// denied, for example 2 gives "rättigheter ... nekade".
			builder.setTitle("Rättigheter")
					.setMessage(prevAsk.size()+" rättighet"+((prevAsk.size() > 1) ? "er" : "")+" var tidigare nekad"+((prevAsk.size() > 1) ? "e" : ""))
					.setPositiveButton("Tillåt att fråga igen", new DialogInterface.OnClickListener() {
						// Clearing the flags does not ask for anything now; it only lets the next
						// requestPerms call send these permissions to the system again.
						public void onClick(DialogInterface dialog, int id) {
							for(String perm : prevAsk) {
								clearMarkAsAsked(perm);
							}
						}
					});
			AlertDialog dia = builder.create();
			dia.show();
		}
	}
}
