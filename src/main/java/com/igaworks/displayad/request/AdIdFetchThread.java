package com.igaworks.displayad.request;

import android.content.Context;
import android.util.Log;

import com.igaworks.core.DeviceIDManger;
import com.igaworks.displayad.common.Logger;

import java.util.Timer;

/**
 * Resolves the advertising ID off the main thread, then marks the manager's fetch done and clears
 * its fetching flag, also when the lookup fails.
 */
class AdIdFetchThread extends Thread {
	boolean adIdPending;
	final AdSpotManager	controller;
	Context context;
	
	public AdIdFetchThread(AdSpotManager adSpotManager, Context context)
	{
		super();
		this.controller = adSpotManager;
		this.context = context;
		adIdPending = true;
	}

	protected void onAdIdFetchDone() {
		if (controller.logger == null) {
			controller.logger = new Logger();
		}
		controller.logger.log(controller.logTag, "ADIDThread onPostExecute", Log.VERBOSE, false);
		controller.setAdIdFetched(true);
		controller.adIdFetching = false;
	}

	@Override
	public void run() {
		super.run();

		try {
			String adId = controller.adRequestParams.getAndroidAdvertisingId();
			// An ID already set, for example by an earlier fetch, ends the work at once without a
			// new lookup.
			if (adId != null && adId.length() >= 1) {
				controller.setAdIdFetched(true);
				controller.adIdFetching = false;
				adIdPending = false;
			} else {
				DeviceIDManger.getInstance(context).getAndroidADID(context, new AdIdCallback(this));
			}
		} catch (Exception e) {

			e.printStackTrace();
			controller.setAdIdFetched(true);
			controller.adIdFetching = false;
			adIdPending = false;

		}

		try {
			// Schedules a timeout task one second after the request starts; the task ends the timer.
			Timer timer = new Timer();
			timer.schedule(new AdIdTimeoutTask(this, timer), 1000);
		} catch (Exception e) {

		}

	}
	
}
