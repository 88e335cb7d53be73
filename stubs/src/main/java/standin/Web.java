// Stand-in for the update site and the cloud sync service on this machine: latest version, accounts by token, stored config files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Web {

    public volatile String latest;
    private final Map<String, String> emails;
    private final long limit;
    /** By token, then file name: what each user has stored. */
    private final Map<String, Map<String, byte[]>> stored = new ConcurrentHashMap<>();
    public final HttpServer http;

    /** Listens on localhost; port 0 takes a free one. */
    public Web(int port, String latest, Map<String, String> emails, long limit) throws IOException {
        this.latest = latest;
        this.emails = emails;
        this.limit = limit;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    private long used(String token) {
        return stored.getOrDefault(token, Map.of()).values().stream().mapToLong(b -> b.length).sum();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String token = query != null && query.startsWith("token=") ? query.substring(6) : "";
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer = new byte[0];
        if (path.equals("/v2/project/boardy/version")) {
            // Every version request gets a one-element list holding only version_number and
            // ignores any query, where the update site's version listing gives full version
            // entries and honours filters such as game version.
            answer = ("[{\"version_number\":\"" + latest + "\"}]").getBytes(StandardCharsets.UTF_8);
        } else if (!emails.containsKey(token)) {
            status = 401;
        } else if (path.equals("/api/user/me")) {
            answer = ("{\"email\":\"" + emails.get(token) + "\",\"storageUsed\":" + used(token) + ",\"storageLimit\":" + limit + "}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/api/configs/") && exchange.getRequestMethod().equals("GET")) {
            answer = stored.getOrDefault(token, Map.of()).get(path.substring(13));
            if (answer == null) {
                status = 404;
                answer = new byte[0];
            }
        } else if (path.startsWith("/api/configs/") && exchange.getRequestMethod().equals("PUT")) {
            Map<String, byte[]> files = stored.computeIfAbsent(token, t -> new ConcurrentHashMap<>());
            byte[] old = files.getOrDefault(path.substring(13), new byte[0]);
            if (used(token) - old.length + body.length > limit) status = 413; else files.put(path.substring(13), body);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** --port P --latest V --user TOKEN=EMAIL ... [--limit BYTES] */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        String latest = "1.0.0";
        long limit = 1024 * 1024;
        Map<String, String> emails = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--latest" -> latest = args[i + 1];
                case "--limit" -> limit = Long.parseLong(args[i + 1]);
                case "--user" -> emails.put(args[i + 1].split("=", 2)[0], args[i + 1].split("=", 2)[1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        System.out.println("Web stand-in on " + new Web(port, latest, emails, limit).url());
    }
}
