/*
 * Downloads channel icons and EPG guide files into app-private storage on a background thread
 * while a progress dialog shows step and percent. Work runs in three phases over the shared
 * VisionApplication.channelInfos list: one icon per channel, then the first channel's main guide,
 * then each extra guide URL that first channel lists. Files already present are skipped, so a
 * repeated run fetches only what is missing. An IOException in any phase stops the whole run, and
 * the outcome reaches the AsyncResponse callback on the main thread as status 1 or 999.
 */
package com.calronix.wtv.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.calronix.wtv.R;
import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.vos.ChannelInfo;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBinaryToInternal extends AsyncTask<Boolean, Integer, String> {

    private Context mContext = null;
    private OkHttpClient client = null;
    private TransparentProgressDialog progressDialog;
    private AsyncResponse response = null;

    /**
     * Shows the non-cancelable dialog as soon as the task is constructed, before execute() is
     * called, and it stays up until onPostExecute dismisses it.
     */
    public DownloadBinaryToInternal(AsyncResponse response, Context context) {
        mContext = context;
        this.response = response;
        this.client = new OkHttpClient();
        progressDialog = new TransparentProgressDialog(context, R.drawable.loading, "Downloading Channel resources");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // doInBackground returns null only after an IOException, so a non-null result means every
        // phase finished; success is reported as status 1 with the result string, failure as 999
        // with the localized connection message.
        if (result != null)
            response.processFinish(1, "", result);
        else {
            response.processFinish(999, mContext.getString(R.string.can_not_connect_to_server), "");
        }
    }

    @Override
    protected String doInBackground(Boolean... isVersionChanged) {
        Response response_http = null;
        Request request;
        ArrayList<ChannelInfo> infos = VisionApplication.channelInfos;
        // This line and the next dereference the first channel and its guide list, so channelInfos
        // must be non-empty and getGuideUrls must not return null before the task runs.
        ArrayList<String> guideUrls = infos.get(0).getGuideUrls();
        // One step per channel icon, one for the first channel's main guide and one per extra
        // guide URL; for example 10 channels and 3 extra guides give 14. Passing a single false
        // argument lowers the total by one, giving 13.
        int totalProcess = infos.size() + 1 + guideUrls.size();
        if (isVersionChanged != null && isVersionChanged.length == 1 && !isVersionChanged[0])
            totalProcess--;
        int currentProcess = 0;
        for (int i = 0; i < infos.size(); i++) {
            currentProcess++;
            publishProgress(currentProcess, totalProcess, 0);
            // The cache name joins the channel number and the icon URL's last path segment with a
            // pipe, so channel 7 with an icon path ending in logo.png is stored as 7|logo.png; two
            // channels sharing one icon still get separate files.
            String fileName = infos.get(i).getChannelNumber() + "|" + Uri.parse(infos.get(i).getIconUrl()).getLastPathSegment();
            // An existing file counts as already downloaded, so that icon is not fetched again.
            if (mContext.getFileStreamPath(fileName).exists()) {
                continue;
            }
            // URLs that do not start with http are skipped and no file is written for them.
            if (!infos.get(i).getIconUrl().startsWith("http"))
                continue;
            try {
                request = new Request.Builder()
                        .url(infos.get(i).getIconUrl())
                        .addHeader("Content-Type", "application/json")
                        .build();
                response_http = client.newCall(request).execute();

                int datasource_code = response_http.code();
                // Only 200 and 206 replies are saved; any other status leaves no file, so that
                // icon is tried again on the next run.
                if (datasource_code == 200 || datasource_code == 206) {
                    int fileLength = (int) (response_http.body().contentLength());
                    BufferedInputStream input = new BufferedInputStream(response_http.body().byteStream(), 512);
                    byte data[] = new byte[512];
                    int durCount = 0;
                    int count = 0;
                    FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    while ((count = input.read(data)) != -1) {
                        durCount += count;
                        // The third progress value is the percent of this file read so far, bytes
                        // received over the declared content length; 512 of 2048 bytes gives 25.
                        publishProgress(currentProcess, totalProcess, (durCount * 100 / fileLength));
                        fos.write(data, 0, count);
                    }
                    fos.flush();
                    fos.close();
                    input.close();
                }
            } catch (IOException e) {
                // Removes the partly written file so the existence check does not treat it as
                // complete next time, then abandons all remaining downloads by returning null.
                mContext.deleteFile(fileName);
                e.printStackTrace();
                return null;
            }
        }
        // EPG guide of the first channel
        String guideFileName = null;
        // Guide files are named by the URL's last path segment alone, so guides from different
        // URLs with the same final segment share one file.
        guideFileName = Uri.parse(infos.get(0).getGuideUrl()).getLastPathSegment();
        currentProcess++;
        publishProgress(currentProcess, totalProcess, 0);
        // A null segment, as from a URL with no path, skips the download, but the progress step
        // above is still counted.
        if (null != guideFileName && !mContext.getFileStreamPath(guideFileName).exists()) {
            try {
                request = new Request.Builder()
                        .url(infos.get(0).getGuideUrl())
                        .addHeader("Content-Type", "application/json")
                        .build();
                response_http = client.newCall(request).execute();
                int datasource_code = response_http.code();
                if (datasource_code == 200 || datasource_code == 206) {
                    int fileLength = (int) (response_http.body().contentLength());
                    BufferedInputStream input = new BufferedInputStream(response_http.body().byteStream(), 8192);
                    byte data[] = new byte[1024];
                    int durCount = 0;
                    int count = 0;
                    FileOutputStream fos = mContext.openFileOutput(guideFileName, Context.MODE_PRIVATE);
                    while ((count = input.read(data)) != -1) {
                        durCount += count;
                        publishProgress(currentProcess, totalProcess, (durCount * 100 / fileLength));
                        fos.write(data, 0, count);
                    }
                    fos.flush();
                    fos.close();
                    input.close();
                }

            } catch (IOException e) {
                mContext.deleteFile(guideFileName);
                e.printStackTrace();
                return null;
            }
        }

        // remaining EPG guides listed by the first channel
        if (null != guideUrls && !guideUrls.isEmpty() && guideUrls.size() > 0) {
            for (int i = 0; i < guideUrls.size(); i++) {
                currentProcess++;
                // Same cache-by-name and 200/206 rules as the main guide; each URL advances the
                // step counter even when its file already exists.
                guideFileName = Uri.parse(guideUrls.get(i)).getLastPathSegment();
                publishProgress(currentProcess, totalProcess, 0);
                if (null != guideFileName && !mContext.getFileStreamPath(guideFileName).exists()) {
                    try {
                        request = new Request.Builder()
                                .url(infos.get(0).getGuideUrls().get(i))
                                .addHeader("Content-Type", "application/json")
                                .build();
                        response_http = client.newCall(request).execute();
                        int datasource_code = response_http.code();
                        if (datasource_code == 200 || datasource_code == 206) {
                            int fileLength = (int) (response_http.body().contentLength());
                            BufferedInputStream input = new BufferedInputStream(response_http.body().byteStream(), 8192);
                            byte data[] = new byte[1024];
                            int durCount = 0;
                            int count = 0;
                            FileOutputStream fos = mContext.openFileOutput(guideFileName, Context.MODE_PRIVATE);
                            while ((count = input.read(data)) != -1) {
                                durCount += count;
                                publishProgress(currentProcess, totalProcess, (durCount * 100 / fileLength));
                                fos.write(data, 0, count);
                            }
                            fos.flush();
                            fos.close();
                            input.close();
                        }

                    } catch (IOException e) {
                        mContext.deleteFile(guideFileName);
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }

        // Any non-null value tells onPostExecute the run succeeded; this text is passed on as the
        // callback output.
        return "success";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Renders step, total and percent zero-padded, for example 03 / 14 (025%).
        progressDialog.setText("Downloading Channel resources " + String.format("%02d / %02d (%03d", values[0], values[1], values[2]) + "%)");
    }
}
