package com.aldadex.general.myEventView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static com.aldadex.general.ConferenceDemo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11, job 4: the rows of my_event_config.plist, their counts and the lists they open. */
@RunWith(RobolectricTestRunner.class)
public class MyEventTest {

	private static void replace(File file, String from, String to) throws Exception {
		String s = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(s.contains(from));
		Files.write(file.toPath(), s.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	private static void save(File file, Object o) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(o);
		out.close();
	}

	@Test
	public void rowsWithTheirCountsEachOpeningItsList() throws Exception {
		open();
		File dir = new File(app().getStoragePath("conference_demo"));
		// counts on, a row without a title of its own, and what an earlier update found changed
		replace(new File(dir, "settings.plist"), "<key>usePoweredBy</key>", "<key>useUpdatedNotifications</key><true/><key>usePoweredBy</key>");
		replace(new File(dir, "my_event_config.plist"), "<string>My scans</string>", "<string></string>");
		save(new File(dir, "updatedSchemeIDs.txt"), new HashSet<Integer>(Arrays.asList(1002, 1003)));
		save(new File(dir, "updatedExhibitorIDs.txt"), new HashSet<String>(Arrays.asList("e1")));
		Activity home = Robolectric.buildActivity(ConferenceHomeActivity.class).setup().get();
		click(home, "My event");
		Activity myEvent = next(home);

		ListView list = (ListView) myEvent.findViewById(R.id.list);
		StringBuilder rows = new StringBuilder(), opened = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView badge = (TextView) row.findViewById(R.id.my_event_cell_badge);
			rows.append(((TextView) row.findViewById(R.id.text)).getText())
					.append(badge.getVisibility() == View.VISIBLE ? " " + badge.getText() : "").append(',');
			// The row's android:onClick reaches the activity on a device, whose base context inflates for it; the
			// adapter's inflater (made from getBaseContext()) holds the application here, so the tap is handed on
			((MyEventListView) myEvent).cellOnClick(row);
			Intent intent = shadowOf(myEvent).getNextStartedActivity();
			opened.append(intent.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ')
					.append(intent.getSerializableExtra("listType")).append(' ').append(intent.getStringExtra("title")).append(',');
		}
		assertEquals("My schedule 2,My exhibitors 1,My abstracts,My authors,My notes,My scans,", rows.toString());
		assertEquals("ProgramListView SCHEDULE_FAVORITES My schedule,ExhibitorListView EXHIBITORS_FAVORITES My exhibitors,"
				+ "AbstractListView ABSTRACTS_FAVORITES My abstracts,AuthorListView AUTHORS_FAVORITES My authors,"
				+ "FavoriteNotesListView null My notes,AttendersListView QR_SCANS My scans,", opened.toString());
	}
}
