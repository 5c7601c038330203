package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * The programme on air now: argu[0] is the channel id, argu[1] the resolution; the answer has "meta_info".
 */
public class GetLiveMetaInfo extends ApiTask {

    public GetLiveMetaInfo(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).requestMetaInfo(VisionApplication.ServerUrl.GET_LIVE_META_INFO, argu[0], argu[1]);
    }
}
