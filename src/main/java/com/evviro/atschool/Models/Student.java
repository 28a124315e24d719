package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of RepBean's "students". JSON keys: studentName, repName, repId, repNames, repIds, orders (OrderBean list).
 */
public class Student {

    @Expose
    @SerializedName("studentName")
    private String studentName;
    @Expose
    @SerializedName("repName")
    private String repName;
    @Expose
    @SerializedName("repId")
    private String repId;
    /**
     * Read (first entry) instead of repName/repId for student users; null when the key is absent.
     */
    @Expose
    @SerializedName("repNames")
    private List<String> repNames;
    @Expose
    @SerializedName("repIds")
    private List<String> repIds;
    /**
     * Today's (or the history range's) pickup and drop-off legs of this student; null, not empty,
     * when "orders" is absent.
     */
    @Expose
    @SerializedName("orders")
    private List<OrderBean> mOrdersList;

    public String getStudentName() {
        return studentName;
    }

    public String getRepName() {
        return repName;
    }

    public String getRepId() {
        return repId;
    }

    public List<String> getRepNames() {
        return repNames;
    }

    public List<String> getRepIds() {
        return repIds;
    }

    public List<OrderBean> getmOrdersList() {
        return mOrdersList;
    }
}
