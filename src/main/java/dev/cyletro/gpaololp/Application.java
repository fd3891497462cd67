/*
 * Records the process start time, then looks up the advertising ID on a background thread and
 * activates AppMetrica. Both the advertising ID and the AppMetrica device ID are kept in public
 * static fields that other classes read when building query strings. Each field stays an empty
 * string until its asynchronous lookup completes, so code that reads it early sees an empty value.
 */
package dev.cyletro.gpaololp;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.appsflyer.AdvertisingIdClient;
import com.yandex.metrica.AppMetricaDeviceIDListener;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Date;

public class Application extends MultiDexApplication {
    public static String amDeviceId = "";
    public static Date startTime;
    public static String adId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before either lookup starts, so elapsed-time calculations measure from process
        // creation.
        startTime = new Date();

        // onCreate returns without waiting for this task, so adId can still be empty when it is
        // first read.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Application.this);
                    adId = adInfo.getId();
                }catch (Exception e) {
                    Log.d("message", e.getMessage());
                }
                return null;
            }
        } .execute();

        setupAppMetrica();
    }

    private void setupAppMetrica() {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.am_api_key)).withLogs().build();
        YandexMetrica.activate(this, config);

        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);

        YandexMetrica.requestAppMetricaDeviceID(new AppMetricaDeviceIDListener() {
            @Override
            public void onLoaded(@Nullable String data) {
                // Replaces the empty default once AppMetrica delivers the ID. On error the field
                // keeps whatever it held before.
                amDeviceId = data;
            }

            @Override
            public void onError(@NonNull Reason reason) {
            }
        });
    }
}
