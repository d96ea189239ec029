package com.igaworks.displayad.request;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.igaworks.core.OpenUDID_manager;
import com.igaworks.displayad.common.SdkVersion;
import com.igaworks.util.IgawBase64;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Collects device, user and placement values and turns them into a GET query string for an ad
 * request; one instance keeps a call count that rises with each counted request.
 */
public class AdRequestParams {

	/** 마켓 앱 패키지 이름 */
	private static String	tStorePackageName			= "com.skt.skaf.A000Z00040";
	private static String	ollehMarketPackageName		= "com.kt.olleh.istore";
	private static String	uplusStorePackageName		= "com.lguplus.appstore";

	/** Media Key parameter value의 파라메터 이름 */
	private final String	mediaKeyName				= "mediaKey";
	/** Spot Key parameter value의 파라메터 이름 */
	private final String	spotKeyName					= "spotKey";
	/** Ad Network Name의 파라메터 이름 */
	private final String	adNetworkNameKey			= "adNetworkName";
	/** PUID parameter value의 파라메터 이름 */
	private final String	puidKey						= "puid";
	/** OpenUDID parameter value의 파라메터 이름 */
	private final String	openUdidKey					= "openUDID";
	/** Android ID parameter value의 파라메터 이름 */
	private final String	androidIdKey				= "androidID";
	/** Android Advertising ID parameter value의 파라메터 이름 */
	private final String	androidAdIdKey				= "androidAdvertisingID";
	/** SDK Version parameter value의 파라메터 이름 */
	private final String	sdkVersionKey				= "sdkVersion";
	/** Device Model parameter value의 파라메터 이름 */
	private final String	modelKey					= "model";
	/** Platform Type parameter value의 파라메터 이름 */
	private final String	platformTypeKey				= "platformType";
	/** Platform Version parameter value의 파라메터 이름 */
	private final String	osVersionKey				= "osVersion";
	/** Device Type parameter value의 파라메터 이름 */
	private final String	deviceTypeKey				= "deviceType";
	/** Vendor parameter value의 파라메터 이름 */
	private final String	vendorKey					= "vendor";
	/** 3G/LTE provider parameter value의 파라메터 이름 */
	private final String	carrierKey					= "carrier";
	/** Device Height parameter value의 파라메터 이름 */
	private final String	heightKey					= "height";
	/** Device Width parameter value의 파라메터 이름 */
	private final String	widthKey					= "width";
	/** Device Orientation parameter value의 파라메터 이름 */
	private final String	orientationKey				= "orientation";
	/** Latitude(위도) parameter value의 파라메터 이름 */
	private final String	latitudeKey					= "latitude";
	/** Longitude(경도) parameter value의 파라메터 이름 */
	private final String	longitudeKey				= "longitude";
	/** Age parameter value의 파라메터 이름 */
	private final String	ageKey						= "age";
	/** Gender parameter value의 파라메터 이름 */
	private final String	genderKey					= "gender";
	/** Country parameter value의 파라메터 이름 */
	private final String	countryKey					= "country";
	/** Language parameter value의 파라메터 이름 */
	private final String	languageKey					= "language";
	/**
	 * call count parameter 값의 파라메터 이름.
	 */
	private final String	callCountKey				= "callCount";

	/** Device Age Pref에 저장된 값 */
	private String			ageValue					= "";
	/** Device Gender Pref에 저장된 값 */
	private String			genderValue					= "";
	/** Device PUID 캐시된 값 */
	private String			puidValue					= "";
	/** Device Open UDID에 캐시된 값 */
	private String			openUdidValue				= "";
	/** Device Android ID에 캐시된 값 */
	private String			androidIdValue				= "";
	/** Location Latitude(위도) 값 */
	private double			latitude;
	/** Location Longitude(경도) 값 */
	private double			longitude;
	/** Media Key 캐시값 */
	private String			mediaKeyValue				= "";
	/** Media marketInfo 캐시값 */
	private String			vendorValue					= "";
	/** AndroidAD_ID 캐시값 */
	private String			androidAdIdValue			= "";
	/** Call Count 캐시값 */
	private int				callCount					= 1;

