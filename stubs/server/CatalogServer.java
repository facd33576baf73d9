/*
 * Stand-in for the maker's catalog and mail server, which cannot be had: a small working
 * replacement on the JDK's own HTTP server, listening on localhost.
 *   GET  /splash_9/<appCode>, /exit_9/<appCode>  the catalog of that app code, read from
 *                                                 <dir>/catalog/<appCode>.json ("{server}" in it
 *                                                 becomes this server's base URL); 404 when unknown
 *   GET  /privacy                                 the privacy policy page, <dir>/privacy.html
 *   GET  /images/<name>                           an icon of the catalog, <dir>/images/<name>
 *                                                 (image/png); 404 when unknown
 *   POST /install        app_name                 records the install report
 *   POST /recover        email, password          mails the PIN to the address
 *   POST /mail           email, subject, message  mails the message to the address
 * Mails are not delivered: each is written, with its address, to the output.
 * Run: java stubs/server/CatalogServer.java [port, 8090] [data folder, stubs]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class CatalogServer {

    private final HttpServer server;
    private final File dir;
    private final PrintStream out;

    private CatalogServer(int port, File dir, PrintStream out) throws IOException {
        this.dir = dir;
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static CatalogServer start(int port, File dir, PrintStream out) throws IOException {
        CatalogServer catalogServer = new CatalogServer(port, dir, out);
        catalogServer.server.start();
        return catalogServer;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String[] parts = path.split("/");
            if (parts.length == 3 && (parts[1].equals("splash_9") || parts[1].equals("exit_9"))) {
                File catalog = file("catalog", parts[2] + ".json");
                if (catalog == null) {
                    reply(exchange, 404, "text/plain", "unknown app code");
                    return;
                }
                String json = new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8);
                reply(exchange, 200, "application/json", json.replace("{server}", baseUrl()));
            } else if (parts.length == 3 && parts[1].equals("images")) {
                File image = file("images", parts[2]);
                if (image == null) {
                    reply(exchange, 404, "text/plain", "unknown image");
                    return;
                }
                reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else if (path.equals("/privacy")) {
                reply(exchange, 200, "text/html", new String(Files.readAllBytes(new File(dir, "privacy.html").toPath()), StandardCharsets.UTF_8));
            } else if (path.equals("/install") && params.containsKey("app_name")) {
                say("install report: " + params.get("app_name"));
                reply(exchange, 200, "text/plain", "recorded");
            } else if (path.equals("/recover") && exchange.getRequestMethod().equals("POST") && params.containsKey("email") && params.containsKey("password")) {
                mail(exchange, params.get("email"), "Your App Lock PIN", "Your PIN is " + params.get("password"));
            } else if (path.equals("/mail") && params.containsKey("email") && params.containsKey("message")) {
                mail(exchange, params.get("email"), params.getOrDefault("subject", ""), params.get("message"));
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /** The file <dir>/<folder>/<name>, or null for a malformed name or a missing file. */
    private File file(String folder, String name) {
        File file = new File(dir, folder + "/" + name);
        return name.matches("[A-Za-z0-9_.-]+") && file.isFile() ? file : null;
    }

    private void mail(HttpExchange exchange, String address, String subject, String body) throws IOException {
        if (address.isEmpty()) {
            reply(exchange, 400, "text/plain", "no address");
            return;
        }
        say("mail to " + address + " | " + subject + " | " + body);
        reply(exchange, 200, "text/plain", "sent");
    }

    private synchronized void say(String line) {
        out.println(line);
        out.flush();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        reply(exchange, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "stubs");
        CatalogServer catalogServer = start(port, dir, System.out);
        System.out.println("catalog and mail stand-in listening on " + catalogServer.baseUrl());
    }
}
