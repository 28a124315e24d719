package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the school-ride backend (every https://*.example:8080 host of the app, sent to 127.0.0.1 by
 * stubs/hosts), for running the app here: an in-JVM HTTPS server on 127.0.0.1:8080 (the key of
 * {@link DirectionsServer#tls}) that answers the calls of
 * shared/SERVER.md from the data of stubs/server/data.json (system property atschool.data).
 * Log-in, device verification by a code (logged, and readable with {@link #lastCode}), today's and past
 * orders, messages, cancelling, passwords, cab tracking, driver and cab details and their photos.
 * Every call but log-in, code verification, forgot password, googleApiStats and photos needs
 * {@code Authorization: Basic base64(authUserName:authPassword)} of a user.
 */
public final class SchoolRideServer {
    private static final int PORT = 8080;
    private static final List<String> OPEN_PATHS = Arrays.asList("/schools/device/login",
            "/schools/device/login/token/verify", "/schools/device/login/resend/token", "/schools/service/user/forgotPassword");
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static RideData data;
    private static final Map<String, String> codes = new HashMap<>();

    private SchoolRideServer() {
    }

    /** Starts the server once per JVM (later calls do nothing). */
    public static synchronized void start() {
        home("startHere");
    }

    /** Reloads the data file: orders, cabs, messages, passwords and verified devices as the file has them. */
    public static synchronized void reset() {
        home("resetHere");
    }

    /** The last verification code made for this phone number (log-in of an unverified device or resend), or null. */
    public static synchronized String lastCode(String phoneNumber) {
        return (String) home("lastCodeHere", phoneNumber);
    }

    /**
     * Robolectric loads test classes anew in each sandbox; the one server and its data live in the copy
     * loaded by the JVM's own class loader, so every copy works on the same server.
     */
    private static Object home(String method, String... args) {
        Class<?> home;
        try {
            home = Class.forName(SchoolRideServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            home = SchoolRideServer.class;
        }
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            Method m = home.getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("school-ride stand-in: " + method, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void startHere() throws Exception {
        if (server != null) return;
        data = RideData.load(dataPath());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(DirectionsServer.tls()));
        server.createContext("/", SchoolRideServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-ride-standin");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon from its starter
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.out.println("[school-ride stand-in] listening on 127.0.0.1:" + PORT + " with " + dataPath());
    }

    private static synchronized void resetHere() throws Exception {
        startHere();
        data = RideData.load(dataPath());
        codes.clear();
    }

    private static synchronized String lastCodeHere(String phoneNumber) {
        return codes.get(phoneNumber);
    }

    private static String dataPath() {
        return System.getProperty("atschool.data", "stubs/server/data.json");
    }

    // ---- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/photos/")) {
                photo(ex, path);
                return;
            }
            Object answer;
            synchronized (SchoolRideServer.class) {
                RideData.User caller = caller(ex.getRequestHeaders().getFirst("Authorization"));
                boolean open = OPEN_PATHS.contains(path) || "googleApiStats".equals(query.get("command"));
                if (caller == null && !open) {
                    send(ex, 401, "text/plain", "Unauthorized");
                    return;
                }
                answer = route(path, query, body, caller);
            }
            if (answer == null) send(ex, 404, "text/plain", "Not found: " + path);
            else if (answer instanceof String) send(ex, 200, "text/plain; charset=utf-8", (String) answer);
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The user whose authUserName:authPassword the Basic header carries, or null. */
    private static RideData.User caller(String authorization) {
        if (authorization == null || !authorization.trim().startsWith("Basic ")) return null;
        try {
            String pair = new String(Base64.getMimeDecoder().decode(authorization.trim().substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : data.userByCredentials(pair.substring(0, colon), pair.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Object route(String path, Map<String, String> q, String body, RideData.User caller) {
        switch (path) {
            case "/schools/device/login": return login(json(body));
            case "/schools/device/login/token/verify": return verify(q.get("phoneNumber"), q.get("token"));
            case "/schools/device/login/resend/token": return resend(q.get("phoneNumber"));
            case "/schools/service/user/forgotPassword": return forgotPassword(q.get("u"));
            case "/schools/reps/search/findByUsername": return today(q.get("u"), "r");
            case "/schools/reps/search/findByDistrict": return today(q.get("u"), "d");
            case "/schools/reps/search/findByStudent": return today(q.get("u"), "std");
            case "/schools/reps/search/findByParent": return today(q.get("u"), "parent");
            case "/schools/reps/search/findByUsernameHistory": return history(q.get("u"), q.get("from"), q.get("to"));
            case "/schools/sendEvent": return sendEvent(json(body));
            case "/schools/findMessagesByUserName": return data.messagesOf(q.get("userName"));
            case "/schools/markMessagesReadByUserName":
                if (data.user(q.get("userName")) == null) return "ERROR";
                data.markRead(q.get("userName"));
                return "SUCCESS";
            case "/schools/deleteEvent": return deleteEvents(json(body));
            case "/schools/updateRepPassword": return updatePassword(json(body), caller);
            case "/schools/cabLocAndETA": {
                JsonObject r = json(body);
                return data.track(text(r, "sfdcLegId"), text(r, "cabNumber"));
            }
            case "/svc/servlet/OnlineOrderServices": return onlineOrderServices(q);
            default: return null;
        }
    }

    // ---- log-in

    private static Map<String, Object> login(JsonObject request) {
        String phone = text(request, "phoneNumber");
        RideData.User u = data.user(phone);
        if (u == null) return generic("ERROR", "No account is registered for the phone number " + phone, null);
        if (!u.deviceVerified) {
            newCode(u.phoneNumber);
            return generic("VERIFY_TOKEN", "A verification code has been sent to " + phone, null);
        }
        if (RideData.is(u.status, "awaiting approval"))
            return generic("IN_REVIEW", "Your account is awaiting approval by the school district.", null);
        Map<String, Object> auth = new LinkedHashMap<>();
        if (RideData.is(u.status, "approved")) {
            auth.put("response", "approved");
            auth.put("type", u.type);
            auth.put("name", u.name);
            auth.put("userName", u.phoneNumber);
            auth.put("division", u.division);
            auth.put("authUserName", u.authUserName);
            auth.put("authPassword", u.authPassword);
        } else {
            auth.put("response", u.status);
            auth.put("message", "Your account is " + u.status + ". Please contact the school district.");
        }
        return generic("SUCCESS", "Log-in checked", auth);
    }

    private static Map<String, Object> verify(String phone, String token) {
        RideData.User u = data.user(phone);
        if (u == null) return generic("ERROR", "No account is registered for the phone number " + phone, null);
        String code = codes.get(phone);
        if (code == null || token == null || !code.equals(token.trim()))
            return generic("ERROR", "The verification code is not valid. Please check it or send a new one.", null);
        u.deviceVerified = true;
        return generic("SUCCESS", "Your device is verified.", null);
    }

    private static Map<String, Object> resend(String phone) {
        if (data.user(phone) == null) return generic("ERROR", "No account is registered for the phone number " + phone, null);
        newCode(phone);
        return generic("SUCCESS", "A new verification code has been sent to " + phone, null);
    }

    /** Stands in for the SMS: the code is logged. */
    private static void newCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("[school-ride stand-in] verification code for " + phone + ": " + code);
    }

    private static Map<String, Object> generic(String status, String message, Map<String, Object> auth) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        if (auth != null) m.put("data", auth);
        return m;
    }

    private static Map<String, Object> forgotPassword(String userName) {
        RideData.User u = userName == null ? null : data.userByLogin(userName.trim());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", u == null ? "error" : "success");
        m.put("message", u == null ? "No account found for " + userName
                : "Your login details have been sent to the phone number on file.");
        if (u != null) System.out.println("[school-ride stand-in] login details sent to " + u.phoneNumber);
        return m;
    }

    // ---- orders

    private static Object today(String userName, String rule) {
        RideData.User u = data.user(userName);
        LocalDate today = RideData.now().toLocalDate();
        return u == null ? null : data.repBean(u, rule, today::equals);
    }

    private static Object history(String userName, String from, String to) {
        RideData.User u = data.user(userName);
        if (u == null || from == null || to == null) return null;
        LocalDate first = LocalDate.parse(from.trim(), RideData.DAY), last = LocalDate.parse(to.trim(), RideData.DAY);
        return data.repBean(u, u.type, day -> !day.isBefore(first) && !day.isAfter(last));
    }

    /** A message of the user to dispatch; "Cancel" with an order number also cancels that order. */
    private static Map<String, Object> sendEvent(JsonObject event) {
        RideData.User u = data.user(text(event, "userName"));
        String message = text(event, "message");
        if (u == null) return RideData.event("ERROR", "Unknown user " + text(event, "userName"));
        if (message == null || message.trim().isEmpty()) return RideData.event("ERROR", "The message is empty");
        String orderNumber = text(event, "orderNumber");
        boolean cancel = "Cancel".equalsIgnoreCase(message.trim()) && orderNumber != null && !orderNumber.isEmpty();
        if (cancel) {
            String refused = data.cancel(u, orderNumber);
            if (refused != null) return RideData.event("ERROR", refused);
        }
        String sender = text(event, "senderName");
        data.addMessage(u.phoneNumber, sender == null ? u.name : sender, text(event, "studentName"), message);
        return RideData.event("SUCCESS", cancel ? "Order " + orderNumber + " is cancelled" : "Message sent");
    }

    private static Map<String, Object> deleteEvents(JsonObject request) {
        List<String> ids = new ArrayList<>();
        JsonArray array = request.has("ids") && request.get("ids").isJsonArray() ? request.getAsJsonArray("ids") : new JsonArray();
        for (JsonElement id : array) if (!id.isJsonNull()) ids.add(id.getAsString());
        return RideData.event("SUCCESS", data.delete(ids) + " message(s) deleted");
    }

    /** Body: the app's RepBean (Gson field names), with password and repUserName. */
    private static Map<String, Object> updatePassword(JsonObject bean, RideData.User caller) {
        RideData.User u = data.user(text(bean, "repUserName"));
        if (u == null) u = caller;
        String password = text(bean, "password");
        if (password == null || password.length() < 6) return RideData.event("ERROR", "The password must have at least 6 characters");
        u.password = password;
        return RideData.event("SUCCESS", "Password updated");
    }

    // ---- cab details (the dispatch servlet) and photos

    private static String onlineOrderServices(Map<String, String> q) {
        String command = String.valueOf(q.get("command"));
        if (command.equals("googleApiStats")) return "SUCCESS";
        if (!command.equals("getCabAndDriverInfoForTracking")) return "ERROR: Unknown command " + command;
        RideData.Cab c = data.cab(q.get("cn"));
        String dn = q.get("dn");
        if (c == null || (dn != null && !dn.isEmpty() && !dn.equals(c.driverNumber))) return "ERROR: Order not found";
        return String.join("|", c.cabNumber, c.driverCell, c.driverNumber, c.driverImage, c.driverFirst, c.driverLast,
                c.make, c.model, c.color, c.year, c.cabImage, c.plate);
    }

    /** A photo named by a cab's record: a small solid-colour PNG made here, its colour from its name. */
    private static void photo(HttpExchange ex, String path) throws IOException {
        boolean known;
        synchronized (SchoolRideServer.class) {
            known = data.cabs.stream().anyMatch(c -> path.equals(c.cabImage) || path.equals(c.driverImage));
        }
        if (!known) {
            send(ex, 404, "text/plain", "Not found: " + path);
            return;
        }
        byte[] png = png(48, 48, path.hashCode() & 0xFFFFFF);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        ex.getResponseBody().write(png);
        ex.close();
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels, new Deflater(9))) {
            for (int y = 0; y < height; y++) {
                z.write(0); // no filter
                for (int x = 0; x < width; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(typeBytes);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers

    private static JsonObject json(String body) {
        JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
