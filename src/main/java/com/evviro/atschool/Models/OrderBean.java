/*
 * Holds one order leg as Gson maps it from JSON, with every time, coordinate and flag kept as a
 * raw string. getOrderLatLng is the one method that derives a value, turning the latitude and
 * longitude strings into a Maps LatLng or null. Five fields carry no JSON mapping: textMessage,
 * studentName, repName, repId and dropOffOrder, which callers fill through setters. The class is
 * Serializable, and Java serialisation also writes dropOffOrder, so OrderDropOff must be
 * serializable for an instance holding one to serialise.
 */
package com.evviro.atschool.Models;

import com.evviro.atschool.Util.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderBean implements Serializable {

    /**
     * JSON "type" fills orderType. Several other fields also take keys unlike their names, such as
     * "pickupDate" for orderDate and "sfdcOrderNumber" for orderNumber.
     */
    @Expose
    @SerializedName("type")
    private String orderType;
    @Expose
    @SerializedName("orderStatus")
    private String orderStatus;
    @Expose
    @SerializedName("pickupDate")
    private String orderDate;
    @Expose
    @SerializedName("sfdcOrderNumber")
    private String orderNumber;
    @Expose
    @SerializedName("placeName")
    private String placeName;

    /**
     * Both coordinates arrive as strings and are parsed only in getOrderLatLng; nothing checks
     * them when they are set.
     */
    @Expose
    @SerializedName("lat")
    private String latitude;
    @Expose
    @SerializedName("lng")
    private String longitude;
    /**
     * "realTime" fills realPickupTime, which is kept apart from pickupTime, the field that
     * "pickupTime" fills.
     */
    @Expose
    @SerializedName("realTime")
    private String realPickupTime;
    @Expose
    @SerializedName("address")
    private String pickupAddress;
    @Expose
    @SerializedName("pickupTime")
    private String pickupTime;
    @Expose
    @SerializedName("driverNumber")
    private String driverNumber;

    @Expose
    @SerializedName("driverName")
    private String driverName;
    @Expose
    @SerializedName("driverPhoneNumber")
    private String driverPhoneNumber;
    @Expose
    @SerializedName("cabNumber")
    private String cabNumber;
    @Expose
    @SerializedName("dispatchPhoneNumber")
    private String dispatchPhoneNumber;
    @Expose
    @SerializedName("legStatus")
    private String legStatus;
    /**
     * "sfdcLegId" fills orderlegId, and two getters read it: getOrderLegId and getOrderlegId.
     */
    @Expose
    @SerializedName("sfdcLegId")
    private String orderlegId;

    /**
     * The three actual-time fields are raw strings, and an absent key leaves each one null.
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
    /**
     * Typed as a string rather than a boolean, so callers must compare its text; Gson leaves it
     * null when the key is absent.
     */
    @Expose
    @SerializedName("isCabAvailableForPickup")
    private String isCabAvailableForPickup;


    /**
     * The leg and order update times are separate raw strings, and no comparison between them
     * happens here.
     */
    @Expose
    @SerializedName("legLastUpdated")
    private String legLastUpdated;
    @Expose
    @SerializedName("orderLastUpdated")
    private String orderLastUpdated;

    @Expose
    @SerializedName("division")
    private String division;

    /**
     * Like isCabAvailableForPickup, a string flag that stays null if its key is missing.
     */
    @Expose
    @SerializedName("isPublic")
    private String isPublic;


    private String textMessage = "";

    private String studentName = "";
    private String repName = "";
    private String repId = "";
    /**
     * Null until setDropOffOrder is called, since no JSON key maps to it.
     */
    private OrderDropOff dropOffOrder;


    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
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

    public String getCabNumber() {
        return cabNumber;
    }

    public void setCabNumber(String cabNumber) {
        this.cabNumber = cabNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    public String getDriverPhoneNumber() {
        return driverPhoneNumber;
    }

    public void setDriverPhoneNumber(String driverPhoneNumber) {
        this.driverPhoneNumber = driverPhoneNumber;
    }

    public String getDispatchPhoneNumber() {
        return dispatchPhoneNumber;
    }

    public void setDispatchPhoneNumber(String dispatchPhoneNumber) {
        this.dispatchPhoneNumber = dispatchPhoneNumber;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Parses both strings with Double.parseDouble: a latitude of "12.5" and a longitude of "77.25"
     * give LatLng(12.5, 77.25). A null or non-numeric string throws inside the try and is logged,
     * and the method returns null, so callers must check for null. LatLng clamps latitude to
     * −90..90 and wraps longitude into −180..180 instead of failing.
     */
    public LatLng getOrderLatLng() {
        // Starts as null so that every failure path returns null.
        LatLng latLng = null;
        try {
            latLng = new LatLng(Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()));
        } catch (Exception e) {
            Logger.v("OrderBean-getOrderLatLng", e);
        }
        return latLng;
    }

    public OrderDropOff getDropOffOrder() {
        return dropOffOrder;
    }

    public void setDropOffOrder(OrderDropOff dropOffOrder) {
        this.dropOffOrder = dropOffOrder;
    }

    public String getLegStatus() {
        return legStatus;
    }

    public void setLegStatus(String legStatus) {
        this.legStatus = legStatus;
    }

    /**
     * Reads the same field as getOrderlegId below, and setOrderlegId is the only setter for it.
     */
    public String getOrderLegId() {
        return orderlegId;
    }

    public void setOrderlegId(String orderlegId) {
        this.orderlegId = orderlegId;
    }

    public String getOrderlegId() {
        return orderlegId;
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

    public String getActualDropoffTime() {
        return actualDropoffTime;
    }

    public void setActualDropoffTime(String actualDropoffTime) {
        this.actualDropoffTime = actualDropoffTime;
    }

    public String getIsCabAvailableForPickup() {
        return isCabAvailableForPickup;
    }

    public void setIsCabAvailableForPickup(String isCabAvailableForPickup) {
        this.isCabAvailableForPickup = isCabAvailableForPickup;
    }

    public String getRealPickupTime() {
        return realPickupTime;
    }

    public void setRealPickupTime(String realPickupTime) {
        this.realPickupTime = realPickupTime;
    }

    public String getRepName() {
        return repName;
    }

    public void setRepName(String repName) {
        this.repName = repName;
    }

    public String getRepId() {
        return repId;
    }

    public void setRepId(String repId) {
        this.repId = repId;
    }

    public String getLegLastUpdated() {
        return legLastUpdated;
    }

    public void setLegLastUpdated(String legLastUpdated) {
        this.legLastUpdated = legLastUpdated;
    }

    public String getOrderLastUpdated() {
        return orderLastUpdated;
    }

    public void setOrderLastUpdated(String orderLastUpdated) {
        this.orderLastUpdated = orderLastUpdated;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }
}
