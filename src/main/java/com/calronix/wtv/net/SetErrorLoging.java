/*
 * Uploads the player's saved log by passing the error-logging endpoint to the shared HttpManager.
 * The task ignores its arguments and returns the server's raw reply string through ApiTask.
 */
package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * Sends the player's saved log; status 1 when it was taken.
 */
public class SetErrorLoging extends ApiTask {

    public SetErrorLoging(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).requestSetErrorLogging(VisionApplication.ServerUrl.SET_ERROR_LOGGING);
    }
}
