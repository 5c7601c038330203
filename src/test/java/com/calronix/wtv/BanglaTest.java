/*
 * Drives the Bangladesh player end to end against the test servers. A user with country number 880
 * logs in, the auth screen opens BangladeshPlayerActivity, and each test waits until ExoPlayer is
 * ready. The tests then check channel switching, the on-screen controls, the periodic keep-alive,
 * a refused stream and failures during login. Private fields of the activity are read by
 * reflection. The main looper is moved forward by hand, so timed digit entry and keep-alive
 * callbacks run without real waiting.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calronix.wtv.mobile.WtvAuthActiviy;
import com.calronix.wtv.mobile.WtvSettingActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BanglaTest extends AppTestBase {
    private BangladeshPlayerActivity watch() {
        // Logs in, takes the activity the auth screen starts and requires it to be the Bangladesh
        // player.
        BangladeshPlayerActivity player = open(waitForStarted(login("880", "1755556666")), BangladeshPlayerActivity.class);
        waitUntilPlaying(player);
        return player;
    }

    private static SimpleExoPlayer exo(BangladeshPlayerActivity player) {
        // The field stays null until the activity builds its player, which is why waitUntilPlaying
        // checks it for null first.
        return ReflectionHelpers.getField(player, "player");
    }

    private static void waitUntilPlaying(BangladeshPlayerActivity player) {
        waitFor(() -> exo(player) != null && exo(player).getPlaybackState() == ExoPlayer.STATE_READY);
    }

    /**
     * Sends a key down and then a key up, as a real key press would.
     */
    private static void key(BangladeshPlayerActivity player, int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static String text(BangladeshPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void lineUpPlaysAsGivenAndChangesChannelByKeysAndNumber() {
        BangladeshPlayerActivity player = watch();
        String url = ReflectionHelpers.getField(player, "playingUrl");
        // The line-up URL is played as given, for channel 1 with its key, and no t parameter is
        // added.
        assertTrue(url.startsWith(servers.base + "/bd/live.m3u8?ch=1&k="));
        assertFalse(url.contains("&t="));
        assertEquals("BGD", text(player, R.id.user_language_select_textview));
        assertEquals("001", text(player, R.id.willfon_channel_txt));
        // The channel icon named by the line-up was saved into the app's private files.
        assertTrue(app.getFileStreamPath("5|5.png").exists());
        key(player, KeyEvent.KEYCODE_PAGE_UP);
        key(player, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals("002", text(player, R.id.willfon_channel_txt));
        key(player, KeyEvent.KEYCODE_5);
        // Digits are collected for a few seconds before the switch happens, so the looper is moved
        // 3 s ahead. The digit 5 then lands on 005.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("005", text(player, R.id.willfon_channel_txt));
        // The digit 9 is entered and timed out the same way. The check that follows shows the
        // channel index is left at 2.
        key(player, KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, VisionApplication.CURRENT_CHANNEL_POSITION);
        key(player, KeyEvent.KEYCODE_PAGE_UP);
        // From index 2, the last of the three channels, a single page-up gives 001.
        assertEquals("001", text(player, R.id.willfon_channel_txt));
        // The switch restarts the stream, so the test waits for the ready state before teardown.
        waitUntilPlaying(player);
    }

    @Test
    public void controlsWork() {
        BangladeshPlayerActivity player = watch();
        player.findViewById(R.id.custom_control_channel).performClick();
        PopupWindow strip = ReflectionHelpers.getField(player, "channelPopupWindow");
        ((ViewGroup) ((ViewGroup) strip.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("002", text(player, R.id.willfon_channel_txt));
        assertEquals(View.GONE, player.findViewById(R.id.resolution_select_btn).getVisibility());
        player.findViewById(R.id.custom_control_volum).performClick();
        // The volume control mutes the player, which drives ExoPlayer's volume to exactly 0.
        assertEquals(0f, exo(player).getVolume(), 0f);
        player.findViewById(R.id.lock_imgbtn).performClick();
        // With the screen locked, back shows no exit toast. After unlocking, the first back only
        // asks for a second press.
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.unlock_imgbtn).performClick();
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Press the Back button again to exit.", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.setting_imgbtn).performClick();
        assertEquals(WtvSettingActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepAliveRunsWithoutTheAutoFinishThisUserHasNot() {
        BangladeshPlayerActivity player = watch();
        assertFalse(VisionApplication.AUTO_FINISH);
        Handler keepAlive = ReflectionHelpers.getField(player, "maintainAuthHandler");
        Runnable maintain = ReflectionHelpers.getField(player, "maintainAuth");
        // Each run advances four minutes and then waits for the keep-alive to be posted again. 45
        // runs therefore cover 180 minutes of cycles.
        for (int run = 1; run <= 45; run++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            waitFor(() -> keepAlive.hasCallbacks(maintain));
        }
        // The check counter is back at zero and no dialog with a description text has appeared.
        assertEquals(0, (int) ReflectionHelpers.getField(player, "maintainCheckCnt"));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.description_text));
    }

    @Test
    public void refusedStreamShowsTheAuthDialog() {
        BangladeshPlayerActivity player = watch();
        // The number revoked is the country number 880 followed by the phone, so the next stream
        // request is refused.
        servers.bangla.revoke("8801755556666");
        key(player, KeyEvent.KEYCODE_2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.description_text) != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Authentication failed.", ((TextView) failed.findViewById(R.id.description_text)).getText().toString());
        // Confirming the failure dialog finishes the player.
        failed.findViewById(R.id.yes_text).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void lineUpServerDownOrIconsFailingEndTheLogin() {
        // Dropping file downloads makes the icon download fail, which ends the login with the
        // download-failure toast.
        servers.dropFileDownloads = true;
        WtvAuthActiviy auth = login("880", "1755556666");
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.fail_to_resource_download)));
        assertTrue(auth.isFinishing());

        // With the line-up URL on loopback port 9, the connection fails and the login ends with
        // the cannot-connect toast.
        VisionApplication.CHB_KOREA_URL = "http://127.0.0.1:9";
        auth = login("880", "1755556666");
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.can_not_connect_to_server)));
        assertTrue(auth.isFinishing());
    }
}
