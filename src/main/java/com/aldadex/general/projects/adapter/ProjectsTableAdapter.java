/*
 * Adapter for the project rows, built in code rather than inflated, and able to show an undo view
 * after a swipe. A row shows a progress bar only while its project name is a key of
 * activeDownloads. The caller sets progress through setActiveDownload and clears it through
 * removeActiveDownload. removeProject deletes the project through Global and drops it from the
 * shown list. The edit-mode flag only recolours titles.
 */
package com.aldadex.general.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.Project;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of the projects list: title, location and, while the project is being downloaded, a
 * progress bar. In edit mode the titles turn red; a removed project is deleted from the device.
 */
public class ProjectsTableAdapter extends BaseAdapter implements UndoAdapter {

	private Context context;
	private int textViewResId;
	private ArrayList<Project> mList;
	/**
	 * Project name to last reported progress, using the ProgressBar's default range of 0 to 100.
	 */
	private HashMap<String, Integer> activeDownloads = new HashMap<String, Integer>();
	private boolean isInEditMode;

	public ProjectsTableAdapter(Context context, int resource, int textViewResId, ArrayList<Project> list, boolean downloadedView) {
		this.context = context;
		this.textViewResId = textViewResId;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is built only when none is recycled. The ids set on its children let findViewById
		// locate them in recycled rows.
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = ((Global) context.getApplicationContext()).getDip(10);
			row.setPadding(pad, pad, pad, pad);

			TextView title = new TextView(context);
			// The title takes the caller's id, so callers can find it by the same id.
			title.setId(textViewResId);
			title.setTextSize(18);
			row.addView(title);

			TextView location = new TextView(context);
			location.setId(R.id.project_location);
			row.addView(location);

			ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			bar.setId(R.id.project_progress_bar);
			row.addView(bar);

			convertView = row;
		}

		Project proj = mList.get(position);
		TextView title = (TextView) convertView.findViewById(textViewResId);
		TextView location = (TextView) convertView.findViewById(R.id.project_location);
		ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.project_progress_bar);

		title.setText(proj.getTitle());
		// The location's default colour restores the normal title colour, which matters because a
		// recycled row may still be red from edit mode.
		title.setTextColor(isInEditMode ? Color.RED : location.getTextColors().getDefaultColor());
		location.setText(proj.getLocation());

		if (activeDownloads.containsKey(proj.getName())) {
			bar.setVisibility(View.VISIBLE);
			// A stored value of 40, for example, fills the bar to 40 of 100.
			bar.setProgress(activeDownloads.get(proj.getName()));
		} else {
			bar.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getUndoView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView undo = new TextView(context);
			undo.setText("\u00c5ngra");
			undo.setGravity(Gravity.CENTER);
			int pad = ((Global) context.getApplicationContext()).getDip(15);
			undo.setPadding(pad, pad, pad, pad);
			convertView = undo;
		}
		return convertView;
	}

	@Override
	public View getUndoClickView(View view) {
		// The whole undo view works as the undo button.
		return view;
	}

	/**
	 * Removes the downloaded project, with its files, from the device.
	 */
	public void removeProject(int position) {
		// The project is read before anything is removed, because after Global drops it the
		// position may no longer hold it.
		Project proj = mList.get(position);
		((Global) context.getApplicationContext()).removeDownloadedProjectFromList(proj.getName());
		// The list may be Global's own, which already lost it
		mList.remove(proj);
		// Redraws at once, so the removed row disappears.
		notifyDataSetChanged();
	}

	/**
	 * Project name to download progress, for the projects being downloaded.
	 */
	public HashMap<String, Integer> getActiveDownloads() {
		return activeDownloads;
	}

	public void setActiveDownload(String name, int progress) {
		// Does not notify, so new progress shows only after the caller calls notifyDataSetChanged.
		// removeActiveDownload, by contrast, notifies.
		activeDownloads.put(name, progress);
	}

	public void removeActiveDownload(String name) {
		activeDownloads.remove(name);
		notifyDataSetChanged();
	}

	public void setIsInEditMode(boolean isInEditMode) {
		// Titles change colour only on the next redraw; this setter does not notify.
		this.isInEditMode = isInEditMode;
	}

	public void setData(ArrayList<Project> list) {
		// Replaces the rows without a redraw; the caller has to call notifyDataSetChanged.
		mList = list;
	}
}
