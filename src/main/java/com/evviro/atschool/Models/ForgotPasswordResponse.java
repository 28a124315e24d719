/*
 * Gson-mapped reply with two text fields; neither has a default, so a missing key makes its getter
 * return null.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to forgotPassword. JSON keys: status, message.
 */
public class ForgotPasswordResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
