/*
 * Screen over the Monitor that Global shares. The button starts or stops the count, then sets the
 * monitor's running flag and redraws. The monitor's listener is called from the counting thread
 * and posts showState to the UI thread. So the shown time follows each count and the stop at the
 * end.
 */
package com.aldadex.general.bonesupport.timer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import org.joda.time.LocalDateTime;

/**
 * The Bone Support timer: the time counted so far, and the button that starts it now or stops it.
 */
public class BoneSupportTimer extends SlidingMenuActivity {
	private Global appState;
	private Monitor monitor;
	private TextView time;
	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_a_timer);
		appState = (Global) getApplicationContext();
		monitor = appState.getMonitor();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		time = (TextView) findViewById(R.id.screens_a_timer_time);
		button = (Button) findViewById(R.id.screens_a_timer_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (monitor.counterIsRunning()) {
					appState.stopCountThread();
					monitor.setCounterRunning(false);
				} else {
					// The start is stored before the thread starts, since a Counter reads the
					// start date once, when its run begins.
					monitor.setStartDate(new LocalDateTime());
					appState.startCountThread();
					monitor.setCounterRunning(true);
				}
				showState();
			}
		});

		// Replaces any listener an earlier instance of this screen registered.
		monitor.registerListener(new Monitor.Listener() {
			@Override
			public void onCountUpReceived(long seconds) {
				// Listener calls arrive on the counting thread, so view changes are posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showState();
					}
				});
			}

			@Override
			public void onStateChanged(Monitor.STEP newStep) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showState();
					}
				});
			}
		});
		showState();
	}

	private void showState() {
		boolean running = monitor.counterIsRunning();
		// When not running the time reads 00:00:00, not the last count. stepDone also resets the
		// monitor's seconds to 0.
		time.setText(running ? appState.secondsToTimerString(monitor.getCurrentStepSeconds()) : "00:00:00");
		button.setText(running ? R.string.screens_a_timer_stop : R.string.screens_a_timer_start);
	}
}
