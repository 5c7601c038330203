/* Stand-in for the app's service API server (not available here): answers computed from stubs/data.json and the request. */
package com.calronix.wtv.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The /API endpoints (JSON posts), the live and VOD playlists (checked against the session token)
 * and the icon, guide, notice and apk files the data names. A token is issued at sign-in. The
 * service status is an expiry check: it answers expired unless a test sets another status.
 */
public final class ServiceApi implements HttpHandler {
    public static final int RECORDED = 3, ON_AIR = 2, UPCOMING = 1, NOT_RECORDED = 0;
    private final JSONObject data;
    private final StubServers servers;
    private final String base;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, int[]> serviceStatus = new ConcurrentHashMap<>();
    public final List<String> errorLogs = new ArrayList<>();
    private int nextCode = 100;

    ServiceApi(StubServers servers, JSONObject data) throws JSONException {
        this.data = data;
        this.servers = servers;
        this.base = servers.base;
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) users.add(list.getJSONObject(i));
    }

    /** A test's own call: the status (and remaining days) getUserServiceStatus gives this user. */
    public void setServiceStatus(String countryNo, String phone, int status, int remainDays) {
        serviceStatus.put(countryNo + phone, new int[]{status, remainDays});
    }

    /** Publishes a new version of the app, as a release does. */
    public void setLatestVersion(int versionCode, String versionName, String apk) throws JSONException {
        data.put("latest", new JSONObject().put("version_code", versionCode).put("version_name", versionName).put("apk", apk));
    }

    /** Ends every session of the user, as the server does when the subscriber is signed out. */
    public void revokeSessions(String countryNo, String phone) {
        tokens.values().removeIf(u -> (u.optString("country_no") + u.optString("phone")).equals(countryNo + phone));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StubServers.params(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/API/")) {
                StubServers.sendJson(exchange, api(path.substring(5), new JSONObject(StubServers.body(exchange))));
            } else if (path.endsWith("/live_playlist.m3u8")) {
                if (!tokens.containsKey(query.getOrDefault("t", ""))) StubServers.send(exchange, 403, "text/plain", new byte[0]);
                else StubServers.sendPlaylist(exchange, StubServers.playlist(-1));
            } else if (path.endsWith("/vod_playlist.m3u8") || path.endsWith("/vod_playlist_settop.m3u8")) {
                JSONObject programme = programme(query.getOrDefault("seq", ""));
                if (!tokens.containsKey(query.getOrDefault("t", ""))) StubServers.send(exchange, 403, "text/plain", new byte[0]);
                else if (programme == null || status(programme) != RECORDED) StubServers.send(exchange, 404, "text/plain", new byte[0]);
                else StubServers.sendPlaylist(exchange, StubServers.playlist((minutes(programme.getString("end")) - minutes(programme.getString("start"))) * 60L));
            } else if (path.startsWith("/files/")) {
                file(exchange, path.substring(7));
            } else {
                StubServers.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            StubServers.send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject api(String name, JSONObject req) throws JSONException {
        if (name.equals("getChboxAuthInfo")) return signIn(user(req.optString("countryNo"), req.optString("phoneNo")), req);
        if (name.equals("getAuthInfo")) {
            for (JSONObject u : users) {
                if (u.has("id") && u.getString("id").equals(req.optString("id")) && u.optString("pw").equals(req.optString("pw"))) return signIn(u, req);
            }
            return StubServers.status(21, "Wrong ID or password.");
        }
        if (name.equals("setChboxRegister")) return register(req);
        JSONObject user = tokens.get(req.optString("token"));
        if (user == null) return StubServers.status(401, "Your session has ended. Sign in again.");
        switch (name) {
            case "getCheckVersion":
                JSONObject latest = data.getJSONObject("latest");
                if (req.optInt("versionCode") < latest.getInt("version_code")) {
                    return StubServers.status(100, "A new version is available.").put("apkFileName", base + "/files/" + latest.getString("apk"));
                }
                return StubServers.status(1, "");
            case "getUserServiceStatus":
                int[] set = serviceStatus.getOrDefault(user.getString("country_no") + user.getString("phone"), new int[]{54, -1});
                JSONObject infos = new JSONObject().put("remain_days", set[1]).put("state_date", today(0));
                for (String key : new String[]{"validity_start", "validity_end", "franchisee", "call_center", "business_hour"}) {
                    infos.put(key, user.optString(key));
                }
                return StubServers.status(set[0], set[0] == 1 ? "" : "The service period has ended.").put("infos", infos);
            case "getChannelInfos":
                return channels(user, req.optString("countryCode").toLowerCase(Locale.ENGLISH));
            case "getLiveMetaInfo":
                JSONObject meta = new JSONObject().put("program_name", "");
                for (JSONObject p : programmes(req.optString("channel_id"))) {
                    if (status(p) == ON_AIR) meta.put("program_name", p.getString("title"));
                }
                JSONObject channel = channel(req.optString("channel_id"));
                if (channel != null && channel.has("notice")) {
                    meta.put("has_notice", true).put("notice_url", base + "/files/" + channel.getString("notice"));
                }
                return StubServers.status(1, "").put("meta_info", meta);
            case "setMaintainAuth":
                return StubServers.status(1, "");
            case "setErrorLoging":
                errorLogs.add(req.optString("message"));
                return StubServers.status(1, "");
            case "getDateInfos":
                JSONArray dates = new JSONArray();
                for (int day = 0; day < data.getInt("epg_days"); day++) {
                    Calendar c = day(day);
                    dates.put(new JSONObject().put("utc_time", c.getTimeInMillis()).put("date_time", today(day))
                            .put("formatted_time", new SimpleDateFormat("MM/dd (EEE)", Locale.ENGLISH).format(c.getTime())));
                }
                return StubServers.status(1, "").put("date_infos", dates);
            case "getEpgListV2":
            case "getEpgInfos":
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject p : programmes(req.optString("channel_id"))) {
                    if (today(p.getInt("day")).equals(req.optString("date_time"))) list.add(p);
                }
                list.sort((a, b) -> minutes(b.optString("start")) - minutes(a.optString("start")));
                JSONArray epg = new JSONArray();
                for (JSONObject p : list) {
                    epg.put(new JSONObject().put("seq", p.getInt("seq")).put("title", p.getString("title"))
                            .put("start_time", p.getString("start")).put("end_time", p.getString("end")).put("status", status(p)));
                }
                return StubServers.status(1, "").put("epg_infos", epg);
            default:
                return StubServers.status(404, "Unknown request " + name);
        }
    }

    private JSONObject signIn(JSONObject user, JSONObject req) throws JSONException {
        if (user == null) return StubServers.status(20, "This phone number is not registered. Sign up first.");
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JSONObject able = new JSONObject();
        JSONArray services = user.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            String s = services.getString(i);
            if (s.startsWith("edge:")) {
                able.put("edge", s.substring(5));
                continue;
            }
            JSONObject urls = new JSONObject();
            for (String res : new String[]{"fhd", "hd", "sd", "zm", "vod", "vod_fhd", "vod_hd", "vod_zm"}) urls.put(res, base + "/" + s);
            able.put(s, urls);
        }
        String terminal = req.optString("terminalID");
        return StubServers.status(1, "").put("token", token)
                .put("terminalID", terminal.isEmpty() ? "02:00:00:" + user.getString("phone").substring(0, 2) + ":00:01" : terminal)
                .put("domain_url", base).put("auto_finish", user.optBoolean("auto_finish"))
                .put("recommend_code", user.getString("recommend_code")).put("able_service", able)
                .put("apply_user_service_period", user.optBoolean("service_period") ? "APPLY" : "NONE");
    }

    private JSONObject register(JSONObject req) throws JSONException {
        if (user(req.optString("countryNo"), req.optString("phoneNo")) != null) return StubServers.status(31, "This phone number is already registered.");
        boolean known = false;
        for (JSONObject u : users) known |= u.getString("recommend_code").equalsIgnoreCase(req.optString("recommend_code"));
        if (!known) return StubServers.status(30, "Unknown recommend code.");
        String code = (req.optString("broadcast", "XX") + "NEW").toUpperCase(Locale.ENGLISH) + (nextCode++);
        JSONObject user = new JSONObject().put("country_no", req.getString("countryNo")).put("phone", req.getString("phoneNo"))
                .put("recommend_code", code).put("services", data.getJSONArray("signup_services")).put("service_period", false)
                .put("auto_finish", true).put("suggested_by", req.getString("recommend_code"))
                .put("location", req.optString("locationCity") + ", " + req.optString("locationCountry"));
        users.add(user);
        return StubServers.status(1, "").put("recommend_code", code);
    }

    private JSONObject channels(JSONObject user, String lang) throws JSONException {
        boolean has = false;
        JSONArray services = user.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) has |= services.getString(i).equals(lang);
        if (!has || !data.getJSONObject("channels").has(lang)) return StubServers.status(41, "The service is not available for " + lang + ".");
        JSONArray source = data.getJSONObject("channels").getJSONArray(lang), channels = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject c = source.getJSONObject(i);
            channels.put(new JSONObject().put("channel_id", c.getString("id")).put("channel_number", c.getInt("number"))
                    .put("channel_name", c.getString("name")).put("icon_url", base + "/files/" + c.getString("icon")));
        }
        JSONArray guides = data.getJSONObject("guides").getJSONArray(lang), guideUrls = new JSONArray();
        for (int i = 0; i < guides.length(); i++) guideUrls.put(base + "/files/" + guides.getString(i));
        return StubServers.status(1, "").put("channels", channels).put("guide_url", guideUrls.getString(0)).put("guide_urls", guideUrls);
    }

    private void file(HttpExchange exchange, String name) throws IOException, JSONException {
        if (servers.cutDownload(exchange)) return;
        String apk = data.getJSONObject("latest").getString("apk");
        if (name.equals(apk)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(data.getJSONObject("latest").getString("version_name").getBytes(StandardCharsets.UTF_8));
            }
            StubServers.send(exchange, 200, "application/vnd.android.package-archive", out.toByteArray());
        } else if (data.toString().contains("\"" + name + "\"")) {
            StubServers.send(exchange, 200, "image/png", StubServers.png(name));
        } else {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JSONObject user(String countryNo, String phone) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("country_no").equals(countryNo) && u.getString("phone").equals(phone)) return u;
        }
        return null;
    }

    private JSONObject channel(String id) throws JSONException {
        JSONObject all = data.getJSONObject("channels");
        for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
            JSONArray list = all.getJSONArray(it.next());
            for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        }
        return null;
    }

    private List<JSONObject> programmes(String channelId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray source = data.getJSONObject("programmes").optJSONArray(channelId);
        for (int i = 0; source != null && i < source.length(); i++) list.add(source.getJSONObject(i));
        return list;
    }

    private JSONObject programme(String seq) throws JSONException {
        JSONObject all = data.getJSONObject("programmes");
        for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
            for (JSONObject p : programmes(it.next())) if (String.valueOf(p.getInt("seq")).equals(seq)) return p;
        }
        return null;
    }

    /** Recorded once it has ended (unless the data says it was not), on air while it runs. */
    static int status(JSONObject p) throws JSONException {
        Calendar now = Calendar.getInstance();
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int day = p.getInt("day");
        if (day > 0 || minutes(p.getString("end")) <= nowMinutes) return p.optBoolean("recorded", true) ? RECORDED : NOT_RECORDED;
        return minutes(p.getString("start")) <= nowMinutes ? ON_AIR : UPCOMING;
    }

    static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static Calendar day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return c;
    }

    static String today(int daysAgo) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(day(daysAgo).getTime());
    }
}
