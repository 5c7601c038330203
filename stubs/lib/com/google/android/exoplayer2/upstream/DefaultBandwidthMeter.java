/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2.upstream;

/** Measures throughput of the loads reported to it. */
public final class DefaultBandwidthMeter {
    private long bytes, millis;

    public synchronized void onTransferred(long bytesLoaded, long durationMs) {
        bytes += bytesLoaded;
        millis += durationMs;
    }

    public synchronized long getBitrateEstimate() {
        return millis == 0 ? -1 : bytes * 8000 / millis;
    }
}
