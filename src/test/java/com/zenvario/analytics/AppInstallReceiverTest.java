/*
 * Sends install-referrer broadcasts to the app's receivers and checks what ends up in the
 * AEAnalyticsCache preferences and in the gaInstallData file. A referrer is stored only when it
 * decodes in full. The parserReferrer methods of AppInstallReceiver and AppInstallAnalytics are
 * also checked to give the same ordered result.
 */
package com.zenvario.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void broadcastInstall(String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		intent.setPackage(context.getPackageName());
		intent.putExtra("referrer", referrer);
		context.sendBroadcast(intent);
		// Receivers run only when the main looper is idled, so the checks after this call see the
		// stored values.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean cacheIsEmpty() {
		// An empty map means the receiver wrote no key at all, not even an empty one.
		return context.getSharedPreferences("AEAnalyticsCache", 0).getAll().isEmpty();
	}

	@Test
	public void installBroadcastStoresReferrerValuesAndHandsItOnToGoogleAnalytics() throws Exception {
		// The first decode gives "gclid=g+1". The second turns "+" into a space, which is why
		// gclid reads "g 1".
		String referrer = "utm_source%3Dgoogle%26utm_medium%3Dcpc%26gclid%3Dg%2B1%26other%3Dx";
		broadcastInstall(referrer);

		assertEquals(referrer, AppInstallAnalytics.getInstallReferrer(context));
		assertEquals("google", AppInstallAnalytics.getUTMSource(context));
		assertEquals("cpc", AppInstallAnalytics.getUTMMedium(context));
		assertEquals("g 1", AppInstallAnalytics.getGCLID(context));
		// A key the referrer lacks reads back as an empty string, not null.
		assertEquals("", AppInstallAnalytics.getUTMCampaign(context));
		assertEquals("", AnalyticsCache.getFromCache(context, "install_other"));

		// The Google Analytics receiver got the same broadcast and kept the referrer exactly as
		// sent.
		try (FileInputStream in = context.openFileInput("gaInstallData")) {
			assertEquals(referrer, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void emptyOrUnparseableReferrerStoresNothing() {
		broadcastInstall("");
		assertTrue(cacheIsEmpty());

		// "%zz" is not valid percent-encoding, so the whole referrer is rejected, including the
		// utm_source that came before it.
		broadcastInstall("utm_source%3Dgoogle%26utm_medium%3D%zz");
		assertTrue(cacheIsEmpty());
	}

	@Test
	public void parserReferrerOfBothClassesDecodesTwiceAndKeepsOrder() throws Throwable {
		// "%2520" becomes "%20" after one decode and a space after two. The repeated utm_source
		// shows the later value "b" wins while the key keeps its first position.
		String referrer = "utm_campaign%3Dspring%2520sale%26utm_source%3Da%26utm_source%3Db";
		String expected = "{utm_campaign=spring sale, utm_source=b}";

		assertEquals(expected, new AppInstallReceiver().parserReferrer(referrer).toString());
		assertEquals(expected, new AppInstallAnalytics().parserReferrer(referrer).toString());
	}
}
