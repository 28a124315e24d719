/*
 * Holds the fields Gson maps from an authentication reply: role, division, the names and user
 * names of the user, student and district, a type, credentials and a response with its message.
 * Every field is a String, and none is derived or checked in this class. message has a getter but
 * no setter, so only Gson's reflective field access or code inside this class can fill it.
 */
package com.evviro.atschool.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RepAuthenticate {

    @Expose
    @SerializedName("role")
    private String role;
    @Expose
    @SerializedName("division")
    private String division;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("userName")
    private String userName;
    /**
     * The JSON key is spelled "studenttName", so a reply that sends "studentName" leaves this
     * field null. The key here must match the server's spelling exactly.
     */
    @Expose
    @SerializedName("studenttName")
    private String studentName;
    @Expose
    @SerializedName("studentUserName")
    private String studentUserName;
    @Expose
    @SerializedName("districtName")
    private String districtName;
    @Expose
    @SerializedName("districtUserName")
    private String districtUserName;
    /**
     * A plain string: UserType defines constants such as "parent" and "r", but nothing here checks
     * this value against them.
     */
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("authPassword")
    private String authPassword;
    /**
     * repUserName and authUserName are fields separate from userName, each mapped from its own
     * JSON key.
     */
    @Expose
    @SerializedName("repUserName")
    private String repUserName;
    @Expose
    @SerializedName("authUserName")
    private String authUserName;
    /**
     * Read through getResponse. The value is neither trimmed nor case-changed here, so an exact
     * string comparison sees it as sent.
     */
    @Expose
    @SerializedName("response")
    private String response;
    /**
     * Why a login is not approved; LoginActivity shows it when response is not "approved".
     */
    @Expose
    @SerializedName("message")
    private String message;

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public String getRepUserName() {
        return repUserName;
    }

    public void setRepUserName(String repUserName) {
        this.repUserName = repUserName;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getMessage() {
        return message;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDistrictUserName() {
        return districtUserName;
    }

    public void setDistrictUserName(String districtUserName) {
        this.districtUserName = districtUserName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getStudentUserName() {
        return studentUserName;
    }

    public void setStudentUserName(String studentUserName) {
        this.studentUserName = studentUserName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
