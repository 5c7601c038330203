package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * Registers a new phone with the recommend code of whoever suggested the app: argu are countryNo, phoneNo, recommend code, broadcast, countryCode, locationCountry, locationCity.
 */
public class RegisterChbox extends ApiTask {

    public RegisterChbox(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).requestChboxRegister(VisionApplication.ServerUrl.SET_CHBOX_REGISTER, argu[0], argu[1], argu[2], argu[3], argu[4], argu[5], argu[6]);
    }
}
