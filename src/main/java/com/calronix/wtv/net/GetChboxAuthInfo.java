package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * Signs in by phone: argu[0] is the country number, argu[1] the phone number. Status 1 carries the token and the play URLs.
 */
public class GetChboxAuthInfo extends ApiTask {

    public GetChboxAuthInfo(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).requestChboxAuth(VisionApplication.ServerUrl.GET_CHBOX_AUTH_INFO, argu[0], argu[1]);
    }
}
