/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps what it is asked (source, play/pause, position, volume) and loads the playlist once:
 * success means ready and a first frame, a failed load a source error. Nothing is rendered; the
 * position runs on the clock while playing, and a finished playlist ends at its duration.
 */
public class SimpleExoPlayer implements ExoPlayer {
    public @interface ExtensionRendererMode {
    }

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endOfSource = () -> {
        this.positionMs = this.durationMs;
        this.playingSinceMs = -1;
        setState(STATE_ENDED);
    };
    private VideoRendererEventListener videoDebugListener;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private long positionMs;
    private long playingSinceMs = -1;
    private long durationMs = C.TIME_UNSET;
    private int generation;

    /**
     * The track selector is ignored here; the library's player uses it to choose which tracks to
     * play.
     */
    SimpleExoPlayer(MappingTrackSelector trackSelector) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int current = ++generation;
        if (resetPosition) positionMs = 0;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        for (EventListener l : listeners) l.onLoadingChanged(true);
        ((HlsMediaSource) mediaSource).prepareSource(new HlsMediaSource.Callback() {
            @Override
            public void onPrepared(long duration) {
                if (current != generation) return;
                durationMs = duration;
                for (EventListener l : listeners) l.onLoadingChanged(false);
                setState(STATE_READY);
                // This fires as soon as the playlist loads and passes a null surface, whereas the
                // library reports the first frame once one is drawn to a surface.
                if (videoDebugListener != null) videoDebugListener.onRenderedFirstFrame(null);
            }

            @Override
            public void onError(IOException error) {
                if (current != generation) return;
                for (EventListener l : listeners) l.onLoadingChanged(false);
                setState(STATE_IDLE);
                ExoPlaybackException e = ExoPlaybackException.createForSource(error);
                for (EventListener l : listeners) l.onPlayerError(e);
            }
        });
    }

    public int getPlaybackState() {
        return state;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        updateClock();
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long ms) {
        positionMs = Math.max(0, durationMs == C.TIME_UNSET ? ms : Math.min(ms, durationMs));
        // Leaving the ended state here notifies no listener, while the library goes through
        // buffering and reports each state change.
        if (state == STATE_ENDED) state = STATE_READY;
        updateClock();
        for (EventListener l : listeners) l.onPositionDiscontinuity();
    }

    public void seekTo(int windowIndex, long ms) {
        // The window index is ignored and an unset time seeks to 0, where the library would seek
        // to that window's default position.
        seekTo(ms == C.TIME_UNSET ? 0 : ms);
    }

    public long getCurrentPosition() {
        if (playingSinceMs < 0) return positionMs;
        long now = positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
        return durationMs == C.TIME_UNSET ? now : Math.min(now, durationMs);
    }

    public long getBufferedPosition() {
        return durationMs == C.TIME_UNSET ? getCurrentPosition() : durationMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public boolean isCurrentWindowSeekable() {
        return durationMs != C.TIME_UNSET;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void release() {
        generation++;
        handler.removeCallbacks(endOfSource);
        positionMs = getCurrentPosition();
        playingSinceMs = -1;
        state = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int newState) {
        state = newState;
        updateClock();
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    /** Runs the position clock while ready and playing, and times the end of a finished playlist. */
    private void updateClock() {
        handler.removeCallbacks(endOfSource);
        if (state == STATE_READY && playWhenReady) {
            playingSinceMs = SystemClock.elapsedRealtime();
            if (durationMs != C.TIME_UNSET) handler.postDelayed(endOfSource, durationMs - positionMs);
        } else {
            playingSinceMs = -1;
        }
    }
}
