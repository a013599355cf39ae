/*
 * Stand-in for the banner server, which is outside this code: a small replacement built on the
 * JDK's HTTP server. It answers the app's "sldr2" request from the files of a data folder and
 * serves the slider images:
 *   members.txt          member ids, one a line; an empty or unknown id is answered with status "04"
 *   banners-<type>.txt   the banners of a type, one a line: gambar|jenis|linkweb
 *   notice.txt           optional: title, message and button, one a line; sent instead of banners
 *   images/slider/<name> the images that "gambar" names
 * Text fields of a notice go out Base64-encoded, as the protocol has them.
 * Run: java stubs/server/BannerServer.java [port, 8080] [data folder, stubs/data]
 */
package server;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BannerServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("banner server at http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on this machine's loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/slider/")) {
            Path image = data.resolve("images/slider").resolve(Paths.get(path).getFileName().toString());
            boolean found = Files.isRegularFile(image);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(image) : new byte[0]);
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        System.out.println("request " + form);
        if (!"sldr2".equals(form.get("cmd"))) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String reply;
        String idmem = form.getOrDefault("idmem", "");
        Path notice = data.resolve("notice.txt");
        if (idmem.isEmpty() || !lines(data.resolve("members.txt")).contains(idmem)) {
            reply = "{\"0001\":\"04\",\"0101\":" + encoded("Sesi berakhir")
                    + ",\"0102\":" + encoded("Silakan login kembali.") + "}";
        } else if (Files.isRegularFile(notice)) {
            List<String> text = lines(notice);
            reply = "{\"0001\":\"00\",\"0101\":" + encoded(text.get(0)) + ",\"0102\":" + encoded(text.get(1))
                    + ",\"0103\":" + encoded(text.get(2)) + "}";
        } else {
            List<String> banners = new ArrayList<>();
            String[] names = {"gambar", "jenis", "linkweb"};
            for (String line : lines(data.resolve("banners-" + form.get("jenis") + ".txt"))) {
                String[] field = line.split("\\|");
                List<String> members = new ArrayList<>();
                for (int i = 0; i < field.length && i < names.length; i++) {
                    members.add("\"" + names[i] + "\":" + quoted(field[i]));
                }
                banners.add("{" + String.join(",", members) + "}");
            }
            reply = "{\"0001\":\"00\",\"0101\":[" + String.join(",", banners) + "],\"1001\":" + banners.size() + "}";
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> lines(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        if (Files.isRegularFile(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    private static String encoded(String text) {
        return quoted(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String quoted(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
