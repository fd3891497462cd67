/*
 * Base for the Robolectric tests. Before each test it resets the app's static state and the
 * stubbed SDK answers. It then gives helpers that drive the main looper, count log lines under the
 * AppMetrica tag, read the preferences and play the WebView's redirects and load failures. A
 * subclass opens a screen and calls settle so posted callbacks run, then checks prefs, loaded
 * URLs, reported events and started screens.
 */
package dev.cyletro.gpaololp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;

import dev.cyletro.gpaololp.adapters.TrackAdapter;
import dev.cyletro.gpaololp.views.MainActivity;
import dev.cyletro.gpaololp.views.other.LauncherActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host and the network for the tests: a fresh run, the main looper, the WebView's redirects. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * The tracker URL the app loads first; tests expect loaded URLs to start with it, followed by
     * the saved query.
     */
    static final String TRACK = "https://tracker.example/click";

    @Before
    public void freshRun() throws Exception {
        // Empties TrackAdapter.Events' private static map sended through reflection. Without this,
        // an event sent in one test would count as already sent in the next, since most events go
        // out only once a run.
        Field sended = TrackAdapter.Events.class.getDeclaredField("sended");
        sended.setAccessible(true);
        ((Map<?, ?>) sended.get(null)).clear();
        // Both extras are static and end up in the tracker URL, so a value left by one test would
        // leak into another's.
        MainActivity.deeplinkExtra = "";
        LauncherActivity.pushExtra = "";
        // Restores the stubs' defaults: an organic conversion with no failure, and no deferred
        // link. Tests that need other answers set them after this runs.
        AppsFlyerLib.answerConversion(Collections.singletonMap("af_status", "Organic"), null);
        AppLinkData.answerTargetUri(null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Lets the app's timers and posted answers run. */
    static void settle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep followed by idling the main looper, about 200 ms in all.
        // This lets work that waits on wall-clock time and runnables posted by the stubs both run;
        // a longer delay in the app would need more rounds.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** How many times an event (its name, or all that was logged of it) reached AppMetrica. */
    static int reported(String event) {
        int count = 0;
        // Matches the bare name or the name followed by a space. So "utm" counts both "utm" and
        // "utm {data=…}" but not "utm2"; a map is logged after the name as name, space, map.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica"))
            if (item.msg.equals(event) || item.msg.startsWith(event + " "))
                count++;
        return count;
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The tracker redirects the screen's WebView to url. */
    static void redirect(Activity activity, String url) throws InterruptedException {
        // Calls the screen's own client as the WebView would on a redirect, ignoring its return
        // value; settle then runs what the client posted.
        shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
        settle();
    }

    /** The screen's WebView fails to load url, its page. */
    static void failLoad(Activity activity, String url) {
        failLoad(activity, url, true);
    }

    /** The screen's WebView fails to load url, its page or a part of it. */
    static void failLoad(Activity activity, final String url, final boolean page) {
        // A dynamic proxy stands in for the request: getUrl gives the parsed url and
        // isForMainFrame gives page. Every other method returns null, so a call to another boolean
        // method would throw on unboxing.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(AppHost.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getName().equals("isForMainFrame") ? page : null);
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // No settle follows, so the tests assert what the client did synchronously.
        shadowOf(webView(activity)).getWebViewClient().onReceivedError(webView(activity), request, error);
    }

    /** The class of the screen that activity started last, or null. */
    static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next one
        // or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
