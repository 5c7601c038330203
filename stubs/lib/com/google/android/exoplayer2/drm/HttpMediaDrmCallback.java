/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

public final class HttpMediaDrmCallback {
    public HttpMediaDrmCallback(String licenseUrl, HttpDataSource.Factory factory, Map<String, String> keyRequestProperties) {
    }
}
