/*
 * Creates and shows a non-cancellable progress dialog on construction, so it must be built on the
 * UI thread. The background step streams the HTTP body into the target file in 8 KB chunks and
 * publishes a percentage after each chunk. The result reaches the callback as status 1 with the
 * path, or 999 with a connection message.
 */
package com.calronix.wtv.net;

import android.content.Context;
import android.os.AsyncTask;

import com.calronix.wtv.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads argu[0] into the file argu[1] while a progress dialog shows how far it got. Status 1
 * with the file's path when it is complete; 999 when it could not be fetched.
 */
public class DownloadBinary extends AsyncTask<String, Integer, String> {
    private Context mContext = null;
    private OkHttpClient client = new OkHttpClient();
    private TransparentProgressDialog progressDialog;
    private AsyncResponse response = null;

    public DownloadBinary(AsyncResponse response, Context context) {
        mContext = context;
        this.response = response;
        progressDialog = new TransparentProgressDialog(context, R.drawable.loading, "Downloading");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... argu) {
        Request request = new Request.Builder().url(argu[0]).build();
        try (Response response_http = client.newCall(request).execute()) {
            // A non-2xx answer returns null, which reaches the callback as status 999; no file is
            // written.
            if (!response_http.isSuccessful()) {
                return null;
            }
            // This is -1 when the server sends no length; the guard below then skips progress
            // updates and only the plain label shows.
            long fileLength = response_http.body().contentLength();
            InputStream input = response_http.body().byteStream();
            FileOutputStream fos = new FileOutputStream(argu[1]);
            byte data[] = new byte[8192];
            long durCount = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                durCount += count;
                // The count is added before the division, so it covers this chunk: 4096 of 8192
                // bytes gives 4096 * 100 / 8192 = 50. The long arithmetic avoids int overflow on
                // large files.
                if (fileLength > 0) publishProgress((int) (durCount * 100 / fileLength));
                fos.write(data, 0, count);
            }
            fos.close();
            return argu[1];
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The percentage is padded to three digits: 50 shows as "Downloading (050%)".
        progressDialog.setText("Downloading " + String.format("(%03d", values[0]) + "%)");
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // A null result covers both a non-2xx answer and an IOException while fetching or writing.
        if (result != null)
            response.processFinish(1, "", result);
        else
            response.processFinish(999, mContext.getString(R.string.can_not_connect_to_server), "");
    }
}
