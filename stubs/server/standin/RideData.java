package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The data of the school-ride backend stand-in (for running the app here): users, students with their
 * ride orders, cabs and messages, read from stubs/server/data.json. Relative days and times in the file
 * become real ones in America/Chicago when it is loaded; orders, cabs and messages then change as the
 * app calls the server. The answers use the app's JSON keys (OrderBean, Student, RepBean, Message).
 */
final class RideData {
    static final ZoneId ZONE = ZoneId.of("America/Chicago");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    String dispatchPhoneNumber;
    double cabStepMeters;
    List<User> users = new ArrayList<>();
    Map<String, Place> places = new LinkedHashMap<>();
    List<Cab> cabs = new ArrayList<>();
    List<StudentRecord> students = new ArrayList<>();
    List<Msg> messages = new ArrayList<>();
    private transient int nextMessageId = 1;

    static class User {
        String phoneNumber, id, type, name, division, authUserName, authPassword, password, status;
        boolean deviceVerified;
    }

    static class Place {
        String name, address;
        double lat, lng;
    }

    static class Cab {
        String cabNumber, driverNumber, driverFirst, driverLast, driverCell, make, model, color, year, plate, cabImage, driverImage;
        double lat, lng;
    }

    static class StudentRecord {
        String name, division, phoneNumber;
        List<String> repIds = new ArrayList<>(), parentPhones = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
    }

    /** One ride: a pickup leg (from) and a drop-off leg (to, none without it). Leg ids: orderNumber-1 and orderNumber-2. */
    static class Order {
        String orderNumber, pickupTime, from, to, cab, status, pickupLeg, dropoffLeg, isPublic = "false";
        int day, late;
        Integer onsite, loaded, arrived, droppedOff;
        transient ZonedDateTime due, onsiteAt, loadedAt, arrivedAt, droppedOffAt;
        transient StudentRecord student;
    }

    static class Msg {
        String id, userName, senderName, studentName, message;
        int minutesAgo;
        List<Reply> replies = new ArrayList<>();
        transient ZonedDateTime at;
    }

    static class Reply {
        String by, message;
        int minutesAgo;
        boolean read;
        transient ZonedDateTime at;
    }

