/*
 * Robolectric tests of the conference demo's author and attendee lists: switching the order,
 * searching, stars that survive a reset of the app's fields, and the person dialog. A shadow of
 * SearchManager records the app data that a list passes when it starts a search, so the test can
 * build the search intent the system would deliver. Each test starts from the home screen built in
 * setUp and reaches a list by tapping its tile. names reads the listed people off the screen text,
 * and row and star locate a person's grid cell and its star button.
 */
package com.aldadex.general.authorView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.aldadex.general.ConferenceDemo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11, job 1: the authors and attenders lists of conference_demo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeopleTest.SearchDialog.class)
public class PeopleTest {

	/** The system's search dialog: keeps what the screen hands it, as the dialog hands it on with the query. */
	@Implements(SearchManager.class)
	public static class SearchDialog {
		/**
		 * Set by startSearch and read when the test builds its search intent; it is static, so it
		 * keeps the last search's data until another search replaces it, even across tests.
		 */
		static Bundle appData;

		/**
		 * Replaces the real constructor, so building the manager runs none of its own setup.
		 */
		@Implementation
		protected void __constructor__(Context context, Handler handler) {
		}

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity, Bundle appSearchData, boolean globalSearch) {
			// Only records the app data; no search dialog is shown.
			appData = appSearchData;
		}
	}

	private Activity home;

	@Before
	public void setUp() throws Exception {
		// Built fresh before each test, so every test starts from its own home screen.
		home = home();
	}

	private Activity open(String tile) throws Exception {
		click(home, tile);
		return next(home);
	}

	/** The names on screen, in their order. */
	private static String names(Activity list) {
		// With (?m), each line that does not begin with one of the five first names followed by a
		// space is dropped, together with its newline. The remaining newlines become commas, so a
		// heading line plus two name lines gives the two names, each followed by a comma, and a
		// screen with no names gives "".
		return TestSupport.screenText(list).replaceAll("(?m)^(?!(Anders|Maria|Johan|Karin|Per) ).*\n", "").replace('\n', ',');
	}

	@Test
	public void authorsSortedSearchedStarredAndShown() throws Exception {
		Activity authors = open("Authors");
		assertEquals("Anders Holm,Johan Sand,Maria Ek,", names(authors));
		// Tapping the sort button reorders the list by last name, and the button then offers the
		// other order, which the next assertion finds by its text.
		click(authors, "Last name");
		assertEquals("Maria Ek,Anders Holm,Johan Sand,", names(authors));
		assertNotNull(find(authors.getWindow().getDecorView(), "First name"));

		// Runs the shadow's startSearch, which captures the list's app data; the intent below
		// joins that data to the query, as the dialog would.
		authors.onSearchRequested();
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(authors, AuthorListView.class)
				.putExtra(SearchManager.QUERY, "karolinska").putExtra(SearchManager.APP_DATA, SearchDialog.appData);
		authors.startActivity(search);
		Activity found = next(authors);
		// The query appears in none of the listed names, so the match comes from other author
		// data, and only one author matches.
		assertEquals("Maria Ek,", names(found));
		assertEquals("Authors", ((TextView) found.findViewById(R.id.titleTextView)).getText().toString());

		star(found, "Maria Ek").performClick();
		// Clears the in-memory state, so the reopened list has to read its stars back from
		// storage.
		app().resetAllFields();
		Activity again = open("Authors");
		// The tag holds 1 for a starred person and 0 otherwise.
		assertEquals(1, star(again, "Maria Ek").getTag(R.string.selected));
		assertEquals(0, star(again, "Johan Sand").getTag(R.string.selected));

		GridView grid = (GridView) again.findViewById(R.id.author_list_grid_view);
		View maria = row(again, "Maria Ek");
		// The position is taken from the grid itself, so the click reaches the item listener the
		// same way a tap would.
		grid.performItemClick(maria, grid.getPositionForView(maria), 0);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maria Ek", ((TextView) shown.findViewById(R.id.dialog_attender_title)).getText().toString());
	}

	@Test
	public void attendeeStarKeptForItsPeopleFileAndTakenBack() throws Exception {
		star(open("Attendees"), "Per Ahl").performClick();
		app().resetAllFields();
		Activity again = open("Attendees");
		assertEquals(1, star(again, "Per Ahl").getTag(R.string.selected));
		assertEquals(0, star(again, "Karin Nord").getTag(R.string.selected));
		star(again, "Per Ahl").performClick();
		// Lets the work that the unstar posted to the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, star(again, "Per Ahl").getTag(R.string.selected));
		assertTrue(app().getAttenderFavoritesList("people.plist").isEmpty());
	}

	/** Before the favourites files exist (a first start): My authors opens empty, and the first author and attendee starred are kept. */
	@Test
	public void firstStarsBeforeTheFavouritesFilesExist() throws Exception {
		// delete returning true also proves that each file existed beforehand.
		for (String f : new String[] {"authorFavorites.txt", "attenderFavorites.txt"})
			assertTrue(new File(app().getStoragePath("conference_demo"), f).delete());
		app().resetAllFields();
		Intent mine = new Intent(home, AuthorListView.class).putExtra("listType", ListType.AUTHORS_FAVORITES);
		// "" here means no screen line starts with a listed name, so the favourites list opens
		// with no rows.
		assertEquals("", names(Robolectric.buildActivity(AuthorListView.class, mine).setup().get()));
		star(open("Authors"), "Maria Ek").performClick();
		star(open("Attendees"), "Per Ahl").performClick();
		app().resetAllFields();
		assertEquals("Maria Ek,", names(Robolectric.buildActivity(AuthorListView.class, mine).setup().get()));
		assertEquals(1, app().getAttenderFavoritesList("people.plist").size());
	}

	/** The grid's cell showing the name. */
	private static View row(Activity list, String name) {
		View row = find(list.getWindow().getDecorView(), name);
		// Climbs from the matching text view up to the cell that is a direct child of the grid.
		while (!(row.getParent() instanceof GridView))
			row = (View) row.getParent();
		return row;
	}

	private static View star(Activity list, String name) {
		return row(list, name).findViewById(R.id.cell_star_button);
	}
}
