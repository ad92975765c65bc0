package com.etsy.android.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stand-in for Etsy's AndroidStaggeredGrid: a scrolling grid of its adapter's views, with one
 * column count for portrait and one for landscape (2 and 3 until set).
 */
public class StaggeredGridView extends GridView {

	private int columnCountPortrait = 2;
	private int columnCountLandscape = 3;

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColumnCount();
	}

	public void setColumnCountPortrait(int columnCountPortrait) {
		this.columnCountPortrait = columnCountPortrait;
		applyColumnCount();
	}

	public void setColumnCountLandscape(int columnCountLandscape) {
		this.columnCountLandscape = columnCountLandscape;
		applyColumnCount();
	}

	public void setGridPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	private void applyColumnCount() {
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setNumColumns(landscape ? columnCountLandscape : columnCountPortrait);
	}
}
