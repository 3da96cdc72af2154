// Replacement for the samplepublisher server (https://api.samplepublisher.example/messages/v3/), served by
// ReplacementServer under /messages/v3/: GCM registrations (kept while the server runs) and the intro ad, read
// from publisher.json beside this file, with its placeholder image intro_ad.png; the messages (a category's or a
// search's, filtered and sorted as the app's settings ask, a page at a time) and their like and hate counts, kept
// while the server runs; the categories with their message counts, and the feedback form. Answers are the app's
// Gson models: _status (1 done, 0 refused), _error and _data.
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
    /** the messages as MessageModel objects, with nsfw beside them for the family filter */
    private final List<JsonObject> messages = new ArrayList<>();

    public PublisherApi() throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(DIR.resolve("publisher.json")), StandardCharsets.UTF_8),
                JsonObject.class);
        loadMessages();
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
            // the current app's main screen and feedback form
            case "categories":
                ReplacementServer.sendJson(exchange, categories(params).toString());
                break;
            case "app_feedback":
                ReplacementServer.sendJson(exchange, appFeedback(params).toString());
                break;
            // the message screens
            case "messages":
                ReplacementServer.sendJson(exchange, messages(params).toString());
                break;
            case "message_feedback":
                ReplacementServer.sendJson(exchange, messageFeedback(params).toString());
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

    // the message screens

    private void loadMessages() {
        Map<Integer, String> categories = new HashMap<>();
        for (JsonElement category : data.getAsJsonArray("categories")) {
            categories.put(category.getAsJsonObject().get("id").getAsInt(),
                    category.getAsJsonObject().get("title").getAsString());
        }
        JsonObject languages = data.getAsJsonObject("languages");
        for (JsonElement row : data.getAsJsonArray("messages")) {
            JsonArray r = row.getAsJsonArray();
            JsonObject m = new JsonObject();
            String content = r.get(6).getAsString();
            m.addProperty("id", messages.size() + 1);
            m.addProperty("lid", r.get(0).getAsInt());
            m.addProperty("language", languages.get(r.get(0).getAsString()).getAsString());
            m.addProperty("cid", r.get(1).getAsInt());
            m.addProperty("category", categories.get(r.get(1).getAsInt()));
            m.addProperty("purity", r.get(2).getAsInt());
            m.addProperty("nsfw", r.get(3).getAsInt());
            m.addProperty("like", r.get(4).getAsInt());
            m.addProperty("hate", r.get(5).getAsInt());
            m.addProperty("type", r.size() > 7 ? 1 : 0);
            m.addProperty("content", content);
            if (r.size() > 7) {
                m.addProperty("content_2", r.get(7).getAsString());
                content = content + r.get(7).getAsString();
            }
            m.addProperty("length", content.length());
            m.addProperty("size", (content.length() + 159) / 160);
            m.addProperty("favorite", 0);
            m.addProperty("username", "samplepublisher");
            messages.add(m);
        }
    }

    /**
     * A category's messages (cid) or a search's (query, in the content), in the languages asked
     * ("1-3"; none given is all), without nsfw ones under the family filter (1), up to the purity
     * asked, in the sort order (0 newest, 1 oldest, 2 smallest, 3 largest, 4 high rating, 5 low
     * rating, 6 most liked, 7 most hated), as page `page` of `per_page`.
     */
    private JsonObject messages(Map<String, String> params) {
        String query = params.get("query");
        int cid = intParam(params, "cid", 0);
        List<String> languages = Arrays.asList(params.getOrDefault("language", "").split("-"));
        boolean familyFilter = intParam(params, "family_filter", 1) == 1;
        int purity = intParam(params, "purity", 2);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : messages) {
            String text = (m.get("content").getAsString() + " "
                    + (m.has("content_2") ? m.get("content_2").getAsString() : "")).toLowerCase(Locale.ROOT);
            if ((query != null ? text.contains(query.toLowerCase(Locale.ROOT)) : m.get("cid").getAsInt() == cid)
                    && (languages.contains("") || languages.contains(m.get("lid").getAsString()))
                    && !(familyFilter && m.get("nsfw").getAsInt() == 1)
                    && m.get("purity").getAsInt() <= purity) {
                found.add(m);
            }
        }
        Comparator<JsonObject> newest = by("id", -1);
        Comparator<JsonObject> rating = Comparator.comparingInt(m -> m.get("like").getAsInt() - m.get("hate").getAsInt());
        List<Comparator<JsonObject>> orders = Arrays.asList(newest, by("id", 1), by("length", 1), by("length", -1),
                rating.reversed(), rating, by("like", -1), by("hate", -1));
        found.sort(orders.get(Math.max(0, Math.min(7, intParam(params, "sort", 0)))).thenComparing(newest));

        int perPage = Math.max(1, intParam(params, "per_page", 25));
        int totalPages = Math.max(1, (found.size() + perPage - 1) / perPage);
        int page = Math.max(1, intParam(params, "page", 1));
        JsonArray pageData = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            pageData.add(found.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("total_pages", totalPages);
        pagination.addProperty("total_count", found.size());
        JsonObject response = status(1, null);
        response.add("_pagination", pagination);
        response.add("_data", pageData);
        return response;
    }

    /** A like (feedback 1) or a hate (0) of message id, counted. */
    private JsonObject messageFeedback(Map<String, String> params) {
        int id = intParam(params, "id", 0);
        int feedback = intParam(params, "feedback", -1);
        if (id < 1 || id > messages.size() || (feedback != 0 && feedback != 1)) {
            return status(0, "unknown message or feedback");
        }
        JsonObject m = messages.get(id - 1);
        String count = feedback == 1 ? "like" : "hate";
        m.addProperty(count, m.get(count).getAsInt() + 1);
        JsonObject counts = new JsonObject();
        counts.addProperty("id", id);
        counts.add("like", m.get("like"));
        counts.add("hate", m.get("hate"));
        JsonObject response = status(1, null);
        response.add("_data", counts);
        return response;
    }

    private static Comparator<JsonObject> by(String field, int sign) {
        return Comparator.comparingInt(m -> sign * m.get(field).getAsInt());
    }

    private static int intParam(Map<String, String> params, String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    // the main screen and the feedback form

    /**
     * The categories with their counts of the messages that the filter asked for (language, family
     * filter, purity) lets through, the category code (_cc) that tells the app when its stored list
     * is out of date, and the alert (_ac and _alertnotification) that the app shows once.
     */
    private JsonObject categories(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            Map<String, String> filter = new HashMap<>(params);
            filter.remove("query");
            filter.put("cid", category.get("id").getAsString());
            category.add("count", messages(filter).getAsJsonObject("_pagination").get("total_count"));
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
