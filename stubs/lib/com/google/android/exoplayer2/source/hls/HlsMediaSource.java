/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Loads the HLS playlist once through the DataSource factory and reports the outcome. */
public final class HlsMediaSource implements MediaSource {
    public interface Callback {
        void onPrepared(long durationMs);

        void onError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler != null ? eventHandler : new Handler(Looper.getMainLooper());
        this.eventListener = eventListener;
    }

    /**
     * Fetches the playlist once on a new thread and posts the result to the event handler;
     * segments are never loaded and a live playlist is never refreshed, unlike the library's
     * source.
     */
    public void prepareSource(final Callback callback) {
        new Thread(() -> {
            long start = SystemClock.elapsedRealtime();
            try {
                byte[] body = dataSourceFactory.createDataSource().load(uri);
                long durationMs = parseDurationMs(new String(body, StandardCharsets.UTF_8));
                long took = SystemClock.elapsedRealtime() - start;
                eventHandler.post(() -> {
                    if (eventListener != null) eventListener.onLoadCompleted(uri, took, body.length);
                    callback.onPrepared(durationMs);
                });
            } catch (IOException e) {
                eventHandler.post(() -> {
                    if (eventListener != null) eventListener.onLoadError(uri, e);
                    callback.onError(e);
                });
            }
        }).start();
    }

    /** The sum of the segment durations of a finished (VOD) playlist; TIME_UNSET for a live one. */
    static long parseDurationMs(String playlist) throws IOException {
        if (!playlist.startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header.");
        }
        double seconds = 0;
        for (String line : playlist.split("\n")) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        return playlist.contains("#EXT-X-ENDLIST") ? (long) (seconds * 1000) : C.TIME_UNSET;
    }
}
