/*
 * Holds one leg's status update as Gson maps it from snake_case JSON keys such as "leg_status" and
 * "actual_onsite_time". It carries a subset of the leg fields that OrderBean holds: leg id,
 * status, onsite and loaded times, last-updated time and type. Those fields use different JSON
 * keys here, so one JSON shape cannot fill both classes. It is Serializable, and every field is a
 * String, so Java serialisation needs no further types.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderLegStatusModel implements Serializable {


    /**
     * The JSON key "sfdc_leg_id" fills a field named sdfcLegId, and its getter and setter keep
     * that spelling.
     */
    @Expose
    @SerializedName("sfdc_leg_id")
    private String sdfcLegId;
    @Expose
    @SerializedName("leg_status")
    private String legStatus;
    @Expose
    @SerializedName("actual_onsite_time")
    private String actualOnsiteTime;
    @Expose
    @SerializedName("actual_loaded_time")
    private String actualLoadedTime;
    /**
     * "last_updated" fills legLastUpdated, which is kept as a raw string with no parsing or
     * comparison here.
     */
    @Expose
    @SerializedName("last_updated")
    private String legLastUpdated;

    /**
     * "type" fills orderType, the same key OrderBean uses for its own orderType.
     */
    @Expose
    @SerializedName("type")
    private String orderType;

    public String getLegStatus() {
        return legStatus;
    }

    public void setLegStatus(String legStatus) {
        this.legStatus = legStatus;
    }

    public String getActualOnsiteTime() {
        return actualOnsiteTime;
    }

    public void setActualOnsiteTime(String actualOnsiteTime) {
        this.actualOnsiteTime = actualOnsiteTime;
    }

    public String getActualLoadedTime() {
        return actualLoadedTime;
    }

    public void setActualLoadedTime(String actualLoadedTime) {
        this.actualLoadedTime = actualLoadedTime;
    }


    public String getLegLastUpdated() {
        return legLastUpdated;
    }

    public void setLegLastUpdated(String legLastUpdated) {
        this.legLastUpdated = legLastUpdated;
    }

    public String getSdfcLegId() {
        return sdfcLegId;
    }

    public void setSdfcLegId(String sdfcLegId) {
        this.sdfcLegId = sdfcLegId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
