/*
 * Tests OfferActivity, which loads the tracker in a hidden WebView and waits for a redirect
 * carrying app_click_id, app_offer_id and a link between [[[ and ]]]. It then puts the click id in
 * place of the link's {0} and shows the result. A saved link wins unless app_change_link=1 or none
 * is saved. An unreadable answer opens the error screen, and after twenty seconds a saved or
 * default link is shown instead. Share, help, back navigation and recreation are checked as well.
 */
package dev.cyletro.gpaololp;

import android.content.Intent;
import android.view.View;

import dev.cyletro.gpaololp.views.other.ErrorActivity;
import dev.cyletro.gpaololp.views.other.HelpActivity;
import dev.cyletro.gpaololp.views.playable.OfferActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferActivityTest extends AppHost {
    private static final String ANSWER = "https://tracker.example/blablabla?app_click_id=77&app_change_link=1&app_offer_id=9&to=[[[https://offer.example/?c={0}]]]";

    private OfferActivity open() throws InterruptedException {
        // Each open saves offer and a query, so the tracker URL starts with TRACK?a=b&u=1.
        prefs().edit().putString("offer", "yes").putString("utm", "?a=b&u=1").apply();
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class).setup().get();
        settle();
        return offer;
    }

    @Test
    public void offerScreenLoadsTheTrackerAndShowsTheOffer() throws Exception {
        OfferActivity offer = open();
        assertEquals(1, ShadowLog.getLogsForTag("AppMetricaPush").size());
        assertTrue(webView(offer).getSettings().getJavaScriptEnabled());
        assertTrue(loaded(offer).startsWith(TRACK + "?a=b&u=1&sub_id_7="));
        assertTrue(loaded(offer).contains("&sub_id_10=wv_"));
        assertEquals(1, reported("wvclick {url=" + loaded(offer) + "}"));
        // The WebView stays invisible while the tracker loads and becomes visible only once an
        // offer link is shown.
        assertEquals(View.INVISIBLE, webView(offer).getVisibility());

        redirect(offer, ANSWER);
        // The blablabla path of the answer is reported as wvbla.
        assertEquals(1, reported("wvbla"));
        assertEquals("9", prefs().getString("id", null));
        assertEquals("https://offer.example/?c={0}", prefs().getString("link", null));
        // wvchange reports the newly saved link with {0} still in it; wvoffer reports the filled
        // one.
        assertEquals(1, reported("wvchange {url=https://offer.example/?c={0}}"));
        assertEquals(1, reported("wvoffer {url=https://offer.example/?c=77}"));
        assertEquals("https://offer.example/?c=77", loaded(offer));
        assertEquals(View.VISIBLE, webView(offer).getVisibility());

        // With history to go back to, a back press goes back in the WebView instead of closing the
        // screen.
        shadowOf(webView(offer)).setCanGoBack(true);
        offer.onBackPressed();
        assertEquals(1, shadowOf(webView(offer)).getGoBackInvocations());
        // Both failures are reported, since wverror may be sent more than once a run.
        failLoad(offer, "https://offer.example/?c=77");
        failLoad(offer, "https://offer.example/?c=77");
        assertEquals(2, reported("wverror"));
    }

    @Test
    public void savedLinkWinsUnlessTheAnswerChangesIt() throws Exception {
        // app_change_link is 0 here, so 77 fills the saved link and the saved id 5 is not
        // overwritten.
        prefs().edit().putString("id", "5").putString("link", "https://saved.example/{0}").apply();
        OfferActivity offer = open();
        redirect(offer, ANSWER.replace("app_change_link=1", "app_change_link=0"));
        assertEquals("https://saved.example/77", loaded(offer));
        assertEquals("5", prefs().getString("id", null));
        assertEquals(0, reported("wvchange"));

        // With no saved link and no app_change_link parameter, the answer's link is both used and
        // saved.
        prefs().edit().remove("link").apply();
        offer = open();
        redirect(offer, ANSWER.replace("app_change_link=1&", ""));
        assertEquals("https://offer.example/?c=77", loaded(offer));
        assertEquals("https://offer.example/?c={0}", prefs().getString("link", null));
    }

    @Test
    public void unreadableAnswerOpensTheErrorScreen() throws Exception {
        OfferActivity offer = open();
        // An opening [[[ with nothing after it cannot be read, so the error screen starts and the
        // offer screen finishes.
        redirect(offer, "https://tracker.example/blablabla[[[");
        assertEquals(ErrorActivity.class.getName(), started(offer));
        assertTrue(offer.isFinishing());
    }

    @Test
    public void afterTwentySecondsTheSavedOrDefaultLinkShows() throws Exception {
        OfferActivity offer = open();
        Field startLoadTime = OfferActivity.class.getDeclaredField("startLoadTime");
        startLoadTime.setAccessible(true);
        startLoadTime.set(offer, new Date(System.currentTimeMillis() - 20_000));
        settle();
        assertEquals("https://tracker.example/offer", loaded(offer));
        assertEquals(1, reported("wvoffer {url=https://tracker.example/offer}"));
        assertEquals(View.VISIBLE, webView(offer).getVisibility());
        // Once the fallback link shows, a late tracker answer is ignored and wvbla is never
        // reported.
        redirect(offer, ANSWER);
        assertEquals(0, reported("wvbla"));
    }

    @Test
    public void restoredScreenShowsTheOfferAgain() throws Exception {
        prefs().edit().putString("offer", "yes").apply();
        ActivityController<OfferActivity> screen = Robolectric.buildActivity(OfferActivity.class).setup();
        settle();
        redirect(screen.get(), ANSWER);
        // The offer URL is pushed into the shadow WebView's history so that getUrl reports it
        // after the screen is recreated.
        shadowOf(webView(screen.get())).pushEntryToHistory("https://offer.example/?c=77");
        // recreate goes through the save and restore path; the new screen must show the offer,
        // visible, without a new tracker answer.
        screen.recreate();
        settle();
        OfferActivity offer = screen.get();
        assertEquals("https://offer.example/?c=77", webView(offer).getUrl());
        assertEquals(View.VISIBLE, webView(offer).getVisibility());
        offer.findViewById(R.id.share).performClick();
        // Sharing fills the saved link's {0} with share, not with the click id.
        assertEquals("Попробуй эту игру! Ссылка: https://offer.example/?c=share", shadowOf(offer).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(webView(offer)).setCanGoBack(true);
        offer.onBackPressed();
        assertEquals(1, shadowOf(webView(offer)).getGoBackInvocations());
    }

    @Test
    public void menuSharesTheLinkAndOpensHelp() throws Exception {
        OfferActivity offer = open();
        redirect(offer, ANSWER);
        offer.findViewById(R.id.share).performClick();
        offer.findViewById(R.id.share).performClick();
        // share is sent on every click, unlike the events limited to once a run.
        assertEquals(2, reported("share"));
        Intent send = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Попробуй эту игру! Ссылка: https://offer.example/?c=share", send.getStringExtra(Intent.EXTRA_TEXT));

        // The two clicks queued two send intents and only one was read, so the rest are cleared
        // before started looks for the help screen.
        shadowOf(offer).clearNextStartedActivities();
        offer.findViewById(R.id.help).performClick();
        assertEquals(HelpActivity.class.getName(), started(offer));
        // Help opens over the offer screen, which keeps running.
        assertFalse(offer.isFinishing());
    }
}
