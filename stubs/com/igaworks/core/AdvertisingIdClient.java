/*
 * Stand-in for the maker's common library (com.igaworks.core), which no registry serves: the
 * advertising ID answer and the callback that receives it.
 */
package com.igaworks.core;

public class AdvertisingIdClient {
	public interface ADIDCallbackListener {
		void onResult(AdInfo adInfo);
	}

	public static class AdInfo {
		private final String id;

		public AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
