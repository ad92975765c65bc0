package com.aldadex.general.scheduleView.program;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.mentometer.MentometerVoteFragment;
import com.aldadex.general.objects.PdfObject;

/**
 * The program (SCHEDULE) or the favourite events (SCHEDULE_FAVORITES). With the mentometer in
 * use, a presentation's row offers its vote.
 */
public class ProgramListView extends AbstractListView {

	@Override
	protected int getDefaultTitle() {
		return R.string.schedule_home_text;
	}

	@Override
	protected void rowOnClick(PdfObject pdf) {
		if (appState.getSL(appState.getProjectName()).isUseMentometer()) {
			MentometerVoteFragment.newInstance(pdf.getId()).show(getSupportFragmentManager(), "mentometer");
		} else {
			super.rowOnClick(pdf);
		}
	}
}
