/*
 * Logs in with country number 81 and a phone number, opens the PlayerActivity that the login
 * starts, and checks four things: four channels were loaded, a channel icon and a guide image were
 * saved in app storage, the JP live URL for cid=100 is the one playing, and the player reaches the
 * ready state.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTestBase {
    @Test
    public void loginDownloadsChannelsAndPlaysTheFirstChannel() {
        PlayerActivity player = open(waitForStarted(login("81", "9011112222")), PlayerActivity.class);

        assertEquals(4, VisionApplication.channelInfos.size());
        assertTrue(app.getFileStreamPath("1|jp_news.png").exists());
        assertTrue(app.getFileStreamPath("jp_guide_2.png").exists());
        String url = ReflectionHelpers.getField(player, "playingUrl");
        assertEquals(servers.base + "/jp/live_playlist.m3u8?ccode=JP&cid=100&r=zm", url);
        SimpleExoPlayer exo = ReflectionHelpers.getField(player, "player");
        waitFor(() -> exo.getPlaybackState() == ExoPlayer.STATE_READY);
    }
}
