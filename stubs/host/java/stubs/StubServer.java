// Stand-in for the servers the app reaches over HTTP: the deals backend (Constants.URL_PRODUCTS),
// the video search API, the video pages the extractor reads, their audio files and the remote
// skin images. One JDK HttpServer on 127.0.0.1. It points the JVM's http.proxyHost/http.proxyPort
// at itself, so the app's absolute URLs (http://www.youtube.com/watch?v=ID,
// http://skins.example/apptheme/themeN.jpg) arrive here as proxy requests and are routed by their
// path; deals.url and video.search.url point the app's own settings at it. Data files are read
// from stubs/data, relative to the project root.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Path DATA = Paths.get("stubs/data");
    /** The catalogue holds flat objects of plain string values (no escapes). */
    private static final Pattern OBJECT = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    private static StubServer sRunning;
    /** Port of the last server started, bound again on a restart; 0 before the first start. */
    private static int sLastPort;

    private final HttpServer mServer;

    private StubServer(HttpServer server) {
        mServer = server;
    }

    /**
     * Returns the running server, or starts one (on its old port after a stop) and points the
     * JVM's settings at it.
     */
    public static synchronized StubServer start() {
        if (sRunning != null) {
            return sRunning;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", sLastPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/deals", new DealsHandler());
        server.createContext("/youtube/v3/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                search(exchange);
            }
        });
        server.createContext("/watch", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                watch(exchange);
            }
        });
        server.createContext("/audio/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "audio/mpeg", Files.readAllBytes(DATA.resolve("audio/sample.mp3")));
            }
        });
        server.createContext("/apptheme/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path name = Paths.get(exchange.getRequestURI().getPath()).getFileName();
                Path image = DATA.resolve("themes").resolve(name.toString());
                if (Files.isRegularFile(image)) {
                    reply(exchange, "image/jpeg", Files.readAllBytes(image));
                } else {
                    notFound(exchange);
                }
            }
        });
        server.start();
        sLastPort = server.getAddress().getPort();
        sRunning = new StubServer(server);

        String port = Integer.toString(sLastPort);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // Requests to the server's own address go to it directly, not through the proxy.
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("deals.url", "http://127.0.0.1:" + port + "/deals");
        System.setProperty("video.search.url", "http://127.0.0.1:" + port + "/youtube/v3");
        return sRunning;
    }

    /** The settings stay pointed at the port, so requests fail as they would offline. */
    public void stop() {
        synchronized (StubServer.class) {
            mServer.stop(0);
            if (sRunning == this) {
                sRunning = null;
            }
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** GET ?q=WORDS: the catalogue's videos whose title holds any of the words, in the search-list shape. */
    private static void search(HttpExchange exchange) throws IOException {
        String query = queryParameter(exchange.getRequestURI(), "q").toLowerCase();
        StringBuilder items = new StringBuilder();
        for (Map<String, String> video : catalogue()) {
            boolean matches = false;
            for (String word : query.split("\\s+")) {
                if (!word.isEmpty() && video.get("title").toLowerCase().contains(word)) {
                    matches = true;
                }
            }
            if (matches) {
                if (items.length() > 0) {
                    items.append(',');
                }
                items.append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":")
                        .append(quote(video.get("id")))
                        .append("},\"snippet\":{\"title\":").append(quote(video.get("title")))
                        .append(",\"channelTitle\":").append(quote(video.get("author")))
                        .append(",\"thumbnails\":{\"default\":{\"url\":").append(quote(video.get("thumbnail")))
                        .append("}}}}");
            }
        }
        reply(exchange, "application/json; charset=utf-8",
                ("{\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET ?v=ID: the video's details with two audio-only formats, or 404 for an unknown id and for
     * a video marked "removed" (the search still lists it, as a stale index does).
     */
    private static void watch(HttpExchange exchange) throws IOException {
        String id = queryParameter(exchange.getRequestURI(), "v");
        for (Map<String, String> video : catalogue()) {
            if (video.get("id").equals(id) && !video.containsKey("removed")) {
                String details = "{\"videoId\":" + quote(id)
                        + ",\"title\":" + quote(video.get("title"))
                        + ",\"author\":" + quote(video.get("author"))
                        + ",\"formats\":[{\"itag\":140,\"ext\":\"mp3\",\"height\":-1,\"url\":"
                        + quote("http://www.youtube.com/audio/" + id + ".mp3")
                        + "},{\"itag\":251,\"ext\":\"webm\",\"height\":-1,\"url\":"
                        + quote("http://www.youtube.com/audio/" + id + ".webm") + "}]}";
                reply(exchange, "application/json; charset=utf-8",
                        details.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        notFound(exchange);
    }

    private static List<Map<String, String>> catalogue() throws IOException {
        String json = new String(Files.readAllBytes(DATA.resolve("videos.json")), StandardCharsets.UTF_8);
        List<Map<String, String>> videos = new ArrayList<>();
        Matcher object = OBJECT.matcher(json);
        while (object.find()) {
            Map<String, String> video = new HashMap<>();
            Matcher pair = PAIR.matcher(object.group(1));
            while (pair.find()) {
                video.put(pair.group(1), pair.group(2));
            }
            videos.add(video);
        }
        return videos;
    }

    /** The decoded value of a query parameter, or "" when absent. */
    private static String queryParameter(URI uri, String name) throws IOException {
        if (uri.getRawQuery() != null) {
            for (String parameter : uri.getRawQuery().split("&")) {
                String[] keyValue = parameter.split("=", 2);
                if (keyValue[0].equals(name) && keyValue.length == 2) {
                    return URLDecoder.decode(keyValue[1], "UTF-8");
                }
            }
        }
        return "";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
