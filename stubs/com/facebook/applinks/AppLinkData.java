// Stand-in for the Facebook SDK's deferred app links (an ad service, not rebuilt): answers on the
// main thread, with no link unless a run or a test gives one through answerTargetUri.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData {
    private static Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Stand-in only: the target of the next deferred link, none where null. */
    public static void answerTargetUri(Uri targetUri) {
        deferredTargetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final Uri answer = deferredTargetUri;
        Log.i("Facebook", "fetchDeferredAppLinkData " + answer);
        // Answers at once on the main thread from answerTargetUri, unlike the real SDK, which asks
        // Facebook's servers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(answer == null ? null : new AppLinkData(answer));
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
