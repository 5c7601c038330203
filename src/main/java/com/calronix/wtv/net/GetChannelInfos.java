/*
 * Requests the channel list through the shared HttpManager, with no arguments. ApiTask hands the
 * status, message and whole answer to the callback and shows a dialog when built with an activity.
 */
package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * The channel list of the user's language.
 */
public class GetChannelInfos extends ApiTask {

    public GetChannelInfos(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).request(VisionApplication.ServerUrl.GET_CHANNEL_INFO);
    }
}
