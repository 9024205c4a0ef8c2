/*
 * Stand-in for the news API server (http://news-api.example/api/...), reached through the proxy
 * setting. Answers from articles.tsv (id, catid, title, source, thumb) and thumbs/.
 * Run from the project folder: java stubs/server/NewsServer.java PORT (0: any); prints its port.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public class NewsServer {

    static final Path DIR = Path.of("stubs/server");
    static List<String[]> articles;

    public static void main(String[] args) throws IOException {
        articles = Files.readAllLines(DIR.resolve("articles.tsv")).stream().map(line -> line.split("\t")).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/get_popular_arc", ex -> page(ex, null));
        server.createContext("/api/get_arc_by_catid", ex -> page(ex, param(ex, "catid")));
        server.createContext("/api/get_noi_dung_tin", ex -> send(ex, "text/html; charset=utf-8", articles.stream()
                .filter(a -> a[0].equals(param(ex, "arcid")))
                .map(a -> ("<h1>" + a[2] + "</h1><p>" + a[3] + "</p>").getBytes(UTF_8)).findFirst().orElse(null)));
        server.createContext("/thumbs/", ex -> {
            Path file = DIR.resolve("thumbs").resolve(Path.of(ex.getRequestURI().getPath()).getFileName());
            send(ex, "image/png", Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    /** Page P (from 1) of ten articles, of all or of one category, as a JSON array. */
    static void page(HttpExchange ex, String catid) throws IOException {
        String page = param(ex, "page");
        send(ex, "application/json; charset=utf-8", articles.stream()
                .filter(a -> catid == null || a[1].equals(catid))
                .skip((page == null ? 0 : Integer.parseInt(page) - 1) * 10L).limit(10)
                .map(a -> "{\"id\":" + a[0] + ",\"title\":" + quote(a[2]) + ",\"source\":" + quote(a[3])
                        + ",\"thumb\":" + quote("http://news-api.example/thumbs/" + a[4]) + "}")
                .collect(Collectors.joining(",", "[", "]")).getBytes(UTF_8));
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** Sends body, or 404 where it is null. */
    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
