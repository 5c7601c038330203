package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * Compares this build with the latest one: status 100 names the newer apk in "apkFileName".
 */
public class GetCheckVersion extends ApiTask {

    public GetCheckVersion(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).requestCheckVersion(VisionApplication.ServerUrl.GET_CHECK_VERSION);
    }
}
