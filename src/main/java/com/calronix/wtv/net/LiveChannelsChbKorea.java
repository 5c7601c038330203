/*
 * Fetches the live channel list for a phone number from the CHB Korea server on a background
 * thread and reports it to an AsyncResponse callback. The constructor shows a non-cancelable
 * progress dialog, doInBackground posts the phone as a form field, and onPostExecute dismisses the
 * dialog and turns the reply into a status code and message taken from its JSON.
 */
package com.calronix.wtv.net;

import android.content.Context;
import android.os.AsyncTask;

import com.calronix.wtv.R;
import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.utils.Logger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelsChbKorea extends AsyncTask<String, Void, String> {

    private Context mContext = null;
    private TransparentProgressDialog progressDialog;
    private OkHttpClient client = null;
    private AsyncResponse response = null;


    public LiveChannelsChbKorea(AsyncResponse response, Context mContext) {
        this.mContext = mContext;
        this.response = response;
        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        client = mBuilder.build();
        progressDialog = new TransparentProgressDialog(mContext, R.drawable.loading);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... argu) {
        String rev = null;
        Request.Builder mRequest = new Request.Builder();
        mRequest.url(VisionApplication.CHB_KOREA_URL + "/chb_korea/live_channels");
        RequestBody body = new FormBody.Builder().add("phone", argu[0]).build();
        mRequest.post(body);
        Request request = mRequest.build();
        Logger.d(getClass(), "request :" + request.toString());
        Logger.d(getClass(), "request:" + argu[0]);
        try {
            Response response = client.newCall(request).execute();
            rev = response.body().string();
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
                Logger.d(getClass(), "result : " + result);
                JSONObject jobj = new JSONObject(result);
                // Missing fields default to status -1 and an empty message, and in this branch the
                // raw reply is passed on as output.
                int status = -1;
                String message = "";
                if (jobj.has("status"))
                    status = jobj.getInt("status");
                if (jobj.has("message"))
                    message = jobj.getString("message");
                response.processFinish(status, message, result);
            } catch (JSONException e) {
                e.printStackTrace();
                // 998 marks a reply that was not valid JSON; 999 below marks no reply at all.
                response.processFinish(998, e.getMessage(), "");
            }
        } else
            response.processFinish(999, "can not connect to server", "");
    }
}
