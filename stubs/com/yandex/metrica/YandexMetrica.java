// Stand-in for the AppMetrica SDK (an analytics service, not rebuilt): keeps the key it is activated
// with and logs each event under the tag "AppMetrica"; its device id is one random id a process.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class YandexMetrica {
    private static final String TAG = "AppMetrica";
    private static final String deviceId = UUID.randomUUID().toString();
    private static String apiKey;

    public static void activate(Context context, YandexMetricaConfig config) {
        apiKey = config.apiKey;
        Log.i(TAG, "activate " + apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking");
    }

    public static void requestAppMetricaDeviceID(AppMetricaDeviceIDListener listener) {
        // Answers at once, never with onError, unlike AppMetrica.
        listener.onLoaded(deviceId);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, eventName + " " + attributes);
    }

    /**
     * Empty here; AppMetrica sends its buffered events.
     */
    public static void sendEventsBuffer() {
    }
}
