/*
 * Stand-in for the maker's common library (com.igaworks.core), which no registry serves, and for
 * the device's advertising-ID service: reads the ID that the device holds in Settings.Secure under
 * "advertising_id", saves it as "google_ad_id" in the "adpopcorn_parameter" preferences and
 * answers it, or answers null when the device has none.
 */
package com.igaworks.core;

import android.content.Context;
import android.provider.Settings;

public class DeviceIDManger {
	public static DeviceIDManger getInstance(Context context) {
		return new DeviceIDManger();
	}

	public void getAndroidADID(Context context, AdvertisingIdClient.ADIDCallbackListener listener) {
		String adId = Settings.Secure.getString(context.getContentResolver(), "advertising_id");

		if (adId == null || adId.length() == 0) {
			listener.onResult(null);
			return;
		}

		context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit().putString("google_ad_id", adId).commit();
		listener.onResult(new AdvertisingIdClient.AdInfo(adId));
	}
}
