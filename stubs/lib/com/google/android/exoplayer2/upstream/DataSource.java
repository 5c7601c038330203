/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /** Reads the whole resource at uri. */
    byte[] load(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
