/*
 * Gathers static helpers for the app's screens: input and network checks, URL and header building,
 * stored login, user-type and language settings, date and time formatting, grouping and counting
 * of transport orders, map route URLs and marker animation, and messages and notifications. Order
 * data usually starts in convertToOrdersList, which flattens students' orders into pickup
 * OrderBeans with their matching drop-off attached. Those beans then feed the grouping and sorting
 * methods and getOrderStatusCounts. Settings live in three private SharedPreferences files,
 * "userdetails", "usertype" and "language", each written and read by a matching set/get pair. Most
 * methods catch every exception, log it through Logger with TAG, and return a default or partly
 * built value instead of throwing.
 */
package com.evviro.atschool.Util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evviro.atschool.Activities.MessagesNavigationActivity;
import com.evviro.atschool.Activities.TrackCabActivity;
import com.evviro.atschool.Models.CabTracking;
import com.evviro.atschool.Models.InternetConnectivity;
import com.evviro.atschool.Models.Message;
import com.evviro.atschool.Models.MessageReply;
import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Models.OrderCount;
import com.evviro.atschool.Models.OrderDropOff;
import com.evviro.atschool.Models.Student;
import com.evviro.atschool.Models.UserLoginBean;
import com.evviro.atschool.Models.UserOrderBean;
import com.evviro.atschool.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Helper {


    /**
     * Prefix placed before the method name in Logger calls, so log entries can be traced to this
     * class.
     */
    private static String TAG ="Helper : ";

    /**
     * Returns true for null or a zero-length string; text made only of whitespace counts as
     * non-empty.
     */
    public static boolean isNullOrEmpty(String src) {
        boolean isNEorN = false;
        try{
            isNEorN = src == null || src.isEmpty();
        }catch(Exception ex){Logger.v(TAG,ex);}
        return isNEorN;
    }

    /**
     * Treats the field as empty only when its text is exactly "", because matches("") must match
     * the whole text against an empty pattern; a lone space is therefore not empty. When the field
     * is empty, it also sets errorMessage as the field's error, so a caller can stop on true
     * without setting the error itself.
     */
    public static boolean isEmpty(EditText et,String errorMessage) {
        boolean isEAorN = false;
        try{
            isEAorN = et == null || et.getText().toString().matches("");
            if (et == null || et.getText().toString().matches("")) {
                isEAorN=true;
               et.setError(errorMessage);
            }
        }catch(Exception ex){Logger.v(" Helper : isEmpty",ex);}
        return isEAorN;
    }

    /**
     * Checks connectivity in two steps. First the platform's active network must be connected or
     * connecting; then isOnline must succeed, so a joined network with no route out still gives
     * false. Each failure case carries its own reason text for display. Because isOnline starts a
     * process and waits for it, this call blocks its thread for as long as the ping takes.
     */
    public static InternetConnectivity isConnected(Context context) {
        InternetConnectivity internetConnectivity = new InternetConnectivity();
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                boolean isOnline = isOnline();
                if(isOnline)
                    internetConnectivity.setInternetAvailable(true);
                else {
                    internetConnectivity.setInternetAvailable(false);
                    internetConnectivity.setReason("Internet not available. Please check connection and try again");
                }
            }else{
                internetConnectivity.setInternetAvailable(false);
                internetConnectivity.setReason("You're not connected to the internet. Please connect and try again");
            }

        }catch(Exception ex){Logger.v(TAG+ "isConnected",ex);}
        return internetConnectivity;
    }

    /**
     * Decides reachability by running an external ping command and waiting for it to finish; exit
     * code 0 means a reply came back. The command comes from the atschool.ping system property
     * when that is set, and otherwise from a single-packet default ping. An IOException while
     * starting the process, or an interruption while waiting, returns false. The finally block
     * logs the elapsed milliseconds in every case.
     */
    public  static boolean isOnline() {
        long internettime = Calendar.getInstance().getTimeInMillis();
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec(System.getProperty("atschool.ping", "/system/bin/ping -c 1 8.8.8.8"));
            int     exitValue = ipProcess.waitFor();
            return exitValue == 0;
        } catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }finally {
            long nowInternetTime = Calendar.getInstance().getTimeInMillis();
            Log.i("NetWork check Time", (nowInternetTime - internettime) + "");
        }

        return false;
    }

    public static boolean isValidEmail(String target) {
        return true;
    }

 		/**
 		 * Matches the whole string against the platform's loose phone-number pattern, so
 		 * separators such as spaces, dashes and parentheses are accepted along with digits.
 		 */
 		public static boolean isValidMobileNumber(String target) {
		return Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Sets an error message on the field; any exception, such as one from a null field, is logged
     * instead of thrown.
     */
    public static void setErrorMessage(EditText et,String errorMessage){
        try{
            et.setError(errorMessage);
        }catch (Exception ex){Logger.v(TAG+ "setErrorMessage",ex);}
    }

    /**
     * Form-encodes the value as UTF-8, so a space becomes '+' and reserved characters become
     * percent escapes. The checked exception cannot happen for UTF-8, but it still has to be
     * declared.
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Appends '?' and then each key=value pair followed by '&'. Keys and values are both UTF-8
     * form-encoded, and each value first passes through String.valueOf, so a null value becomes
     * the text null. For url "u" and params {a="1 2"} the result is "u?a=1+2&". The result always
     * ends in '&', or in '?' when params is empty, and pairs follow the map's own iteration order.
     */
    public static String makeGetURL(String url, Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append(url + "?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                stringBuilder.append('=');
                stringBuilder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                stringBuilder.append('&');
            }
        } catch (Exception ex) {
            Logger.v(TAG + "makeGetURL", ex);
        }
        return stringBuilder.toString();
    }
    
    /**
     * Sets a ListView's height so every row shows at once. Each row is created fresh and measured
     * with unspecified width and height, and the heights are summed. One divider is added between
     * each pair of rows: three rows of 100 px with a 2 px divider give 300 + 2*2 = 304. If there
     * is no adapter, nothing changes.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View view = listAdapter.getView(i, null, listView);
                view.measure(0,0);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }catch(Exception ex){Logger.v(" Helper : setListViewHeightBasedOnChildren",ex);}
    }

    /**
     * Starts className from the given activity with exactly the flags passed in, since setFlags
     * replaces any flags already set, and copies extras into the intent.
     */
    public static void moveToActivity(Activity activity, Class className,Bundle extras, int flags) {
        try {
            Intent intent = new Intent(activity, className);
            intent.setFlags(flags);
            intent.putExtras(extras);
            activity.startActivity(intent);
        }catch(Exception ex){Logger.v(" Helper : moveToActivity",ex);}
    }

    /**
     * Converts each element to className by turning it into a Gson JSON tree and parsing that
     * object back. This turns elements of another shape, such as maps holding the same fields,
     * into typed objects. src must be a List. Each element must become a JSON object; otherwise
     * getAsJsonObject throws and only the elements converted so far are returned.
     */
    public static <T> List<T> convertList(Object src,Class<T> className){
        List<T> srcList = new ArrayList<T>();
        List<T> dest = new ArrayList<T>();
        Gson gson = new Gson();
        try {
            srcList = (List<T>) src;
            for (int i = 0; i < srcList.size(); i++) {
                dest.add(gson.fromJson(gson.toJsonTree(srcList.get(i)).getAsJsonObject().toString(), className));
            }
        }catch (Exception ex){Logger.v(TAG+"convertList",ex);}
        return dest;
    }


    /**
     * Saves the login in the "userdetails" file. Contact and user name are written only when
     * non-empty, so a blank value keeps whatever was stored before, while the password is always
     * overwritten. commit writes synchronously before the method returns.
     */
    public static void setUserPreferences(Context context,UserLoginBean userLoginBean) {
        try {
            SharedPreferences saveUserDetails = context.getSharedPreferences("userdetails", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = saveUserDetails.edit();
            if(!isNullOrEmpty(userLoginBean.getContact()))
            editor.putString("contact", userLoginBean.getContact());
            if(!isNullOrEmpty(userLoginBean.getUsername())) {
                editor.putString("userName", userLoginBean.getUsername());
            }
            editor.putString("password", userLoginBean.getPassword());
            editor.commit();
        }catch (Exception ex){Logger.v(TAG+"setUserPreferences",ex);}
    }


    /**
     * Rebuilds the login from "userdetails". A stored user name takes precedence, and the contact
     * is loaded only when no user name is stored, so the result carries at most one of the two.
     * The password defaults to "" when it is absent.
     */
    public static UserLoginBean getUserPreferences(Context context){
        UserLoginBean userLoginBean =new UserLoginBean();
        try {
            SharedPreferences getdata = context.getSharedPreferences("userdetails", context.MODE_PRIVATE);
            if (!getdata.getString("userName", "").equals(""))
                userLoginBean.setUsername(getdata.getString("userName", ""));
            else {
                if (!getdata.getString("contact", "").equals(""))
                    userLoginBean.setContact(getdata.getString("contact", ""));
            }
            userLoginBean.setPassword(getdata.getString("password", ""));
        }catch (Exception ex){Logger.v(TAG+"getUserPreferences",ex);}
        return userLoginBean;
    }


    /**
     * Stores the user-type string under "type" in its own "usertype" file, so clearing the login
     * details leaves it in place.
     */
    public static void setUserType(Context context,String userType) {
        try {
            SharedPreferences saveUserDetails = context.getSharedPreferences("usertype", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = saveUserDetails.edit();
            editor.putString("type", userType);
            editor.commit();
        }catch (Exception ex){Logger.v(TAG+"setUserPreferences",ex);}
    }

    /**
     * Returns the stored user type, or "" when none has been saved.
     */
    public static String getUserType(Context context){
        String type="";
        try {
            SharedPreferences getdata = context.getSharedPreferences("usertype", context.MODE_PRIVATE);
            if (!getdata.getString("type", "").equals("")) {
                type = getdata.getString("type", "");
            }
        }catch (Exception ex){Logger.v(TAG+"getUserPreferences",ex);}
        return type;
    }

    /**
     * Stores the English-language flag in the separate "language" file.
     */
    public static void setUserLanguagePreferences(Context context,boolean isEnglish) {
        try {
            SharedPreferences saveLanguage = context.getSharedPreferences("language", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = saveLanguage.edit();
                editor.putBoolean("isEnglish", isEnglish);
            editor.commit();
        }catch (Exception ex){Logger.v(TAG+"setUserPreferences",ex);}
    }

    /**
     * Defaults to true when no choice has been stored; false comes back only for a stored false or
     * when reading fails.
     */
    public static boolean getUserLanguagePreferences(Context context){
        boolean isEnglish=false;
        try {
            SharedPreferences getdata = context.getSharedPreferences("language", context.MODE_PRIVATE);
                isEnglish = getdata.getBoolean("isEnglish", true);
        }catch (Exception ex){Logger.v(TAG+"setUserPreferences",ex);}
        return isEnglish;
    }

	
    /**
     * Clears only the "userdetails" file; user type and language are kept. The result is true when
     * no userName key remains after the synchronous commit.
     */
    public static boolean deleteUserPreferences(Context context){
        boolean isDeleted = false;
        try {
            SharedPreferences saveUserDetails = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            saveUserDetails.edit().clear().commit();

            //doesnt exists
            isDeleted = !saveUserDetails.contains("userName");
        }catch (Exception ex){Logger.v(TAG + "deleteUserPreferences", ex);}
        return isDeleted;
    }

    /**
     * Reparses a date string from inputPattern into outPutPattern, using the device's default zone
     * and locale, and returns "" when parsing fails. A leading '0' is replaced by a space, keeping
     * the width the same: with output pattern "hh:mm a", "09:05 AM" becomes " 9:05 AM".
     */
    public static String parseDateTime(String inputDateString,String inputPattern,String outPutPattern){
        String formatted =null;
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outPutPattern);
        try {
            formatted = outputFormat.format(inputFormat.parse(inputDateString));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        StringBuffer result = new StringBuffer(formatted);
        if(result.charAt(0)=='0'){
            result.replace(0,1," ");
        }
        return result.toString();
    }

    /**
     * Works like the three-argument form, but renders the output in the named timeZone while still
     * parsing the input in the device zone. The clock time therefore shifts by the difference
     * between the two zones. An unknown zone ID falls back to GMT, as TimeZone.getTimeZone does.
     */
    public static String parseDateTime(String inputDateString,String inputPattern,String outPutPattern,String timeZone){
        String formatted =null;
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outPutPattern);
        outputFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            formatted = outputFormat.format(inputFormat.parse(inputDateString));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        StringBuffer result = new StringBuffer(formatted);
        if(result.charAt(0)=='0'){
            result.replace(0,1," ");
        }
        return result.toString();
    }

    /**
     * Groups orders under the given titles (pickup times when isByTime is true, otherwise
     * student names) and sorts the groups.
     */
    public static List<UserOrderBean> sortStudentList(List<OrderBean> mList, List<String> setData,boolean isByTime){
        // Each title in setData gets its own group, even a title with no matching orders. In time
        // mode, an order joins a group when its pickup time equals the title. In name mode, it
        // joins when its student name equals the title, and the title is split on whitespace into
        // first and last name; "Ann Lee" gives "Ann" and "Lee", and only the second word is kept
        // as the last name. Orders inside a name group are ordered by pickup time, and orders
        // inside a time group by student name.
        List<UserOrderBean> userOrderBeans = new ArrayList<>();
        try{
            for(int i=0;i<setData.size();i++){
                UserOrderBean userOrderBean = new UserOrderBean();
                String title = setData.get(i);
                userOrderBean.title = title;
                for(int j=0;j<mList.size();j++){
                    if(isByTime){
                    if(title.equals(mList.get(j).getPickupTime()))
                        userOrderBean.mListOrderBean.add(mList.get(j));
                    }else
                        if(title.equals(mList.get(j).getStudentName())) {
                            userOrderBean.mListOrderBean.add(mList.get(j));
                            String parts[] = title.split("\\s+");
                            userOrderBean.setFirstName(parts[0]);
                            userOrderBean.setLastName(parts.length > 1 ? parts[1] : "");
                        }
                }
                userOrderBeans.add(userOrderBean);
                if(!isByTime)
                    Collections.sort(userOrderBean.mListOrderBean, new Comparator<OrderBean>() {
                    @Override
                    public int compare(OrderBean o1, OrderBean o2) {
                        return o1.getPickupTime().compareTo(o2.getPickupTime());
                    }
                });
                else
                    Collections.sort(userOrderBean.mListOrderBean, new Comparator<OrderBean>() {
                        @Override
                        public int compare(OrderBean o1, OrderBean o2) {
                            return o1.getStudentName().compareTo(o2.getStudentName());
                        }
                    });
            }
            // In time mode, groups are ordered by title text; pickup times sort correctly as
            // strings only while they share one fixed-width form such as "0830". In name mode,
            // groups are ordered by first name, which is set only on groups that matched at least
            // one order.
            if(isByTime){
                //Sort by pickup time
                Collections.sort(userOrderBeans, new Comparator<UserOrderBean>() {
                    @Override
                    public int compare(UserOrderBean o1, UserOrderBean o2) {
                        return o1.title.compareTo(o2.title);
                    }
                });
            }else{
                //sort by Student Name
                Collections.sort(userOrderBeans, new Comparator<UserOrderBean>() {
                    @Override
                    public int compare(UserOrderBean o1, UserOrderBean o2) {
                        return o1.firstName.compareTo(o2.firstName);
                    }
                });}
        }catch (Exception ex){Logger.v(TAG+"nameSortStudentList",ex);}
        return userOrderBeans;
    }

    /**
     * Groups orders by student name and sorts the groups alphabetically.
     */
    public static List<UserOrderBean> sortStudentListForDistrict(List<OrderBean> mList, List<String> setData){
        // Builds one group per student name in setData, holding that student's orders ordered by
        // pickup time. The group's repName comes from its matching orders; when they differ, the
        // last one wins.
        List<UserOrderBean> userOrderBeans = new ArrayList<>();
        try{
            for(int i=0;i<setData.size();i++){
                UserOrderBean userOrderBean = new UserOrderBean();
                String studentName = setData.get(i);
                userOrderBean.title = studentName;
                for(int j=0;j<mList.size();j++){
                    if(studentName.equals(mList.get(j).getStudentName())) {
                        userOrderBean.mListOrderBean.add(mList.get(j));
                        userOrderBean.repName = mList.get(j).getRepName();
                    }
                }
                userOrderBeans.add(userOrderBean);
                Collections.sort(userOrderBean.mListOrderBean, new Comparator<OrderBean>() {
                    @Override
                    public int compare(OrderBean o1, OrderBean o2) {
                        return o1.getPickupTime().compareTo(o2.getPickupTime());
                    }
                });
            }
                //sort by Student Name
                Collections.sort(userOrderBeans, new Comparator<UserOrderBean>() {
                    @Override
                    public int compare(UserOrderBean o1, UserOrderBean o2) {
                        return o1.title.compareTo(o2.title);
                    }
                });
        }catch (Exception ex){Logger.v(TAG+"nameSortStudentList",ex);}
        return userOrderBeans;
    }

    /**
     * Builds a list with a header entry per rep followed by that rep's students, sorted by rep name.
     */
    public static List<UserOrderBean> sortDistrictStudentListByRep(List<UserOrderBean> mList, List<String> setData){
        // Produces a flat list in which each rep name from setData becomes a header entry marked
        // isRep, followed by the student groups whose repName equals it. Matching input groups are
        // added as the same objects, and their isRep flag is cleared in place. Groups whose rep is
        // not in setData are left out. Collections.sort is stable, so after sorting by rep name
        // each header still comes before its students, which were added right after it with the
        // same repName.
        List<UserOrderBean> userOrderBeans = new ArrayList<>();
        try{
            for(int i=0;i<setData.size();i++){
                UserOrderBean userOrderBean = new UserOrderBean();
                String repName = setData.get(i);
                userOrderBean.title = repName;
                userOrderBean.repName = repName;
                userOrderBean.isRep = true;
                userOrderBeans.add(userOrderBean);
                for(int j=0;j<mList.size();j++){
                    UserOrderBean stdUserOrderBean = mList.get(j);
                    if(repName.equals(stdUserOrderBean.repName)) {
                        stdUserOrderBean.isRep = false;
                        userOrderBeans.add(stdUserOrderBean);
                    }
                }
            }
            //sort by rep name
            Collections.sort(userOrderBeans, new Comparator<UserOrderBean>() {
                @Override
                public int compare(UserOrderBean o1, UserOrderBean o2) {
                    return o1.repName.compareTo(o2.repName);
                }
            });
        }catch (Exception ex){Logger.v(TAG+"nameSortStudentList",ex);}
        return userOrderBeans;
    }

    /**
     * Ignores the setData passed in and rebuilds it from the distinct pickup times of all orders
     * in mList, in first-seen order. All orders are then pooled and regrouped through
     * sortStudentList, with those times as titles.
     */
    public static List<UserOrderBean> sortSearchStudentList(List<UserOrderBean> mList, List<String> setData,boolean isByTime){
        List<UserOrderBean> userOrderBeans = new ArrayList<>();
        try{
            List<OrderBean> orderBeanList = new ArrayList<>();
            setData = new ArrayList<>();
            for(int i=0;i<mList.size();i++){
                UserOrderBean userOrderBean = mList.get(i);
                orderBeanList.addAll(userOrderBean.mListOrderBean);
                for(int j=0;j<userOrderBean.mListOrderBean.size();j++) {
                    if(!setData.contains(userOrderBean.mListOrderBean.get(j).getPickupTime()))
                        setData.add(userOrderBean.mListOrderBean.get(j).getPickupTime());
                }
            }
            userOrderBeans = sortStudentList(orderBeanList,setData,isByTime);
        }catch(Exception ex){Logger.v(TAG+"nameSortStudentList",ex);}
        return userOrderBeans;
    }

    /**
     * Builds an HTTP Basic Authorization value. The text "user:pass" is Base64-encoded on one line
     * (NO_WRAP, so no trailing newline) and prefixed with "Basic "; "a" and "b" give "Basic YTpi".
     * The bytes come from the platform default charset.
     */
    public static String getAuthHeader(String username, String password) {
        String authString = null;
        try {
            authString = String.format("%s:%s", username, password);
            authString = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
            //attention !!! the keyword Basic !!!
            authString = "Basic " + authString;

        }catch(Exception ex){Logger.v(TAG+"getAuthHeader",ex);}
        return authString;
    }

    /**
     * Returns the great-circle distance in statute miles using the spherical law of cosines. The
     * central angle in degrees is multiplied by 60 nautical miles per degree and then by 1.1515
     * miles per nautical mile. One degree of latitude along a meridian gives 60 * 1.1515 = 69.09
     * miles.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can push the cosine slightly above 1 for identical or very close points.
        // Capping it at 1 keeps acos from returning NaN, so equal points give 0.
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    /**
     * Flattens the students' orders into one list that holds only pickup orders. For each pickup,
     * the student's drop-off orders with the same order number (ignoring case) are copied into an
     * OrderDropOff and attached to it; a later match replaces an earlier one. The student name is
     * stored with its first letter upper-cased. An exception, such as one from a null order type,
     * stops the loop, and the list built so far is returned.
     */
    public static List<OrderBean> convertToOrdersList(List<Student> mListStudents){
        List<OrderBean> orderLegsList = null;
        try {
            orderLegsList = new ArrayList<>();
            for (int i = 0; i < mListStudents.size(); i++) {
                    Student student = mListStudents.get(i);
                for(int j=0;j<student.getmOrdersList().size();j++){
                    OrderBean order = student.getmOrdersList().get(j);
                    boolean isPickup = order.getOrderType().equalsIgnoreCase("pickup");
                    boolean isNotCompleted = !order.getOrderStatus().equalsIgnoreCase("Complete");
                    if(isNotCompleted)
                        isNotCompleted = !order.getOrderStatus().equalsIgnoreCase("Completed");
                    if(isPickup){
                        for(int k=0;k<student.getmOrdersList().size();k++){
                        OrderBean orderInner = student.getmOrdersList().get(k);
                        if(orderInner.getOrderType().equalsIgnoreCase("dropoff")){
                            if(orderInner.getOrderNumber().equalsIgnoreCase(order.getOrderNumber())) {
                                OrderDropOff orderDropOff = new OrderDropOff();
                                orderDropOff.setOrderLegId(orderInner.getOrderLegId());
                                orderDropOff.setAddress(orderInner.getPickupAddress());
                                orderDropOff.setPlaceName(orderInner.getPlaceName());
                                orderDropOff.setLat(orderInner.getLatitude());
                                orderDropOff.setLng(orderInner.getLongitude());
                                orderDropOff.setLegStatus(orderInner.getLegStatus());
                                orderDropOff.setDropOffTime(orderInner.getActualDropoffTime());
                                order.setDropOffOrder(orderDropOff);
                            }
                        }
                     }
                  order.setStudentName(student.getStudentName().substring(0, 1).toUpperCase() + student.getStudentName().substring(1));
                  // For user type "std", the rep name and ID come from the first entries of the
                  // student's rep lists, and each is read only when the matching single-value
                  // getter is non-null. Other user types copy the single rep name and ID.
                  // AppManager.userType must already be set before this runs, because equals is
                  // called on it.
                  if(AppManager.userType.equals("std")) {
                      if (student.getRepName() != null)
                          order.setRepName(student.getRepNames().get(0));
                      if (student.getRepId() != null)
                          order.setRepId(student.getRepIds().get(0));
                  }else{
                      order.setRepName(student.getRepName());
                      order.setRepId(student.getRepId());
                  }
                 orderLegsList.add(order);
            }
          }
        }
        }catch (Exception ex){Logger.v(TAG,ex);}
        return orderLegsList;
    }

    /**
     * Sorts the list by first name or by last name
     */
    public static List<UserOrderBean> sortByList(List<UserOrderBean> setData, final boolean isByFirstName){

        //sort by Student Name
        try {
            // Sorts setData in place and returns the same list. Names are compared with
            // case-sensitive String.compareTo, so uppercase letters sort before lowercase ones.
            if(isByFirstName) {
                Collections.sort(setData, new Comparator<UserOrderBean>() {
                    @Override
                    public int compare(UserOrderBean o1, UserOrderBean o2) {
                        return o1.firstName.compareTo(o2.firstName);
                    }
                });
            }else{
                Collections.sort(setData, new Comparator<UserOrderBean>() {
                    @Override
                    public int compare(UserOrderBean o1, UserOrderBean o2) {
                        return o1.lastName.compareTo(o2.lastName);
                    }

                });
            }
        }catch (Exception ex){Logger.v(TAG, ex);}
        return setData;
    }

    /**
     * Fetches the cab location with a blocking HTTP GET to the dispatch service, with cabNumber
     * appended to the query as given. Returns the response body, or null when the request fails.
     * Android refuses network calls on the main thread, so this must run on a worker thread.
     */
    public static String getCabCoordinatesRequest(String cabNumber){
        // Fetches the current location of the cab from the dispatch server
        String response = null;
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet("https://dispatch.example:8080/AT/servlet/OnlineOrderServices?command=getCabLocation&cabId="+cabNumber);
        HttpResponse httpResponse;
        try {
            httpResponse = client.execute(get);
            response = EntityUtils.toString(httpResponse.getEntity());
            Log.d("Response of GET request", httpResponse.toString());

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

        /**
         * Moves the marker in a straight line, in latitude and longitude, from its current
         * position to toPosition over 5000 ms. It updates every 16 ms on the thread whose Looper
         * the Handler uses, then shows or hides the marker and calls checkAnim. The Handler is
         * created here, so the calling thread needs a Looper, normally the main thread.
         */
        public static void animateMarker(final GoogleMap map, final Marker marker, final LatLng toPosition,
                                     final boolean hideMarker, final TrackCabActivity.CheckMarkerAnimation checkAnim) {
        try {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = map.getProjection();
            Point startPoint = proj.toScreenLocation(marker.getPosition());
            // The start point is taken through the projection's screen coordinates, so it is the
            // map position of the marker's on-screen pixel rather than its exact stored value.
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 5000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // With a linear interpolator, t is the elapsed fraction of the duration: after
                    // 2500 ms, t = 0.5 and the marker sits halfway between start and target.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));

                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        // This branch runs once, on the first frame where t reaches 1, and no
                        // further frame is posted after it.
                        if (hideMarker) {
                            marker.setVisible(false);
                        } else {
                            marker.setVisible(true);
                        }
                        checkAnim.onAnimationComplete(true);
                    }
                }
            });
        }catch(Exception ex){Logger.v(TAG+"animateMarker",ex);}
    }

    /**
     * A method to download json data from url
     */
    public static String downloadUrl(String strUrl,final Context context) throws IOException {
        // Checks connectivity first, which includes the blocking ping. When offline, it shows the
        // reason as a short Toast and returns "" without connecting.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            InternetConnectivity internetConnectivity =isConnected(context);
            if(internetConnectivity.isInternetAvailable()) {
                URL url = new URL(strUrl);

                // Creating an http connection to communite with url
                urlConnection = (HttpURLConnection) url.openConnection();

                // Connecting to url
                urlConnection.connect();

                // Reading data from url
                iStream = urlConnection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                StringBuffer sb = new StringBuffer();

                String line = "";
                // readLine drops line breaks, so the body is joined into a single line; for JSON
                // this is harmless, since line breaks between tokens carry no meaning.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                data = sb.toString();
                Log.d("downloadUrl", data.toString());
                br.close();
            }else{
                Toast.makeText(context,""+internetConnectivity.getReason(),Toast.LENGTH_SHORT).show();
            }
        }catch(Exception ex) {Logger.v(TAG+"downloadURl",ex);}
        finally{
            // Closing runs even after a failure. An IOException thrown while closing is not caught
            // and reaches the caller, as the signature declares. A failure before the read
            // finishes leaves the result as "".
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return data;
    }

    /**
     * A method to get Google MAP api url
     */
    public static String getMapRouteUrl(LatLng coordinations1, LatLng coordinations2,String apiKey){
        // Joins origin and destination as plain decimal "lat,lng" text together with the key,
        // inserted as given, into the Directions request. Returns "" if building fails, for
        // example when a coordinate is null.
        String url = "";
        try {
            // Origin of route
            String str_origin = "origin=" + coordinations1.latitude + "," + coordinations1.longitude;
            // Destination of route
            String str_dest = "destination=" + coordinations2.latitude + "," + coordinations2.longitude;
            // API key
            String str_key = "key="+apiKey;
            // Building the parameters to the web service
            String parameters = str_origin + "&" + str_dest + "&" + str_key + "&sensor=false";
            // Building the url to the web service
            url = "https://maps.googleapis.com/maps/api/directions/json?" + parameters;

        }catch(Exception ex) {Logger.v(TAG+"getURL",ex);}
        return url;
    }

    /**
     * A method to get Google MAP api url
     */
    public static String getwaypointMapRouteUrl(LatLng coordinations1, LatLng coordinations2,LatLng markerlatLng,String apiKey){
        // Builds the same request as getMapRouteUrl, with markerlatLng added as the single
        // waypoint the route must pass through.
        String url = "";
        try {
            // Origin of route
            String str_origin = "origin=" + coordinations1.latitude + "," + coordinations1.longitude;
            // Destination of route
            String str_dest = "destination=" + coordinations2.latitude + "," + coordinations2.longitude;
            // API key
            String str_key = "key="+apiKey;
            //way points
            String wayPoint = "waypoints="+markerlatLng.latitude+","+markerlatLng.longitude;
            // Building the parameters to the web service
            String parameters = str_origin + "&" + str_dest + "&"+ str_key +"&sensor=false&"+ wayPoint;
            // Building the url to the web service
            url = "https://maps.googleapis.com/maps/api/directions/json?" + parameters;

        }catch(Exception ex) {Logger.v(TAG+"getURL",ex);}
        return url;
    }

    /**
     * Turns all map gestures on or off. When either location permission is granted, it also turns
     * the my-location layer on or off with them; the check matters because enabling that layer
     * without permission throws a SecurityException.
     */
    public static void enableDisableMap(Context context,GoogleMap googleMap, boolean enable){
        try{
            if(enable){
                googleMap.getUiSettings().setAllGesturesEnabled(true);
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    googleMap.setMyLocationEnabled(true);
            }else{
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    googleMap.setMyLocationEnabled(false);
            }
        }catch(Exception ex){Logger.v(TAG + "enableDisableMap",ex);}
    }

    /**
     * Provides status whether the cab Tracking is available or not
     */
    public static CabTracking checkTrackingAvailable(String pickupTime) {
        // Tracking opens 15 minutes before the pickup time on the current day, in the
        // America/Chicago zone rather than the device zone. pickupTime is four-digit HHmm: "0830"
        // gives 8 h 30 min and a due time of 08:15, and tracking is available from then on. The
        // due time keeps the current seconds and milliseconds, so only hours and minutes decide. A
        // malformed time leaves the result as constructed. The unavailable message is set in every
        // successful case, for callers to show when tracking is off.
        CabTracking cabTracking = new CabTracking();
        try {
        int hours = Integer.parseInt(pickupTime.substring(0, 2));
        int minutes = Integer.parseInt(pickupTime.substring(2, pickupTime.length()));
        DateTime present = new DateTime(DateTimeZone.forTimeZone(TimeZone.getTimeZone("America/Chicago")));
        DateTime dueTime = present.hourOfDay().setCopy(hours).minuteOfHour().setCopy(minutes).minusMinutes(15);
        boolean isAvailable = present.isAfter(dueTime) || present.equals(dueTime);
            cabTracking.setCabTrackingAvailable(isAvailable);
            cabTracking.setMessage("TRACK TAXI is unavailable until 15 minutes before order is due");
        }catch(Exception ex){Logger.v(TAG+"checkTrackingAvailable",ex);}
        return cabTracking;
    }

    /**
     * Callback that reports one boolean result through onSuccess.
     */
    public interface SuccessInterface {
        public void onSuccess(boolean isDeleted);
    }

 		 /**
 		  * Applies the same rule as checkTrackingAvailable, opening 15 minutes before the HHmm
 		  * pickup time in America/Chicago, and returns false for a malformed time.
 		  */
 		 public static boolean isOrderStatusAllowed(String pickupTime) {
        boolean isOrderAllowed = false;
        try {
        int hours = Integer.parseInt(pickupTime.substring(0, 2));
        int minutes = Integer.parseInt(pickupTime.substring(2, pickupTime.length()));
        DateTime present = new DateTime(DateTimeZone.forTimeZone(TimeZone.getTimeZone("America/Chicago")));
        DateTime dueTime = present.hourOfDay().setCopy(hours).minuteOfHour().setCopy(minutes).minusMinutes(15);
        isOrderAllowed = present.isAfter(dueTime) || present.equals(dueTime);
        }catch(Exception ex){Logger.v(TAG+"checkTrackingAvailable",ex);}
        return isOrderAllowed;
    }

    /**
     * Formats the calendar's hour and minute as four-digit HHmm, so 7:05 PM gives "1905", the same
     * form the pickup-time checks parse.
     */
    public static String getCalendarDate(Calendar calendar){
        String day ="";
        try{
            day = String.format("%02d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }catch(Exception ex){Logger.v(TAG+"getCalendarDate",ex);}
        return day;
    }

    /**
     * Returns a message text used for displaying cab number and its tracking Ets
     * @param cabNumber
     * @param distance
     * @param eta
     * @return
     */
    public static String getCabETAMessage(String cabNumber,String distance,String eta){
        // Rewrites a distance such as "2.3 mi" to "2.3 miles", strips "mins" or "min" from eta to
        // get whole minutes, and adds them to the current America/Chicago time. Minutes carry into
        // the hour: at 10:50, an eta of "15 mins" gives "11:05 AM". An eta that is not a plain
        // number after stripping, such as one that includes hours, fails to parse, and the result
        // is "".
        String message ="";
        try {
            distance = distance.replace("mi", "miles");
            // "mins" is tested first because stripping only "min" from "15 mins" would leave "15
            // s", which does not parse.
            if(eta.contains("mins"))
                eta = eta.replace("mins","").trim();
            else
                eta = eta.replace("min","").trim();

            message = "Cab number "+cabNumber+" is "+distance+" away, and should arrive at approximately "
                    +new DateTime(DateTimeZone.forTimeZone(TimeZone.getTimeZone("America/Chicago"))).minuteOfHour().addToCopy(Integer.parseInt(eta)).toString("hh:mm a")+".";
        }catch (Exception ex){Logger.v(TAG+"getCabETAMessage",ex);}
        return message;
    }

    /**
     * Returns only the arrival clock time, using the same eta parsing as getCabETAMessage, or ""
     * when eta does not parse.
     */
    public static String getCabETATime(String eta){
        String arrivalTime = "";
        try {
            if(eta.contains("mins"))
                eta = eta.replace("mins","").trim();
            else
                eta = eta.replace("min","").trim();
            arrivalTime = new DateTime(DateTimeZone.forTimeZone(TimeZone.getTimeZone("America/Chicago"))).minuteOfHour().addToCopy(Integer.parseInt(eta)).toString("hh:mm a");
        }catch (Exception ex){Logger.v(TAG+"getCabETAMessage",ex);}
        return arrivalTime;
    }

    /**
     * Maps a selection index of 0, 1 or 2 to the stored user-type codes; any other index gives "".
     * The "std" code is the value convertToOrdersList compares AppManager.userType against.
     */
    public static String getUserType(int index){
        String strUserType = "";
        if(index==0)
            strUserType = "r";
        else if(index ==1)
            strUserType = "d";
        else if(index==2)
            strUserType ="std";
        return strUserType;
    }

    /**
     * Reads as many bytes as available() reports, in a single read call, and decodes them with the
     * platform default charset. The result covers the whole stream only when all of it is
     * available at once. Returns null on IOException.
     */
    public static String inputStreamToString(InputStream inputStream) {
        try {
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes, 0, bytes.length);
            return new String(bytes);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Posts a reminder notification with the default sound, auto-cancel and a two-line inbox view.
     * Tapping it opens MessagesNavigationActivity on top of a built back stack of that activity's
     * declared parents. The fixed ID 999 makes each call replace the earlier reminder instead of
     * adding another.
     */
    public static void showNotification(Context context){
        try {
            Intent intent = new Intent(context, MessagesNavigationActivity.class);
            intent.putExtra("clicked","Notification Clicked");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setContentTitle("Reminder");
            mBuilder.setContentText("You have new Reminders.");
            mBuilder.setTicker("New Reminder Alert!");
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            /* Add Big View Specific Configuration */
            mBuilder.setSound(notificationUri);
            mBuilder.setAutoCancel(true);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            String[] events = new String[2];

            events[0] = new String("Your first line text ");

            events[1] = new String(" Your second line text");

// Sets a title for the Inbox style big view
            inboxStyle.setBigContentTitle("You have Reminders:");

// Moves events into the big view
            for (int i = 0; i < events.length; i++) {

                inboxStyle.addLine(events[i]);

            }

            mBuilder.setStyle(inboxStyle);
            Intent resultIntent = new Intent(context, MessagesNavigationActivity.class);

// The stack builder object will contain an artificial back stack for the started Activity.
// This ensures that navigating backward from the Activity leads out of your application to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

// Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(MessagesNavigationActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with request code 0
            // before creating this one, so the notification always carries a fresh one.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_CANCEL_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
            mNotificationManager.notify(999, mBuilder.build());
        }catch(Exception ex){Logger.v(TAG,ex);}
    }

    /* Returns messages with reply messages*/
    public static List<Message> setupMessagesList(List<Message> srcMsgList){
       // Flattens the list so that each message is followed directly by its replies. Each reply is
       // wrapped in a new Message flagged as a reply and carrying the reply's text, time, sender
       // and read state. Original messages are added as the same objects.
       List<Message> messageList = new ArrayList<>();
        try{
            for(int i=0;i<srcMsgList.size();i++){
              Message message = srcMsgList.get(i);
                messageList.add(message);
                for(int j=0;j<message.getMessageReplies().size();j++){
                    MessageReply reply = message.getMessageReplies().get(j);
                    Message replyMessage = new Message();
                    replyMessage.setMessageString(reply.getMessageReply());
                    replyMessage.setMessageSentTime(reply.getReplyMessageTime());
                    replyMessage.setSentBy(reply.getReplySentBy());
                    replyMessage.setReply(true);
                    replyMessage.setRead(reply.isRead());
                    messageList.add(replyMessage);
                }
            }
        }catch(Exception ex){Logger.v(TAG+"setupMessagesList",ex);}
        return messageList;
    }

    /**
     * Collects only reply entries that are not yet read, so original messages never count as
     * unread; reply entries are the ones setupMessagesList flags.
     */
    public static List<Message> getUnReadMessages(List<Message> messageList){
        List<Message> unreadMessages = new ArrayList<>();
        try{
            for(int i=0;i<messageList.size();i++){
                Message message = messageList.get(i);
                if(message.isReply() && !message.isRead())
                    unreadMessages.add(message);
            }
        }catch(Exception ex){Logger.v(TAG+"getUnReadMessages",ex);}
        return unreadMessages;
    }

    /**
     * Returns the versionName declared for this app's own package.
     */
    public static String getAppVersionNumber(Context context) {
        String version = null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = packageInfo.versionName;
        return version;
    }

    /**
     * Compares two dates
     * @return true or false based on the dates comparison
     *
     */
    public static boolean compareDates(String t1, String t2) {
        // Compares only calendar dates: each string is cut at its first whitespace and parsed as
        // yyyy-MM-dd. Returns true only when t2's date is strictly later than t1's, so two times
        // on the same day give false. A parse failure also gives false.
        boolean isGreater = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        Date d2 = null;
        try {
            String date1 = t1.split("\\s+")[0];
            String date2 = t2.split("\\s+")[0];
            d1 = format.parse(date1);
            d2 = format.parse(date2);
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(d1);
            cal2.setTime(d2);
            isGreater = cal2.after(cal1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isGreater;
    }

    /**
     * Puts each order into at most one bucket, testing in a fixed order. Order status Complete, No
     * Load or Cancel is checked first; only after that does the leg status decide among open or
     * accepted, onsite, no load and cancel. A loaded leg counts as loaded while its drop-off is
     * not complete. Any other leg status, loaded included, counts as completed when the attached
     * drop-off leg is complete; otherwise the order adds nothing. Completed legs and empty leg
     * statuses also add nothing.
     */
    public static OrderCount getOrderStatusCounts(List<OrderBean> mList){
        OrderCount orderCount = new OrderCount();
        try{
            for(int i=0;i<mList.size();i++){
                OrderBean orderBean = mList.get(i);
                if(orderBean.getOrderStatus().equalsIgnoreCase("Complete") || orderBean.getOrderStatus().equalsIgnoreCase("Completed")){
                    orderCount.completedCount++;
                    continue;
                }
                if(orderBean.getOrderStatus().equalsIgnoreCase("No Load")){
                    orderCount.noLoadCount++;
                    continue;
                }
                if(orderBean.getOrderStatus().equalsIgnoreCase("Cancel")||orderBean.getOrderStatus().equalsIgnoreCase("Canceled")){
                    orderCount.cancelCount++;
                    continue;
                }
                if(orderBean.getLegStatus()!=null && !TextUtils.isEmpty(orderBean.getLegStatus())) {
                    if(orderBean.getLegStatus().equalsIgnoreCase("Complete") || orderBean.getLegStatus().equalsIgnoreCase("Completed")) {
                        // completed legs are not counted
                    }else
                    if(orderBean.getLegStatus().equalsIgnoreCase("Open")||orderBean.getLegStatus().equalsIgnoreCase("accepted")){
                        orderCount.openCount++;
                    }else if(orderBean.getLegStatus().equalsIgnoreCase("onsite")||orderBean.getLegStatus().equalsIgnoreCase("on site"))
                        orderCount.onSiteCount++;
                    else if(orderBean.getLegStatus().equalsIgnoreCase("no load"))
                        orderCount.noLoadCount++;
                    else if(orderBean.getLegStatus().equalsIgnoreCase("cancel")||orderBean.getLegStatus().equalsIgnoreCase("Canceled")||orderBean.getLegStatus().equalsIgnoreCase("Cancelled"))
                        orderCount.cancelCount++;
                    else if(orderBean.getDropOffOrder()!=null && orderBean.getLegStatus().equalsIgnoreCase("loaded") && !"Complete".equalsIgnoreCase(orderBean.getDropOffOrder().getLegStatus()) && !"Completed".equalsIgnoreCase(orderBean.getDropOffOrder().getLegStatus()))
                        orderCount.loadedCount++;
                    else if(orderBean.getDropOffOrder()!=null && orderBean.getDropOffOrder().getLegStatus()!=null && !TextUtils.isEmpty(orderBean.getDropOffOrder().getLegStatus())) {
                        if (orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("Complete") || orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("Completed"))
                            orderCount.completedCount++;
                    }
                }
            }
        }catch(Exception ex){Logger.v(TAG,ex);}
        return orderCount;
    }
}
