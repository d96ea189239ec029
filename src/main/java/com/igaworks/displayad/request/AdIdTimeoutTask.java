package com.igaworks.displayad.request;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ends an advertising ID fetch that got no answer in time; does nothing when the answer came first.
 * Either way it then cancels its timer, so the timer's thread does not outlive it.
 */
class AdIdTimeoutTask extends TimerTask {
	final AdIdFetchThread thread;
	final Timer timer;

	AdIdTimeoutTask(AdIdFetchThread thread, Timer timer)
	{
		this.thread = thread;
		this.timer = timer;
	}

	@Override
	public void run() {
		// Clearing the flag first marks the fetch as ended, so a second run of this task does
		// nothing.
		if (thread.adIdPending) {
			thread.adIdPending = false;
			thread.onAdIdFetchDone();
		}
		timer.cancel();
	}
}
