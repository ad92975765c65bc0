/*
 * Shows a list or grid of names for the list type passed in the launching intent, reading the data
 * from the shared Global application state. onCreate builds nameList. For authors, it collects
 * each abstract's names, removes duplicates and then filters them by the search query or drops
 * blank names. Favorites, QR scans and attenders come from other Global lists. sortListWithKey
 * creates the adapter on its first call, sorts nameList in place, pushes it to the adapter and
 * scrolls to the top. onScroll keeps the single-column section header showing the first visible
 * initial. onSearchRequested and startActivity carry the list context into search intents, which
 * onCreate reads back; onPause and onResume share the last pause time through Global to decide on
 * a splash screen.
 */
package com.aldadex.general.authorView;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.Comparators.NameObjectFirstComparator;
import com.aldadex.general.Comparators.NameObjectLastComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class AuthorTableView extends SlidingMenuActivity implements OnScrollListener, Filterable {
	
	/**
	 * Intent extra keys read in onCreate; startActivity also forwards GUEST_SPEAKERS on search
	 * intents.
	 */
	public static final String GUEST_SPEAKERS = "guest_speakers";
	public static final String JUST_AUTH_AND_MOD = "just_authors_and_moderators";
	public static final String USE_ONLY_LIST = "use_only_list";
	
	private boolean FLAG_THUMB_PLUS = true;
	protected ListType listType;
	protected String filename;
	protected String title;
	
	protected ArrayList<NameObject> nameList;
	protected Button sortButton;
	protected StaggeredGridView gridView;
	protected AuthorSort currentSort;
	protected Global appState;
	protected AuthorTableAdapter adapter;
	protected TextView sectionHeader;
	protected TextView titleTextView;
	protected RelativeLayout sectionHeaderLayout;
	protected LinearLayout sectionHeaderDivider;
	protected int currentDay = 0;
	protected boolean isSearching = false;
	
	/**
	 * Column count; it is forced to 1 when useOnlyList is set, and onScroll updates the section
	 * header only when this is 1.
	 */
	protected int mColumns;
	protected boolean mIsGuestSpeakers;
	protected boolean mIsJustAuthAndMod;
	protected boolean useOnlyList;
	protected ArrayList<String> filterCategories;
	protected HashSet<String> filtersSelected;
	/**
	 * Set to true in onCreate and again at the end of onResume, and checked by onResume before it
	 * shows the splash or starts the background thread.
	 */
	protected boolean shouldShowSplash;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shouldShowSplash = true;
		
		// The launching intent must carry extras, because receiveBundle is used without a null
		// check.
		Bundle receiveBundle = getIntent().getExtras();
		listType = (ListType) receiveBundle.get("listType");
		filename = receiveBundle.getString("Object");
		appState = (Global) getApplicationContext();
		System.out.println("Tablet size: " + appState.tabletSize());
		mColumns = this.getResources().getInteger(R.integer.cols_portrait);
		mIsGuestSpeakers = receiveBundle.getBoolean(GUEST_SPEAKERS, false);
		mIsJustAuthAndMod = receiveBundle.getBoolean(JUST_AUTH_AND_MOD, false);
		
		System.out.println("Filename: " + filename);
		
		// Initialize the action bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        ActionBarHelper.setDropMenu(this);
        
		// The extra can only turn list mode on; when it is absent, the project settings for clinic
		// or RK design turn it on instead.
		useOnlyList = receiveBundle.getBoolean(AuthorTableView.USE_ONLY_LIST, false);
		SettingsList sl = appState.getSL(appState.getProjectName());
		if (!useOnlyList) {
			useOnlyList = sl.isClinic() || sl.isUseRKDesign();
		}
		System.out.println("useOnlyList: " + useOnlyList);
		
		int color1 = appState.getResources().getColor(R.color.disclosure);
		// A multiplier of 0 plus an added color1 replaces the RGB of every pixel with color1 and
		// leaves alpha as it is, so the indicator takes on the disclosure color.
		LightingColorFilter lc = new LightingColorFilter(0, color1);
		Drawable disclosure= appState.getResources().getDrawable(R.drawable.disclosure_indicator);
		disclosure.setColorFilter(lc);
		title = receiveBundle.getString("title");

		// A search launch takes listType and title from the app data set by onSearchRequested when
		// it is present. Otherwise it uses Global's search type and keeps the extra title.
		if (receiveBundle.containsKey("search")) {
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			if (appData != null && appData.containsKey("listType")) {
				listType = (ListType) appData.getSerializable("listType");
				title = appData.getString("title", title);
			} else {
				Global appState = (Global) getApplicationContext();
				listType = appState.getSearchType();
			}
			isSearching = true;
			Intent intent = getIntent();
			
			// Get the search query
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				// searchStr and filename are taken from the intent only when its action is
				// ACTION_SEARCH.
				searchStr = intent.getStringExtra(SearchManager.QUERY);
				filename = intent.getStringExtra("Object");
			}
		}
		
		System.out.println("listType: " + listType + ", isSearching: " + isSearching);
		
		// Initialize the views		
		setContentView(R.layout.authors_list);
		titleTextView = (TextView) this.findViewById(R.id.titleTextView);
		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeaderLayout = (RelativeLayout) findViewById(R.id.section_header_layout);
		sectionHeaderDivider = (LinearLayout) findViewById(R.id.section_header_divider);
		
		// Only the RK design keeps the divider and pads the header by 23 and 25 dip.
		if (!sl.isUseRKDesign()) {
			sectionHeaderDivider.setVisibility(View.GONE);
		} else {
			sectionHeader.setPadding(appState.getDip(23), appState.getDip(25), 0, 0);
		}
		
		// Show the title in the action bar and in the title view
		setActionBarTitle(title);
		titleTextView.setText(title);
		
		// Lists start sorted by first name, so the sort button offers the other key.
		currentSort = AuthorSort.FIRST;
		
		// Retrieve the list of corresponding authors
		this.nameList = new ArrayList<NameObject>();
		
		// Construct the nameList
		if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			// Keyed by getLastFirstName, so one author listed on two abstracts ends up as one
			// entry, the one added last.
			HashMap<String, NameObject> map = new HashMap<String, NameObject>();
			
			switch (listType) {
				case AUTHORS:
					ArrayList<PdfObject> tempList = appState.getAbstractList(appState.getProjectName());
					ArrayList<NameObject> nl = new ArrayList<NameObject>();
					
					for (PdfObject pdf : tempList) {
						// This local nameList hides the field only inside this loop; the adds
						// after the loop go to the field this.nameList.
						ArrayList<NameObject> nameList = new ArrayList<NameObject>();
						
						if (mIsJustAuthAndMod) {
							nameList = pdf.getNameObjectsJustAuthAndMod();
						} else {
							nameList = pdf.getNameObjects();
						}
						
						for (NameObject no : nameList) {
							// Names whose first and last names are both empty are skipped.
							if (no.getFirstName().length() == 0 && no.getLastName().length() == 0) {
								continue;
							}
							// In guest-speaker mode only guest speakers are kept; otherwise every
							// name is kept.
							if (mIsGuestSpeakers && no.isGuestSpeaker()) {
								nl.add(no);
							} else if (!mIsGuestSpeakers) {
								nl.add(no);
							}
						}
					}
					
					// Add each object to the map so we only have unique values
					for (NameObject no : nl) {
						map.put(no.getLastFirstName(), no);
					}
					
					// Now that we have unique values, copy them back to nameList
					for (String author : map.keySet()) {
						NameObject n = map.get(author);
						if (isSearching) {
							// Case-insensitive substring match on the combined first, last, city
							// and institution text; for example "bost" matches an entry whose city
							// is Boston.
							if (n.getFirstLastCityInstitution().toLowerCase().contains(searchStr.toLowerCase())) {
								nameList.add(n);
							}
						} else {
							// Without a search, empty names and the "#" placeholder are left out.
							if (n.getFirstLastName().length() != 0 && !n.getFirstLastName().equals("#")) {
								nameList.add(n);
							}
						}
					}
					break;
				case AUTHORS_FAVORITES:
					// The favorites list from Global is used as returned, unlike the attenders
					// branch below, which copies it.
					nameList = appState.getAuthorFavoritesList();
					break;
				default:
					break;
			}
		} else if (listType == ListType.QR_SCANS) {
			// QR scans are the attender favorites for this filename.
			nameList = appState.getAttenderFavoritesList(filename);
		} else {
			if (isSearching) {
				ArrayList<NameObject> nl = appState.getAttendersList(filename, appState.getProjectName());
				for (NameObject no : nl) {
					if (no.getFirstLastCityInstitution().toLowerCase().contains(searchStr.toLowerCase())) {
						nameList.add(no);
					}
				}
			} else {
				// The shallow clone lets sorting reorder this list without changing the order of
				// the list held by Global.
				nameList = (ArrayList<NameObject>) appState.getAttendersList(filename, appState.getProjectName()).clone();
			}
		}
		
		sectionHeader.setText(sectionHeader.getText());
		
		if (isSearching) {
			setActionBarTitle(searchStr);
			if (nameList.size() == 0) {
				sectionHeader.setText(this.getResources().getString(R.string.search_no_match));
			}
		}
		
		sortButton = (Button) findViewById(R.id.authors_list_sort_button);
		sortButton.setVisibility(View.VISIBLE);
		
		// The button is labeled with the key it would switch to, not the current one.
		if (currentSort == AuthorSort.FIRST) {
			sortButton.setText(getString(R.string.last_name));
		} else if (currentSort == AuthorSort.LAST) {
			sortButton.setText(getString(R.string.first_name));
		}
		
		// Get the grid view
		gridView = (StaggeredGridView) findViewById(R.id.author_list_grid_view);
		if (useOnlyList) {
			mColumns = 1;
		}
		
		if (sl.isUseRKDesign()) {
			gridView.setGridPadding(0, 0, 0, 0);
		}

        // Restore previous grid/list view state, or use a single column if that is preferred
        if (savedInstanceState != null) {
        	// Restored column count; a multi-column grid gets one extra column in landscape, so 2
        	// in portrait gives 3 in landscape.
        	mColumns = savedInstanceState.getInt("cols", this.getResources().getInteger(R.integer.cols_portrait));
        	if (useOnlyList) {
				mColumns = 1;
			}
        	if (mColumns > 1) {
	        	gridView.setColumnCountPortrait(mColumns);
	        	gridView.setColumnCountLandscape(mColumns+1);
        	} else {
        		gridView.setColumnCountPortrait(1);
        		gridView.setColumnCountLandscape(1);
        	}
        	
        	if (adapter != null) {
        		adapter.setColumnCount(mColumns);
        	}
        }
        
		else if (appState.getSharedPreferences().getBoolean("author_list_single_item", false) ||
				 useOnlyList) {
			mColumns = 1;
			gridView.setColumnCountPortrait(mColumns);
			gridView.setColumnCountLandscape(mColumns);
			if (adapter != null) {
				adapter.setColumnCount(mColumns);
			}
		}
        
        // Add the scroll listener to the grid view
        gridView.setOnScrollListener(this);
        
		if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES ||
			listType == ListType.ATTENDERS || listType == ListType.QR_SCANS) {
			sectionHeader.setText("");
			// The letter header is shown only in single-column mode, which matches the check in
			// onScroll.
			if (mColumns > 1) {
				sectionHeaderLayout.setVisibility(View.GONE);
			} else {
				sectionHeaderLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Records the pause time that onResume compares against the splash time.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		System.out.println("onResume() - AuthorTableAdapter: " + shouldShowSplash);
		
		// adapter is dereferenced here, so sortListWithKey must have created it before the
		// activity resumes.
		adapter.notifyDataSetChanged();
		
		Global appState = (Global) getApplicationContext();
		// Acts only after a long enough pause: with a splash time of 60000 ms, a pause of 90 s
		// triggers it and one of 30 s does not. QR scan and attender lists never trigger it.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()) {
			if (shouldShowSplash) {
				if (listType != ListType.QR_SCANS && listType != ListType.ATTENDERS) {
					if (appState.getSL(appState.getProjectName()).isUseSplash()) {
						// When the project uses a splash, the splash activity is shown; otherwise
						// the background thread starts.
						Intent intent = new Intent(this, SplashScreen.class);
						intent.putExtra("", "");
						startActivity(intent);
					} else {
						BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
						t.start();
					}
				}
			}
		}
		
		shouldShowSplash = true;
	}
	
	/**
	 * Records key as currentSort, sorts nameList with the matching comparator, and refreshes the
	 * adapter data and section list.
	 */
	protected void sortListWithKey(AuthorSort key) {
		System.out.println("sortListWithKey()");
		currentSort = key;
		// c stays null for any other key, and Collections.sort then uses the elements' natural
		// ordering.
		Comparator<Object> c = null;
		
		switch (currentSort) {
	    	case FIRST:
	    		c = new NameObjectFirstComparator();
	    		break;
	    	case LAST:
	    		c = new NameObjectLastComparator();
	    		break;
	    	default:
	    		break;
	    }
		// The adapter is created on the first sort and attached to the grid once.
		if (adapter == null) {
			adapter = new AuthorTableAdapter(this, R.layout.custom_row_view, R.id.title, nameList, key, listType, filename, mColumns, useOnlyList);
			gridView.setAdapter(adapter);
		}
		Collections.sort(nameList, c);
		adapter.setData(nameList);
		adapter.updateSectionList(key);
		adapter.notifyDataSetChanged();
		
		// Posting the call defers the scroll to the top until the grid has handled the new data.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				gridView.setSelection(0);
			}
		});
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		System.out.println("onScroll() - 1: " + mColumns);
		// The header is not updated when the list is empty or the grid has several columns.
		if (nameList.size() == 0 || mColumns > 1) {
			
		} else {
			System.out.println("onScroll() - 2");
			if (nameList != null) {
				String s = "";
				
				// firstVisibleItem is used as an index into nameList, which relies on adapter
				// positions matching list positions.
				NameObject no = nameList.get(firstVisibleItem);
				// Favorited names show a star in place of an initial.
				if (no.isFavorited()) {
					s = "\u2605";
				} else {
					switch (currentSort) {
						case FIRST:
							String first = no.getFirstName();
							if (first.length() == 0) {
								s = "";
							} else {
								s = no.getFirstName().substring(0, 1);
							}
							break;
						case LAST:
							String last = no.getLastName();
							if (last.length() == 0) {
								s = "";
							} else {
								s = no.getLastName().substring(0, 1);
							}
							break;
						default:
							break;
					}
				}
				
				// The initial is uppercased, so "maria" under the FIRST sort shows "M"; an empty
				// name shows an empty header.
				s = s.toUpperCase();
				System.out.println("onScroll() - 3: " + s);
				sectionHeader.setText(s);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }
	
	@Override
	public void startActivity(Intent intent) {
		// Search intents are tagged with "search" and given the current list context, so that
		// onCreate of the results activity filters the same list.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.putExtra("search", "search");
			intent.putExtra("listType", listType);
			intent.putExtra("title", titleTextView.getText().toString());
			intent.putExtra(GUEST_SPEAKERS, mIsGuestSpeakers);
			intent.putExtra("Object", filename);
		}
		
		super.startActivity(intent);
	}
	
	/**
	 * Passes listType, filename and title as search app data, read back in onCreate.
	 */
	@Override
	public boolean onSearchRequested() {
		// Opens the search dialog with no initial query and as a local, not global, search.
		Bundle appData = new Bundle();
		appData.putSerializable("listType", listType);
		appData.putString("Object", filename);
		appData.putString("title", title);
		startSearch(null, false, appData, false);
		return true;
	}
	
	// Current search query
	private String searchStr;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public Filter getFilter() {
		return null;
	}
}
