// Replacement for the two servers the app names (https://api.textfeed.example/api_v1_3/ and
// https://api.samplepublisher.example/messages/v3/): one HTTP server on 127.0.0.1 that serves both paths
// from data files of its own beside this one. The system property api.server, read where the app builds
// each base URL, points the app at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReplacementServer {

    public static final String PROPERTY = "api.server";

    private static ReplacementServer running;

    private final HttpServer http;

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Map<String, HttpHandler> apis = new LinkedHashMap<>();
        // path prefix -> the API served under it
        apis.put(TextfeedApi.PREFIX, new TextfeedApi());
        apis.put(PublisherApi.PREFIX, new PublisherApi());
        for (Map.Entry<String, HttpHandler> api : apis.entrySet()) {
            http.createContext(api.getKey(), api.getValue());
        }
        http.start();
    }

    /** Starts the server once for this process and points the app at it. */
    public static synchronized ReplacementServer ensureStarted() throws IOException {
        if (running == null) {
            running = new ReplacementServer(0);
            System.setProperty(PROPERTY, running.getOrigin());
        }
        return running;
    }

    public String getOrigin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // helpers for the APIs

    static Map<String, String> formParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(readAll(in), StandardCharsets.UTF_8);
        }
        for (String part : new String[] {query, body}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
