/*
 * Checks the whole parameter string OtherUtmBuilder.build returns for the WV click type, in its
 * fixed order, with every input set.
 */
package dev.cyletro.gpaololp;

import com.appsflyer.AppsFlyerLib;

import dev.cyletro.gpaololp.builders.OtherUtmBuilder;
import dev.cyletro.gpaololp.views.MainActivity;
import dev.cyletro.gpaololp.views.other.LauncherActivity;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class OtherUtmBuilderTest extends AppHost {
    @Test
    public void buildsEveryParameterInOrder() throws Exception {
        // settle runs first so start-up sets adId and amDeviceId before the start time is
        // overwritten.
        settle();
        // A start time 65 000 ms back ends sub_id_10 with 65, the whole seconds since start-up.
        Application.startTime = new Date(System.currentTimeMillis() - 65_000);
        prefs().edit().putString("id", "42").apply();
        MainActivity.deeplinkExtra = "&deep=1";
        LauncherActivity.pushExtra = "&push=7";
        // The saved id 42 becomes extra_param_7, and the deep-link then push extras close the
        // string as given.
        assertEquals("&sub_id_7=" + AppsFlyerLib.getInstance().getAppsFlyerUID(context())
                        + "&sub_id_8=" + Application.adId
                        + "&sub_id_9=dev.cyletro.gpaololp&sub_id_10=wv_1.0_app-number_app-en-name_Android_65"
                        + "&sub_id_14=appsflyer-dev-key"
                        + "&extra_param_5=appmetrica-postapi-key_appmetrica-app-id_" + Application.amDeviceId
                        + "&extra_param_7=42&deep=1&push=7",
                OtherUtmBuilder.build(context(), OtherUtmBuilder.ClickTypes.WV));
    }
}
