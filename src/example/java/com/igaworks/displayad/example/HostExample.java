package com.igaworks.displayad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.igaworks.displayad.request.AdSpotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run under Robolectric as the host: gives the app's meta-data as its manifest
 * would, puts an advertising ID in the device settings, starts the library from an Activity, prints
 * both ad request queries for one spot key and tears the library down.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	private static final String SPOT_KEY = "example-spot-key";

	@Test
	public void run() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("igaworks_app_key", "example-media-key");
		metaData.putString("igaworks_market_info", "tstore");
		// The library reads its media key and market from this meta-data, so it is set before the
		// library starts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// This is the advertising ID the fetch reads; without it, androidAdvertisingID in the
		// query stays empty.
		Settings.Secure.putString(app.getContentResolver(), "advertising_id", "5d4c3b2a-1f0e-4d9c-8b7a-6f5e4d3c2b1a");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Passing false lets the library start; the tests show that true skips the meta-data read
		// and the ID fetch.
		AdSpotManager manager = AdSpotManager.getInstance(activity, false);
		manager.setLocation(37.5665, 126.978);
		manager.setRefreshRate(30);
		AdSpotManager.getBanner(activity, SPOT_KEY);
		AdSpotManager.getAdSpot(activity, SPOT_KEY);

		// The query holds the advertising ID only after the fetch has ended, so the prints wait
		// for it.
		while (!manager.isAdIdFetched()) {
			Thread.sleep(10);
		}

		// An empty network name leaves adNetworkName out, and true counts this call in callCount.
		System.out.println(manager.getAdRequestParams().buildQueryString(activity, "", SPOT_KEY, true));
		System.out.println(manager.getAdRequestParams().buildQueryStringForOrientation(activity, "", SPOT_KEY, true));
		manager.destroy();
	}
}
