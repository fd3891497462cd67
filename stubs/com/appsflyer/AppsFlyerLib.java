// Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt): logs each event under the tag
// "AppsFlyer" and answers the conversion on the main thread after startTracking, organic unless
// a run or a test gives another answer through answerConversion.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static Map<String, String> conversionData = Collections.singletonMap("af_status", "Organic");
    private static String conversionFailure;

    private final String uid = UUID.randomUUID().toString();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Stand-in only: the next conversion answer, a failure where errorMessage is not null. */
    public static void answerConversion(Map<String, String> data, String errorMessage) {
        conversionData = data;
        conversionFailure = errorMessage;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.listener = listener;
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking " + devKey);
        final AppsFlyerConversionListener answered = listener;
        listener = null;
        if (answered == null)
            return;
        // Posts the answer from answerConversion to the main thread at once, unlike the real SDK,
        // which gets it from AppsFlyer's servers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (conversionFailure != null)
                    answered.onInstallConversionFailure(conversionFailure);
                else
                    answered.onInstallConversionDataLoaded(conversionData);
            }
        });
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs, where the real SDK sends the event to AppsFlyer.
        Log.i(TAG, eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}
