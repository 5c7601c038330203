/*
 * Drives the phone sign-up flow under Robolectric: the auth screen, the verification screen, the
 * suggested-code screen and back to login. openVerification grants location, enables GPS, clicks
 * sign on the auth screen, opens the verification activity it started and injects an Osaka, Japan
 * geocoder result; with withLocation it also simulates a GPS fix. pickCountry, sendCode and verify
 * then work the screen's widgets, and each test checks the outcome by waiting for a toast or a
 * started intent. Expected SMS codes come from servers.nexmo, keyed by country prefix plus number.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calronix.wtv.mobile.WtvAuthActiviy;
import com.calronix.wtv.mobile.WtvSuggestedCodeActivity;
import com.calronix.wtv.mobile.WtvVerificationActivity;
import com.karumi.dexter.DexterActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * AppTestBase supplies app, servers, launch, open, waitFor and waitForStarted, which every test
 * here relies on.
 */
public class SignUpTest extends AppTestBase {
    /** Opens the verification screen from the auth screen, with location granted and known. */
    protected WtvVerificationActivity openVerification(boolean withLocation) {
        // Both permissions are granted before launch; refusedLocationPermissionClosesTheScreen
        // shows that without them the screen starts a DexterActivity to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled so the screen can receive the fix simulated further down.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.ENGLISH);
        // The code is given lower-case, yet the newPhone test expects "JP" in the started intent's
        // countryCode.
        address.setCountryCode("jp");
        address.setCountryName("Japan");
        address.setLocality("Osaka");
        WtvAuthActiviy auth = launch(WtvAuthActiviy.class);
        auth.findViewById(R.id.chbox_auth_sign_btn).performClick();
        // The auth screen only starts an intent; open turns that intent into a running
        // verification activity.
        WtvVerificationActivity verification = open(shadowOf(auth).getNextStartedActivity(), WtvVerificationActivity.class);
        // The geocoder is a private field of this activity instance, so it is reached by
        // reflection after the activity exists; its shadow answers every location lookup with this
        // one address.
        shadowOf((Geocoder) ReflectionHelpers.getField(verification, "geocoder")).setFromLocation(Collections.singletonList(address));
        // Returning here leaves the screen with no fix at all, which
        // newPhoneWithoutLocationIsToldTheNetworkIsUnstable depends on.
        if (!withLocation) return verification;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.69);
        fix.setLongitude(135.50);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        return verification;
    }

    /**
     * Clicking the country button shows a list dialog and the row is clicked in it: row 0 gives
     * prefix "81" and row 1 gives "82".
     */
    protected void pickCountry(WtvVerificationActivity verification, int row) {
        verification.findViewById(R.id.chbox_verification_phone_country_code_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    /**
     * Types the number and taps send, which starts the code timer and triggers the SMS.
     */
    protected void sendCode(WtvVerificationActivity verification, String phone) {
        ((EditText) verification.findViewById(R.id.chbox_verification_phone_number_edit)).setText(phone);
        verification.findViewById(R.id.chbox_verification_send_code_btn).performClick();
    }

    /**
     * Types the code and taps verify; the outcome shows as a toast or a started activity.
     */
    protected void verify(WtvVerificationActivity verification, String code) {
        ((EditText) verification.findViewById(R.id.chbox_verification_code_edit)).setText(code);
        verification.findViewById(R.id.chbox_verification_verify_btn).performClick();
    }

    @Test
    public void newPhoneVerifiesRegistersWithSuggestedCodeAndLogsIn() {
        WtvVerificationActivity verification = openVerification(true);
        pickCountry(verification, 0);
        assertEquals("81", ((Button) verification.findViewById(R.id.chbox_verification_phone_country_code_btn)).getText().toString());
        sendCode(verification, "9077778888");
        waitFor(() -> app.getString(R.string.code_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Either 05:00 or 04:59 is accepted, because a second may pass between sending and reading
        // the timer.
        assertTrue(((TextView) verification.findViewById(R.id.chbox_verification_left_time_tv)).getText().toString().endsWith("05:00")
                || ((TextView) verification.findViewById(R.id.chbox_verification_left_time_tv)).getText().toString().endsWith("04:59"));
        // The key joins the prefix and the number: "81" + "9077778888" gives "819077778888".
        verify(verification, servers.nexmo.codeSentTo("819077778888"));

        // The extras mix the typed phone with the geocoded country and city, so the injected
        // address must be in place before verify.
        Intent suggested = waitForStarted(verification);
        assertEquals("9077778888", suggested.getStringExtra("phoneNo"));
        assertEquals("81", suggested.getStringExtra("countryNo"));
        assertEquals("JP", suggested.getStringExtra("countryCode"));
        assertEquals("Japan", suggested.getStringExtra("locationCountry"));
        assertEquals("Osaka", suggested.getStringExtra("locationCity"));
        assertEquals("JP", suggested.getStringExtra("phoneCountryCode"));
        WtvSuggestedCodeActivity register = open(suggested, WtvSuggestedCodeActivity.class);
        ((EditText) register.findViewById(R.id.chbox_suggested_code_edit)).setText("JPA001");
        register.findViewById(R.id.chbox_suggested_code_register_btn).performClick();

        WtvAuthActiviy auth = open(waitForStarted(register), WtvAuthActiviy.class);
        // The test expects JPNEW100 to be saved, not the JPA001 that was typed.
        assertEquals("JPNEW100", app.getRecommendCode());
        assertEquals("9077778888", ((TextView) auth.findViewById(R.id.chbox_auth_phone_number_tv)).getText().toString());
        auth.findViewById(R.id.chbox_auth_login_btn).performClick();
        // Login on the auth screen must lead to PlayerActivity to end the sign-up.
        open(waitForStarted(auth), PlayerActivity.class);
    }

    /**
     * Resolves the resource to its text and waits for a toast with exactly that text.
     */
    private void toast(int text) {
        toast(app.getString(text));
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneAndCodeMistakesAreRefusedWithTheirToasts() {
        WtvVerificationActivity verification = openVerification(true);
        // An empty number is refused before any code is sent.
        sendCode(verification, "");
        toast(R.string.input_phone_number_hint);
        // Verifying before any code was sent gives the "send code first" toast.
        verify(verification, "1234");
        toast(R.string.put_phone_number_click_send_code);
        sendCode(verification, "9077778888");
        toast(R.string.code_sent);
        verify(verification, "");
        toast(R.string.input_verification_code);
        // No country was picked here, so the key uses the default prefix "1": "19077778888".
        String code = servers.nexmo.codeSentTo("19077778888");
        // Picks a code that is sure to differ from the real one.
        verify(verification, code.equals("0000") ? "1111" : "0000");
        // The server's error code and description are shown in the toast as they come.
        toast("[CODE] 16\n[DESC] The code provided does not match the expected value");
        // Sending again while the timer runs is refused as a duplicate.
        sendCode(verification, "9077778888");
        toast(R.string.duplicate_authentication);
        // Idling the main looper for five minutes runs the timer out, which blanks the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("", ((TextView) verification.findViewById(R.id.chbox_verification_left_time_tv)).getText().toString());
        // Once the timer has expired, even the right code gives the "send code first" toast.
        verify(verification, code);
        toast(R.string.put_phone_number_click_send_code);
    }

    @Test
    public void knownPhoneIsSavedAndOpensTheAuthScreen() {
        WtvVerificationActivity verification = openVerification(true);
        pickCountry(verification, 0);
        sendCode(verification, "9011112222");
        toast(R.string.code_sent);
        // 9011112222 is a phone the servers already know, so verification goes straight to the
        // auth screen.
        verify(verification, servers.nexmo.codeSentTo("819011112222"));
        open(waitForStarted(verification), WtvAuthActiviy.class);
        // The known phone's recommend code and country prefix are saved to app.
        assertEquals("JPA001", app.getRecommendCode());
        assertEquals("81", app.getCountryNo());
    }

    @Test
    public void newPhoneWithoutLocationIsToldTheNetworkIsUnstable() {
        WtvVerificationActivity verification = openVerification(false);
        pickCountry(verification, 1);
        sendCode(verification, "1099990000");
        toast(R.string.code_sent);
        // Row 1 gives prefix "82", so the key is "821099990000".
        verify(verification, servers.nexmo.codeSentTo("821099990000"));
        // A new phone with no location fix gets the network-unstable toast, the screen closes and
        // no next screen starts.
        toast(R.string.network_unstable);
        assertTrue(verification.isFinishing());
        assertEquals(null, shadowOf(verification).getNextStartedActivity());
    }

    @Test
    public void suggestedCodeMustBeGivenAndKnown() {
        // Opening this screen directly skips the splash, which StartTest shows is what picks the
        // server, so the test picks one itself.
        app.setRandomServiceUrl();
        Intent intent = new Intent(app, WtvSuggestedCodeActivity.class).putExtra("countryNo", "81").putExtra("phoneNo", "9077778888");
        WtvSuggestedCodeActivity register = open(intent, WtvSuggestedCodeActivity.class);
        // An empty code is refused locally.
        register.findViewById(R.id.chbox_suggested_code_register_btn).performClick();
        toast(R.string.input_suggested_code);
        ((EditText) register.findViewById(R.id.chbox_suggested_code_edit)).setText("NOPE01");
        register.findViewById(R.id.chbox_suggested_code_register_btn).performClick();
        // The server's refusal text is toasted as it comes, and nothing is saved.
        toast("Unknown recommend code.");
        assertEquals("", app.getRecommendCode());
    }

    @Test
    public void refusedLocationPermissionClosesTheScreen() {
        // No permissions are granted here, so the screen's first started intent is the permission
        // request.
        WtvVerificationActivity verification = Robolectric.buildActivity(WtvVerificationActivity.class).setup().get();
        Intent dexter = waitForStarted(verification);
        DexterActivity asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both results are -1, PackageManager.PERMISSION_DENIED.
        asking.onRequestPermissionsResult(42, permissions, new int[]{-1, -1});
        // Refusal must finish the verification screen.
        waitFor(verification::isFinishing);
    }
}