	/**
	 * 디스플레이 정보를 가져온다.
	 * 
	 * @param context
	 * @return
	 */
	private Display getDisplay(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		return windowManager.getDefaultDisplay();
	}

	/**
	 * String형식의 PUID 값을 가져온다.
	 * 
	 * @return String PUID 값
	 **/
	public String getPuid() {
		return puidValue;
	}

	/**
	 * 접속한 단말에 대한 정보를 Http GET 형식의 Parameter string으 로 반환한다.
	 * 
	 * @param context
	 *            Application context
	 * @param adNetworkName
	 *            Ad Network의 이름
	 * @return 단말 정보 String
	 */
	public String buildQueryString(Context context, String adNetworkName, String spotKey, boolean inventoryTypePortraitOnly) {
		// The spot key, model, carrier and ad network name are URL-encoded, as they may hold '&',
		// '=' or spaces.
		String queryString = "";

		// Media Key

		queryString += mediaKeyName;
		queryString += "=";
		queryString += getMediaKey();

		// Spot Key

		queryString += "&" + spotKeyName;
		queryString += "=";
		queryString += URLEncoder.encode(spotKey);

		// Puid
		queryString += "&" + puidKey;
		queryString += "=";
		queryString += getPuid();

		// Open UDID
		OpenUDID_manager.sync(context);

		// The openUDID key is always written, with an empty value when the manager is not
		// initialized or returns null or empty, so the key set stays the same.
		if (OpenUDID_manager.isInitialized()) {
			openUdidValue = OpenUDID_manager.getOpenUDID();

			if (openUdidValue != null && openUdidValue.length() != 0) {
				queryString += "&" + openUdidKey;
				queryString += "=";
				queryString += openUdidValue;
			} else {
				queryString += "&" + openUdidKey;
				queryString += "=";
			}
		} else {
			queryString += "&" + openUdidKey;
			queryString += "=";
		}

		// Android ID

		queryString += "&" + androidIdKey;
		queryString += "=";
		// The Android ID is sent Base64-encoded, unlike the other identifiers, which are sent as
		// they are.
		queryString += IgawBase64.encodeString(androidIdValue);

		// Android AD_ID
		if (androidAdIdValue != null && androidAdIdValue.length() > 0) {
			queryString += "&" + androidAdIdKey;
			queryString += "=";
			queryString += androidAdIdValue;
		} else {
			try {
				androidAdIdValue = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("google_ad_id", "");
				if (androidAdIdValue != null && androidAdIdValue.length() > 0) {
					queryString += "&" + androidAdIdKey;
					queryString += "=";
					queryString += androidAdIdValue;
				} else {
					queryString += "&" + androidAdIdKey;
					queryString += "=";
				}
			} catch (Exception e) {
				e.printStackTrace();
				queryString += "&" + androidAdIdKey;
				queryString += "=";
			}
		}

		// SDK Version

		queryString += "&" + sdkVersionKey;
		queryString += "=";
		queryString += SdkVersion.version;

		// Device Model

		String modelValue = "";

		if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			modelValue = Build.MODEL;
		}

		queryString += "&" + modelKey;
		queryString += "=";
		queryString += URLEncoder.encode(modelValue);

		// Platform Type

		queryString += "&" + platformTypeKey;
		queryString += "=";
		queryString += "android";

		// Platform Version

		String osVersionValue = "";

		if (Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase("")) {
			osVersionValue = Build.VERSION.RELEASE;
		}

		queryString += "&" + osVersionKey;
		queryString += "=";
		// The version carries an "a_" prefix, e.g. release "9" is sent as "a_9"; with no release
		// string it is just "a_".
		queryString += "a_" + osVersionValue;

		// Device Type

