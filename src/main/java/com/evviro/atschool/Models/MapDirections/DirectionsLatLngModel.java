/*
 * Plain holder handed to DrawMapRoutes. The caller sets the points and the flag before the task
 * starts, and the task only reads them.
 */
package com.evviro.atschool.Models.MapDirections;

import com.google.android.gms.maps.model.LatLng;

/** The points that DrawMapRoutes asks directions for: the cab, the pickup (home) and the drop-off. */
public class DirectionsLatLngModel {
    /**
     * Used by both routes: it is the start of the pickup route and the waypoint of the drop-off
     * route.
     */
    private LatLng cabCoordinates;
    private LatLng addressCoordinates;
    /**
     * Read only when pickupCompleted is true, so it may stay null otherwise.
     */
    private LatLng dropoffAddressCoordinates;
    /**
     * False by default, so unless it is set only the pickup route is requested.
     */
    private boolean pickupCompleted;

    public LatLng getCabCoordinates() {
        return cabCoordinates;
    }

    public void setCabCoordinates(LatLng cabCoordinates) {
        this.cabCoordinates = cabCoordinates;
    }

    public LatLng getAddressCoordinates() {
        return addressCoordinates;
    }

    public void setAddressCoordinates(LatLng addressCoordinates) {
        this.addressCoordinates = addressCoordinates;
    }

    public LatLng getDropoffAddressCoordinates() {
        return dropoffAddressCoordinates;
    }

    public void setDropoffAddressCoordinates(LatLng dropoffAddressCoordinates) {
        this.dropoffAddressCoordinates = dropoffAddressCoordinates;
    }

    public boolean isPickupCompleted() {
        return pickupCompleted;
    }

    public void setPickupCompleted(boolean pickupCompleted) {
        this.pickupCompleted = pickupCompleted;
    }
}
