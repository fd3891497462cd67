/*
 * Sends named analytics events to both AppMetrica and AppsFlyer, flushing AppMetrica's buffer at
 * once, and suppresses repeats of an event name for the life of the process. Events holds the
 * event names and the static map of names already sent, and both Track overloads check and update
 * that map. The overloads differ only in whether the caller supplies parameters or a timestamp
 * parameter is generated.
 */
package dev.cyletro.gpaololp.adapters;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrackAdapter {
    public static class Events {
        public static final String FIRST_WRAP = "firstwrap";
        public static final String AGAIN_WRAP = "againwrap";
        public static final String FIRST_WV = "firstwv";
        public static final String AGAIN_WV = "againwv";
        public static final String WV_BLA = "wvbla";

        public static final String AF_DATA = "afdata";
        public static final String AF_ERROR = "aferror";
        public static final String FB_FETCH = "fbfetch";
        public static final String UTM = "utm";
        public static final String SHARE = "share";
        public static final String WV_CHANGE = "wvchange";
        public static final String WV_CLICK = "wvclick";
        public static final String PUSH = "push";
        public static final String DEEPLINK = "deeplink";
        public static final String WV_ERROR = "wverror";
        public static final String TECH = "tech";
        public static final String FEEDBACK = "feedback";

        public static final String WV_OFFER = "wvoffer";

        /**
         * Keys are event names already reported. Only the presence of a key is checked, and the
         * value is always true. The map lives only in memory, so suppression resets when the
         * process restarts.
         */
        private static Map<String, Boolean> sended = new HashMap<String, Boolean>();
    }

    /**
     * A call is skipped only when the name is already recorded. The repeat check uses substring
     * matching, so any name containing "wverror" or "share", such as "wverror_404", is never
     * recorded and is sent on every call.
     */
    public static void Track(Context context, String eventName, Map<String, Object> params) {
        if (!Events.sended.containsKey(eventName)) {
            YandexMetrica.reportEvent(eventName, params);
            // Pushes the buffered event out now rather than leaving it to AppMetrica's batching.
            YandexMetrica.sendEventsBuffer();
            AppsFlyerLib.getInstance().trackEvent(context, eventName, params);

            // Error and share events may be reported more than once
            if (!eventName.contains(Events.WV_ERROR) && !eventName.contains(Events.SHARE))
                Events.sended.put(eventName, true);
        }
    }

    public static void Track(Context context, String eventName) {
        if (!Events.sended.containsKey(eventName)) {
            Map<String, Object> timeParams = new HashMap<String, Object>();
            // Device-local time as year/month/day hour:minute:second on a 24-hour clock.
            timeParams.put("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

            YandexMetrica.reportEvent(eventName, timeParams);
            YandexMetrica.sendEventsBuffer();
            AppsFlyerLib.getInstance().trackEvent(context, eventName, timeParams);

            // Error and share events may be reported more than once
            if (!eventName.contains(Events.WV_ERROR) && !eventName.contains(Events.SHARE))
                Events.sended.put(eventName, true);
        }
    }
}
