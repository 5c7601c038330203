/*
 * Checks the programme guide and recorded playback. Each test goes from live TV to
 * EpgActivity_ver2, waits for the seven-day date list, picks date 1 and then plays or rejects
 * programmes. Guide entries land in VisionApplication.programs, and the chosen date and programme
 * indexes are kept in VisionApplication, where the tests read them. A recorded programme starts
 * PlayerActivity with isVod set, and the looper is moved forward by minutes to reach a programme's
 * end or a stop point.
 */
package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.calronix.wtv.vos.EpgChannelTimeInfo_v2;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EpgTest extends PlayerTestBase {
    /** From live TV on JP News, opens the guide and picks yesterday. */
    private EpgActivity_ver2 guideOfYesterday() {
        // Japan, country number 81, with key 1 for JP News. Its date 1 holds four programmes.
        return guideOfYesterday("81", "9011112222", KeyEvent.KEYCODE_1, 4);
    }

    /** From live TV on the channel that the key picks, opens the guide and picks yesterday. */
    private EpgActivity_ver2 guideOfYesterday(String countryNo, String phone, int channelKey, int programmes) {
        PlayerActivity player = watch(countryNo, phone);
        key(player, channelKey);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The type button finishes live TV and starts the guide.
        player.findViewById(R.id.willfon_type_btn).performClick();
        assertTrue(player.isFinishing());
        EpgActivity_ver2 epg = open(shadowOf(player).getNextStartedActivity(), EpgActivity_ver2.class);
        ListView dates = (ListView) epg.findViewById(R.id.epg_date_list);
        // Waits until both the programme list and all seven dates are loaded. The highlighted date
        // must match the saved date index.
        waitFor(() -> VisionApplication.programs != null && dates.getCount() == 7);
        assertEquals(VisionApplication.CURRENT_DATE_POSITION, dates.getCheckedItemPosition());
        dates.performItemClick(dates, 1, 1);
        // Picking date 1 reloads the programme list, so the wait is for the new count.
        waitFor(() -> VisionApplication.programs.size() == programmes);
        return epg;
    }

    private ActivityController<PlayerActivity> play(EpgActivity_ver2 epg, int position) {
        ListView programs = (ListView) epg.findViewById(R.id.epg_program_list);
        programs.performItemClick(programs, position, position);
        Intent vod = shadowOf(epg).getNextStartedActivity();
        // setup brings the player to resumed before the wait for playback.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, vod).setup();
        waitUntilPlaying(controller.get());
        return controller;
    }

    @Test
    public void recordedProgrammePlaysAsVodAndBackReturnsToTheGuide() {
        // The test starts from date 0, so the highlighted row checked in the helper is the first
        // one.
        VisionApplication.CURRENT_DATE_POSITION = 0;
        EpgActivity_ver2 epg = guideOfYesterday();
        assertEquals("Night News", VisionApplication.programs.get(0).getTitle());
        ListView programs = (ListView) epg.findViewById(R.id.epg_program_list);
        // Row 2 is Noon News, a recorded entry with seq 1102.
        programs.performItemClick(programs, 2, 2);
        Intent vod = shadowOf(epg).getNextStartedActivity();
        assertTrue(vod.getBooleanExtra("isVod", false));
        assertEquals("Noon News", vod.getStringExtra("title"));
        // The intent carries only the path. The player adds the country's stream server in front,
        // as the later check against servers.base plus /jp shows.
        assertTrue(vod.getStringExtra("streamUrl").startsWith("/vod_playlist.m3u8?ccode=JP&seq=1102&m="));
        // The chosen row is kept so the player can relay to the next programme.
        assertEquals(2, VisionApplication.CURRENT_TIME_POSITION);

        PlayerActivity player = open(vod, PlayerActivity.class);
        waitUntilPlaying(player);
        assertTrue(playing(player).startsWith(servers.base + "/jp/vod_playlist.m3u8?ccode=JP&seq=1102&m="));
        assertEquals("Noon News", text(player, R.id.willfon_channel_program_name_txt));
        assertEquals(View.VISIBLE, player.findViewById(R.id.container_vod).getVisibility());
        assertTrue(exo(player).isCurrentWindowSeekable());
        // Back from VOD returns to the guide instead of exiting.
        player.onBackPressed();
        assertEquals(EpgActivity_ver2.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endOfProgrammeOffersTheRecordedFollowerOrGoesBack() {
        ActivityController<PlayerActivity> morning = play(guideOfYesterday(), 3);
        // Five minutes of looper time carry the row 3 programme past its end, which brings up the
        // relay dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Dialog relay = ShadowDialog.getLatestDialog();
        assertEquals("続きから再生しますか？", ((android.widget.TextView) relay.findViewById(R.id.description_text)).getText().toString());
        relay.findViewById(R.id.yes_text).performClick();
        Intent next = shadowOf(morning.get()).getNextStartedActivity();
        // Rows run from the latest down, with Night News at 0. The follower of row 3 is therefore
        // row 2, Noon News, and the time index moves to 2.
        assertEquals("Noon News", next.getStringExtra("title"));
        assertEquals(2, VisionApplication.CURRENT_TIME_POSITION);
        morning.pause().stop();
        // Stopping after the relay does not mark a VOD as left unfinished.
        assertFalse(app.getExitPlayingVod());

        PlayerActivity noon = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
        waitUntilPlaying(noon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // When Noon News ends, the guide opens straight away, because row 1 after it is not
        // recorded.
        assertEquals(EpgActivity_ver2.class.getName(), shadowOf(noon).getNextStartedActivity().getComponent().getClassName());

        // Row 0 has no later programme, so its end also goes back to the guide.
        PlayerActivity newest = play(guideOfYesterday(), 0).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(EpgActivity_ver2.class.getName(), shadowOf(newest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausedVodOffersToResumeOnTheNextStart() {
        ActivityController<PlayerActivity> vod = play(guideOfYesterday(), 0);
        // Stopping 90 seconds in saves the resume position and the flag for the next start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        vod.pause().stop();
        assertTrue(app.getExitPlayingVod());
        assertTrue(app.getResumeTime() >= 90000);

        // A player built with no intent offers to resume the stopped VOD.
        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        Dialog resume = ShadowDialog.getLatestDialog();
        resume.findViewById(R.id.yes_text).performClick();
        waitUntilPlaying(again);
        // Resuming plays the same row 0 programme, seq 1104, from the saved point onwards.
        assertTrue(playing(again).contains("seq=1104"));
        assertTrue(exo(again).getCurrentPosition() >= 90000);
        assertFalse(app.getExitPlayingVod());

        // This time the offer is declined, so live TV plays instead.
        vod = play(guideOfYesterday(), 0);
        vod.pause().stop();
        PlayerActivity live = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_text).performClick();
        waitUntilPlaying(live);
        assertTrue(playing(live).contains("/live_playlist.m3u8"));
    }

    @Test
    public void pausedPhilippineVodResumesWhereItStopped() {
        // Philippines, country number 63, with key 3. Its date 1 holds a single programme, seq
        // 3101.
        ActivityController<PlayerActivity> vod = play(guideOfYesterday("63", "9177778888", KeyEvent.KEYCODE_3, 1), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        vod.pause().stop();
        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        waitUntilPlaying(again);
        assertTrue(playing(again).contains("seq=3101"));
        assertTrue(exo(again).getCurrentPosition() >= 90000);
    }

    @Test
    public void typeButtonInVodRestartsLive() {
        PlayerActivity vod = play(guideOfYesterday(), 0).get();
        vod.findViewById(R.id.willfon_type_btn).performClick();
        Intent live = shadowOf(vod).getNextStartedActivity();
        assertFalse(live.getBooleanExtra("isVod", false));
        PlayerActivity player = open(live, PlayerActivity.class);
        waitUntilPlaying(player);
        // Live restarts on channel 1 at the zm resolution set for every test.
        assertTrue(playing(player).contains("/live_playlist.m3u8?ccode=JP&cid=1&r=zm"));
    }

    @Test
    public void guideMistakes() {
        EpgActivity_ver2 epg = guideOfYesterday();
        ListView programs = (ListView) epg.findViewById(R.id.epg_program_list);
        // Row 1 is not recorded, so a toast says so and no player starts.
        programs.performItemClick(programs, 1, 1);
        assertEquals(EpgChannelTimeInfo_v2.class, VisionApplication.programs.get(1).getClass());
        waitFor(() -> app.getString(R.string.not_recorded).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(epg).getNextStartedActivity());

        ListView dates = (ListView) epg.findViewById(R.id.epg_date_list);
        // Date 3 has no programmes, so the empty label is shown.
        dates.performItemClick(dates, 3, 3);
        waitFor(() -> VisionApplication.programs.isEmpty());
        assertEquals(View.VISIBLE, epg.findViewById(R.id.epg_empty_tv).getVisibility());

        // With the servers stopped, loading another date fails with the cannot-connect toast.
        servers.stop();
        dates.performItemClick(dates, 1, 1);
        waitFor(() -> app.getString(R.string.can_not_connect_to_server).equals(ShadowToast.getTextOfLatestToast()));
    }
}
