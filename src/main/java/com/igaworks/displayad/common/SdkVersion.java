package com.igaworks.displayad.common;

/**
 * The library's version, sent with each ad request.
 */
public class SdkVersion {
	/**
	 * Sent as sdkVersion in each query and written in the init log line.
	 */
	public static final String version = "1.0";
}
