/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface AdaptiveMediaSourceEventListener {
    void onLoadCompleted(Uri uri, long loadDurationMs, long bytesLoaded);

    void onLoadError(Uri uri, IOException error);
}
