// Stand-in for the Google Maps SDK, for running under Robolectric (no Google Play services there).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * LatLng <-> screen point for one camera and view size: a linear mapping of the camera's visible
 * region (256 px per 360 degrees at zoom 0, latitude scaled by cos(target latitude)) onto the view,
 * the camera target at the view's centre.
 */
public final class Projection {
    private final LatLng target;
    private final double width, height, degPerPxLng, degPerPxLat;

    Projection(CameraPosition camera, int width, int height) {
        this.target = camera.target != null ? camera.target : new LatLng(0, 0);
        this.width = width;
        this.height = height;
        this.degPerPxLng = GoogleMap.degreesPerPixel(camera.zoom);
        this.degPerPxLat = degPerPxLng * Math.max(Math.cos(Math.toRadians(target.latitude)), 0.01);
    }

    public Point toScreenLocation(LatLng location) {
        double x = width / 2 + (location.longitude - target.longitude) / degPerPxLng;
        double y = height / 2 - (location.latitude - target.latitude) / degPerPxLat;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2) * degPerPxLat,
                target.longitude + (point.x - width / 2) * degPerPxLng);
    }
}
