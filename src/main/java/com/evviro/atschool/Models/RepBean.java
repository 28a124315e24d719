/*
 * Holds a rep's id, name and student list as Gson maps them from "sfdcRepId", "name" and
 * "students". Three more fields, dispatchPhoneNumber, password and repUserName, have no Gson
 * annotations and otherwise get values only through their setters. The student list is stored by
 * reference, as the setter and getter pass the same list object through.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RepBean {
    @Expose
    @SerializedName("sfdcRepId")
    private String repId;
    @Expose
    @SerializedName("name")
    private String repName;
    private String dispatchPhoneNumber;
    private String password;

    private String repUserName;


    /**
     * Stays null when "students" is absent; getmStudentLists returns this same list, so a caller's
     * edits change the bean.
     */
    @Expose
    @SerializedName("students")
    private List<Student> mStudentLists;

    public String getRepId() {
        return repId;
    }

    public void setRepId(String repId) {
        this.repId = repId;
    }

    public String getRepName() {
        return repName;
    }

    public void setRepName(String repName) {
        this.repName = repName;
    }

    public List<Student> getmStudentLists() {
        return mStudentLists;
    }

    public void setmStudentLists(List<Student> mStudentLists) {
        this.mStudentLists = mStudentLists;
    }

    public String getRepUserName() {
        return repUserName;
    }

    public void setRepUserName(String repUserName) {
        this.repUserName = repUserName;
    }

    public String getDispatchPhoneNumber() {
        return dispatchPhoneNumber;
    }

    public void setDispatchPhoneNumber(String dispatchPhoneNumber) {
        this.dispatchPhoneNumber = dispatchPhoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
