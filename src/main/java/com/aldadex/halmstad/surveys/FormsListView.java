/*
 * Lists the survey weeks parsed from form_objects.plist and opens a week's form when its row is
 * tapped. When started from a notification with no user in memory, it rebuilds the user from JSON
 * in shared preferences; with nothing saved, it goes to the login screen and stops. A tap reads
 * the FormWeek that FormListTableAdapter stored on the row. Only an open week starts
 * HalmstadFormScrollViewActivity; otherwise a toast gives the closing or opening date. onResume
 * reloads the adapter so weeks answered in the form show as answered.
 */
package com.aldadex.halmstad.surveys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.halmstad.ActivityHalmstadLogin;
import com.aldadex.halmstad.HalmstadUser;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.FormWeek;
import com.aldadex.halmstad.plist.HalmstadPlistHelper;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormScrollViewActivity;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormScrollViewFragmentNew;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FormsListView extends ActionBarActivity {
    public static final String FROM_NOTIFICATION = "from_notification";

    protected FormListTableAdapter adapter;
    private ArrayList<FormWeek> formWeeks;
    private HalmstadGlobal appState;
    protected ListView listView;
    /**
     * Direction for jiggleWidth: true shrinks the list by one pixel on the next call and false
     * widens it, so two calls bring the width back.
     */
    private boolean FLAG_THUMB_PLUS = true;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_weeks);
        
        appState = (HalmstadGlobal) getApplicationContext();
        Bundle rb = getIntent().getExtras();
        
        // The saved user is checked only when extras exist and FROM_NOTIFICATION is true; any
        // other start skips straight to building the list.
        if (rb != null) {
            boolean fromNotification = rb.getBoolean(FROM_NOTIFICATION, false);
            
            if (fromNotification) {
                //The user is not logged in, log in
                if (HalmstadGlobal.getLoggedInUser() == null) {
                    String json = appState.getSharedPreferences().getString("active_user", "");
                    Log.d(getClass().getSimpleName(), "json: " + json + " length: " + json.length());
                    // The empty default given to getString above means no user was saved. The Gson
                    // date format yyyy-MM-dd is used to read the stored user's dates.
                    if (json.length() > 0) {
                        //Recreate user from JSON string
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                        
                        HalmstadUser user = gson.fromJson(json, HalmstadUser.class);
                        
                        HalmstadGlobal.setLoggedInUser(user);
                    } else {
                        Intent intent = new Intent(this, ActivityHalmstadLogin.class);
                        // Returning here skips the list setup entirely, because this activity is
                        // closing and the login screen takes over.
                        finish();
                        startActivity(intent);
                        return;
                    }
                }
            }
        }
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);
        
        formWeeks = HalmstadPlistHelper.parseFormWeekList("form_objects.plist", appState);
        
        listView = (ListView) findViewById(R.id.form_weeks_listview);
        listView.setCacheColorHint(Color.TRANSPARENT);
        
        // The adapter already holds formWeeks from its constructor, so setData with the same list
        // and the notify call only redraw it.
        adapter = new FormListTableAdapter(this, R.layout.cell_form_week, R.id.title, formWeeks);
        listView.setAdapter(adapter);
        
        adapter.setData(formWeeks);
        adapter.notifyDataSetChanged();
        
        // Posted to the list's message queue so the selection is applied after the list has been
        // laid out, leaving the first week at the top.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu); 
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       System.out.println("onOptionsItemSelected()");
       boolean ret;
       if(item.getItemId() == android.R.id.home){
           finish();
           ret = true;
       } else {
           ret=super.onOptionsItemSelected(item);
       }
       return ret;
   }
   
    /**
     * The form fragment adds the sent survey's id to the application's answered set, so reloading
     * here turns that week green on return.
     */
    @Override
    protected void onResume() {
        //Required in order to update form list
        adapter.reloadData();
    
        super.onResume();
    }
    
    /**
     * Changes the list width by one pixel, alternating direction, which asks for a new layout. It
     * does nothing before the list has been measured, while its width is 0.
     */
    protected void jiggleWidth() {
        if (listView.getWidth() > 0) {
            int newWidth;
            if (FLAG_THUMB_PLUS) {
                newWidth = listView.getWidth() - 1;
            } else {
                newWidth = listView.getWidth() + 1;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.width = newWidth;
            listView.setLayoutParams(params);

            FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
        }
    }
    
    public void formWeekOnClick(View view) {
        System.out.println("formWeekOnClick()");
        // The tag is set in FormListTableAdapter.getView on the row view, so view must be that row
        // or fw is null.
        FormWeek fw = (FormWeek) view.getTag(R.string.survey);
        
        System.out.println("FW: " + fw.getTitle() + ", id: " + fw.getId());
        Date now = new Date();
        boolean open = false;
        // Same exclusive bounds as the adapter. At the exact start or end instant none of open,
        // closed or future is true, and the tap does nothing.
        if (now.after(fw.getStartDate()) && now.before(fw.getEndDate())) {
            open = true;
        }
        boolean closed = now.after(fw.getEndDate());
        boolean future = now.before(fw.getStartDate());
        System.out.println("open: " + open + ", closed: " + closed + ", future: " + future);
        
        if (open) {
            System.out.println("On time");

            Intent intent = new Intent(this, HalmstadFormScrollViewActivity.class);
            
            // Swedish devices get the Swedish form file, all others the default one.
            if (HalmstadGlobal.sDefSystemLanguage.equals("sv")) {
                intent.putExtra("form_name", "halmstad_main_sv.plist");
            } else {
                intent.putExtra("form_name", "halmstad_main.plist");
            }
            
            intent.putExtra("form_type", HalmstadFormScrollViewFragmentNew.TYPE_FORM);
            intent.putExtra("form_title", fw.getTitle());
            intent.putExtra(HalmstadFormScrollViewFragmentNew.YEAR, fw.getYear());
            intent.putExtra(HalmstadFormScrollViewFragmentNew.WEEK, fw.getWeek());
            intent.putExtra(HalmstadFormScrollViewFragmentNew.SURVEY_ID, fw.getId());

            // TYPE is the key HalmstadFormScrollViewFragmentNew reads to pick the weekly-survey
            // path. YEAR, WEEK and SURVEY_ID above are what that path needs.
            intent.putExtra(HalmstadFormScrollViewFragmentNew.TYPE, HalmstadFormScrollViewFragmentNew.TYPE_FORM);

            PdfObject pdf = new PdfObject();
            // Concatenates the decimal digits of user id, year and week. For example, user 42,
            // year 9 and week 3 give "4293", which becomes 4293. Digits beyond Integer.MAX_VALUE
            // wrap around to an int, as the id only keeps this week's stored answers apart.
            String id = "" + HalmstadGlobal.getLoggedInUser().getId() + fw.getYear() + fw.getWeek();
            
            pdf.setId((int) Long.parseLong(id));
            
            intent.putExtra("pdf", pdf);

            startActivity(intent);
        } else if (closed) {
            // Closed weeks report their end date and future weeks their start date, both formatted
            // as yyyy-MM-dd.
            Toast.makeText(this, getString(R.string.survey_did_close) + " " + sdf.format(fw.getEndDate()), Toast.LENGTH_SHORT).show();
        } else if (future) {
            Toast.makeText(this, getString(R.string.survey_will_open) + " " + sdf.format(fw.getStartDate()), Toast.LENGTH_SHORT).show();
        }
    }
}
