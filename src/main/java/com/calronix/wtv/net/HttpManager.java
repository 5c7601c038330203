/*
 * Central JSON-over-HTTP client for the app's server API. A single lazily created instance holds
 * an OkHttp client with fixed timeouts plus device identifiers read at construction, and each
 * public request method pairs a private builder that assembles a JSON payload with a synchronous
 * POST. The builders read VisionApplication.MAC, TOKEN and currentUserSelectResolution at call
 * time, so values changed after startup appear in the next request. Calls block on the network and
 * hand the raw response body back for the caller to parse, and addTagToM3u8 appends the same MAC
 * and token to playlist URLs.
 */
package com.calronix.wtv.net;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.SaveFileLog;
import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.utils.DeviceInfo;
import com.calronix.wtv.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    /**
     * Shared instance, set by the first successful getManager call; the shown code never resets
     * it.
     */
    private static HttpManager manager = null;
    private OkHttpClient client = null;
    private VisionApplication application = null;
    /**
     * True when DeviceInfo reports the device is not a set-top box; only the maintain-auth payload
     * sends it.
     */
    private boolean isMobile = false;
    /**
     * Lower-cased Wi-Fi MAC, sent as wifi_mac in every payload this class builds.
     */
    private String wifiMac = "";

    /**
     * Media type for every request body; each public request method posts its payload with it.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Every request uses a NETWORK_TIMEOUT-second limit each for connect, write and read.
     */
    private HttpManager(Context context) throws IOException {
        client = new OkHttpClient.Builder()
                .connectTimeout(VisionApplication.NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(VisionApplication.NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(VisionApplication.NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // the caller's context; getUserLanguage is read from it on each request.
        application = (VisionApplication) context.getApplicationContext();
        // Side effect: sets the app-wide MAC used as terminalID in every payload and in
        // addTagToM3u8. Both MAC values are lower-cased, so the server sees one case whatever
        // DeviceInfo returns.
        VisionApplication.MAC = DeviceInfo.getInfo(context).getMacAddress().toLowerCase();
        wifiMac = DeviceInfo.getInfo(context).getWifiMacAddress().toLowerCase();
        isMobile = !DeviceInfo.getInfo(context).isSettopBox();
    }

    /**
     * Lazy singleton: the context passed on the first call decides the identifiers, and later
     * contexts are ignored. If construction throws IOException, manager stays null and the next
     * call tries again.
     */
    public static HttpManager getManager(Context context) throws IOException {
        if (manager == null) {
            manager = new HttpManager(context);
        }
        return manager;
    }

    /**
     * Used by request(); the meta, version-check, error-log, maintain and EPG builders start with
     * these same four fields before adding their own.
     */
    private String getDefaultJsonData() throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        jsonObject.put("countryCode", application.getUserLanguage());
        jsonObject.put("token", VisionApplication.TOKEN);
        return jsonObject.toString();
    }

    private String getMetaJsonData(String channelNumber, String resolution) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        jsonObject.put("countryCode", application.getUserLanguage());
        jsonObject.put("token", VisionApplication.TOKEN);
        jsonObject.put("channel_id", channelNumber);
        jsonObject.put("resolution", resolution);
        return jsonObject.toString();
    }

    private String getAuthJsonData(String id, String pw) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        // equalsIgnoreCase against an empty string is only an emptiness test; a null id throws
        // NullPointerException here, before any request is made.
        if (!id.equalsIgnoreCase(""))
            jsonObject.put("mobile", true);
        else
            jsonObject.put("mobile", false);
        jsonObject.put("id", id);
        jsonObject.put("pw", pw);
        jsonObject.put("countryCode", application.getUserLanguage());
        System.out.println("currentUserSelectResolution : " + VisionApplication.currentUserSelectResolution);
        // Falls back to SD when the user has not picked a resolution.
        if (VisionApplication.currentUserSelectResolution == null)
            jsonObject.put("resolution", "SD");
        else
            jsonObject.put("resolution", VisionApplication.currentUserSelectResolution);
        JSONObject innerJsonObject = new JSONObject();
        // deviceInfo is a nested object of Build fields, and network_type is sent as an empty
        // string.
        innerJsonObject.put("serial", Build.SERIAL);
        innerJsonObject.put("manufacturer", Build.MANUFACTURER);
        innerJsonObject.put("os_version", Build.VERSION.RELEASE);
        innerJsonObject.put("model", Build.MODEL);
        innerJsonObject.put("type", Build.TYPE);
        innerJsonObject.put("network_type", "");
        jsonObject.put("deviceInfo", innerJsonObject);
        return jsonObject.toString();
    }

    /**
     * Same shape as the login payload, including no token field, but keyed by country and phone
     * number, with mobile set by whether phoneNo is empty.
     */
    private String getChboxAuthJsonData(String countryNo, String phoneNo) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        if (!phoneNo.equalsIgnoreCase(""))
            jsonObject.put("mobile", true);
        else
            jsonObject.put("mobile", false);
        jsonObject.put("countryNo", countryNo);
        jsonObject.put("phoneNo", phoneNo);
        jsonObject.put("countryCode", application.getUserLanguage());
        System.out.println("currentUserSelectResolution : " + VisionApplication.currentUserSelectResolution);
        if (VisionApplication.currentUserSelectResolution == null)
            jsonObject.put("resolution", "SD");
        else
            jsonObject.put("resolution", VisionApplication.currentUserSelectResolution);
        JSONObject innerJsonObject = new JSONObject();
        innerJsonObject.put("serial", Build.SERIAL);
        innerJsonObject.put("manufacturer", Build.MANUFACTURER);
        innerJsonObject.put("os_version", Build.VERSION.RELEASE);
        innerJsonObject.put("model", Build.MODEL);
        innerJsonObject.put("type", Build.TYPE);
        innerJsonObject.put("network_type", "");
        jsonObject.put("deviceInfo", innerJsonObject);
        return jsonObject.toString();
    }

    /**
     * Registration payload; countryCode here comes from the caller rather than from the user's
     * language setting, and the referral, broadcast and location fields are passed through
     * unchanged.
     */
    private String getChboxRegisterJsonData(String countryNo, String phoneNo, String recommend_code, String broadcast, String countryCode, String locationCountry, String locationCity) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        if (!phoneNo.equalsIgnoreCase(""))
            jsonObject.put("mobile", true);
        else
            jsonObject.put("mobile", false);
        jsonObject.put("countryNo", countryNo);
        jsonObject.put("phoneNo", phoneNo);
        jsonObject.put("recommend_code", recommend_code);
        jsonObject.put("broadcast", broadcast);
        jsonObject.put("phoneNo", phoneNo);
        jsonObject.put("countryCode", countryCode);
        jsonObject.put("locationCountry", locationCountry);
        jsonObject.put("locationCity", locationCity);
        System.out.println("currentUserSelectResolution : " + VisionApplication.currentUserSelectResolution);
        if (VisionApplication.currentUserSelectResolution == null)
            jsonObject.put("resolution", "SD");
        else
            jsonObject.put("resolution", VisionApplication.currentUserSelectResolution);
        JSONObject innerJsonObject = new JSONObject();
        innerJsonObject.put("serial", Build.SERIAL);
        innerJsonObject.put("manufacturer", Build.MANUFACTURER);
        innerJsonObject.put("os_version", Build.VERSION.RELEASE);
        innerJsonObject.put("model", Build.MODEL);
        innerJsonObject.put("type", Build.TYPE);
        innerJsonObject.put("network_type", "");
        jsonObject.put("deviceInfo", innerJsonObject);
        return jsonObject.toString();
    }

    /**
     * versionCode, currentVersion and packageName are fixed literals in this payload; they are not
     * read from the installed package.
     */
    private String getVersionCheckJsonData() throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        jsonObject.put("countryCode", application.getUserLanguage());
        jsonObject.put("token", VisionApplication.TOKEN);
        jsonObject.put("versionCode", 4);
        jsonObject.put("currentVersion", "1.0.0.4");
        jsonObject.put("packageName", "com.calronix.wtv");
        return jsonObject.toString();
    }

    private String getErrorLogJsonData() throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        jsonObject.put("countryCode", application.getUserLanguage());
        jsonObject.put("token", VisionApplication.TOKEN);
        jsonObject.put("message", SaveFileLog.read());
        return jsonObject.toString();
    }

    private String getMaintainAuthJsonData() throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        jsonObject.put("countryCode", application.getUserLanguage());
        jsonObject.put("token", VisionApplication.TOKEN);
        // The only payload that reports isMobile; the server receives it as a JSON boolean.
        jsonObject.put("isMobile", isMobile);
        return jsonObject.toString();
    }

    private String getEpgInfoJsonData(String channelNumber, String date) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("terminalID", VisionApplication.MAC);
        jsonObject.put("wifi_mac", wifiMac);
        jsonObject.put("countryCode", application.getUserLanguage());
        jsonObject.put("token", VisionApplication.TOKEN);
        jsonObject.put("channel_id", channelNumber);
        jsonObject.put("date_time", date);
        return jsonObject.toString();
    }

    /**
     * Shared request pattern: build the payload, POST it as JSON, log both sides, and block in
     * execute() until the reply arrives. The body is returned as text whatever the HTTP status,
     * and network failures surface as IOException to the caller.
     */
    public String request(String url) throws IOException, JSONException {
        String mJSON = getDefaultJsonData();
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        Logger.d(getClass(), "api : " + request.toString() + ", json : " + mJSON);
        Response response = client.newCall(request).execute();
        // string() reads the whole body into memory and consumes it, so the body can be read only
        // once.
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);
        return rev;
    }

    public String requestAuth(String url, String id, String pw) throws IOException, JSONException {
        String mJSON = getAuthJsonData(id, pw);
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        // the body carries the password, so only the request line is logged
        Logger.d(getClass(), "api : " + request.toString());
        Response response = client.newCall(request).execute();
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);
        return rev;
    }

    public String requestChboxAuth(String url, String countryNo, String phoneNo) throws IOException, JSONException {
        String mJSON = getChboxAuthJsonData(countryNo, phoneNo);
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        Logger.d(getClass(), "api : " + request.toString() + ", json : " + mJSON);
        Response response = client.newCall(request).execute();
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);
        return rev;
    }

    public String requestChboxRegister(String url, String countryNo, String phoneNo, String recommend_code, String broadcast, String countryCode, String locationCountry, String locationCity) throws IOException, JSONException {
        String mJSON = getChboxRegisterJsonData(countryNo, phoneNo, recommend_code, broadcast, countryCode, locationCountry, locationCity);
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        Logger.d(getClass(), "api : " + request.toString() + ", json : " + mJSON);
        Response response = client.newCall(request).execute();
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);
        return rev;
    }

    public String requestMetaInfo(String url, String channelNumber, String resolution) throws IOException, JSONException {
        String mJSON = getMetaJsonData(channelNumber, resolution);
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        Logger.d(getClass(), "api : " + request.toString() + ", json : " + mJSON);
        Response response = client.newCall(request).execute();
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);

        // Unlike the other request methods, a non-200 reply replaces the body with its status code
        // as text, so a 404 yields "404"; callers have to tell a numeric string apart from JSON.
        if (response.code() != 200) {
            rev = Integer.toString(response.code());
        }

        return rev;
    }

    public String requestCheckVersion(String url) throws IOException, JSONException {
        String mJSON = getVersionCheckJsonData();
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        Logger.d(getClass(), "api : " + request.toString() + ", json : " + mJSON);
        Response response = client.newCall(request).execute();
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);
        return rev;
    }

    public String requestSetErrorLogging(String url) throws IOException, JSONException {
        String mJSON = getErrorLogJsonData();
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        Logger.d(getClass(), "api : " + request.toString() + ", json : " + mJSON);
        Response response = client.newCall(request).execute();
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);
        return rev;
    }

    public String requestAuthMaintain(String url) throws IOException, JSONException {
        String mJSON = getMaintainAuthJsonData();
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        Logger.d(getClass(), "api : " + request.toString() + ", json : " + mJSON);
        Response response = client.newCall(request).execute();
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);
        return rev;
    }

    public String requestEpgInfos(String url, String channelNumber, String date) throws IOException, JSONException {
        String mJSON = getEpgInfoJsonData(channelNumber, date);
        RequestBody body = RequestBody.create(JSON, mJSON);
        Request request = new Request.Builder().url(url).post(body)
                .build();
        Logger.d(getClass(), "api : " + request.toString() + ", json : " + mJSON);
        Response response = client.newCall(request).execute();
        String rev = response.body().string();
        Logger.d(getClass(), "api : " + response.toString() + ", json : " + rev);
        return rev;
    }

    /**
     * Joins with & rather than ?, so originUrl is expected to carry a query string already; for
     * example a URL ending in live.m3u8?cid=5 becomes live.m3u8?cid=5&m=<mac>&t=<token>, with MAC
     * and token read at call time.
     */
    public String addTagToM3u8(String originUrl) {
        return originUrl + "&m=" + VisionApplication.MAC + "&t=" + VisionApplication.TOKEN;
    }
}