		if (isTablet(context)) {
			queryString += "&" + deviceTypeKey;
			queryString += "=";
			queryString += "tablet";
		} else {
			queryString += "&" + deviceTypeKey;
			queryString += "=";
			queryString += "phone";
		}

		// Vendor

		queryString += "&" + vendorKey;
		queryString += "=";
		queryString += getVendor();

		// 3G / LTE Provider
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		String carrierNameValue = "";
		if (telephonyManager != null)
			carrierNameValue = telephonyManager.getNetworkOperatorName();

		// A missing telephony service or an empty operator name (e.g. a Wi-Fi-only tablet) is sent
		// as "unknown".
		if (carrierNameValue == null || carrierNameValue.equalsIgnoreCase(""))
			carrierNameValue = "unknown";

		queryString += "&" + carrierKey;
		queryString += "=";
		// The single-argument URLEncoder.encode is deprecated and uses the platform default
		// charset.
		queryString += URLEncoder.encode(carrierNameValue);

		// Device Height & Width

		Display display = getDisplay(context);

		queryString += "&" + heightKey;
		queryString += "=";
		queryString += display.getHeight();

		queryString += "&" + widthKey;
		queryString += "=";
		queryString += display.getWidth();

		// Device orientation

		String orientationValue = "";

		// The cast throws ClassCastException when the context is not an Activity; the catch then
		// works out orientation from display rotation.
		try {
			Configuration config = ((Activity) context).getResources().getConfiguration();

			// Any orientation other than portrait, including undefined or a null configuration, is
			// reported as "landscape".
			orientationValue = config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";

			queryString += "&" + orientationKey;
			queryString += ("=" + orientationValue);
		} catch (Exception e) {
			// Activity가 아닌 경우 화면 회전값으로 방향을 판단한다.
			switch (display.getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				queryString += "&" + orientationKey;
				queryString += "=";
				queryString += "portrait";

				break;
			default:
				queryString += "&" + orientationKey;
				queryString += "=";
				queryString += "landscape";

				break;
			}
		}

		// latitude

		queryString += "&" + latitudeKey;
		queryString += "=";
		// Without a prior setLatitude the field is 0.0, sent as "0.0"; double concatenation can
		// also produce exponent form for very small values.
		queryString += getLatitude();

		// longitude

		queryString += "&" + longitudeKey;
		queryString += "=";
		queryString += getLongitude();

		// age
		queryString += "&" + ageKey;
		queryString += "=";
		queryString += getAge(context);

		// gender
		queryString += "&" + genderKey;
		queryString += "=";
		queryString += getGender(context);

		// Locale (country, language)

		Locale locale = Locale.getDefault();

		queryString += "&" + countryKey;
		queryString += "=";
		queryString += locale.getCountry();

		queryString += "&" + languageKey;
		queryString += "=";
		queryString += locale.getLanguage();
		// Ad Network Name

		if (adNetworkName != null && adNetworkName.length() > 0) {
			queryString += "&" + adNetworkNameKey;
			queryString += "=";
			queryString += URLEncoder.encode(adNetworkName);
		}

		// The call count is sent and advanced only for portrait-only inventory here, while
		// buildQueryStringForOrientation always sends and advances it.
		if (inventoryTypePortraitOnly) {
			queryString += "&" + callCountKey;
			queryString += "=";
			queryString += getCallCount();
			incrementCallCount();
		}

