package com.igaworks.displayad.request;

import android.content.Context;

/**
 * An ad spot, one per spot key in AdSpotManager's cache; keeps the context it is given.
 */
public class AdSpot {
	Context context;

	public AdSpot() {
	}

	public AdSpot(Context context) {
		this.context = context;
	}

	/**
	 * The cached spot takes the newest caller's context, as getAdSpot shows.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void release() {
		context = null;
	}
}
