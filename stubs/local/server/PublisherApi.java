// Replacement for the samplepublisher server (https://api.samplepublisher.example/messages/v3/), served by
// ReplacementServer under /messages/v3/: GCM registrations (kept while the server runs), the intro ad, the
// categories with their counts and the feedback form, read from publisher.json beside this file, with its placeholder image intro_ad.png. Answers are the app's Gson
// models: _status (1 done, 0 refused), _error and _data.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublisherApi implements HttpHandler {

    public static final String PREFIX = "/messages/v3/";
    static final Path DIR = Paths.get("stubs", "local", "server");

    private final Gson gson = new Gson();
    private final JsonObject data;
    /** device id -> the parameters of its last registration */
    private final Map<Integer, Map<String, String>> devices = new HashMap<>();
    /** the feedback form's messages, kept while the server runs */
    public static final List<Map<String, String>> FEEDBACK = new ArrayList<>();

    public PublisherApi() throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(DIR.resolve("publisher.json")), StandardCharsets.UTF_8),
                JsonObject.class);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> params = ReplacementServer.formParams(exchange);
        switch (path) {
            case "register":
                register(exchange, params);
                break;
            case "intro_ad":
                JsonObject ad = data.getAsJsonObject("intro_ad").deepCopy();
                ad.addProperty("url_image", origin(exchange) + PREFIX + ad.get("url_image").getAsString());
                JsonObject response = status(1, null);
                response.add("_data", ad);
                ReplacementServer.sendJson(exchange, response.toString());
                break;
            case "intro_ad.png":
                ReplacementServer.send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("intro_ad.png")));
                break;
            // the current app's main screen and feedback form (issue 8)
            case "categories":
                ReplacementServer.sendJson(exchange, categories(params).toString());
                break;
            case "app_feedback":
                ReplacementServer.sendJson(exchange, appFeedback(params).toString());
                break;
            default:
                ReplacementServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Device id 0 is a first registration and gets a new id; a known id has its token replaced.
     * The id goes back in _error, where the app reads it.
     */
    private void register(HttpExchange exchange, Map<String, String> params) throws IOException {
        String regId = params.get("reg_id");
        int deviceId;
        try {
            deviceId = Integer.parseInt(params.get("device_id"));
        } catch (NumberFormatException | NullPointerException e) {
            ReplacementServer.sendJson(exchange, status(0, "device_id missing").toString());
            return;
        }
        if (regId == null || regId.isEmpty()) {
            ReplacementServer.sendJson(exchange, status(0, "reg_id missing").toString());
        } else if (deviceId != 0 && !devices.containsKey(deviceId)) {
            ReplacementServer.sendJson(exchange, status(0, "unknown device").toString());
        } else {
            if (deviceId == 0) {
                deviceId = devices.size() + 1;
            }
            devices.put(deviceId, new LinkedHashMap<>(params));
            ReplacementServer.sendJson(exchange, status(1, Integer.toString(deviceId)).toString());
        }
    }

    /**
     * The categories with their message counts for the languages asked for ("1-3"), the category
     * code (_cc) that tells the app when its stored list is out of date, and the alert (_ac and
     * _alertnotification) that the app shows once.
     */
    private JsonObject categories(Map<String, String> params) {
        String[] languages = params.getOrDefault("language", "1").split("-");
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            JsonObject counts = category.remove("counts").getAsJsonObject();
            int count = 0;
            for (String language : languages) {
                count += counts.has(language) ? counts.get(language).getAsInt() : 0;
            }
            category.addProperty("count", count);
            list.add(category);
        }
        JsonObject response = status(1, null);
        response.addProperty("_cc", data.get("category_code").getAsInt());
        response.addProperty("_ac", data.get("alert_code").getAsInt());
        response.add("_alertnotification", data.get("alert"));
        response.add("_data", list);
        return response;
    }

    /** A message from the feedback form, kept with the device details that come with it. */
    private JsonObject appFeedback(Map<String, String> params) {
        String message = params.get("message");
        if (message == null || message.trim().isEmpty()) {
            return status(0, "message missing");
        }
        FEEDBACK.add(new LinkedHashMap<>(params));
        return status(1, null);
    }

    private static JsonObject status(int status, String error) {
        JsonObject response = new JsonObject();
        response.addProperty("_status", status);
        response.addProperty("_error", error);
        return response;
    }

    private static String origin(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }
}
