/*
 * Captures the referrer string delivered at install, splits it into parameters, and stores the raw
 * referrer plus any of seven known parameters under "install_"-prefixed keys in AnalyticsCache.
 * The static getters read those keys back and give the empty string when a key is absent.
 * onAppInstall is the entry point: it sets the shared instance's context and referrer, parses,
 * then saves. saveUTMPairs writes through that instance's mContext, so it relies on onAppInstall
 * having set it first.
 */
package com.zenvario.analytics;

import android.content.Context;

import com.zenvario.AndroidLogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class AppInstallAnalytics {
	private static String TAG = AppInstallAnalytics.class.getName();
	private static AppInstallAnalytics sInstance;

	private String mReferrer;
	private Context mContext;
	
	/**
	 * These parameters are copied from the referrer into the cache; any other referrer parameter
	 * is parsed but not stored.
	 */
	public static final String[] paramterArr = {"utm_source", "utm_campaign", "utm_medium", "utm_term", "utm_content", "anid", "gclid"}; 
	public static final String KEY_PREFIX = "install_";
	public static final String KEY_REFERRER = "referrer";
	public static final String KEY_UTM_SOURCE = "utm_source";
	public static final String KEY_UTM_CAMPAIGN = "utm_campaign";
	public static final String KEY_UTM_MEDIUM = "utm_medium";
	public static final String KEY_UTM_TERM = "utm_term";
	public static final String KEY_UTM_CONTENT = "utm_content";
	public static final String KEY_ANID = "anid";
	public static final String KEY_GCLID = "gclid";

	/**
	 * @return the sInstance
	 */
	public static AppInstallAnalytics getInstance() {
		// Lazily creates one shared instance, which onAppInstall reuses on every call.
		if (sInstance == null) {
			sInstance = new AppInstallAnalytics();
		}
		return sInstance;
	}

	public AppInstallAnalytics() {

	}

	public static String getInstallReferrer(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_REFERRER);
	}
	
	
	public static String getUTMSource(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_SOURCE);
	}
	
	public static String getUTMCampaign(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_CAMPAIGN);
	}
	
	public static String getUTMMedium(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_MEDIUM);
	}
	
	public static String getUTMTerm(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_TERM);
	}
	
	public static String getContent(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_CONTENT);
	}
	
	public static String getANID(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_ANID);
	}
	
	public static String getGCLID(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_GCLID);
	}

	public static void onAppInstall(Context context, String strReferrer) {
		AppInstallAnalytics appInstallManager = AppInstallAnalytics.getInstance();
		appInstallManager.mContext = context;
		appInstallManager.mReferrer = strReferrer;
		// A null or empty referrer stores nothing, leaving earlier cached values as they are.
		if (strReferrer != null && !strReferrer.isEmpty()) {
			try {
				Map<String, String> utmPairsMap = appInstallManager.parserReferrer(strReferrer);
				// The raw referrer is saved only after parsing succeeds; a decoding error skips
				// both saves and is only logged.
				AnalyticsCache.saveToCache(context, KEY_PREFIX + KEY_REFERRER, strReferrer);
				appInstallManager.saveUTMPairs(context, utmPairsMap);
			} catch (Throwable t) {
				AndroidLogUtil.e(TAG, "Parser Referrer Error", t.getMessage());
			}
		}
	}

	public Map<String, String> parserReferrer(String strReferrer) throws UnsupportedEncodingException {
		Map<String, String> utmPairsMap = new java.util.LinkedHashMap<String, String>();

		if (strReferrer != null && !strReferrer.isEmpty()) {
			AndroidLogUtil.i(TAG, "Install Referrer URI = " + strReferrer);
			// The whole string is decoded once, so "utm_source%3Dgoogle%26utm_medium%3Dcpc"
			// becomes "utm_source=google&utm_medium=cpc". Each key and value is then decoded
			// again, giving {utm_source=google, utm_medium=cpc}.
			String strUTF8Referrer = java.net.URLDecoder.decode(strReferrer, "UTF-8");
			AndroidLogUtil.i(TAG, "Install Referrer URI = " + strUTF8Referrer);
			String[] pairs = strUTF8Referrer.split("&");
			for (String pair : pairs) {
				// Pieces without "=" are skipped. The split is at the first "=", so "a=b=c" maps a
				// to "b=c", and a repeated key keeps its last value.
				int idx = pair.indexOf("=");
				if (idx < 0) continue;
				String strKey = java.net.URLDecoder.decode(pair.substring(0, idx), "UTF-8");
				String strValue = java.net.URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
				utmPairsMap.put(strKey, strValue);
				AndroidLogUtil.i(TAG, "Install Referrer Param " + strKey + " = " + strValue);
			}
		}
		return utmPairsMap;
	}

	/*****
	 * utm_source : Identifies which site sent the traffic, and is a required parameter
	 * utm_medium : Identifies what type of link was used, such as cost per click or email
	 * utm_term : Identifies search terms
	 * utm_content allows you to differentiate ads or links that point to the same URL
	 * utm_campaign is used for keyword analysis. Use utm_campaign to identify a specific product promotion or strategic campaign.
	 * 
	 * @param utmPairsMap
	 */
	public void saveUTMPairs(Context context, Map<String, String> utmPairsMap) {
		try {

			for (String sourceType : paramterArr) {
				String source = utmPairsMap.get(sourceType);
				// Parameters missing from the map are not written, so a value from an earlier
				// install referrer remains.
				if (source != null) {
					AnalyticsCache.saveToCache(mContext, KEY_PREFIX + sourceType, source);
				}
			}

		} catch (Throwable t) {
			AndroidLogUtil.e(TAG, "saveUTMPairs Error", t.getMessage());
		}
	}

}
