package com.igaworks.displayad.adapter;

import java.util.HashMap;

/**
 * Holds the ad network adapter instances, keyed by network name.
 */
public class NetworkAdapterFactory {
	/**
	 * Static, so the adapters outlive any one manager until destroyAdapterInstance runs.
	 */
	private static HashMap adapterInstances = new HashMap();

	public static void destroyAdapterInstance() {
		adapterInstances.clear();
	}
}
