/*
 * Tests the mentometer vote dialog opened from the "Heart failure: what is new" row of
 * conference_demo's Program list. A first vote is thanked and a second is refused. A vote the
 * server fails to store gets its own message, and a vote answered after its dialog closed is still
 * kept. Helpers reach the dialog from the home screen and press a vote button, then wait for the
 * toast produced by the asynchronous answer. The server's votes table is read back to check what
 * was stored.
 */
package com.aldadex.general.mentometer;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.aldadex.TestSupport;
import com.aldadex.general.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.StandInServer;

import static com.aldadex.general.ConferenceDemo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11, job 5: a vote on a presentation of the program (conference_demo uses the mentometer). */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	/**
	 * Toasts are cleared before the click, so the wait ends only on the toast this vote's answer
	 * produces. Returns that toast's text.
	 */
	private static String vote(View dialog, int button) throws Exception {
		ShadowToast.reset();
		dialog.findViewById(button).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The program's vote dialog on "Heart failure: what is new". */
	private static DialogFragment voteDialog() throws Exception {
		Activity home = home();
		click(home, "Program");
		final FragmentActivity program = (FragmentActivity) next(home);
		ListView list = (ListView) program.findViewById(R.id.list);
		View row = find(list, "Heart failure: what is new");
		// find gives a view inside the row. Climbing to the ListView's direct child yields the
		// view that performItemClick and getPositionForView expect.
		while (row.getParent() != list)
			row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The dialog is added as a fragment tagged "mentometer", which can happen after the click
		// returns, so the test waits for it.
		TestSupport.waitFor(() -> program.getSupportFragmentManager().findFragmentByTag("mentometer") != null);
		return (DialogFragment) program.getSupportFragmentManager().findFragmentByTag("mentometer");
	}

	/** A vote the server fails to keep is not taken for an earlier vote. */
	@Test
	@SuppressWarnings("unchecked")
	public void failedVoteIsNotCalledAnEarlierOne() throws Exception {
		View dialog = voteDialog().getView();
		// the server fails to store votes
		((Map<String, Map<String, String>>) System.getProperties().get("standin.server.state")).put("votes", new ConcurrentHashMap<String, String>() {
			@Override
			public String putIfAbsent(String key, String value) {
				throw new IllegalStateException("votes not stored");
			}
		});
		// The answer to a failed store must be the failure message, not the already-voted one.
		assertEquals("Din röst kunde tyvärr inte sparas", vote(dialog, R.id.mentometer_vote_button_b));
	}

	/** A vote answered after its dialog was closed is kept, and nothing crashes. */
	@Test
	public void voteAnsweredAfterTheDialogClosed() throws Exception {
		DialogFragment fragment = voteDialog();
		// The vote is sent, and the dismissal is then carried out at once. The server's answer
		// therefore lands after the fragment has left its activity.
		fragment.getView().findViewById(R.id.mentometer_vote_button_a).performClick();
		fragment.dismiss();
		fragment.getFragmentManager().executePendingTransactions();
		// kept, and its answer handed back
		TestSupport.waitFor(() -> StandInServer.table("votes").size() == 1 && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("AsyncHttpRequest")));
		shadowOf(Looper.getMainLooper()).idle();
		// A dismissed fragment no longer has an activity. Reaching this line without an exception
		// shows the late answer was handled.
		assertNull(fragment.getActivity());
	}

	@Test
	public void firstVoteThankedSecondRefused() throws Exception {
		Activity home = home();
		click(home, "Program");
		Activity program = next(home);
		ListView list = (ListView) program.findViewById(R.id.list);
		View row = find(list, "Heart failure: what is new");
		while (row.getParent() != list)
			row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		TestSupport.waitFor(() -> ((FragmentActivity) program).getSupportFragmentManager().findFragmentByTag("mentometer") != null);
		View dialog = ((DialogFragment) ((FragmentActivity) program).getSupportFragmentManager().findFragmentByTag("mentometer")).getView();

		// B is accepted first. A second press, even with another answer, is refused, and only one
		// row is kept.
		assertEquals("Tack för din röst!", vote(dialog, R.id.mentometer_vote_button_b));
		assertEquals("Du har redan röstat, man kan endast rösta en gång.", vote(dialog, R.id.mentometer_vote_button_c));
		assertEquals(1, StandInServer.table("votes").size());
		String kept = StandInServer.table("votes").values().iterator().next();
		// The stored row is JSON naming the project, presentation id 1002 and answer B. The row
		// itself is the failure message.
		assertTrue(kept, kept.contains("\"project\":\"conference_demo\",\"id\":\"1002\"") && kept.contains("\"answer\":\"B\""));
	}
}
