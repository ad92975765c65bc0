/*
 * Shows a URL inside the sliding-menu activity, with a WebView and back and forward menu items.
 * onCreate reads the URL and TITLE extras, adds an http prefix when missing, and then does one of
 * three things depending on the project and the URL: posts a login form, sets a session cookie
 * before loading, or simply loads the page. Link clicks pass through an anonymous
 * WebViewController subclass that sends document links to DownloadManager once storage permission
 * is held. A per-download receiver then opens the finished file or offers a store page for a
 * viewer. Page start and finish invalidate the options menu, which rebuilds it and refreshes the
 * history buttons. onResume restarts the splash screen or the BackgroundThread after a long enough
 * pause.
 */
package com.aldadex.general.webBrowser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class WebBrowser extends SlidingMenuActivity {

	public static final String URL = "url";
	public static final String TITLE = "title";
	
	protected WebView mWebView;
	protected WebViewController mWebViewController;
	protected WebChromeClient mWebChromeClient;

	/**
	 * Null until onCreateOptionsMenu assigns them, and updateButtons dereferences both, so it must
	 * run only after the menu is inflated.
	 */
	protected MenuItem back;
	protected MenuItem forward;
	protected Global appState;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features have to be requested before the content view is created, hence before
		// super.onCreate and setContentView.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_viewer);

		appState = (Global) getApplicationContext();
		mWebView = (WebView) findViewById(R.id.web_viewer_web_view);
		mWebChromeClient = new WebChromeClient();
		// The override returns true only for document links, which are downloaded instead of
		// shown, and returns false for everything else so the WebView loads it itself; e.g.
		// ".../report.pdf" is downloaded and ".../page.html" is displayed.
		mWebViewController = new WebViewController() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Log.d(getLocalClassName(), "shouldOverrideUrlLoading, url: "+url);
				
				boolean shouldOverride = false;
				if (url.contains("ViewItem.aspx") ||
						url.endsWith(".doc") ||
						url.endsWith(".docx") ||
						url.endsWith(".pdf") ||
						url.endsWith(".xls") ||
						url.endsWith(".xlsx") ||
						url.endsWith(".ppt") ||
						url.endsWith(".pptx") ||
						(url.contains("schema.medinet.se") && (url.contains("?pdf=1") || url.contains("?xls=1")))) {
					
					shouldOverride = true;
					
					Log.d(getLocalClassName(), "shouldOverrideUrlLoading - hasPermission: "
						+hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

					// Without the permission, the download is deferred to the grant callback; on
					// denial nothing happens, and returning true still keeps the WebView from
					// loading the link.
					if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						requestPerms(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_NONE, new PermissionCallback() {
							@Override
							public void permissionGranted() {
								downloadFile(url);
							}

							@Override
							public void permissionNotGranted() {

							}
						});
					} else {
						downloadFile(url);
					}
				}
				
				return shouldOverride;
			}
		    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
		    	// Only a failed main-frame load hides the WebView and shows the toast; failed
		    	// sub-resources such as images do not.
		    	if (req.isForMainFrame()) {
		    	mWebView.setVisibility(View.GONE);
		    	Toast.makeText(WebBrowser.this, R.string.could_not_load_page, Toast.LENGTH_SHORT).show();
		    	}
		        super.onReceivedError(view, req, rerr);
		    }
		    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
		    	Log.d(getLocalClassName(), "onReceivedLoginRequest, realm: "
		    		+realm+", account: "+account+", args: "+args);
		    	super.onReceivedLoginRequest(view, realm, account, args);
		    }
		    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
	    	    Log.d(getLocalClassName(), "onReceivedHttpAuthRequest, host: "
	    	    	+host+", realm: "+realm);
	    	    super.onReceivedHttpAuthRequest(view, handler, host, realm);
	    	}
		    
		};

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewController);
		
		// Activate custom spinner
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		progressBar.setIndeterminate(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(progressBar);

		String url = "";
		String title = "";
		Bundle receiveBundle = getIntent().getExtras();
		if ((receiveBundle != null) && (receiveBundle.containsKey(URL))){
			url = receiveBundle.getString(URL);
		}
		if ((receiveBundle != null) && (receiveBundle.containsKey(TITLE))){
			title = receiveBundle.getString(TITLE);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(title);

		if (!url.startsWith("http")) {
			url = "http://"+url;
		}
		
		/*
		 * Project-specific login
		 */
		if (appState.getProjectName().equals("project_155_2015_06_08") &&
				url.contains("/movementplus")) {
			// The array is read as username at index 0 and password at index 1, and both are
			// URI-encoded into the form body.
			String[] cred = appState.getCenturiUsernameAndPassowrd();
			String curl = url.substring(url.indexOf("/movementplus")).replace("/", "Z2F");
			String postData = "username="+Uri.encode(cred[0])+"&password="+Uri.encode(cred[1])+
					"&curl="+curl+"&flags=0&forcedownlevel=0&formdir=6&trusted=4";
			mWebView.postUrl("https://login.clinic.example/CookieAuth.dll?Logon",
					EncodingUtils.getBytes(postData, "BASE64"));

		} else if (appState.getProjectName().equals("project_155_2015_06_08") &&
				url.contains("schema.medinet.se")) {

			Log.d(getLocalClassName(), "webBrowser, medinet, cookie set: "+(appState.getMedinetCookie() != null));
			// Session cookies are removed and the stored cookie is set for the host and synced
			// before loadUrl, so the first page request already carries it.
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this.mWebView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.setCookie("https://schema.medinet.se", appState.getMedinetCookie());
			cookieSyncManager.sync();
			mWebView.loadUrl(url);
		} else {

			mWebView.loadUrl(url);
		}
		
	}
	
	/*
	 * Method to download documents
	 */
	private void downloadFile(String url){

		Log.d(getLocalClassName(), "downloadFile, url: "+url);
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		File destinationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		destinationDir.mkdirs();
		Uri source = Uri.parse(url);
		Log.d(getLocalClassName(), "downloadFile, source: "+source);
		
		/*
		 * doctypes: 1=docx, 4=pdf
		 */
		String name = source.getQueryParameter("RegNo");
		String docType = source.getQueryParameter("doctype");
		String pdf = source.getQueryParameter("pdf");
		String xls = source.getQueryParameter("xls");
		
		// Checked in order: doctype first, then pdf=1, then xls=1. A link without any, such as a
		// plain ".../x.pdf", keeps its own name and ending when it has no RegNo.
		String ending = "";
		if (docType!= null && docType.equals("1")) {
			ending = ".docx";
		} else if (docType != null && docType.equals("4")) {
			ending = ".pdf";
		} else if (pdf != null && pdf.equals("1")) {
			ending = ".pdf";
		} else if (xls != null && xls.equals("1")) {
			ending = ".xls";
		} else if (name == null) {
			String last = source.getLastPathSegment();
			name = last.substring(0, last.lastIndexOf("."));
			ending = last.substring(last.lastIndexOf("."));
		}

		// The lookup takes the extension without its dot, e.g. ".pdf" becomes "pdf"; an empty
		// ending finds no mapping, so mimeType is null.
		final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ending.replace(".", ""));
		String filename = name+ending;
		Log.d(getLocalClassName(), "downloadFile, name: "+name+", ending: "+ending);
		DownloadManager.Request request = new DownloadManager.Request(source);
		// Cookies from the WebView's store are forwarded so the download request carries the same
		// session as the page.
		String cookie = CookieManager.getInstance().getCookie(url);
		Log.d(getLocalClassName(), "downloadFile, cookie set: "+ (cookie != null));
		request.addRequestHeader("Cookie", cookie);

		// Only the last path component of filename is kept, and the canonical check then confirms
		// the target lies inside Downloads; otherwise a toast is shown and nothing is enqueued.
		File destinationFile = new File(destinationDir, new File(filename).getName());
		if (!isInsideDirectory(destinationDir, destinationFile)) {
			Toast.makeText(this, "Det gick inte att h\u00e4mta dokumentet", Toast.LENGTH_SHORT).show();
			return;
		}
		request.setDestinationUri(Uri.fromFile(destinationFile));
		
		Log.d(getLocalClassName(), "downloadFile, destinationFile: "+ destinationFile);
		
		// A new receiver is registered for each download. It looks up the download ID carried by
		// the broadcast and unregisters itself after the first completion broadcast it handles.
		BroadcastReceiver onComplete=new BroadcastReceiver() {

		    public void onReceive(Context ctxt, Intent intent) {

		    	Log.d(getLocalClassName(), "onComplete, mimeType: "+mimeType);

		    	long downloadReference = intent.getLongExtra(
	                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			    Log.i("ChapterListActivity", "Download completed");

		            DownloadManager.Query query = new DownloadManager.Query();
		            query.setFilterById(downloadReference);
		            Cursor cur = manager.query(query);

		            // On success, the file is opened with ACTION_VIEW using the MIME type captured
		            // at enqueue time. A failed status, or a raw status value of 1005, only shows
		            // a toast.
		            if(cur.moveToFirst()) {

		                int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
		                if(DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {

		                	String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

		                	File mFile = new File(Uri.parse(uriString).getPath());

		                	Intent install = new Intent(Intent.ACTION_VIEW);
		                	install.setDataAndType(Uri.fromFile(mFile), mimeType);
		                	try {
		                		startActivity(install);

		                	} catch (ActivityNotFoundException e) {

    		                    // No installed app handles the type, so the dialog offers a store
    		                    // page for a package name that Helper derives from the file path;
    		                    // the market: URI is tried first and the web store URL is used if
    		                    // nothing handles it.
    		                    AlertDialog.Builder builder = new AlertDialog.Builder(WebBrowser.this);
    		                    final String appPackageName = Helper.getPackageNameFromFilename(mFile.getAbsolutePath());
    		                	builder.setTitle("Ingen l\u00e4sare f\u00f6r dokumentet");
    		                	builder.setMessage("Du har ingen l\u00e4sare installerad. Klicka OK for att g\u00e5 till Google Play och ladda ner en gratisl\u00e4sare.");
    		                	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    		                		public void onClick(DialogInterface dialog, int id) {
    		                			try {

    		                				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    		                			} catch (android.content.ActivityNotFoundException anfe) {

    		                				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
    		                			}
    		                		}
    		                	});
    		                	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    		                		public void onClick(DialogInterface dialog, int id) {
    		                			dialog.dismiss();
    		                		}
    		                	});
    		                	AlertDialog alert = builder.create();
    		                	alert.show();
		                	}
		                }
		                else if(DownloadManager.STATUS_FAILED == cur.getInt(columnIndex)) {

		                    int reason = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_REASON));
		                	Toast.makeText(ctxt, "Det gick inte att h\u00e4mta dokumentet", Toast.LENGTH_SHORT).show();
		                }
		                else if (1005 == cur.getInt(columnIndex)) {
		                	String reason = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_REASON));
		                	Toast.makeText(ctxt, "Det gick inte att h\u00e4mta dokumentet", Toast.LENGTH_SHORT).show();
		                }
		            }
		            cur.close();
		    unregisterReceiver(this);
		    }
		};
		//register receiver for when the download is complete
		registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		manager.enqueue(request);

	}

	private boolean isInsideDirectory(File dir, File file) {
		try {
			// The trailing separator keeps a sibling with the same prefix, such as ".../Download2"
			// next to ".../Download", from passing the check; an IOException counts as outside.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_web_browser,menu);

		back = menu.findItem(R.id.action_back);
		forward = menu.findItem(R.id.action_forward);

		updateButtons();
		ActionBarHelper.setImageFilter(menu,this);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each item is visible only when the WebView has history in that direction.
	 */
	protected void updateButtons(){
		if (mWebView.canGoBack()){
			back.setVisible(true);
		} else {
			back.setVisible(false);
		}

		if (mWebView.canGoForward()){
			forward.setVisible(true);
		} else {
			forward.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == android.R.id.home ) {
			finish();
		} else if (item.getItemId() == R.id.action_back ) {
			if (mWebView.canGoBack()){
				mWebView.goBack();
			}
			updateButtons();
		} else if (item.getItemId() == R.id.action_forward){
			if (mWebView.canGoForward()){
				mWebView.goForward();
			}
			updateButtons();
		} else {
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	private class WebViewController extends WebViewClient {
		/**
		 * The base controller loads every link in this same WebView and returns true; the
		 * anonymous subclass in onCreate replaces this method entirely.
		 */
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading(): "+url);
			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
			System.out.println("onPageStarted(): "+url);
			getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
			// Rebuilding the menu calls onCreateOptionsMenu again, which calls updateButtons for
			// the new history state.
			invalidateOptionsMenu();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished (WebView view, String url) {
			System.out.println("onPageFinished(): "+url);


			// The cookies are only logged as present or absent; nothing else reads them.
			String cookies = CookieManager.getInstance().getCookie(url);
			Log.d("onPageFinished", "Cookies set:" + (cookies != null));
			getSupportActionBar().getCustomView().setVisibility(View.GONE);
			invalidateOptionsMenu();

			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onPause (){
        super.onPause();
        Global appState = (Global)getApplicationContext();
        // Stores the pause time that onResume compares against the splash time.
        appState.setLatestPause(System.currentTimeMillis());

        if (mWebView != null){
        	mWebView.onPause();
        }
    }

    @Override
	public void onResume (){
        super.onResume();


    	Global appState = (Global)getApplicationContext();
    	// Restarts when the time since the last pause exceeds the splash time, e.g. a pause 10000
    	// ms ago with a splash time of 5000 ms; the splash screen is used when the project enables
    	// it, otherwise the BackgroundThread is started directly.
    	if (System.currentTimeMillis()-appState.getLatestPause() > appState.getSplashTime() ) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
            	Intent intent = new Intent(this, SplashScreen.class);
            	intent.putExtra("", "");
            	startActivity(intent);
            } else {
            	BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
            	t.start();
            }
        }

        if (mWebView != null){
        	mWebView.onResume();
        }
    }
}
