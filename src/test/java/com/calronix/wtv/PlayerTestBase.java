/*
 * Helpers shared by the player tests. watch logs in, opens the PlayerActivity that the login
 * starts, and returns once playback is ready. The other helpers read the activity's private player
 * and playingUrl fields by reflection, send key presses and read view text.
 */
package com.calronix.wtv;

import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.robolectric.util.ReflectionHelpers;

/** Logs in and watches live TV, and reads what the player does. */
public abstract class PlayerTestBase extends AppTestBase {
    protected PlayerActivity watch(String countryNo, String phone) {
        PlayerActivity player = open(waitForStarted(login(countryNo, phone)), PlayerActivity.class);
        waitUntilPlaying(player);
        return player;
    }

    /**
     * Returns the current instance, which changes when the channel changes, so callers read it
     * again instead of caching it.
     */
    protected static SimpleExoPlayer exo(PlayerActivity player) {
        return ReflectionHelpers.getField(player, "player");
    }

    protected static void waitUntilPlaying(PlayerActivity player) {
        // The field can be null while playback restarts, so it is checked before its state is
        // read.
        waitFor(() -> exo(player) != null && exo(player).getPlaybackState() == ExoPlayer.STATE_READY);
    }

    protected static String playing(PlayerActivity player) {
        return ReflectionHelpers.getField(player, "playingUrl");
    }

    protected static void key(PlayerActivity player, int keyCode) {
        // A key press is sent as a down event followed by an up event.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    protected static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
