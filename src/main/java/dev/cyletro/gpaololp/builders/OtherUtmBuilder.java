/*
 * Builds a fragment of '&'-prefixed query parameters that describe the device, the app build and
 * the time since launch for a given click type. It reads the IDs and start time held statically by
 * Application, string resources, the package version, and an offer ID stored in the "data"
 * preferences. It also appends static fragments exposed by MainActivity and LauncherActivity, and
 * concatenates everything in a fixed order.
 */
package dev.cyletro.gpaololp.builders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import dev.cyletro.gpaololp.Application;
import dev.cyletro.gpaololp.R;
import dev.cyletro.gpaololp.models.AppData;
import dev.cyletro.gpaololp.views.MainActivity;
import dev.cyletro.gpaololp.views.other.LauncherActivity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class OtherUtmBuilder {
    public static class ClickTypes {
        public static final String WV = "wv";
        public static final String TECH = "tech";
    }

    public static String build(Context context, String clickType) {
        String sub_id_7 = "&sub_id_7="+AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        Log.d("message", sub_id_7);

        String sub_id_8 = "&sub_id_8="+Application.adId;
        Log.d("message", sub_id_8);

        String sub_id_9 = "&sub_id_9="+context.getApplicationContext().getPackageName();
        Log.d("message", sub_id_9);

        Date now = new Date();
        // Math.abs keeps the difference non-negative even if the wall clock was set back after
        // startup.
        long diff = Math.abs(now.getTime() - Application.startTime.getTime());

        // Truncates to whole seconds, so 12,999 ms becomes 12.
        long secs = TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS);

        String appNumber = context.getString(R.string.app_number);
        String appEnName = context.getString(R.string.app_en_name);

        // Stays "0" if the package lookup throws.
        String versionName = "0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Joins six fields with underscores. For example, click type "wv", version "1.2", app
        // number "5", name "demo" and 42 seconds give "wv_1.2_5_demo_Android_42".
        String sub_id_10 = String.format("&sub_id_10=%s_%s_%s_%s_%s_%s", clickType, versionName, appNumber, appEnName, "Android", secs);
        Log.d("message", sub_id_10);

        String sub_id_14 = "&sub_id_14="+context.getString(R.string.af_key);

        // If the AppMetrica device ID has not loaded yet, the last field is empty and the value
        // ends with an underscore.
        String extra5 = String.format("&extra_param_5=%s_%s_%s", context.getString(R.string.am_postapi_key), context.getString(R.string.am_app_id), Application.amDeviceId);

        String extra7 = "&extra_param_7=";
        // When no offer ID is stored, extra_param_7 is still sent, but with an empty value.
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        AppData offerId = new AppData(AppData.Keys.OFFER_ID, prefs.getString(AppData.Keys.OFFER_ID, ""));
        if (!offerId.value.equals(""))
            extra7 = "&extra_param_7="+offerId.value;
        Log.d("message", extra7);

        // The two activity fragments are appended exactly as they are, after the fixed parameters.
        return sub_id_7 +
                sub_id_8 +
                sub_id_9 +
                sub_id_10 +
                sub_id_14 +
                extra5 +
                extra7 +
                MainActivity.deeplinkExtra +
                LauncherActivity.pushExtra;
    }
}
