package com.aldadex.general.bonesupport.monitor;

import android.content.SharedPreferences;

import com.aldadex.general.global.Global;

import org.joda.time.LocalDateTime;

/**
 * State of the Bone Support timer: when it started, whether it is counting, and the seconds
 * counted so far, reported to the registered listener.
 */
public class Monitor {

	public enum STEP {
		stepDone
	}

	public interface Listener {
		void onCountUpReceived(long seconds);
		void onStateChanged(STEP newStep);
	}

	// Project preference holding the start of the timer (milliseconds)
	private static final String START_DATE = "bs_timer_start_date";

	private Global appState;
	private boolean counterRunning;
	private long currentStepSeconds;
	private Listener listener;

	public Monitor(Global appState) {
		this.appState = appState;
	}

	/**
	 * The start of the timer, or 1970 when it never ran.
	 */
	public LocalDateTime getStartDate() {
		return new LocalDateTime(appState.getSharedPreferences().getLong(START_DATE, 0));
	}

	public void setStartDate(LocalDateTime startDate) {
		SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
		edit.putLong(START_DATE, startDate.toDateTime().getMillis());
		edit.commit();
	}

	public synchronized void setCounterRunning(boolean running) {
		counterRunning = running;
	}

	public synchronized boolean counterIsRunning() {
		return counterRunning;
	}

	public synchronized long getCurrentStepSeconds() {
		return currentStepSeconds;
	}

	/**
	 * The listener replaces the one registered before.
	 */
	public synchronized void registerListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Called by the Counter each second with the seconds since the start.
	 */
	public synchronized void countUp(long seconds) {
		currentStepSeconds = seconds;
		if (listener != null) {
			listener.onCountUpReceived(seconds);
		}
	}

	/**
	 * Called by the Counter when the time is up.
	 */
	public synchronized void stepDone() {
		counterRunning = false;
		currentStepSeconds = 0;
		if (listener != null) {
			listener.onStateChanged(STEP.stepDone);
		}
	}
}
