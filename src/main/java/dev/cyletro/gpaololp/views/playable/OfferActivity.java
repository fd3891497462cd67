package dev.cyletro.gpaololp.views.playable;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yandex.metrica.push.YandexMetricaPush;

import dev.cyletro.gpaololp.R;
import dev.cyletro.gpaololp.adapters.TrackAdapter;
import dev.cyletro.gpaololp.builders.OtherUtmBuilder;
import dev.cyletro.gpaololp.builders.WebViewBuilder;
import dev.cyletro.gpaololp.models.AppData;
import dev.cyletro.gpaololp.views.other.ErrorActivity;
import dev.cyletro.gpaololp.views.other.HelpActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class OfferActivity extends AppCompatActivity {

    private WebView webView;
    private Timer timer;
    private SharedPreferences preferences;
    private String shareLink = "";
    private Date startLoadTime;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null && outState != null) {
            webView.saveState(outState);
            outState.putString("shareLink", shareLink);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null && savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            shareLink = savedInstanceState.getString("shareLink", "");
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_offer);
        this.getSupportActionBar().hide();
        BottomNavigationView bottomMenu = findViewById(R.id.navigationView);
        bottomMenu.setOnNavigationItemSelectedListener(menuPressedCallback);
        webView = WebViewBuilder.build(this, R.id.webView, new MyWebViewClient());
        if (savedInstanceState == null) {
            YandexMetricaPush.init(getApplicationContext());
            timer = new Timer();
            UrlCheckTimerTask task = new UrlCheckTimerTask();
            timer.schedule(task, 50, 50);
            AppData utm = new AppData(AppData.Keys.UTM, preferences.getString(AppData.Keys.UTM, ""));
            String utmContent = OtherUtmBuilder.build(this, OtherUtmBuilder.ClickTypes.WV);
            startLoadTime = new Date();
            Map<String, Object> data = new HashMap<>();
            data.put("url", getString(R.string.track_link) + utm.value + utmContent);
            TrackAdapter.Track(this, TrackAdapter.Events.WV_CLICK, data);
            webView.loadUrl(getString(R.string.track_link) + utm.value + utmContent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    public void onBackPressed() {
        webView.goBack();
    }

    private String parseUrl(String string) {
        String firstPass = string.substring(string.indexOf("[[[") + 3);
        return firstPass.substring(0, firstPass.length() - 3);
    }

    private String parseOfferId(String string) {
        try {
            String rest = string.split("&app_offer_id=")[1];
            return rest.split("&")[0];
        } catch (Exception ex) {
            return "";
        }
    }

    private boolean parseChangeUrl(String string) {
        try {
            int start = string.indexOf("app_change_link=") + 16;
            if (string.contains("app_change_link=") && string.charAt(start) == '1')
                return true;
            else
                return false;
        } catch (Exception ex) {
            return false;
        }
    }

    private String parseClickId(String string) {
        if (!string.contains("app_click_id="))
            return "";
        String firstPass = string.substring(string.indexOf("app_click_id=") + 13);
        return firstPass.split("&", 2)[0];
    }

    private BottomNavigationView.OnNavigationItemSelectedListener menuPressedCallback = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.share) {
                String text = "Попробуй эту игру! Ссылка: " + shareLink.replace("{0}", "share");
                Map<String, Object> data = new HashMap<>();
                data.put("string", text);
                TrackAdapter.Track(OfferActivity.this, TrackAdapter.Events.SHARE, data);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
            if (menuItem.getItemId() == R.id.help) {
                startActivity(new Intent(OfferActivity.this, HelpActivity.class));
            }
            return false;
        }
    };

    private class MyWebViewClient extends WebViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d("message", request.getUrl().toString());
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieSyncManager.getInstance().sync();
            String cookies = CookieManager.getInstance().getCookie(url);
            Log.d("message", "cookies: " + cookies);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("message", url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Map<String, Object> inError = new HashMap<>();
            inError.put("where", "offer");
            if (Build.VERSION.SDK_INT >= 23)
                inError.put("error", error.getErrorCode() + ":" + error.getDescription());
            if (Build.VERSION.SDK_INT >= 21)
                inError.put("request", request.getUrl());
            TrackAdapter.Track(OfferActivity.this, TrackAdapter.Events.WV_ERROR, inError);
        }
    }

    class UrlCheckTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Date currentDate = new Date();
                    long timeSpan = TimeUnit.SECONDS.convert(Math.abs((currentDate.getTime() - startLoadTime.getTime())), TimeUnit.MILLISECONDS);
                    if (timeSpan < 20) {
                        try {
                            if (webView.getUrl().contains("blablabla")) {
                                Map<String, Object> blaInfo = new HashMap<>();
                                blaInfo.put("url", webView.getUrl());
                                TrackAdapter.Track(OfferActivity.this, TrackAdapter.Events.WV_BLA, blaInfo);
                                timer.cancel();
                                String url = parseUrl(webView.getUrl());
                                boolean updateOfferAndLink = parseChangeUrl(webView.getUrl());
                                String clickId = parseClickId(webView.getUrl());
                                if (updateOfferAndLink) {
                                    String offerId = parseOfferId(webView.getUrl());
                                    preferences.edit().putString(AppData.Keys.OFFER_ID, offerId).apply();
                                    preferences.edit().putString(AppData.Keys.OFFER_LINK, url).apply();
                                    Map<String, Object> offerChange = new HashMap<>();
                                    offerChange.put("url", url);
                                    TrackAdapter.Track(OfferActivity.this, TrackAdapter.Events.WV_CHANGE, offerChange);
                                }
                                AppData offerLink = new AppData(AppData.Keys.OFFER_LINK, preferences.getString(AppData.Keys.OFFER_LINK, ""));
                                if (offerLink.value.equals("")) {
                                    offerLink = new AppData(AppData.Keys.OFFER_LINK, url);
                                    preferences.edit().putString(AppData.Keys.OFFER_LINK, offerLink.value).apply();
                                }
                                shareLink = offerLink.value;
                                String parsedLink = offerLink.value.replace("{0}", clickId);
                                Map<String, Object> linkInfo = new HashMap<>();
                                linkInfo.put("url", parsedLink);
                                TrackAdapter.Track(OfferActivity.this, TrackAdapter.Events.WV_OFFER, linkInfo);
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(parsedLink);
                            }
                        } catch (Exception ex) {
                            timer.cancel();
                            Intent errorIntent = new Intent(OfferActivity.this, ErrorActivity.class);
                            errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(errorIntent);
                            finish();
                        }
                    } else {
                        timer.cancel();
                        AppData offerLink = new AppData(AppData.Keys.OFFER_LINK, preferences.getString(AppData.Keys.OFFER_LINK, "https://tracker.example/offer"));
                        shareLink = offerLink.value;
                        Map<String, Object> linkInfo = new HashMap<>();
                        linkInfo.put("url", offerLink.value);
                        TrackAdapter.Track(OfferActivity.this, TrackAdapter.Events.WV_OFFER, linkInfo);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(offerLink.value);
                    }
                }
            });
        }
    }
}
