/*
 * Shows one serialized ExhibitorObject passed as "exh". Global's updated mark for its id is
 * cleared first, then the logo is loaded through Global unless the flag hides it. Title, room and
 * the HTML info text fill the layout's views.
 */
package com.aldadex.general.exhibitorView;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * One exhibitor or info page ("exh"): its logo (hidden with "fromAboutHideImageAndSlogan"),
 * title, room and its info text, which may be HTML.
 */
public class ExhibitorInner extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_a_exhibitor_inner);
		Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		Bundle receiveBundle = getIntent().getExtras();
		ExhibitorObject exh = (ExhibitorObject) receiveBundle.getSerializable("exh");
		setActionBarTitle(exh.getTitle());
		// Keyed by id, so any object with the same id counts as this exhibitor, in line with
		// ExhibitorObject.equals.
		appState.removeUpdatedFromExhibitors(exh.getId());

		ImageView image = (ImageView) findViewById(R.id.screens_a_exhibitor_image);
		// About pages reuse this screen with the flag set; its default of false means exhibitors
		// show their logo.
		if (receiveBundle.getBoolean("fromAboutHideImageAndSlogan", false)) {
			image.setVisibility(View.GONE);
		} else {
			image.setImageBitmap(appState.getExhibitorInnerBitmapFromExhibitor(exh, appState.getProjectName()));
		}
		((TextView) findViewById(R.id.screens_a_exhibitor_title)).setText(exh.getTitle());
		((TextView) findViewById(R.id.screens_a_exhibitor_room)).setText(exh.getRoom());
		TextView info = (TextView) findViewById(R.id.screens_a_exhibitor_info);
		// e_info is parsed as HTML, and LinkMovementMethod makes its links respond to taps;
		// without it the links would show but not react.
		info.setText(Html.fromHtml(exh.getE_info()));
		info.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
