/*
 * Drop-off leg kept as text and Serializable, so Java serialization can write it along with the
 * object that holds it. Lat and lng are parsed only when getOrderLatLng is called, and nothing is
 * validated when the setters run.
 */
package com.evviro.atschool.Models;

import com.evviro.atschool.Util.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Drop-off leg attached to a pickup OrderBean (built in the app). JSON keys: orderLegId, address, placeName, lat, lng, legStatus, dropOffTime.
 */
public class OrderDropOff implements Serializable {

    @Expose
    @SerializedName("orderLegId")
    private String orderLegId;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("placeName")
    private String placeName;
    /**
     * The coordinates have setters only; read them as a point through getOrderLatLng.
     */
    @Expose
    @SerializedName("lat")
    private String lat;
    @Expose
    @SerializedName("lng")
    private String lng;
    /**
     * Leg status and drop-off time are stored and returned unchanged, with no format check.
     */
    @Expose
    @SerializedName("legStatus")
    private String legStatus;
    @Expose
    @SerializedName("dropOffTime")
    private String dropOffTime;

    public String getOrderLegId() {
        return orderLegId;
    }

    public void setOrderLegId(String orderLegId) {
        this.orderLegId = orderLegId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLegStatus() {
        return legStatus;
    }

    public void setLegStatus(String legStatus) {
        this.legStatus = legStatus;
    }

    public String getDropOffTime() {
        return dropOffTime;
    }

    public void setDropOffTime(String dropOffTime) {
        this.dropOffTime = dropOffTime;
    }

    /**
     * Builds a map point from lat/lng text, like OrderBean.getOrderLatLng(); null (error logged)
     * when either is missing or unparsable.
     */
    public LatLng getOrderLatLng() {
        LatLng latLng = null;
        // Catching Exception covers both a null field (parseDouble throws NullPointerException)
        // and bad text (NumberFormatException). Callers therefore check for null instead of
        // catching.
        try {
            // Example: lat "40.5" and lng "-73.9" give LatLng(40.5, -73.9).
            latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (Exception e) {
            Logger.v("OrderDropOff-getOrderLatLng", e);
        }
        return latLng;
    }
}
