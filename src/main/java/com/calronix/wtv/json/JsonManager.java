package com.calronix.wtv.json;

import android.content.Context;

import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.vos.ChannelInfo;
import com.calronix.wtv.vos.EpgChannelTimeInfo_v2;
import com.calronix.wtv.vos.EpgDateInfo;
import com.calronix.wtv.vos.LiveChannelInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the servers' answers into the app's value objects.
 */
public class JsonManager {
    private static JsonManager manager = null;

    public static JsonManager getManager() {
        if (manager == null) {
            manager = new JsonManager();
        }
        return manager;
    }

    /**
     * Channels of the service answer. Each resolution's live URL is built on the base URL that
     * sign-in gave for the language, so a resolution the user has not got keeps "unavailable" in
     * its URL. Every channel shares the answer's one guide list.
     */
    public static ArrayList<ChannelInfo> parseChannelInfos(String json, String lang, Context context) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray channels = object.getJSONArray("channels");
        String guideUrl = object.optString("guide_url", "");
        ArrayList<String> guideUrls = new ArrayList<>();
        JSONArray guides = object.optJSONArray("guide_urls");
        for (int i = 0; guides != null && i < guides.length(); i++) {
            guideUrls.add(guides.getString(i));
        }
        ArrayList<ChannelInfo> infos = new ArrayList<>();
        VisionApplication.hasZeroChannel = false;
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            int number = channel.getInt("channel_number");
            if (number == 0) {
                VisionApplication.hasZeroChannel = true;
            }
            infos.add(new ChannelInfo(number, 0, channel.getString("channel_id"), channel.optString("channel_name"),
                    liveUrl(lang, "fhd", number), liveUrl(lang, "hd", number), liveUrl(lang, "sd", number), liveUrl(lang, "zm", number),
                    channel.optString("icon_url"), guideUrl, guideUrls));
        }
        return infos;
    }

    private static String liveUrl(String lang, String resolution, int channelNumber) {
        String base;
        try {
            base = (String) VisionApplication.PlayUrlInfos.class.getField("playUrl_" + lang.toLowerCase(Locale.ENGLISH) + "_" + resolution).get(null);
        } catch (ReflectiveOperationException e) {
            base = "unavailable";
        }
        return base + "/live_playlist.m3u8?ccode=" + lang + "&cid=" + channelNumber + "&r=" + resolution;
    }

    /**
     * Channels of the Bangladesh line-up answer. Its items carry the fields of LiveChannelInfo; the
     * icon number names an icon file on the line-up server. There is no guide.
     */
    public static ArrayList<ChannelInfo> parseBanglaChannelInfos(String json) throws JSONException {
        JSONArray channels = new JSONObject(json).getJSONArray("channels");
        ArrayList<ChannelInfo> infos = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            LiveChannelInfo live = new LiveChannelInfo(c.getString("id"), c.getInt("number"), c.optInt("icon"), c.optString("title"),
                    c.getString("url"), c.optString("urladaptive"), c.optString("urlFhd"), c.optString("urlHd"), c.optString("urlSd"));
            infos.add(new ChannelInfo(live.getNumber(), live.getIcon(), live.getId(), live.getTitle(),
                    live.getUrlFhd(), live.getUrlHd(), live.getUrlSd(), live.getUrl(),
                    VisionApplication.CHB_KOREA_URL + "/chb_korea/icons/" + live.getIcon() + ".png", "", new ArrayList<String>()));
        }
        return infos;
    }

    /**
     * The guide's dates; the one at selectedPosition is marked.
     */
    public static ArrayList<EpgDateInfo> parseDateInfos(String json, int selectedPosition) throws JSONException {
        JSONArray dates = new JSONObject(json).getJSONArray("date_infos");
        ArrayList<EpgDateInfo> infos = new ArrayList<>();
        for (int i = 0; i < dates.length(); i++) {
            JSONObject d = dates.getJSONObject(i);
            infos.add(new EpgDateInfo(d.getLong("utc_time"), d.getString("formatted_time"), d.getString("date_time"), i == selectedPosition));
        }
        return infos;
    }

    /**
     * A channel's programmes on one date, in the answer's order (newest first).
     */
    public static ArrayList<EpgChannelTimeInfo_v2> parseEpgList(String json) throws JSONException {
        JSONArray programs = new JSONObject(json).getJSONArray("epg_infos");
        ArrayList<EpgChannelTimeInfo_v2> infos = new ArrayList<>();
        for (int i = 0; i < programs.length(); i++) {
            JSONObject p = programs.getJSONObject(i);
            infos.add(new EpgChannelTimeInfo_v2(p.getInt("seq"), p.getString("title"), p.getString("start_time"), p.getString("end_time"), p.getInt("status")));
        }
        return infos;
    }
}
