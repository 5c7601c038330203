/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {
    private final OkHttpClient client;
    private final String userAgent;

    /**
     * The bandwidth meter is ignored here; the library's factory passes it to each data source to
     * measure transfers.
     */
    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return uri -> {
            Request request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new HttpDataSource.InvalidResponseCodeException(response.code());
                }
                return response.body().bytes();
            }
        };
    }
}