    static RideData load(String path) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        RideData data = new Gson().fromJson(json, RideData.class);
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        for (StudentRecord s : data.students) {
            for (Order o : s.orders) {
                o.student = s;
                o.due = dueTime(now, o.day, o.pickupTime);
                o.onsiteAt = after(o.due, o.onsite);
                o.loadedAt = after(o.due, o.loaded);
                o.arrivedAt = after(o.due, o.arrived);
                o.droppedOffAt = after(o.due, o.droppedOff);
            }
        }
        for (Msg m : data.messages) {
            m.at = now.minusMinutes(m.minutesAgo);
            m.replies.forEach(r -> r.at = now.minusMinutes(r.minutesAgo));
        }
        return data;
    }

    /** "+N" / "-N": N minutes from now (kept within that day), otherwise a fixed "HHmm". */
    private static ZonedDateTime dueTime(ZonedDateTime now, int day, String time) {
        LocalTime at;
        if (time.startsWith("+") || time.startsWith("-")) {
            long minute = now.getHour() * 60L + now.getMinute() + Long.parseLong(time);
            minute = Math.max(0, Math.min(24 * 60 - 1, minute));
            at = LocalTime.of((int) minute / 60, (int) minute % 60);
        } else {
            at = LocalTime.parse(time, HHMM);
        }
        return ZonedDateTime.of(now.toLocalDate().plusDays(day), at, ZONE);
    }

    private static ZonedDateTime after(ZonedDateTime due, Integer minutes) {
        return minutes == null ? null : due.plusMinutes(minutes);
    }

    static String stamp(ZonedDateTime t) {
        return t == null ? null : t.format(STAMP);
    }

    static ZonedDateTime now() {
        return ZonedDateTime.now(ZONE);
    }

    static boolean is(String status, String... values) {
        return status != null && Stream.of(values).anyMatch(status::equalsIgnoreCase);
    }

    // ---- look-ups

    User user(String phoneNumber) {
        return users.stream().filter(u -> u.phoneNumber.equals(phoneNumber)).findFirst().orElse(null);
    }

    User userByLogin(String name) {
        return users.stream().filter(u -> u.phoneNumber.equals(name) || u.authUserName.equals(name)).findFirst().orElse(null);
    }

    User userByCredentials(String authUserName, String authPassword) {
        return users.stream().filter(u -> u.authUserName.equals(authUserName) && u.authPassword.equals(authPassword))
                .findFirst().orElse(null);
    }

    Cab cab(String cabNumber) {
        return cabs.stream().filter(c -> c.cabNumber.equals(cabNumber)).findFirst().orElse(null);
    }

    private User rep(String id) {
        return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    private Order orderByLeg(String legId) {
        return orders().filter(o -> (o.orderNumber + "-1").equals(legId) || (o.orderNumber + "-2").equals(legId))
                .findFirst().orElse(null);
    }

    private Stream<Order> orders() {
        return students.stream().flatMap(s -> s.orders.stream());
    }

    /** The students a user sees, by the rule of a user type: r (their reps), d (their division), std, parent. */
    List<StudentRecord> studentsOf(User user, String rule) {
        Predicate<StudentRecord> mine;
        switch (rule) {
            case "r": mine = s -> s.repIds.contains(user.id); break;
            case "d": mine = s -> Objects.equals(s.division, user.division); break;
            case "std": mine = s -> user.phoneNumber.equals(s.phoneNumber); break;
            case "parent": mine = s -> s.parentPhones.contains(user.phoneNumber); break;
            default: mine = s -> false;
        }
        return students.stream().filter(mine).collect(Collectors.toList());
    }

    // ---- orders

    /** RepBean {sfdcRepId, name, dispatchPhoneNumber, students: [Student {..., orders: [OrderBean]}]}. */
    Map<String, Object> repBean(User user, String rule, Predicate<LocalDate> days) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (StudentRecord s : studentsOf(user, rule)) {
            List<Map<String, Object>> legs = new ArrayList<>();
            s.orders.stream().filter(o -> days.test(o.due.toLocalDate())).sorted(Comparator.comparing(o -> o.due))
                    .forEach(o -> { legs.add(leg(o, true)); if (o.to != null) legs.add(leg(o, false)); });
            if (legs.isEmpty()) continue;
            List<User> reps = s.repIds.stream().map(this::rep).filter(Objects::nonNull).collect(Collectors.toList());
            User shown = "r".equals(rule) ? user : reps.isEmpty() ? null : reps.get(0);
            Map<String, Object> student = new LinkedHashMap<>();
            student.put("studentName", s.name);
            student.put("repName", shown == null ? null : shown.name);
            student.put("repId", shown == null ? null : shown.id);
            student.put("repNames", reps.stream().map(r -> r.name).collect(Collectors.toList()));
            student.put("repIds", reps.stream().map(r -> r.id).collect(Collectors.toList()));
            student.put("orders", legs);
            list.add(student);
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("sfdcRepId", user.id);
        bean.put("name", user.name);
        bean.put("dispatchPhoneNumber", dispatchPhoneNumber);
        bean.put("students", list);
        return bean;
    }

    /** One leg with OrderBean's keys. */
    private Map<String, Object> leg(Order o, boolean pickup) {
        Place place = places.get(pickup ? o.from : o.to);
        Cab cab = cab(o.cab);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", pickup ? "pickup" : "dropoff");
        m.put("sfdcOrderNumber", o.orderNumber);
        m.put("sfdcLegId", o.orderNumber + (pickup ? "-1" : "-2"));
        m.put("orderStatus", o.status);
        m.put("legStatus", pickup ? o.pickupLeg : o.dropoffLeg);
        m.put("pickupDate", o.due.format(DAY));
        m.put("pickupTime", o.due.format(HHMM));
        m.put("realTime", o.due.plusMinutes(o.late).format(HHMM));
        m.put("placeName", place.name);
        m.put("address", place.address);
        m.put("lat", String.valueOf(place.lat));
        m.put("lng", String.valueOf(place.lng));
        m.put("cabNumber", cab == null ? "" : cab.cabNumber);
        m.put("driverNumber", cab == null ? "" : cab.driverNumber);
        m.put("driverName", cab == null ? "" : cab.driverFirst + " " + cab.driverLast);
        m.put("driverPhoneNumber", cab == null ? "" : cab.driverCell);
        m.put("isCabAvailableForPickup", String.valueOf(cab != null));
        m.put("dispatchPhoneNumber", dispatchPhoneNumber);
        m.put("actualOnsiteTime", stamp(pickup ? o.onsiteAt : o.arrivedAt));
        m.put("actualLoadedTime", stamp(pickup ? o.loadedAt : null));
        m.put("actualDropoffTime", stamp(pickup ? null : o.droppedOffAt));
        m.put("legLastUpdated", stamp(latest(pickup ? o.onsiteAt : o.arrivedAt, pickup ? o.loadedAt : o.droppedOffAt)));
        m.put("orderLastUpdated", stamp(latest(o.onsiteAt, o.loadedAt, o.arrivedAt, o.droppedOffAt)));
        m.put("division", o.student.division);
        m.put("isPublic", o.isPublic);
        return m;
    }

    private static ZonedDateTime latest(ZonedDateTime... times) {
        return Stream.of(times).filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null);
    }

    /** Cancels an order of the user's students; null when done, otherwise why not. */
    String cancel(User user, String orderNumber) {
        Order o = studentsOf(user, user.type).stream().flatMap(s -> s.orders.stream())
                .filter(x -> x.orderNumber.equals(orderNumber)).findFirst().orElse(null);
        if (o == null) return "Order " + orderNumber + " not found";
        if (is(o.status, "Cancel", "Completed", "No Load") || is(o.pickupLeg, "loaded", "no load"))
            return "Order " + orderNumber + " can no longer be cancelled";
        o.status = "Cancel";
        o.pickupLeg = "Cancel";
        o.dropoffLeg = "Cancel";
        return null;
    }

    // ---- cab tracking

    /**
     * EventResponse for cabLocAndETA: every call moves the order one step on: the cab drives toward the
     * pickup (cabStepMeters a call), is on site, loaded, drives toward the drop-off, is on site there, complete.
     */
    Map<String, Object> track(String legId, String cabNumber) {
        Order o = orderByLeg(legId);
        if (o == null) return event("ERROR", "Order not found");
        Cab cab = cab(o.cab);
        if (cab == null) return event("ERROR", "No taxi is assigned to order " + o.orderNumber);
        if (cabNumber != null && !cabNumber.isEmpty() && !cabNumber.equals(cab.cabNumber))
            return event("ERROR", "Taxi " + cabNumber + " is not assigned to order " + o.orderNumber);
        if (is(o.status, "Cancel", "No Load")) return event("ERROR", "Order " + o.orderNumber + " is " + o.status);
        advance(o, cab, now());
        Place stop = places.get(is(o.pickupLeg, "loaded") ? o.to : o.from);
        Map<String, Object> m = event("SUCCESS", String.format("Cab %s is %.1f mi from %s", cab.cabNumber,
                meters(cab.lat, cab.lng, stop.lat, stop.lng) / 1609.344, stop.name));
        m.put("latitude", String.valueOf(cab.lat));
        m.put("longitude", String.valueOf(cab.lng));
        m.put("legStatus", legId.endsWith("-1") ? o.pickupLeg : o.dropoffLeg);
        m.put("actualOnsiteTime", stamp(o.onsiteAt));
        m.put("actualLoadedTime", stamp(o.loadedAt));
        m.put("actualDropoffTime", stamp(o.droppedOffAt));
        m.put("cabImagePath", cab.cabImage);
        m.put("driverImagePath", cab.driverImage);
        return m;
    }

    private void advance(Order o, Cab cab, ZonedDateTime now) {
        if (is(o.pickupLeg, "Open", "accepted")) {
            if (drive(cab, places.get(o.from))) { o.pickupLeg = "onsite"; o.onsiteAt = now; }
        } else if (is(o.pickupLeg, "onsite", "on site")) {
            o.pickupLeg = "loaded";
            o.loadedAt = now;
        } else if (is(o.dropoffLeg, "Open", "accepted")) {
            if (drive(cab, places.get(o.to))) { o.dropoffLeg = "onsite"; o.arrivedAt = now; }
        } else if (is(o.dropoffLeg, "onsite", "on site")) {
            o.dropoffLeg = "Complete";
            o.droppedOffAt = now;
            o.status = "Completed";
        }
    }

    /** Moves the cab one step toward the stop; true when it is there. */
    private boolean drive(Cab cab, Place stop) {
        double left = meters(cab.lat, cab.lng, stop.lat, stop.lng);
        double f = left <= cabStepMeters ? 1 : cabStepMeters / left;
        cab.lat += (stop.lat - cab.lat) * f;
        cab.lng += (stop.lng - cab.lng) * f;
        return f == 1;
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Map<String, Object> event(String statusCode, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", statusCode);
        m.put("message", message);
        return m;
    }

    // ---- messages

    /** The user's messages, oldest first, with Message's keys and their replies under "replys". */
    List<Map<String, Object>> messagesOf(String userName) {
        List<Map<String, Object>> list = new ArrayList<>();
        messages.stream().filter(m -> m.userName.equals(userName)).sorted(Comparator.comparing(m -> m.at)).forEach(msg -> {
            List<Map<String, Object>> replies = new ArrayList<>();
            msg.replies.stream().sorted(Comparator.comparing(r -> r.at)).forEach(r -> {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("replyMessageTime", stamp(r.at));
                reply.put("repliedBy", r.by);
                reply.put("replyMessage", r.message);
                reply.put("isRead", r.read);
                replies.add(reply);
            });
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("messageId", msg.id);
            m.put("messageTime", stamp(msg.at));
            m.put("senderName", msg.senderName);
            m.put("studentName", msg.studentName);
            m.put("message", msg.message);
            m.put("isRead", msg.replies.stream().allMatch(r -> r.read));
            m.put("replys", replies);
            list.add(m);
        });
        return list;
    }

    String addMessage(String userName, String senderName, String studentName, String text) {
        Msg m = new Msg();
        m.id = "M-" + nextMessageId++;
        m.userName = userName;
        m.senderName = senderName;
        m.studentName = studentName == null ? "" : studentName;
        m.message = text;
        m.at = now();
        messages.add(m);
        return m.id;
    }

    void markRead(String userName) {
        messages.stream().filter(m -> m.userName.equals(userName)).forEach(m -> m.replies.forEach(r -> r.read = true));
    }

    int delete(Collection<String> ids) {
        int before = messages.size();
        messages.removeIf(m -> ids.contains(m.id));
        return before - messages.size();
    }
}
