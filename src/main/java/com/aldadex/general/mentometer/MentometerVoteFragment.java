/*
 * Shows eight answer buttons, A through H, for one mentometer question and posts the chosen letter
 * to a vote servlet. newInstance packs the question id and a dialog flag into the arguments.
 * onCreateView reads them, tags each button with its letter and sends every click through one
 * listener to answerMentometer. That method posts the id, project name, device id and answer
 * asynchronously, and its handlers show a toast on the UI thread saying whether the vote was saved
 * or had already been cast. onPause and onResume share a pause timestamp in the Global application
 * object to decide when to rerun the splash screen or the background thread.
 */
package com.aldadex.general.mentometer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MentometerVoteFragment extends DialogFragment
{
	private	final String TAG = MentometerVoteFragment.class.getSimpleName();
	
	/**
	 * Argument keys: ID holds the question id sent with each vote, and IS_DIALOG chooses between
	 * the dialog layout with a Done button and the embedded layout.
	 */
	public static String ID = "id";
	public static String IS_DIALOG = "is_dialog";
	
	private boolean isDialog;
	private int pdfId;
	
	private Global appState;
	private Button buttonA, buttonB, buttonC, buttonD, buttonE, buttonF, buttonG, buttonH;
	
	/**
	 * A fragment built here always gets the dialog layout, because IS_DIALOG is set to true.
	 */
	public static MentometerVoteFragment newInstance (int id)
	{
		Bundle bundle = new Bundle ();
		bundle.putInt(ID, id);
		bundle.putBoolean(IS_DIALOG, true);
		MentometerVoteFragment mvf = new MentometerVoteFragment ();
		mvf.setArguments(bundle);
		
		return mvf;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate (R.layout.mentometer_vote, container, false); 
		
		appState = (Global) getActivity().getApplicationContext ();
		
		setHasOptionsMenu (true);
		appState = (Global) getActivity().getApplicationContext (); // To set the Global.
		
		Bundle receiveBundle = this.getArguments ();
		if (receiveBundle != null)
		{
			// IS_DIALOG is read only when ID is present; without ID, pdfId stays 0 and isDialog
			// stays false, so the embedded layout is used and votes carry id 0.
			if (receiveBundle.containsKey(ID))
			{
				pdfId = receiveBundle.getInt(ID);
				isDialog = receiveBundle.getBoolean(IS_DIALOG, false);
			}
		}
		
		buttonA = (Button) view.findViewById (R.id.mentometer_vote_button_a);
		buttonB = (Button) view.findViewById (R.id.mentometer_vote_button_b);
		buttonC = (Button) view.findViewById (R.id.mentometer_vote_button_c);
		buttonD = (Button) view.findViewById (R.id.mentometer_vote_button_d);
		buttonE = (Button) view.findViewById (R.id.mentometer_vote_button_e);
		buttonF = (Button) view.findViewById (R.id.mentometer_vote_button_f);
		buttonG = (Button) view.findViewById (R.id.mentometer_vote_button_g);
		buttonH = (Button) view.findViewById (R.id.mentometer_vote_button_h);
		
		// The tag is the answer letter sent to the server, which lets a single listener serve all
		// eight buttons.
		buttonA.setTag ("A");
		buttonB.setTag ("B");
		buttonC.setTag ("C");
		buttonD.setTag ("D");
		buttonE.setTag ("E");
		buttonF.setTag ("F");
		buttonG.setTag ("G");
		buttonH.setTag ("H");
		
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick (View view)
			{
				answerMentometer ((String) view.getTag());
			}
		};
		
		buttonA.setOnClickListener (listener);
		buttonB.setOnClickListener (listener);
		buttonC.setOnClickListener (listener);
		buttonD.setOnClickListener (listener);
		buttonE.setOnClickListener (listener);
		buttonF.setOnClickListener (listener);
		buttonG.setOnClickListener (listener);
		buttonH.setOnClickListener (listener);
		
		// In dialog mode the Done button closes the dialog; otherwise the nav bar is removed and
		// the main area gets a 20 dip top margin in its place.
		if (isDialog)
			view.findViewById (R.id.mentometer_nav_done).setOnClickListener (new View.OnClickListener () // Done-button.
			{
				@Override
				public void onClick (View v)
				{
					getDialog().dismiss ();
				}
			});
		else
		{
			view.findViewById (R.id.mentometer_nav_bar).setVisibility (View.GONE);
			
			RelativeLayout main = (RelativeLayout) view.findViewById (R.id.mentometer_main);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.getLayoutParams ();
			params.topMargin = appState.getDip (20);
			main.setLayoutParams(params);
		}
		
		return view;
	}
	
	@Override
    public Dialog onCreateDialog (Bundle savedInstanceState)
	{
        // The title bar is removed here, at creation, before the dialog shows any content.
        Dialog dialog = super.onCreateDialog (savedInstanceState);
        dialog.getWindow().requestFeature (Window.FEATURE_NO_TITLE);
        return dialog;
    }
	
	private void answerMentometer (String answer)
	{
		System.out.println ("answerMentometer(), answer: " + answer);
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.vote-service.example/kas/MentometerResultServlet";
		
		// Each tap sends its own request and repeated taps are not blocked here, so the server's
		// reply decides what the user is told.
		RequestParams params = new RequestParams ();
		params.put ("insert_answer", "true");
		params.put ("id", pdfId);
		params.put ("project", appState.getProjectName ());
		params.put ("phone_id", appState.getDeviceId_2 ());
		params.put ("answer", answer);
		
		client.post (url, params, new AsyncHttpResponseHandler ()
		{
		    @Override
		    public void onSuccess (int statusCode, Header[] headers, byte[] response)
		    {
		    	System.out.println ("onSuccess(): " + new String(response));
		    	if (getActivity () == null) return; // the vote screen was closed meanwhile
		    	
		    	// A success callback with a status other than 200 is reported as an already cast
		    	// vote, while a 200 thanks the user.
		    	if (statusCode != 200)
		    	{
		    		getActivity ().runOnUiThread (new Runnable () // Display toast from other thread on the UI-thread. 
					{
						@Override
						public void run ()
						{
							Toast.makeText (appState, "Du har redan röstat, man kan endast rösta en gång.", Toast.LENGTH_SHORT).show();
						}
					});
		    	}
		    	else
		    	{
		    		getActivity ().runOnUiThread (new Runnable () // Display toast from other thread on the UI-thread. 
					{
						@Override
						public void run ()
						{
							Toast.makeText (appState, "Tack för din röst!", Toast.LENGTH_SHORT).show();
						}
					});
		    	}
		    }
		    
		    @Override
		    public void onFailure (int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
		    {
		    	// The error body may be null, so it is checked before being turned into a string.
		    	if (errorResponse != null)
		    		System.out.println ("onError(): " + new String(errorResponse));
		    	else
		    		System.out.println ("onError(): nullResponse");
		    	if (getActivity () == null) return; // the vote screen was closed meanwhile
				
		    	// only the server's already_answered means an earlier vote; any other failure lost this one
		    	final boolean voted = errorResponse != null && new String(errorResponse).equals("already_answered");
		    	getActivity ().runOnUiThread (new Runnable () // Display toast from other thread on the UI-thread. 
				{
					@Override
					public void run ()
					{
						// Example: a body of exactly already_answered gives the already-voted
						// toast, while any other body, or no body at all, gives the could-not-save
						// toast.
						Toast.makeText (appState, voted ? "Du har redan röstat, man kan endast rösta en gång." : "Din röst kunde tyvärr inte sparas", Toast.LENGTH_SHORT).show();
					}
				});
		    }
		});
	}
	
	@Override
	public void onPause ()
	{
		super.onPause();
		// Records when the screen left the foreground; onResume here and in other screens, such as
		// MyEventListView, compares the current time against it.
		appState.setLatestPause (System.currentTimeMillis ());
	}
	
	@Override
	public void onResume ()
	{
		super.onResume ();
		
		// Example: paused at 1,000 ms and resumed at 1,000 ms plus the splash time plus 1 ms takes
		// this branch, while a shorter absence does nothing.
		if (System.currentTimeMillis() - appState.getLatestPause () > appState.getSplashTime())
        {
			// The per-project setting chooses between showing the splash screen and starting a
			// BackgroundThread with the base context.
			if (appState.getSL (appState.getProjectName()).isUseSplash())
			{
				Intent intent = new Intent (getActivity(), SplashScreen.class);
				intent.putExtra("", "");
				startActivity (intent);
			}
			else
			{
				BackgroundThread t = new BackgroundThread (getActivity ().getBaseContext (), appState);
				t.start ();
			}
        }
    }
}
