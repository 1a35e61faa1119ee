package adconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad-config server, which cannot be had here: an HTTP server on loopback that
 * keeps a table of ad ids per package name. /api/getads?packagename=P answers the ids of P as JSON
 * (keys full, banner, video); /api/deleteads?adsid=I removes that id; /api/report records and
 * prints the report. Every request is kept in requests(). The app reaches it through the JVM's
 * http.proxyHost and http.proxyPort.
 */
public class AdConfigServer {
    private final Map<String, Map<String, String>> ids = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private HttpServer server;

    /** Adds an id of the kind full, banner or video for the package. */
    public synchronized void putId(String packageName, String kind, String id) {
        ids.computeIfAbsent(packageName, p -> new LinkedHashMap<>()).put(kind, id);
    }

    /** Starts on a free loopback port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body;
        int status = 200;
        synchronized (this) {
            requests.add(path + (query.isEmpty() ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            if (path.equals("/api/getads")) {
                StringBuilder json = new StringBuilder("{");
                for (Map.Entry<String, String> id : ids.getOrDefault(query.get("packagename"), new HashMap<>()).entrySet())
                    json.append(json.length() > 1 ? "," : "").append('"').append(id.getKey()).append("\":\"").append(id.getValue()).append('"');
                body = json.append("}").toString();
            } else if (path.equals("/api/deleteads")) {
                int deleted = 0;
                for (Map<String, String> table : ids.values())
                    deleted += table.values().removeIf(id -> id.equals(query.get("adsid"))) ? 1 : 0;
                body = "{\"deleted\":" + deleted + "}";
            } else if (path.equals("/api/report")) {
                reports.add(query.toString());
                body = "{\"reports\":" + reports.size() + "}";
            } else {
                status = 404;
                body = "{}";
            }
        }
        System.out.println("[ad-config stand-in] " + path + " " + query + " -> " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return query;
    }
}
