/*
 * Pairs an internet-available flag with a reason string; nothing here checks, derives or links the
 * two values.
 */
package com.evviro.atschool.Models;

/**
 * POJO class that will store the Internet connectivity information
 */

public class InternetConnectivity {
    /**
     * Starts at false, so a new instance reports no connection until setInternetAvailable(true) is
     * called.
     */
    private boolean isInternetAvailable;
    private String reason;

    public boolean isInternetAvailable() {
        return isInternetAvailable;
    }

    public void setInternetAvailable(boolean internetAvailable) {
        isInternetAvailable = internetAvailable;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
