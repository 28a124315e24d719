/*
 * Builds Student models from single-quoted JSON that Gson parses after the quotes become double
 * quotes, turns them into orders with Helper.convertToOrdersList, and checks Helper's grouping,
 * sorting, status counts, message flattening, tracking window and time texts against fixed
 * answers. leg gives one leg's JSON with defaults that appended fields override; student wraps
 * legs with rep data; order builds a pickup and drop-off pair and returns the converted pickup.
 * Time-dependent tests pin joda's clock with clockAt. tearDown puts joda back on the system clock
 * and clears AppManager's data, since tests assign the static AppManager.userType.
 */
package com.evviro.atschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evviro.atschool.Models.Message;
import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Models.OrderCount;
import com.evviro.atschool.Models.Student;
import com.evviro.atschool.Models.UserOrderBean;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The rules in Util.Helper that the order, message and tracking jobs rest on, fed with models that
 * Gson builds from JSON shaped as the server sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    private static final Gson GSON = new Gson();

    @After
    public void tearDown() {
        // Undoes any clockAt, so later tests read real time.
        DateTimeUtils.setCurrentMillisSystem();
        AppManager.clearData();
    }

    /** Fixes the app's joda clock at the given time of a day in America/Chicago. */
    static void clockAt(int hour, int minute) {
        // The zone is given explicitly, so clockAt(10, 55) is 10:55 in Chicago whatever the JVM's
        // default zone is.
        DateTimeUtils.setCurrentMillisFixed(
                new DateTime(2024, 5, 14, hour, minute, DateTimeZone.forID("America/Chicago")).getMillis());
    }

    /** One leg with OrderBean's keys, as the server sends it: a pickup of order 5001 unless fields say otherwise. */
    static String leg(String fields) {
        // Extra fields are appended after the defaults, so a key such as 'type' appears twice and
        // the tests expect the later value. leg("") is the plain default pickup.
        return "{'type':'pickup','sfdcOrderNumber':'5001','sfdcLegId':'5001-1','orderStatus':'Open','legStatus':'accepted',"
                + "'pickupDate':'2024-05-14','pickupTime':'1010','realTime':'1010','placeName':'Home',"
                + "'address':'1220 Maple Ln, Naperville, IL','lat':'41.7612','lng':'-88.1701','cabNumber':'1201',"
                + "'driverNumber':'D71','driverName':'Sam Ortiz','driverPhoneNumber':'5555550171',"
                + "'isCabAvailableForPickup':'true','dispatchPhoneNumber':'5555550100','division':'Naperville',"
                + "'isPublic':'false'" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    /** A student entry of a RepBean answer, rep first in its reps. */
    static Student student(String name, String rep, String... legs) {
        // The rep's id is "ID-" plus the rep name, which is why the assertions expect ids of that
        // form; a fixed second rep follows the first.
        String json = "{'studentName':'" + name + "','repName':'" + rep + "','repId':'ID-" + rep + "',"
                + "'repNames':['" + rep + "','Marcus Reed'],'repIds':['ID-" + rep + "','REP-102'],"
                + "'orders':[" + String.join(",", legs) + "]}";
        // Every single quote is swapped, so no value here may contain an apostrophe.
        return GSON.fromJson(json.replace('\'', '"'), Student.class);
    }

    /** An order's pickup and drop-off legs, paired by the app's convertToOrdersList. */
    static OrderBean order(String orderStatus, String pickupLeg, String dropoffLeg, String time, String realTime, String cab) {
        // Both legs share the status, times and cab; an empty cab makes isCabAvailableForPickup
        // "false", any other cab "true".
        String common = "'orderStatus':'" + orderStatus + "','pickupTime':'" + time + "','realTime':'" + realTime
                + "','cabNumber':'" + cab + "','isCabAvailableForPickup':'" + !cab.isEmpty() + "'";
        // The drop-off leg overrides type, leg id, place and coordinates; get(0) is the pickup
        // order that carries it.
        return Helper.convertToOrdersList(Arrays.asList(student("Emma Lopez", "Rita Alvarez",
                leg(common + ",'legStatus':'" + pickupLeg + "','actualOnsiteTime':'2024-05-14 09:56:00',"
                        + "'actualLoadedTime':'2024-05-14 09:58:00'"),
                leg(common + ",'type':'dropoff','sfdcLegId':'5001-2','legStatus':'" + dropoffLeg + "',"
                        + "'placeName':'Prairie View Elementary','address':'400 W Jefferson Ave, Naperville, IL',"
                        + "'lat':'41.7721','lng':'-88.153'")))).get(0);
    }

    private static List<String> titles(List<UserOrderBean> groups) {
        List<String> titles = new ArrayList<>();
        for (UserOrderBean group : groups) {
            titles.add(group.title);
        }
        return titles;
    }

    /**
     * Each entry is the student name plus the pickup time, such as "... 0905", so one assertion
     * checks both grouping and order.
     */
    private static List<String> times(UserOrderBean group) {
        List<String> times = new ArrayList<>();
        for (OrderBean order : group.mListOrderBean) {
            times.add(order.getStudentName() + " " + order.getPickupTime());
        }
        return times;
    }

    /** Today's orders of three students, in the order the server lists them. */
    private static List<OrderBean> todaysOrders() {
        // Each student's legs are listed out of time order, and two legs share 0905 and two share
        // 1500, so sorting and time grouping have work to do.
        return Helper.convertToOrdersList(Arrays.asList(
                student("Noah Patel", "Rita Alvarez",
                        leg("'sfdcOrderNumber':'5006','pickupTime':'1500'"), leg("'sfdcOrderNumber':'5005','pickupTime':'0710'")),
                student("Liam Chen", "Marcus Reed", leg("'sfdcOrderNumber':'5003','pickupTime':'0905'")),
                student("Emma Lopez", "Rita Alvarez",
                        leg("'sfdcOrderNumber':'5002','pickupTime':'1500'"), leg("'sfdcOrderNumber':'5001','pickupTime':'0905'"))));
    }

    // Jobs 7, 11: each pickup leg carries the drop-off leg of its own order; names are capitalised; the rep by user type.
    @Test
    public void convertToOrdersListPairsPickupWithItsDropOff() {
        // With user type "r" the expected rep is the student's repName and its id.
        AppManager.userType = "r";
        // The 5002 drop-off comes first and its pickup last, so pairing must match by order
        // number, not by position; the lower-case first name checks capitalising.
        List<OrderBean> orders = Helper.convertToOrdersList(Arrays.asList(student("emma Lopez", "Rita Alvarez",
                leg("'type':'dropoff','sfdcOrderNumber':'5002','sfdcLegId':'5002-2','legStatus':'Open'"),
                leg("'sfdcOrderNumber':'5001','sfdcLegId':'5001-1','legStatus':'loaded'"),
                leg("'type':'dropoff','sfdcOrderNumber':'5001','sfdcLegId':'5001-2','legStatus':'Complete',"
                        + "'placeName':'Prairie View Elementary','address':'400 W Jefferson Ave, Naperville, IL',"
                        + "'lat':'41.7721','lng':'-88.153','actualDropoffTime':'2024-05-14 10:25:00'"),
                leg("'sfdcOrderNumber':'5002','sfdcLegId':'5002-1','pickupTime':'1430'"))));

        // Only the two pickup legs become orders, in the order they were listed, and each carries
        // its drop-off.
        assertEquals(2, orders.size());
        OrderBean first = orders.get(0);
        assertEquals("5001-1", first.getOrderLegId());
        assertEquals("5001-2", first.getDropOffOrder().getOrderLegId());
        assertEquals("400 W Jefferson Ave, Naperville, IL", first.getDropOffOrder().getAddress());
        assertEquals("Complete", first.getDropOffOrder().getLegStatus());
        assertEquals("2024-05-14 10:25:00", first.getDropOffOrder().getDropOffTime());
        assertEquals(new LatLng(41.7721, -88.153), first.getDropOffOrder().getOrderLatLng());
        assertEquals("Emma Lopez", first.getStudentName());
        assertEquals("Rita Alvarez", first.getRepName());
        assertEquals("ID-Rita Alvarez", first.getRepId());
        OrderBean second = orders.get(1);
        assertEquals("5002-1", second.getOrderLegId());
        assertEquals("5002-2", second.getDropOffOrder().getOrderLegId());
        assertEquals("Open", second.getDropOffOrder().getLegStatus());

        // a student user sees the first of the student's reps
        AppManager.userType = "std";
        OrderBean liam = Helper.convertToOrdersList(Arrays.asList(student("Liam Chen", "Dana Whitfield", leg("")))).get(0);
        assertEquals("Dana Whitfield", liam.getRepName());
        assertEquals("ID-Dana Whitfield", liam.getRepId());
    }

    // Job 7: groups by student sorted by first name (menu: by last name), each group's orders by pickup time.
    @Test
    public void ordersGroupByStudentAndSortByFirstOrLastName() {
        // With false the list holds student names and groups are titled by name, sorted by first
        // name whatever order the names arrive in.
        List<UserOrderBean> byName = Helper.sortStudentList(todaysOrders(),
                new ArrayList<>(Arrays.asList("Noah Patel", "Liam Chen", "Emma Lopez")), false);

        assertEquals(Arrays.asList("Emma Lopez", "Liam Chen", "Noah Patel"), titles(byName));
        // The 0710 order comes before the 1500 one although the server listed 1500 first.
        assertEquals(Arrays.asList("Noah Patel 0710", "Noah Patel 1500"), times(byName.get(2)));
        assertEquals("Patel", byName.get(2).lastName);
        // false sorts by last name (Chen, Lopez, Patel); true restores first-name order.
        assertEquals(Arrays.asList("Liam Chen", "Emma Lopez", "Noah Patel"), titles(Helper.sortByList(byName, false)));
        assertEquals(Arrays.asList("Emma Lopez", "Liam Chen", "Noah Patel"), titles(Helper.sortByList(byName, true)));
    }

    // Job 7: groups by pickup time in time order, each group's orders by student; a search regroups its students by time.
    @Test
    public void ordersGroupByPickupTime() {
        List<OrderBean> orders = todaysOrders();
        // With true the list holds pickup times and each group is one time, holding every
        // student's order at that time.
        List<UserOrderBean> byTime = Helper.sortStudentList(orders, new ArrayList<>(Arrays.asList("1500", "0905", "0710")), true);

        assertEquals(Arrays.asList("0710", "0905", "1500"), titles(byTime));
        assertEquals(Arrays.asList("Emma Lopez 0905", "Liam Chen 0905"), times(byTime.get(1)));
        assertEquals(Arrays.asList("Emma Lopez 1500", "Noah Patel 1500"), times(byTime.get(2)));

        List<UserOrderBean> found = Helper.sortStudentList(orders, new ArrayList<>(Arrays.asList("Noah Patel")), false);
        // The search result, grouped by name, is regrouped by time: 0710 and 1500 each hold only
        // the searched student's order.
        List<UserOrderBean> foundByTime = Helper.sortSearchStudentList(found, new ArrayList<>(Arrays.asList("Noah Patel")), true);
        assertEquals(Arrays.asList("0710", "1500"), titles(foundByTime));
        assertEquals(Arrays.asList("Noah Patel 1500"), times(foundByTime.get(1)));

        // two students found whose orders share a pickup time: one group for it; the search's names stay
        List<String> searched = new ArrayList<>(Arrays.asList("Liam Chen", "Emma Lopez"));
        // Two found students share 0905 and 1500, giving two time groups rather than four.
        List<UserOrderBean> bothByTime = Helper.sortSearchStudentList(Helper.sortStudentList(orders, searched, false), searched, true);
        assertEquals(Arrays.asList("0905", "1500"), titles(bothByTime));
        assertEquals(Arrays.asList("Liam Chen", "Emma Lopez"), searched);
    }

    // Job 7: a student with a one-word name is grouped and sorted with the others.
    @Test
    public void oneWordStudentNameIsGrouped() {
        List<OrderBean> orders = Helper.convertToOrdersList(Arrays.asList(
                student("Noah Patel", "Rita Alvarez", leg("'sfdcOrderNumber':'5006'")),
                student("Ava", "Rita Alvarez", leg("'sfdcOrderNumber':'5007'"))));
        List<UserOrderBean> byName = Helper.sortStudentList(orders, new ArrayList<>(Arrays.asList("Noah Patel", "Ava")), false);
        // "Ava" has no last name yet sorts before the two-word name.
        assertEquals(Arrays.asList("Ava", "Noah Patel"), titles(byName));
    }

    // Job 7 (district): a header per rep, sorted by rep name, each followed by that rep's students.
    @Test
    public void districtOrdersGroupByRep() {
        AppManager.userType = "d";
        List<OrderBean> orders = todaysOrders();
        List<UserOrderBean> students = Helper.sortStudentListForDistrict(orders,
                new ArrayList<>(Arrays.asList("Noah Patel", "Liam Chen", "Emma Lopez")));
        assertEquals(Arrays.asList("Emma Lopez", "Liam Chen", "Noah Patel"), titles(students));
        assertEquals(Arrays.asList("Liam Chen 0905"), times(students.get(1)));

        // The output interleaves rep header rows (isRep) with their students' groups, reps sorted
        // by name, so the rep listed second comes first.
        List<UserOrderBean> byRep = Helper.sortDistrictStudentListByRep(students,
                new ArrayList<>(Arrays.asList("Rita Alvarez", "Marcus Reed")));
        assertEquals(Arrays.asList("Marcus Reed", "Liam Chen", "Rita Alvarez", "Emma Lopez", "Noah Patel"), titles(byRep));
        assertTrue(byRep.get(0).isRep && byRep.get(2).isRep);
        assertFalse(byRep.get(1).isRep || byRep.get(3).isRep || byRep.get(4).isRep);
    }

    // Job 11: the past orders' status counts, order status first, then the pickup leg, then the drop-off leg.
    @Test
    public void orderStatusCounts() {
        // Arguments are order status, pickup leg, drop-off leg, time, real time and cab. Traced:
        // completed 3 (Completed, Complete, open with a completed drop-off), no load 2, cancel 3
        // (Cancel, Canceled with open legs, a Cancelled pickup), open 2 (accepted, and Open with
        // no cab), onsite 1, loaded 1; all 12 orders are counted.
        List<OrderBean> orders = Arrays.asList(
                order("Completed", "loaded", "Complete", "0725", "0725", "1201"),
                order("Complete", "loaded", "Complete", "0725", "0725", "1201"),
                order("No Load", "no load", "no load", "0725", "0725", "1201"),
                order("Cancel", "Cancel", "Cancel", "0725", "0725", "1201"),
                order("Canceled", "Open", "Open", "0725", "0725", "1201"),
                order("Open", "accepted", "Open", "0725", "0725", "1201"),
                order("Open", "Open", "Open", "0725", "0725", ""),
                order("Open", "onsite", "Open", "0725", "0725", "1201"),
                order("Open", "loaded", "Open", "0725", "0725", "1201"),
                order("Open", "loaded", "Complete", "0725", "0725", "1201"),
                order("Open", "no load", "Open", "0725", "0725", "1201"),
                order("Open", "Cancelled", "Open", "0725", "0725", "1201"));

        OrderCount count = Helper.getOrderStatusCounts(orders);
        assertEquals(3, count.completedCount);
        assertEquals(2, count.noLoadCount);
        assertEquals(3, count.cancelCount);
        assertEquals(2, count.openCount);
        assertEquals(1, count.onSiteCount);
        assertEquals(1, count.loadedCount);
    }

    // Job 11: a loaded order whose drop-off leg has no status yet counts as loaded, and the orders after it are counted.
    @Test
    public void loadedOrderWithoutDropOffStatusIsCounted() {
        // The JSON null leaves the drop-off leg's status unset; the count must still take the
        // loaded pickup and the order added after it.
        List<OrderBean> orders = new ArrayList<>(Helper.convertToOrdersList(Arrays.asList(student("Emma Lopez", "Rita Alvarez",
                leg("'legStatus':'loaded'"), leg("'type':'dropoff','sfdcLegId':'5001-2','legStatus':null")))));
        orders.add(order("Completed", "loaded", "Complete", "0725", "0725", "1201"));

        OrderCount count = Helper.getOrderStatusCounts(orders);
        assertEquals(1, count.loadedCount);
        assertEquals(1, count.completedCount);
    }

    // Jobs 10, 13: each message is followed by its replies; only unread replies count as unread.
    @Test
    public void messagesWithRepliesAndUnreadCount() {
        String json = "[{'messageId':'M-9001','messageTime':'2024-05-13 09:00:00','senderName':'Rita Alvarez',"
                + "'studentName':'Emma Lopez','message':'Emma will be picked up by her aunt.','isRead':true,'replys':["
                + "{'replyMessageTime':'2024-05-13 09:30:00','repliedBy':'Dispatch','replyMessage':'Noted.','isRead':true}]},"
                + "{'messageId':'M-9002','messageTime':'2024-05-14 08:00:00','senderName':'Rita Alvarez',"
                + "'studentName':'Noah Patel','message':'Please wait at the side door.','isRead':false,'replys':["
                + "{'replyMessageTime':'2024-05-14 08:15:00','repliedBy':'Dispatch','replyMessage':'Driver informed.','isRead':true},"
                + "{'replyMessageTime':'2024-05-14 09:05:00','repliedBy':'Lena Novak','replyMessage':'I will wait.','isRead':false}]},"
                + "{'messageId':'M-9003','messageTime':'2024-05-14 09:40:00','senderName':'Rita Alvarez',"
                + "'studentName':'','message':'Any delay today?','isRead':false,'replys':[]}]";
        // The anonymous TypeToken subclass keeps the generic type List<Message> so Gson can build
        // the element type.
        List<Message> sent = GSON.fromJson(json.replace('\'', '"'), new TypeToken<List<Message>>() {}.getType());

        List<Message> list = Helper.setupMessagesList(sent);
        List<String> lines = new ArrayList<>();
        for (Message m : list) {
            // Replies are indented so the expected list shows each reply under its message.
            lines.add((m.isReply() ? "  " : "") + m.getSentBy() + " " + m.getMessageSentTime() + ": " + m.getMessageString());
        }
        assertEquals(Arrays.asList(
                "Rita Alvarez 2024-05-13 09:00:00: Emma will be picked up by her aunt.",
                "  Dispatch 2024-05-13 09:30:00: Noted.",
                "Rita Alvarez 2024-05-14 08:00:00: Please wait at the side door.",
                "  Dispatch 2024-05-14 08:15:00: Driver informed.",
                "  Lena Novak 2024-05-14 09:05:00: I will wait.",
                "Rita Alvarez 2024-05-14 09:40:00: Any delay today?"), lines);

        // Two top-level messages are unread too, yet only the unread reply counts.
        List<Message> unread = Helper.getUnReadMessages(list);
        assertEquals(1, unread.size());
        assertEquals("I will wait.", unread.get(0).getMessageString());
    }

    // Jobs 8, 15: taxi tracking and the en-route status open 15 minutes before the (real) pickup time.
    @Test
    public void trackingOpensFifteenMinutesBeforePickup() {
        // At 10:00, 1015 is exactly 15 minutes ahead and open, 0930 is past and open, and 1016 is
        // 16 minutes ahead and closed, so the boundary is inclusive.
        clockAt(10, 0);
        assertTrue(Helper.checkTrackingAvailable("1015").isCabTrackingAvailable());
        assertTrue(Helper.checkTrackingAvailable("0930").isCabTrackingAvailable());
        assertFalse(Helper.checkTrackingAvailable("1016").isCabTrackingAvailable());
        assertEquals("TRACK TAXI is unavailable until 15 minutes before order is due",
                Helper.checkTrackingAvailable("1016").getMessage());
        assertTrue(Helper.isOrderStatusAllowed("1015"));
        assertFalse(Helper.isOrderStatusAllowed("1016"));
    }

    // Times: a date without its time (no match for the pattern) gives an empty text, not a crash; an early time keeps its zeros.
    @Test
    public void timeTexts() {
        // The text has no time part, so it fails the pattern; both overloads must return an empty
        // text.
        assertEquals("", Helper.parseDateTime("2024-05-14", "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        assertEquals("", Helper.parseDateTime("2024-05-14", "yyyy-MM-dd HH:mm:ss", "hh:mm a", "America/Chicago"));
        // Only hour and minute are set on the current calendar; the expected "0705" shows a
        // four-digit, zero-padded HHmm form.
        Calendar early = Calendar.getInstance();
        early.set(Calendar.HOUR_OF_DAY, 7);
        early.set(Calendar.MINUTE, 5);
        assertEquals("0705", Helper.getCalendarDate(early));
    }

    // Job 15: the ETA text: miles spelled out, arrival = now (Chicago) + the duration's minutes.
    @Test
    public void etaText() {
        // From 10:55, "7 mins" gives 11:02 AM and "1 min" gives 10:56 AM; "mi" in the distance
        // becomes "miles".
        clockAt(10, 55);
        assertEquals("Cab number 1201 is 2.3 miles away, and should arrive at approximately 11:02 AM.",
                Helper.getCabETAMessage("1201", "2.3 mi", "7 mins"));
        assertEquals("Cab number 1203 is 0.2 miles away, and should arrive at approximately 10:56 AM.",
                Helper.getCabETAMessage("1203", "0.2 mi", "1 min"));
        assertEquals("11:02 AM", Helper.getCabETATime("7 mins"));
        assertEquals("10:56 AM", Helper.getCabETATime("1 min"));
    }
}
