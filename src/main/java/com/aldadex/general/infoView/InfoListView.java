/*
 * Shows a list of info entries in a staggered grid, taken either from a file named in the intent's
 * "list" extra (loaded through Global) or from a list passed directly in that extra. When the
 * activity is launched with a search action, the list is replaced by the matches from searchInfo,
 * which also descends into nested list entries. The column count comes from resources, saved state
 * or a shared preference, and is forced to one in list-only mode; the options menu switches
 * between list and grid and stores the choice. onPause and onResume share the last pause time
 * through Global to decide whether to show a splash screen or start a background thread, and
 * cellOnClick can skip that check for the next resume.
 */
package com.aldadex.general.infoView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.movement.MovementCredentialsActivity;
import com.aldadex.general.myEventView.MyEventTableAdapter;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

/**
 * Filterable is declared, but getFilter returns null; searching goes through the platform search
 * intent instead.
 */
public class InfoListView extends SlidingMenuActivity implements Filterable {
    private static final String TAG = "InfoListView";
    /**
     * The list the adapter shows and cellOnClick indexes by position; it is also handed to
     * searches as app data.
     */
    protected ArrayList<ExhibitorObject> aboutInfoList;
    private StaggeredGridView gridView;
    private MyEventTableAdapter adapter;
    private String mSearchString;
    /**
     * True only when onCreate ran for an ACTION_SEARCH intent; it hides the search menu item on a
     * results screen.
     */
    private boolean isSearching;
    private String titleText;
    /**
     * When true, the grid is held at one column and the list/grid toggle is hidden.
     */
    private boolean useOnlyList;
    public static final String USE_ONLY_LIST = "use_only_list";
    protected int mColumns;
    /**
     * Cleared by cellOnClick for some item types so that the next onResume skips the splash check;
     * onResume sets it back to true.
     */
    protected boolean shouldShowSplash;
    protected Global appState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "InfoListView() - 1");

        setContentView(R.layout.info_list_view);
        appState = (Global) getApplicationContext();

        mColumns = getResources().getInteger(R.integer.cols_portrait);
        Bundle receiveBundle = getIntent().getExtras();
        // The "list" extra is either a file name to load or an already built list; the extras
        // bundle has to be present.
        if (receiveBundle.get("list") instanceof String) {
            String fileName = receiveBundle.getString("list");
            aboutInfoList = appState.getAboutInfoList(fileName, appState.getProjectName());
        } else {
            aboutInfoList = (ArrayList<ExhibitorObject>) receiveBundle.get("list");
        }

        Log.d(TAG, "onCreate, receiveBundle: " + receiveBundle + ", containsSearch: " + receiveBundle.containsKey("search") +
                ", intent.getAction(): " + getIntent().getAction());

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            isSearching = true;
            mSearchString = intent.getStringExtra(SearchManager.QUERY);
            Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
            Log.d(TAG, "onCreate, isSaerching: " + isSearching + ", appData: " + appData);
            // Falls back to this activity's own extras, which onNewIntent fills with the current
            // list under "list".
            if (appData == null) {
                appData = receiveBundle;
            }
            if (appData != null && appData.containsKey("list")) {
                aboutInfoList = (ArrayList<ExhibitorObject>) appData.getSerializable("list");
            }

            // The list is replaced by its matches, so the grid shows only search results.
            aboutInfoList = searchInfo(aboutInfoList, mSearchString);
        }

        titleText = null;
        if (receiveBundle.containsKey("title")) {
            titleText = receiveBundle.getString("title");
        } else {
            titleText = getString(R.string.info_top);
        }

        useOnlyList = receiveBundle.getBoolean(USE_ONLY_LIST, false);
        SettingsList sl = appState.getSL(appState.getProjectName());
        if (!useOnlyList) {
            // Settings can switch list-only mode on even when the extra leaves it false, but never
            // switch it off.
            useOnlyList = sl.isClinic() || sl.isUseRKDesign();
        }
        System.out.println("useOnlyList: " + useOnlyList);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);
        setActionBarTitle(titleText);

        // Changes the stored intent's action, so later reads of getIntent() no longer see a search
        // action.
        getIntent().setAction(Intent.ACTION_VIEW);

        // An empty list stands in for a missing one, so size() and the adapter never get null.
        if (aboutInfoList == null) {
            aboutInfoList = new ArrayList<ExhibitorObject>();
        }
        System.out.println("aboutInfoList: " + aboutInfoList + ", size: " + aboutInfoList.size());

        // Forced before the adapter is built, so the adapter starts at the same column count.
        if (useOnlyList) {
            mColumns = 1;
        }

        gridView = (StaggeredGridView) findViewById(R.id.info_list_grid_view);
        adapter = new MyEventTableAdapter(getBaseContext(), R.id.text, ListType.INFO, aboutInfoList, null, mColumns);
        gridView.setAdapter(adapter);

        // A saved "cols" value wins over the stored preference. Landscape gets one more column
        // than portrait; for example, 2 portrait columns give 3 in landscape.
        if (savedInstanceState != null) {
            // Restore previous column count
            mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait));
            if (useOnlyList) {
                mColumns = 1;
            }

            if (mColumns > 1) {
                gridView.setColumnCountPortrait(mColumns);
                gridView.setColumnCountLandscape(mColumns + 1);
            } else {
                gridView.setColumnCountPortrait(1);
                gridView.setColumnCountLandscape(1);
            }
            adapter.setColumnCount(mColumns);
        } else if (appState.getSharedPreferences().getBoolean("info_list_single_item", false) || useOnlyList) {
            mColumns = 1;
            gridView.setColumnCountPortrait(1);
            gridView.setColumnCountLandscape(1);
            adapter.setColumnCount(1);
        }
        System.out.println("mColumns: " + mColumns);

        //put image on side or not
        RelativeLayout sidebarLayout = (RelativeLayout) findViewById(R.id.info_list_sidebar_layout);
        // With a side image, the title is shown in the sidebar and the action bar title is blanked
        // so it does not appear twice.
        if (receiveBundle.containsKey("imageOnSide")) {
            sidebarLayout.setVisibility(View.VISIBLE);

            ImageView sidebarImage = (ImageView) findViewById(R.id.info_list_sidebar_image);
            String image = "empty.png";
            if (receiveBundle.containsKey("imageOnSide")) {
                image = receiveBundle.getString("imageOnSide");
            }
            sidebarImage.setImageBitmap(appState.getBitmapFromStringWithoutDefault(image, appState.getProjectName()));

            TextView sidebarTitle = (TextView) findViewById(R.id.info_list_sidebar_title);
            sidebarTitle.setText(titleText);

            setActionBarTitle("");
        } else {
            sidebarLayout.setVisibility(View.GONE);
        }
        shouldShowSplash = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.info_list_menu, menu);

        ActionBarHelper.setImageFilter(menu, this);

        MenuItem listChangeItem = menu.findItem(R.id.action_list_change);
        // The item is labelled with the mode it switches to, not the current one.
        if (mColumns == 1) {
            listChangeItem.setTitle(R.string.grid_view);
        } else {
            listChangeItem.setTitle(R.string.list_view);
        }

        if (useOnlyList) {
            listChangeItem.setVisible(false);
        }

        MenuItem searchItem = menu.findItem(R.id.action_list_search);
        // Search is offered only when settings allow it and this screen is not already showing
        // search results.
        if (appState.getSL().isUseSearchInInfo() && !isSearching) {
            searchItem.setVisible(true);
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView =
                    (SearchView) MenuItemCompat.getActionView(searchItem);


            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);

            // Attaches the current list so that the search activity's onCreate can read it from
            // SearchManager.APP_DATA.
            Bundle appData = new Bundle();
            appData.putSerializable("list", aboutInfoList);
            searchView.setAppSearchData(appData);

            // Expanding the search view recolours the action bar; collapsing it puts the title
            // back.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    Log.d(TAG, "onMenuItemActionExpand()");
                    ActionBar actionbar = getSupportActionBar();
                    actionbar.setBackgroundDrawable(new ColorDrawable(getResources()
                            .getColor(R.color.navigationBarBack)));
                    Log.d(TAG, "onMenuItemActionExpand, actionbar.height: " + actionbar.getHeight() +
                            ", screen.width: " + appState.getScreenPixelsX());

                    return true; // Return true to expand action view
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    Log.d(TAG, "onMenuItemActionCollapse()");
                    setActionBarTitle(titleText);
                    return true; // Return true to collapse action view
                }
            });
        } else {
            searchItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_list_change) {
            // Toggles between one column and the resource default; any count above one counts as
            // grid mode.
            if (mColumns == 1) {
                mColumns = getResources().getInteger(R.integer.cols_portrait);
            } else {
                mColumns = 1;
            }

            if (mColumns == 1) {
                gridView.setColumnCountPortrait(1);
                gridView.setColumnCountLandscape(1);
            } else {
                gridView.setColumnCountPortrait(mColumns);
                gridView.setColumnCountLandscape(mColumns + 1);
            }
            adapter.setColumnCount(mColumns);
            adapter.notifyDataSetChanged();

            // Stored so that a later onCreate without saved state opens in the same mode.
            SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
            if (mColumns == 1) {
                item.setTitle(R.string.grid_view);
                edit.putBoolean("info_list_single_item", true);
            } else {
                item.setTitle(R.string.list_view);
                edit.putBoolean("info_list_single_item", false);
            }
            edit.commit();

        } else if (item.getItemId() == R.id.action_list_edit_credentials) {
            Intent intent = new Intent(this, MovementCredentialsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_list_search) {
            Log.d(TAG, "onOptionsItemSelected: searchInfo()");
            ActionBar actionbar = getSupportActionBar();
            actionbar.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.navigationBarBack)));
        }

        // Every item, including these handled ones, is also passed to the superclass; only home
        // returns early.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        // Supplies the same "list" data as the search view, so a search started with the search
        // key filters the same entries.
        Bundle appData = new Bundle();
        appData.putSerializable("search", true);
        appData.putSerializable("list", aboutInfoList);
        startSearch(null, false, appData, false);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Puts the current list into the new intent, and setIntent makes it the one getIntent()
        // returns, so a later onCreate can read "list" from it.
        intent.putExtra("list", aboutInfoList);
        setIntent(intent);
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Case-insensitive substring match on title, extra info and keywords. An entry of type "L" is
     * a nested list: the part of its room path after the last "/" (for example "dir/sub.plist"
     * gives "sub.plist") is parsed through PlistHelper and searched the same way. A matching "L"
     * entry is added along with its matches, and duplicates are kept.
     */
    private ArrayList<ExhibitorObject> searchInfo(ArrayList<ExhibitorObject> list, String searchStr) {

        ArrayList<ExhibitorObject> ret = new ArrayList<ExhibitorObject>();
        String searchLow = searchStr.toLowerCase();
        for (ExhibitorObject obj : list) {
            if (obj.getTitle().toLowerCase().contains(searchLow)
                    || obj.getExtraInfo().toLowerCase().contains(searchLow)
                    || obj.getKeywords().toLowerCase().contains(searchLow)) {
                ret.add(obj);
            }
            if (obj.getType().equals("L")) {
                ret.addAll(searchInfo(PlistHelper.parseAboutList(obj.getRoom()
                                .substring(obj.getRoom().lastIndexOf("/") + 1), appState.getProjectName(), appState),
                        searchStr));
            }
        }
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the pause time in Global, where onResume reads it.
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        appState = (Global) getApplicationContext();
        // Acts only when the time away is longer than the splash time: it shows the splash screen
        // if settings use one, otherwise it starts a BackgroundThread.
        if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()) {
            if (shouldShowSplash) {
                if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                    Intent intent = new Intent(this, SplashScreen.class);
                    intent.putExtra("", "");
                    startActivity(intent);
                } else {
                    BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
                    t.start();
                }
            }
        }
        // Reset so that a skip requested by cellOnClick lasts for one resume only.
        shouldShowSplash = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate, where it takes priority over the stored preference.
        outState.putInt("cols", mColumns);
        super.onSaveInstanceState(outState);
    }

    //onClick for cells in the grid
    public void cellOnClick(View v) {
        Log.d(TAG, "cellOnClick, view height: " + v.getHeight());
        // The cell's list position is read from the view's tag stored under the R.string.cancel
        // key.
        int pos = (Integer) v.getTag(R.string.cancel);
        ExhibitorObject exh = aboutInfoList.get(pos);
        appState.addEvent(Global.GAClickName.INFO, "cellOnClick", exh.getTitle());

        appState.pushInfoObject(exh, this, useOnlyList);
        // These item types open another screen, and returning from it should not count as a long
        // absence.
        if (exh.getType().equals("GM") || exh.getType().equals("PDF") ||
                exh.getType().equals("WWW") || exh.getType().equals("REG")) {
            shouldShowSplash = false;
        }
    }

}
