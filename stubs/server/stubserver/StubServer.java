/*
 * Stand-in for the app's server, on this machine: the server setting (R.string.server_url) points
 * at http://127.0.0.1:8765/. It serves the files under stubs/www (the category audio zips, the
 * category icons and the maker's app list), answers a missing file with 404, and answers the
 * Google and Yandex translation requests with a plain made-up translation: the text it is sent,
 * tagged with the target language (no served package translates).
 * Start: java -cp target/test-classes stubserver.StubServer (after a build); tests start it themselves.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int PORT = 8765;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/www"));
        System.out.println("Stub server on http://127.0.0.1:" + PORT + "/ serving " + Paths.get("stubs/www").toAbsolutePath());
    }

    /**
     * Does nothing while it already runs.
     */
    public static synchronized void start(Path root) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> serveFile(root.toAbsolutePath().normalize(), exchange));
        server.createContext("/translate/", StubServer::translate);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serveFile(Path root, HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    /**
     * /translate/google?sl=en&amp;tl=vi&amp;q=... and /translate/yandex?lang=en-vi&amp;text=...
     */
    private static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String text = path.endsWith("/google") ? query.get("q") : query.get("text");
        String lang = path.endsWith("/google") ? query.get("tl") : query.get("lang");
        if (text == null || lang == null || !(path.endsWith("/google") || path.endsWith("/yandex"))) {
            send(exchange, 400, "Bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String target = lang.substring(lang.indexOf('-') + 1);
        send(exchange, 200, ("[" + target + "] " + text).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
