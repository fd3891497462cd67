/*
 * Fetches an already inflated WebView from the activity's layout, attaches the client, and enables
 * JavaScript and DOM storage before returning it.
 */
package dev.cyletro.gpaololp.builders;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewBuilder {
    public static WebView build(Activity activity, int id, WebViewClient client) {
        // Returns null if the id is not in the current layout, so the next line would throw.
        WebView webView = activity.findViewById(id);
        webView.setWebViewClient(client);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        return webView;
    }
}
