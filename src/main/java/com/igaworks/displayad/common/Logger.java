package com.igaworks.displayad.common;

import android.util.Log;

import com.igaworks.displayad.request.AdSpotManager;

/**
 * Writes through android.util.Log; a message not marked always is written only in debug mode.
 */
public class Logger {
	public void log(String tag, String message, int level, boolean always) {
		// debugMode is read on each call, so a later init changes what gets written.
		if (always || AdSpotManager.debugMode) {
			Log.println(level, tag, message);
		}
	}
}
