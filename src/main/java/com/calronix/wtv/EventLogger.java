/*
 * Receives player, adaptive-source and DRM callbacks and logs each one through Logger. Only two
 * callbacks do more: a finished load passes its duration to the CheckListener given at
 * construction, and an HTTP 401 or 403 load failure calls its auth-error hook. The track selector
 * is used only to log the current mapped track information when the tracks change.
 */
package com.calronix.wtv;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.calronix.wtv.utils.Logger;

import java.io.IOException;

/**
 * Logs the player, HLS source and DRM events. A finished load reports its time, and a load the
 * stream server refuses with 401 or 403 reports an auth error.
 */
public class EventLogger implements ExoPlayer.EventListener, AdaptiveMediaSourceEventListener,
        DefaultDrmSessionManager.EventListener {
    private final MappingTrackSelector trackSelector;
    private final CheckListener checkListener;

    public EventLogger(MappingTrackSelector trackSelector, CheckListener checkListener) {
        this.trackSelector = trackSelector;
        this.checkListener = checkListener;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.d(getClass(), "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        Logger.d(getClass(), "state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        Logger.d(getClass(), "positionDiscontinuity");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Logger.d(getClass(), "timelineChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Logger.e(getClass(), "playerFailed", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Reads the selector's current mapping so the log shows which tracks were available when
        // the selection changed.
        Logger.d(getClass(), "tracksChanged [" + trackSelector.getCurrentMappedTrackInfo() + "]");
    }

    @Override
    public void onLoadCompleted(Uri uri, long loadDurationMs, long bytesLoaded) {
        Logger.d(getClass(), "loadCompleted [" + uri + ", " + loadDurationMs + " ms, " + bytesLoaded + " bytes]");
        // Fires for every load the source completes, so the listener receives a stream of
        // durations during playback rather than a single value.
        checkListener.loadedTime(loadDurationMs);
    }

    @Override
    public void onLoadError(Uri uri, IOException error) {
        Logger.e(getClass(), "loadError [" + uri + "]", error);
        // Only failures that carry an HTTP status code are checked; timeouts and other I/O errors
        // are only logged.
        if (error instanceof HttpDataSource.InvalidResponseCodeException) {
            int code = ((HttpDataSource.InvalidResponseCodeException) error).responseCode;
            // Other codes, such as 404 or 500, are only logged and do not reach the listener.
            if (code == 401 || code == 403) {
                checkListener.gotAuthError();
            }
        }
    }

    @Override
    public void onDrmKeysLoaded() {
        Logger.d(getClass(), "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Logger.e(getClass(), "drmSessionManagerError", e);
    }
}
