/*
 * Stand-in for the app's back end (https://paymentapp.example/api/, the carrier's account API and
 * the other hosts the code names), which can't be had here. A plain HTTP server on 127.0.0.1 that
 * keeps its state in memory and answers each call the app makes from what the app sent. The app
 * reaches it through the system property peltelix.server (see ApplicationController).
 * Each group of calls registers its paths from its own class (see the constructor).
 */
package com.peltelix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class StandInServer {

    /** One call: answers the request with a JSON object. */
    public interface Route {
        JSONObject handle(Call call) throws Exception;
    }

    /** What the app sent. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JSONObject body;
        public final String token;

        Call(String method, String path, Map<String, String> query, JSONObject body, String token) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
        }

        /** A query parameter, or a field of the JSON body, or "" when neither holds it. */
        public String param(String name) {
            String value = query.get(name);
            if (value == null && body != null) value = body.optString(name, null);
            return value == null ? "" : value;
        }

        public long number(String name) {
            String value = param(name).trim();
            if (value.isEmpty()) return 0;
            return (long) Double.parseDouble(value);
        }
    }

    /** Thrown by a route for a refused call: the reply carries the status and message given. */
    public static class Refused extends Exception {
        final JSONObject reply;

        public Refused(JSONObject reply) {
            super(reply.toString());
            this.reply = reply;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    public final Accounts accounts = new Accounts();
    /** The state each group of calls keeps, by the group's class. */
    private final Map<Class<?>, Object> parts = new HashMap<>();

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        UserCalls.register(this);
        SecurityCalls.register(this);
        HomeCalls.register(this);
        TopupCalls.register(this); BuyCardCalls.register(this); BalanceCalls.register(this); CtvCalls.register(this);
        CarrierCalls.register(this);
        CardExchangeCalls.register(this);
        TelecomCalls.register(this);
        BillCalls.register(this); BankTransferCalls.register(this); IntermediaryCalls.register(this); LixiCalls.register(this); TicketCalls.register(this); GotadiCalls.register(this);
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a path of the main API, e.g. "user/loginv2" for /api/user/loginv2. */
    public void api(String path, Route route) {
        routes.put("/api/" + path, route);
    }

    /** Registers a full path, e.g. "/apiv2.php/getOtp" of the carrier's API. */
    public void path(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * The state that a group of calls keeps on this server, one per class: made by make the first
     * time it is asked for (when the group registers its paths), the same one after.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T part(Class<T> type, Supplier<T> make) {
        Object part = parts.get(type);
        if (part == null) {
            part = make.get();
            parts.put(type, part);
        }
        return (T) part;
    }

    /** Serves a path with a handler of its own, for a reply that is not JSON (e.g. an image). */
    public void raw(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** The signed-in user that the call's apptoken names; refuses the call as the API does. */
    public Accounts.User signedIn(Call call) throws Exception {
        Accounts.User user = accounts.byToken(call.token);
        if (user == null) {
            throw new Refused(reply(0, "Phiên đăng nhập đã hết hạn").put("code", "LOGIN_FAIL"));
        }
        return user;
    }

    /** The usual reply: {"status": status, "message": message}. */
    public static JSONObject reply(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                code = 404;
                answer = reply(0, "Không có " + path);
            } else {
                answer = route.handle(new Call(exchange.getRequestMethod(), path,
                        parseQuery(exchange.getRequestURI().getRawQuery()),
                        parseBody(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("apptoken")));
            }
        } catch (Refused refused) {
            answer = refused.reply;
        } catch (Exception e) {
            code = 500;
            answer = reply(0, String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(decode(key), decode(value));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JSONObject parseBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        String text = bytes.toString("UTF-8").trim();
        if (!text.startsWith("{")) return null;
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
