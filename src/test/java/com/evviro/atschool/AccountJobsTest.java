/*
 * Drives the logged-in app through four drawer screens under Robolectric and checks each one
 * against what is shown and what the local server keeps. Each test logs in through AppHost, which
 * resets the server data and the app's static state. It opens a screen with menu, acts with tap
 * and type, and waits with await, which idles the main looper until a condition holds. Lists are
 * read by asking each adapter for every row view, so rows outside the viewport count too. Server
 * state is read over authenticated HTTP, or by reflection for the stored password.
 */
package com.evviro.atschool;

import static com.evviro.atschool.AppHost.await;
import static com.evviro.atschool.AppHost.find;
import static com.evviro.atschool.AppHost.menu;
import static com.evviro.atschool.AppHost.screen;
import static com.evviro.atschool.AppHost.tap;
import static com.evviro.atschool.AppHost.type;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.evviro.atschool.Activities.LoginActivity;
import com.evviro.atschool.Util.AppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Jobs 11-14: past orders, contact dispatch, messages and change password, from the drawer screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Each pair is a log-in phone number and the user:password text sent as HTTP Basic auth when a
     * test reads the server directly; DANA is the district user who must give a sender name.
     */
    private static final String RITA = "5555550101", RITA_AUTH = "rita.alvarez:kT4m9Qp2";
    private static final String DANA = "5555550201", DANA_AUTH = "dana.whitfield:Hq3nW7ce";

    /**
     * Closes every activity and cancels open requests after each test, so timers such as the
     * 15-second message refresh cannot fire into a later test.
     */
    @After
    public void tearDown() {
        AppHost.close();
    }

    // Job 11: a date range -> the user's past legs grouped by student, status counts, search, tap -> details.
    @Test
    public void pastOrdersByDateRangeWithCountsSearchAndDetails() {
        AppHost.logIn(RITA);
        menu("nav_past_orders");
        // A fixed zone keeps "today" the same wherever the test runs; the range is six days ago
        // through yesterday, so today's legs are left out.
        LocalDate today = LocalDate.now(ZoneId.of("America/Chicago"));
        pickDate("btn_from_date", "past_orders_from_date", today.minusDays(6));
        pickDate("btn_to_date", "past_orders_to_date", today.minusDays(1));
        tap("btnGetOrdersHistory");

        // Waits for exactly four rows. Each row's text joins its visible texts with " | ", so a
        // row starts with the student name, followed by its legs and their statuses.
        List<String> rows = await(() -> rows("scheduled_order_list").size() == 4 ? rows("scheduled_order_list") : null);
        assertTrue(rows.get(0), rows.get(0).startsWith("Emma Lopez | ") && rows.get(0).contains("Status: No Load")
                && rows.get(0).contains("Status: Completed") && rows.get(0).contains("Status: Cancel"));
        assertTrue(rows.get(1).startsWith("Liam Chen | ") && rows.get(2).startsWith("Noah Patel | ")
                && rows.get(3).startsWith("Owen Brooks | "));
        // The label is compared verbatim, doubled colons included, as the app formats it.
        assertEquals("Completed: : 5 Canceled: : 1 NoLoad: : 3", text("past_orders_count_lbl"));

        SearchView search = searchView();
        // The query is first typed without submitting. Each await pass then submits it; if the
        // list is not yet cut to one row, the pass clears the query and types it again so the next
        // pass submits afresh.
        search.setQuery("Noah", false);
        await(() -> {
            search.setQuery("Noah", true);
            if (rows("scheduled_order_list").size() == 1) {
                return true;
            }
            search.setQuery("", false); // submitted before the names were filtered: type it again
            search.setQuery("Noah", false);
            return false;
        });
        assertTrue(rows("scheduled_order_list").get(0).startsWith("Noah Patel | "));
        // Checks the drawn screen as well, since rows() reads the adapter and not what is visible.
        await(() -> screen().contains("Noah Patel") && !screen().contains("Emma Lopez"));

        // tap climbs from this text to the enclosing list row and performs an item click on it,
        // which opens the details popup.
        tap("Status: No Load");
        // Once the popup shows there is a second window above the activity; top() takes it, and
        // its texts must hold the row's name, both addresses and the status.
        String popup = await(() -> AppHost.windows().size() > 1 ? texts(top()) : null);
        assertTrue(popup, popup.contains("Noah Patel | ") && popup.contains("505 Oak Ridge Dr")
                && popup.contains("400 W Jefferson Ave") && popup.contains("Status: No Load"));
    }

    // Job 12: a message to dispatch is kept by the server (empty -> toast); call dispatcher -> permission, dialer.
    @Test
    public void contactDispatchSendsMessageAndCallsDispatcher() {
        AppHost.logIn(RITA);
        menu("nav_send_message");
        tap("cd_btn_send");
        // With nothing typed, sending is refused with this toast.
        assertEquals("Please enter the message", ShadowToast.getTextOfLatestToast());

        type("cd_edit_text_message", "Emma has a dentist visit at noon.");
        tap("cd_btn_send");
        await(() -> "Message sent to dispatcher".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the server's JSON for the user, so the message must be stored there and not only
        // shown; the box is then expected to be empty.
        assertTrue(serverMessages(RITA, RITA_AUTH).contains("\"message\":\"Emma has a dentist visit at noon.\""));
        assertEquals("", text("cd_edit_text_message"));

        tap("cd_btn_call_dispatcher");
        // The first call tap requests the call permission, which Robolectric reports as a started
        // intent with no component; only after allow() does the dial intent follow.
        assertTrue(screen(), screen().contains("started elsewhere: android.content.pm.action.REQUEST_PERMISSIONS"));
        AppHost.allow();
        assertTrue(screen(), screen().contains("started elsewhere: android.intent.action.DIAL tel:5555550100"));
        // the profile's own dispatch number is the one dialled
        AppManager.repBean.setDispatchPhoneNumber("5555550199");
        tap("cd_btn_call_dispatcher");
        assertTrue(screen(), screen().contains("started elsewhere: android.intent.action.DIAL tel:5555550199"));
    }

    // Job 12: a district user must give a name, which is sent before the message.
    @Test
    public void districtUserMustNameTheSender() {
        AppHost.logIn(DANA);
        menu("nav_send_message");
        type("cd_edit_text_message", "Two students need a ride at 3.");
        tap("cd_btn_send");
        // The name is checked even though a message is present, so a district user cannot send
        // with the sender field empty.
        assertEquals("Please enter the name before sending message", ShadowToast.getTextOfLatestToast());

        type("cd_edit_text_from_repName", "Dana");
        tap("cd_btn_send");
        await(() -> "Message sent to dispatcher".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the name and the message joined into one text, in the form "From:
        // <name> message: <text>".
        assertTrue(serverMessages(DANA, DANA_AUTH).contains("\"message\":\"From: Dana message: Two students need a ride at 3.\""));
    }

    // Job 13: sent messages with their replies; a new one is sent and kept; the refresh marks the replies read.
    @Test
    public void messagesListRepliesSendsAndMarksRead() {
        AppHost.logIn(RITA);
        // Before the messages screen opens, the server still holds unread replies; the wait below
        // expects the screen's fetch to leave none unread.
        assertTrue(serverMessages(RITA, RITA_AUTH).contains("\"isRead\":false"));
        menu("nav_messages");
        // the rows that Today's Orders fetched show at once; the screen's own fetch makes them selectable
        await(() -> ((ListView) find("mn_message_list")).getOnItemClickListener() != null);
        // Reply rows begin with the sender label and the reply text, while the user's own message
        // rows begin with the message text.
        assertTrue(rows("mn_message_list").stream().anyMatch(row -> row.startsWith("Dispatch | Driver informed. | ")));
        assertTrue(rows("mn_message_list").stream().anyMatch(row -> row.startsWith("Please ask the driver to wait")));

        type("mn_message_edittext", "The side door is locked today.");
        tap("mn_btn_send");
        await(() -> rows("mn_message_list").stream().anyMatch(row -> row.startsWith("The side door is locked today.")));
        assertTrue(serverMessages(RITA, RITA_AUTH).contains("\"message\":\"The side door is locked today.\""));
        // The read marks are set by the screen's refresh, which runs later, so this waits rather
        // than checking once.
        await(() -> !serverMessages(RITA, RITA_AUTH).contains("\"isRead\":false"));
        AppHost.back(); // leaves the screen, which stops its 15-s refresh
        // current() destroys the finished message screen and resumes the one below it, so the
        // screen's refresh timer stops inside this test.
        AppHost.current();
    }

    // Job 13: long press -> select all / deselect all; delete with none selected -> toast; delete one -> gone on the server.
    @Test
    public void messagesSelectAndDelete() {
        AppHost.logIn(RITA);
        menu("nav_messages");
        String emma = "Emma will be picked up by her aunt tomorrow afternoon.";
        // the rows become selectable when the screen's first refresh is in
        await(() -> ((ListView) find("mn_message_list")).getOnItemClickListener() != null);
        // The shipped server data gives six rows here; after one message is deleted the list drops
        // to four, as waited for below.
        assertEquals(6, rows("mn_message_list").size());
        // A long press on a row enters selection mode, which shows the select-all and delete items
        // in the toolbar menu.
        AppHost.longTap(emma);
        assertTrue(visible(R.id.select_all) && visible(R.id.confirm_delete_messages));
        menu("select_all");
        // boxes counts only shown check boxes, so "some checked, none unchecked" means every row's
        // box is checked.
        assertTrue(await(() -> boxes(true) > 0 && boxes(false) == 0));
        assertTrue(visible(R.id.de_select_all) && !visible(R.id.select_all));
        menu("de_select_all");
        assertTrue(await(() -> boxes(false) > 0 && boxes(true) == 0));
        menu("confirm_delete_messages");
        // With every box cleared, delete is refused with this toast.
        assertEquals("Select messages to delete", ShadowToast.getTextOfLatestToast());

        // A plain tap while selecting checks that one row, and the delete that follows removes
        // only it from the server.
        tap(emma);
        menu("confirm_delete_messages");
        await(() -> rows("mn_message_list").size() == 4);
        String kept = serverMessages(RITA, RITA_AUTH);
        // The server's JSON must lose the deleted message's id and keep the other two.
        assertFalse(kept.contains("M-9001"));
        assertTrue(kept.contains("M-9002") && kept.contains("M-9003"));
        // No check box is shown after the delete, so selection mode has ended.
        assertEquals(0, boxes(true) + boxes(false));
        AppHost.back();
        AppHost.current();
    }

    // Job 13: the 15-s refresh leaves the list where the user scrolled it.
    @Test
    @Config(qualifiers = "h320dp")
    public void messagesRefreshKeepsScrollPosition() {
        AppHost.logIn(RITA);
        menu("nav_messages");
        ListView list = (ListView) find("mn_message_list");
        await(() -> list.getOnItemClickListener() != null);
        // Scrolls to the last row and runs half a second for layout, then runs a full 15 s so one
        // refresh falls inside; the first visible row must not have moved.
        list.setSelection(list.getCount() - 1);
        AppHost.run(500);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        AppHost.run(15000);
        assertEquals(first, list.getFirstVisiblePosition());
        AppHost.back();
        AppHost.current();
    }

    // Job 14: a new password is stored by the server, then a toast and log-out to the Login screen.
    @Test
    public void changePasswordStoresItAndLogsOut() throws ReflectiveOperationException {
        AppHost.logIn(RITA);
        menu("nav_change_password");
        assertEquals(RITA, text("input_username"));
        type("input_password", "sunny42day");
        type("input_retype_password", "sunny42day");
        tap("btn_change_password");
        await(() -> AppHost.current() instanceof LoginActivity);
        assertEquals("Password changed successfully ", ShadowToast.getTextOfLatestToast());
        assertEquals("sunny42day", serverPassword(RITA));
    }

    private static void pickDate(String button, String label, LocalDate date) {
        tap(button);
        ((DatePicker) find("datePicker")).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        tap("OK");
        // The label shows the date as LocalDate.toString prints it, in yyyy-MM-dd form.
        await(() -> text(label).equals(date.toString()));
    }

    private static SearchView searchView() {
        // Expanding the action view first makes the search item's SearchView exist and be laid
        // out.
        Menu options = ((Toolbar) AppHost.current().findViewById(R.id.toolbar)).getMenu();
        MenuItem item = options.findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /**
     * Looks the item up in the current activity's toolbar menu and reports whether it is shown.
     */
    private static boolean visible(int menuItem) {
        return ((Toolbar) AppHost.current().findViewById(R.id.toolbar)).getMenu().findItem(menuItem).isVisible();
    }

    /** The shown check boxes of the message rows that are checked (or not). */
    private static int boxes(boolean checked) {
        int n = 0;
        for (View row : rowViews((ListView) find("mn_message_list"))) {
            CheckBox box = row.findViewById(R.id.sent_checkbox);
            // A row without a check box, or with its box hidden, counts for neither state.
            n += box != null && box.getVisibility() == View.VISIBLE && box.isChecked() == checked ? 1 : 0;
        }
        return n;
    }

    /** Every row of a list as its adapter draws it (scrolled into view or not), one text a row. */
    private static List<String> rows(String listId) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews((ListView) find(listId))) {
            rows.add(texts(row));
        }
        return rows;
    }

    private static List<View> rowViews(AdapterView<?> list) {
        List<View> rows = new ArrayList<>();
        // getView with a null convert view builds a new view for each position, so rows outside
        // the viewport are included; a null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The texts of the visible views, " | " between them; a nested list gives its rows. */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped along with all its children, and an empty TextView adds
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        List<View> children = new ArrayList<>();
        // An AdapterView's rows come from its adapter rather than from its attached children, so
        // the off-screen rows of a nested list are collected too.
        if (view instanceof AdapterView) {
            children = rowViews((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
        }
        for (View child : children) {
            collect(child, texts);
        }
    }

    /**
     * The last of windows() is the one on top, such as a popup over the activity.
     */
    private static View top() {
        List<View> windows = AppHost.windows();
        return windows.get(windows.size() - 1);
    }

    private static String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The user's messages as the server gives them to the app (its JSON). */
    private static String serverMessages(String userName, String auth) {
        // The header value is "Basic " followed by the base64 of the user:password text; IO
        // failures become unchecked so that callers inside await lambdas need no throws clause.
        try {
            HttpURLConnection call = (HttpURLConnection) new URL(
                    "https://127.0.0.1:8080/schools/findMessagesByUserName?userName=" + userName).openConnection();
            call.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(UTF_8)));
            try (InputStream in = call.getInputStream()) {
                return new String(in.readAllBytes(), UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The password that the server stand-in keeps for a user: no call of the server tells it. */
    private static String serverPassword(String phoneNumber) throws ReflectiveOperationException {
        // Loads the server class through the system class loader, so that its class and static
        // data field are the ones the running server uses.
        Class<?> server = Class.forName("standin.SchoolRideServer", true, ClassLoader.getSystemClassLoader());
        Object data = field(server, null, "data");
        // The private user lookup is called by reflection; its declared return type gives the
        // class whose password field is then read.
        Method user = data.getClass().getDeclaredMethod("user", String.class);
        user.setAccessible(true);
        return (String) field(user.getReturnType(), user.invoke(data, phoneNumber), "password");
    }

    /**
     * Reads a declared field even if private; a null owner reads a static field.
     */
    private static Object field(Class<?> type, Object of, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }
}
