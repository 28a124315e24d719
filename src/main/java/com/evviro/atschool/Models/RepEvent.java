/*
 * Outgoing body built only through setters and turned into JSON by Gson. It has no getters, so
 * nothing in the app reads it back. Every value is text, including the isForDispatcher,
 * isForDriver and isPublic flags, so the caller chooses the exact string form sent.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST sendEvent. JSON keys: orderNumber, studentName, orderDate, pickupTime, message, isForDispatcher, isForDriver, userName, senderName, senderType, division, isPublic.
 */
public class RepEvent {

    @Expose
    @SerializedName("orderNumber")
    private String orderNumber;
    @Expose
    @SerializedName("studentName")
    private String studentName;
    /**
     * orderDate and pickupTime are sent exactly as given; no date or time format is applied here.
     */
    @Expose
    @SerializedName("orderDate")
    private String orderDate;
    @Expose
    @SerializedName("pickupTime")
    private String pickupTime;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * The flags are strings, not booleans: whatever text is set goes out as is, and an unset flag
     * stays null.
     */
    @Expose
    @SerializedName("isForDispatcher")
    private String isForDispatcher;
    @Expose
    @SerializedName("isForDriver")
    private String isForDriver;
    /**
     * userName, senderName and senderType describe who sends the event. senderType is free text
     * and is not checked against any fixed set here.
     */
    @Expose
    @SerializedName("userName")
    private String userName;
    @Expose
    @SerializedName("senderName")
    private String senderName;
    @Expose
    @SerializedName("senderType")
    private String senderType;
    /**
     * Like every other field, division stays null if its setter is never called.
     */
    @Expose
    @SerializedName("division")
    private String division;
    @Expose
    @SerializedName("isPublic")
    private String isPublic;

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIsForDispatcher(String isForDispatcher) {
        this.isForDispatcher = isForDispatcher;
    }

    public void setIsForDriver(String isForDriver) {
        this.isForDriver = isForDriver;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }
}
