/*
 * Checks that the shared AndroidPackageManager reports app and device facts, drives the vibrator
 * and starts the store and mail intents. The checks run against an activity or application built
 * by Robolectric. The manager is one process-wide instance, so each test first hands it a fresh
 * activity through setContext. Review and Feedback are then called again after
 * checkActivities(true). From that point, starting an intent that nothing resolves throws
 * ActivityNotFoundException, so the second call passes only if the manager absorbs that failure.
 */
package com.zenvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidPackageManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same object comes back in every test, so any context set by an earlier test stays until
     * setContext replaces it.
     */
    private final AndroidPackageManager manager = AndroidPackageManager.instance();
    private Activity activity;

    // The game hands its activity to the plug-in.
    @Before
    public void setContext() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();
        manager.setContext(activity);
    }

    @Test
    public void deviceAndAppFactsComeFromManifestAndDevice() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadowed telephony values are set after setContext, so these checks pass only if the
        // manager reads the TelephonyManager when each getter is called.
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setDeviceSoftwareVersion("42");

        assertEquals("com.zenvario", manager.packageName());
        // The version is the version name and version code joined by a pipe, here "1.2.0" and 12.
        assertEquals("1.2.0|12", manager.appVersion());
        assertEquals("356938035643809", manager.getDeviceId());
        assertEquals("42", manager.getDeviceSoftwareVersion());
        // The pattern wants six whole numbers joined by "x", and the resolution string itself is
        // the failure message.
        assertTrue(manager.getResolution(), manager.getResolution().matches("\\d+(x\\d+){5}"));
    }

    @Test
    public void vibrateDrivesTheVibrator() {
        manager.Vibrate(350);

        // The shadow vibrator records the duration of the last vibrate call, so this shows the 350
        // ms was passed through unchanged.
        assertEquals(350, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void reviewOpensTheStorePageInANewTaskAndSurvivesWithoutStore() {
        manager.Review();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.zenvario", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // This second call has no assertion because it only has to return without throwing.
        shadowOf(app).checkActivities(true);
        manager.Review();
    }

    @Test
    public void feedbackSendsMailAndSurvivesWithoutMailApp() {
        manager.Feedback("help@example.com", "Hello", "Body text");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:help@example.com", intent.getDataString());
        assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", intent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(app).checkActivities(true);
        manager.Feedback("help@example.com", "Hello", "Body text");
    }

    @Test
    public void feedbackOpensMailFromAnApplicationContext() {
        // Switching to the application context shows the mail intent is still started when the
        // context is not an activity.
        manager.setContext(app);
        manager.Feedback("help@example.com", "Hello", "Body text");

        assertEquals("mailto:help@example.com", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
