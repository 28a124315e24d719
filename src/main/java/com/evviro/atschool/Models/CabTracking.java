/*
 * Pairs a cab-tracking availability flag with a message string; both are only set and read through
 * plain accessors.
 */
package com.evviro.atschool.Models;

public class CabTracking {

    private boolean isCabTrackingAvailable;
    /**
     * Null until setMessage is called, while the boolean flag above starts at false.
     */
    private String message;

    public boolean isCabTrackingAvailable() {
        return isCabTrackingAvailable;
    }

    public void setCabTrackingAvailable(boolean cabTrackingAvailable) {
        isCabTrackingAvailable = cabTrackingAvailable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
