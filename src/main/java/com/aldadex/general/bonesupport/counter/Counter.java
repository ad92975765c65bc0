/*
 * Background thread that reports the whole seconds elapsed since the Monitor's stored start to
 * countUp once a second. When BSHelper's total is reached it calls stepDone and ends.
 */
package com.aldadex.general.bonesupport.counter;

import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;

/**
 * Counts the seconds since the monitor's start, once a second, until the timer's total has passed.
 */
public class Counter extends Thread {

	private Monitor monitor;
	private volatile boolean running = true;

	public Counter(Monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		long start = monitor.getStartDate().toDateTime().getMillis();
		while (running) {
			long seconds = (System.currentTimeMillis() - start) / 1000;
			if (seconds >= BSHelper.getTotalTimerSeconds()) {
				monitor.stepDone();
				break;
			}
			monitor.countUp(seconds);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	public void stopThread() {
		running = false;
		// Interrupting wakes the thread from its one-second sleep, so it stops at once rather than
		// after up to a second.
		interrupt();
	}
}
