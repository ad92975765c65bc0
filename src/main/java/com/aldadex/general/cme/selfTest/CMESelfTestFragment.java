/*
 * Shows one CME self test: its title, presenter, grades, learning text and video thumbnail, plus,
 * when the logged-in user has not answered it yet, two multiple-choice questions, two rating bars
 * and a send button. onCreateView reads the test and an inside-event flag from the fragment
 * arguments, fills the views and wires the listeners. selectQuestion1 and selectQuestion2 store
 * the chosen letters in fields that the send handler checks later. Sending needs a login, both
 * answers, both ratings and correct answers. It then posts the answer with the ratings and, on a
 * 200 reply, records the answer and adds the test's points in the Global application state.
 */
package com.aldadex.general.cme.selfTest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMESelfTestFragment extends Fragment {
	/**
	 * The test being shown, taken from the "self_test" fragment argument in onCreateView; every
	 * section and the send handler read it.
	 */
	private CMESelfTest st;
	private Global appState;
	/**
	 * Date fields in the serialized answer are written as year-month-day with no time part.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	/**
	 * Formats grades with at most two decimals and no trailing zeros: 4.166 becomes "4.17" and 4.0
	 * becomes "4".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * True when the fragment is embedded in an event screen. After a successful send this decides
	 * between hiding the answer sections and finishing the activity.
	 */
	private boolean insideEvent;
	public static final String IS_INSIDE_EVENT = "is_inside_event";
	/**
	 * Assigned only when the question sections are shown, so selectQuestion1/2 must not run before
	 * that block.
	 */
	private TextView q1a1,q1a2,q1a3,q1a4,q2a1,q2a2,q2a3,q2a4;
	/**
	 * Letter "A" to "D" of the chosen alternative, or null while nothing is chosen; compared with
	 * the correct letters on send.
	 */
	private String selectedQ1,selectedQ2;
	private Button sendButton;
	/**
	 * Section containers hidden when there are no questions, when the test is already answered, or
	 * after a successful save inside an event.
	 */
	private RelativeLayout q1Holder;
	private RelativeLayout q2Holder;
	private RelativeLayout r1Holder;
	private RelativeLayout r2Holder;
	private RelativeLayout sendHolder;
	/**
	 * Assigned only when the test is unanswered; the send handler reads their ratings.
	 */
	private RatingBar ratingBar1,ratingBar2;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole page in one pass: test data, presenter, grades, learning text, video,
        // questions, then the rating and send sections. The questions and the ratings are each
        // shown only for a test the user has not answered.
        View rootView = inflater.inflate(R.layout.cme_self_test_fragment, container, false);
        
        // Precondition: the fragment must be created with arguments holding a CMESelfTest under
        // "self_test"; the inside-event flag defaults to false.
        st = (CMESelfTest)getArguments().get("self_test");
        insideEvent = getArguments().getBoolean(IS_INSIDE_EVENT, false);
        
        if (!insideEvent) {
            // Outside an event the main holder's background is cleared. setBackground only exists
            // from Jelly Bean on, so older devices use setBackgroundDrawable.
            int sdk = Build.VERSION.SDK_INT;
        	if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                rootView.findViewById(R.id.self_test_main_holder).setBackgroundDrawable( null );
        	}
        	else { 
                rootView.findViewById(R.id.self_test_main_holder).setBackground( null );
        	}        	
        }
        
        // The cast requires the application object to be a Global.
        appState = (Global) getActivity().getApplicationContext();
                
        CMEUser user = Global.getLoggedInCMEUser();
        // Without a logged-in user the test counts as unanswered, so its questions and ratings are
        // shown and the login prompt is triggered from there.
        boolean isAnswered = false;
        if (user != null) {
            HashSet<Integer> s = appState.getAnsweredSelfTestsIds(user);
            isAnswered = s.contains(st.getId());
        }

        q1Holder = (RelativeLayout)rootView.findViewById(R.id.self_test_q1_holder);
        q2Holder = (RelativeLayout)rootView.findViewById(R.id.self_test_q2_holder);
        r1Holder = (RelativeLayout)rootView.findViewById(R.id.self_test_r1_holder);
        r2Holder = (RelativeLayout)rootView.findViewById(R.id.self_test_r2_holder);
        sendHolder = (RelativeLayout)rootView.findViewById(R.id.self_test_send_holder);
                
        TextView title = (TextView)rootView.findViewById(R.id.self_test_title);
        title.setText(st.getTitle());
        
        ArrayList<CMEPresenter> list;
        // Presenters are looked up for the user's client, or for the fixed client "kardvask" when
        // nobody is logged in.
        if (user != null) {
            list = appState.getCMEPresentersList(user.getClient());            
        }
        else {
            list = appState.getCMEPresentersList("kardvask");                        
        }

        CMEPresenter pres = null;
        // The loop does not break, so if several presenters share the id the last one wins; with
        // no match, or no list, the presenter row is hidden.
        if (list != null) {
            for (CMEPresenter pr : list) {
                if (pr.getId() == st.getPresenterId()) {
                    pres = pr;
                }
            }
        }
        
        TextView presenter = (TextView)rootView.findViewById(R.id.self_test_presenter_text);
        if (pres != null) {
            presenter.setText(pres.getFirstName() + " " + pres.getLastName());
        }
        else {
            rootView.findViewById(R.id.self_test_presenter_holder).setVisibility(View.GONE);
        }
        
        TextView grade1 = (TextView)rootView.findViewById(R.id.self_test_grade_1_text);
        TextView grade2 = (TextView)rootView.findViewById(R.id.self_test_grade_2_text);
        TextView nbrOfRatings = (TextView)rootView.findViewById(R.id.self_test_nbr_of_ratings_text);
        TextView youtubeViews = (TextView)rootView.findViewById(R.id.self_test_youtube_views_text);
        
        // For example a grade of 3.5 shows as "3.5 av 5".
        grade1.setText(df.format(st.getGrade1()) + " av 5");
        grade2.setText(df.format(st.getGrade2()) + " av 5");
        nbrOfRatings.setText(String.valueOf(st.getNbrOfRatings()));
        youtubeViews.setText(String.valueOf(st.getYoutubeViews()));        
        
        TextView info = (TextView)rootView.findViewById(R.id.self_test_info);
        // The learning text is rendered as HTML and its view is shown only when the text is
        // non-empty.
        if (st.getLearning().length() > 0) {
            info.setText(Html.fromHtml(st.getLearning()));
            info.setVisibility(View.VISIBLE);
        }
        else {
            info.setVisibility(View.GONE);
        }
        
        LinearLayout videoHolder = (LinearLayout)rootView.findViewById(R.id.self_test_video_holder);
        if (st.getVideo().length() > 0) {
            ImageView videoImage = (ImageView)rootView.findViewById(R.id.self_test_video_image);
            try {
                // The video address is parsed for its "v" query parameter, for example
                // "watch?v=abc&t=10" gives v = "abc". Only then is a YouTube thumbnail loaded at
                // 480 by 360 and made clickable. Without "v" the holder stays visible but shows no
                // thumbnail.
                Map<String,String> map = splitQuery(st.getVideo());
                System.out.println("map: " + map);
                if (map.containsKey("v")) {
                    String url = "http://img.youtube.com/vi/" + map.get("v") + "/hqdefault.jpg";
                    System.out.println("Thumbnail url: " + url);
                    ImageHelper.setWebImageToView(url, videoImage, 480, 360, appState);
                    videoImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap opens the full video address, not the thumbnail, through the
                            // app's browser helper.
                            appState.openBrowser(st.getVideo(), "", getActivity());
                        }
                    });
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }            
        }
        else {
            videoHolder.setVisibility(View.GONE);            
        }

        // Both questions are shown only when question 1 is non-empty and the test is unanswered;
        // question 2 has no check of its own.
        if (st.getQuestion1().length() > 0  && !isAnswered) {
        
            TextView q1 = (TextView)rootView.findViewById(R.id.self_test_question_1);
            q1.setText("1. " + st.getQuestion1());
            
            TextView q1Alt = (TextView)rootView.findViewById(R.id.self_test_alternatives_1);
            // The four lines A to D match the four tap targets below, and the tapped letter is
            // what gets compared with the correct letter on send.
            q1Alt.setText("A. " + st.getQA() + "\nB. " + st.getQB() + "\nC. " + st.getQC() + "\nD. " + st.getQD());
            
            TextView q2 = (TextView)rootView.findViewById(R.id.self_test_question_2);
            q2.setText("2. " + st.getQuestion2());
            
            TextView q2Alt = (TextView)rootView.findViewById(R.id.self_test_alternatives_2);
            q2Alt.setText("A. " + st.getQ2A() + "\nB. " + st.getQ2B() + "\nC. " + st.getQ2C() + "\nD. " + st.getQ2D());
            
            q1a1 = (TextView)rootView.findViewById(R.id.self_test_q1_a1);
            q1a2 = (TextView)rootView.findViewById(R.id.self_test_q1_a2);
            q1a3 = (TextView)rootView.findViewById(R.id.self_test_q1_a3);
            q1a4 = (TextView)rootView.findViewById(R.id.self_test_q1_a4);
            
            q2a1 = (TextView)rootView.findViewById(R.id.self_test_q2_a1);
            q2a2 = (TextView)rootView.findViewById(R.id.self_test_q2_a2);
            q2a3 = (TextView)rootView.findViewById(R.id.self_test_q2_a3);
            q2a4 = (TextView)rootView.findViewById(R.id.self_test_q2_a4);
            
            // Clears both highlights at start. With no user, selectQuestion1 shows the login
            // dialog, and the guard on the next call keeps a second dialog from appearing.
            selectQuestion1(null);
            if (user != null) selectQuestion2(null);
            
            // Each tap target passes its own letter; a tap with no user opens the login dialog
            // instead of selecting.
            q1a1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectQuestion1("A");
                }
            });
            q1a2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectQuestion1("B");                    
                }
            });
            q1a3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectQuestion1("C");                    
                }
            });
            q1a4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectQuestion1("D");                    
                }
            });

            // Same letter mapping for the second question.
            q2a1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectQuestion2("A");
                }
            });
            q2a2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectQuestion2("B");                    
                }
            });
            q2a3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectQuestion2("C");                    
                }
            });
            q2a4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectQuestion2("D");                    
                }
            });            
        
        }
        else {
            // no questions, or already answered
            q1Holder.setVisibility(View.GONE);
            q2Holder.setVisibility(View.GONE);
        }
        
        // Ratings and sending are offered only for an unanswered test; otherwise the else branch
        // hides those sections.
        if (!isAnswered) {
            int selectedColor = getResources().getColor(R.color.cmeStarSelected);
            LightingColorFilter filterSelected = new LightingColorFilter(0, selectedColor);
            int nonSelectedColor = getResources().getColor(R.color.createAccountButtonBack);
            LightingColorFilter filterNonSelected = new LightingColorFilter(0, nonSelectedColor);        
            
            ratingBar1 = (RatingBar)rootView.findViewById(R.id.self_test_rating_bar_1);
            ratingBar2 = (RatingBar)rootView.findViewById(R.id.self_test_rating_bar_2);
            // Any change on the first bar prompts for login when nobody is logged in. The second
            // bar below prompts only for changes the user made.
            ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    CMEUser user = Global.getLoggedInCMEUser();
                    if (user == null) {
                        promptNotLoggedIn();
                    }                
                }
            });
            ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        CMEUser user = Global.getLoggedInCMEUser();
                        if (user == null) {
                            promptNotLoggedIn();
                        }
                    }                
                }
            });
            
            sendButton = (Button)rootView.findViewById(R.id.self_test_send_answers);
            
            // With no user the set stays empty, so the send listener is attached and the login
            // check runs on tap.
            HashSet<Integer> answeredSet = new HashSet<Integer>();
            if (user != null) {
                answeredSet = appState.getAnsweredSelfTestsIds(user);
            }
            // An answered test gets a relabelled button with no click listener.
            if (answeredSet.contains(st.getId())) {
                sendButton.setText("Du har redan svarat");
            }
            else {
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // Checks run in a fixed order: login, both questions chosen, both ratings
                    // non-zero, both answers correct. Each failure shows a toast and returns
                    // before anything is sent.
                    System.out.println("Send answers");
                    CMEUser user = Global.getLoggedInCMEUser();
                    if (user == null) {
                        promptNotLoggedIn();
                    }
                    else {
                        // When the test has no questions only the ratings are required, and
                        // selectedQ1/2 stay null.
                        if (st.getQuestion1().length() > 0) {
                            if (selectedQ1 == null) {
                                Toast.makeText(getActivity(), "Du har inte svarat på första frågan", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (selectedQ2 == null) {
                                Toast.makeText(getActivity(), "Du har inte svarat på andra frågan", Toast.LENGTH_SHORT).show();
                                return;
                            }											
                        }
                        
                        double rat1 = ratingBar1.getRating();
                        double rat2 = ratingBar2.getRating();
                        // A rating of 0 means the bar was never touched, so each bar must get at
                        // least one step before sending.
                        if (rat1 == 0) {
                            Toast.makeText(getActivity(), "Du har inte svarat på första frågan om föreläsningen", Toast.LENGTH_SHORT).show();
                            return;                            
                        }
                        else if (rat2 == 0) {
                            Toast.makeText(getActivity(), "Du har inte svarat på andra frågan om föreläsningen", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        // Same condition as the check above, so selectedQ1 and selectedQ2 are
                        // non-null here. A wrong answer is reported only after both ratings are
                        // set.
                        if (st.getQuestion1().length() > 0) {
                            if (!selectedQ1.equals(st.getCorrect1())) {
                                Toast.makeText(getActivity(), "Du svarade tyvärr fel på första frågan", Toast.LENGTH_SHORT).show();
                                return;                                    
                            }
                            else if (!selectedQ2.equals(st.getCorrect2())) {
                                Toast.makeText(getActivity(), "Du svarade tyvärr fel på andra frågan", Toast.LENGTH_SHORT).show();
                                return;                                    
                            }
                        }
                        
                        // The answer sent carries only client, username and test id; timestamps
                        // are added to the local copy after the save.
                        final CMESelfTestAnswer sta = new CMESelfTestAnswer();
                        sta.setClient(user.getClient());
                        sta.setUsername(user.getUsername());
                        sta.setSelfTestId(st.getId());
                        
                        // send call
                        String url = "http://www.cme-service.example/kas/CMEAppUser";
                        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Three form fields are posted: the Gson JSON of the answer, the username, and a JSON
        // object with the presenter ratings.
        params.put("save_self_test", gson.toJson(sta));                            
        
        params.put("username", user.getUsername());
        
        JSONObject json = new JSONObject();
        
        try {
            // Ratings are cast to int, which drops any fraction: ratings of 4.5 and 5 give
            // {"presenter_id":…, "q1":4, "q2":5}.
            json.put("presenter_id", st.getPresenterId());
            json.put("q1", (int)rat1);
            json.put("q2", (int)rat2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        params.put("presenter_rating", json.toString());
        
        System.out.println("save_self_test: " + gson.toJson(sta));
        System.out.println("presenter_rating" + json.toString());
        
        System.out.println("params:" + params.toString());
        Toast.makeText(getActivity(), "Sparar ditt svar...", Toast.LENGTH_SHORT).show();
        // The post runs asynchronously. The handlers show toasts through the application context,
        // so the messages still appear if the fragment is detached by then.
        client.post(url, params ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                System.out.println("onSuccess(): " + new String(response));
                // A reply other than 200 leaves local state unchanged; a body of
                // "already_answered" gets its own message and anything else gets the generic
                // failure message.
                if (statusCode != 200) {
                    if (new String(response).equals("already_answered")) {
                        Toast.makeText(appState, "Du har redan svarat på det här föredraget", Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(appState, "Ditt svar kunde tyvärr inte sparas", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(appState, "Ditt svar sparades", Toast.LENGTH_SHORT).show();
                    CMEUser user = Global.getLoggedInCMEUser();
                    // On success a local answer stamped with the current time as both added and
                    // edited is appended to the user's stored list and saved back through
                    // setAnsweredSelfTests.
                    ArrayList<CMESelfTestAnswer> list = appState.getAnsweredSelfTests(user);
                    CMESelfTestAnswer sta = new CMESelfTestAnswer();
                    sta.setClient(user.getClient());
                    sta.setSelfTestId(st.getId());
                    sta.setUsername(user.getUsername());
                    sta.setAdded(new Timestamp(System.currentTimeMillis()));
                    sta.setEdited(sta.getAdded());
                    list.add(sta);                            
                    appState.setAnsweredSelfTests(list, user);

                    // The test's points are added to the user's stored total, for example 12.5 + 2
                    // gives 14.5.
                    double points = appState.getCMEPoints(user);
                    
                    points += st.getPoints();
                    System.out.println("new points: " + points + ", st.points: " + st.getPoints());
                    
                    appState.setCMEPoints(points, user);
                    // the answer is kept above; a screen left meanwhile has nothing to update
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Inside an event only the question, rating and send sections are
                            // hidden and the rest of the page stays; otherwise the hosting
                            // activity is closed.
                            if (insideEvent) {
                                q1Holder.setVisibility(View.GONE);
                                q2Holder.setVisibility(View.GONE);
                                r1Holder.setVisibility(View.GONE);
                                r2Holder.setVisibility(View.GONE);
                                sendHolder.setVisibility(View.GONE);
                            }
                            else {
                                getActivity().finish();
                            }
                        }
                });

                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response,
                            Throwable error) {
                // A failed request changes no local state, so the user can tap send again.
                System.out.println("onFailure(): " + statusCode);
                Toast.makeText(appState, "Ditt svar kunde tyvärr inte sparas", Toast.LENGTH_SHORT).show();
            }
        });            
                        }
                    }
                });
            }
        }
        else {
            r1Holder.setVisibility(View.GONE);
            r2Holder.setVisibility(View.GONE);
            sendHolder.setVisibility(View.GONE);
        }
        
        return rootView;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// The home/up item closes the hosting activity; any other item goes to the default
		// handling.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			ret = true;
		}
		else ret = super.onOptionsItemSelected(item);
		return ret;
	}
	
	/**
	 * Resets all four alternatives of question 1 to the unselected colour, then highlights the one
	 * matching the letter. Null leaves all four plain, and an unknown letter is stored with
	 * nothing highlighted. With no user it only shows the login dialog and leaves selectedQ1 as it
	 * was.
	 */
	private void selectQuestion1(String selected) {
        CMEUser user = Global.getLoggedInCMEUser();
        if (user == null) {
            promptNotLoggedIn();
        }
        else {
            q1a1.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
            q1a2.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
            q1a3.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
            q1a4.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
            if (selected != null) {
                if (selected.equals("A")) q1a1.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
                else if (selected.equals("B")) q1a2.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
                else if (selected.equals("C")) q1a3.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
                else if (selected.equals("D")) q1a4.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
            }
            selectedQ1 = selected;
        }
	}
	/**
	 * Mirrors selectQuestion1 for the second question's views and for selectedQ2.
	 */
	private void selectQuestion2(String selected) {
        CMEUser user = Global.getLoggedInCMEUser();
        if (user == null) {
            promptNotLoggedIn();
        }
        else {
            q2a1.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
            q2a2.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
            q2a3.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
            q2a4.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
            if (selected != null) {
				if (selected.equals("A")) q2a1.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
				else if (selected.equals("B")) q2a2.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
				else if (selected.equals("C")) q2a3.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
				else if (selected.equals("D")) q2a4.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
            }
            selectedQ2 = selected;
        }
	}

	
    /**
     * Each call builds and shows a new dialog. "Log in now" starts CMELoginActivity with a title
     * and a from_schedule flag; "log in later" just dismisses it.
     */
    public void promptNotLoggedIn() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.cme));
        alert.setMessage(getString(R.string.cme_schedule_modal_info));
             
        alert.setPositiveButton(getString(R.string.cme_schedule_modal_log_in_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // now log in via CMELoginActivity
                Intent intent = new Intent(getActivity(), CMELoginActivity.class);
                intent.putExtra("title", getString(R.string.cme));
                intent.putExtra("from_schedule", true);
                startActivity(intent);
            }
        });

        alert.setNegativeButton(getString(R.string.cme_schedule_modal_log_in_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
    }        
          
	
	/**
	 * Keeps only the part after the first "?", or the whole string if there is none, splits it on
	 * "&" and URL-decodes keys and values as UTF-8. A pair with no "=" maps to "", only the first
	 * "=" splits, so "a=b=c" gives a = "b=c". A repeated key keeps its first position but takes
	 * the last value.
	 */
	public Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    int idx1 = query.indexOf("?");
	    if (idx1 != -1) {
	        query = query.substring(idx1+1);
	    }
	    String[] pairs = query.split("&");
	    for (String pair : pairs) {
	        int idx = pair.indexOf("=");
	        if (idx < 0) {
	            // parameter without a value
	            query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
	            continue;
	        }
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }
	    return query_pairs;
	}           
}
