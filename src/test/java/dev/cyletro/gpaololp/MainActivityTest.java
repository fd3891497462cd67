/*
 * Drives MainActivity through first and later opens with stubbed attribution answers and played
 * tracker redirects. On a first open the screen builds a query from the AppsFlyer conversion and
 * the Facebook deferred link, wipes older prefs, saves the query as utm and loads the tracker with
 * it. A wrap redirect then saves game and starts UnityPlayerActivity, while one carrying
 * app_offer_id saves offer and id and starts OfferActivity. Later opens read these flags, and
 * deep-link and push extras ride at the end of the URL.
 */
package dev.cyletro.gpaololp;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;

import dev.cyletro.gpaololp.controllers.FirstOpenController;
import dev.cyletro.gpaololp.views.MainActivity;
import dev.cyletro.gpaololp.views.other.ErrorActivity;
import dev.cyletro.gpaololp.views.other.LauncherActivity;
import dev.cyletro.gpaololp.views.playable.OfferActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppHost {
    /**
     * settle after setup lets the stubbed conversion and deferred-link answers arrive, since the
     * saved query and the tracker load wait on them.
     */
    private MainActivity open(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    private MainActivity open() throws InterruptedException {
        return open(new Intent());
    }

    @Test
    public void firstOpenSavesAndLoadsTheUtm() throws Exception {
        // The app never writes this key, so its loss shows that a first open clears the whole
        // preferences file.
        prefs().edit().putString("stale", "x").apply();
        MainActivity main = open();
        // With the default organic answer and no link, the query is the fixed ?a=b plus sub_id_6
        // holding af_status, as no media source is given.
        assertEquals("?a=b&sub_id_6=Organic", prefs().getString("utm", null));
        assertFalse(prefs().contains("stale"));
        // The URL is TRACK, then the saved query, then OtherUtmBuilder's parameters starting at
        // sub_id_7; here sub_id_10 begins tech_, where OfferActivity's begins wv_.
        assertTrue(loaded(main).startsWith(TRACK + "?a=b&sub_id_6=Organic&sub_id_7="));
        assertTrue(loaded(main).contains("&sub_id_10=tech_"));
        assertEquals(1, reported("utm"));
        assertEquals(1, reported("tech {url=" + loaded(main) + "}"));
        // The Facebook stub answers with no link, which is still reported as data=null.
        assertEquals(1, reported("fbfetch {data=null}"));
    }

    @Test
    public void firstOpenMapsConversionDataAndDeferredLink() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("campaign_id", "11");
        data.put("adgroup_id", "22");
        data.put("media_source", "fb");
        data.put("campaign", "alpha_beta_gamma");
        data.put("af_prt", "prt");
        data.put("af_sub1", "s1");
        data.put("af_sub2", "s2");
        data.put("af_sub3", "s3");
        data.put("af_status", "Non-organic");
        // Traced from the expected string: after ?a=b comes the deferred link's own query
        // fb=1&x=2. Then campaign_id becomes ad_campaign_id, adgroup_id becomes creative_id and
        // sub_id_3, media_source becomes sub_id_6, campaign becomes sub_id_4, af_prt becomes
        // sub_id_5, and af_sub1 to af_sub3 become sub_id_11 to sub_id_13. Finally the campaign,
        // split at underscores, fills sub_id_1, sub_id_2 and extra_param_6.
        AppsFlyerLib.answerConversion(data, null);
        AppLinkData.answerTargetUri(Uri.parse("https://fb.example/app?fb=1&x=2"));
        open();
        assertEquals("?a=b&fb=1&x=2&ad_campaign_id=11&creative_id=22&sub_id_3=22&sub_id_6=fb&sub_id_4=alpha_beta_gamma"
                        + "&sub_id_5=prt&sub_id_11=s1&sub_id_12=s2&sub_id_13=s3&sub_id_1=alpha&sub_id_2=beta&extra_param_6=gamma",
                prefs().getString("utm", null));
        assertEquals(1, reported("fbfetch {data=https://fb.example/app?fb=1&x=2}"));

        // @Before runs once per test method, so freshRun is called by hand between the three
        // cases.
        freshRun();
        data.clear();
        // A campaign of the literal text null gives way to c, and pid fills sub_id_6 when
        // media_source is absent. one_two has no third part, so no extra_param_6 is added.
        data.put("campaign", "null");
        data.put("c", "one_two");
        data.put("pid", "pid");
        AppsFlyerLib.answerConversion(data, null);
        open();
        assertEquals("?a=b&sub_id_4=one_two&sub_id_6=pid&sub_id_1=one&sub_id_2=two", prefs().getString("utm", null));

        freshRun();
        // A deferred link without a query adds nothing, so the result matches the organic case.
        AppLinkData.answerTargetUri(Uri.parse("https://fb.example/app"));
        open();
        assertEquals("?a=b&sub_id_6=Organic", prefs().getString("utm", null));
    }

    @Test
    public void conversionFailureIsReportedAndTheFlowGoesOn() throws Exception {
        // A failure answer gives the app no conversion map, so the query stays ?a=b, the error is
        // reported as aferror and the tracker still loads.
        AppsFlyerLib.answerConversion(null, "timeout");
        MainActivity main = open();
        assertEquals(1, reported("aferror {data=timeout}"));
        assertEquals("?a=b", prefs().getString("utm", null));
        assertTrue(loaded(main).startsWith(TRACK + "?a=b&sub_id_7="));
    }

    @Test
    public void offerUrlSavesTheOfferAndOpensIt() throws Exception {
        MainActivity main = open();
        // The redirect carries app_offer_id=9, whose value is saved as id.
        redirect(main, "https://tracker.example/blablabla?x=1&app_offer_id=9&y=2");
        // The listener is reached by reflection through the private firstOpenController, so the
        // test can deliver an app-open attribution before checking prefs and the started screen.
        Field controller = MainActivity.class.getDeclaredField("firstOpenController");
        controller.setAccessible(true);
        ((FirstOpenController) controller.get(main)).appsFlyerConversionListener.onAppOpenAttribution(Collections.singletonMap("link", "x"));
        settle();
        assertEquals("yes", prefs().getString("offer", null));
        assertEquals("9", prefs().getString("id", null));
        assertEquals(1, reported("firstwv"));
        assertEquals(OfferActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrapUrlSavesTheGameAndOpensIt() throws Exception {
        MainActivity main = open();
        // A wrap path saves game instead of offer and starts the Unity player screen.
        redirect(main, "https://tracker.example/wrap?x=1");
        assertEquals("yes", prefs().getString("game", null));
        assertEquals(1, reported("firstwrap"));
        assertEquals(UnityPlayerActivity.class.getName(), started(main));
    }

    @Test
    public void pageLoadErrorOpensTheErrorScreenButNotOnWrapOrOffer() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = screen.get();
        // A failed subresource (isForMainFrame false) is ignored: nothing is reported and the
        // screen stays open.
        failLoad(main, "https://tracker.example/logo.png", false);
        assertEquals(0, reported("wverror"));
        assertFalse(main.isFinishing());
        // A failed main-frame load reports wverror, starts ErrorActivity and finishes
        // MainActivity.
        failLoad(main, TRACK);
        assertEquals(1, reported("wverror"));
        assertEquals(ErrorActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        screen.destroy();
        // This redirect comes after destroy, and game stays unsaved, so a destroyed screen's
        // client no longer acts on wrap redirects.
        redirect(main, "https://tracker.example/wrap?x=1");
        assertNull(prefs().getString("game", null));

        main = open();
        redirect(main, "https://tracker.example/wrap?x=1");
        // On a fresh screen, a failure after the wrap redirect adds no report; the count stays at
        // the earlier one.
        failLoad(main, "https://tracker.example/wrap?x=1");
        assertEquals(1, reported("wverror"));
    }

    @Test
    public void reopenWithOfferReadsLinksAndOpensTheOffer() throws Exception {
        // The offer flag alone makes this a later open, which goes straight to OfferActivity and
        // reports againwv.
        prefs().edit().putString("offer", "yes").apply();
        LauncherActivity.pushExtra = "&push=7";
        // The deep link's query deep=1 becomes the extra &deep=1; it and the preset push extra are
        // each reported with their data.
        MainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("gpaololp://open?deep=1")));
        assertEquals("&deep=1", MainActivity.deeplinkExtra);
        assertEquals(1, reported("deeplink {data=&deep=1}"));
        assertEquals(1, reported("push {data=&push=7}"));
        assertEquals(1, reported("againwv"));
        assertEquals(OfferActivity.class.getName(), started(main));
        assertEquals("yes", prefs().getString("offer", null));
    }

    @Test
    public void reopenWithGameLoadsTheTrackerAgainAndChecksIt() throws Exception {
        // A saved game flag reloads the tracker with the saved query instead of building one, so
        // utm is never reported; a wrap redirect then reopens the game.
        prefs().edit().putString("game", "yes").putString("utm", "?a=b&kept=1").apply();
        MainActivity main = open();
        assertTrue(loaded(main).startsWith(TRACK + "?a=b&kept=1&sub_id_7="));
        assertEquals(0, reported("utm"));
        redirect(main, "https://tracker.example/wrap");
        assertEquals(UnityPlayerActivity.class.getName(), started(main));
    }

    @Test
    public void deepLinkAndPushRideInTheUtm() throws Exception {
        LauncherActivity.pushExtra = "&push=7";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gpaololp://open?deep=1"));
        assertEquals(MainActivity.class.getName(),
                context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity main = open(link);
        // The deep link and push extras close the URL in that order, after OtherUtmBuilder's
        // parameters.
        assertTrue(loaded(main).endsWith("&deep=1&push=7"));
        assertEquals(1, reported("deeplink"));
        assertEquals(1, reported("push"));
        // No redirect is played here, so no screen is started.
        assertNull(started(main));
    }
}
