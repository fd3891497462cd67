/*
 * Waits for two asynchronous first-launch attribution sources, AppsFlyer conversion data and a
 * Facebook deferred app link, and turns each into '&'-prefixed query parameters. Each listener
 * reports its outcome as an event, builds its fragment on success, then marks its source as
 * handled. Once both flags are set, dataFetched wipes the "data" preferences, stores the combined
 * string under the UTM key, reports it, and invokes the callback. The two listeners are public
 * fields that must be registered with their SDKs, and the callback fires only after both sources
 * have answered.
 */
package dev.cyletro.gpaololp.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.facebook.applinks.AppLinkData;

import dev.cyletro.gpaololp.adapters.TrackAdapter;
import dev.cyletro.gpaololp.models.AppData;

import java.util.HashMap;
import java.util.Map;

public class FirstOpenController {
    private Context context;

    /**
     * Fragments built from each source. A source that fails or returns nothing contributes an
     * empty string.
     */
    private String appsFlyerUtm = "";
    private String facebookUtm = "";

    /**
     * Completion flags. dataFetched does its work only when both are true.
     */
    private boolean appsFlyerHandled = false;
    private boolean facebookHandled = false;

    public interface FirstOpenHandled {
        void firstOpenHandledCallback();
    }
    private FirstOpenHandled callback;

    public FirstOpenController(Context context, FirstOpenHandled callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Every outcome, success or failure, marks AppsFlyer as handled, so a failed lookup still lets
     * the first-open flow finish. appsFlyerHandled ignores every call after the first.
     */
    public AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            Log.d("message", "af open attribution: " + attributionData.toString());

            appsFlyerHandled();
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("message", errorMessage);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("data", errorMessage);
            // AF_ERROR is not a repeatable name in TrackAdapter, so only the first AppsFlyer error
            // in a process is reported, even if both failure callbacks fire.
            TrackAdapter.Track(context, TrackAdapter.Events.AF_ERROR, params);

            appsFlyerHandled();
        }

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            Log.d("message", "af install attribution: " + conversionData.toString());

            Map<String, Object> dataParams = new HashMap<String, Object>();
            dataParams.put("data", conversionData.toString());
            TrackAdapter.Track(context, TrackAdapter.Events.AF_DATA, dataParams);

            makeAppsFlyerUtm(conversionData);

            appsFlyerHandled();
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            Log.d("message", errorMessage);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("data", errorMessage);
            TrackAdapter.Track(context, TrackAdapter.Events.AF_ERROR, params);

