// Stand-in for the Facebook SDK (an ad service, not rebuilt).
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // Only logs, unlike the real initializer.
        Log.i("Facebook", "sdkInitialize");
    }
}
