/*
 * Serves loopback only: /feedback takes POST alone (405 otherwise) and stores each url-encoded
 * body as an ordered map in feedback; other paths come from the files folder, with {base} in .json
 * replaced by this server's root URL.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's resource and feedback server, on 127.0.0.1 only. It serves the catalogue
 * (/catalogue.json: a free, a coin-locked and a paid wallpaper), their placeholder videos and
 * thumbnails from stubs/server/files, and POST /feedback takes the feedback form and writes what it
 * got to standard output.
 * Run from the project's root: java stubs/server/stubserver/StubServer.java [port] (8808 by default).
 */
public class StubServer {

    /** Every feedback form received, in order. */
    private static final Path FILES = Paths.get("stubs/server/files").toAbsolutePath().normalize();
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/feedback", this::onFeedback);
        server.createContext("/", this::onFile);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void onFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Path file = FILES.resolve(name).normalize();
        // Normalising first means a path like ../x lands outside FILES and gets 404, as a missing
        // file does.
        if (name.isEmpty() || !file.startsWith(FILES) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".json")) {
            String json = Files.readString(file).replace("{base}", url(""));
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "video/mp4", Files.readAllBytes(file));
        }
    }

    private void onFeedback(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        feedback.add(form);
        System.out.println("feedback: " + form);
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("stub server on " + stub.url("/"));
    }
}
