/*
 * Drives a logged-in PlayerActivity with key presses, clicks, touch events and main looper time,
 * then checks the channel position, the URL being played, popups, dialogs and toasts. Each test
 * starts from watch, which returns only once the stream is ready. The activity's private fields
 * are read by reflection. The channel is read from the static
 * VisionApplication.CURRENT_CHANNEL_POSITION, which moves as the player switches channels. Delays
 * such as numeric entry and keep-alive are reached by advancing the Robolectric main looper clock,
 * not by waiting in real time.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calronix.wtv.mobile.WtvAuthActiviy;
import com.calronix.wtv.mobile.WtvSettingActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends PlayerTestBase {
    @Test
    public void pageKeysShowTheGuideThenChangeChannel() {
        PlayerActivity player = watch("81", "9011112222");
        assertTrue(playing(player).contains("cid=100&r=zm"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.channel_guide_imgview).getVisibility());
        assertEquals("127", text(player, R.id.which_server_txt));
        // The first two PAGE_UP presses leave position 0 unchanged, as asserted next. Only the
        // third press moves to position 1, channel 001.
        key(player, KeyEvent.KEYCODE_PAGE_UP);
        key(player, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(0, VisionApplication.CURRENT_CHANNEL_POSITION);
        key(player, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(1, VisionApplication.CURRENT_CHANNEL_POSITION);
        assertEquals("001", text(player, R.id.willfon_channel_txt));
        assertTrue(playing(player).contains("cid=1&r=zm"));
        // Later key presses are sent only after the channel 001 stream is ready.
        waitUntilPlaying(player);
        // PAGE_DOWN steps back and wraps over the four positions: 1 to 0, then 0 to 3.
        key(player, KeyEvent.KEYCODE_PAGE_DOWN);
        key(player, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(3, VisionApplication.CURRENT_CHANNEL_POSITION);
        assertEquals("099", text(player, R.id.willfon_channel_txt));
        // PAGE_UP wraps the other way, from 3 back to 0.
        key(player, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(0, VisionApplication.CURRENT_CHANNEL_POSITION);
    }

    @Test
    public void numericEntryPicksTheChannelByNumberAfterThreeSeconds() {
        PlayerActivity player = watch("81", "9011112222");
        // Digits build a three-character entry shown on screen; the channel does not change until
        // three seconds of looper time pass.
        key(player, KeyEvent.KEYCODE_0);
        key(player, KeyEvent.KEYCODE_0);
        key(player, KeyEvent.KEYCODE_2);
        assertEquals("002", text(player, R.id.input_channel_textview));
        // Advancing the main looper by three seconds acts on the pending entry: 002 selects
        // position 2 and clears the entry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, VisionApplication.CURRENT_CHANNEL_POSITION);
        assertEquals("", text(player, R.id.input_channel_textview));
        // 55 matches no channel in the list of four, so after the same delay the position stays at
        // 2.
        key(player, KeyEvent.KEYCODE_5);
        key(player, KeyEvent.KEYCODE_5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, VisionApplication.CURRENT_CHANNEL_POSITION);
    }

    @Test
    public void channelGridOnTheFirstChannelAndStripPopupsChooseTheChannel() {
        PlayerActivity player = watch("81", "9011112222");
        player.findViewById(R.id.imageView_allChannel).performClick();
        PopupWindow grid = ReflectionHelpers.getField(player, "allChannelPopupWindow");
        // The grid's first row sits two levels below the popup's root view.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) grid.getContentView()).getChildAt(0)).getChildAt(0);
        // On the first channel the first row holds three cells, and its third cell selects
        // position 3, one past its index.
        assertEquals(3, row.getChildCount());
        row.getChildAt(2).performClick();
        assertEquals(3, VisionApplication.CURRENT_CHANNEL_POSITION);
        assertEquals("099", text(player, R.id.willfon_channel_txt));
        assertTrue(playing(player).contains("cid=99&r=zm"));

        player.findViewById(R.id.custom_control_channel).performClick();
        PopupWindow strip = ReflectionHelpers.getField(player, "channelPopupWindow");
        // Strip icons map straight to positions: of four icons, index 2 selects position 2, and
        // the popup closes after the choice.
        ViewGroup icons = (ViewGroup) ((ViewGroup) strip.getContentView()).getChildAt(0);
        assertEquals(4, icons.getChildCount());
        icons.getChildAt(2).performClick();
        assertEquals(2, VisionApplication.CURRENT_CHANNEL_POSITION);
        assertFalse(strip.isShowing());
    }

    @Test
    public void languagePopupNeedsBothServicesAndRefetchesTheList() {
        PlayerActivity jpOnly = watch("81", "9011112222");
        jpOnly.findViewById(R.id.user_language_select_textview).performClick();
        // A user with only the JP service gets no language popup, so the field stays null.
        assertNull(ReflectionHelpers.getField(jpOnly, "languagePopupWindow"));

        // servers.api is given a service status for a second user before that user logs in; the
        // player then labels the language KOR and plays the KR list from cid=0.
        servers.api.setServiceStatus("82", "1033334444", 1, 100);
        PlayerActivity player = watch("82", "1033334444");
        assertEquals("KOR", text(player, R.id.user_language_select_textview));
        assertTrue(playing(player).contains("/kr/live_playlist.m3u8?ccode=KR&cid=0"));
        player.findViewById(R.id.user_language_select_textview).performClick();
        PopupWindow languages = ReflectionHelpers.getField(player, "languagePopupWindow");
        // The popup hides the PHI choice for this user.
        assertEquals(View.GONE, languages.getContentView().findViewById(R.id.user_language_select_popup_phi).getVisibility());
        languages.getContentView().findViewById(R.id.user_language_select_popup_jpn).performClick();
        // Picking JPN refetches the channel list, so the test waits for the JP stream instead of
        // asserting at once; afterwards the stored language is JP and the list holds four
        // channels.
        waitFor(() -> playing(player).contains("/jp/live_playlist.m3u8?ccode=JP&cid=100"));
        assertEquals("JP", app.getUserLanguage());
        assertEquals("JPN", text(player, R.id.user_language_select_textview));
        assertEquals(4, VisionApplication.channelInfos.size());
    }

    @Test
    public void muteCarriesOverAndLockBlocksBack() {
        PlayerActivity player = watch("81", "9011112222");
        // On the default screen size the resize toggle is hidden; wideScreensGetTheWideFitToggle
        // covers wide screens.
        assertEquals(View.GONE, player.findViewById(R.id.resolution_select_btn).getVisibility());
        player.findViewById(R.id.custom_control_volum).performClick();
        assertEquals(0f, exo(player).getVolume(), 0f);
        // Two PAGE_DOWNs change channel and build a new SimpleExoPlayer, so the field is read
        // again; volume 0 must carry over to the new instance.
        SimpleExoPlayer before = exo(player);
        key(player, KeyEvent.KEYCODE_PAGE_DOWN);
        key(player, KeyEvent.KEYCODE_PAGE_DOWN);
        assertNotSame(before, exo(player));
        assertEquals(0f, exo(player).getVolume(), 0f);

        SimpleExoPlayerView view = (SimpleExoPlayerView) player.findViewById(R.id.player_view);
        // Locking turns off the controller and shows the unlock button. While locked, back shows
        // no toast, which is checked by comparing the toast count before and after idling the
        // looper.
        player.findViewById(R.id.lock_imgbtn).performClick();
        assertFalse(view.getUseController());
        assertEquals(View.VISIBLE, player.findViewById(R.id.unlock_imgbtn).getVisibility());
        int toasts = ShadowToast.shownToastCount();
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Unlocking turns the controller back on and shows it at once.
        player.findViewById(R.id.unlock_imgbtn).performClick();
        assertTrue(view.getUseController());
        assertTrue(view.getController().isVisible());

        // Once unlocked, the first back press only shows the asserted toast and leaves the
        // activity running.
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("終了する場合は、もう一度 戻るボタンを押してください。", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void controllerShowsTheProgrammeAndNoticeAndSettings() {
        // In landscape, channel 1 is picked with a digit and three seconds of looper time. The
        // controller is then shown, and the test waits for the programme title to load.
        PlayerActivity player = watch("81", "9011112222");
        key(player, KeyEvent.KEYCODE_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntilPlaying(player);
        ((SimpleExoPlayerView) player.findViewById(R.id.player_view)).showController();
        waitFor(() -> text(player, R.id.willfon_channel_program_name_txt).equals("News All Day"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.channel_guide_imgview).getVisibility());
        View settings = player.findViewById(R.id.setting_imgbtn);
        // The settings button is hit with a real down and up pair at its centre. The centre is the
        // window position from getLocationInWindow plus half the width and height. The touch
        // therefore passes through the decor view's dispatch and the landscape layout instead of
        // performClick.
        int[] at = new int[2];
        settings.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            player.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + settings.getWidth() / 2f, at[1] + settings.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The touch must have started the settings screen.
        assertEquals(WtvSettingActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each run advances the main looper by four minutes to fire the keep-alive, then waits until
     * maintainAuth is posted again, so the next run starts from a freshly scheduled callback.
     * Returns the latest dialog, which is the prompt shown after enough runs.
     */
    private Dialog runKeepAlive(PlayerActivity player, int runs) {
        Handler keepAlive = ReflectionHelpers.getField(player, "maintainAuthHandler");
        Runnable maintain = ReflectionHelpers.getField(player, "maintainAuth");
        for (int run = 1; run <= runs; run++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            waitFor(() -> keepAlive.hasCallbacks(maintain));
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void keepAliveRunsEveryFourMinutesAndAsksAfterThreeHours() {
        PlayerActivity player = watch("81", "9011112222");
        // 45 runs of four minutes make 180 minutes, or three hours, after which the dialog
        // appears; its yes text is asserted.
        Dialog ask = runKeepAlive(player, 45);
        assertEquals("視聴を続ける。", ((TextView) ask.findViewById(R.id.yes_text)).getText().toString());
        ask.findViewById(R.id.yes_text).performClick();
        // Answering yes and letting 30 seconds pass keeps the activity running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(player.isFinishing());
        // Another three hours brings a new dialog object; leaving it unanswered for 30 seconds
        // finishes the activity.
        assertNotSame(ask, runKeepAlive(player, 45));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(player.isFinishing());
    }

    @Test
    public void failedKeepAliveShowsItsMessageAndStops() {
        PlayerActivity player = watch("81", "9011112222");
        // With the user's sessions revoked on servers.api, the next four-minute keep-alive fails.
        // Its message is shown as a toast and maintainAuth is no longer scheduled.
        servers.api.revokeSessions("81", "9011112222");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        waitFor(() -> ShadowToast.showedToast("Your session has ended. Sign in again."));
        Handler keepAlive = ReflectionHelpers.getField(player, "maintainAuthHandler");
        assertFalse(keepAlive.hasCallbacks(ReflectionHelpers.getField(player, "maintainAuth")));
    }

    @Test
    @Config(qualifiers = "w820dp-h400dp")
    public void wideScreensGetTheWideFitToggle() {
        // On an 820dp-wide screen the toggle is visible, and each click flips the view between
        // fixed-width and fit resize modes.
        PlayerActivity player = watch("81", "9011112222");
        SimpleExoPlayerView view = (SimpleExoPlayerView) player.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, player.findViewById(R.id.resolution_select_btn).getVisibility());
        player.findViewById(R.id.resolution_select_btn).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, view.getResizeMode());
        player.findViewById(R.id.resolution_select_btn).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
    }

    @Test
    public void refusedStreamShowsTheAuthDialogOnceAndRestartsPlayback() {
        PlayerActivity player = watch("81", "9011112222");
        // With the session revoked, choosing channel 1 leads to the auth failure dialog.
        servers.api.revokeSessions("81", "9011112222");
        SimpleExoPlayer before = exo(player);
        key(player, KeyEvent.KEYCODE_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.description_text) != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("認証に失敗し", ((TextView) failed.findViewById(R.id.description_text)).getText().toString());
        // The instance read after the dialog appears is the baseline, so the wait passes only once
        // playback has been rebuilt with another non-null player.
        SimpleExoPlayer restarted = exo(player);
        waitFor(() -> exo(player) != restarted && exo(player) != null);
        assertNotSame(before, exo(player));
        // Exactly one shown dialog has a description text, so the failure dialog appears only once
        // even though playback restarts.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.description_text) != null).count());
        // The yes button on this dialog finishes the activity.
        failed.findViewById(R.id.yes_text).performClick();
        assertTrue(player.isFinishing());
    }
}
