package com.aldadex.general.myEventView;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.dd.plist.NSDictionary;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.program.ProgramListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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

	private static MyEventObject row(String title, String image) {
		MyEventObject meo = new MyEventObject();
		meo.setTitle(title);
		meo.setController("");
		meo.setImage(image);
		return meo;
	}

	/** A row's view taken for another row before the first's icon has loaded shows only the other's (tinted) icon. */
	@Test
	public void lateIconLoadLeavesARecycledRowAlone() throws Exception {
		open();
		// the first icon is named by a path, so it comes untinted
		MyEventTableAdapter adapter = new MyEventTableAdapter(app(), R.id.text, ListType.MY_EVENT, null,
				new ArrayList<MyEventObject>(Arrays.asList(row("First", "/icons/schedule_icon"), row("Second", "author_icon"))), 1);
		ListView parent = new ListView(app());
		shadowOf(Looper.getMainLooper()).idle();
		ImageView icon = (ImageView) adapter.getView(1, adapter.getView(0, null, parent), parent).findViewById(R.id.my_event_cell_picture);
		// the two loads hand their icons over, one after the other
		for (int i = 0; i < 2; i++) {
			while (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertTrue(icon.getDrawable() == null || icon.getDrawable().getColorFilter() != null);
		}
		assertNotNull(icon.getDrawable());
	}

	/** An info row with a logo, in the view of a row without picture, shows its logo. */
	@Test
	public void recycledInfoRowShowsItsLogo() throws Exception {
		open();
		NSDictionary none = new NSDictionary(), logo = new NSDictionary();
		none.put("logo", "empty.png");
		logo.put("logo", "info_icon");
		MyEventTableAdapter adapter = new MyEventTableAdapter(app(), R.id.text, ListType.INFO, new ArrayList<ExhibitorObject>(Arrays.asList(new ExhibitorObject(none), new ExhibitorObject(logo))), null, 1);
		ListView parent = new ListView(app());
		View view = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals(View.VISIBLE, view.findViewById(R.id.my_event_cell_picture).getVisibility());
	}

	/** A my-event list without events shows no rows, whatever info list its adapter holds. */
	@Test
	public void myEventListWithoutEventsHasNoRows() throws Exception {
		open();
		ListView list = new ListView(app());
		list.setAdapter(new MyEventTableAdapter(app(), R.id.text, ListType.MY_EVENT, new ArrayList<ExhibitorObject>(Arrays.asList(new ExhibitorObject())), null, 1));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(0, list.getChildCount());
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

	/** A favourites file of the older format (the events themselves, not their holders): My schedule lists the starred event. */
	@Test
	public void olderFavouritesFileListsItsEvent() throws Exception {
		open();
		ArrayList<PdfObject> old = new ArrayList<PdfObject>();
		for (PdfObject pdf : app().getAbstractList("conference_demo"))
			if (pdf.getTitle().equals("Opening session"))
				old.add(pdf);
		save(new File(app().getStoragePath("conference_demo"), "favorites.txt"), old);
		app().resetAllFields();
		Intent mine = new Intent(app(), ProgramListView.class).putExtra("listType", ListType.SCHEDULE_FAVORITES).putExtra("title", "My schedule");
		Activity schedule = Robolectric.buildActivity(ProgramListView.class, mine).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.screenText(schedule), TestSupport.screenText(schedule).contains("Opening session"));
	}
}
