/*
 * Shows the logged-in CME user's name, points and projects, and leads from each project to its
 * self-tests. onCreate sorts the client's projects so the latest start comes first and binds them
 * through ProjectsTableAdapter. It then sends two posts on one client: the first updates stored
 * points and the points label, the second stores the user's answered self-tests and refreshes the
 * rows. Tapping a project parses its self-test plist, copies stored statistics onto each test and
 * opens the self-test list. projectFetched reloads the list when restricted projects arrive, and
 * onResume redisplays points and may show the splash after a long pause.
 */
package com.aldadex.general.cme.projects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.balance.CMEBalanceListView;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.selfTestList.CMESelfTestListView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CMEProjectsListView extends SlidingMenuActivity implements CMERestrictedProjectFetchListener {
	public static final String LIST_TYPE = "listType";
	
	private Global appState;
	/**
	 * This date format includes the time and is used when parsing the answers list; it differs
	 * from the date-only format on the login screen.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	
	private ListView mListView;
	private ProjectsTableAdapter mAdapter;
	private ArrayList<CMEProject> mList;
	private TextView cmePoints;
	
	/**
	 * Checked together with the elapsed pause time in onResume; this class only ever sets it to
	 * true.
	 */
	public boolean shouldShowSplash = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cme_projects_list_view);
		
		getIntent().getExtras();
		
		appState = (Global) getApplicationContext();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle("");
		
		// get user for current logged in user
		CMEUser user = Global.getLoggedInCMEUser();
		
		// print user info
		TextView username = (TextView) findViewById(R.id.cme_user_name);
		// Relies on Global holding a user; signing out clears it and finishes this screen.
		username.setText(user.getFirstName() + " " + user.getLastName());
		
		cmePoints = (TextView) findViewById(R.id.cme_user_points_2);
		
		
		// signout button
		RelativeLayout signOutHolder = (RelativeLayout) findViewById(R.id.cme_user_sign_out_holder);
		signOutHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// remove from preferences
				SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
				// Removing the key makes the login screen show the form next time instead of
				// signing in silently.
				edit.remove("ACTIVE_CME_USER");
				edit.commit();
				
				Global.setLoggedInCMEUser(null);
				
				Toast.makeText(CMEProjectsListView.this, "Du loggades ut", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		
		View.OnClickListener cellOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The project comes from the keyed tag set in getView; the ViewHolder sits in the
				// unkeyed tag, so the two do not overwrite each other.
				CMEProject cme = (CMEProject) v.getTag(R.id.program_cell_title);
				CMEUser user = Global.getLoggedInCMEUser();
				appState.addEvent(Global.GAClickName.CME, "cellOnClick", cme.getTitle());
				System.out.println("Cell on click: " + cme.getTitle());
				// The plist name is built from the project id, so project 12 reads
				// cme_self_tests_12.plist for the user's client; null means no self-tests, which
				// shows the toast below.
				ArrayList<CMESelfTest> list = PlistHelper.parseSelfTestList(
						"cme_self_tests_" + cme.getId() + ".plist",
						user.getClient(), 
						appState
				);
				if (list != null) {
					// get statistics
					HashMap<Integer, CMEStatistics> map = appState.getCMEStatisticsMap(appState.getProjectName());
					for (CMESelfTest st : list) {
						if (map.containsKey(st.getId())) {
							CMEStatistics stat = map.get(st.getId());
							st.setGrade1(stat.getGrade1());
							st.setGrade2(stat.getGrade2());
							st.setYoutubeViews(stat.getYoutubeViews());
							st.setNbrOfRatings(stat.getNbrOfVotes());
						}
					}
					Intent intent = new Intent(CMEProjectsListView.this, CMESelfTestListView.class);
					// The ArrayList is passed as a Serializable extra.
					intent.putExtra("self_test_list", list);
					startActivity(intent);
				}
				else {
					Toast.makeText(
							appState, 
							"Det finns tyvärr inga Self-tests här", 
							Toast.LENGTH_SHORT
					).show();
				}
			}
		};

		// get the projects list
		mList = appState.getCMEProjectsList(user.getClient());
		// reverse order by start (rhs with lhs instead of lhs with rhs)
		Collections.sort(mList, new Comparator<CMEProject>() {
			@Override
			public int compare(CMEProject lhs, CMEProject rhs) {
				return rhs.getStarts().compareTo(lhs.getStarts());
			}
		});
		mListView = (ListView) findViewById(R.id.cme_projects_list_view_list);
		mAdapter = new ProjectsTableAdapter(this, R.layout.program_cell, mList, cellOnClick);
		mListView.setAdapter(mAdapter);
		// Sizes the list to the total height of its rows; projectFetched repeats this after
		// swapping the data.
		Utility.setListViewHeightBasedOnChildren(mListView);
		
		// user points
		final DecimalFormat df = new DecimalFormat("#.##");
		double points = appState.getCMEPoints(user);
		// Html.fromHtml renders the u tag, so the hint to open the balance is underlined.
		cmePoints.setText(Html.fromHtml(df.format(points) + 
				" CME-poäng. <u>Klicka här för att se saldo.</u>"));
		
		RelativeLayout userHolder = (RelativeLayout) findViewById(R.id.cme_user_holder);
		userHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("User holder on Click");
				Intent intent = new Intent(CMEProjectsListView.this, CMEBalanceListView.class);
				startActivity(intent);
			}
		});
		
		/*
		 * get user points from server
		 */
		String url = "http://www.cme-portal.example/kas/CMEAppUser";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("get_cme_points", "get_cme_points");
		params.put("username", user.getUsername());
		params.put("client", user.getClient());
		// Both posts share one client and run independently, so their replies can arrive in either
		// order.
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println("onSuccess(): " + new String(response));
				// Only a 200 reply is read; a missing "points" key or bad JSON throws
				// JSONException, which is printed and leaves the label unchanged.
				if (statusCode == 200) {
					JSONObject json;
					try {
						json = new JSONObject(new String(response));
						System.out.println("json: " + json);
						final double points = json.getDouble("points");
						
						// save user points
						CMEUser user = Global.getLoggedInCMEUser();
						appState.setCMEPoints(points, user);
						
						// The label change is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cmePoints.setText(Html.fromHtml(df.format(points) + 
										" CME-poäng. <u>Klicka här för att se saldo.</u>"));
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				System.out.println("onFailure(): " + statusCode);
			}
		});
		
		/*
		 * get answers for this user
		 */
		String url2 = "http://www.cme-portal.example/kas/CMEAppUser";
		RequestParams params2 = new RequestParams();
		params2.put("get_answers", "get_answers");
		params2.put("username", user.getUsername());
		params2.put("client", user.getClient());
		client.post(url2, params2, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println("onSuccess(): " + new String(response));
				if (statusCode == 200) {
					ArrayList<CMESelfTestAnswer> list = null;
					try {
						list = gson.fromJson(
									new String(response), 
									new TypeToken<ArrayList<CMESelfTestAnswer>>() {}.getType());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// an answer that is no list keeps the answers stored here
					if (list == null) return;
					// The set of self-test ids is used only for the log line; the full list is
					// what gets stored.
					HashSet<Integer> set = new HashSet<Integer>();
					for (CMESelfTestAnswer sta : list) {
						set.add(sta.getSelfTestId());
					}
					System.out.println("answeredSelfTests, online: " + set);
					CMEUser user = Global.getLoggedInCMEUser();
					// Stores the answers for the current Global user, then redraws the rows.
					appState.setAnsweredSelfTests(list, user);
					
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				System.out.println("onFailure(): " + statusCode);
			}
		});
		
		// Registered only after mAdapter and mListView exist, since projectFetched uses both.
		appState.registerForCMERestrictedProjectFetched(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// This local shadows the field but refers to the same application object.
		Global appState = (Global) getApplicationContext();
		
		// get user for current logged in user
		CMEUser user = Global.getLoggedInCMEUser();
		
		// user points
		final DecimalFormat df = new DecimalFormat("#.##");
		double points = appState.getCMEPoints(user);
		cmePoints.setText(Html.fromHtml(df.format(points) + 
				" CME-poäng. <u>Klicka här för att se saldo.</u>"));
		
		// show the splash or start the background thread once the splash time has passed since the last pause
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() 
				&& shouldShowSplash) {
			
			shouldShowSplash = true;
			
			// Whether to show the splash comes from the project's getSL settings; otherwise
			// BackgroundThread starts directly with the base context.
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				// is set to show a splash screen
				Intent intent = new Intent(CMEProjectsListView.this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}
			else {
				// start the background thread
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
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
				// As on the login screen, a file with this name wins over the raw resource, and ID
				// 0 means no resource.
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
				
				ExhibitorObject eo = new ExhibitorObject();
				eo.setE_info(content);
				
				Intent intent = new Intent(CMEProjectsListView.this, ExhibitorInner.class);
				intent.putExtra("exh", eo);
				intent.putExtra("fromAbout", true);
				startActivity(intent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void projectFetched() {
		CMEUser user = Global.getLoggedInCMEUser();
		mList = appState.getCMEProjectsList(user.getClient());
		mAdapter.setData(mList);
		Utility.setListViewHeightBasedOnChildren(mListView);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Built without items passed to ArrayAdapter; getCount and getView read mList instead, so the
	 * list shown is whatever setData last supplied.
	 */
	public class ProjectsTableAdapter extends ArrayAdapter<HomeButton> {

		private ArrayList<CMEProject> mList;
		private LayoutInflater mInflater;
		private View.OnClickListener mCellOnClick;

		public ProjectsTableAdapter(Context context, int rowViewResourceId, ArrayList<CMEProject> list,
				View.OnClickListener cellOnClick) {
			super(context, rowViewResourceId);

			mList = list;
			mCellOnClick = cellOnClick;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Assigns the enclosing activity's appState field, not a field of the adapter.
			appState = (Global) context.getApplicationContext();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// Inflating happens only for a new row; recycled rows reuse the ViewHolder, and the
			// star, header and colour bar are hidden once, at inflation.
			if (convertView == null) {
				// Cache views once to correspond the tag cell content
				convertView = mInflater.inflate(R.layout.program_cell, parent, false);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.program_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.program_cell_sub_title);
				holder.star = (ImageView) convertView.findViewById(R.id.program_cell_star);
				holder.headerHolder = (RelativeLayout) convertView.findViewById(R.id.program_cell_header_holder);
				holder.colorLayout = (RelativeLayout) convertView.findViewById(R.id.program_cell_category_color);
				
				holder.star.setVisibility(View.GONE);
				holder.headerHolder.setVisibility(View.GONE);
				holder.colorLayout.setVisibility(View.GONE);
				
				// modify the font size
				holder.title.setTextSize(20);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			CMEProject cme;

			cme = mList.get(position);
			holder.title.setText(cme.getTitle());
			holder.subTitle.setText(cme.getDateSpan());
			
			// The listener and project tag are set on every bind, because a recycled row still
			// carries the previous row's project.
			convertView.setOnClickListener(mCellOnClick);
			convertView.setTag(R.id.program_cell_title, cme);
			
			return convertView;
		}

		@Override
		public int getCount() {
			// Counts mList rather than ArrayAdapter's own storage, which stays empty.
			return mList.size();
		}

		class ViewHolder {
			TextView title, subTitle;
			ImageView star;
			RelativeLayout headerHolder, colorLayout;
		}
		
		/**
		 * Only swaps the reference; the caller must then call notifyDataSetChanged, as
		 * projectFetched does.
		 */
		public void setData(ArrayList<CMEProject> list) {
			mList = list;
		}
	}
}
