// Part of the stand-in for the app's web services: one request to BackendServer and the ways to answer it.
package stubs.backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The path under the handler's context split into segments, the decoded query parameters, and the
 * server address as the client named it (from the Host header).
 */
final class Request {

    final HttpExchange exchange;
    /** Path segments after the context path, decoded. */
    final List<String> segments = new ArrayList<>();
    final Map<String, String> params = new HashMap<>();
    final boolean underContext;
    private boolean answered;

    Request(HttpExchange exchange, String context) {
        this.exchange = exchange;
        String path = exchange.getRequestURI().getPath();
        underContext = context.equals("/") || path.equals(context) || path.startsWith(context + "/");
        if (underContext) {
            for (String segment : path.substring(context.length()).split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (!name.isEmpty()) {
                    params.put(decode(name), decode(value));
                }
            }
        }
    }

    String segment(int index) {
        return index < segments.size() ? segments.get(index) : null;
    }

    String param(String name) {
        return params.get(name);
    }

    int intParam(String name, int fallback) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String method() {
        return exchange.getRequestMethod();
    }

    /** "http://host:port" as the client addressed the server. */
    String base() {
        String host = header("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** True when a path segment is still an unfilled template such as "{device}" or "{token}". */
    static boolean isTemplate(String segment) {
        return segment != null && segment.startsWith("{") && segment.endsWith("}");
    }

    void json(int status, JsonElement body) throws IOException {
        send(status, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** An error with the body the app's ErrorInfo reads: title, text and code. */
    void error(int status, String title, String text) throws IOException {
        if (answered) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("text", text);
        body.addProperty("code", String.valueOf(status));
        json(status, body);
    }

    void send(int status, String contentType, byte[] body) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
