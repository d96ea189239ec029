/*
 * Stand-in for the maker's common library (com.igaworks.core), which no registry serves: an ID for
 * this device, made once and kept in the app's preferences; initialized once sync has run.
 */
package com.igaworks.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences preference = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		openUDID = preference.getString("openudid", "");

		if (openUDID.length() == 0) {
			openUDID = UUID.randomUUID().toString().replace("-", "");
			preference.edit().putString("openudid", openUDID).commit();
		}
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
