package com.igaworks.displayad.request;

import android.content.Context;

/**
 * A banner ad, one per spot key in AdSpotManager's cache; keeps the context it is given.
 */
public class Banner {
	Context context;

	public Banner() {
	}

	public Banner(Context context) {
		this.context = context;
	}

	/**
	 * Runs on destroy but not on clearSpotCache, which keeps banners.
	 */
	public void release() {
		context = null;
	}
}
