/*
 * Checks what happens at process start-up: a start time, the advertising id and an AppMetrica
 * device id are kept, and AppMetrica is activated once. It also checks that the silent-push
 * broadcast logs its payload under the tag "message".
 */
package dev.cyletro.gpaololp;

import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplicationTest extends AppHost {
    @Test
    public void startUpKeepsTimeAndIdsAndActivatesAppMetrica() throws Exception {
        settle();
        assertNotNull(Application.startTime);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context()).getId(), Application.adId);
        assertEquals(1, reported("activate appmetrica-api-key"));
        assertEquals(1, reported("enableActivityAutoTracking"));
        // 36 characters is the length of a UUID string in its usual hyphenated form.
        assertEquals(36, Application.amDeviceId.length());
    }

    @Test
    public void silentPushLogsItsPayload() {
        context().sendBroadcast(new Intent("dev.cyletro.gpaololp.action.ymp.SILENT_PUSH_RECEIVE")
                .setPackage(context().getPackageName()).putExtra(".extra.payload", "{\"silent\":1}"));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // log is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("message"))
            logged |= item.msg.equals("{\"silent\":1}");
        assertTrue(logged);
    }
}
