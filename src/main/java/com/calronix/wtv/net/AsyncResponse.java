/*
 * Callback receiving a status code, error message and response text.
 */
package com.calronix.wtv.net;

public interface AsyncResponse {
    void processFinish(int statusCode, String errorMessage, String output);
}
