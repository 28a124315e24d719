package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to device login, token verify and token resend. JSON keys: status, message, data (a RepAuthenticate).
 */
public class GenericResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private RepAuthenticate data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public RepAuthenticate getData() {
        return data;
    }
}
