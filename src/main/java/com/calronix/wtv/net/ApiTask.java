package com.calronix.wtv.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.calronix.wtv.R;
import com.calronix.wtv.utils.Logger;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request in the background and reports the answer's "status" and "message" (or
 * "error_text") to the callback, as LiveChannelsChbKorea does: 998 for an answer that is not
 * JSON, 999 when the server cannot be reached. Built with an activity, it shows a progress dialog
 * while it runs.
 */
public abstract class ApiTask extends AsyncTask<String, Void, String> {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    protected Context mContext = null;
    private TransparentProgressDialog progressDialog;
    private AsyncResponse response = null;

    public ApiTask(AsyncResponse response, Context mContext) {
        this.mContext = mContext;
        this.response = response;
        if (mContext instanceof Activity) {
            progressDialog = new TransparentProgressDialog(mContext, R.drawable.loading);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Sends the request and returns the answer's text.
     */
    protected abstract String request(String... argu) throws IOException, JSONException;

    /**
     * Sends a request to a server that HttpManager does not talk to and returns the answer's text.
     */
    protected static String fetch(Request request) throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * What the callback gets as its output; the whole answer unless a task says otherwise.
     */
    protected String output(JSONObject answer, String result) {
        return result;
    }

    @Override
    protected String doInBackground(String... argu) {
        String rev = null;
        try {
            rev = request(argu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(getClass(), "response :" + rev);
        return rev;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (result != null) {
            try {
                JSONObject jobj = new JSONObject(result);
                int status = jobj.has("status") ? jobj.getInt("status") : -1;
                String message = jobj.has("message") ? jobj.getString("message") : jobj.optString("error_text");
                response.processFinish(status, message, output(jobj, result));
            } catch (JSONException e) {
                e.printStackTrace();
                response.processFinish(998, e.getMessage(), "");
            }
        } else
            response.processFinish(999, mContext.getString(R.string.can_not_connect_to_server), "");
    }
}
