/*
 * Resolves each attribution value by preferring what the install referrer stored and falling back
 * to what the launch deep link stored. Every getter reads the cache through mActivity, which
 * AppLaunchAnalytics.onActivityCreate sets through CurrentActivity. Until then the context is
 * null, the read fails inside AnalyticsCache.getFromCache, and each getter returns the empty
 * string.
 */
package com.zenvario.analytics;

import android.app.Activity;

public class AnalyticsHelper {
	private static Activity mActivity;

	public static void CurrentActivity(Activity _activity) {
		mActivity = _activity;
	}

	/**
	 * Returns the stored install referrer, or the stored launch deep link when no referrer was
	 * saved.
	 */
	public static String getAppLink() {
		String strTrackSource = AppInstallAnalytics.getInstallReferrer(mActivity);

		if (strTrackSource == null || strTrackSource.isEmpty()) {
			strTrackSource = AppLaunchAnalytics.getLaunchDeepLink(mActivity);
		}
		return strTrackSource;
	}

	public static String getUTMSource() {
		String strTrackSource = AppInstallAnalytics.getInstallReferrer(mActivity);

		String strUTMSource = AppInstallAnalytics.getUTMSource(mActivity);
		// The choice depends on whether a referrer string was stored, not on this value. If a
		// referrer was stored without utm_source, the install value "" is returned and the launch
		// value is never read.
		if (strTrackSource == null || strTrackSource.isEmpty()) {
			strUTMSource = AppLaunchAnalytics.getUTMSource(mActivity);
		}
		return strUTMSource;
	}

	public static String getUTMCampaign() {
		String strTrackSource = AppInstallAnalytics.getInstallReferrer(mActivity);
		String strUTMCampaign = AppInstallAnalytics.getUTMCampaign(mActivity);
		if (strTrackSource == null || strTrackSource.isEmpty()) {
			strUTMCampaign = AppLaunchAnalytics.getUTMCampaign(mActivity);
		}
		return strUTMCampaign;
	}

	public static String getUTMMedium() {
		String strTrackSource = AppInstallAnalytics.getInstallReferrer(mActivity);
		String strUTMMedium = AppInstallAnalytics.getUTMMedium(mActivity);
		if (strTrackSource == null || strTrackSource.isEmpty()) {
			strUTMMedium = AppLaunchAnalytics.getUTMMedium(mActivity);
		}
		return strUTMMedium;
	}

	public static String getUTMTerm() {
		String strTrackSource = AppInstallAnalytics.getInstallReferrer(mActivity);
		String strUTMTerm = AppInstallAnalytics.getUTMTerm(mActivity);
		if (strTrackSource == null || strTrackSource.isEmpty()) {
			strUTMTerm = AppLaunchAnalytics.getUTMTerm(mActivity);
		}
		return strUTMTerm;
	}

	public static String getUTMContent() {
		String strTrackSource = AppInstallAnalytics.getInstallReferrer(mActivity);
		String strUTMContent = AppInstallAnalytics.getContent(mActivity);
		if (strTrackSource == null || strTrackSource.isEmpty()) {
			strUTMContent = AppLaunchAnalytics.getContent(mActivity);
		}
		return strUTMContent;
	}

	/**
	 * anid and gclid follow the same referrer-first rule as the UTM getters.
	 */
	public static String getANID() {
		String strTrackSource = AppInstallAnalytics.getInstallReferrer(mActivity);
		String strANID = AppInstallAnalytics.getANID(mActivity);
		if (strTrackSource == null || strTrackSource.isEmpty()) {
			strANID = AppLaunchAnalytics.getANID(mActivity);
		}
		return strANID;
	}

	public static String getGCLID() {
		String strTrackSource = AppInstallAnalytics.getInstallReferrer(mActivity);
		String strGCLID = AppInstallAnalytics.getGCLID(mActivity);
		if (strTrackSource == null || strTrackSource.isEmpty()) {
			strGCLID = AppLaunchAnalytics.getGCLID(mActivity);
		}
		return strGCLID;
	}

}
