/*
 * Stand-in for the web image search service that ImageSearchActivity calls, which cannot be
 * reached from here. It serves the image files of a folder: GET /search?q=WORD&rsz=N&start=K
 * answers, in the JSON form the activity reads, the images whose file name contains the word
 * (results K to K+N-1), and /images/NAME serves the file itself. A word with no image answers an
 * empty list of results; a missing image file answers 404. Point the app's image_search_url
 * setting at http://127.0.0.1:PORT/search?q= to use it.
 * Run alone: java imagesearch.ImageSearchService FOLDER PORT
 */
package imagesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImageSearchService {

    private final File folder;
    private final HttpServer server;

    public ImageSearchService(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", this::search);
        server.createContext("/images/", this::image);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the image_search_url setting. */
    public String getSearchUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/search?q=";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        String word = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        int size = number(params.get("rsz"), 8);
        int start = number(params.get("start"), 0);
        List<String> names = new ArrayList<>();
        String[] files = folder.list();
        if (files != null && !word.isEmpty()) {
            Arrays.sort(files);
            for (String name : files)
                if (name.toLowerCase(Locale.ROOT).contains(word))
                    names.add(name);
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/";
        StringBuilder results = new StringBuilder();
        for (int i = start; i < Math.min(names.size(), start + size); i++) {
            String url = json(base + names.get(i));
            results.append(results.length() > 0 ? "," : "").append("{\"url\": ").append(url).append(", \"tbUrl\": ").append(url)
                    .append(", \"title\": ").append(json(names.get(i))).append("}");
        }
        String body = "{\"responseData\": {\"results\": [" + results + "]}, \"responseStatus\": 200}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/" + (file.getName().endsWith(".png") ? "png" : "jpeg"), Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ImageSearchService service = new ImageSearchService(new File(args[0]), Integer.parseInt(args[1]));
        service.start();
        System.out.println("Image search on " + service.getSearchUrl());
    }
}
