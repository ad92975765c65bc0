/*
 * Lists the user's personal sections for the current project and opens the matching screen when a
 * row is tapped. onCreate takes the list from the Global application object and hands it to
 * MyEventTableAdapter. cellOnClick reads the row index from the tapped view's tag, picks a target
 * screen by the row's controller string, logs an analytics event and starts that screen with a
 * list type and title. onPause and onResume share the pause timestamp in Global to decide when to
 * rerun the splash screen or the background thread, and onResume also redraws the list.
 */
package com.aldadex.general.myEventView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.global.Global.GAClickName;
import com.aldadex.general.myDocuments.MyDocumentsListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.photo.PhotoListView;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class MyEventListView extends SlidingMenuActivity
{
	/**
	 * Kept so cellOnClick can map a row position back to its entry; it is the same list that is
	 * passed to the adapter.
	 */
	private	ArrayList<MyEventObject> myEventList;
	private MyEventTableAdapter adapter;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.custom_list_view);
		
		final Global appState = (Global) getApplicationContext ();
		
		ActionBar actionBar = getSupportActionBar ();
		actionBar.setDisplayHomeAsUpEnabled (true);
		
		ActionBarHelper.setDropMenu (this);
		
		Bundle receiveBundle = getIntent ().getExtras ();
		
		// A caller may pass its own title; otherwise the generic my_event string is used.
		if (receiveBundle != null && receiveBundle.containsKey("title"))
			setActionBarTitle (receiveBundle.getString("title"));
		else
			setActionBarTitle (getString(R.string.my_event));
		
		myEventList = appState.getMyEventList (appState.getProjectName());
		adapter = new MyEventTableAdapter (getBaseContext(), R.id.text, ListType.MY_EVENT, null, myEventList, 1);
		
		ListView listView = (ListView) findViewById (R.id.list);
		listView.setDividerHeight (0);
		listView.setAdapter (adapter);
	}
	
	@Override
	public void onPause ()
	{
		super.onPause();
		Global appState = (Global) getApplicationContext ();
		appState.setLatestPause (System.currentTimeMillis ());
	}
	
	@Override
	public void onResume ()
	{
		super.onResume ();
		
		Global appState = (Global) getApplicationContext ();
		
		if (System.currentTimeMillis() - appState.getLatestPause () > appState.getSplashTime())
        {
			if (appState.getSL (appState.getProjectName()).isUseSplash())
			{
				Intent intent = new Intent (this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity (intent);
			}
			else
			{
				BackgroundThread t = new BackgroundThread (getBaseContext (), appState);
				t.start ();
			}
        }
		
		// Redraws the rows on every return so they reflect the list's current contents.
		adapter.notifyDataSetChanged();
    }
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		System.out.println("onOptionsItemSelected()");
		boolean handled = false;
		// Only the home arrow is handled here, and it closes the screen; all other items fall
		// through to the sliding-menu base class.
		switch (item.getItemId())
		{
			case android.R.id.home:
				handled = true;
				finish ();
			break;
		}
		if (!handled)
			handled = super.onOptionsItemSelected (item);
		
		return handled;
	}
	
	public void cellOnClick (View v)
	{
		Global appState = (Global) getApplicationContext ();
		
		// The row index is stored on the view under the R.string.cancel key; a missing or
		// non-Integer tag throws here.
		int pos = (Integer) v.getTag (R.string.cancel);
		MyEventObject meo = myEventList.get (pos);
		
		String title = meo.getTitle();
		
		// An empty title falls back to a localized name for five controllers, and any other
		// controller keeps the empty title.
		if (title.length() == 0)
		{
			if (meo.getController ().equals ("myschedule"))
				title = appState.getString (R.string.my_program);
			else if (meo.getController ().equals ("favorized_exhibitors"))
				title = appState.getString (R.string.my_exhibitors);
			else if (meo.getController ().equals ("favorized_abstracts"))
				title = appState.getString (R.string.my_abstracts);
			else if (meo.getController ().equals ("favorized_authors"))
				title = appState.getString (R.string.my_authors);
			else if (meo.getController ().equals ("mynotes"))
				title = appState.getString (R.string.my_notes);
		}
		
		// Each branch logs a click event and then opens the screen for its controller; a
		// controller that matches no branch does nothing. Example: favorized_authors opens
		// AuthorListView with AUTHORS_FAVORITES and the resolved title.
		if (meo.getController ().equals ("myschedule"))
		{
			appState.addEvent (GAClickName.MY_EVENT, "myschedule", "My schedule");
			Intent intent = new Intent (this, ProgramListView.class);
			intent.putExtra ("listType", ListType.SCHEDULE_FAVORITES);
			intent.putExtra ("title", title);
			startActivity (intent);
		}
		else if (meo.getController ().equals ("favorized_exhibitors"))
		{
			appState.addEvent (GAClickName.MY_EVENT, "favorized_exhibitors", "My exhibitors");
			Intent intent = new Intent (this, ExhibitorListView.class);
			intent.putExtra ("listType", ListType.EXHIBITORS_FAVORITES);
			intent.putExtra ("title", title);
			startActivity (intent);
		}
		else if (meo.getController ().equals ("favorized_abstracts") || meo.getController ().equals ("myabstracts"))
		{
			// myabstracts is handled exactly like favorized_abstracts, including the event name
			// that is logged.
			appState.addEvent (GAClickName.MY_EVENT, "favorized_abstracts", "My abstracts");
			Intent intent = new Intent (this, AbstractListView.class);
			intent.putExtra ("listType", ListType.ABSTRACTS_FAVORITES);
			intent.putExtra ("title", title);
			startActivity (intent);
		}
		else if (meo.getController ().equals ("favorized_authors"))
		{
			appState.addEvent (GAClickName.MY_EVENT, "favorized_authors", "My authors");
			Intent intent = new Intent (this, AuthorListView.class);
			intent.putExtra ("listType", ListType.AUTHORS_FAVORITES);
			intent.putExtra ("title", title);
			startActivity (intent);
		}
		else if (meo.getController ().equals ("mynotes"))
		{
			appState.addEvent (GAClickName.MY_EVENT, "mynotes", "My notes");
			Intent intent = new Intent (this, FavoriteNotesListView.class);
			intent.putExtra ("title", title);
			startActivity (intent);
		}
		else if (meo.getController ().equals ("myscanned"))
		{
			// Scans ignore the row title and always use the my_scans string, passing the fixed
			// name qr_scans as the Object extra.
			appState.addEvent (GAClickName.MY_EVENT, "myscanned", "My scans");
			String filename = "qr_scans";
    		System.out.println("Filename: " + filename);
			Intent intent = new Intent (this, AttendersListView.class);
			intent.putExtra ("listType", ListType.QR_SCANS);
			intent.putExtra ("title", getString(R.string.my_scans));
			intent.putExtra ("Object", filename);
			startActivity (intent);
		}
		else if (meo.getController ().equals ("MY_PHOTOS") || meo.getController ().equals ("myphotos"))
		{
			// Both spellings of the controller open the same screen, and the event is logged as
			// MY_PHOTOS either way.
			appState.addEvent (GAClickName.MY_EVENT, "MY_PHOTOS", "My photos");
			Intent intent = new Intent (this, PhotoListView.class);
			intent.putExtra ("title", title);
			startActivity (intent);
		}
		else if (meo.getController ().equals ("MY_FILES") || meo.getController ().equals ("myfiles"))
		{
			// Both spellings of the controller open the documents screen, and the event is logged
			// as myfiles either way.
			appState.addEvent (GAClickName.MY_EVENT, "myfiles", "My files");
			Intent intent = new Intent (this, MyDocumentsListView.class);
			intent.putExtra ("title", title);
			startActivity (intent);
		}
	}
}
