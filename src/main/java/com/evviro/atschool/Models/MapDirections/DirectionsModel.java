package com.evviro.atschool.Models.MapDirections;

/**
 * The routes DrawMapRoutes found: pickup (cab -> home) always; drop-off (home -> drop-off by way of
 * the cab) only once the pickup is completed, else null.
 */
public class DirectionsModel {
    private PolylineModel pickupPolylineModel;
    private PolylineModel dropoffPolylineModel;

    public PolylineModel getPickupPolylineModel() {
        return pickupPolylineModel;
    }

    public void setPickupPolylineModel(PolylineModel pickupPolylineModel) {
        this.pickupPolylineModel = pickupPolylineModel;
    }

    public PolylineModel getDropoffPolylineModel() {
        return dropoffPolylineModel;
    }

    public void setDropoffPolylineModel(PolylineModel dropoffPolylineModel) {
        this.dropoffPolylineModel = dropoffPolylineModel;
    }
}
