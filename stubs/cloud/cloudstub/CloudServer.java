// A stand-in for the app's cloud server (WebVars.CLOUD_WEBSITE), which can't be had here: a small
// JDK HTTP server on a loopback port that keeps accounts and each account's leagues, series and
// games in memory, for the tests and the start command. It answers the app's three form-encoded
// POSTs (request=cloudsetup, inventory, upload) with JSON, comparing records by date_modified.
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer implements HttpHandler {
    private static final String[] TABLES = {"leagues", "series", "games"};

    private final HttpServer server;
    /** "username\nemail" to user_id. */
    private final Map<String, Integer> accounts = new HashMap<>();
    /** user_id to table name to record id to the record as uploaded. */
    private final Map<Integer, Map<String, Map<Integer, JSONObject>>> stores = new HashMap<>();
    private int requests = 0;

    private CloudServer(HttpServer server) {
        this.server = server;
    }

    /** Port 0 takes a free one; binds 127.0.0.1 only. */
    public static CloudServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CloudServer cloud = new CloudServer(http);
        http.createContext("/", cloud);
        http.start();
        return cloud;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/simplebowlingcloud.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests have come in, answered or not. */
    public synchronized int requests() {
        return requests;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        requests++;
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String reply;
        try {
            reply = answer(form).toString();
        } catch (Exception e) {
            status = 400;
            reply = "{\"error\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        String request = form.get("request");
        if ("cloudsetup".equals(request)) {
            String account = form.get("username") + "\n" + form.get("email");
            boolean isNew = !accounts.containsKey(account);
            if (isNew) {
                int userId = accounts.size() + 1;
                accounts.put(account, userId);
                Map<String, Map<Integer, JSONObject>> store = new HashMap<>();
                for (String table : TABLES) store.put(table, new HashMap<Integer, JSONObject>());
                stores.put(userId, store);
            }
            return new JSONObject().put("user_id", accounts.get(account)).put("isnew", isNew);
        }
        Map<String, Map<Integer, JSONObject>> store = stores.get(Integer.valueOf(form.get("user_id")));
        if (store == null) throw new IllegalArgumentException("unknown user_id");
        JSONObject records = new JSONObject(form.get("records"));
        if ("inventory".equals(request)) return inventory(store, records);
        if ("upload".equals(request)) return upload(store, records);
        throw new IllegalArgumentException("unknown request " + request);
    }

    /**
     * Per table, the log [[id, isnew], ...] of what the server lacks (isnew true) or holds with an
     * older date_modified (false), and under "records" the server's records that the device lacks
     * (isnew true; deleted ones are not sent) or holds older (false). Equal dates are left alone.
     */
    private JSONObject inventory(Map<String, Map<Integer, JSONObject>> store, JSONObject device) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONObject download = new JSONObject();
        for (String table : TABLES) {
            Map<Integer, JSONObject> held = store.get(table);
            Map<Integer, String> deviceDates = new HashMap<>();
            JSONArray log = new JSONArray();
            JSONArray items = device.getJSONArray(table);
            for (int i = 0; i < items.length(); i++) {
                int id = items.getJSONObject(i).getInt("id");
                String date = items.getJSONObject(i).getString("date_modified");
                deviceDates.put(id, date);
                JSONObject record = held.get(id);
                if (record == null) {
                    log.put(new JSONArray().put(id).put(true));
                } else if (record.getString("date_modified").compareTo(date) < 0) {
                    log.put(new JSONArray().put(id).put(false));
                }
            }
            JSONArray send = new JSONArray();
            for (JSONObject record : held.values()) {
                String date = deviceDates.get(record.getInt("id"));
                boolean lacks = date == null;
                if (lacks ? record.optInt("deleted") == 0 : date.compareTo(record.getString("date_modified")) < 0) {
                    send.put(new JSONObject(record.toString()).put("isnew", lacks));
                }
            }
            reply.put(table, log);
            download.put(table, send);
        }
        return reply.put("records", download);
    }

    /** Stores each record by its id: inserted where isnew, else replacing the one held. */
    private JSONObject upload(Map<String, Map<Integer, JSONObject>> store, JSONObject records) throws JSONException {
        int stored = 0;
        for (String table : TABLES) {
            JSONArray items = records.getJSONArray(table);
            for (int i = 0; i < items.length(); i++) {
                JSONObject record = items.getJSONObject(i);
                record.remove("isnew");
                store.get(table).put(record.getInt("id"), record);
                stored++;
            }
        }
        return new JSONObject().put("stored", stored);
    }
}
