package com.calronix.wtv;

/**
 * Told by the EventLogger how long a stream load took and when the stream server refused the
 * session.
 */
public interface CheckListener {
    void loadedTime(long takenTime);

    void gotAuthError();
}
