/*
 * Receives a broadcast and logs the string carried in its payload extra. Nothing else is done with
 * the data.
 */
package dev.cyletro.gpaololp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SilentPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String pushData = intent.getStringExtra(".extra.payload");

        try {
            Log.d("message", pushData);
        }
        catch (Exception e) {
            Log.d("message", e.getMessage());
        }
    }
}
