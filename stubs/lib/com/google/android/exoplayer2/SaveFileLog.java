/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The player's saved log file on external storage: read() gives its text ("" when there is none). */
public final class SaveFileLog {
    static File file() {
        return new File(Environment.getExternalStorageDirectory(), "exoplayer_log.txt");
    }

    public static String read() {
        try {
            return new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void reset() {
        file().delete();
    }
}
