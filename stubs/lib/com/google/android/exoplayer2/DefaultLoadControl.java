/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/** The stand-in player buffers nothing, so the buffer settings are not used. */
public class DefaultLoadControl {
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                              long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs, Object priorityTaskManager) {
    }
}
