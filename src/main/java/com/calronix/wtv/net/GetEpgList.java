package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * The programmes of a channel on a date: argu[0] is the channel id, argu[1] the date; the answer has "epg_infos".
 */
public class GetEpgList extends ApiTask {

    public GetEpgList(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).requestEpgInfos(VisionApplication.ServerUrl.GET_EPG_LIST, argu[0], argu[1]);
    }
}
