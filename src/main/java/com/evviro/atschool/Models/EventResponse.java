/*
 * Gson-mapped answer shared by several endpoints, so a given reply fills only the keys it carries
 * and leaves the rest null. Every field is text, coordinates and times included, and each getter
 * hands back the raw value with no parsing or default.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Server answer to sendEvent, deleteEvent, updateRepPassword and cabLocAndETA. JSON keys: statusCode, message, latitude, longitude, legStatus, actualOnsiteTime, actualLoadedTime, actualDropoffTime, cabImagePath, driverImagePath.
 */
public class EventResponse {

    /**
     * Kept as text, so callers compare it as a string, not a number; null when the key is missing.
     */
    @Expose
    @SerializedName("statusCode")
    private String statusCode;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Coordinates arrive as strings; turning them into a map point is left to the caller, and bad
     * or missing text is not handled here.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("legStatus")
    private String legStatus;
    /**
     * The actual times are raw server text; no date format is checked or applied here.
     */
    @Expose
    @SerializedName("actualOnsiteTime")
    private String actualOnsiteTime;
    @Expose
    @SerializedName("actualLoadedTime")
    private String actualLoadedTime;
    @Expose
    @SerializedName("actualDropoffTime")
    private String actualDropoffTime;
    @Expose
    @SerializedName("cabImagePath")
    private String cabImagePath;
    @Expose
    @SerializedName("driverImagePath")
    private String driverImagePath;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLegStatus() {
        return legStatus;
    }

    public String getActualOnsiteTime() {
        return actualOnsiteTime;
    }

    public String getActualLoadedTime() {
        return actualLoadedTime;
    }

    public String getActualDropoffTime() {
        return actualDropoffTime;
    }

    public String getCabImagePath() {
        return cabImagePath;
    }

    public String getDriverImagePath() {
        return driverImagePath;
    }
}
