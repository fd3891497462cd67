/*
 * Runs the app as a tap on its icon would. Each round builds the screen named by the last started
 * intent, sleeps 100 ms, idles the main looper and takes the next started intent; a round with no
 * new intent keeps the current screen. After fifty rounds it prints the last screen, its WebView's
 * loaded URL and every AppMetrica report, and asserts nothing.
 */
package dev.cyletro.gpaololp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: starts the app as a tap on its icon would and prints what it shows and reports. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Fifty rounds of 100 ms give the stubbed answers and the app's own waits about five
        // seconds to play out.
        for (int step = 0; step < 50; step++) {
            if (intent != null)
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Thread.sleep(100);
            shadowOf(context.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("On screen: " + activity.getClass().getName());
        WebView webView = activity.findViewById(R.id.webView);
        // Screens without the webView id, such as the help or error screen, print no URL.
        if (webView != null)
            System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica"))
            System.out.println("Reported: " + item.msg);
    }
}
