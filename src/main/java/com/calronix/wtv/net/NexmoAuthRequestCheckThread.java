package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Checks the code the user entered (argu[1]) against the verification request argu[0]: status 0
 * for the right code, otherwise the service's status and error text.
 */
public class NexmoAuthRequestCheckThread extends ApiTask {
    public NexmoAuthRequestCheckThread(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException {
        HttpUrl url = HttpUrl.parse(VisionApplication.NEXMO_API_URL + "/verify/check/json").newBuilder()
                .addQueryParameter("request_id", argu[0])
                .addQueryParameter("code", argu[1])
                .build();
        return fetch(new Request.Builder().url(url).build());
    }
}
