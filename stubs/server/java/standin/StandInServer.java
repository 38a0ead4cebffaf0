/*
 * Stand-in server: the GarteFen and Econocheck servers that the app talks to can't be had, so this
 * small HTTP server answers both APIs in their place. It keeps its state in memory, seeded from
 * standin-seed.json, and computes every answer from that state and the request. Each reply is an
 * HTTP 200 with the envelope {"status": "SUCCESS", "response": ...}, {"status": "ERROR",
 * "error": ...} or {"status": "ACTION", "response": ...}; pages and images are served as they are.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** The property that points the GarteFen API client at a server: "host:port". */
    public static final String GARTEFEN_HOST = "gartefen.api.host";
    /** The property that points the Econocheck API client at a server: "host:port". */
    public static final String ECONOCHECK_HOST = "econocheck.api.host";

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    public final JsonObject state;
    private final Gson gson = new Gson();

    private StandInServer(int port) throws IOException {
        try (InputStream seed = StandInServer.class.getResourceAsStream("/standin-seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        GarteFenRoutes.register(this);
        GarteFenAccountRoutes.register(this);
        GarteFenShellRoutes.register(this);
        EconocheckRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port, or on a free one for port 0. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** host:port, the value for the API clients' host properties. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + server.host() + ": run the app with -D" + GARTEFEN_HOST + "=" + server.host()
                + " -D" + ECONOCHECK_HOST + "=" + server.host());
    }

    //-------------------------------- Routing -----------------------------------------------------
    interface Handler {
        Object handle(Call call);
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.substring(1).split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != pattern.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (pattern[i].startsWith("{")) params.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
                else if (!pattern[i].equals(path[i])) return null;
            }
            return params;
        }
    }

    /** Adds a route; the pattern's {name} segments are handed to the call as parameters. */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** An answer with status ERROR and this message. */
    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    /** A page or an image, sent as it is instead of the envelope. */
    static class Page {
        final String contentType;
        final byte[] body;

        Page(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        static Page html(String html) {
            return new Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: its path parameters, query, headers and the server's state. */
    class Call {
        final Map<String, String> params;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        /** The request's body: an empty JSON object but for uploads and the sign-in password. */
        final byte[] body;

        Call(Map<String, String> params, HttpExchange exchange) {
            this.params = params;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            try {
                body = exchange.getRequestBody().readAllBytes();
            } catch (IOException e) {
                throw new Failure("Cannot read the request.");
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String query(String name) {
            return query.get(name);
        }

        /** A query parameter that must be there and not empty. */
        String required(String name, String message) {
            String value = query.get(name);
            if (value == null || value.trim().isEmpty()) throw new Failure(message);
            return value;
        }

        /** A text field of the request's JSON body, or null. */
        String field(String name) {
            JsonElement form = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return form.isJsonObject() && form.getAsJsonObject().has(name) ? form.getAsJsonObject().get(name).getAsString() : null;
        }

        JsonObject state() {
            return state;
        }

        /** The GarteFen user named by the Basic credential, "userId:userAPIKey". */
        JsonObject garteFenUser() {
            String authorization = headers.get("authorization");
            if (authorization != null && authorization.startsWith("Basic ")) {
                String[] credential = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                for (JsonObject user : objects(state.getAsJsonObject("garteFen").getAsJsonArray("users"))) {
                    if (user.get("userId").getAsString().equals(credential[0])
                            && credential.length > 1 && user.get("userAPIKey").getAsString().equals(credential[1])) {
                        return user;
                    }
                }
            }
            throw new Failure("Please sign in to continue.");
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) list.add(element.getAsJsonObject());
        }
        return list;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonObject object : objects(array)) {
            if (object.has(key) && object.get(key).getAsString().equals(value)) return object;
        }
        return null;
    }

    //-------------------------------- Serving -----------------------------------------------------
    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String[] path = uri.getPath().substring(1).split("/");
        Object answer;
        synchronized (this) {
            answer = answer(exchange.getRequestMethod(), path, exchange);
        }
        byte[] body;
        String contentType;
        if (answer instanceof Page) {
            body = ((Page) answer).body;
            contentType = ((Page) answer).contentType;
        } else {
            body = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String method, String[] path, HttpExchange exchange) {
        JsonObject envelope = new JsonObject();
        try {
            for (Route route : routes) {
                Map<String, String> params = route.match(method, path);
                if (params != null) {
                    Object result = route.handler.handle(new Call(params, exchange));
                    if (result instanceof Page) return result;
                    envelope.addProperty("status", "SUCCESS");
                    envelope.add("response", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
                    return envelope;
                }
            }
            throw new Failure("Unknown request: " + method + " /" + String.join("/", path));
        } catch (Failure failure) {
            envelope = new JsonObject();
            envelope.addProperty("status", "ERROR");
            envelope.addProperty("error", failure.getMessage());
            return envelope;
        }
    }
}
