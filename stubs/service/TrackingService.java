/*
 * Stand-in for the app's two servers, which cannot be had here (see README): the tracking service
 * (webservice_login.php, webservice_getObject.php, webservice_getTracker.php: user name and password
 * as fields of a posted form) and the geo service (address?lat=..&lon=..). It answers from a plain
 * data file, read again at each request, so that a fix added to it moves a vehicle.
 * Start: java stubs/service/TrackingService.java <port> [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TrackingService {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/service/tracking-data.txt"));
        System.out.println("tracking service on http://127.0.0.1:" + args[0] + "/service/, geo service on /GEO/");
    }

    /** Serves on 127.0.0.1 at the port (0: a free one) until stopped. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body;
            try {
                String path = exchange.getRequestURI().getPath();
                body = answer(path, path.endsWith("/address") ? query(exchange.getRequestURI().getRawQuery())
                        : form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)), Files.readAllLines(data, UTF_8));
            } catch (Exception ex) {
                body = object("message", ex.toString());
            }
            byte[] bytes = body.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String answer(String path, Map<String, String> params, List<String> lines) {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        if (path.endsWith("/address")) {
            return address(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")), rows);
        }
        String username = params.getOrDefault("username", ""), password = params.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return object("message", "กรุณากรอกชื่อผู้ใช้และรหัสผ่าน");
        }
        String[] user = null;
        for (String[] row : rows) {
            if (row[0].equals("user") && row[1].equals(username)) {
                user = row;
            }
        }
        if (user == null || !user[2].equals(password)) {
            return object("message", "ไม่พบผู้ใช้หรือรหัสผ่านผิด");
        }
        if (path.endsWith("/webservice_login.php")) {
            return object("user_username", user[1], "user_password", user[2], "user_name", user[3]);
        }
        List<String> items = new ArrayList<>();
        for (String[] object : rows) {
            if (!object[0].equals("object") || !object[1].equals(username)) {
                continue;
            }
            if (path.endsWith("/webservice_getObject.php")) {
                items.add(object("object_id", object[2], "object_number", object[3]));
                continue;
            }
            // object id -> its latest fix: fix|object_id|time|lat|lng|speed|oil
            String[] latest = null;
            for (String[] fix : rows) {
                if (fix[0].equals("fix") && fix[1].equals(object[2]) && (latest == null || fix[2].compareTo(latest[2]) >= 0)) {
                    latest = fix;
                }
            }
            if (latest != null) {
                items.add(object("id", latest[1], "lat", latest[3], "lng", latest[4], "speed", latest[5], "oil", latest[6]));
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    /** The nearest address|lat|lng|houseNO|nameTH|roadTH|tambonTH|amphurTH|provinceTH, with its distance. */
    static String address(double lat, double lng, List<String[]> rows) {
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (String[] row : rows) {
            if (row[0].equals("address")) {
                double distance = distance(lat, lng, Double.parseDouble(row[1]), Double.parseDouble(row[2]));
                if (distance < nearestDistance) {
                    nearest = row;
                    nearestDistance = distance;
                }
            }
        }
        if (nearest == null) {
            return object("message", "no address");
        }
        return object("houseNO", nearest[3], "nameTH", nearest[4], "roadTH", nearest[5], "tambonTH", nearest[6],
                "amphurTH", nearest[7], "provinceTH", nearest[8], "distance", nearestDistance);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return query;
    }

    /** The fields of a multipart/form-data body. */
    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        Matcher part = Pattern.compile("name=\"([^\"]*)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        while (part.find()) {
            form.put(part.group(1), part.group(2));
        }
        return form;
    }

    /** A JSON object of key, value pairs: numbers as they are, the rest as strings. */
    static String object(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':')
                    .append(pairs[i + 1] instanceof Number ? pairs[i + 1] : quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    static String quote(Object value) {
        return '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
