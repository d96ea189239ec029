package com.igaworks.displayad.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This install's PUID: made once and kept in the app's preferences.
 */
public class PuidProvider {
	public static String getPuid(Context context) {
		SharedPreferences preference = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		String puid = preference.getString("puid", "");

		// An empty string means no PUID is saved yet; the new one is committed at once, so later
		// calls return the same value.
		if (puid.length() == 0) {
			puid = UUID.randomUUID().toString();
			preference.edit().putString("puid", puid).commit();
		}

		return puid;
	}
}
