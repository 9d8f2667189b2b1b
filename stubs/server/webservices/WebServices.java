package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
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

/**
 * Stand-in for the web services the app asks for the weather: ipinfo.io and checkip.amazonaws.com
 * (the caller's outward address), gws2.maps.yahoo.com/findlocation (a place's woeid),
 * query.yahooapis.com's YQL (a place's weather) and maps.googleapis.com's geocoder (a place's
 * address). None can be reached here, and Yahoo's are gone. An HTTP server on 127.0.0.1 that the
 * app reaches as its HTTP proxy (http.proxyHost, http.proxyPort), so the app's URLs stay as they
 * are: the host of each request says which service is asked. Every answer is computed from the
 * request and the places file beside this class.
 */
public final class WebServices {
    public static final Path PLACES = Paths.get("stubs/server/webservices/places.txt");

    private static final Pattern LAT_LNG = Pattern.compile("(-?[\\d.]+),(-?[\\d.]+)");
    private static final Pattern WOEIDS = Pattern.compile("woeid in \\((.*)\\) and u=");
    private static final Pattern PLACE_TEXT = Pattern.compile("select woeid from geo.places where text=\"(.*)\"");

    private final List<String[]> places = new ArrayList<>();
    private final String outwardAddress;
    private final HttpServer server;

    /**
     * Callers on loopback are answered outwardAddress as their address, as a NAT gateway would.
     */
    public WebServices(Path placesFile, String outwardAddress) throws IOException {
        for (String line : Files.readAllLines(placesFile, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split(";", -1));
            }
        }
        this.outwardAddress = outwardAddress;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = parameters(uri.getRawQuery());
        String path = uri.getPath();
        String address = exchange.getRemoteAddress().getAddress().isLoopbackAddress()
                ? outwardAddress : exchange.getRemoteAddress().getAddress().getHostAddress();
        String body = null;
        if ("ipinfo.io".equals(host) && "/json".equals(path)) {
            // The real ipinfo.io also returns location fields such as city and loc. This stub
            // gives only the ip.
            body = "{\"ip\":" + quote(address) + "}";
        } else if ("checkip.amazonaws.com".equals(host)) {
            body = address + "\n";
        } else if ("gws2.maps.yahoo.com".equals(host) && "/findlocation".equals(path)) {
            body = findLocation(query.get("q"));
        } else if ("query.yahooapis.com".equals(host) && "/v1/public/yql".equals(path)) {
            body = weather(query.get("q"));
        } else if ("maps.googleapis.com".equals(host) && "/maps/api/geocode/json".equals(path)) {
            body = geocode(query.get("latlng"));
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    /**
     * q "lat,lng": the nearest place; q an IPv4 address: the place whose address block holds it.
     */
    private String findLocation(String q) {
        String[] found = null;
        Matcher latLng = LAT_LNG.matcher(q == null ? "" : q);
        if (latLng.matches()) {
            found = nearest(Double.parseDouble(latLng.group(1)), Double.parseDouble(latLng.group(2)));
        } else if (q != null) {
            for (String[] place : places) {
                if (inBlock(q, place[5])) {
                    found = place;
                }
            }
        }
        return "{\"Result\":[" + (found == null ? "" : "{\"woeid\":" + quote(found[0]) + ",\"name\":" + quote(found[1]) + "}") + "]}";
    }

    /**
     * The weather of the listed woeids, or of the places whose name occurs in a geo.places text.
     */
    private String weather(String q) {
        Matcher woeids = WOEIDS.matcher(q == null ? "" : q);
        List<String> channels = new ArrayList<>();
        if (woeids.find()) {
            Matcher text = PLACE_TEXT.matcher(woeids.group(1));
            List<String> listed = new ArrayList<>();
            for (String woeid : woeids.group(1).split(",")) {
                listed.add(woeid.trim());
            }
            for (String[] place : places) {
                boolean asked = text.matches() ? text.group(1).contains(place[1]) : listed.contains(place[0]);
                if (asked && !place[6].isEmpty()) {
                    channels.add("{\"location\":{\"city\":" + quote(place[1]) + "},\"item\":{\"condition\":{\"temp\":"
                            + quote(place[6]) + "}},\"atmosphere\":{\"humidity\":" + quote(place[7])
                            + ",\"pressure\":" + quote(place[8]) + "}}");
                }
            }
        }
        String results = channels.isEmpty() ? "null"
                : "{\"channel\":" + (channels.size() == 1 ? channels.get(0) : "[" + String.join(",", channels) + "]") + "}";
        return "{\"query\":{\"count\":" + channels.size() + ",\"results\":" + results + "}}";
    }

    private String geocode(String latlng) {
        Matcher latLng = LAT_LNG.matcher(latlng == null ? "" : latlng);
        String[] found = latLng.matches()
                ? nearest(Double.parseDouble(latLng.group(1)), Double.parseDouble(latLng.group(2))) : null;
        // The real geocoder also returns address components, geometry and types for each result.
        // This stub gives only the formatted address.
        return found == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
                : "{\"status\":\"OK\",\"results\":[{\"formatted_address\":" + quote(found[2]) + "}]}";
    }

    private String[] nearest(double latitude, double longitude) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Math.toRadians(Double.parseDouble(place[3]) - latitude);
            double dLng = Math.toRadians(Double.parseDouble(place[4]) - longitude)
                    * Math.cos(Math.toRadians((Double.parseDouble(place[3]) + latitude) / 2));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    private static boolean inBlock(String address, String block) {
        String[] parts = block.split("/");
        long ip = ipv4(address);
        if (parts.length != 2 || ip < 0) {
            return false;
        }
        long mask = (0xFFFFFFFFL << (32 - Integer.parseInt(parts[1]))) & 0xFFFFFFFFL;
        return (ip & mask) == (ipv4(parts[0]) & mask);
    }

    private static long ipv4(String address) {
        String[] octets = address.split("\\.");
        if (octets.length != 4) {
            return -1;
        }
        long value = 0;
        for (String octet : octets) {
            if (!octet.matches("\\d{1,3}")) {
                return -1;
            }
            value = value << 8 | Integer.parseInt(octet);
        }
        return value;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
