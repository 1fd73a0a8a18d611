/*
 * Provides one shared object that reports app, locale, device and screen details as strings, and
 * starts device actions: vibration, the store page for this package, and an email composer. Every
 * method except the locale and build queries reads the stored Context, so setContext must run
 * before them.
 */
package com.zenvario;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class AndroidPackageManager {
    private static AndroidPackageManager instance = null;
    private Context context;

    /**
     * Creates the single instance on the first call and returns that same object afterwards; it
     * starts with no Context.
     */
    public static AndroidPackageManager instance() {
        if (instance == null) {
            instance = new AndroidPackageManager();
        }
        return instance;
    }

    /**
     * Stores the Context that the device queries and intents use; until this runs, those methods
     * read a null field and throw NullPointerException.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String packageName() {
        return this.context.getPackageName();
    }

    public String appVersion() {
        PackageManager packageManager = this.context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            // Joins name and code with "|", so version name 2.3 and code 45 give "2.3|45".
            return packageInfo.versionName + "|" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package lookup fails, the caller still gets a string of the same shape.
            return "1.0.0|1";
        }
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceSoftwareVersion() {
        return ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceSoftwareVersion();
    }

    public String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAndroidOSModel() {
        return Build.MODEL;
    }

    public String getDeviceId() {
        return ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    // Real display size, then the smallest and largest current sizes, joined by "x".
    public String getResolution() {
        Display defaultDisplay = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getRealSize(size);
        Point smallestSize = new Point();
        Point largestSize = new Point();
        defaultDisplay.getCurrentSizeRange(smallestSize, largestSize);
        // Six numbers joined by "x": a 1080 by 1920 screen whose current sizes range from
        // 1080x1008 to 1920x1848 gives "1080x1920x1080x1008x1920x1848".
        return size.x + "x" + size.y + "x" + smallestSize.x + "x" + smallestSize.y + "x" + largestSize.x + "x" + largestSize.y;
    }

    public void Vibrate(int milliseconds) {
        ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    public void Review() {
        // The market scheme opens this app's page in a store app; if no app handles it, the start
        // below throws ActivityNotFoundException, which is only logged.
        Uri storePageUri = Uri.parse("market://details?id=" + packageName());
        Intent goToReview = new Intent(Intent.ACTION_VIEW, storePageUri);
        // Android requires a new task when the stored context is not an Activity.
        goToReview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(goToReview);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.d("Review error:", e.toString());
        }
    }

    public void Feedback(String _email, String _subject, String _body) {
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.putExtra(Intent.EXTRA_EMAIL, _email);
        // The mailto data carries the address and limits the handlers to email apps; EXTRA_EMAIL
        // above holds the same address as a single string.
        email.setData(Uri.parse("mailto:" + _email));
        email.putExtra(Intent.EXTRA_SUBJECT, _subject);
        email.putExtra(Intent.EXTRA_TEXT, _body);
        // A new task, as in Review, for a stored context that is not an Activity.
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(email);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.d("Email error:", e.toString());
        }
    }
}
