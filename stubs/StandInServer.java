/*
 * Stand-in for the app's server, which can't be had here (a GIS and advice service that no
 * package serves). It answers the paths the app calls, from the data files in stubs/data:
 * location facts by finding the point in regions.csv, the agro service list, the download
 * statistic, the /mobile pages (titles in pages.csv), shared images and infographic PDFs.
 * Run: java stubs/StandInServer.java PORT (from the project folder; listens on 127.0.0.1).
 * The tests start it in-process with start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class StandInServer {

    private final Path data;
    private final Path shared;

    private StandInServer(Path data) throws IOException {
        this.data = data;
        this.shared = Files.createTempDirectory("sharedfile");
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        StandInServer stub = new StandInServer(Paths.get(System.getProperty("stub.data", "stubs/data")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if (path.startsWith("/services/getlocationinfoall/bn/") && parts.length == 6) {
            sendJson(exchange, locationInfo(parts[4], parts[5], true));
        } else if (path.startsWith("/services/getlocationbnnew/") && parts.length == 5) {
            sendJson(exchange, locationInfo(parts[3], parts[4], false));
        } else if (path.equals("/api/agroservicedata/activelist")) {
            sendJson(exchange, agroServices(exchange.getRequestHeaders().getFirst("Host")));
        } else if (path.startsWith("/agro-service/preview/") && isListedPreview(parts[3])) {
            send(exchange, 200, "image/png", image(parts[3]));
        } else if (path.equals("/api/khamaristatdata/latest")) {
            sendJson(exchange, latestStatistic());
        } else if (path.startsWith("/mobile/") && pageTitle(path) != null) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if ("1".equals(query.get("save")) && query.containsKey("fileName")) {
                Files.write(shared.resolve(query.get("fileName").replaceAll("[^0-9A-Za-z_-]", "") + ".png"), image(path));
            }
            String title = pageTitle(path);
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + path + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/sharedfile/") && parts.length == 3 && Files.isRegularFile(shared.resolve(parts[2]))) {
            send(exchange, 200, "image/png", Files.readAllBytes(shared.resolve(parts[2])));
        } else if (path.startsWith("/infograph/") && parts.length == 3 && Files.isRegularFile(data.resolve("infograph").resolve(parts[2]))) {
            send(exchange, 200, "application/pdf", Files.readAllBytes(data.resolve("infograph").resolve(parts[2])));
        } else {
            send(exchange, 404, "text/html; charset=utf-8",
                    "<html><head><title>Page not found</title></head><body>Page not found</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The facts of the first region whose box holds the point; {} outside every region. */
    private String locationInfo(String lonText, String latText, boolean withGisNames) throws IOException {
        double lon = Double.parseDouble(lonText);
        double lat = Double.parseDouble(latText);
        for (Map<String, String> row : rows("regions.csv")) {
            if (lon >= Double.parseDouble(row.get("min_lon")) && lon <= Double.parseDouble(row.get("max_lon"))
                    && lat >= Double.parseDouble(row.get("min_lat")) && lat <= Double.parseDouble(row.get("max_lat"))) {
                StringBuilder address = new StringBuilder();
                for (String level : new String[]{"district", "upazila", "union", "mauza"}) {
                    if (withGisNames) {
                        address.append(field(level + "_gis", row.get(level + "_gis"))).append(',')
                                .append(field(level + "_bn", row.get(level + "_bn"))).append(',');
                    } else {
                        address.append(field(level, row.get(level + "_bn"))).append(',');
                    }
                }
                return "{\"aez\":{" + field("aez_bangla", row.get("aez_bangla")) + "," + field("region", row.get("region"))
                        + "},\"flood\":{" + field("floodcat_n", row.get("floodcat_n"))
                        + "},\"address\":{" + address.substring(0, address.length() - 1) + "}}";
            }
        }
        return "{}";
    }

    private String agroServices(String host) throws IOException {
        List<String> items = new ArrayList<>();
        for (Map<String, String> row : rows("agroservices.csv")) {
            items.add("{" + field("title", row.get("title")) + "," + field("note", row.get("note")) + ","
                    + field("preview_url", row.get("preview_file")) + ","
                    + field("web_url", "http://" + host + "/mobile/agro-service/" + row.get("page")) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private boolean isListedPreview(String file) throws IOException {
        for (Map<String, String> row : rows("agroservices.csv")) {
            if (row.get("preview_file").equals(file)) {
                return true;
            }
        }
        return false;
    }

    /** The row with the latest date. */
    private String latestStatistic() throws IOException {
        Map<String, String> latest = null;
        for (Map<String, String> row : rows("stats.csv")) {
            if (latest == null || row.get("date").compareTo(latest.get("date")) > 0) {
                latest = row;
            }
        }
        return latest == null ? "[]" : "[{" + field("date", latest.get("date")) + ","
                + field("android_download_cu", latest.get("android_download_cu")) + "}]";
    }

    /** The title of the longest listed path that the request path starts with. */
    private String pageTitle(String path) throws IOException {
        String title = null;
        int matched = -1;
        for (Map<String, String> row : rows("pages.csv")) {
            String prefix = row.get("path");
            if ((path.equals(prefix) || path.startsWith(prefix + "/")) && prefix.length() > matched) {
                title = row.get("title");
                matched = prefix.length();
            }
        }
        return title;
    }

    /** A PNG of one solid shape whose colour follows the name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 80);
        g.setColor(new Color(name.hashCode() & 0x7F7F7F));
        g.fillOval(20, 10, 80, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private List<Map<String, String>> rows(String file) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split(",");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], cells[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String field(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
