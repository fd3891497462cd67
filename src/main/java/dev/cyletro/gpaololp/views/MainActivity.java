package dev.cyletro.gpaololp.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

import dev.cyletro.gpaololp.R;
import dev.cyletro.gpaololp.UnityPlayerActivity;
import dev.cyletro.gpaololp.adapters.TrackAdapter;
import dev.cyletro.gpaololp.builders.OtherUtmBuilder;
import dev.cyletro.gpaololp.controllers.FirstOpenController;
import dev.cyletro.gpaololp.models.AppData;
import dev.cyletro.gpaololp.views.other.ErrorActivity;
import dev.cyletro.gpaololp.views.other.LauncherActivity;
import dev.cyletro.gpaololp.views.playable.OfferActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private FirstOpenController firstOpenController;
    private Timer timer;
    private WebView webView;
    public static String deeplinkExtra = "";
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.getSupportActionBar().hide();
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        AppData game = new AppData(AppData.Keys.GAME, preferences.getString(AppData.Keys.GAME, ""));
        AppData offer = new AppData(AppData.Keys.OFFER, preferences.getString(AppData.Keys.OFFER, ""));
        if (game.value.equals("") && offer.value.equals("")) {
            // FIRST OPEN
            firstOpenController = new FirstOpenController(this, new FirstOpenController.FirstOpenHandled() {
                @Override
                public void firstOpenHandledCallback() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppData utm = new AppData(AppData.Keys.UTM, preferences.getString(AppData.Keys.UTM, ""));
                            String utmContent = OtherUtmBuilder.build(MainActivity.this, OtherUtmBuilder.ClickTypes.TECH);
                            webView.loadUrl(getString(R.string.track_link) + utm.value + utmContent);
                            timer = new Timer();
                            UrlCheckTimerTask task = new UrlCheckTimerTask();
                            timer.schedule(task, 50, 50);
                            Map<String, Object> data = new HashMap<>();
                            data.put("url", getString(R.string.track_link) + utm.value + utmContent);
                            TrackAdapter.Track(MainActivity.this, TrackAdapter.Events.TECH, data);
                        }
                    });
                }
            });
            AppsFlyerLib.getInstance().registerConversionListener(this, firstOpenController.appsFlyerConversionListener);
            AppLinkData.fetchDeferredAppLinkData(MainActivity.this, firstOpenController.facebookDeferredAppLinkListener);
            AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.af_key));
            FacebookSdk.sdkInitialize(this);
            deeplinkParse();
            if (LauncherActivity.pushExtra != "") {
                Map<String, Object> data = new HashMap<>();
                data.put("data", LauncherActivity.pushExtra);
                TrackAdapter.Track(this, TrackAdapter.Events.PUSH, data);
            }
        } else if (!offer.value.equals("")) {
            //SECOND OPEN WEBVIEW
            AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.af_key));
            FacebookSdk.sdkInitialize(this);
            deeplinkParse();

            if (LauncherActivity.pushExtra != "") {
                Map<String, Object> data = new HashMap<>();
                data.put("data", LauncherActivity.pushExtra);
                TrackAdapter.Track(this, TrackAdapter.Events.PUSH, data);
            }
            TrackAdapter.Track(this, TrackAdapter.Events.AGAIN_WV);
            startActivity(new Intent(this, OfferActivity.class));
        } else {
            //SECOND OPEN
            AppData utm = new AppData(AppData.Keys.UTM, preferences.getString(AppData.Keys.UTM, ""));
            String utmContent = OtherUtmBuilder.build(this, OtherUtmBuilder.ClickTypes.TECH);
            webView.loadUrl(getString(R.string.track_link) + utm.value + utmContent);
            timer = new Timer();
            UrlCheckTimerTask task = new UrlCheckTimerTask();
            timer.schedule(task, 50, 50);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    private String parseOfferId(String string) {
        try {
            String rest = string.split("&app_offer_id=")[1];
            return rest.split("&")[0];
        } catch (Exception ex) {
            return "";
        }
    }

    private void deeplinkParse() {
        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();
        try {
            String linkData = appLinkData.toString();
            deeplinkExtra = "&" + linkData.split("\\?")[1];
            Map<String, Object> extra = new HashMap<>();
            extra.put("data", deeplinkExtra);
            TrackAdapter.Track(MainActivity.this, TrackAdapter.Events.DEEPLINK, extra);
            Log.d("message", deeplinkExtra);
        } catch (Exception ex) {
            Log.d("message", ex.getMessage());
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieSyncManager.getInstance().sync();
            String cookies = CookieManager.getInstance().getCookie(url);
            Log.d("message", "cookies: " + cookies);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && !webView.getUrl().contains(getString(R.string.wrap_link)) && !webView.getUrl().contains("blablabla")) {
                Map<String, Object> inErr = new HashMap<>();
                inErr.put("where", "main");
                inErr.put("error", error.toString());
                inErr.put("request", request.toString());
                TrackAdapter.Track(MainActivity.this, TrackAdapter.Events.WV_ERROR, inErr);
                Intent errorIntent = new Intent(MainActivity.this, ErrorActivity.class);
                errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(errorIntent);
                finish();
            }
        }
    }

    class UrlCheckTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (webView.getUrl().contains("blablabla")) {
                            String offerId = parseOfferId(webView.getUrl());
                            AppData offerIdAppData = new AppData(AppData.Keys.OFFER_ID, offerId);
                            preferences.edit().putString(AppData.Keys.OFFER_ID, offerIdAppData.value).apply();
                            timer.cancel();
                            webView.destroy();
                            AppData offer = new AppData(AppData.Keys.OFFER, "yes");
                            preferences.edit().putString(AppData.Keys.OFFER, offer.value).apply();
                            TrackAdapter.Track(MainActivity.this, TrackAdapter.Events.FIRST_WV);
                            Intent offerIntent = new Intent(MainActivity.this, OfferActivity.class);
                            startActivity(offerIntent);
                            finish();
                        }
                        if (webView.getUrl().contains(getString(R.string.wrap_link))) {
                            timer.cancel();
                            webView.destroy();
                            AppData game = new AppData(AppData.Keys.GAME, "yes");
                            preferences.edit().putString(AppData.Keys.GAME, game.value).apply();
                            TrackAdapter.Track(MainActivity.this, TrackAdapter.Events.FIRST_WRAP);
                            Intent gameIntent = new Intent(MainActivity.this, UnityPlayerActivity.class);
                            startActivity(gameIntent);
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
