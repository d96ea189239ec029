package com.igaworks.displayad.request;

import android.content.Context;

/**
 * A full-screen ad, one per spot key in AdSpotManager's cache; keeps the context it is given.
 */
public class FullscreenAd {
	Context context;

	public FullscreenAd(Context context) {
		this.context = context;
	}

	/**
	 * Runs on destroy, after which the cache makes a new object.
	 */
	public void release() {
		context = null;
	}
}
