/*
 * Launches the activity with different intents, runs AppLaunchAnalytics.onActivityCreate and
 * checks the stored deep link and seven campaign values. A link read positionally fills the slots
 * in order; a facebook.com link fills them from its query. The deferred link answer comes from the
 * deferred_applink system property and arrives only when the main looper is idled. This is why
 * some tests read values both before and after idling.
 */
package com.zenvario.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchAnalyticsTest {

	/** Starts the game's activity as an App Link to the given link opens it. */
	static Activity launchWithAppLink(String link) {
		// The link is set both as the intent's data and as "target_url" inside the
		// "al_applink_data" bundle that the launch hook reads.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		Bundle appLinkData = new Bundle();
		appLinkData.putString("target_url", link);
		intent.putExtra("al_applink_data", appLinkData);
		return Robolectric.buildActivity(UnityPlayerActivity.class, intent).create().get();
	}

	private static String launchValues(Activity activity) {
		// The seven values in order: source, campaign, medium, term, content, anid, gclid.
		return String.join(",", AppLaunchAnalytics.getUTMSource(activity), AppLaunchAnalytics.getUTMCampaign(activity),
				AppLaunchAnalytics.getUTMMedium(activity), AppLaunchAnalytics.getUTMTerm(activity),
				AppLaunchAnalytics.getContent(activity), AppLaunchAnalytics.getANID(activity),
				AppLaunchAnalytics.getGCLID(activity));
	}

	@After
	public void clearDeferredLink() {
		// System properties last for the whole JVM, so without this a deferred link set in one
		// test would answer in the next.
		System.clearProperty("deferred_applink");
	}

	@Test
	public void positionalAppLinkStoresLinkAndValues() {
		Activity activity = launchWithAppLink("farmdozer://src/camp/med");
		AppLaunchAnalytics.onActivityCreate(activity);

		assertEquals("farmdozer://src/camp/med", AppLaunchAnalytics.getLaunchDeepLink(activity));
		assertEquals("src,camp,med,,,,", launchValues(activity));
	}

	@Test
	public void facebookAppLinkStoresQueryValuesWithActionTypeAsSource() {
		// For this link the values come from query parameters instead: fb_action_types goes into
		// the source slot and utm_campaign into campaign.
		String link = "https://www.facebook.com/ExampleStudioGame?fb_action_types=og.likes&utm_campaign=c";
		Activity activity = launchWithAppLink(link);
		AppLaunchAnalytics.onActivityCreate(activity);

		assertEquals(link, AppLaunchAnalytics.getLaunchDeepLink(activity));
		assertEquals("og.likes,c,,,,,", launchValues(activity));
	}

	@Test
	public void launchWithoutAppLinkStoresNothing() {
		// The data URI is the same but the App Link bundle is missing, so nothing is cached even
		// after idling.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("farmdozer://src/camp/med"));
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).create().get();
		AppLaunchAnalytics.onActivityCreate(activity);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.getSharedPreferences("AEAnalyticsCache", 0).getAll().isEmpty());
	}

	@Test
	public void deferredAppLinkReplacesLaunchValuesWhenItArrives() {
		System.setProperty("deferred_applink", "farmdozer://fb/spring");
		Activity activity = launchWithAppLink("farmdozer://src/camp/med/term");
		AppLaunchAnalytics.onActivityCreate(activity);
		// Before the looper runs, the launch values are already stored because the deferred answer
		// has not yet been delivered.
		assertEquals("src", AppLaunchAnalytics.getUTMSource(activity));

		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("farmdozer://fb/spring", AppLaunchAnalytics.getLaunchDeepLink(activity));
		// The deferred link gives "fb" and "spring", and the earlier medium and term are cleared
		// too, so the whole set is replaced rather than merged.
		assertEquals("fb,spring,,,,,", launchValues(activity));
	}

	@Test
	public void deferredAppLinkWithoutTargetKeepsLaunchValues() {
		// An empty value makes the deferred answer arrive with a null target, which leaves the
		// launch values as they were.
		System.setProperty("deferred_applink", "");
		Activity activity = launchWithAppLink("farmdozer://src/camp");
		AppLaunchAnalytics.onActivityCreate(activity);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("src,camp,,,,,", launchValues(activity));
	}
}
