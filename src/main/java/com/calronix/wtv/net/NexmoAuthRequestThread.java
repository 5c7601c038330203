package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the SMS verification service (Nexmo Verify) to send a code to the number argu[0]. Status 0
 * means it was sent, 10 that a code for that number is still pending; the output is the request
 * id the check needs.
 */
public class NexmoAuthRequestThread extends ApiTask {
    private final OkHttpClient client = new OkHttpClient();

    public NexmoAuthRequestThread(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException {
        HttpUrl url = HttpUrl.parse(VisionApplication.NEXMO_API_URL + "/verify/json").newBuilder()
                .addQueryParameter("number", argu[0])
                .addQueryParameter("brand", "WTV")
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Override
    protected String output(JSONObject answer, String result) {
        return answer.optString("request_id");
    }
}
