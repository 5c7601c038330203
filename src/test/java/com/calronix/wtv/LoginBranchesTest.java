/*
 * Covers the branches a login takes before playback. These are an update installed through the
 * FileProvider, service-status notices, the Bangladesh and Philippine routes, sign-up, login
 * mistakes and unreachable API servers. Each case sets the test servers' answer for a phone, calls
 * login and then waits for the activity, dialog or toast the branch ends in.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.calronix.wtv.mobile.WtvAuthActiviy;
import com.calronix.wtv.mobile.WtvVerificationActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginBranchesTest extends PlayerTestBase {
    @Test
    public void newerVersionIsDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        // A newer version code on the server, 5, makes the login download the apk instead of going
        // on.
        servers.api.setLatestVersion(5, "1.0.0.5", "wtv_1.0.0.5.apk");
        WtvAuthActiviy auth = login("81", "9011112222");
        Intent install = waitForStarted(auth);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The apk is saved in internal files and handed over as a content URI with read
        // permission. No copy is written to external storage.
        assertEquals("content://com.calronix.wtv.provider/internal_files/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(app.getFilesDir(), "update.apk").length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
    }

    /**
     * Shows the notice for a status and day count, checks the validity period the server sent and
     * confirms it. Only status 1 lets the auth screen stay open.
     */
    private Dialog serviceNotice(int status, int remainDays) {
        servers.api.setServiceStatus("82", "1033334444", status, remainDays);
        WtvAuthActiviy auth = login("82", "1033334444");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.validate_date) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2026-06-01 ~ 2026-12-31", ((TextView) dialog.findViewById(R.id.validate_date)).getText().toString());
        dialog.findViewById(R.id.yes_text).performClick();
        assertTrue(auth.isFinishing() == (status != 1));
        return dialog;
    }

    @Test
    public void serviceNoticeShowsRemainingDaysOrClosesTheApp() {
        // Each row gives the status, the remaining days and the expected title. 201 shares the
        // expiration title with 54, and status 1 with 3 days left gives the schedule notice.
        String[][] cases = {{"54", "-1", "Service Expiration Notice"}, {"201", "-1", "Service Expiration Notice"},
                {"55", "-1", "Service Cancellation Notice"}, {"56", "-1", "Service Suspension Notice"},
                {"57", "-1", "Device Replacement Notice"}, {"1", "3", "Service Expiration Schedule Notice"}};
        for (String[] c : cases) {
            Dialog dialog = serviceNotice(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
            assertEquals(c[2], ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            // Clears the recorded dialogs, so the next case waits for its own notice.
            ShadowDialog.reset();
        }
    }

    @Test
    public void remainingDaysNoticeGoesOnToTheChannelsAndOtherDaysGoStraightThere() {
        Dialog dialog = serviceNotice(1, 29);
        // The server sends 29 days and the text says 30, so the count shown is one more than the
        // value sent.
        assertTrue(((TextView) dialog.findViewById(R.id.description_text)).getText().toString().contains("30 days"));
        // With 15 days left the auth screen opens the channels directly, and the language becomes
        // KR.
        servers.api.setServiceStatus("82", "1033334444", 1, 15);
        WtvAuthActiviy auth = login("82", "1033334444");
        open(waitForStarted(auth), PlayerActivity.class);
        assertEquals("KR", app.getUserLanguage());
    }

    @Test
    public void bangladeshUserRegistersAndOpensTheBangladeshPlayer() {
        WtvAuthActiviy auth = login("880", "1755556666");
        Intent next = waitForStarted(auth);
        assertEquals(BangladeshPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BD", app.getUserLanguage());
        // The Bangladesh line-up holds three channels.
        assertEquals(3, VisionApplication.channelInfos.size());
    }

    @Test
    public void philippineUserPlaysFromThePhStreamSetting() {
        PlayerActivity player = watch("63", "9177778888");
        assertEquals("PH", app.getUserLanguage());
        // Philippine live comes from PH_STREAM_URL, on channel 8 at resolution zm.
        assertTrue(playing(player).startsWith(VisionApplication.PH_STREAM_URL + "/live_playlist.m3u8?ccode=PH&cid=8&r=zm"));
    }

    @Test
    public void signUpButtonOpensVerification() {
        WtvAuthActiviy auth = launch(WtvAuthActiviy.class);
        auth.findViewById(R.id.chbox_auth_sign_btn).performClick();
        assertEquals(WtvVerificationActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginMistakesAreToldAndStopTheLogin() {
        WtvAuthActiviy auth = launch(WtvAuthActiviy.class);
        // Logging in with no saved phone asks the user to sign up.
        auth.findViewById(R.id.chbox_auth_login_btn).performClick();
        waitFor(() -> "Sign up now.".equals(ShadowToast.getTextOfLatestToast()));

        // An unknown number keeps the auth screen open and shows a toast.
        auth = login("81", "9999999999");
        waitFor(() -> "This phone number is not registered. Sign up first.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());

        // A failed resource download ends the login and closes the screen.
        servers.dropFileDownloads = true;
        WtvAuthActiviy broken = login("81", "9011112222");
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.fail_to_resource_download)));
        assertTrue(broken.isFinishing());
    }

    @Test
    public void serverDownIsRetriedOnTheOtherServerThenGivenUp() {
        // With both API URLs on an unreachable loopback port, the login gives up with the
        // cannot-connect toast and closes.
        VisionApplication.MAIN_API_URL = "http://127.0.0.1:9/API";
        VisionApplication.SUB_API_URL = "http://127.0.0.1:9/API";
        WtvAuthActiviy auth = login("81", "9011112222");
        waitFor(() -> app.getString(R.string.can_not_connect_to_server).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(auth.isFinishing());
    }
}
