/*
 * Requests the guide's dates through the shared HttpManager, with no arguments. ApiTask reports
 * the status and passes the whole answer, which EpgActivity_ver2 then parses with
 * JsonManager.parseDateInfos.
 */
package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * The dates the programme guide covers, in "date_infos".
 */
public class GetDateInfos extends ApiTask {

    public GetDateInfos(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).request(VisionApplication.ServerUrl.GET_DATE_INFO);
    }
}
