package com.igaworks.displayad.request;

import java.util.TimerTask;

/**
 * Ends an advertising ID fetch that got no answer in time; does nothing when the answer came first.
 */
class AdIdTimeoutTask extends TimerTask {
	final AdIdFetchThread thread;

	AdIdTimeoutTask(AdIdFetchThread thread)
	{
		this.thread = thread;
	}

	@Override
	public void run() {
		if (thread.adIdPending) {
			thread.adIdPending = false;
			thread.onAdIdFetchDone();
		}
	}
}
