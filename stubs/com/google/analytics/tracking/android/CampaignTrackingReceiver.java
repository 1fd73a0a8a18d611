// Stand-in for Google Analytics' campaign receiver, whose SDK no registry here serves and whose
// server can't be reached: it keeps the install referrer in the app's private file gaInstallData,
// where the analytics service would pick it up.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    static final String INSTALL_FILE = "gaInstallData";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        try (FileOutputStream out = context.openFileOutput(INSTALL_FILE, Context.MODE_PRIVATE)) {
            out.write(referrer.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("GAV3", "Error storing install campaign.", e);
        }
    }
}
