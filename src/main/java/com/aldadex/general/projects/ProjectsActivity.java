/*
 * Lets the user browse the portal's projects in a ViewPager with one or two pages, each a
 * PortalProjectsFragment. A boolean argument tells each fragment whether to list all projects or
 * only the downloaded ones. The fragments report a download or a deletion back through
 * OnProjectEventListener, and the activity then reloads every project fragment it holds. Pause and
 * resume record the time the screen left the foreground and hand over to SplashScreen on return.
 */
package com.aldadex.general.projects;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;

/**
 * The portal's projects: all of them ("only_projects"), the downloaded ones ("only_downloaded"),
 * or both as two pages. "show_side_image" shows the app's logo beside the list.
 */
public class ProjectsActivity extends SlidingMenuActivity implements PortalProjectsFragment.OnProjectEventListener {
	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projects_activity_view);
		appState = (Global) getApplicationContext();

		Bundle receiveBundle = getIntent().getExtras();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(receiveBundle.getString("title", ""));

		// The logo shows only when the flag is set; otherwise the image keeps the visibility the
		// layout gives it.
		if (receiveBundle.getBoolean("show_side_image", false)) {
			ImageView sideImage = (ImageView) findViewById(R.id.projects_side_image);
			sideImage.setImageResource(R.drawable.home_logo);
			sideImage.setVisibility(View.VISIBLE);
		}

		// One entry per page; true means the downloaded list. If both flags are set, only_projects
		// wins and gives the single page {false}. With neither flag, there are two pages: all
		// projects first, then downloaded.
		final boolean[] pages;
		if (receiveBundle.getBoolean("only_projects", false))
			pages = new boolean[] {false};
		else if (receiveBundle.getBoolean("only_downloaded", false))
			pages = new boolean[] {true};
		else
			pages = new boolean[] {false, true};

		ViewPager pager = (ViewPager) findViewById(R.id.projects_pager);
		// FragmentPagerAdapter calls getItem only when a page is first created and keeps that
		// fragment afterwards, so the arguments are read once per page.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				args.putBoolean("downloaded_view", pages[position]);
				Fragment frag = new PortalProjectsFragment();
				frag.setArguments(args);
				return frag;
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(pages[position] ? R.string.projects_downloaded : R.string.projects_all);
			}
		});
	}

	/**
	 * A download or a deletion changes what both lists show.
	 */
	private void reloadLists() {
		// Reloads every project fragment the manager holds, which means both pages when both
		// exist. The instanceof test also skips null entries in the list.
		for (Fragment frag : getSupportFragmentManager().getFragments()) {
			if (frag instanceof PortalProjectsFragment)
				((PortalProjectsFragment) frag).reloadData();
		}
	}

	@Override
	public void onProjectedDownloaded() {
		reloadLists();
	}

	@Override
	public void onProjectedDeleted() {
		reloadLists();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The pause time pairs with onResume, where SplashScreen.updateAfterPause runs with the
		// same appState.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		SplashScreen.updateAfterPause(this, appState);
	}
}
