/*
 * Checks how DrawMapRoutes turns cab, home and school positions into pickup and drop-off polylines
 * whose legs carry a distance and a duration. The routes helper fills a DirectionsLatLngModel,
 * starts the task and waits through AppHost.await until the callback has stored the model. The
 * callback also writes its ok flag into the shared success field, which the test reads right after
 * each routes call returns.
 */
package com.evviro.atschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evviro.atschool.Models.MapDirections.DirectionsLatLngModel;
import com.evviro.atschool.Models.MapDirections.DirectionsModel;
import com.evviro.atschool.Models.MapDirections.PolylineModel;
import com.evviro.atschool.Util.DrawMapRoutes;
import com.evviro.atschool.Util.Helper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** DrawMapRoutes' reading of Google Directions answers (from the Directions stand-in) for TrackCabActivity. */
@RunWith(RobolectricTestRunner.class)
public class RoutesRulesTest {

    private static final LatLng CAB = new LatLng(41.72, -88.15);
    private static final LatLng HOME = new LatLng(41.7612, -88.1701);
    private static final LatLng SCHOOL = new LatLng(41.758, -88.318);

    /**
     * Holds only the latest callback's flag, so it has to be checked before the next routes call
     * overwrites it.
     */
    private boolean success;

    /** Runs DrawMapRoutes as TrackCabActivity does and waits for its onCompletion. */
    private DirectionsModel routes(LatLng cab, boolean pickupCompleted) {
        DirectionsLatLngModel points = new DirectionsLatLngModel();
        points.setCabCoordinates(cab);
        points.setAddressCoordinates(HOME);
        points.setDropoffAddressCoordinates(SCHOOL);
        points.setPickupCompleted(pickupCompleted);
        // A one-element array lets the lambda hand back the model, and await polls it until it is
        // non-null.
        DirectionsModel[] done = new DirectionsModel[1];
        new DrawMapRoutes(RuntimeEnvironment.getApplication(), points, (ok, model) -> {
            success = ok;
            done[0] = model;
        }).execute();
        return AppHost.await(() -> done[0]);
    }

    /** The leg's distance ("2.3 mi") and duration ("7 mins" at 30 mph) match the straight line between the points. */
    private static void assertLeg(PolylineModel.Leg leg, LatLng from, LatLng to) {
        // The straight-line miles between the two points, which the leg's figures are compared
        // against.
        double miles = Helper.distance(from.latitude, from.longitude, to.latitude, to.longitude);
        // Splitting "2.3 mi" on its space gives the number at index 0 and the unit at index 1.
        String[] distance = leg.getDistance().getText().split(" ");
        String[] duration = leg.getDuration().getText().split(" ");
        assertEquals("mi", distance[1]);
        assertEquals(miles, Double.parseDouble(distance[0]), 0.1);
        assertTrue(duration[1].startsWith("min"));
        // At 30 mph a mile takes two minutes, so 3.5 miles should read "7 mins", within one
        // minute.
        assertEquals(miles * 2, Integer.parseInt(duration[0]), 1);
    }

    // Job 15: before pickup the cab -> home route (legs[0]); after pickup home -> drop-off by way of the cab (legs[1]: cab -> drop-off).
    @Test
    public void drawMapRoutesReadsDirections() {
        AppHost.start();

        DirectionsModel before = routes(CAB, false);
        assertTrue(success);
        PolylineModel pickup = before.getPickupPolylineModel();
        assertEquals(Arrays.asList(CAB, HOME), pickup.getPolylineOptions().getPoints());
        assertLeg(pickup.getRoutes().get(0).getLegs().get(0), CAB, HOME);
        assertNull(before.getDropoffPolylineModel());

        DirectionsModel after = routes(CAB, true);
        assertTrue(success);
        PolylineModel dropoff = after.getDropoffPolylineModel();
        // After pickup, the drop-off polyline runs home, cab, school, so its route has two legs.
        assertEquals(Arrays.asList(HOME, CAB, SCHOOL), dropoff.getPolylineOptions().getPoints());
        assertLeg(dropoff.getRoutes().get(0).getLegs().get(0), HOME, CAB);
        assertLeg(dropoff.getRoutes().get(0).getLegs().get(1), CAB, SCHOOL);
        assertEquals(Arrays.asList(CAB, HOME), after.getPickupPolylineModel().getPolylineOptions().getPoints());

        // no cab position: no route, and onCompletion says so
        assertNull(routes(null, false).getPickupPolylineModel());
        assertFalse(success);
    }
}
