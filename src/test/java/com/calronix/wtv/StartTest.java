/*
 * Checks a cold start with a saved phone. The launcher intent must resolve to SplashActivity.
 * Starting the splash sets SERVICE_URL to the main or the sub API, builds the endpoint URLs on it,
 * starts the auth screen and finishes. The auth screen must then show the saved prefix and number.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calronix.wtv.mobile.WtvAuthActiviy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherPicksServerAndOpensAuthScreenWithSavedPhone() {
        VisionApplication app = (VisionApplication) RuntimeEnvironment.getApplication();
        // The prefix and number are saved before launch so the auth screen has them to show.
        app.setCountryNo("81");
        app.setPhoneNumber("9012345678");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(VisionApplication.SERVICE_URL.equals(VisionApplication.MAIN_API_URL)
                || VisionApplication.SERVICE_URL.equals(VisionApplication.SUB_API_URL));
        // Endpoints are SERVICE_URL plus a path, so this must hold for whichever server was
        // picked.
        assertEquals(VisionApplication.SERVICE_URL + "/getChboxAuthInfo", VisionApplication.ServerUrl.GET_CHBOX_AUTH_INFO);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WtvAuthActiviy.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WtvAuthActiviy auth = Robolectric.buildActivity(WtvAuthActiviy.class, next).setup().get();
        assertEquals("81", ((TextView) auth.findViewById(R.id.chbox_auth_phone_country_code_tv)).getText().toString());
        assertEquals("9012345678", ((TextView) auth.findViewById(R.id.chbox_auth_phone_number_tv)).getText().toString());
    }
}
