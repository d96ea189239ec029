/*
 * Tests AdSpotManager and its request parameters under Robolectric, with the host app's meta-data
 * written into the package info as a manifest would give it. setUp destroys a new manager so each
 * test begins with empty caches, then sets default meta-data. start gets the shared instance,
 * which runs startup, and awaitFetch polls until the advertising ID fetch is marked done. Tests
 * rerun startup with init, then wait again before reading media key, vendor, debug mode,
 * advertising ID and the exact query strings. The last tests check the per-key caches of spots,
 * banners, native and full-screen ads and what clearing and destroying release.
 */
package com.igaworks.displayad.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;

import com.igaworks.core.OpenUDID_manager;
import com.igaworks.displayad.common.SdkVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class AdSpotManagerTest {
	/**
	 * The application; setUp sets it again before each test, and every helper below works on it.
	 */
	private Application context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// A fresh instance with empty caches, and the host app's meta-data.
		new AdSpotManager(context).destroy();
		// These are the media key and market that startReadsMetaDataAndResetsRequestState expects
		// to read back.
		metaData("igaworks_app_key", "media-1", "igaworks_market_info", "tstore");
	}

	/**
	 * Takes keys and values in turn, so it needs an even count. It replaces the whole bundle, so
	 * earlier keys are dropped; with no arguments it leaves an empty bundle.
	 */
	private void metaData(String... pairs) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			bundle.putString(pairs[i], pairs[i + 1]);
		}
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = bundle;
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Polls every 10 ms for at most 200 rounds, about two seconds, so a fetch that never ends
	 * fails the test instead of hanging it. It also checks that the in-progress flag was cleared.
	 */
	private static void awaitFetch(AdSpotManager manager) throws InterruptedException {
		for (int i = 0; i < 200 && !manager.isAdIdFetched(); i++) {
			Thread.sleep(10);
		}
		assertTrue(manager.isAdIdFetched());
		assertFalse(manager.adIdFetching);
	}

	/**
	 * The false argument is what lets startup run: startRunsOnceAndNotWhenDisabled shows that true
	 * leaves the media key empty and no fetch done.
	 */
	private static AdSpotManager start(Context host) throws InterruptedException {
		AdSpotManager manager = AdSpotManager.getInstance(host, false);
		awaitFetch(manager);
		return manager;
	}

	/**
	 * Always asks for spot-1. The last flag decides whether a callCount field is added and
	 * counted.
	 */
	private static String query(AdSpotManager manager, Context host, String network, boolean portraitOnly) {
		return manager.getAdRequestParams().buildQueryString(host, network, "spot-1", portraitOnly);
	}

	@Test
	public void startReadsMetaDataAndResetsRequestState() throws Exception {
		// The call count is raised and spot-1 is marked in the spot-key preferences before
		// startup, so the checks below show that startup sets the count back to 1 and empties
		// those preferences.
		AdSpotManager.getInstance().getAdRequestParams().incrementCallCount();
		prefs("da_spotkey_init_sp").edit().putBoolean("spot-1", true).commit();

		AdRequestParams params = start(context).getAdRequestParams();

		assertEquals("media-1", params.getMediaKey());
		assertEquals("tstore", params.getVendor());
		assertFalse(params.getPuid().isEmpty());
		assertEquals(1, params.getCallCount());
		assertTrue(prefs("da_spotkey_init_sp").getAll().isEmpty());
		assertFalse(AdSpotManager.debugMode);
		// Debug mode is off, yet the version line is still expected under the manager's log tag.
		assertTrue(ShadowLog.getLogsForTag(AdSpotManager.logTag).stream().anyMatch(log -> log.msg.equals("Init DA SDK Version " + SdkVersion.version)));
	}

	@Test
	public void startFallsBackToAdPopcornKeysThenGoogle() throws Exception {
		// When both key sets are present, the igaworks keys win.
		metaData("igaworks_app_key", "media-1", "adPOPcorn_media_key", "media-2", "igaworks_market_info", "tstore", "adPOPcorn_market_info", "olleh");
		AdSpotManager manager = start(context);
		assertEquals("media-1", manager.getAdRequestParams().getMediaKey());
		assertEquals("tstore", manager.getAdRequestParams().getVendor());

		// With only the adPOPcorn keys, those are used.
		metaData("adPOPcorn_media_key", "media-2", "adPOPcorn_market_info", "olleh");
		manager.init(context, false, false);
		awaitFetch(manager);
		assertEquals("media-2", manager.getAdRequestParams().getMediaKey());
		assertEquals("olleh", manager.getAdRequestParams().getVendor());

		// With neither, the media key is empty and the vendor is "google".
		metaData();
		manager.init(context, false, false);
		awaitFetch(manager);
		assertEquals("", manager.getAdRequestParams().getMediaKey());
		assertEquals("google", manager.getAdRequestParams().getVendor());

		// A manifest with no meta-data at all.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
		// A null bundle must give the same default vendor rather than fail.
		manager.init(context, false, false);
		awaitFetch(manager);
		assertEquals("google", manager.getAdRequestParams().getVendor());
	}

	@Test
	public void startRunsOnceAndNotWhenDisabled() throws Exception {
		// With true, startup is skipped: no media key and no fetch.
		AdSpotManager manager = AdSpotManager.getInstance(context, true);
		assertEquals("", manager.getAdRequestParams().getMediaKey());
		assertFalse(manager.isAdIdFetched());

		// While a fetch is marked in progress, even a call with false skips startup.
		manager.adIdFetching = true;
		AdSpotManager.getInstance(context, false);
		assertEquals("", manager.getAdRequestParams().getMediaKey());

		manager.adIdFetching = false;
		start(context);
		assertEquals("media-1", manager.getAdRequestParams().getMediaKey());

		// Once started, getInstance does not rerun startup, so the new key is ignored; init is how
		// the other tests rerun it.
		metaData("igaworks_app_key", "media-2");
		AdSpotManager.getInstance(context, false);
		assertEquals("media-1", manager.getAdRequestParams().getMediaKey());
	}

	@Test
	public void debugModeWhenAskedOrDebugPackageInstalled() throws Exception {
		AdSpotManager manager = start(context);
		// The third init argument turns debug mode on; false turns it off again.
		manager.init(context, false, true);
		awaitFetch(manager);
		assertTrue(AdSpotManager.debugMode);

		manager.init(context, false, false);
		awaitFetch(manager);
		assertFalse(AdSpotManager.debugMode);

		// Installing the package named here turns debug mode on even when init is given false.
		PackageInfo debugPackage = new PackageInfo();
		debugPackage.packageName = "com.igaworks.adpopcorn.debug";
		shadowOf(context.getPackageManager()).installPackage(debugPackage);
		manager.init(context, false, false);
		awaitFetch(manager);
		assertTrue(AdSpotManager.debugMode);
	}

	@Test
	public void advertisingIdFromDeviceElseSavedUnlessSetAndEndedByTimeout() throws Exception {
		// The device lookup reads this setting, so the first fetch takes device-1.
		Settings.Secure.putString(context.getContentResolver(), "advertising_id", "device-1");
		AdSpotManager manager = start(context);
		assertTrue(query(manager, context, "", false).contains("&androidAdvertisingID=device-1&"));

		// An ID already set ends the fetch without a lookup.
		Settings.Secure.putString(context.getContentResolver(), "advertising_id", "device-2");
		manager.setAdIdFetched(false);
		// run is called on the test thread, not start, so the result can be checked at once. The
		// ID stays device-1 although the device now holds device-2.
		new AdIdFetchThread(manager, context).run();
		assertTrue(manager.isAdIdFetched());
		assertEquals("device-1", manager.getAdRequestParams().getAndroidAdvertisingId());

		// None from the device: the saved one.
		Settings.Secure.putString(context.getContentResolver(), "advertising_id", "");
		prefs("adpopcorn_parameter").edit().putString("google_ad_id", "saved-1").commit();
		// Clearing the set ID forces a lookup. The device has none, so the fetch falls back to the
		// saved google_ad_id.
		manager.getAdRequestParams().setAndroidAdvertisingId("");
		new AdIdFetchThread(manager, context).run();
		assertEquals("saved-1", manager.getAdRequestParams().getAndroidAdvertisingId());

		// No answer: the timeout ends the fetch; after an answer, it leaves a later fetch alone.
		AdIdFetchThread thread = new AdIdFetchThread(manager, context);
		manager.setAdIdFetched(false);
		manager.adIdFetching = true;
		// The timer is never scheduled; run is called directly. The fetch is still pending, so the
		// task ends it.
		new AdIdTimeoutTask(thread, new Timer()).run();
		assertTrue(manager.isAdIdFetched());
		assertFalse(manager.adIdFetching);
		manager.adIdFetching = true;
		// The first run cleared the pending mark, so this one changes nothing and the in-progress
		// flag stays set.
		new AdIdTimeoutTask(thread, new Timer()).run();
		assertTrue(manager.adIdFetching);
	}

	@Test
	public void queryCarriesEveryFieldInOrder() throws Exception {
		// Screen size and orientation are taken from this Activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdSpotManager manager = start(activity);
		manager.setLocation(37.5, 127.0);
		prefs("adpopcorn_parameter").edit().putString("adpopcorn_sdk_age", "25").putString("adpopcorn_sdk_gender", "1").commit();

		// The field order is fixed. Both Android IDs are empty because none is set, and the
		// carrier is unknown with no operator name. The location set here and the saved age and
		// gender appear, and callCount is 1 for the first counted query after startup.
		assertEquals("mediaKey=media-1&spotKey=spot-1&puid=" + manager.getAdRequestParams().getPuid() + "&openUDID=" + OpenUDID_manager.getOpenUDID()
				+ "&androidID=&androidAdvertisingID=&sdkVersion=" + SdkVersion.version + "&model=" + Build.MODEL + "&platformType=android&osVersion=a_"
				+ Build.VERSION.RELEASE + "&deviceType=phone&vendor=tstore&carrier=unknown&height=470&width=320&orientation=portrait"
				+ "&latitude=37.5&longitude=127.0&age=25&gender=1&country=" + Locale.getDefault().getCountry() + "&language="
				+ Locale.getDefault().getLanguage() + "&adNetworkName=network-1&callCount=1", query(manager, activity, "network-1", true));
	}

	@Test
	public void queryCountsCallsForPortraitOnlyAndLeavesOutEmptyNetwork() throws Exception {
		AdSpotManager manager = start(context);
		// With false, no callCount is added, and an empty network name leaves out adNetworkName.
		String landscapeInventory = query(manager, context, "", false);
		assertFalse(landscapeInventory.contains("callCount"));
		assertFalse(landscapeInventory.contains("adNetworkName"));
		// A counted query shows the current count and then raises it: 1, then 2.
		assertTrue(query(manager, context, "", true).endsWith("&callCount=1"));
		assertTrue(query(manager, context, "", true).endsWith("&callCount=2"));

		// Rerunning startup sets the count back to 1.
		manager.init(context, false, false);
		awaitFetch(manager);
		assertTrue(query(manager, context, "", true).endsWith("&callCount=1"));
	}

	@Test
	public void queryOrientationDeviceTypeAndCarrier() throws Exception {
		AdSpotManager manager = start(context);
		assertTrue(query(manager, context, "", false).contains("&orientation=portrait&"));
		// Rotating the display by 90 degrees turns the reported orientation to landscape.
		shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertTrue(query(manager, context, "", false).contains("&orientation=landscape&"));

		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("SK Telecom");
		// Values are form-encoded: the space becomes "+".
		assertTrue(query(manager, context, "", false).contains("&carrier=SK+Telecom&"));
		ShadowBuild.setModel("Pixel 8");
		String encoded = manager.getAdRequestParams().buildQueryString(context, "a&b", "spot 1", false);
		// The "&" in the network name becomes %26, so it cannot split the query.
		assertTrue(encoded.contains("&spotKey=spot+1&") && encoded.contains("&model=Pixel+8&") && encoded.endsWith("&adNetworkName=a%26b"));

		// The Activity is built after the qualifiers change, so it gets an 800 by 1280 dp
		// landscape screen, reported as a tablet.
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-land");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String query = query(manager, activity, "", false);
		assertTrue(query.contains("&deviceType=tablet&"));
		assertTrue(query.contains("&orientation=landscape&"));
	}

	@Test
	public void orientationQueryTakesFlagAndSavedIdAndAlwaysCounts() throws Exception {
		AdSpotManager manager = start(context);
		AdRequestParams params = manager.getAdRequestParams();
		// This builder ignores the ID set on the params. With no saved google_ad_id it leaves the
		// field out, and once one is saved it sends that.
		params.setAndroidAdvertisingId("set-1");
		String landscape = params.buildQueryStringForOrientation(context, "", "spot-1", false);
		assertFalse(landscape.contains("androidAdvertisingID"));
		// Here orientation comes from the flag, not from the display: false gives landscape.
		assertTrue(landscape.contains("&orientation=landscape&"));
		// This builder counts even with false, so its count goes 1 and then 2.
		assertTrue(landscape.endsWith("&language=" + Locale.getDefault().getLanguage() + "&callCount=1"));

		prefs("adpopcorn_parameter").edit().putString("google_ad_id", "saved-1").commit();
		String portrait = params.buildQueryStringForOrientation(context, "network 1", "spot-1", true);
		assertTrue(portrait.startsWith("mediaKey=media-1&spotKey=spot-1&"));
		assertTrue(portrait.contains("&androidAdvertisingID=saved-1&sdkVersion="));
		assertTrue(portrait.contains("&orientation=portrait&"));
		assertTrue(portrait.endsWith("&adNetworkName=network+1&callCount=2"));
	}

	@Test
	public void locationOnManagerWithDefaultAndWithoutContext() throws Exception {
		AdSpotManager manager = start(context);
		// Before setLocation, both coordinates read -1000.
		assertEquals(-1000.0, manager.getLatitude(), 0);
		assertEquals(-1000.0, manager.getLongitude(), 0);
		manager.setLocation(37.5, 127.0);
		assertEquals(37.5, manager.getLatitude(), 0);
		assertEquals(127.0, manager.getLongitude(), 0);

		// A manager made without a context still keeps a location.
		AdSpotManager withoutContext = new AdSpotManager();
		withoutContext.setLocation(1.5, 2.5);
		assertEquals(1.5, withoutContext.getLatitude(), 0);
		assertEquals(2.5, withoutContext.getLongitude(), 0);
	}

	@Test
	public void refreshRateStoredWithDefault() throws Exception {
		AdSpotManager manager = start(context);
		// The refresh rate is 60 until set. It is kept in the adpopcorn_da_sp preferences under
		// refresh_rate.
		assertEquals(60, manager.getRefreshRate());
		manager.setRefreshRate(30);
		assertEquals(30, prefs("adpopcorn_da_sp").getInt("refresh_rate", 0));
		assertEquals(30, manager.getRefreshRate());
	}

	@Test
	public void ageAndGenderStoredWithDefaults() throws Exception {
		AdSpotManager manager = start(context);
		// Age defaults to "0" and gender to "3". Both are read from preferences on each call, so
		// later writes show at once.
		assertEquals("0", manager.getAgePref());
		assertEquals("3", manager.getGenderPref());
		prefs("adpopcorn_parameter").edit().putString("adpopcorn_sdk_age", "25").putString("adpopcorn_sdk_gender", "1").commit();
		assertEquals("25", manager.getAgePref());
		assertEquals("1", manager.getGenderPref());
	}

	@Test
	public void oneObjectPerKeyAndKind() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A later call with a context hands the newest context to the cached spot. A call without
		// one returns the same object, and another key gets a new one.
		AdSpot spot = AdSpotManager.getAdSpot(context, "spot-1");
		assertSame(spot, AdSpotManager.getAdSpot("spot-1"));
		assertSame(spot, AdSpotManager.getAdSpot(activity, "spot-1"));
		assertSame(activity, spot.context);
		assertNotSame(spot, AdSpotManager.getAdSpot("spot-2"));

		Banner banner = AdSpotManager.getBanner(context, "spot-1");
		assertSame(banner, AdSpotManager.getBanner("spot-1"));
		assertNotSame(banner, AdSpotManager.getBanner("spot-2"));
		assertSame(AdSpotManager.getNativeAd(context, "spot-1"), AdSpotManager.getNativeAd(activity, "spot-1"));
		assertSame(AdSpotManager.getFullscreenAd(context, "spot-1"), AdSpotManager.getFullscreenAd(activity, "spot-1"));
	}

	@Test
	public void clearSpotCacheReleasesSpotsAndDestroyReleasesAll() throws Exception {
		AdSpotManager manager = start(context);
		AdSpot spot = AdSpotManager.getAdSpot(context, "spot-1");
		Banner banner = AdSpotManager.getBanner(context, "spot-1");
		NativeAd nativeAd = AdSpotManager.getNativeAd(context, "spot-1");
		FullscreenAd fullscreenAd = AdSpotManager.getFullscreenAd(context, "spot-1");

		// Clearing the spot cache releases and drops only the AdSpot objects; the banner stays
		// cached with its context.
		manager.clearSpotCache();
		assertNull(spot.context);
		assertNotSame(spot, AdSpotManager.getAdSpot("spot-1"));
		assertSame(banner, AdSpotManager.getBanner("spot-1"));
		assertSame(context, banner.context);

		prefs("da_spotkey_init_sp").edit().putBoolean("spot-1", true).commit();
		// destroy empties the spot-key preferences and releases banners, native and full-screen
		// ads. Each of them is then rebuilt on the next request.
		manager.destroy();
		assertTrue(prefs("da_spotkey_init_sp").getAll().isEmpty());
		assertNull(banner.context);
		assertNull(nativeAd.context);
		assertNull(fullscreenAd.context);
		assertNotSame(banner, AdSpotManager.getBanner("spot-1"));
		assertNotSame(nativeAd, AdSpotManager.getNativeAd(context, "spot-1"));
		assertNotSame(fullscreenAd, AdSpotManager.getFullscreenAd(context, "spot-1"));
	}
}
