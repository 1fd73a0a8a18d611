/*
 * Checks where AnalyticsHelper's static getters take their answers from: the App Link values
 * stored at launch, or the install referrer stored by AppInstallAnalytics.
 */
package com.zenvario.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

	/**
	 * Joins the eight getters in a fixed order: link, source, campaign, medium, term, content,
	 * anid, gclid.
	 */
	private static String helperValues() {
		return String.join(",", AnalyticsHelper.getAppLink(), AnalyticsHelper.getUTMSource(),
				AnalyticsHelper.getUTMCampaign(), AnalyticsHelper.getUTMMedium(), AnalyticsHelper.getUTMTerm(),
				AnalyticsHelper.getUTMContent(), AnalyticsHelper.getANID(), AnalyticsHelper.getGCLID());
	}

	@Test
	public void cachedReferrerWinsOverLaunchValuesEvenWhenEmpty() {
		Activity activity = AppLaunchAnalyticsTest.launchWithAppLink("farmdozer://src/camp/med/term/content/anid/gclid");
		AppLaunchAnalytics.onActivityCreate(activity);
		// The referrer is percent-encoded once and has no utm_campaign key.
		String referrer = "utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_term%3Dt%26utm_content%3Dc%26anid%3Da%26gclid%3Dg";
		AppInstallAnalytics.onAppInstall(activity, referrer);

		// Once a referrer is cached, every getter answers from it. The link slot holds the raw
		// referrer, and campaign is empty even though the launch link gave "camp".
		assertEquals(referrer + ",google,,cpc,t,c,a,g", helperValues());
	}

	@Test
	public void launchValuesServeWhenNoReferrerIsCached() {
		Activity activity = AppLaunchAnalyticsTest.launchWithAppLink("farmdozer://src/camp/med/term/content/anid/gclid");
		AppLaunchAnalytics.onActivityCreate(activity);

		// With no referrer cached, the positional link values come back in order, for example
		// "src" as source and "gclid" last.
		assertEquals("farmdozer://src/camp/med/term/content/anid/gclid,src,camp,med,term,content,anid,gclid",
				helperValues());
	}
}
