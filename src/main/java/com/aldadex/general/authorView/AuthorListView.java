package com.aldadex.general.authorView;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.aldadex.general.R;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.objects.NameObject;

/**
 * People list over AuthorTableView: sorted by first name at start, the sort button switching
 * between first and last name. A row's tap shows the person; its star keeps the person as a
 * favourite author, or as a favourite of the attenders file.
 */
public class AuthorListView extends AuthorTableView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sortListWithKey(currentSort);

		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortListWithKey(currentSort == AuthorSort.FIRST ? AuthorSort.LAST : AuthorSort.FIRST);
				// The button names the sort it switches to
				sortButton.setText(getString(currentSort == AuthorSort.FIRST ? R.string.last_name : R.string.first_name));
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				appState.showAttender(nameList.get(position), AuthorListView.this);
			}
		});
	}

	// android:onClick of cell_star_button; its tag is the row's position
	public void starOnClick(View v) {
		NameObject no = nameList.get((Integer) v.getTag());
		if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			appState.addOrDeleteNameObjectToAuthorFavorites(no);
		} else {
			appState.addOrDeleteNameObjectToAttenderFavorites(no, filename);
		}
		adapter.notifyDataSetChanged();
	}
}
