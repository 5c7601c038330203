/*
 * Opens the settings, share and QR code screens, either from the player's settings button or by
 * intent. It checks their texts, the share intent each button starts, and saving and opening the
 * QR image. Facebook SDK background work goes into a list that is never run, so the Facebook
 * button can start FacebookActivity without network use. The QR tests check the saved file under
 * DCIM and the content URI that opens it.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.calronix.wtv.mobile.WtvQrcodeActiviy;
import com.calronix.wtv.mobile.WtvSettingActivity;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends PlayerTestBase {
    /**
     * Receives each task the Facebook SDK hands to its executor; the tasks are kept and never run.
     */
    private final List<Runnable> facebookWork = new ArrayList<>();
    private static final String SHARE_URL = "http://appshare.example/app/download.html?recom_code=JPA001";

    @Before
    public void keepFacebookOffTheNetwork() {
        FacebookSdk.setExecutor(facebookWork::add);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * Logs in, clicks the player's settings button, and opens the settings screen from the intent
     * it started.
     */
    private WtvSettingActivity settings() {
        PlayerActivity player = watch("81", "9011112222");
        player.findViewById(R.id.setting_imgbtn).performClick();
        return open(shadowOf(player).getNextStartedActivity(), WtvSettingActivity.class);
    }

    /**
     * Works like PlayerTestBase.text, but for any activity.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowCodeAndVersionAndShareEveryWay() {
        WtvSettingActivity settings = settings();
        // The logged-in user's recommend code is JPA001, and the version line adds a
        // latest-version note.
        assertEquals("My recommend code:  JPA001", text(settings, R.id.chbox_setting_suggested_code_tv));
        assertEquals("1.0.0.4(latest version)", text(settings, R.id.chbox_setting_app_version_tv));

        // A messages app with a SENDTO smsto filter is registered, so the share dialog's message
        // intent resolves to it.
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Compose");
        IntentFilter smsto = new IntentFilter(Intent.ACTION_SENDTO);
        smsto.addCategory(Intent.CATEGORY_DEFAULT);
        smsto.addDataScheme("smsto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, smsto);
        settings.findViewById(R.id.chbox_setting_share_channel_box_ll).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.chbox_share_message_btn).performClick();
        // Each share button starts a chooser, and the wrapped intent carries the share link: as
        // sms_body for messages, as EXTRA_TEXT for mail and for more.
        Intent sms = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(messages, app.getPackageManager().resolveActivity(sms, 0).activityInfo.getComponentName());
        assertEquals(SHARE_URL, sms.getStringExtra("sms_body"));
        share.findViewById(R.id.chbox_share_email_btn).performClick();
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", email.getDataString());
        assertEquals(SHARE_URL, email.getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.chbox_share_more_btn).performClick();
        Intent more = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals(SHARE_URL, more.getStringExtra(Intent.EXTRA_TEXT));
        // With SDK work queued, the Facebook button only starts FacebookActivity.
        share.findViewById(R.id.chbox_share_facebook_btn).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        share.findViewById(R.id.chbox_share_close_btn).performClick();
        assertFalse(share.isShowing());

        settings.findViewById(R.id.chbox_setting_back_btn).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void qrCodeIsSizedToItsBoxAndDownloadedAndOpened() {
        // Robolectric's external storage root and its DCIM folder differ; a device's do not.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        WtvSettingActivity settings = settings();
        settings.findViewById(R.id.chbox_setting_qr_code_ll).performClick();
        WtvQrcodeActiviy qr = open(shadowOf(settings).getNextStartedActivity(), WtvQrcodeActiviy.class);
        android.view.View box = qr.findViewById(R.id.chbox_qr_code_content_rl);
        // The QR bitmap is 70% of the shorter side of its box, truncated, so a 400 by 300 box
        // gives 210.
        int expected = (int) (Math.min(box.getWidth(), box.getHeight()) * 0.7);
        assertTrue(expected > 0);
        ImageView image = (ImageView) qr.findViewById(R.id.chbox_qr_code_iv);
        assertEquals(expected, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Download saves wtv_qrcode.png under DCIM, then shows an AlertDialog offering to open it.
        qr.findViewById(R.id.chbox_qr_code_download_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "wtv_qrcode.png");
        assertTrue(saved.length() > 0);
        AlertDialog open = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative closes the dialog and starts nothing. The dialog is then reshown to test
        // positive, which views the file through the app's provider URI with a read grant.
        open.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(open.isShowing());
        assertNull(shadowOf(qr).getNextStartedActivity());
        open.show();
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.calronix.wtv.provider/dcim/wtv_qrcode.png", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Share shows a dialog, and confirm finishes the QR screen.
        qr.findViewById(R.id.chbox_qr_code_share_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        qr.findViewById(R.id.chbox_qr_code_confirm_btn).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void withoutARecommendCodeTheScreensShareTheBareUrl() {
        // Opened by intent without a login, the screen shows an empty code, and the shared link
        // ends with an empty recom_code value.
        WtvSettingActivity settings = open(new Intent(app, WtvSettingActivity.class), WtvSettingActivity.class);
        assertEquals("My recommend code:  ", text(settings, R.id.chbox_setting_suggested_code_tv));
        settings.findViewById(R.id.chbox_setting_share_channel_box_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chbox_share_message_btn).performClick();
        Intent sms = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://appshare.example/app/download.html?recom_code=", sms.getStringExtra("sms_body"));
    }

    @Test
    public void failedQrSaveIsToldAndOffersNothingToOpen() {
        // A directory is created at the image's own path, so saving the file there fails.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "wtv_qrcode.png").mkdirs());
        WtvQrcodeActiviy qr = open(new Intent(app, WtvQrcodeActiviy.class), WtvQrcodeActiviy.class);
        qr.findViewById(R.id.chbox_qr_code_download_btn).performClick();
        // The failure shows the try-again toast, and once the save's background work has ended, no
        // dialog is showing.
        waitFor(() -> app.getString(R.string.try_again_later).equals(ShadowToast.getTextOfLatestToast()));
        waitForBackgroundWork();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