            appsFlyerHandled();
        }
    };

    public AppLinkData.CompletionHandler facebookDeferredAppLinkListener = new AppLinkData.CompletionHandler() {
        @Override
        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
            // A missing link still counts as handled, and facebookUtm stays empty.
            if (appLinkData == null) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("data", "null");
                TrackAdapter.Track(context, TrackAdapter.Events.FB_FETCH, params);

                Log.d("message", "deferred deeplink is null");
            }
            else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("data", appLinkData.getTargetUri().toString());
                TrackAdapter.Track(context, TrackAdapter.Events.FB_FETCH, params);

                Log.d("message", appLinkData.getTargetUri().toString());

                makeFacebookUtm(appLinkData.getTargetUri().toString());
            }

            facebookDeferredAppLinkHandled();
        }
    };

    /**
     * Each key that matches appends to the fragment and never replaces an earlier value, so a
     * parameter can appear twice. For example, data holding both campaign_id "1" and af_c_id "2"
     * yields "&ad_campaign_id=1" and later "&ad_campaign_id=2". Each call also adds to whatever
     * earlier calls left in appsFlyerUtm.
     */
    private void makeAppsFlyerUtm(Map<String, String> conversionData) {
        if (conversionData.containsKey("campaign_id"))
            appsFlyerUtm += "&ad_campaign_id="+conversionData.get("campaign_id");

        if (conversionData.containsKey("adgroup_id"))
            appsFlyerUtm += "&creative_id="+conversionData.get("adgroup_id");

        if (conversionData.containsKey("adgroup_id"))
            appsFlyerUtm += "&sub_id_3="+conversionData.get("adgroup_id");

        if (conversionData.containsKey("media_source"))
            appsFlyerUtm += "&sub_id_6="+conversionData.get("media_source");

        if (conversionData.containsKey("af_c_id"))
            appsFlyerUtm += "&ad_campaign_id="+conversionData.get("af_c_id");

        if (conversionData.containsKey("af_ad_id"))
            appsFlyerUtm += "&creative_id="+conversionData.get("af_ad_id");

        if (conversionData.containsKey("af_ad_id"))
            appsFlyerUtm += "&sub_id_3="+conversionData.get("af_ad_id");

        // A value that is the literal text "null" is left out.
        if (conversionData.containsKey("campaign") && !conversionData.get("campaign").equals("null"))
            appsFlyerUtm += "&sub_id_4="+conversionData.get("campaign");

        if (conversionData.containsKey("c") && !conversionData.get("c").equals("null"))
            appsFlyerUtm += "&sub_id_4="+conversionData.get("c");

        if (conversionData.containsKey("af_prt"))
            appsFlyerUtm += "&sub_id_5="+conversionData.get("af_prt");

        if (conversionData.containsKey("pid"))
            appsFlyerUtm += "&sub_id_6="+conversionData.get("pid");

        if (conversionData.containsKey("af_sub1"))
            appsFlyerUtm += "&sub_id_11="+conversionData.get("af_sub1");

        if (conversionData.containsKey("af_sub2"))
            appsFlyerUtm += "&sub_id_12="+conversionData.get("af_sub2");

        if (conversionData.containsKey("af_sub3"))
            appsFlyerUtm += "&sub_id_13="+conversionData.get("af_sub3");

        // Only statuses containing "Organic" are added, as one more sub_id_6.
        if (conversionData.containsKey("af_status") && conversionData.get("af_status").contains("Organic"))
            appsFlyerUtm += "&sub_id_6="+conversionData.get("af_status");

        // When both campaign and c are present, c wins because it is split last.
        String[] campaignComponents = null;

        if (conversionData.containsKey("campaign"))
            campaignComponents = conversionData.get("campaign").split("_");

        if (conversionData.containsKey("c"))
            campaignComponents = conversionData.get("c").split("_");

        // Campaign "alpha_beta_gamma_delta" gives sub_id_1=alpha, sub_id_2=beta and
        // extra_param_6=gamma. Parts after the third are dropped.
        if (campaignComponents != null) {
            if (campaignComponents.length >= 1)
                appsFlyerUtm += "&sub_id_1="+campaignComponents[0];
            if (campaignComponents.length >= 2)
                appsFlyerUtm += "&sub_id_2="+campaignComponents[1];
            if (campaignComponents.length >= 3)
                appsFlyerUtm += "&extra_param_6="+campaignComponents[2];
        }

        Log.d("message", "af utm: " + appsFlyerUtm);
    }

    private void appsFlyerHandled() {
        if (appsFlyerHandled)
            return;
        appsFlyerHandled = true;

        dataFetched();
    }

    private void makeFacebookUtm(String targetUri) {
        String[] components = targetUri.split("\\?");
        if (components.length > 1)
            facebookUtm = "&" + components[1];

        Log.d("message", "fb utm: " + facebookUtm);
    }

    /**
     * Unlike appsFlyerHandled, this has no guard. Each further Facebook callback runs dataFetched
     * again once AppsFlyer is also done.
     */
    private void facebookDeferredAppLinkHandled() {
        facebookHandled = true;

        dataFetched();
    }

    // Runs once both AppsFlyer and Facebook attribution have been received
    private void dataFetched() {
        if (facebookHandled && appsFlyerHandled) {
            SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            // The clear is applied before the put, so afterward the UTM entry is the only value
            // left in "data". That also removes any stored offer ID.
            prefs.edit().clear().apply();

            AppData utm = new AppData(AppData.Keys.UTM);
            // The fixed "?a=b" prefix makes the result a complete query string that the '&'
            // fragments can follow. For example, Facebook "&x=1" and AppsFlyer "&sub_id_6=pid"
            // give "?a=b&x=1&sub_id_6=pid".
            utm.value = "?a=b"+facebookUtm+appsFlyerUtm;
            prefs.edit().putString(AppData.Keys.UTM, utm.value).apply();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("data", utm.value);
            // UTM is not repeatable in TrackAdapter, so a later run stores a new value but does
            // not report it again.
            TrackAdapter.Track(context, TrackAdapter.Events.UTM, params);

            Log.d("message", "data fetched, utm is: " + utm.value);

            callback.firstOpenHandledCallback();
        }
    }
}
