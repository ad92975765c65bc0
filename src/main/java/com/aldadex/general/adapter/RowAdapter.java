package com.aldadex.general.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;

import java.util.List;

/**
 * The plain row of the list screens: a title, a subtitle (hidden when empty) and, where the
 * screen keeps a favourite or a setting for the row, a star that shows and toggles it.
 */
public abstract class RowAdapter<T> extends ArrayAdapter<T> {
	protected Global appState;

	public RowAdapter(Context context, List<T> list) {
		super(context, R.layout.screens_a_row, R.id.screens_a_row_title, list);
		appState = (Global) context.getApplicationContext();
	}

	protected abstract String getTitle(T item);

	protected String getSubtitle(T item) {
		return "";
	}

	/** null when the row has no star. */
	protected Boolean isOn(T item) {
		return null;
	}

	protected void toggle(T item) {
	}

	protected Drawable getOnIcon() {
		return appState.getStarSelected();
	}

	protected Drawable getOffIcon() {
		return appState.getStar();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		final T item = getItem(position);
		((TextView) v.findViewById(R.id.screens_a_row_title)).setText(getTitle(item));
		TextView subtitle = (TextView) v.findViewById(R.id.screens_a_row_subtitle);
		String sub = getSubtitle(item);
		subtitle.setText(sub);
		subtitle.setVisibility(sub.length() > 0 ? View.VISIBLE : View.GONE);

		ImageView toggleView = (ImageView) v.findViewById(R.id.screens_a_row_toggle);
		Boolean on = isOn(item);
		if (on == null) {
			toggleView.setVisibility(View.GONE);
		} else {
			toggleView.setVisibility(View.VISIBLE);
			toggleView.setImageDrawable(on ? getOnIcon() : getOffIcon());
			toggleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggle(item);
					notifyDataSetChanged();
				}
			});
		}
		return v;
	}
}
