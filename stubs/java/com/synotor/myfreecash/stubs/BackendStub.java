/*
 * STAND-IN: a small working replacement of the app's backend (APIService), which can't be had
 * here. An HTTP server on 127.0.0.1 that serves the three paths the app's jobs call, with state in
 * memory per user_guid; a new user starts from backend-user.json. Start it alone with
 * `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.synotor.myfreecash.stubs.BackendStub -Dbackend.port=PORT`.
 */
package com.synotor.myfreecash.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {

    private final Gson gson = new Gson();
    private final JsonObject newUser;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final List<Map<String, String>> log = new ArrayList<>();
    private final HttpServer server;

    private BackendStub(int port) throws IOException {
        newUser = gson.fromJson(new InputStreamReader(
                BackendStub.class.getResourceAsStream("/backend-user.json"), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port, or on a free one for 0. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(Integer.getInteger("backend.port", 8080));
        System.out.println("Backend stand-in at " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The state of a user, created from the data file on first use. */
    private synchronized JsonObject user(String guid) {
        JsonObject user = users.get(guid);
        if (user == null) {
            user = newUser.deepCopy();
            users.put(guid, user);
        }
        return user;
    }

    /** The access log: each request served so far, its query with its path under "path". */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(log);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        query.put("path", path);
        log.add(query);
        JsonObject answer;
        if ("/get_user_details".equals(path)) {
            JsonObject user = user(query.get("user_guid"));
            answer = new JsonObject();
            for (String key : new String[]{"user_balance", "redeem_options", "ads"}) {
                answer.add(key, user.get(key));
            }
        } else if ("/get_user_balance".equals(path)) {
            JsonObject user = user(query.get("user_guid"));
            answer = new JsonObject();
            for (String key : new String[]{"user_balance", "clicks", "cpi_rev", "offer_wall_revenue", "video_revenue"}) {
                answer.add(key, user.get(key));
            }
        } else if ("/redeeming_request".equals(path)) {
            answer = new JsonObject();
            answer.addProperty("success", redeem(user(query.get("user_guid")), query));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Succeeds when an available option of the type and amount exists and the balance covers it;
     * the balance then drops by its required balance.
     */
    private boolean redeem(JsonObject user, Map<String, String> query) {
        long balance = user.get("user_balance").getAsLong();
        for (JsonElement element : user.getAsJsonArray("redeem_options")) {
            JsonObject option = element.getAsJsonObject();
            if (option.get("type").getAsString().equals(query.get("type"))
                    && String.valueOf((int) option.get("value").getAsFloat()).equals(query.get("amount"))
                    && option.get("currently_available").getAsBoolean()
                    && balance >= option.get("required_balance").getAsLong()) {
                user.addProperty("user_balance", balance - option.get("required_balance").getAsLong());
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
