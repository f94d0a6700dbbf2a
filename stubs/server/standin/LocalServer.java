// Stand-in for the Flickr REST API, the Flickr photo host and the app's config server, used only
// on this machine: it answers from the files of an image folder and a config JSON file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {
    private final HttpServer server;
    private final File imageFolder;
    private final File configJson;

    private LocalServer(File imageFolder, File configJson) throws IOException {
        this.imageFolder = imageFolder;
        this.configJson = configJson;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static LocalServer start(File imageFolder, File configJson) throws IOException {
        LocalServer localServer = new LocalServer(imageFolder, configJson);
        localServer.server.start();
        return localServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends the app's Flickr requests here, and its config request through this server as proxy. */
    public void pointAppHere() {
        System.setProperty("flickr.rest.url", "http://127.0.0.1:" + port() + "/services/rest/");
        System.setProperty("flickr.photo.url", "http://127.0.0.1:" + port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    private void answer(HttpExchange exchange) throws IOException {
        // With a proxy the request line carries an absolute URI, so only its path is matched.
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/walls")) {
            send(exchange, "application/json", Files.readAllBytes(configJson.toPath()));
        } else if (path.equals("/services/rest/") || path.equals("/services/rest")) {
            // Flickr rejects a call that has no valid api_key, but this stub ignores the key and
            // every parameter except method, sort, per_page and page.
            send(exchange, "application/json", search(query(exchange.getRequestURI().getRawQuery()))
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/[^/]+/[^/_]+_[0-9a-f]+_[a-z]\\.jpg")) {
            String[] parts = path.substring(path.lastIndexOf('/') + 1).split("_");
            for (File file : images()) {
                if (id(file).equals(parts[0]) && secret(file).equals(parts[1])) {
                    send(exchange, "image/jpeg", Files.readAllBytes(file.toPath()));
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private String search(Map<String, String> query) {
        if (!"flickr.photos.search".equals(query.get("method"))) {
            return "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method not found\"}";
        }
        List<File> files = images();
        // Any sort other than date-posted-asc gives newest first here, while Flickr also orders by
        // relevance or interestingness when asked.
        if (!"date-posted-asc".equals(query.get("sort"))) {
            Collections.reverse(files);
        }
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "100"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int total = files.size();
        int pages = (total + perPage - 1) / perPage;
        StringBuilder photo = new StringBuilder();
        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(total, page * perPage); i++) {
            File file = files.get(i);
            photo.append(photo.length() == 0 ? "" : ",").append("{\"id\":\"").append(id(file))
                    .append("\",\"secret\":\"").append(secret(file))
                    .append("\",\"server\":\"1\",\"farm\":1,\"title\":\"").append(id(file)).append("\"}");
        }
        return "{\"photos\":{\"page\":" + page + ",\"pages\":" + pages + ",\"perpage\":" + perPage
                + ",\"total\":" + total + ",\"photo\":[" + photo + "]},\"stat\":\"ok\"}";
    }

    /** The folder's files, read again on each request: oldest first, then by name. */
    private List<File> images() {
        File[] files = imageFolder.listFiles();
        List<File> list = new ArrayList<File>();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && !file.getName().startsWith(".")) {
                list.add(file);
            }
        }
        Collections.sort(list, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return list;
    }

    private static String id(File file) {
        String name = file.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private static String secret(File file) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(file.getName().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).substring(0, 10);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
