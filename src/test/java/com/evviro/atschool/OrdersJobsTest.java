package com.evviro.atschool;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evviro.atschool.Activities.MessagesNavigationActivity;
import com.evviro.atschool.Activities.PastOrdersNavigationActivity;
import com.evviro.atschool.Activities.TrackCabActivity;
import com.evviro.atschool.Adapters.OrdersPopupListAdapter;
import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Util.AppManager;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.SchoolRideServer;

/** Today's orders, the order popup, the accept-order notification and the unread badge (jobs 7 to 10). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrdersJobsTest {

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        AppHost.close();
    }

    // Job 7: a rep's orders from the server, grouped by student (first / last name), by time, searched; drawer header.
    @Test
    public void todaysOrdersAreGroupedSortedAndSearched() {
        Activity orders = AppHost.logIn("5555550101");
        see("Emma Lopez", "1220 Maple Ln,  Naperville,  IL", "Cab: 1201", "Cab: 1202",
                "Liam Chen", "Cab: 1203", "Cab: Not assigned", "Noah Patel");
        assertFalse(AppHost.screen().contains("Time | Rep"));
        AppHost.menu("menu_orders_by_last_name");
        see("Liam Chen", "Emma Lopez", "Noah Patel");

        tap("btnTimeSort");
        List<LocalTime> times = AppHost.await(() -> times(AppHost.screen()).size() >= 2 ? times(AppHost.screen()) : null);
        for (int i = 1; i < times.size(); i++) {
            assertFalse(AppHost.screen(), times.get(i - 1).isAfter(times.get(i))); // near midnight several share 23:59 or 00:00
        }

        tap("btnNameSort");
        MenuItem item = ((Toolbar) orders.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("Liam", false); // typing filters the student names in the background
        AppHost.await(() -> ((ArrayAdapter<?>) field(orders, "nameSearchListAdapter")).getCount() == 1);
        search.setQuery("Liam", true);
        AppHost.await(() -> !AppHost.screen().contains("Emma Lopez"));
        see("Liam Chen", "Cab: 1203");
        assertFalse(AppHost.screen().contains("Noah Patel"));

        ((DrawerLayout) orders.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        see("Rita Alvarez | 5555550101 | Version: 1.0", "Past Orders");
    }

    // Job 7: a search narrowed after it was submitted ("L", then "Liam") still filters the student names.
    @Test
    public void narrowedSearchFindsStudent() {
        Activity orders = AppHost.logIn("5555550101");
        see("Noah Patel");
        tap("action_search");
        AppHost.type("search_src_text", "L");
        AppHost.await(() -> ((ArrayAdapter<?>) field(orders, "nameSearchListAdapter")).getCount() == 2);
        AppHost.enter("search_src_text");
        AppHost.type("search_src_text", "Liam");
        AppHost.await(() -> ((ArrayAdapter<?>) field(orders, "nameSearchListAdapter")).getCount() == 1);
        AppHost.enter("search_src_text");
        see("Liam Chen", "Cab: 1203");
        assertFalse(AppHost.screen().contains("Emma Lopez"));
    }

    // Job 7: the screen turned off and on twice while its orders load: each load's dialog goes.
    @Test
    public void resumeWhileOrdersLoadLeavesNoDialog() {
        Activity orders = AppHost.logIn("5555550101");
        for (int i = 0; i < 2; i++) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(orders);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(orders);
        }
        AppHost.await(() -> AppHost.windows().size() == 1);
    }

    // Job 7: a refresh that the server refuses (the password changed elsewhere) ends with the error, not in endless retries.
    @Test
    public void refusedRefreshShowsError() {
        AppHost.logIn("5555550101");
        see("Noah Patel");
        AppManager.repAuthenticate.setAuthPassword("changed elsewhere");
        AppHost.pull("swipe_container");
        see("Error retrieving new orders");
    }

    // Job 7: a district user gets the Rep button, which lists each rep followed by that rep's students.
    @Test
    public void districtUserSortsByRep() {
        AppHost.logIn("5555550201");
        AppHost.await(() -> AppHost.screen().contains("Sophia Hale"));
        tap("btnRepSort");
        see("Marcus Reed", "Ava Johnson", "Lucas Lopez", "Sophia Hale",
                "Rita Alvarez", "Emma Lopez", "Liam Chen", "Noah Patel");
    }

    // Job 7: a student without orders today sees the "no orders" text, gone once a refresh brings one; no Past Orders item.
    @Test
    public void studentWithoutOrdersSeesNoOrdersText() throws IOException {
        Activity orders = AppHost.logIn("5555550402");
        see("No orders scheduled for today");
        String shipped = System.getProperty("atschool.data", "stubs/server/data.json");
        Path data = Files.createTempFile("data", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get(shipped)), UTF_8)
                .replace("\"orderNumber\": \"4905\", \"day\": -1", "\"orderNumber\": \"4905\", \"day\": 0").getBytes(UTF_8));
        System.setProperty("atschool.data", data.toString());
        try {
            SchoolRideServer.reset(); // Owen's ride of yesterday is booked for today
            AppHost.pull("swipe_container");
            see("Owen Brooks", "Cab: 1203");
            assertFalse(AppHost.screen(), AppHost.screen().contains("No orders scheduled for today"));
        } finally {
            System.setProperty("atschool.data", shipped);
            SchoolRideServer.reset();
            Files.delete(data);
        }
        ((DrawerLayout) orders.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        see("Owen Brooks | 5555550402 | Version: 1.0", "Today's Orders");
        assertFalse(AppHost.screen(), AppHost.screen().contains("Past Orders"));
    }

    // Job 8: the popup shows the order; a message (not an empty one) reaches the server; cancel cancels it there; calls; Track Taxi.
    @Test
    public void orderPopupSendsCancelsCallsAndTracks() {
        AppHost.logIn("5555550101");
        tap("Cab: 1201");
        see("Emma Lopez", "1220 Maple Ln,  Naperville,  IL", "400 W Jefferson Ave,  Naperville,  IL",
                "Cab: 1201", "Status: Enroute to pickup");
        tap("cp_btn_send");
        assertEquals("Please write your message before sending a message", ShadowToast.getTextOfLatestToast());
        tap("cp_cb_msg_for_driver");
        see("[Type message for driver and dispatcher]");
        AppHost.type("cp_edit_text_message", "Emma has a cast on her arm.");
        tap("cp_btn_send");
        AppHost.await(() -> "Message sent Successfully".equals(ShadowToast.getTextOfLatestToast()) && AppHost.windows().size() == 1);

        tap("Cab: 1202");
        tap("cp_btn_cancel");
        see("Are you sure you want to cancel the order?");
        tap("Yes");
        AppHost.await(() -> AppHost.windows().size() == 1);
        AppHost.pull("swipe_container");
        see("Cab: 1202", "Status: Cancel", "Liam Chen");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap("Status: Cancel");
        tap("cp_btn_call_driver");
        see("android.intent.action.DIAL tel:5555550172");
        tap("cp_btn_call_dispatcher");
        see("android.intent.action.DIAL tel:5555550100");
        tap("popup_btn_cancel");

        AppHost.menu("nav_messages");
        see("Emma has a cast on her arm.");
        AppHost.back();
        tap("Cab: 1201");
        tap("cp_btn_trackTaxi");
        AppHost.await(() -> AppHost.current() instanceof TrackCabActivity);
    }

    // Job 8: for an order without a dispatch number of its own, Call Dispatcher dials the one of the rep's profile.
    @Test
    public void callDispatcherOfTheRepsProfile() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppManager.repBean.setDispatchPhoneNumber("5555550100");
        OrderBean order = HelperRulesTest.order("Open", "accepted", "Open", "1010", "1010", "1201");
        order.setDispatchPhoneNumber("");
        new OrdersPopupListAdapter(screen, R.layout.custom_popup, Collections.singletonList(order), false, null)
                .getView(0, null, new FrameLayout(screen)).findViewById(R.id.cp_btn_call_dispatcher).performClick();
        assertEquals("tel:5555550100", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    // Job 8: Track Taxi of an order without a cab shows the "not available" dialog; before 15 minutes a toast.
    @Test
    public void trackTaxiNotAvailable() {
        DateTime today = new DateTime(DateTimeZone.forID("America/Chicago"));
        DateTimeUtils.setCurrentMillisFixed(today.withTime(23, 59, 0, 0).getMillis());
        AppHost.logIn("5555550101");
        AppHost.await(() -> AppHost.screen().contains("Cab: Not assigned"));
        tap("Cab: Not assigned");
        tap("cp_btn_trackTaxi");
        AppHost.await(() -> AppHost.screen().contains("Taxi ETA Not Available"));
        assertTrue(AppHost.screen(), AppHost.screen().contains("Call Dispatcher"));
        tap("Close");
        tap("popup_btn_cancel");

        DateTimeUtils.setCurrentMillisFixed(today.withTimeAtStartOfDay().getMillis());
        tap("Cab: 1202");
        tap("cp_btn_trackTaxi");
        assertEquals("TRACK TAXI is unavailable until 15 minutes before order is due", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.current() instanceof TrackCabActivity);
    }

    // Job 9: opening Orders posts the accept-order notification; its Accept and Reject actions show a toast.
    @Test
    public void acceptOrderNotification() {
        Activity orders = AppHost.logIn("5555550101");
        NotificationManager manager = (NotificationManager) orders.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Accept Order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Accept", notification.actions[0].title);
        assertEquals("Reject", notification.actions[1].title);
        assertNotNull(notification.actions[0].getIcon().loadDrawable(orders)); // as a system that draws action icons loads it
        AppHost.action("Accept");
        AppHost.await(() -> "Accepted !!".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.action("Reject");
        AppHost.await(() -> "Rejected !!".equals(ShadowToast.getTextOfLatestToast()));
    }

    // Jobs 7, 9, 11: a turned screen (offline) leaves the event bus and the notification to the new one; search before any list.
    @Test
    public void turnedScreensLeaveBusAndNotification() {
        Activity orders = AppHost.logIn("5555550101");
        see("Noah Patel");
        shadowOf((ConnectivityManager) orders.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        orders.recreate();
        Activity turned = AppHost.await(() -> AppHost.current() != orders ? AppHost.current() : null);
        assertFalse(EventBus.getDefault().isRegistered(orders));
        int toasts = ShadowToast.shownToastCount();
        AppHost.action("Accept");
        AppHost.await(() -> "Accepted !!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        MenuItem item = AppHost.await(() -> ((Toolbar) turned.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("Liam", false); // no list was loaded offline

        AppHost.menu("nav_past_orders");
        Activity past = AppHost.await(() -> AppHost.current() instanceof PastOrdersNavigationActivity ? AppHost.current() : null);
        past.recreate();
        AppHost.await(() -> AppHost.current() != past);
        assertFalse(EventBus.getDefault().isRegistered(past));
    }

    // Job 10: the bell counts the unread replies from the server; tapping it opens Messages.
    @Test
    public void unreadBadgeCountsRepliesAndOpensMessages() {
        Activity orders = AppHost.logIn("5555550301");
        AppHost.await(() -> AppManager.mMessagesList.size() == 3); // Paula's message and its two unread replies
        assertEquals(2, field(orders, "count"));
        AppHost.menu("notification_menu");
        assertTrue(AppHost.current() instanceof MessagesNavigationActivity);
    }

    /** A private field of the app's: what the screen draws from it cannot be read back (a bitmap), or it is not drawn. */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<LocalTime> times(String screen) {
        List<LocalTime> times = new ArrayList<>();
        Matcher m = Pattern.compile("\\|\\s+(\\d{1,2}:\\d\\d [AP]M) \\|").matcher(screen);
        while (m.find()) {
            times.add(LocalTime.parse(m.group(1), DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
        }
        return times;
    }

    /** Waits until the screen shows the texts in this order. */
    static void see(String... texts) {
        try {
            AppHost.await(() -> inOrder(AppHost.screen(), texts));
        } catch (AssertionError e) {
            throw new AssertionError("not in order: " + String.join(", ", texts) + " in\n" + AppHost.screen());
        }
    }

    private static boolean inOrder(String screen, String... texts) {
        int at = 0;
        for (String text : texts) {
            at = screen.indexOf(text, at);
            if (at < 0) {
                return false;
            }
            at += text.length();
        }
        return true;
    }

    /** Taps the view once it is on screen. */
    static void tap(String textOrId) {
        AppHost.await(() -> {
            try {
                return AppHost.find(textOrId);
            } catch (AssertionError notYet) {
                return null;
            }
        });
        AppHost.tap(textOrId);
    }
}
