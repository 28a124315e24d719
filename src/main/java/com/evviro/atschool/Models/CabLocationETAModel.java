package com.evviro.atschool.Models;

import com.evviro.atschool.Util.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The order being tracked and its cab's last position (app state, not sent). JSON keys: latitude, longitude, message, orderBean.
 */
public class CabLocationETAModel {

    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("orderBean")
    private OrderBean orderBean;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    /**
     * The cab's position from the latitude/longitude text; null (error logged) when either is
     * missing or unparsable.
     */
    public LatLng getCabLatLng() {
        LatLng latLng = null;
        try {
            latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (Exception e) {
            Logger.v("CabLocationETAModel-getCabLatLng", e);
        }
        return latLng;
    }
}
