/*
 * Sends a filled form either as a weekly survey or as updated user information, chosen by the TYPE
 * argument. onCreateView reads the arguments before the general form fragment creates its view.
 * For a weekly survey, sendFormOnClick marks it answered and splits the answers into RestQ and
 * GHQ12 objects by section prefix. It posts them one after the other and queues failed posts in
 * the application state. For user information it copies answers into the user and posts the user
 * as JSON; every callback of both paths closes the host activity.
 */
package com.aldadex.halmstad.surveys.scrollView;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.halmstad.HalmstadUser;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class HalmstadFormScrollViewFragmentNew extends FormScrollViewFragmentNew {
    
    /**
     * FormsListView sends TYPE_FORM together with YEAR, WEEK and SURVEY_ID. TYPE_USER_INFORMATION
     * instead expects a HalmstadUser under USER.
     */
    public static final int TYPE_USER_INFORMATION = 0;
    public static final int TYPE_FORM = 1;
    
    public static final String TYPE = "TYPE";
    public static final String USER = "user";
    public static final String YEAR = "YEAR";
    public static final String WEEK = "WEEK";
    public static final String SURVEY_ID = "SURVEY_ID";
    
    private HalmstadUser mUser;
    private HalmstadGlobal hAppState;
    
    private String surveyId;
    private int year;
    private int week;
    private int type;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle receiveBundle = getArguments();
        
        // getInt returns 0, which equals TYPE_USER_INFORMATION, when TYPE is absent, so such
        // arguments take the user branch and must carry USER.
        type = receiveBundle.getInt(TYPE);
        
        hAppState = (HalmstadGlobal) getActivity().getApplicationContext();
        if (type == TYPE_FORM) {
            year = receiveBundle.getInt(YEAR);
            week = receiveBundle.getInt(WEEK);
            surveyId = receiveBundle.getString(SURVEY_ID);
        } else {
            mUser = (HalmstadUser) receiveBundle.get(USER);
            
            // pdf is inherited from the general fragment and is set from the user's id before
            // super.onCreateView runs.
            pdf = new PdfObject();
            pdf.setId(mUser.getId());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void sendFormOnClick(View view) {
        System.out.println("sendFormOnClick()");
        System.out.println("Activity: " + getActivity() + ", getActivity(): " + getActivity());
        
        // Nothing is sent when isFormValid returns false.
        if (isFormValid()) {
            // The answers may come after the user has left the screen and the fragment is
            // detached, so the callbacks use this activity and the application's strings.
            final Activity activity = getActivity();
            Toast.makeText(appState, R.string.sending, Toast.LENGTH_LONG).show();
            
            ArrayList<FormObject> formAnswers = getFormAnswers();
            
            if (type == TYPE_FORM) {
                // The week is marked answered before any post, so the list shows it answered even
                // when the upload fails and the answers are queued.
                hAppState.addAnsweredSurvey(surveyId);
                HalmstadUser user = HalmstadGlobal.getLoggedInUser();
                
                final HalmstadFormAnswer hfaGHQ12 = new HalmstadFormAnswer();
                final HalmstadFormAnswer hfaRQ = new HalmstadFormAnswer();
                
                hfaGHQ12.setUserId(user.getId());
                hfaGHQ12.setWeek(week);
                hfaGHQ12.setYear(year);
                
                hfaRQ.setUserId(user.getId());
                hfaRQ.setWeek(week);
                hfaRQ.setYear(year);
                
                for (int i = 0; i < formAnswers.size(); i++) {
                    FormObject fo = formAnswers.get(i);
                    // Each answer must be integer text, or parseInt throws NumberFormatException.
                    int ans = Integer.parseInt(fo.getAnswer());
                    String qId = fo.getQuestionId();
                    // The question number follows ":question". For example, "section2:question7"
                    // gives 7 and goes into the GHQ12 answer, while "section1:question3" gives 3
                    // and goes into RestQ. Ids with any other prefix are parsed and then ignored.
                    int id = Integer.parseInt(qId.substring(qId.indexOf(":question") + ":question".length()));
                    if (qId.startsWith("section1:")) {
                        hfaRQ.addAnswer(id, ans);
                        System.out.println("RestQ: " + id);
                    } else if (qId.startsWith("section2:")) {
                        hfaGHQ12.addAnswer(id, ans);
                        System.out.println("GHQ12: " + id);
                    }
                }
                
                String url = "https://www.survey-server.example/kas/HalmstadFormReceive";
                AsyncHttpClient client = new AsyncHttpClient();
                
                // Both parameter sets are built now and are final so the callbacks can post or
                // queue them later.
                final RequestParams params = new RequestParams();
                params.put("answer", new Gson().toJson(hfaRQ));
                params.put("form", "restq");
                final RequestParams ghq12Params = new RequestParams();
                ghq12Params.put("answer", new Gson().toJson(hfaGHQ12));
                ghq12Params.put("form", "ghq12");
                
                // RestQ is posted first, and the GHQ12 post starts only from its success callback,
                // so the two posts never overlap.
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        System.out.println("Upload succesfull");
                        System.out.println("Response: " + new String(response));
                        
                        // Send the second survey
                        String url = "https://www.survey-server.example/kas/HalmstadFormReceive";
                        AsyncHttpClient client = new AsyncHttpClient();

                        // If this second post fails, only the GHQ12 answer is queued, because
                        // RestQ has already been received.
                        client.post(url, ghq12Params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                System.out.println("Upload succesfull");
                                System.out.println("Response: " + new String(response));
                                Toast.makeText(appState, appState.getString(R.string.send_successful), Toast.LENGTH_SHORT).show();
                                
                                activity.finish();
                            }
                            
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                                Toast.makeText(appState, appState.getString(R.string.send_unsuccessful), Toast.LENGTH_SHORT).show();

                                //Add second params
                                hAppState.addNotUploadedSurvey(surveyId + "_ghq12", ghq12Params);
                                
                                activity.finish();
                            }
                        });
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        Toast.makeText(appState, appState.getString(R.string.send_unsuccessful), Toast.LENGTH_SHORT).show();

                        // Both answers are kept, to be posted at the next start
                        hAppState.addNotUploadedSurvey(surveyId + "_restq", params);
                        // Queue keys differ only by suffix: a survey id of 12 is stored as
                        // "12_restq" and "12_ghq12", so both parts of one week are kept
                        // separately.
                        hAppState.addNotUploadedSurvey(surveyId + "_ghq12", ghq12Params);
                        
                        activity.finish();
                    }
                });
            } else if (type == TYPE_USER_INFORMATION) {
                String url = "https://www.survey-server.example/kas/HalmstadUserServlet";
                AsyncHttpClient client = new AsyncHttpClient();
                
                final RequestParams params = new RequestParams();
                // Each answer is saved locally, and copied into mUser only when its question id is
                // one of the keys below; other ids are just saved.
                for (int i = 0; i < formAnswers.size(); i++) {
                    FormObject fo = formAnswers.get(i);
                    System.out.println("Form id: " + fo.getQuestionId() + ", ans:" + fo.getAnswer());
                    // Kept as the general form keeps its answers (formStart_<id>_), for the next time the form opens
                    appState.setFormAnswer(getFormId(fo), fo.getQuestionId(), fo.getAnswer());
                    
                    if (fo.getQuestionId().equals("born")) {
                        // Year born, weight and length must be integer text, or parseInt throws.
                        mUser.setYearBorn(Integer.parseInt(fo.getAnswer()));
                    } else if (fo.getQuestionId().equals("weight")) {
                        mUser.setWeight(Integer.parseInt(fo.getAnswer()));
                    } else if (fo.getQuestionId().equals("length")) {
                        mUser.setLength(Integer.parseInt(fo.getAnswer()));
                    } else if (fo.getQuestionId().equals("position")) {
                        mUser.setPosition(fo.getAnswer());
                    } else if (fo.getQuestionId().equals("injury_bool")) {
                        // Yes/no answers are compared, ignoring case, with the localised
                        // R.string.yes; any other text counts as no.
                        if (fo.getAnswer().equalsIgnoreCase(getString(R.string.yes))) {
                            mUser.setInjuryLastSeason(true);
                        } else {
                            mUser.setInjuryLastSeason(false);
                        }
                    } else if (fo.getQuestionId().equals("injury")) {
                        mUser.setInjuryLastSeasonType(fo.getAnswer());
                    } else if (fo.getQuestionId().equals("national_team_bool")) {
                        if (fo.getAnswer().equalsIgnoreCase(getString(R.string.yes))) {
                            mUser.setNatTeam(true);
                        } else {
                            mUser.setNatTeam(false);
                        }
                    } else if (fo.getQuestionId().equals("national_team")) {
                        mUser.setNatTeamType(fo.getAnswer());
                    }
                }
                
                // Only the user's JSON goes to the server, under update_information; the answers
                // saved above stay on the device whatever the outcome.
                params.put("update_information", mUser.toJSON());
                
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        System.out.println("Upload succesfull");
                        System.out.println("Response: " + new String(response));
                        Toast.makeText(appState, appState.getString(R.string.send_successful), Toast.LENGTH_SHORT).show();

                        // The edited user replaces the logged-in user only after the server
                        // accepted the upload.
                        HalmstadGlobal.setLoggedInUser(mUser);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        Toast.makeText(appState, appState.getString(R.string.send_unsuccessful), Toast.LENGTH_SHORT).show();
                        // RESULT_OK is returned on failure too: the caller then keeps the user
                        // it set when the form opened.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                });
            }
        }
    }
    
}
