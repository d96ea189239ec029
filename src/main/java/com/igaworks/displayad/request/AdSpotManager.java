/*
 * Keeps one process-wide manager that gathers ad request parameters and tracks the advertising ID
 * fetch, plus static caches that hand out one AdSpot, Banner, NativeAd or FullscreenAd per spot
 * key. Callers normally use getInstance(Context, boolean), which runs initIfNeeded. init loads
 * manifest meta-data into AdRequestParams, resets the call count, clears the init preferences and
 * starts AdIdFetchThread, whose callback later sets adIdFetched. destroy releases and empties
 * every cache but keeps the instance and its flags.
 */
package com.igaworks.displayad.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.common.Logger;
import com.igaworks.displayad.common.PuidProvider;
import com.igaworks.displayad.common.SdkInitializer;
import com.igaworks.displayad.common.SdkVersion;

import java.util.HashMap;
import java.util.Iterator;

public class AdSpotManager {
	static String logTag = "IgawDisplayAdSpotController";

	static Logger logger = new Logger();

	/**
	 * Keyed by spot key; repeated requests for a key return the same object until its map is
	 * released and emptied.
	 */
	private static HashMap<String, AdSpot> spotCache = new HashMap<>();
	private static HashMap<String, Banner> bannerCache = new HashMap<>();
	private static HashMap<String, NativeAd> nativeAdCache = new HashMap<>();
	private static HashMap<String, FullscreenAd> fullscreenAdCache = new HashMap<>();
	private Context context;

	private static AdSpotManager instance = null;

	/**
	 * Stays null after the no-argument constructor until init creates it.
	 */
	AdRequestParams adRequestParams;

	public static boolean sdkEnabled;

	public static boolean debugMode;

	/**
	 * Set true by AdIdFetchThread or AdIdCallback even when no ID was found; init sets it back to
	 * false.
	 */
	private boolean adIdFetched = false;
	/**
	 * True from the start of init until the fetch ends; package-private so the fetch thread and
	 * its callback can clear it.
	 */
	boolean adIdFetching = false;

	// 좌표 정보
	private double latitude;
	private double longitude;

	public AdSpotManager() {
		initDefaults();
	}

	public AdSpotManager(Context context) {

		this.context = context;
		initDefaults();

		adRequestParams = new AdRequestParams();

		adRequestParams.setPuid(PuidProvider.getPuid(this.context));

		SdkInitializer.initialize(context);
	}

	/**
	 * Unlike the other getters, an existing spot here is handed the new context, so a cached spot
	 * follows the caller's latest context.
	 */
	public static AdSpot getAdSpot(Context context, String spotKey) {
		if (spotCache == null) {
			spotCache = new HashMap<>();
		}

		if (spotCache.containsKey(spotKey) == false) {
			AdSpot adSpot = new AdSpot(context);
			spotCache.put(spotKey, adSpot);
		} else {
			AdSpot adSpot = spotCache.get(spotKey);
			adSpot.setContext(context);
		}

		return spotCache.get(spotKey);
	}

	public static AdSpot getAdSpot(String spotKey) {
		if (spotCache == null) {
			spotCache = new HashMap<>();
		}

		if (spotCache.containsKey(spotKey) == false) {
			AdSpot adSpot = new AdSpot();
			spotCache.put(spotKey, adSpot);
		}

		return spotCache.get(spotKey);
	}

	/**
	 * Getter Instance
	 * 
	 * @return AdSpotManager Instance
	 */
	public static AdSpotManager getInstance() {
		if (instance == null) {
			instance = new AdSpotManager();
		}

		return instance;
	}

	/**
	 * Creates the instance with this context on first use; every call then goes through
	 * initIfNeeded, which stores the context and may start init.
	 */
	public static AdSpotManager getInstance(Context context, boolean disableInit) {
		if (instance == null) {
			instance = new AdSpotManager(context);
		}

		instance.initIfNeeded(context, disableInit);

		return instance;
	}

	public static Banner getBanner(Context context, String spotKey) {
		if (bannerCache == null) {
			bannerCache = new HashMap<>();
		}

		if (bannerCache.containsKey(spotKey) == false) {
			Banner banner = new Banner(context);
			bannerCache.put(spotKey, banner);
		}

		return bannerCache.get(spotKey);
	}

	public static Banner getBanner(String spotKey) {
		if (bannerCache == null) {
			bannerCache = new HashMap<>();
		}

		if (bannerCache.containsKey(spotKey) == false) {
			Banner banner = new Banner();
			bannerCache.put(spotKey, banner);
		}

		return bannerCache.get(spotKey);
	}

