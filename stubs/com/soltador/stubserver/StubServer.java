package com.soltador.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the outside HTTP servers the app reads and that cannot be had here: the content
 * server (AppManager.BASE_URL and ALTERNATE_BASE_URL: category zips, shape images, promo files),
 * the black-list host of PurchaseValidatorUtil, the ad hosts, and the image search API that
 * PixabayService calls (it needs an account key). Point the logomaker.*.url system properties at
 * the URL that start() returns.
 *
 * <p>GET /some/path answers the file root/some/path (404 when missing). GET /api?key=&q=
 * &image_type=&page=&per_page= answers {"total":N,"hits":[{"id","previewURL","webformatURL"}]}
 * built from the image files under root whose names contain q (all when q is empty), sorted by
 * path; ids are 1-based positions in the list of all images, so they stay the same across
 * searches. Serves only on the loopback interface.
 */
public class StubServer {

    private static HttpServer server;
    private static File root;
    private static String baseUrl;

    /** Serves root on port (0 picks a free one), replacing a running server; returns the base URL. */
    public static synchronized String start(File rootDir, int port) throws IOException {
        stop();
        root = rootDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Command line: StubServer ROOT_FOLDER PORT. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: StubServer ROOT_FOLDER PORT");
            System.exit(2);
        }
        System.out.println("Serving " + args[0] + " at " + start(new File(args[0]), Integer.parseInt(args[1])));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api") || path.equals("/api/")) {
                send(exchange, 200, "application/json", search(query(exchange.getRequestURI().getRawQuery())));
                return;
            }
            File file = new File(root, path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 tells the server there is no body; 0 would mean chunked.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] search(Map<String, String> params) throws UnsupportedEncodingException {
        String q = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        int page = number(params.get("page"), 1);
        int perPage = number(params.get("per_page"), 20);
        List<String> images = new ArrayList<>();
        listImages(root, "", images);
        Collections.sort(images);
        List<Integer> matches = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            String name = images.get(i).substring(images.get(i).lastIndexOf('/') + 1);
            if (name.toLowerCase(Locale.ROOT).contains(q)) {
                matches.add(i);
            }
        }
        StringBuilder json = new StringBuilder("{\"total\":").append(matches.size()).append(",\"hits\":[");
        int from = Math.max(0, (page - 1) * perPage);
        for (int i = from; i < Math.min(matches.size(), from + perPage); i++) {
            String url = url(images.get(matches.get(i)));
            json.append(i > from ? "," : "").append("{\"id\":").append(matches.get(i) + 1)
                    .append(",\"previewURL\":\"").append(url).append("\",\"webformatURL\":\"").append(url).append("\"}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void listImages(File dir, String prefix, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                listImages(file, prefix + file.getName() + "/", out);
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")
                    || name.endsWith(".webp")) {
                out.add(prefix + file.getName());
            }
        }
    }

    /** The file's URL on this server, each path segment percent-encoded (so safe inside JSON). */
    private static String url(String relativePath) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(baseUrl);
        for (String segment : relativePath.split("/")) {
            url.append(url.length() > baseUrl.length() ? "/" : "").append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return url.toString();
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
