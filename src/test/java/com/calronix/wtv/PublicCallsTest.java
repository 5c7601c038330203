/*
 * Calls the app's helpers and screens directly, without the player. It covers the ID screen and
 * what it stores, the installer's package checks and intents, the trace mailer, device detection,
 * URL builders, HTTP requests to servers.api, and the application's resolution checks and clear.
 * Several tests set up a plain Activity to receive the intents started. Others set static
 * VisionApplication fields before calling builders that read them.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calronix.wtv.mobile.AuthMobileActivity;
import com.calronix.wtv.net.HttpManager;
import com.calronix.wtv.net.MakePlaybackUrl;
import com.calronix.wtv.utils.DeviceInfo;
import com.calronix.wtv.utils.ExceptionReporter;
import com.calronix.wtv.utils.Installer;
import com.calronix.wtv.utils.RemoteController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PublicCallsTest extends AppTestBase {
    /**
     * Sets up the screen, fills both fields and the save box, and submits. The controller is
     * returned so callers can pause the screen or read its result.
     */
    private ActivityController<AuthMobileActivity> idScreen(String id, String pass, boolean save) {
        ActivityController<AuthMobileActivity> controller = Robolectric.buildActivity(AuthMobileActivity.class).setup();
        AuthMobileActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.id_edit)).setText(id);
        ((EditText) screen.findViewById(R.id.pass_edit)).setText(pass);
        ((CheckBox) screen.findViewById(R.id.save_check)).setChecked(save);
        screen.findViewById(R.id.auth_confirm_btn).performClick();
        return controller;
    }

    @Test
    public void idScreenReturnsAndRemembersTheIdAndPassword() {
        // A valid submit returns RESULT_OK with id and pass extras; with save checked, a newly
        // opened screen has the ID filled in.
        AuthMobileActivity screen = idScreen("krb002", "secret2", true).pause().get();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("krb002", shadowOf(screen).getResultIntent().getStringExtra("id"));
        assertEquals("secret2", shadowOf(screen).getResultIntent().getStringExtra("pass"));
        AuthMobileActivity again = Robolectric.buildActivity(AuthMobileActivity.class).setup().get();
        assertEquals("krb002", ((EditText) again.findViewById(R.id.id_edit)).getText().toString());

        // Submitting with save unchecked leaves the stored ID and password empty.
        idScreen("krb002", "secret2", false).pause();
        assertEquals("", app.getId());
        assertEquals("", app.getPass());

        // An empty password shows a toast, and the screen stays open with no result.
        ActivityController<AuthMobileActivity> empty = idScreen("krb002", "", true);
        assertEquals("Insert ID and Password", waitForToast());
        assertFalse(empty.get().isFinishing());
        assertNull(shadowOf(empty.get()).getResultIntent());
    }

    /**
     * Polls until any toast has been shown, then returns the latest toast's text.
     */
    private static String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void installerFindsUnwantedPackagesAndAsksToInstallOrRemove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installer is held in a static field; clearing it makes getManager build a new one bound
        // to this activity, so that its intents are recorded here.
        ReflectionHelpers.setStaticField(Installer.class, "manager", null);
        Installer installer = Installer.getManager(activity);
        // With no unwanted package installed the check returns null; once one is installed, it
        // returns that package name.
        assertNull(installer.hasGarbagePackages());
        PackageInfo unwanted = new PackageInfo();
        unwanted.packageName = "com.mahfuz.jvod";
        shadowOf(app.getPackageManager()).installPackage(unwanted);
        assertTrue(installer.getPackages().contains("com.mahfuz.jvod"));
        assertEquals("com.mahfuz.jvod", installer.hasGarbagePackages());
        // Removal starts the uninstall activity for result with a package: URI. Install starts an
        // activity for result with the given content URI and a read grant on it.
        installer.deletePackage("com.mahfuz.jvod");
        org.robolectric.shadows.ShadowActivity.IntentForResult remove = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Installer.REQUEST_UNINSTALL_CODE, remove.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, remove.intent.getAction());
        assertEquals("package:com.mahfuz.jvod", remove.intent.getDataString());
        installer.installPackage("content://com.calronix.wtv.provider/internal_files/update.apk");
        org.robolectric.shadows.ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Installer.REQUEST_INSTALL_CODE, install.requestCode);
        assertEquals("content://com.calronix.wtv.provider/internal_files/update.apk", install.intent.getDataString());
        assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void exceptionReporterMailsTheSavedTraceOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The trace is written to the app's stack.trace file, which report reads.
        try (FileOutputStream out = activity.openFileOutput("stack.trace", 0)) {
            out.write("java.lang.IllegalStateException: boom\n\tat x.y(z)\n".getBytes());
        }
        new ExceptionReporter(activity).report();
        // The mail is wrapped in a chooser, so the mail intent itself is the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom\n\tat x.y(z)"));
        // report deletes the file, so a second report mails only the fixed prefix with no trace.
        assertFalse(activity.getFileStreamPath("stack.trace").exists());
        new ExceptionReporter(activity).report();
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Mail this to developer@mail.example: \n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceInfoDetectsSetTopBoxesAndReadsTheMac() throws Exception {
        File eth0 = new File("/sys/class/net/eth0/address");
        // The expected wired MAC is read from the same sysfs file, or is empty when that file
        // cannot be read, so the test holds with or without eth0.
        String mac = eth0.canRead() ? new String(Files.readAllBytes(Paths.get(eth0.getPath()))).trim() : "";
        DeviceInfo info = DeviceInfo.getInfo(app);
        assertEquals(mac, info.getMacAddress());
        // The wifi MAC may be empty or the fixed 02:00:00:00:00:00 that Android reports; both
        // pass.
        assertEquals("", info.getWifiMacAddress().replace("02:00:00:00:00:00", ""));
        // Set-top box and remote-control detection follow Build.MODEL at each call: a model
        // containing rk3288 counts, while a phone model does not.
        ShadowBuild.setModel("rk3288 box");
        assertTrue(info.isSettopBox());
        assertTrue(info.hasRemoteController());
        ShadowBuild.setModel("Pixel 8");
        assertFalse(info.isSettopBox());
        assertFalse(info.hasRemoteController());
    }

    @Test
    public void playbackUrlsAndRemoteKeys() {
        // The builders read these static bases, so they are set first.
        VisionApplication.PLAY_URL = "http://play";
        VisionApplication.PlayUrlInfos.playUrl_kr_vod = "http://kr";
        VisionApplication.PlayUrlInfos.playUrl_jp_vod = "http://jp";
        assertEquals("http://play/vod_playlist.m3u8?ccode=JP&seq=7", MakePlaybackUrl.getVod("JP", 7));
        // getVod_Ver2 picks the base by country, accepts lowercase kr, keeps the code as given in
        // ccode, and returns an empty string for PH.
        assertEquals("http://kr/vod_playlist.m3u8?ccode=kr&seq=7", MakePlaybackUrl.getVod_Ver2("kr", 7));
        assertEquals("http://jp/vod_playlist.m3u8?ccode=JP&seq=7", MakePlaybackUrl.getVod_Ver2("JP", 7));
        assertEquals("", MakePlaybackUrl.getVod_Ver2("PH", 7));
        // getVod_Ver3 returns only a path: the set-top playlist for PH and the plain one for CN.
        assertEquals("/vod_playlist_settop.m3u8?ccode=PH&seq=7", MakePlaybackUrl.getVod_Ver3("PH", 7));
        assertEquals("/vod_playlist.m3u8?ccode=CN&seq=7", MakePlaybackUrl.getVod_Ver3("CN", 7));
        assertEquals("http://play/live_playlist.m3u8?ccode=KR&cid=12&r=hd", MakePlaybackUrl.getLive("KR", "12", "hd"));
        // Digit keys map to their digit; any other key gives an empty string.
        assertEquals("7", RemoteController.converToString(KeyEvent.KEYCODE_7));
        assertEquals("", RemoteController.converToString(KeyEvent.KEYCODE_A));
    }

    @Test
    public void httpManagerRequestsCarryWhatTheServerNeeds() throws Exception {
        // The service URL is set before the first request.
        app.setRandomServiceUrl();
        HttpManager http = HttpManager.getManager(app);
        JSONObject signedIn = new JSONObject(http.requestAuth(VisionApplication.ServerUrl.GET_AUTH_INFO, "krb002", "secret2"));
        // servers.api answers status 1 with a token for the right password and status 21 for a
        // wrong one.
        assertEquals(1, signedIn.getInt("status"));
        assertEquals(21, new JSONObject(http.requestAuth(VisionApplication.ServerUrl.GET_AUTH_INFO, "krb002", "wrong")).getInt("status"));
        // The EPG request needs the token, so it is stored first.
        VisionApplication.TOKEN = signedIn.getString("token");
        // Yesterday is now minus 86,400,000 ms (24 × 60 × 60 × 1000), formatted as yyyyMMdd in the
        // default time zone.
        String yesterday = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        JSONArray epg = new JSONObject(http.requestEpgInfos(VisionApplication.ServerUrl.GET_EPG_INFO, "kr-news", yesterday)).getJSONArray("epg_infos");
        assertEquals("KR Morning", epg.getJSONObject(0).getString("title"));
        // A path the server does not have gives the HTTP status code as the result string.
        assertEquals("404", http.requestMetaInfo(servers.base + "/nowhere", "kr-news", "ZM"));
        // The URL already has a query, so the MAC and token are appended with & as m and t.
        assertEquals("http://x/a.m3u8?q=1&m=" + VisionApplication.MAC + "&t=" + VisionApplication.TOKEN, http.addTagToM3u8("http://x/a.m3u8?q=1"));
    }

    @Test
    public void resolutionsFollowTheUserCountryAndClearForgetsEverything() throws Exception {
        // Only the JP HD and KR vod_zm bases are set. So uppercase HD passes for JP, vod_zm passes
        // for KR, and nothing passes for BD.
        VisionApplication.PlayUrlInfos.playUrl_jp_hd = "http://jp";
        VisionApplication.PlayUrlInfos.playUrl_kr_vod_zm = "http://kr";
        app.setUserLanguage("JP");
        assertTrue(app.isAvailableResolution("HD"));
        assertFalse(app.isAvailableResolution("fhd"));
        app.setUserLanguage("KR");
        assertTrue(app.isAvailableResolution("vod_zm"));
        assertFalse(app.isAvailableResolution("hd"));
        app.setUserLanguage("BD");
        assertFalse(app.isAvailableResolution("hd"));

        // clear empties the phone number, resets the language to JP, and deletes stored icon files
        // such as 1|icon.png.
        app.setPhoneNumber("9011112222");
        new FileOutputStream(app.getFileStreamPath("1|icon.png")).close();
        app.clear();
        assertEquals("", app.getPhoneNumber());
        assertEquals("JP", app.getUserLanguage());
        assertFalse(app.getFileStreamPath("1|icon.png").exists());
    }
}
