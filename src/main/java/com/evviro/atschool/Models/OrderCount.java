/*
 * Six integer tallies, all starting at zero, exposed both as public fields and through getters and
 * setters that read and write those same fields.
 */
package com.evviro.atschool.Models;

public class OrderCount {
    /**
     * Because the fields are public, callers may change them directly and bypass the setters. No
     * method here totals the counts, bounds them or guards against int overflow.
     */
    public int cancelCount = 0;
    public int completedCount = 0;
    public int openCount = 0;

    /**
     * A second group of three counters, kept the same way as the first three and starting at zero.
     */
    public int noLoadCount = 0;
    public int onSiteCount = 0;
    public int loadedCount = 0;

    public int getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public int getNoLoadCount() {
        return noLoadCount;
    }

    public void setNoLoadCount(int noLoadCount) {
        this.noLoadCount = noLoadCount;
    }

    public int getOnSiteCount() {
        return onSiteCount;
    }

    public void setOnSiteCount(int onSiteCount) {
        this.onSiteCount = onSiteCount;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }
}
