package com.evviro.atschool;

import static com.evviro.atschool.OrdersJobsTest.see;
import static com.evviro.atschool.OrdersJobsTest.tap;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.evviro.atschool.Activities.OrdersNavigationActivity;
import com.evviro.atschool.Activities.TrackCabActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/** Track taxi (job 15), opened as a user does: from an order's popup in Today's Orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TrackCabJobTest {

    /**
     * markerAt matches these by exact LatLng equality, so they must equal the app's marker
     * coordinates digit for digit.
     */
    private static final LatLng LOPEZ_HOME = new LatLng(41.7612, -88.1701);
    private static final LatLng RIVERWALK = new LatLng(41.7460, -88.1490);

    @After
    public void tearDown() {
        AppHost.close();
    }

    // Job 15: cab and home on the map with the route and ETA, driver and taxi details, photos, calls, on-site update.
    @Test
    public void tracksCabToPickup() {
        TrackCabActivity track = track("5555550101", "Cab: 1201");
        GoogleMap map = map(track);
        // Two markers and one line mean the cab is still on its way to pickup.
        AppHost.await(() -> map.getMarkers().size() == 2 && map.getPolylines().size() == 1);
        // The screen text is the failure message, so a mismatch shows what was actually displayed.
        assertTrue(AppHost.screen(), Pattern.compile("Enroute to pickup \\| Cab number 1201 is [\\d.]+ miles away, "
                + "and should arrive at approximately \\d\\d:\\d\\d [AP]M\\.").matcher(AppHost.screen()).find());
        // Kept so the last step can check that this marker moved onto the pickup point.
        Marker cab = marker(map, "1201");
        assertEquals("1220 Maple Ln,  Naperville,  IL", markerAt(map, LOPEZ_HOME).getSnippet());

        see("Driver:Sam Ortiz", "5555550171", "Toyota Sienna", "#1201");
        ImageView taxi = track.findViewById(R.id.taxiImage);
        ImageView driver = track.findViewById(R.id.driverImage);
        waitUntil(() -> taxi.getDrawable() != null && driver.getDrawable() != null); // Picasso's delays follow the app's clock
        tap("taxiImage");
        assertEquals(taxi.getDrawable(), ((ImageView) AppHost.find("zoomed_img")).getDrawable());
        tap("popup_btn_cancel");
        tap("tvDriverImg");
        assertEquals(driver.getDrawable(), ((ImageView) AppHost.find("zoomed_img")).getDrawable());
        tap("popup_btn_cancel");

        tap("tc_btn_call_driver");
        // The dial intent only appears once the permission request is allowed, so allow() has to
        // come between these two checks.
        see("android.content.pm.action.REQUEST_PERMISSIONS");
        AppHost.allow();
        see("android.intent.action.DIAL tel:5555550171");
        tap("tc_btn_call_dispatcher");
        see("android.intent.action.DIAL tel:5555550100");

        waitFor("Cab 1201 has arrived");
        see("Status: At Pickup On Site:");
        // The cab's position is compared within near()'s tolerance, not by exact equality.
        waitUntil(() -> near(cab.getPosition(), LOPEZ_HOME));
    }

    // Job 15: after pickup the route runs on to the destination; the updates go on to "Order Completed".
    @Test
    public void tracksLoadedCabToCompletion() {
        TrackCabActivity track = track("5555550101", "Cab: 1203");
        GoogleMap map = map(track);
        // Once the cab is loaded there is one more marker (the destination) and one more route leg
        // than in the pickup case.
        AppHost.await(() -> map.getMarkers().size() == 3 && map.getPolylines().size() == 2);
        assertEquals("75 River Rd,  Naperville,  IL", markerAt(map, RIVERWALK).getSnippet());

        waitFor("Cab 1203 has arrived");
        see("Status: At Destination On Site:");
        waitFor("Order Completed");
        see("Status: Completed", "On Site:", "Loaded:", "DropOff:");
        tap("OK");
        AppHost.await(() -> AppHost.current() instanceof OrdersNavigationActivity);
    }

    // Job 15: an order without a drop-off leg (the stand-in's data without its 'to') is tracked to its pickup all the same.
    @Test
    public void tracksOrderWithoutDropOffToPickup() throws IOException {
        // Paths.get resolves against the working directory, so the test must run from the folder
        // that holds stubs/.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8)).getAsJsonObject();
        // Emma's first order of today, cab 1201
        data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("orders").get(0).getAsJsonObject().remove("to");
        Path file = Files.createTempFile("atschool-data", ".json");
        Files.write(file, data.toString().getBytes(UTF_8));
        // The property is cleared and the file deleted as soon as track() returns, so the app must
        // read the data while the screen opens.
        System.setProperty("atschool.data", file.toString());
        TrackCabActivity track;
        try {
            track = track("5555550101", "Cab: 1201");
        } finally {
            System.clearProperty("atschool.data");
            Files.delete(file);
        }
        GoogleMap map = map(track);
        waitUntil(() -> map.getMarkers().size() == 2 && map.getPolylines().size() == 1);
        assertEquals("1220 Maple Ln,  Naperville,  IL", markerAt(map, LOPEZ_HOME).getSnippet());
        see("Enroute to pickup", "Cab number 1201 is ");
    }

    /** Logs in and opens Track Taxi from the popup of the order shown with that cab text. */
    private static TrackCabActivity track(String phone, String cabText) {
        AppHost.logIn(phone);
        tap(cabText);
        tap("cp_btn_trackTaxi");
        // The supplier gives null until the current activity is a TrackCabActivity.
        return AppHost.await(() -> AppHost.current() instanceof TrackCabActivity ? (TrackCabActivity) AppHost.current() : null);
    }

    private static GoogleMap map(TrackCabActivity track) {
        // A one-element array lets the callback store the map, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return AppHost.await(() -> map[0]);
    }

    private static Marker marker(GoogleMap map, String title) {
        // Takes the first marker with an equal title and fails the test if none has one.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElseThrow(AssertionError::new);
    }

    private static Marker markerAt(GoogleMap map, LatLng at) {
        // Equality goes through LatLng.equals, which compares both doubles exactly, with no
        // tolerance.
        return map.getMarkers().stream().filter(m -> at.equals(m.getPosition())).findFirst().orElseThrow(AssertionError::new);
    }

    private static boolean near(LatLng a, LatLng b) {
        // 1e-4 degrees of latitude is roughly 11 m, so the cab counts as arrived once it is within
        // about that of the point on each axis.
        return Math.abs(a.latitude - b.latitude) < 1e-4 && Math.abs(a.longitude - b.longitude) < 1e-4;
    }

    /** Waits for a text that the 10 s status updates bring. */
    private static void waitFor(String text) {
        waitUntil(() -> AppHost.screen().contains(text));
    }

    /** Runs the app, its clock going on, until the condition holds (up to 40 s). */
    private static void waitUntil(BooleanSupplier condition) {
        // At most 80 steps of 500 ms, which makes the 40 s limit. The condition is checked before
        // each step, so one that already holds advances no time.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
            AppHost.run(500);
        }
        // Checked once more after the loop so the final step is counted, with the screen text as
        // the failure message.
        assertTrue(AppHost.screen(), condition.getAsBoolean());
    }
}
