/*
 * One-shot background task. The constructor captures the points and the callback, doInBackground
 * makes one or two blocking downloads, and onPostExecute hands back the result. The success flag
 * is written on the worker thread and read in onPostExecute, which AsyncTask runs after
 * doInBackground returns. A DirectionsModel is delivered even after an exception, so the callback
 * must check success and any null route.
 */
package com.evviro.atschool.Util;

import android.content.Context;
import android.os.AsyncTask;

import com.evviro.atschool.Activities.TrackCabActivity;
import com.evviro.atschool.Models.MapDirections.DirectionsLatLngModel;
import com.evviro.atschool.Models.MapDirections.DirectionsModel;
import com.evviro.atschool.Models.MapDirections.PolylineModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the Google Directions routes for TrackCabActivity off the main thread: the pickup route
 * (cab -> home) and, once the pickup is completed, the drop-off route (home -> drop-off by way of
 * the cab). Each answer's first route's overview polyline becomes its PolylineOptions.
 * onCompletion(success, model) runs on the main thread; success is false if any route is missing.
 */
public class DrawMapRoutes extends AsyncTask<Void, Void, DirectionsModel> {

    private static final String TAG = "DrawMapRoutes : ";
    private static final String DIRECTIONS_API_KEY = "atschool-directions-key";
    /**
     * Packed ARGB ints, as PolylineOptions.color expects.
     */
    private static final int PICKUP_ROUTE_COLOR = 0xFF1565C0;
    private static final int DROPOFF_ROUTE_COLOR = 0xFF2E7D32;
    /**
     * Line width in screen pixels for PolylineOptions.width.
     */
    private static final float ROUTE_WIDTH = 10f;

    private final Context context;
    private final DirectionsLatLngModel directionsLatLngModel;
    private final TrackCabActivity.GetRoutesInterface getRoutesInterface;
    /**
     * Not final, because doInBackground sets it and onPostExecute reads it; false until set.
     */
    private boolean success;

    public DrawMapRoutes(Context context, DirectionsLatLngModel directionsLatLngModel,
                         TrackCabActivity.GetRoutesInterface getRoutesInterface) {
        this.context = context;
        this.directionsLatLngModel = directionsLatLngModel;
        this.getRoutesInterface = getRoutesInterface;
    }

    @Override
    protected DirectionsModel doInBackground(Void... voids) {
        DirectionsModel directionsModel = new DirectionsModel();
        try {
            LatLng cab = directionsLatLngModel.getCabCoordinates();
            LatLng home = directionsLatLngModel.getAddressCoordinates();
            PolylineModel pickup = getRoute(Helper.getMapRouteUrl(cab, home, DIRECTIONS_API_KEY), PICKUP_ROUTE_COLOR);
            directionsModel.setPickupPolylineModel(pickup);
            // While the pickup is not completed, the pickup route alone decides success.
            success = pickup != null;
            if (directionsLatLngModel.isPickupCompleted()) {
                PolylineModel dropoff = getRoute(Helper.getwaypointMapRouteUrl(home,
                        directionsLatLngModel.getDropoffAddressCoordinates(), cab, DIRECTIONS_API_KEY), DROPOFF_ROUTE_COLOR);
                directionsModel.setDropoffPolylineModel(dropoff);
                // Both routes must exist. A missing drop-off route turns a good pickup into
                // failure, but the pickup model is kept.
                success = success && dropoff != null;
            }
        } catch (Exception ex) {
            Logger.v(TAG + "doInBackground", ex);
            // A failed download, bad JSON or a truncated polyline lands here; any route already
            // set stays in the model, but the whole result is marked failed.
            success = false;
        }
        return directionsModel;
    }

    @Override
    protected void onPostExecute(DirectionsModel directionsModel) {
        // A null callback is allowed, and the result is then dropped.
        if (getRoutesInterface != null)
            getRoutesInterface.onCompletion(success, directionsModel);
    }

    /** Downloads and parses one Directions answer; null unless its status is OK with a route. */
    private PolylineModel getRoute(String url, int color) throws Exception {
        String json = Helper.downloadUrl(url, context);
        PolylineModel model = new Gson().fromJson(json, PolylineModel.class);
        // A non-OK status such as ZERO_RESULTS, or an empty routes list, yields null; only the
        // first route is ever drawn.
        if (model == null || !"OK".equals(model.getStatus()) || model.getRoutes() == null || model.getRoutes().isEmpty())
            return null;
        PolylineModel.OverviewPolyline overview = model.getRoutes().get(0).getOverviewPolyline();
        // A missing overview_polyline decodes to an empty list, so the model still comes back,
        // with an empty line.
        model.setPolylineOptions(new PolylineOptions()
                .addAll(decodePolyline(overview != null ? overview.getPoints() : null))
                .width(ROUTE_WIDTH).color(color));
        return model;
    }

    /** Google's encoded polyline algorithm: 5-bit chunks, zig-zag deltas of 1e-5 degrees. */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) return points;
        // lat and lng accumulate because each encoded pair is a delta from the previous point.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 is a 6-bit group: the low 5 bits are payload, and
                    // bit 0x20 means another group follows. A string cut off mid-value makes
                    // charAt throw.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Undoes the zig-zag sign: a set low bit means negative. Result 3 gives ~(3>>1) =
                // ~1 = -2, and result 4 gives 2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Values are in units of 1e-5 degrees, so an accumulated 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
