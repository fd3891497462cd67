/*
 * Opens LauncherActivity with a home-screen intent or a tapped AppMetrica push. Each case checks
 * that the launcher finishes at once and forwards to MainActivity. A push also stores its payload
 * in the static pushExtra, which a plain launch leaves empty.
 */
package dev.cyletro.gpaololp;

import android.app.Activity;
import android.content.Intent;

import dev.cyletro.gpaololp.views.other.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherActivityTest extends AppHost {
    /**
     * setup runs create, start and resume; by then the launcher must already be finishing, and the
     * intent it started is returned for the checks.
     */
    private Intent opened(Intent launch) {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void homeScreenOpensMainWithNoHistory() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Confirms the manifest makes LauncherActivity the launcher entry, so the test opens what
        // a tap on the icon opens.
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        Intent main = opened(launch);
        assertEquals("dev.cyletro.gpaololp.views.MainActivity", main.getComponent().getClassName());
        // FLAG_ACTIVITY_NO_HISTORY keeps MainActivity out of the back stack once the user leaves
        // it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertEquals("", LauncherActivity.pushExtra);
    }

    @Test
    public void tappedPushKeepsItsPayload() {
        Intent push = new Intent("com.yandex.metrica.push.action.OPEN").putExtra(".extra.payload", "&push=7");
        // resolveActivity proves the manifest routes the push action to the launcher, not just
        // that the launcher copes when opened directly.
        assertEquals(LauncherActivity.class.getName(), context().getPackageManager().resolveActivity(push, 0).activityInfo.name);
        Intent main = opened(push);
        assertEquals("dev.cyletro.gpaololp.views.MainActivity", main.getComponent().getClassName());
        assertEquals("&push=7", LauncherActivity.pushExtra);
    }
}
