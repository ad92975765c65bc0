/*
 * Handles taps on rows of the inherited info list. Rows whose type is Quiz or QuizModal open the
 * form scroll activity, passing the row's form file, form type 1, the logged-in user and the row
 * title. Every other row falls back to the parent's click handling.
 */
package com.aldadex.halmstad.info;

import android.content.Intent;
import android.view.View;

import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormScrollViewActivity;

public class HalmstadInfoListView extends InfoListView {
	
	@Override
	public void cellOnClick(View v) {
		// The row position is stored as a view tag, under the cancel string resource ID used as
		// the tag key.
		int pos = (Integer)v.getTag(R.string.cancel);
		ExhibitorObject exh = aboutInfoList.get(pos);
		if(exh.getType().equals("Quiz") || exh.getType().equals("QuizModal")) {
			Intent intent = new Intent(this, HalmstadFormScrollViewActivity.class);
			if(exh.getRoom() != null && exh.getRoom().length() > 0) {
				// For Swedish the file name is swapped for its Swedish variant, for example
				// "q1.plist" becomes "q1_sv.plist".
				if(HalmstadGlobal.sDefSystemLanguage.equals("sv"))
					intent.putExtra("form_name", exh.getRoom().replace(".plist", "_sv.plist"));
				else
					intent.putExtra("form_name", exh.getRoom());
			}
			
			if(exh.getType().equals("F"))
				intent.putExtra("form_type", 0);
			else if(exh.getType().equals("Quiz") || exh.getType().equals("QuizModal"))
				intent.putExtra("form_type", 1);
			intent.putExtra("user", HalmstadGlobal.getLoggedInUser());
			intent.putExtra("form_title", exh.getTitle());
			startActivity(intent);
		}
		else
		{
			super.cellOnClick(v);
		}
	}
	
}
