// Stand-in for Facebook's deferred app link data: the real one asks Facebook's ad attribution
// server, which can't be reached here. This one answers with the link named by the system property
// deferred_applink, with data that has no target link when it is empty, or with null when it is
// unset; the answer is posted to the main looper, never given inside the call.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        String link = System.getProperty("deferred_applink");
        final AppLinkData data = link == null ? null : new AppLinkData(link.isEmpty() ? null : Uri.parse(link));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(data);
            }
        });
    }
}
