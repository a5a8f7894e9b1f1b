package com.dallevik.entretiempos.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server: a plain in-memory HTTP server on 127.0.0.1 that answers the
 * app's endpoints (under /api/) in the JSON shapes the app reads. Its data is kept in {@link Store}
 * and derived from the requests it gets; errors come in the shape
 * {"error":{"status":N,"message":{"subcode":N,"message":"..."}}}. Each area of the app registers
 * its endpoints in a *Routes class.
 */
public class GameServer {

    /** An endpoint: answers a request with any JSON-serialisable value, or throws ApiError. */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** An error answered in the app's error shape. */
    public static class ApiError extends Exception {
        final int status;
        final int subcode;

        public ApiError(int status, int subcode, String message) {
            super(message);
            this.status = status;
            this.subcode = subcode;
        }
    }

    /** One request: method, path groups, query, JSON body and the user its access_token names. */
    public class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;
        private final Matcher mMatcher;

        Call(String method, String path, Map<String, String> query, JsonObject body, Matcher matcher) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            mMatcher = matcher;
        }

        /** A group of the route's path pattern. */
        public String group(int index) {
            return mMatcher.group(index);
        }

        public long groupLong(int index) {
            return Long.parseLong(group(index));
        }

        /** A value from the body, else from the query; null when neither has it. */
        public String param(String name) {
            if (body.has(name) && !body.get(name).isJsonNull()) {
                JsonElement value = body.get(name);
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return query.get(name);
        }

        /** The user whose token the request carries (access_token in the query); else 401. */
        public JsonObject user() throws ApiError {
            String token = query.get("access_token");
            Long userId = token == null ? null : store.tokens.get(token);
            if (userId == null) {
                throw new ApiError(401, 401, "Invalid access token");
            }
            return store.users.get(userId);
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public final Store store = new Store();
    /** Every request handled, as "METHOD path", oldest first. */
    public final List<String> requests = new ArrayList<>();
    /** Answers put in place of an endpoint's, by "METHOD path" (tests remove them); an ApiError is sent as the error. */
    public final Map<String, Object> overrides = new ConcurrentHashMap<>();
    private final List<Route> mRoutes = new ArrayList<>();
    private final Gson mGson = new Gson();
    private HttpServer mServer;

    /** Starts a server on a free port of 127.0.0.1 with every area's endpoints. */
    public static GameServer start() throws IOException {
        GameServer server = new GameServer();
        AuthRoutes.register(server);
        ProfileRoutes.register(server);
        RankingRoutes.register(server);
        GameRoutes.register(server);
        MatchRoutes.register(server);
        ChallengeRoutes.register(server);
        StoreRoutes.register(server);
        server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.mServer.createContext("/", server::serve);
        server.mServer.start();
        return server;
    }

    /** The API base URL the app is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Registers an endpoint. The pattern matches the whole path after /api/ (a leading slash is
     * dropped, so "//challenges" matches "challenges"), e.g. "users/(\\d+)/profile".
     */
    public void route(String method, String pathPattern, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/api/+", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = parseBody(exchange.getRequestBody());
        synchronized (this) {
            requests.add(method + " " + path);
        }
        int status = 200;
        Object answer;
        try {
            answer = dispatch(method, path, query, body);
        } catch (ApiError e) {
            status = e.status;
            answer = error(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = error(new ApiError(500, 500, String.valueOf(e)));
        }
        byte[] bytes = (answer instanceof byte[]) ? (byte[]) answer
                : mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (answer instanceof byte[]) ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object dispatch(String method, String path, Map<String, String> query, JsonObject body)
            throws ApiError {
        Object override = overrides.get(method + " " + path);
        if (override instanceof ApiError) {
            throw (ApiError) override;
        } else if (override != null) {
            return override;
        }
        for (Route route : mRoutes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                return route.handler.handle(new Call(method, path, query, body, matcher));
            }
        }
        throw new ApiError(404, 404, "No endpoint " + method + " " + path);
    }

    private static JsonObject error(ApiError e) {
        JsonObject message = new JsonObject();
        message.addProperty("subcode", e.subcode);
        message.addProperty("message", e.getMessage());
        JsonObject inner = new JsonObject();
        inner.addProperty("status", e.status);
        inner.add("message", message);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return error;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JsonObject parseBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        return new JsonObject();
    }
}
