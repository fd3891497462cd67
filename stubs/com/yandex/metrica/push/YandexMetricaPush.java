// Stand-in for AppMetrica Push (an analytics service, not rebuilt).
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public class YandexMetricaPush {
    /**
     * Only logs; AppMetrica Push would set up push handling.
     */
    public static void init(Context context) {
        Log.i("AppMetricaPush", "init");
    }
}
