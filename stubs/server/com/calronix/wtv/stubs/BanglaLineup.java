/* Stand-in for the Bangladesh line-up server (not available here): registration, the channel line-up, icons and playlists. */
package com.calronix.wtv.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone (country number and phone, form field "phone") of a user with the BD edge service can
 * register (201, or 200 when it already was); a registered phone gets the line-up, whose stream
 * URLs carry its registration key. A playlist with a key that is not (or no longer) registered is
 * refused with 403.
 */
public final class BanglaLineup implements HttpHandler {
    private final JSONObject data;
    private final StubServers servers;
    private final String base;
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    BanglaLineup(StubServers servers, JSONObject data) {
        this.data = data;
        this.servers = servers;
        this.base = servers.base;
    }

    /** Ends the phone's registration, as the line-up server does for a cancelled subscriber. */
    public void revoke(String phone) {
        keys.remove(phone);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/chb_korea/icons/")) {
                if (servers.cutDownload(exchange)) return;
                StubServers.send(exchange, 200, "image/png", StubServers.png(path));
                return;
            }
            if (path.equals("/bd/live.m3u8")) {
                Map<String, String> query = StubServers.params(exchange.getRequestURI().getRawQuery());
                if (keys.containsValue(query.getOrDefault("k", ""))) StubServers.sendPlaylist(exchange, StubServers.playlist(-1));
                else StubServers.send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
            String phone = StubServers.params(StubServers.body(exchange)).getOrDefault("phone", "");
            if (path.equals("/chb_korea/register")) {
                if (!isBanglaUser(phone)) StubServers.sendJson(exchange, StubServers.status(404, "Unknown phone number."));
                else if (keys.containsKey(phone)) StubServers.sendJson(exchange, StubServers.status(200, "Already registered."));
                else {
                    keys.put(phone, UUID.randomUUID().toString());
                    StubServers.sendJson(exchange, StubServers.status(201, "Registered."));
                }
            } else if (path.equals("/chb_korea/live_channels")) {
                String key = keys.get(phone);
                if (key == null) {
                    StubServers.sendJson(exchange, StubServers.status(403, "This phone number is not registered."));
                    return;
                }
                JSONArray source = data.getJSONArray("bangla_channels"), channels = new JSONArray();
                for (int i = 0; i < source.length(); i++) {
                    JSONObject c = source.getJSONObject(i);
                    String url = base + "/bd/live.m3u8?ch=" + c.getInt("number") + "&k=" + key;
                    channels.put(new JSONObject(c.toString()).put("url", url).put("urladaptive", url)
                            .put("urlFhd", url + "&r=fhd").put("urlHd", url + "&r=hd").put("urlSd", url + "&r=sd"));
                }
                StubServers.sendJson(exchange, StubServers.status(200, "").put("channels", channels));
            } else {
                StubServers.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            StubServers.send(exchange, 400, "text/plain", new byte[0]);
        }
    }

    private boolean isBanglaUser(String phone) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if ((u.getString("country_no") + u.getString("phone")).equals(phone) && u.getJSONArray("services").toString().contains("edge:BD")) return true;
        }
        return false;
    }
}
