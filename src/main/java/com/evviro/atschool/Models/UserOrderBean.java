package com.evviro.atschool.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the orders list (a student, a pickup time or a rep header; built in the app, not sent). JSON keys (Gson default): title, mListOrderBean, repName, isRep, firstName, lastName.
 */
public class UserOrderBean {

    /** Group heading: student name, pickup time ("HHmm") or rep name. */
    public String title = "";
    /** Never null; the grouping code adds to it directly. */
    public List<OrderBean> mListOrderBean = new ArrayList<>();
    public String repName = "";
    /** True for a rep header row in the by-rep list. */
    public boolean isRep = false;
    public String firstName = "";
    public String lastName = "";

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
