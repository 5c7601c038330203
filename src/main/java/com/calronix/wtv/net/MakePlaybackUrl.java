/*
 * Builds HLS playlist URLs for VOD and live playback from a country code and a content id.
 */
package com.calronix.wtv.net;

import com.calronix.wtv.VisionApplication;

public class MakePlaybackUrl {
    @Deprecated
    public static String getVod(String ccode, int unicastId) {
        return VisionApplication.PLAY_URL + "/vod_playlist.m3u8?ccode=" + ccode + "&seq=" + unicastId;
    }

    @Deprecated
    public static String getVod_Ver2(String ccode, int unicastId) {
        // Country codes other than KR and JP, matched case-insensitively, yield an empty string.
        if (ccode.equalsIgnoreCase("KR")) {
            return VisionApplication.PlayUrlInfos.playUrl_kr_vod + "/vod_playlist.m3u8?ccode=" + ccode + "&seq=" + unicastId;
        }
        else if (ccode.equalsIgnoreCase("JP")) {
            return VisionApplication.PlayUrlInfos.playUrl_jp_vod + "/vod_playlist.m3u8?ccode=" + ccode + "&seq=" + unicastId;
        }
        return "";
    }

    /**
     * Returns only the path and query, so the caller supplies the host; PH, matched
     * case-insensitively, gets the set-top playlist, so PH with id 12 gives
     * /vod_playlist_settop.m3u8?ccode=PH&seq=12.
     */
    public static String getVod_Ver3(String ccode, int unicastId) {
        if (ccode.equalsIgnoreCase("PH")) {
            return "/vod_playlist_settop.m3u8?ccode=" + ccode + "&seq=" + unicastId;
        }
        return "/vod_playlist.m3u8?ccode=" + ccode + "&seq=" + unicastId;
    }

    @Deprecated
    public static String getLive(String ccode, String channelNumber, String resolution) {
        return VisionApplication.PLAY_URL + "/live_playlist.m3u8?ccode=" + ccode + "&cid=" + channelNumber + "&r=" + resolution;
    }
}
