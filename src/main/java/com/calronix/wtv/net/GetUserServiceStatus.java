package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * The user's service period: status 1 with infos.remain_days, or 54/201 expired, 55 cancelled, 56 suspended, 57 device change.
 */
public class GetUserServiceStatus extends ApiTask {

    public GetUserServiceStatus(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).request(VisionApplication.ServerUrl.GET_USER_SERVICE_STATUS);
    }
}
