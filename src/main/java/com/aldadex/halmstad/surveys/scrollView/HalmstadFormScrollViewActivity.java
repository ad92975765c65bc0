/*
 * Hosts HalmstadFormScrollViewFragmentNew, handing it the launching intent's extras as fragment
 * arguments. Each pause stores the current time in the application state. On resume, if more than
 * the splash time has passed since the last pause, it shows the splash screen. If the project's
 * settings turn the splash off, it starts a BackgroundThread instead.
 */
package com.aldadex.halmstad.surveys.scrollView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.halmstad.R;

public class HalmstadFormScrollViewActivity extends ActionBarActivity {

    private LinearLayout formLayout;
    private Global appState;
    private boolean shouldShowSplash = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_scroll_activity);
        // Retrieve data from Bundle
        Bundle receiveBundle = getIntent().getExtras();

        //Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);
        actionBar.setTitle("");
    
        Fragment frag = new HalmstadFormScrollViewFragmentNew();
        // The fragment reads TYPE and the survey or user keys from these arguments in its
        // onCreateView.
        frag.setArguments(receiveBundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.formcontent, frag);
        ft.commit();
        // Runs the add at once, so the fragment is in place before onCreate returns rather than on
        // a later loop pass.
        getSupportFragmentManager().executePendingTransactions();

        appState = (Global) this.getApplicationContext();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Stored in the shared application state, where onResume compares it with the current
        // time.
        appState.setLatestPause(System.currentTimeMillis());
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Both values are in milliseconds. For example, with a splash time of 60000, coming back
        // 61 seconds after the last pause shows the splash again, while 30 seconds does not.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
            shouldShowSplash = true;
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
                t.start();
            }
        }
    }
}
