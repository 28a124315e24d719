/*
 * Stands in for Google Directions (https://maps.googleapis.com/maps/api/directions/json) in tests:
 * an in-JVM HTTPS server on 127.0.0.1:443 (stubs/hosts sends maps.googleapis.com there) that works
 * routes out from the coordinates alone. Each leg between origin, waypoints and destination is a
 * straight great-circle line: distance "2.3 mi" (value in metres), duration "N mins" at
 * SPEED_MPH (value in seconds; always in minutes, never "1 hour ..."), start/end locations, and the
 * route's overview_polyline encodes its stops. The key is the self-signed PKCS12 that aar.sh makes
 * (alias maps, CN maps.googleapis.com, SAN every host of stubs/hosts), the same file the JVM trusts via javax.net.ssl.trustStore.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DirectionsServer {
    /** Speed of every leg, miles per hour. */
    public static final double SPEED_MPH = 30.0;
    private static final double METRES_PER_MILE = 1609.344;
    private static final double EARTH_RADIUS_M = 6371008.8;

    /** Set once the server runs: a system property, as Robolectric loads this class anew in each sandbox. */
    private static final String STARTED = "standin.directions.started";

    private DirectionsServer() {
    }

    /** Starts the server once per JVM (across Robolectric sandboxes); later calls do nothing. */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) == null) {
                startServer();
                System.setProperty(STARTED, "127.0.0.1:443");
            }
        }
    }

    private static void startServer() {
        try {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.createContext("/maps/api/directions/json", DirectionsServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "directions-standin");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        } catch (Exception e) {
            throw new IllegalStateException("Google Directions stand-in did not start", e);
        }
    }

    /** TLS with the self-signed key that aar.sh makes, the file the JVM trusts (javax.net.ssl.trustStore). */
    static SSLContext tls() throws Exception {
        String storePath = System.getProperty("javax.net.ssl.trustStore");
        if (storePath == null)
            throw new IllegalStateException("javax.net.ssl.trustStore (the test-tls.p12 that aar.sh makes) is not set");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(storePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange exchange) {
        try {
            byte[] body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The Directions JSON for origin, waypoints ("a,b|c,d", "optimize:true" and "via:" ignored) and destination. */
    static String answer(Map<String, String> params) {
        List<double[]> stops = new ArrayList<>();
        try {
            stops.add(point(params.get("origin")));
            String waypoints = params.get("waypoints");
            if (waypoints != null && !waypoints.isEmpty()) {
                for (String w : waypoints.split("\\|")) {
                    if (w.startsWith("optimize:")) continue;
                    stops.add(point(w.startsWith("via:") ? w.substring(4) : w));
                }
            }
            stops.add(point(params.get("destination")));
        } catch (RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }

        StringBuilder legs = new StringBuilder();
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] from = stops.get(i), to = stops.get(i + 1);
            long metres = Math.round(greatCircleMetres(from, to));
            long seconds = Math.round(metres / (SPEED_MPH * METRES_PER_MILE / 3600.0));
            long minutes = Math.max(1, Math.round(seconds / 60.0));
            if (i > 0) legs.append(',');
            legs.append("{\"distance\":{\"text\":\"")
                    .append(String.format(Locale.US, "%.1f mi", metres / METRES_PER_MILE))
                    .append("\",\"value\":").append(metres).append("},")
                    .append("\"duration\":{\"text\":\"").append(minutes).append(minutes == 1 ? " min" : " mins")
                    .append("\",\"value\":").append(seconds).append("},")
                    .append("\"start_location\":").append(location(from)).append(',')
                    .append("\"end_location\":").append(location(to)).append('}');
        }
        return "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "],\"overview_polyline\":{\"points\":\""
                + json(encode(stops)) + "\"}}]}";
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.trim().split(",");
        if (parts.length != 2) throw new IllegalArgumentException(latLng);
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static String location(double[] p) {
        return String.format(Locale.US, "{\"lat\":%.7f,\"lng\":%.7f}", p[0], p[1]);
    }

    static double greatCircleMetres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Google's encoded polyline algorithm (1e-5 degrees, zig-zag deltas, 5-bit chunks + 63). */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** Escapes a string for a JSON string literal (the polyline may hold a backslash). */
    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
