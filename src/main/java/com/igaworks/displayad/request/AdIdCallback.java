/*
 * Takes the result of the advertising ID lookup that AdIdFetchThread starts. It stores the
 * returned ID in the manager's AdRequestParams, or else the google_ad_id value saved in
 * preferences. It then clears the fetching flags on the manager and the thread.
 */
package com.igaworks.displayad.request;

import android.content.Context;
import android.util.Log;

import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.displayad.common.Logger;

class AdIdCallback implements AdvertisingIdClient.ADIDCallbackListener {
	final AdIdFetchThread thread;
	AdIdCallback(AdIdFetchThread thread)
	{
		this.thread = thread;
	}

	@Override
	public void onResult(AdvertisingIdClient.AdInfo adInfo) {
		if (thread.controller.logger == null) {
			thread.controller.logger = new Logger();
		}

		thread.controller.logger.log(thread.controller.logTag, "AdInfo onResult, adInfo : " + adInfo, Log.VERBOSE, false);

		if (adInfo != null) {
			thread.controller.adRequestParams.setAndroidAdvertisingId(adInfo.getId());
		} else {
			try {
				// If reading preferences throws, the stored ID is left unchanged, and the flags
				// below are still cleared.
				String adId = thread.context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("google_ad_id", "");
				thread.controller.adRequestParams.setAndroidAdvertisingId(adId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Marked done even when no ID was found, so initIfNeeded does not run init again.
		thread.controller.setAdIdFetched(true);
		thread.controller.adIdFetching = false;
		thread.adIdPending = false;

	}

}
