package com.evviro.atschool.Util;

import com.evviro.atschool.Models.CabLocationETAModel;
import com.evviro.atschool.Models.Message;
import com.evviro.atschool.Models.RepAuthenticate;
import com.evviro.atschool.Models.RepBean;
import com.evviro.atschool.Models.UserOrderBean;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state shared by the screens. Every field starts non-null (userType "", isLocalJson
 * false) because callers read them before any server answer; clearData() restores that on log out.
 */
public class AppManager {

    /** The log-in answer; its authUserName/authPassword make the Authorization header. */
    public static RepAuthenticate repAuthenticate = new RepAuthenticate();
    /** The user's students and their orders (findBy... answer). */
    public static RepBean repBean = new RepBean();
    /** r, d, std or parent. */
    public static String userType = "";
    public static boolean isLocalJson = false;
    public static List<Message> mMessagesList = new ArrayList<>();
    public static List<UserOrderBean> mNameSortList = new ArrayList<>();
    public static List<UserOrderBean> mTimeSortList = new ArrayList<>();
    public static List<UserOrderBean> mRepSortList = new ArrayList<>();
    /** The order being tracked, set by the orders popup before TrackCabActivity opens. */
    public static CabLocationETAModel cabLocationETAModel = new CabLocationETAModel();

    public static void clearData() {
        repAuthenticate = new RepAuthenticate();
        repBean = new RepBean();
        userType = "";
        isLocalJson = false;
        mMessagesList = new ArrayList<>();
        mNameSortList = new ArrayList<>();
        mTimeSortList = new ArrayList<>();
        mRepSortList = new ArrayList<>();
        cabLocationETAModel = new CabLocationETAModel();
    }
}
