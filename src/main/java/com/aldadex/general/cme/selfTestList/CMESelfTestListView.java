/*
 * Shows a searchable, sortable and keyword-filterable list of CME self tests, and marks the ones
 * the logged-in user has answered. onCreate takes the test list from the launching intent, narrows
 * it by the query when started as a search, sorts it by start time and binds it to the inner
 * adapter. Meanwhile a server request replaces the locally known answered ids. The sort menu
 * reorders mList in place and hands it back to the adapter, while the keyword dialog builds a
 * filtered copy that only the adapter sees. Search intents carry mList along so the new instance
 * can filter it.
 */
package com.aldadex.general.cme.selfTestList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.selfTest.CMESelfTestView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class CMESelfTestListView extends SlidingMenuActivity implements Filterable {
	
	/**
	 * Parses the server's answer list; any date fields in that JSON are read with this pattern.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	public static final String LIST_TYPE = "listType";
	private ListView mListView;
	private Global appState;
	public boolean shouldShowSplash = true;
	/**
	 * The full list, narrowed only by a search query; sorting reorders it in place, and keyword
	 * filtering never changes it.
	 */
	private ArrayList<CMESelfTest> mList;
	private HashMap<Integer, CMEStatistics> stats;
	/**
	 * Presenters keyed by presenter id, used for the search text, both author sorts and the row
	 * subtitles.
	 */
	private HashMap<Integer, CMEPresenter> presenters;
	private SelfTestTableAdapter mAdapter;
	/**
	 * Set only when this instance was launched with ACTION_SEARCH; mSearchString then holds the
	 * query.
	 */
	private boolean isSearching;
	private String mSearchString;
	/**
	 * Null means no filter has been chosen yet, and the next dialog preselects every keyword;
	 * resetFilter returns it to null.
	 */
	private HashSet<String> mSelectedKeywords;
	/**
	 * Ids of self tests the user has answered, which decide between a check mark and an arrow in
	 * each row; filled from the local store first, then from the server.
	 */
	private HashSet<Integer> answeredSelfTests;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.cme_self_tests_list_view);
		
		// May be null when the activity starts without extras, which the check before reading the
		// list allows for.
		Bundle receiveBundle = this.getIntent().getExtras();
		
		appState = ((Global)getApplicationContext());
		
		stats = appState.getCMEStatisticsMap(appState.getProjectName());
		
		Intent intent = getIntent();
		// The search system launches this activity with ACTION_SEARCH and puts the typed text in
		// the QUERY extra.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			isSearching = true;			
    		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
    			mSearchString = intent.getStringExtra(SearchManager.QUERY);
    		}
    		else {
    			mSearchString = "";
    		}
		}
		
		System.out.println("mSearchString: " + mSearchString);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle("");
			
		//check from server which tests are answered
		
					
		final CMEUser user = Global.getLoggedInCMEUser();
		
		// Local ids come first so rows can show check marks before, or without, a server reply.
		answeredSelfTests = appState.getAnsweredSelfTestsIds(user);
			
		System.out.println("answeredSelfTests, local: " + answeredSelfTests);
	    
		String url = "https://cme.example/api/CMEAppUser";
        
	    AsyncHttpClient client = new AsyncHttpClient();
  	    RequestParams params = new RequestParams();
  	    params.put("get_answers", "get_answers");
  	    params.put("username", user.getUsername());
  	    params.put("client", user.getClient());
  	    // The request is asynchronous, so the handler runs after onCreate has gone on to build the
  	    // list and adapter.
  	    client.post(url, params, new AsyncHttpResponseHandler() {

  	      @Override
  	      public void onSuccess(int statusCode, Header[] headers, byte[] response) {
  	    	  
  	        System.out.println("onSuccess(): " + new String(response));

  	        // Only status 200 is processed; other success codes leave the local ids in place.
  	        if(statusCode == 200) {
  	        
	  	        ArrayList<CMESelfTestAnswer> list = null;
	  	        try {
	  	        	// The TypeToken supplies the generic element type, which Java erases at
	  	        	// runtime, so Gson builds CMESelfTestAnswer objects.
	  	        	list = gson.fromJson(new String(response), new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
	  	        } catch (JsonSyntaxException e) {
	  	        	e.printStackTrace();
	  	        }
	  	        // an answer that is no list keeps the local ids
	  	        if (list == null) return;
		  		
	  	        // Only the ids are kept for row lookups; the full answers go to the app-wide store
	  	        // below.
	  	        HashSet<Integer> set = new HashSet<Integer>();
	  	        for (CMESelfTestAnswer sta : list) {
	  	        	set.add(sta.getSelfTestId());
	  	        }
	  	        
	  	        System.out.println("answeredSelfTests, online: " + set);
	  	      
	  	    	CMEUser user = Global.getLoggedInCMEUser();
		        // The server set replaces the local one rather than merging with it, so an id
		        // known only locally loses its check mark.
		        answeredSelfTests = set;
		        
		        appState.setAnsweredSelfTests(list, user);
		        
				// mAdapter is assigned at the end of onCreate, and this refresh depends on that
				// having happened first.
				mAdapter.notifyDataSetChanged();
  	        }
		}

  	      @Override
  	      public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {

  	        // On failure nothing changes, so rows keep the locally stored answered ids.
  	        System.out.println("onFailure(): " + statusCode);
  	      }
  	    });
		
		
		View.OnClickListener cellOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// getView stores each row's test under this key, separate from the ViewHolder tag.
				CMESelfTest st = (CMESelfTest)v.getTag(R.id.cme_cell_title);
				
				appState.addEvent(Global.GAClickName.CME, "cellOnClick", st.getTitle());
								
				System.out.println("Cell on click: " + st.getTitle());
				
				Intent intent = new Intent(CMESelfTestListView.this, CMESelfTestView.class);
				intent.putExtra("self_test", st);
				startActivity(intent);
				
			}
		};
		
		// A search relaunch gets the list under this key, put there by startActivity, onNewIntent
		// or the search app data.
		if (receiveBundle != null && receiveBundle.containsKey("self_test_list")) {
			mList = (ArrayList<CMESelfTest>) receiveBundle.get("self_test_list");
		}
		else {
			mList = new ArrayList<CMESelfTest>();
		}
		
		presenters = new HashMap<Integer, CMEPresenter>();
		
		// The user's client's presenters are indexed by id so that later lookups per test are
		// single map reads.
		ArrayList<CMEPresenter> list = appState.getCMEPresentersList(user.getClient());
		
		if (presenters != null) {
			for (CMEPresenter pres : list) {
				presenters.put(pres.getId(), pres);
			}
		}
		
		// Keeps tests whose combined text contains the query, ignoring case: the query "Asthma"
		// becomes "asthma" and matches a test whose second keyword is "Asthma".
		if (isSearching) {
			
			ArrayList<CMESelfTest> tList = new ArrayList<CMESelfTest>();
			
			System.out.println("mList: " + mList.size());
			
			for (CMESelfTest st : mList) {
				
				CMEPresenter presenter = presenters.get(st.getPresenterId());
				
				// The whole text, learning text included, is lowercased like the query. A missing
				// presenter adds nothing to the searchable text.
				String str = (st.getTitle() + " " + st.getKeyword1() + " " + st.getKeyword2() + " " + st.getKeyword3() + " " +
						(presenter != null ? (presenter.getFirstName() + " " + presenter.getLastName()) : "") + " " + st.getLearning()).toLowerCase();
			
				System.out.println("mSearchString: " + mSearchString + ", str: " + str);
				
				// This is a substring match, so "card" also matches "cardiology", and an empty
				// query keeps every test.
				if (str.contains(mSearchString.toLowerCase())) {
					tList.add(st);
				}
			}
			
			mList = tList;
		}
		
		// Time order is the default, matching the sort_time item checked in onCreateOptionsMenu.
		sortList(Sort.TIME);
		
		mListView = (ListView)findViewById(R.id.cme_projects_list_view_list);
		// The adapter starts with the same list object as mList, so in-place sorts show up after
		// notifyDataSetChanged.
		mAdapter = new SelfTestTableAdapter(this, R.layout.program_cell, mList, cellOnClick);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Every branch sorts mList in place; a Sort value with no branch leaves the order unchanged.
	 */
	private void sortList(Sort sort) {
		
		if (sort == Sort.TITLE) {
			Collections.sort(mList, new Comparator<CMESelfTest>() {
		        @Override
		        public int compare(CMESelfTest lhs, CMESelfTest rhs) {
		            // String.compareTo is case-sensitive, so titles starting with capitals come
		            // before titles starting with lowercase letters.
		            return lhs.getTitle().compareTo(rhs.getTitle());
		        }
			});
		}
		else if (sort == Sort.AUTHOR_FIRST) {
			Collections.sort(mList, new Comparator<CMESelfTest>() {
		        @Override
		        public int compare(CMESelfTest lhs, CMESelfTest rhs) {
	
	        		CMEPresenter presLhs = presenters.get(lhs.getPresenterId());
	        		CMEPresenter presRhs = presenters.get(rhs.getPresenterId());
	        		
		            // Names are joined with no separator before comparing. A test without a known
		            // presenter sorts before one with a presenter, and two such tests compare as
		            // equal.
		            return (presLhs != null && presRhs != null) ? ((presLhs.getFirstName() + presLhs.getLastName()).compareTo((presRhs.getFirstName() + presRhs.getLastName())))
		            						: (presLhs != null ? 1 : presRhs != null ? -1 : 0);
		        }
			});
		}
		else if (sort == Sort.AUTHOR_LAST) {
			Collections.sort(mList, new Comparator<CMESelfTest>() {
		        @Override
		        public int compare(CMESelfTest lhs, CMESelfTest rhs) {
	
	        		CMEPresenter presLhs = presenters.get(lhs.getPresenterId());
	        		CMEPresenter presRhs = presenters.get(rhs.getPresenterId());
	        		
		            // Same ordering as the first-name sort, but the last name leads the compared
		            // key.
		            return (presLhs != null && presRhs != null) ? ((presLhs.getLastName() + presLhs.getFirstName()).compareTo((presRhs.getLastName() + presRhs.getFirstName())))
		            						: (presLhs != null ? 1 : presRhs != null ? -1 : 0);
		        }
			});
		}
		else if (sort == Sort.TIME) {
			Collections.sort(mList, new Comparator<CMESelfTest>() {
		        @Override
		        public int compare(CMESelfTest lhs, CMESelfTest rhs) {
	
		        	// Ascending, so the earliest start comes first.
		        	return lhs.getStarts().compareTo(rhs.getStarts());
		        }
			});
		}
		else if (sort == Sort.GRADE) {
			
			Collections.sort(mList, new Comparator<CMESelfTest>() {
		        @Override
		        public int compare(CMESelfTest lhs, CMESelfTest rhs) {
	
	            	// Highest average first: grades 4 and 5 average 4.5 and rank above grades 3
	            	// and 4 at 3.5. Equal averages keep their order because Collections.sort is
	            	// stable.
	            	double avg1 = (lhs.getGrade1() + lhs.getGrade2()) / 2.0;
	            	double avg2 = (rhs.getGrade1() + rhs.getGrade2()) / 2.0;
	            	
	            	return (avg1 > avg2 ? -1 : avg1 == avg2 ? 0 : 1);
		        }
			});
		}
		else if (sort == Sort.YOUTUBE_VIEWS) {
			
			Collections.sort(mList, new Comparator<CMESelfTest>() {
		        @Override
		        public int compare(CMESelfTest lhs, CMESelfTest rhs) {
		        	// Most views first.
		        	return rhs.getYoutubeViews() - lhs.getYoutubeViews();
		        }
			});		
		}
	}
	
	/**
	 * Builds a new list from the full mList, keeping tests that share at least one keyword with
	 * the selection. For example, the selection {"Diabetes"} keeps a test whose third keyword is
	 * "Diabetes". Only the adapter receives the result, and an empty selection shows no rows. It
	 * is called only from the dialog's OK button, after showFilterDialog has created
	 * mSelectedKeywords.
	 */
	private void filterList() {
		
		ArrayList<CMESelfTest> tList = new ArrayList<CMESelfTest>();
		
		for (CMESelfTest st : mList) {
			
			if (mSelectedKeywords.contains(st.getKeyword1()) || mSelectedKeywords.contains(st.getKeyword2()) || mSelectedKeywords.contains(st.getKeyword3())){
				
				tList.add(st);
			}
		}
		
		mAdapter.setData(tList);
		
		mAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Shows the full list again and clears the selection, so the next dialog starts with every
	 * keyword checked.
	 */
	private void resetFilter() {
		
		System.out.println("resetFilter()");
		
		mSelectedKeywords = null;
		
		mAdapter.setData(mList);
		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onResume compares against this timestamp to decide whether to rerun the splash step.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (mAdapter != null) {
			
			CMEUser user = Global.getLoggedInCMEUser();
			
			// Rereads the local store so changes made while this screen was paused show up.
			answeredSelfTests = appState.getAnsweredSelfTestsIds(user);
			mAdapter.notifyDataSetChanged();
		}
		
		Global appState = (Global)getApplicationContext();
		
		// Both values are milliseconds: with a splash time of 60000, a 90000 ms pause exceeds it
		// and triggers the splash screen or background refresh.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {

			shouldShowSplash = true;			
			// The project's settings choose between showing the splash screen and only starting
			// the background thread.
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}
			else {

				BackgroundThread t = new BackgroundThread(this.getBaseContext(), appState);
				t.start();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_cme_self_test_list, menu);
		
		ActionBarHelper.setImageFilter(menu, this);
		
		MenuItem searchItem = menu.findItem(R.id.action_self_test_search);
		SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		
	    // Points the search view at this activity's searchable info, so a submitted query
	    // relaunches this activity with ACTION_SEARCH.
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
	    searchView.setIconifiedByDefault(false);
		
	    Bundle appData = new Bundle();
	    // Sends the current list with the search so the result screen has tests to filter.
	    appData.putSerializable("self_test_list", mList);
	    searchView.setAppSearchData(appData);
		
		MenuItem item = menu.findItem(R.id.sort_time);
		item.setChecked(true);
		
		// A search result screen hides its own search field.
		if (isSearching) {
			searchItem.setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.sort_title) {
			sortList(Sort.TITLE);
			item.setChecked(true);

			// Each sort hands the full mList back to the adapter, which drops any keyword filter
			// on screen. mSelectedKeywords is kept, so the dialog still shows those choices.
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
		else if (item.getItemId() == R.id.sort_author_first){
			sortList(Sort.AUTHOR_FIRST);
			item.setChecked(true);

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
		else if (item.getItemId() == R.id.sort_author_last){
			sortList(Sort.AUTHOR_LAST);
			item.setChecked(true);

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
		else if (item.getItemId() == R.id.sort_time){
			sortList(Sort.TIME);
			item.setChecked(true);

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
		else if (item.getItemId() == R.id.sort_grade){
			sortList(Sort.GRADE);
			item.setChecked(true);

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
		else if (item.getItemId() == R.id.sort_youtube_views){
			sortList(Sort.YOUTUBE_VIEWS);
			item.setChecked(true);

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
		else if (item.getItemId() == R.id.action_self_test_search) {
			resetFilter();
		}
		else if (item.getItemId() == R.id.action_filter){
			showFilterDialog();
		}

		// Items not handled here, such as home, fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSearchRequested() {
	    Bundle appData = new Bundle();
	    appData.putSerializable("self_test_list", mList);
	    startSearch(null, false, appData, false);
	    return true;
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Search intents started here get the current list as a top-level extra, the key onCreate
		// reads in the new instance.
		if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        intent.putExtra("self_test_list", mList);
	    }
	    super.startActivity(intent);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
    	// Attaches the current list to an intent delivered to an existing instance, under the same
    	// key onCreate reads.
    	intent.putExtra("self_test_list", mList);
        super.onNewIntent(intent);
    }
	
	/**
	 * Rows come from tableList rather than ArrayAdapter's own item storage, which stays empty
	 * here; that is why getCount is overridden.
	 */
	public class SelfTestTableAdapter extends ArrayAdapter<HomeButton> {
		
		private View.OnClickListener mCellOnClick;
		private LayoutInflater mInflater;
		private ArrayList<CMESelfTest> tableList;
		private HashMap<Integer, CMEStatistics> stats;
		/**
		 * At most two decimals, with trailing zeros dropped: 4.0 prints "4" and 3.666 prints
		 * "3.67".
		 */
		private DecimalFormat df = new DecimalFormat("#.##");
		
		public SelfTestTableAdapter(Context context, int resource, ArrayList<CMESelfTest> list, View.OnClickListener cellOnClick) {
	        
			super(context, resource);
			this.tableList = list;
			this.mCellOnClick = cellOnClick;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// This map is keyed by self test id and read per row in getView.
			appState = ((Global)context.getApplicationContext());
			stats = appState.getCMEStatisticsMap(appState.getProjectName());
		}
		
		class ViewHolder {
			TextView title;
			TextView subTitle;
		    ImageView star;
		    ImageView disclosure;
		    RelativeLayout headerHolder;
		    RelativeLayout colorLayout;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	        ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need
	        // to re-inflate it. We only inflate a new View when the convertView supplied
	        // by ListView is null.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.cme_cell, parent, false);

	            // Creates a ViewHolder and store references to the children views
	            // we want to bind data to.
	            holder = new ViewHolder();
	            
	            holder.title 			= (TextView) 		convertView.findViewById(R.id.cme_cell_title);
	            holder.subTitle			= (TextView)		convertView.findViewById(R.id.cme_cell_sub_title);
	            holder.star				= (ImageView)		convertView.findViewById(R.id.cme_cell_star);
	            holder.disclosure 		= (ImageView) 		convertView.findViewById(R.id.cme_cell_disclosure_arrow);
	            holder.headerHolder	 	= (RelativeLayout) 	convertView.findViewById(R.id.cme_cell_header_holder);
	            holder.colorLayout		= (RelativeLayout) 	convertView.findViewById(R.id.cme_cell_category_color);
	            
	            // Hidden only when a row is first inflated; recycled rows keep them hidden because
	            // nothing shows them again.
	            holder.star.setVisibility(View.GONE);
	            holder.headerHolder.setVisibility(View.GONE);
	            holder.colorLayout.setVisibility(View.GONE);
	            
	            holder.title.setTextSize(20);
	            
	            convertView.setTag(holder);
	        } else {
	            // Get the ViewHolder back to get fast access to the TextViews.
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        CMESelfTest cme = tableList.get(position);

	        holder.title.setText(cme.getTitle());
	        	        	       
	        // The subtitle joins the presenter name, the date span and, when statistics exist,
	        // three graded lines. With all three parts it reads "First Last\n<date span>\n…: 4.5
	        // av 5\n…: 4 av 5\n…: 120". Without a presenter it starts with the date span and adds
	        // no leading newline.
	        String subTitle = "";
	        if (presenters.containsKey(cme.getPresenterId())) {
	        	CMEPresenter pres = presenters.get(cme.getPresenterId());
	        	subTitle = pres.getFirstName() + " " + pres.getLastName();
	        }
	        
	        if (subTitle.length() > 0) {
	        	
	        	subTitle += "\n" +cme.getDateSpan();
	        }
	        else {
	        	subTitle += cme.getDateSpan();
	        }
	        
	        if (stats.containsKey(cme.getId())) {
	        	CMEStatistics stat = stats.get(cme.getId());
	        	double d = (stat.getGrade1() + stat.getGrade2()) / 2.0;
	        	subTitle += "\nLärandemål: " + df.format(stat.getGrade1()) + " av 5\nFramförande: " + df.format(stat.getGrade2()) + " av 5\nYoutube-visningar: " + stat.getYoutubeViews();
	        }	        
	        
	        // Empty only with no known presenter, an empty date span and no statistics. The title
	        // then gets 10 dip above and 20 dip below, and the other branch resets the padding
	        // because a recycled row may carry the old value.
	        if (subTitle.length() == 0) {
	        	holder.subTitle.setVisibility(View.GONE);
	        	holder.title.setPadding(0, appState.getDip(10), 0, appState.getDip(20));
	        }
	        else {
	        	holder.subTitle.setText(subTitle);
	        	holder.subTitle.setVisibility(View.VISIBLE);
	        	holder.title.setPadding(0, 0, 0, 0);
	        }
	        
	        System.out.println("id: " + cme.getId() + ", answered: " + answeredSelfTests);
	        
	        // Set on every bind because recycled rows would otherwise keep the previous row's
	        // icon.
	        if (answeredSelfTests.contains(cme.getId())) {
	        	ImageHelper.setImageToView("icon_check_green.png", "", holder.disclosure, appState.getDip(25), appState.getDip(25), com.aldadex.general.R.drawable.icon_check_green, false, appState);
	        }
	        else {
	        	ImageHelper.setImageToView("icon_arrow_right_trim.png", "", holder.disclosure, appState.getDip(25), appState.getDip(25), com.aldadex.general.R.drawable.icon_arrow_right_trim, false, appState);
	        }
	        
	        
			convertView.setOnClickListener(mCellOnClick);
			// A keyed tag avoids overwriting the ViewHolder stored with setTag(holder); the cell
			// click listener reads the test back from it.
			convertView.setTag(R.id.cme_cell_title, cme);

			return convertView;
		}

		@Override
		public int getCount() {

			return tableList.size();
		}


		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged for the rows to
		 * change.
		 */
		public void setData(ArrayList<CMESelfTest> list) {

			this.tableList = list;
		}

	}

	@Override
	public Filter getFilter() {
		return null;
	}


	/**
	 * Collects the distinct non-empty keywords of mList, sorted alphabetically, as the dialog's
	 * choices. On the first call, when no selection exists, every keyword starts checked.
	 */
	public void showFilterDialog() {
    	
    	boolean first = false;
    	
    	if (mSelectedKeywords == null) {
    		mSelectedKeywords = new HashSet<String>();
    		first = true;
    	}
    	
    	HashSet<String> keySet = new HashSet<String>();
    	
    	for (CMESelfTest st : mList){
    		if (st.getKeyword1().length() > 0) keySet.add(st.getKeyword1());
    		if (st.getKeyword2().length() > 0) keySet.add(st.getKeyword2());
    		if (st.getKeyword3().length() > 0) keySet.add(st.getKeyword3());
    		
    		if (first) {
        		if (st.getKeyword1().length() > 0) mSelectedKeywords.add(st.getKeyword1());
        		if (st.getKeyword2().length() > 0) mSelectedKeywords.add(st.getKeyword2());
        		if (st.getKeyword3().length() > 0) mSelectedKeywords.add(st.getKeyword3());   			
    		}
    		
    		System.out.println("k1: " + st.getKeyword1() + ", k2: " + st.getKeyword2() + ", k3: " + st.getKeyword3());
    	}
    	
    	// list and selected are parallel arrays in the same order as keyList, so a dialog index
    	// maps directly to a keyword.
    	final CharSequence[] list = new CharSequence[keySet.size()];
    	final boolean[] selected = new boolean[list.length];
    	
    	final ArrayList<String> keyList = new ArrayList<String>(keySet);
    	Collections.sort(keyList);
    	
    	for (int i = 0; i < keyList.size(); i++) {
    		list[i] = keyList.get(i);
    	}
    	
    	
    	
    	// Each keyword's checkbox starts in its current selection state.
    	for (int i = 0; i < keyList.size(); i++) {
    		System.out.println("keyList, " + i + ": " + keyList.get(i));
    		if (mSelectedKeywords.contains(keyList.get(i))) {
    			selected[i] = true;
    		}
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.filter)
    	       .setMultiChoiceItems(list, selected, new DialogInterface.OnMultiChoiceClickListener() {
    	           @Override
    	           public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    	        	   
    	        	   // which is the tapped row's index into keyList.
    	        	   String keyWord = keyList.get(which);
    	        	   
    	        	   System.out.println("Keyword: " + keyList.get(which));
    	        	   
    	        	   // The set changes on each tap, before OK. Cancel closes without filtering,
    	        	   // but the taps stay in the set and the next dialog shows them checked.
    	        	   if (isChecked) {
    	        		   mSelectedKeywords.add(keyWord);
    	        	   }
    	        	   else if (mSelectedKeywords.contains(keyWord)) {
    	        		   mSelectedKeywords.remove(keyWord);
    	        	   }
    	           }
    	       })    	       
    	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   
    	        	   System.out.println("set Selected: " + mSelectedKeywords);
    	        	   
    	               // Applies the current selection to the full list.
    	               filterList();
    	           }
    	       })
    	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	               // User cancelled the dialog
    	           }
    	       });
    	// Create the AlertDialog object and show it
    	Dialog dia = builder.create();
    	dia.show();

    }

}
