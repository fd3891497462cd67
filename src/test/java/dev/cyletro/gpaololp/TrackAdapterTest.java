/*
 * Checks TrackAdapter's once-a-run rule: an event sent with or without a map reaches AppMetrica
 * only once, while wverror and share go through every time.
 */
package dev.cyletro.gpaololp;

import dev.cyletro.gpaololp.adapters.TrackAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class TrackAdapterTest extends AppHost {
    private static void trackTwiceEachWay(String event) {
        TrackAdapter.Track(context(), event, Collections.<String, Object>singletonMap("data", "x"));
        TrackAdapter.Track(context(), event, Collections.<String, Object>singletonMap("data", "x"));
        TrackAdapter.Track(context(), event);
        TrackAdapter.Track(context(), event);
    }

    @Test
    public void eachEventGoesToBothServicesOnceARun() {
        trackTwiceEachWay("firstwv");
        TrackAdapter.Track(context(), "againwv");
        TrackAdapter.Track(context(), "againwv");
        assertEquals(1, reported("firstwv"));
        assertEquals(1, reported("againwv"));
        // AppsFlyer's log must show no repeats either: two lines in all after the six calls.
        assertEquals(2, ShadowLog.getLogsForTag("AppsFlyer").size());
    }

    @Test
    public void errorAndShareEventsMayBeSentAgain() {
        trackTwiceEachWay("wverror");
        trackTwiceEachWay("share");
        // Four calls each give four reports, so these two events skip the once-a-run rule.
        assertEquals(4, reported("wverror"));
        assertEquals(4, reported("share"));
    }
}