	public static NativeAd getNativeAd(Context context, String spotKey) {
		if (nativeAdCache == null) {
			nativeAdCache = new HashMap<>();
		}

		if (nativeAdCache.containsKey(spotKey) == false) {
			NativeAd nativeAd = new NativeAd(context);
			nativeAdCache.put(spotKey, nativeAd);
		}

		return nativeAdCache.get(spotKey);
	}

	public static FullscreenAd getFullscreenAd(Context context, String spotKey) {
		if (fullscreenAdCache == null) {
			fullscreenAdCache = new HashMap<>();
		}

		if (fullscreenAdCache.containsKey(spotKey) == false) {
			FullscreenAd fullscreenAd = new FullscreenAd(context);
			fullscreenAdCache.put(spotKey, fullscreenAd);
		}

		return fullscreenAdCache.get(spotKey);
	}

	/**
	 * With debug false, debug mode still turns on if the package com.igaworks.adpopcorn.debug is
	 * installed; its absence, or a null context, leaves it off.
	 */
	private void setDebugMode(boolean debug) {
		if (debug) {
			debugMode = debug;
		} else {
			try {
				context.getPackageManager().getApplicationInfo("com.igaworks.adpopcorn.debug", 0);

				debugMode = true;

			} catch (Exception e) {

				debugMode = false;
			}
		}
	}

	/**
	 * Each construction replaces the static instance and resets the static flags. The coordinates
	 * start at -1000.00, outside any valid latitude or longitude, until setLocation replaces them.
	 */
	private void initDefaults() {
		instance = this;
		latitude = -1000.00;
		longitude = -1000.00;
		sdkEnabled = false;
		debugMode = false;
	}

	/**
	 * If any release call throws, the loop stops and clear is skipped, so the map keeps all its
	 * entries.
	 */
	private void releaseSpots() {

		try {
			Iterator<String> keys = spotCache.keySet().iterator();

			while (keys.hasNext()) {
				AdSpot adSpot = spotCache.get(keys.next());
				adSpot.release();
			}

			spotCache.clear();
		} catch (Exception e) {

		}

	}

	private void releaseBanners() {

		try {
			Iterator<String> keys = bannerCache.keySet().iterator();

			while (keys.hasNext()) {
				Banner banner = bannerCache.get(keys.next());
				banner.release();
			}

			bannerCache.clear();
		} catch (Exception e) {

		}

	}

	private void releaseNativeAds() {

		try {
			Iterator<String> keys = nativeAdCache.keySet().iterator();

			while (keys.hasNext()) {
				NativeAd nativeAd = nativeAdCache.get(keys.next());
				nativeAd.release();
			}

			nativeAdCache.clear();
		} catch (Exception e) {

		}
	}

	private void releaseFullscreenAds() {

		try {
			Iterator<String> keys = fullscreenAdCache.keySet().iterator();

			while (keys.hasNext()) {
				FullscreenAd fullscreenAd = fullscreenAdCache.get(keys.next());
				fullscreenAd.release();
			}

			fullscreenAdCache.clear();
		} catch (Exception e) {

		}

	}

