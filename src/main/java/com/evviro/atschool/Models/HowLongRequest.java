/*
 * Request body filled through setters and written out by Gson. Every field is text, so coordinates
 * go out as strings. Only cabNumber, latitude and longitude can be read back; the other fields
 * have setters only.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST cabLocAndETA. JSON keys: cabNumber, sfdcLegId, street, city, state, latitude, longitude.
 */
public class HowLongRequest {

    /**
     * Any field never set stays null.
     */
    @Expose
    @SerializedName("cabNumber")
    private String cabNumber;
    @Expose
    @SerializedName("sfdcLegId")
    private String sfdcLegId;
    @Expose
    @SerializedName("street")
    private String street;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("state")
    private String state;
    /**
     * Latitude and longitude are stored as strings, so the caller must format the numbers before
     * setting them.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;

    public String getCabNumber() {
        return cabNumber;
    }

    public void setCabNumber(String cabNumber) {
        this.cabNumber = cabNumber;
    }

    public void setSfdcLegId(String sfdcLegId) {
        this.sfdcLegId = sfdcLegId;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
