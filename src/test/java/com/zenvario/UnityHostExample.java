/*
 * Plays the part of a device and the game in Robolectric, running the whole plug-in once and
 * printing every value it returns. An optional install-referrer broadcast comes first, then a
 * launch of the activity that may carry an App Link. After that the launch hook runs, followed by
 * each manager and AnalyticsHelper call. The order matters: each looper idle delivers posted work
 * before the next step reads what it stored. The helper getters are read last, after both install
 * and launch data can be in the cache. Nothing is asserted here.
 */
package com.zenvario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayerActivity;
import com.zenvario.analytics.AnalyticsHelper;
import com.zenvario.analytics.AppLaunchAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the part of Google Play (the install broadcast) and of the game's Unity scripts
 * (launching the game's activity and calling the plug-in), and no more, then prints what the
 * plug-in gives back. Inputs are system properties: referrer, applink, deferred_applink (read by
 * the Facebook stand-in), vibrate_ms and email. Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void print(String name, Object value) {
        System.out.println(name + " = " + value);
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();

        // With the referrer property unset, no broadcast is sent, so only launch data can reach
        // the cache.
        String referrer = System.getProperty("referrer");
        if (referrer != null) {
            Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
            install.setPackage(app.getPackageName());
            install.putExtra("referrer", referrer);
            app.sendBroadcast(install);
            // Broadcasts are delivered on the main looper, and idling it runs the receivers so the
            // referrer is stored before the launch.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // With applink unset, the intent has no data and no App Link bundle, and the launch hook
        // then stores nothing.
        Intent launch = new Intent(Intent.ACTION_VIEW);
        String applink = System.getProperty("applink");
        if (applink != null) {
            launch.setData(Uri.parse(applink));
            // The "al_applink_data" bundle with its "target_url" is what the launch hook looks
            // for; a data URI alone is not enough.
            Bundle appLinkData = new Bundle();
            appLinkData.putString("target_url", applink);
            launch.putExtra("al_applink_data", appLinkData);
        }
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).create().get();

        AppLaunchAnalytics.onActivityCreate(activity);
        // The deferred app link answer is posted to the main looper, never delivered inside the
        // fetch. Idling here lets it replace the launch values before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        AndroidPackageManager manager = AndroidPackageManager.instance();
        manager.setContext(activity);

        print("packageName", manager.packageName());
        print("appVersion", manager.appVersion());
        print("getCountry", manager.getCountry());
        print("getLanguage", manager.getLanguage());
        print("getDeviceSoftwareVersion", manager.getDeviceSoftwareVersion());
        print("getAndroidOSVersion", manager.getAndroidOSVersion());
        print("getAndroidOSModel", manager.getAndroidOSModel());
        print("getDeviceId", manager.getDeviceId());
        print("getResolution", manager.getResolution());

        // vibrate_ms defaults to 500, and a non-numeric value makes parseInt throw and ends the
        // run.
        manager.Vibrate(Integer.parseInt(System.getProperty("vibrate_ms", "500")));
        print("Vibrate", shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");

        manager.Review();
        // Started intents are taken from a queue in order, so Review's intent must be taken before
        // Feedback adds its own. If nothing had been started, review would be null and the next
        // line would throw.
        Intent review = shadowOf(app).getNextStartedActivity();
        print("Review", review.getAction() + " " + review.getDataString());

        manager.Feedback(System.getProperty("email", "feedback@example.com"), "Feedback", "Hello from the game");
        Intent mail = shadowOf(app).getNextStartedActivity();
        print("Feedback", mail.getAction() + " " + mail.getDataString() + " subject: "
                + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " text: " + mail.getStringExtra(Intent.EXTRA_TEXT));

        // A cached install referrer answers these getters when one is present; otherwise the
        // launch values do.
        print("getAppLink", AnalyticsHelper.getAppLink());
        print("getUTMSource", AnalyticsHelper.getUTMSource());
        print("getUTMCampaign", AnalyticsHelper.getUTMCampaign());
        print("getUTMMedium", AnalyticsHelper.getUTMMedium());
        print("getUTMTerm", AnalyticsHelper.getUTMTerm());
        print("getUTMContent", AnalyticsHelper.getUTMContent());
        print("getANID", AnalyticsHelper.getANID());
        print("getGCLID", AnalyticsHelper.getGCLID());
    }
}