		return queryString;
	}

	/**
	 * setLongitude 경도 값을 저장한다.
	 * 
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * PUID 값을 저장한다.
	 * 
	 * @param puidValue
	 */
	public void setPuid(String puidValue) {
		this.puidValue = puidValue;
	}

	/**
	 * 디바이스가 태블릿인지 여부를 반환한다.
	 * 
	 * @param context
	 * @return isTablet 태블릿 여부
	 */
	protected boolean isTablet(Context context) {
		// Integer division: the shorter side in pixels over densityDpi gives whole inches, so e.g.
		// 1200 px at 240 dpi gives 5 > 2, tablet; 1080 px at 480 dpi gives 2, phone.
		return (Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels)
				/ context.getResources().getDisplayMetrics().densityDpi) > 2;
	}

	/**
	 * 경도값을 반환한다.
	 * 
	 * @return longitude 경도 값
	 */
	public String getLongitude() {
		return longitude + "";
	}

	/**
	 * 성별값을 반환한다.
	 * 
	 * @param context
	 * @return gender 성별 값
	 */
	public String getGender(Context context) {
		genderValue = context.getSharedPreferences("adpopcorn_parameter",
				Context.MODE_PRIVATE).getString("adpopcorn_sdk_gender", "3");
		return genderValue;
	}
	
	
	/**
	 * Same fields and order as buildQueryString, but orientation comes from the inventory flag
	 * instead of the device, and the call count is always sent.
	 */
	public String buildQueryStringForOrientation(Context context, String adNetworkName, String spotKey, boolean inventoryTypePortraitOnly) {
		String queryString = "";

		// Media Key

		queryString += mediaKeyName;
		queryString += "=";
		queryString += getMediaKey();

		// Spot Key

		queryString += "&" + spotKeyName;
		queryString += "=";
		queryString += URLEncoder.encode(spotKey);

		// Puid
		queryString += "&" + puidKey;
		queryString += "=";
		queryString += getPuid();

		// Open UDID
		OpenUDID_manager.sync(context);

		if (OpenUDID_manager.isInitialized()) {
			openUdidValue = OpenUDID_manager.getOpenUDID();

			if (openUdidValue != null && openUdidValue.length() != 0) {
				queryString += "&" + openUdidKey;
				queryString += "=";
				queryString += openUdidValue;
			} else {
				queryString += "&" + openUdidKey;
				queryString += "=";
			}
		} else {
			queryString += "&" + openUdidKey;
			queryString += "=";
		}

		// Android ID

		queryString += "&" + androidIdKey;
		queryString += "=";
		queryString += IgawBase64.encodeString(androidIdValue);

		// Android AD_ID
		
		try{
			String currentAndroidAdIdValue = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("google_ad_id", "");
			if (currentAndroidAdIdValue != null && currentAndroidAdIdValue.length() > 0) {
				queryString += "&" + androidAdIdKey;
				queryString += "=";
				queryString += currentAndroidAdIdValue;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// SDK Version

		queryString += "&" + sdkVersionKey;
		queryString += "=";
		queryString += SdkVersion.version;

		// Device Model

		String modelValue = "";

		if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			modelValue = Build.MODEL;
		}

		queryString += "&" + modelKey;
		queryString += "=";
		queryString += URLEncoder.encode(modelValue);

		// Platform Type

		queryString += "&" + platformTypeKey;
		queryString += "=";
		queryString += "android";

		// Platform Version

		String osVersionValue = "";

		if (Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase("")) {
			osVersionValue = Build.VERSION.RELEASE;
		}

		queryString += "&" + osVersionKey;
		queryString += "=";
		queryString += "a_" + osVersionValue;

		// Device Type

		if (isTablet(context)) {
			queryString += "&" + deviceTypeKey;
			queryString += "=";
			queryString += "tablet";
		} else {
			queryString += "&" + deviceTypeKey;
			queryString += "=";
			queryString += "phone";
		}

		// Vendor

		queryString += "&" + vendorKey;
		queryString += "=";
		queryString += getVendor();

		// 3G / LTE Provider
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		String carrierNameValue = "";
		if (telephonyManager != null)
			carrierNameValue = telephonyManager.getNetworkOperatorName();

		if (carrierNameValue == null || carrierNameValue.equalsIgnoreCase(""))
			carrierNameValue = "unknown";

		queryString += "&" + carrierKey;
		queryString += "=";
		queryString += URLEncoder.encode(carrierNameValue);

		// Device Height & Width

		Display display = getDisplay(context);

		queryString += "&" + heightKey;
		queryString += "=";
		queryString += display.getHeight();

		queryString += "&" + widthKey;
		queryString += "=";
		queryString += display.getWidth();

		// Device orientation

		if (inventoryTypePortraitOnly) {
			queryString += "&" + orientationKey;
			queryString += ("=" + "portrait");
		} else {
			queryString += "&" + orientationKey;
			queryString += ("=" + "landscape");
		}

		// latitude

		queryString += "&" + latitudeKey;
		queryString += "=";
		queryString += getLatitude();

		// longitude

		queryString += "&" + longitudeKey;
		queryString += "=";
		queryString += getLongitude();

		// age
		queryString += "&" + ageKey;
		queryString += "=";
		queryString += getAge(context);

		// gender
		queryString += "&" + genderKey;
		queryString += "=";
		queryString += getGender(context);

		// Locale (country, language)

		Locale locale = Locale.getDefault();

		queryString += "&" + countryKey;
		queryString += "=";
		queryString += locale.getCountry();

		queryString += "&" + languageKey;
		queryString += "=";
		queryString += locale.getLanguage();
		
		
		if (adNetworkName != null && adNetworkName.length() > 0) {
			queryString += "&" + adNetworkNameKey;
			queryString += "=";
			queryString += URLEncoder.encode(adNetworkName);
		}


		// Sent before incrementing, so the first request after resetCallCount carries callCount=1.
		queryString += "&" + callCountKey;
		queryString += "=";
		queryString += getCallCount();
		incrementCallCount();
		
		return queryString;
	}

	/**
	 * 위도값을 설정한다.
	 * 
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Media Key를 설정한다.
	 * 
	 * @param mediaKey
	 */
	public void setMediaKey(String mediaKey) {
		mediaKeyValue = mediaKey;
	}

	/**
	 * 위도 값을 반환한다.
	 * 
	 * @return latitude String 위도값
	 */
	public String getLatitude() {
		return latitude + "";
	}

	/**
	 * 나이를 반환한다.
	 * 
	 * @param context
	 * @return age String 나이값
	 */
	public String getAge(Context context) {
		ageValue = context.getSharedPreferences("adpopcorn_parameter",
				Context.MODE_PRIVATE).getString("adpopcorn_sdk_age", "");

		return ageValue;
	}

	/**
	 * 마켓 정보를 설정한다.
	 * 
	 * @param vendor
	 *            String 마켓 정보
	 */
	public void setVendor(String vendor) {
		vendorValue = vendor;
	}

	/**
	 * 미디어 Key값을 반환한다.
	 * 
	 * @return mediaKey String Media Key 값
	 */
	public String getMediaKey() {
		return mediaKeyValue;
	}

	/**
	 * Android AD_ID를 설정한다.
	 * 
	 * @param androidAdId
	 *            String Android AD_ID
	 */
	public void setAndroidAdvertisingId(String androidAdId) {
		androidAdIdValue = androidAdId;
	}

	/**
	 * 마켓 정보값을 반환한다.
	 * 
	 * @return vendor String 마켓 정보
	 */
	public String getVendor() {
		return vendorValue;
	}

	/**
	 * Android AD_ID를 반환한다.
	 * 
	 * @return androidAdId String Android AD_ID
	 */
	public String getAndroidAdvertisingId() {
		return androidAdIdValue;
	}

	/**
	 * call count 정보 값을 반환한다.
	 * 
	 * @return callCount int callCount 값
	 */
	public int getCallCount() {
		return callCount;
	}

	/**
	 * call count 값을 초기화 한다.
	 */
	public void resetCallCount() {
		// Counting restarts at 1, the same start value as the field initializer.
		callCount = 1;
	}

	/**
	 * call count값을 1증가 시킨다.
	 */
	public void incrementCallCount() {
		callCount++;
	}
}
