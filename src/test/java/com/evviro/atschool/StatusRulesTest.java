package com.evviro.atschool;

import static com.evviro.atschool.HelperRulesTest.clockAt;
import static com.evviro.atschool.HelperRulesTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evviro.atschool.Activities.TrackCabActivity;
import com.evviro.atschool.Adapters.OrdersPopupListAdapter;
import com.evviro.atschool.Adapters.OrdersSubListAdapter;
import com.evviro.atschool.Adapters.PastOrdersPopupListAdapter;
import com.evviro.atschool.Adapters.PastOrdersSubListAdapter;
import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Util.AppManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The status texts that the order lists, their popups and TrackCabActivity derive from order and leg states. */
@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        AppHost.close();
        AppManager.clearData();
    }

    /** The view's text, "shown" for a layout, "-" when hidden. */
    private static String shown(View row, int id) {
        View view = row.findViewById(id);
        if (view.getVisibility() != View.VISIBLE) {
            return "-";
        }
        return view instanceof TextView ? ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim() : "shown";
    }

    private static View row(ArrayAdapter<OrderBean> adapter) {
        return adapter.getView(0, null, new FrameLayout(adapter.getContext()));
    }

    /** The order's status in today's list, its popup, the past orders list and its popup ("-": hidden). */
    private static List<String> statuses(Activity screen, OrderBean order) {
        List<OrderBean> list = Collections.singletonList(order);
        return Arrays.asList(
                shown(row(new OrdersSubListAdapter(screen, R.layout.sub_order_item, list, false)), R.id.suborder_item_order_status),
                shown(row(new OrdersPopupListAdapter(screen, R.layout.custom_popup, list, false, null)), R.id.cp_order_status),
                shown(row(new PastOrdersSubListAdapter(screen, R.layout.sub_order_item, list)), R.id.suborder_item_order_status),
                shown(row(new PastOrdersPopupListAdapter(screen, R.layout.custom_popup, list)), R.id.cp_order_status));
    }

    // Jobs 7, 8, 11: order status first, then the pickup leg (en route only with a cab, from 15 min before the real time), then the drop-off leg.
    @Test
    public void statusOfOrdersInListsAndPopups() {
        clockAt(10, 0);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] cases = {
                // order status, pickup leg, drop-off leg, pickup time, real time, cab -> status
                {"Completed", "loaded", "Complete", "0725", "0725", "1201", "Status: Completed"},
                {"No Load", "no load", "no load", "0725", "0725", "1201", "Status: No Load"},
                {"Cancel", "Cancel", "Cancel", "1010", "1010", "1201", "Status: Cancel"},
                {"Open", "accepted", "Open", "1015", "1015", "1201", "Status: Enroute to pickup"},
                {"Open", "accepted", "Open", "1016", "1016", "1201", "-"},
                {"Open", "accepted", "Open", "1100", "1012", "1201", "Status: Enroute to pickup"},
                {"Open", "Open", "Open", "1010", "1010", "", "-"},
                {"Open", "onsite", "Open", "1005", "1005", "1201", "Status: At Pickup"},
                {"Open", "no load", "Open", "0950", "0950", "1201", "Status: No Load"},
                {"Open", "loaded", "Open", "0950", "0950", "1201", "Status: Loaded"},
                {"Open", "loaded", "onsite", "0930", "0930", "1201", "Status: At Destination"},
                {"Open", "loaded", "Complete", "0930", "0930", "1201", "Status: Completed"},
                {"Open", "", "", "0930", "0930", "1201", "Status: Not Available"},
        };
        for (String[] c : cases) {
            assertEquals(Arrays.toString(c), Collections.nCopies(4, c[6]),
                    statuses(screen, order(c[0], c[1], c[2], c[3], c[4], c[5])));
        }
        // a leg status or a cab that the server leaves out counts as none
        OrderBean noLegStatus = order("Open", "", "Open", "1015", "1015", "1201");
        noLegStatus.setLegStatus(null);
        noLegStatus.setActualLoadedTime("");
        assertEquals(Collections.nCopies(4, "Status: Loaded"), statuses(screen, noLegStatus));
        OrderBean noCab = order("Open", "accepted", "Open", "1015", "1015", "");
        noCab.setCabNumber(null);
        assertEquals(Collections.nCopies(4, "-"), statuses(screen, noCab));

        // the popup offers message, cancel and tracking only while the order is due
        List<OrderBean> done = Collections.singletonList(order("Completed", "loaded", "Complete", "0725", "0725", "1201"));
        List<OrderBean> due = Collections.singletonList(order("Open", "accepted", "Open", "1015", "1015", "1201"));
        View doneRow = row(new OrdersPopupListAdapter(screen, R.layout.custom_popup, done, false, null));
        View dueRow = row(new OrdersPopupListAdapter(screen, R.layout.custom_popup, due, false, null));
        assertEquals(Arrays.asList("-", "shown"), Arrays.asList(shown(doneRow, R.id.layout_order_due), shown(doneRow, R.id.layout_order_complete)));
        assertEquals(Arrays.asList("shown", "-"), Arrays.asList(shown(dueRow, R.id.layout_order_due), shown(dueRow, R.id.layout_order_complete)));
    }

    /** What a row shows, view by view: its texts, "-" for a hidden view. */
    private static List<String> all(View view, List<String> all) {
        if (view.getVisibility() != View.VISIBLE) {
            all.add("-");
        } else if (view instanceof TextView) {
            all.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), all);
            }
        }
        return all;
    }

    // Jobs 7, 8, 11: a row that the list recycles for another order shows what a new row for that order shows.
    @Test
    public void recycledRowsShowOnlyTheirOrder() {
        clockAt(10, 0);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        OrderBean bare = order("Open", "Open", "Open", "1010", "1010", ""); // no cab, address, times or driver
        bare.setPickupAddress(null);
        bare.setActualOnsiteTime("");
        bare.setActualLoadedTime("");
        bare.setDriverPhoneNumber("");
        OrderBean done = order("Completed", "loaded", "Complete", "0725", "0725", "1201");
        done.getDropOffOrder().setDropOffTime("2024-05-14 08:05:00");
        OrderBean suite = order("Completed", "loaded", "Complete", "0725", "0725", "1201");
        suite.setPickupAddress("Apt 2, 1220 Maple Ln, Naperville, IL, 60540");
        suite.getDropOffOrder().setAddress("Door 3, 400 W Jefferson Ave, Naperville, IL, 60540");
        OrderBean pending = order("Open", "loaded", "pending", "0950", "0950", "1201");
        List<OrderBean> list = Arrays.asList(bare, done, suite, pending, bare);
        List<ArrayAdapter<OrderBean>> adapters = Arrays.asList(
                new OrdersSubListAdapter(screen, R.layout.sub_order_item, list, false),
                new OrdersPopupListAdapter(screen, R.layout.custom_popup, list, false, null),
                new PastOrdersPopupListAdapter(screen, R.layout.custom_popup, list));
        for (ArrayAdapter<OrderBean> adapter : adapters) {
            FrameLayout parent = new FrameLayout(screen);
            View row = null;
            for (int i = 0; i < list.size(); i++) {
                row = adapter.getView(i, row, parent);
                assertEquals(adapter.getClass().getSimpleName() + " " + i,
                        all(adapter.getView(i, null, parent), new ArrayList<>()), all(row, new ArrayList<>()));
            }
        }
    }

    /** TrackCabActivity's status line as it opens on the order; the screen is closed once its route is drawn. */
    private static String trackStatus(OrderBean order) {
        AppManager.cabLocationETAModel.setOrderBean(order);
        AppManager.cabLocationETAModel.setLatitude("41.78");
        AppManager.cabLocationETAModel.setLongitude("-88.19");
        Activity track = AppHost.launch(TrackCabActivity.class);
        String status = shown(track.getWindow().getDecorView(), R.id.tc_order_status);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((AppCompatActivity) track).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        AppHost.await(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        track.finish();
        AppHost.current();
        return status;
    }

    // Job 15: TrackCabActivity's status line from the pickup leg: en route, at pickup with its time, loaded with both times.
    @Test
    public void trackCabStatusFromPickupLeg() {
        AppHost.logIn("5555550101"); // the screen's calls carry a log-in: refused ones are retried without end
        assertEquals("Enroute to pickup", trackStatus(order("Open", "accepted", "Open", "1010", "1010", "1201")));
        assertEquals("Status: At Pickup On Site: 9:56 AM", trackStatus(order("Open", "onsite", "Open", "1000", "1000", "1201")));
        String loaded = trackStatus(order("Open", "loaded", "Open", "0955", "0955", "1201"));
        assertTrue(loaded, loaded.startsWith("Status: ") && loaded.endsWith(" On Site: 9:56 AM Loaded: 9:58 AM"));
    }
}
