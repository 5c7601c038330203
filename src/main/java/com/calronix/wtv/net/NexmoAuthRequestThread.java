package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Asks the SMS verification service (Nexmo Verify) to send a code to the number argu[0]. Status 0
 * means it was sent, 10 that a code for that number is still pending; the output is the request
 * id the check needs.
 */
public class NexmoAuthRequestThread extends ApiTask {
    public NexmoAuthRequestThread(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException {
        HttpUrl url = HttpUrl.parse(VisionApplication.NEXMO_API_URL + "/verify/json").newBuilder()
                .addQueryParameter("number", argu[0])
                .addQueryParameter("brand", "WTV")
                .build();
        return fetch(new Request.Builder().url(url).build());
    }

    @Override
    protected String output(JSONObject answer, String result) {
        return answer.optString("request_id");
    }
}
