/*
 * Saved credentials with every field starting as an empty string instead of null. Readers can call
 * equals or isEmpty on any getter without a null check, as long as no setter was given null.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The saved login (shared preferences, not sent as JSON). JSON keys: username, contact, password, deviceId.
 */
public class UserLoginBean {

    /**
     * "" until set: LoginActivity checks getUsername().equals("") for auto log-in.
     */
    @Expose
    @SerializedName("username")
    private String username = "";
    @Expose
    @SerializedName("contact")
    private String contact = "";
    @Expose
    @SerializedName("password")
    private String password = "";
    /**
     * Stays "" until a device id is stored.
     */
    @Expose
    @SerializedName("deviceId")
    private String deviceId = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Setters store values as given. Passing null removes the empty-string default, and the
     * equals("") check would then throw.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
