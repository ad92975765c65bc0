/*
 * Shows the logged-in CME user's points in the title. For each CME project of the user's client,
 * it parses that project's self-test plist. Each self test that has an entry in the current
 * project's statistics map gets one two-line row. onPause stores the time of leaving in Global,
 * and onResume hands over to SplashScreen.updateAfterPause.
 */
package com.aldadex.general.cme.balance;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The logged-in CME user's points, and the statistics held for the self tests of the user's
 * projects.
 */
public class CMEBalanceListView extends SlidingMenuActivity {
	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		// A logged-in user is required: user.getClient() is called on it below.
		CMEUser user = Global.getLoggedInCMEUser();
		// At most two decimals, with no trailing zeros: 7.5 gives "7.5" and 10.0 gives "10".
		DecimalFormat df = new DecimalFormat("#.##");
		setActionBarTitle(df.format(appState.getCMEPoints(user)) + " CME-poäng");

		// Keyed by self test id, so only tests with statistics get a row.
		HashMap<Integer, CMEStatistics> stats = appState.getCMEStatisticsMap(appState.getProjectName());
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (CMEProject project : appState.getCMEProjectsList(user.getClient())) {
			ArrayList<CMESelfTest> list = PlistHelper.parseSelfTestList(
					"cme_self_tests_" + project.getId() + ".plist", user.getClient(), appState);
			// A project whose self-test file gives no list is skipped.
			if (list == null)
				continue;
			for (CMESelfTest st : list) {
				if (stats.containsKey(st.getId())) {
					CMEStatistics stat = stats.get(st.getId());
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("title", st.getTitle());
					// Four lines: both grades out of 5, the number of votes and the video views.
					row.put("text", "Lärandemål: " + df.format(stat.getGrade1()) + " av 5\nFramförande: " + df.format(stat.getGrade2())
							+ " av 5\nAntal röster: " + stat.getNbrOfVotes() + "\nYoutube-visningar: " + stat.getYoutubeViews());
					rows.add(row);
				}
			}
		}

		ListView listView = (ListView) findViewById(R.id.list);
		// "title" fills the first line of simple_list_item_2 and "text" the second.
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"title", "text"}, new int[] {android.R.id.text1, android.R.id.text2}));
	}

	@Override
	public void onPause() {
		super.onPause();
		// The time of leaving is stored for updateAfterPause to check on return.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		SplashScreen.updateAfterPause(this, appState);
	}
}
