/*
 * Handles the install referrer broadcast by passing its "referrer" extra to
 * AppInstallAnalytics.onAppInstall, then hands the same intent to the Google Analytics campaign
 * receiver.
 */
package com.zenvario.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvario.AndroidLogUtil;

import java.util.Map;

public class AppInstallReceiver extends BroadcastReceiver {
	private static String TAG = AppInstallReceiver.class.getName();

	public void onReceive(Context context, Intent intent) {
		// Errors are caught and logged so the Google Analytics receiver below still gets the
		// intent.
		try {
			AppInstallAnalytics.onAppInstall(context, intent.getStringExtra("referrer"));
		} catch (Throwable t) {
			AndroidLogUtil.e(TAG, "Parser Referrer Error", t.getMessage());
		}
		new com.google.analytics.tracking.android.CampaignTrackingReceiver().onReceive(context, intent);
	}

	/**
	 * Splits a referrer the same way as AppInstallAnalytics.parserReferrer: the whole string is
	 * decoded once, then split into pairs at the first "=", with each side decoded and pairs
	 * without "=" skipped.
	 */
	public Map<String, String> parserReferrer(String strReferrer) throws Throwable {
		Map<String, String> utmPairsMap = new java.util.LinkedHashMap<String, String>();

		if (strReferrer != null && !strReferrer.isEmpty()) {
			String strUTF8Referrer = java.net.URLDecoder.decode(strReferrer, "UTF-8");
			AndroidLogUtil.i(TAG, "Install Referrer URI = " + strUTF8Referrer);
			String[] pairs = strUTF8Referrer.split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				if (idx < 0) continue;
				String strKey = java.net.URLDecoder.decode(pair.substring(0, idx), "UTF-8");
				String strValue = java.net.URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
				utmPairsMap.put(strKey, strValue);
				AndroidLogUtil.i(TAG, "Install Referrer " + strKey + " = " + strValue);
			}

		}
		return utmPairsMap;
	}

}
