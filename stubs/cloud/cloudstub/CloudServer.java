/*
 * A stand-in for the app's cloud API, written for this project: it serves books, pages, contents,
 * menu pages and files on localhost (127.0.0.1 only) from a data folder. The data files are read
 * on each request, so a changed data folder shows at once. In JSON answers the text ${BASE_URL}
 * becomes the server's base URL. Uses only the JDK's HttpServer and Gson.
 */
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CloudServer {

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;

    private CloudServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloudstub");
            t.setDaemon(true); // never keeps a test JVM alive
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves dataDir on 127.0.0.1; port 0 takes any free port. */
    public static CloudServer start(File dataDir, int port) throws IOException {
        return new CloudServer(dataDir, port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/cloud/data");
        CloudServer cloud = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
        System.out.println(cloud.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) {
                text(ex, 405, "GET only");
            } else if (path.equals("/isOnline")) {
                text(ex, 200, "ok");
            } else if (path.equals("/getCouplePackages")) {
                models(ex, q, "collectionKey", "packages.json", false);
            } else if (path.equals("/getCouples")) {
                models(ex, q, "couplePackageKey", "pages.json", true);
            } else if (path.equals("/getContents")) {
                models(ex, q, "coupleKey", "contents.json", false);
            } else if (path.equals("/getMobilePageData")) {
                String page = q.getOrDefault("pages", "").split(",")[0].trim();
                File file = new File(dataDir, "pages/" + page + ".json");
                if (!page.matches("[A-Za-z0-9_-]+") || !file.isFile()) {
                    text(ex, 404, "no page " + page);
                } else {
                    send(ex, 200, JSON, json(file).toString().getBytes(UTF_8));
                }
            } else if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                File file = new File(dataDir, "files/" + name);
                if (name.contains("/") || name.contains("\\") || name.contains("..")) {
                    text(ex, 400, "rejected file name " + name);
                } else if (name.isEmpty() || !file.isFile()) {
                    text(ex, 404, "no file " + name);
                } else {
                    send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()));
                }
            } else {
                text(ex, 404, "not found: " + path);
            }
        } catch (RuntimeException | IOException e) {
            try {
                text(ex, 500, String.valueOf(e));
            } catch (IOException headersSentAlready) {
            }
        } finally {
            ex.close();
        }
    }

    /** Answers the records of file whose parentId is one of parentIds; pages get their contents. */
    private void models(HttpExchange ex, Map<String, String> q, String key, String file, boolean withContents) throws IOException {
        if (!q.containsKey("parentIds") || !key.equals(q.get("filterOption"))) {
            text(ex, 400, "need parentIds and filterOption=" + key);
            return;
        }
        JsonArray result = withParent(json(new File(dataDir, file)), Arrays.asList(q.get("parentIds").split("\\s*,\\s*")));
        if (withContents) {
            JsonElement contents = json(new File(dataDir, "contents.json"));
            for (JsonElement page : result) {
                page.getAsJsonObject().add("contents", withParent(contents, List.of(page.getAsJsonObject().get("id").getAsString())));
            }
        }
        send(ex, 200, JSON, result.toString().getBytes(UTF_8));
    }

    private static JsonArray withParent(JsonElement records, Collection<String> parentIds) {
        JsonArray result = new JsonArray();
        for (JsonElement record : records.getAsJsonArray()) {
            JsonElement parent = record.getAsJsonObject().get("parentId");
            if (parent != null && parent.isJsonPrimitive() && parentIds.contains(parent.getAsString())) {
                result.add(record);
            }
        }
        return result;
    }

    private JsonElement json(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), UTF_8);
        return JsonParser.parseString(text.replace("${BASE_URL}", baseUrl()));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            map.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private static final String JSON = "application/json; charset=utf-8";
    private static final Map<String, String> TYPES = Map.of("json", JSON,
            "html", "text/html; charset=utf-8", "txt", "text/plain; charset=utf-8", "png", "image/png",
            "jpg", "image/jpeg", "zip", "application/zip", "pdf", "application/pdf", "mp4", "video/mp4",
            "wav", "audio/wav", "mp3", "audio/mpeg");

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return TYPES.getOrDefault(ext, "application/octet-stream");
    }

    private static void text(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
