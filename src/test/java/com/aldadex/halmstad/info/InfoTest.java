package com.aldadex.halmstad.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.halmstad.LoginTest;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.surveys.SurveysTest;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormScrollViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Info: about.plist's rows in HalmstadInfoListView, reached from the home screen; a Quiz row opens its form. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
		TestSupport.startServer();
		StandInServer.reset();
		HalmstadGlobal.setLoggedInUser(null);
	}

	@Test
	public void theQuizRowOpensItsFormWithTheProfileFilledInAndKeepsWhatIsSent() throws Exception {
		Activity home = SurveysTest.login("anna", "anna2025");
		Activity info = info(home);
		assertTrue(info instanceof HalmstadInfoListView);
		String text = TestSupport.screenText(info);
		assertTrue(text, text.contains("About the study") && text.contains("How to use the app") && text.contains("Update profile"));

		final Activity form = profileForm(info);
		text = TestSupport.screenText(form);
		assertTrue(text, text.contains("Update profile") && text.contains("Profile"));
		// born and weight, pre-filled at login from the server's profile, changed and sent
		List<EditText> fields = SurveysTest.views(form.getWindow().getDecorView(), EditText.class);
		assertEquals("1996", fields.get(0).getText().toString());
		assertEquals("68", fields.get(1).getText().toString());
		fields.get(0).setText("1999");
		fields.get(1).setText("71");
		form.findViewById(R.id.form_scroll_view_send).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		assertTrue(StandInServer.table("halmstad_users").get("anna").contains("\"weight\":71"));
		fields = SurveysTest.views(profileForm(info).getWindow().getDecorView(), EditText.class);
		assertEquals("1999", fields.get(0).getText().toString());
		assertEquals("71", fields.get(1).getText().toString());
	}

	@Test
	public void afterAFirstLoginTheProfileFormShowsWhatWasSent() throws Exception {
		Activity home = SurveysTest.start(LoginTest.firstLogin(true));
		List<EditText> fields = SurveysTest.views(profileForm(info(home)).getWindow().getDecorView(), EditText.class);
		assertEquals("1999", fields.get(0).getText().toString());
		assertEquals("72", fields.get(1).getText().toString());
	}

	private static Activity info(Activity home) throws Exception {
		home.getWindow().getDecorView().findViewWithTag(home.getString(R.string.info_home_text)).performClick();
		return SurveysTest.start(home);
	}

	/** Taps "Update profile" and starts the form it asks for. */
	private static Activity profileForm(Activity info) throws Exception {
		tap((HalmstadInfoListView) info, "Update profile");
		Intent next = shadowOf(info).peekNextStartedActivity();
		assertEquals(HalmstadFormScrollViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("form_start.plist", next.getStringExtra("form_name"));
		return SurveysTest.start(info);
	}

	@Test
	public void anyOtherRowGoesToTheInfoListsOwnTap() throws Exception {
		Activity info = info(SurveysTest.login("anna", "anna2025"));
		tap((HalmstadInfoListView) info, "About the study");
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ExhibitorInner.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Taps the cell (tagged with its position) that shows the given title. Its android:onClick reaches the activity on a
	 * device, whose base context inflates for the activity; under Robolectric the adapter's inflater (made from
	 * getBaseContext()) holds the application, so the tap is handed to cellOnClick as the device does.
	 */
	static void tap(HalmstadInfoListView info, String title) {
		View v = null;
		for (TextView t : SurveysTest.views(info.getWindow().getDecorView(), TextView.class))
			if (t.getText().toString().equals(title))
				v = t;
		while (v.getTag(R.string.cancel) == null)
			v = (View) v.getParent();
		info.cellOnClick(v);
	}
}
