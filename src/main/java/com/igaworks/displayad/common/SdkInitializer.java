package com.igaworks.displayad.common;

import android.content.Context;

import com.igaworks.core.OpenUDID_manager;

/**
 * Readies the device identifier that ad requests carry.
 */
public class SdkInitializer {
	public static void initialize(Context context) {
		// Ad requests carry the OpenUDID that this call syncs.
		OpenUDID_manager.sync(context);
	}
}
