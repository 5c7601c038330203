/* Stand-in for the servers the app talks to (not available here): the service API, the Bangladesh line-up server and the Nexmo Verify SMS service, on 127.0.0.1. Their data is stubs/data.json. */
package com.calronix.wtv.stubs;

import com.calronix.wtv.VisionApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the three stand-in servers on one free port of 127.0.0.1 and points the app's server
 * settings at them.
 */
public final class StubServers {
    public final String base;
    public final ServiceApi api;
    public final BanglaLineup bangla;
    public final NexmoVerify nexmo;
    private final HttpServer server;
    /** While set, icon, guide and apk downloads are cut off before their body. */
    public volatile boolean dropFileDownloads = false;

    private StubServers() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        api = new ServiceApi(this, data);
        bangla = new BanglaLineup(this, data);
        nexmo = new NexmoVerify(new File("target/stub-sms.log"));
        server.createContext("/", api);
        server.createContext("/chb_korea", bangla);
        server.createContext("/bd", bangla);
        server.createContext("/verify", nexmo);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Starts the servers and points VisionApplication's server settings at them. */
    public static StubServers start() throws IOException, JSONException {
        StubServers servers = new StubServers();
        VisionApplication.MAIN_API_URL = servers.base + "/API";
        VisionApplication.SUB_API_URL = servers.base + "/API";
        VisionApplication.CHB_KOREA_URL = servers.base;
        VisionApplication.PH_STREAM_URL = servers.base + "/ph";
        VisionApplication.NEXMO_API_URL = servers.base;
        return servers;
    }

    public void stop() {
        server.stop(0);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    boolean cutDownload(HttpExchange exchange) throws IOException {
        if (dropFileDownloads) {
            // Here 1024 bytes are announced, then the stream is closed with none of them sent, so
            // the client sees a download that breaks off before its body.
            exchange.sendResponseHeaders(200, 1024);
            exchange.getResponseBody().close();
        }
        return dropFileDownloads;
    }

    static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendPlaylist(HttpExchange exchange, String playlist) throws IOException {
        send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The pairs of a query string or a url-encoded form. */
    static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A small image of one colour, chosen by its name. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        // Each image is a 64 by 36 block of a single colour taken from the hash of its name, not a
        // real picture.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 36; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A live playlist (no end), or a finished one of the given length. */
    static String playlist(long vodSeconds) {
        StringBuilder p = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        if (vodSeconds < 0) {
            // A live playlist is made up from the clock: its sequence number moves on every ten
            // seconds, and each answer lists three ten-second segments from there.
            long sequence = System.currentTimeMillis() / 10000;
            p.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
            for (long i = sequence; i < sequence + 3; i++) p.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
            return p.toString();
        }
        for (long done = 0; done < vodSeconds; done += 10) {
            p.append("#EXTINF:").append(Math.min(10, vodSeconds - done)).append(".0,\nseg").append(done / 10).append(".ts\n");
        }
        return p.append("#EXT-X-ENDLIST\n").toString();
    }
}