	/**
	 * Runs on both init and destroy; commit writes synchronously.
	 */
	private void clearInitPrefs() {
		try {
			SharedPreferences initPreference = context.getSharedPreferences("da_spotkey_init_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor initPreferenceEditor = initPreference.edit();
			initPreferenceEditor.clear();
			initPreferenceEditor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * 타켓팅을 위한 좌표 정보를 설정한다.
	 * 
	 * @param latitude
	 *            double 위도
	 * @param longitude
	 *            double 경도
	 */
	public void setLocation(double latitude, double longitude) {
		// If adRequestParams is still null, the exception is swallowed after the manager's own
		// coordinates are already stored.
		try {
			this.latitude = latitude;
			this.longitude = longitude;

			adRequestParams.setLongitude(longitude);
			adRequestParams.setLatitude(latitude);
		} catch (Exception e) {
		}
	}

	/**
	 * 광고 갱신주기를 설정한다.
	 * 
	 * @param refreshRate
	 *            int 갱신주기
	 */
	public void setRefreshRate(int refreshRate) {
		try {
			SharedPreferences adPopcornRefreshRatePref = context.getSharedPreferences("adpopcorn_da_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor adPopcornRefreshRatePrefEditor = adPopcornRefreshRatePref.edit();
			adPopcornRefreshRatePrefEditor.putInt("refresh_rate", refreshRate);
			adPopcornRefreshRatePrefEditor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * The flags are set first, so an initIfNeeded call made during the fetch sees adIdFetching and
	 * does not start a second init.
	 */
	public void init(Context context, boolean sdkEnabled, boolean debugMode) {
		setAdIdFetched(false);
		adIdFetching = true;
		String mediaKey = "";
		String marketInfo = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				ai.metaData = new Bundle();
			}

			// The igaworks_* metadata keys take precedence over the adPOPcorn_* ones; the market
			// defaults to "google" only when both are absent, as with no meta-data at all.
			if (ai.metaData.containsKey("igaworks_app_key")) {
				// Concatenating onto the empty string turns a meta-data value of any type, such as
				// a number, into text.
				mediaKey = mediaKey + ai.metaData.get("igaworks_app_key");
			} else {
				if (ai.metaData.containsKey("adPOPcorn_media_key")) {
					mediaKey = mediaKey + ai.metaData.get("adPOPcorn_media_key");
				}
			}

			if (ai.metaData.containsKey("igaworks_market_info")) {
				marketInfo = marketInfo + ai.metaData.get("igaworks_market_info");
			} else {
				if (ai.metaData.containsKey("adPOPcorn_market_info")) {
					marketInfo = marketInfo + ai.metaData.get("adPOPcorn_market_info");
				} else {
					marketInfo = "google";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

			// On this failure mediaKey and marketInfo both stay empty, so the google default is
			// not applied.
			e.printStackTrace();
		}

		if (adRequestParams == null) {
			adRequestParams = new AdRequestParams();
		}
		adRequestParams.setPuid(PuidProvider.getPuid(context));
		adRequestParams.setMediaKey(mediaKey);
		adRequestParams.setVendor(marketInfo);
		// The call count restarts at 1, so the next counted request sends callCount=1.
		adRequestParams.resetCallCount();
		clearInitPrefs();
		AdSpotManager.sdkEnabled = sdkEnabled;
		setDebugMode(debugMode);

		if (logger == null) {
			logger = new Logger();
		}
		logger.log(AdSpotManager.logTag, "Init DA SDK Version " + SdkVersion.version, Log.DEBUG, true);

		// Started last, once the parameters are filled in, since the thread first checks
		// adRequestParams for an existing ID and, if set, marks the fetch done at once.
		new AdIdFetchThread(this, context).start();

	}

	public void setAdIdFetched(boolean adIdFetched) {
		this.adIdFetched = adIdFetched;
	}

	/**
	 * 광고 요청에 필요한 정보가 담겨있는 클래스를 반환한다.
	 * 
	 * @return AdRequestParams 광고 요청에 필요한 정보가 담겨있는 클래스
	 */

	public AdRequestParams getAdRequestParams() {
		return adRequestParams;
	}

	/**
	 * The context is stored even when disableInit is true. init runs only when the ID is neither
	 * fetched nor being fetched: the first call starts it, calls during the fetch see
	 * adIdFetching, and after adIdFetched is set no call starts it again.
	 */
	public void initIfNeeded(Context context, boolean disableInit) {
		this.context = context;
		if (!disableInit) {
			if (!adIdFetched && !adIdFetching) {
				init(context, false, false);

			}

		}
	}

	/**
	 * adIdFetched is not reset here, so a later initIfNeeded will not run init again.
	 */
	public void destroy() {
		if (logger == null) {
			logger = new Logger();
		}
		logger.log(AdSpotManager.logTag, "Destory DA SDK Version " + SdkVersion.version, Log.DEBUG, true);
		clearInitPrefs();

		NetworkAdapterFactory.destroyAdapterInstance();
		
		releaseSpots();
		releaseBanners();
		releaseNativeAds();
		releaseFullscreenAds();
	}

	/**
	 * Only the AdSpot cache; the banner, native and fullscreen caches are kept.
	 */
	public void clearSpotCache() {
		releaseSpots();
	}

	/**
	 * 광고 갱신주기 설정값을 반환한다.
	 * 
	 * @return refreshRate 광고 갱신주기 설정값
	 */
	public int getRefreshRate() {
		// Returned when no rate was stored or the preferences cannot be read.
		int refreshRate = 60;

		try {
			refreshRate = context.getSharedPreferences("adpopcorn_da_sp", Context.MODE_PRIVATE).getInt("refresh_rate", 60);
		} catch (Exception e) {
		}

		return refreshRate;
	}

	/**
	 * 위도 값을 반환한다.
	 * 
	 * @return double latitude 위도 값
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 경도 값을 반환한다.
	 * 
	 * @return double longitude 경도 값
	 */
	public double getLongitude() {
		return longitude;
	}

	public String getGenderPref() {
		String gender = "3";

		try {
			gender = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("adpopcorn_sdk_gender", "3");
		} catch (Exception e) {
		}

		return gender;
	}

	public String getAgePref() {
		String age = "0";

		try {
			// Defaults to "0" here, whereas AdRequestParams.getAge sends an empty string for the
			// same unset preference.
			age = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("adpopcorn_sdk_age", "0");
		} catch (Exception e) {
		}

		return age;
	}

	public boolean isAdIdFetched() {
		return adIdFetched;
	}

}
