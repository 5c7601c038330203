package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Registers a phone number (argu[0]) with the Bangladesh line-up server as the form field
 * "phone"; status 200 or 201 when it is registered.
 */
public class RegisterChbKorea extends ApiTask {
    public RegisterChbKorea(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException {
        Request request = new Request.Builder().url(VisionApplication.CHB_KOREA_URL + "/chb_korea/register")
                .post(new FormBody.Builder().add("phone", argu[0]).build()).build();
        return fetch(request);
    }
}
