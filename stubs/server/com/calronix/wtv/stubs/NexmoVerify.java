/* Stand-in for the Nexmo Verify SMS service (not available here): its JSON protocol, on 127.0.0.1. */
package com.calronix.wtv.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /verify/json "sends" a 4-digit code to a number (status 0 and a request_id; 10 while a request
 * for that number is pending). Instead of an SMS the code is written to the log file as
 * "number code". /verify/check/json answers 0 for the right code, 16 for a wrong one (the third
 * wrong one ends the request with 17), and 6 for a request that is unknown, verified or expired
 * (after 5 minutes).
 */
public final class NexmoVerify implements HttpHandler {
    private static final long LIFETIME_MS = 5 * 60 * 1000;
    private final File smsLog;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Request> requests = new ConcurrentHashMap<>();

    private static final class Request {
        final String number, code;
        final long sentAt = System.currentTimeMillis();
        int wrong;

        Request(String number, String code) {
            this.number = number;
            this.code = code;
        }
    }

    NexmoVerify(File smsLog) {
        this.smsLog = smsLog;
    }

    /** The code last "sent" to the number and not yet verified, or null. */
    public String codeSentTo(String number) {
        for (Request r : requests.values()) if (r.number.equals(number)) return r.code;
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        requests.values().removeIf(r -> System.currentTimeMillis() - r.sentAt > LIFETIME_MS);
        Map<String, String> query = StubServers.params(exchange.getRequestURI().getRawQuery());
        try {
            JSONObject answer;
            if (exchange.getRequestURI().getPath().equals("/verify/json")) {
                String number = query.getOrDefault("number", "");
                String pending = null;
                for (Map.Entry<String, Request> e : requests.entrySet()) if (e.getValue().number.equals(number)) pending = e.getKey();
                if (number.isEmpty()) {
                    answer = new JSONObject().put("status", "2").put("error_text", "Your request is incomplete and missing the mandatory parameter `number`");
                } else if (pending != null) {
                    answer = new JSONObject().put("status", "10").put("request_id", pending)
                            .put("error_text", "Concurrent verifications to the same number are not allowed");
                } else {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    Request r = new Request(number, String.format("%04d", random.nextInt(10000)));
                    requests.put(id, r);
                    try (FileWriter log = new FileWriter(smsLog, true)) {
                        log.write(number + " " + r.code + "\n");
                    }
                    answer = new JSONObject().put("status", "0").put("request_id", id);
                }
            } else {
                Request r = requests.get(query.getOrDefault("request_id", ""));
                if (r == null) {
                    answer = new JSONObject().put("status", "6").put("error_text", "The verification request was not found or it has been verified already.");
                } else if (r.code.equals(query.get("code"))) {
                    requests.remove(query.get("request_id"));
                    answer = new JSONObject().put("status", "0").put("event_id", UUID.randomUUID().toString());
                } else if (++r.wrong >= 3) {
                    requests.remove(query.get("request_id"));
                    answer = new JSONObject().put("status", "17").put("error_text", "The wrong code was provided too many times");
                } else {
                    answer = new JSONObject().put("status", "16").put("error_text", "The code provided does not match the expected value");
                }
            }
            StubServers.sendJson(exchange, answer);
        } catch (JSONException e) {
            StubServers.send(exchange, 400, "text/plain", new byte[0]);
        }
    }
}
