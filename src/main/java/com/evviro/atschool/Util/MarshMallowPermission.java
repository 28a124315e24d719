/*
 * Wraps Android runtime permission calls for one Activity. Each check method asks ContextCompat
 * whether a single permission is granted right now. Each request method asks ActivityCompat to
 * prompt for it under a fixed request code, and the answer later reaches that Activity's
 * onRequestPermissionsResult with the code showing which prompt it answers. A separate group of
 * methods stores and reads a location flag in private SharedPreferences; the caller decides when
 * to write it. isMarshMallowOrAbove lets callers skip prompting below API 23, where permissions
 * are granted at install time.
 */
package com.evviro.atschool.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MarshMallowPermission
{
    /**
     * Request codes passed to requestPermissions, all distinct from 1 to 11. Each request method
     * uses its own code, so a caller can match the code handed back with a result to the prompt
     * that produced it.
     */
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE = 2;
    public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE= 3;
    public static final int PERMISSION_REQUEST_CODE_CAMERA= 4;
    public static final int PERMISSION_REQUEST_CODE_VIDEO= 5;
    public static final int PERMISSION_REQUEST_CODE_RECORD= 6;
    public static final int PERMISSION_REQUEST_CODE_READ_CONTACTS= 7;
    public static final int PERMISSION_REQUEST_CODE_CALL= 8;
    public static final int PERMISSION_REQUEST_CODE_SEND_SMS= 9;
    public static final int PERMISSION_REQUEST_CODE_GET_TASKS= 10;
    public static final int PERMISSION_REQUEST_CODE_WAKE_LOCK= 11;

    //PREFERENCES_KEYS
    private static final String Location_Permission = "LocationGranted";
    /**
     * Name of the private preferences file. All three location-flag methods use it with the same
     * key, so a value written by savePermissionForLocation is the one the other two read.
     */
    private static String APP_PREFS = "EvviRoPrefs";
    private static String TAG = "MarshMallowPermission : ";

    /**
     * Serves as the Context for checks and preferences and as the target of every prompt. The
     * check and request methods use it without a null guard; the preference methods catch the
     * resulting exception and fall back to false.
     */
    Activity activity;

    public MarshMallowPermission(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * True from API 23 (M), the level where dangerous permissions are granted at run time; below
     * it, the check methods report the install-time grant.
     */
    public static boolean isMarshMallowOrAbove()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /*PERMISSION CHECK*/

    public boolean checkPermissionForLocation()
    {
        // Compares against PERMISSION_GRANTED, so any other result counts as false.
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadExternalStorage()
    {
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForWriteExternalStorage()
    {
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return  result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the same CAMERA permission as checkPermissionForCamera; the two differ only in the
     * request code their request methods use.
     */
    public boolean checkPermissionForVideo(){
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForRecord(){
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    public boolean checkPermissionForReadContacts(){
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    public boolean checkPermissionForCall(){
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    public boolean checkPermissionForSendSMS(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    public boolean checkPermissionForGetTasks(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_TASKS);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    public boolean checkPermissionForGetWakeLock(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WAKE_LOCK);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    /*REQUEST PERMISSION */
    public void requestPermissionForLocation()
    {
        // The prompt is asynchronous: this returns at once, and the user's answer arrives later
        // with requestCode 1. A check made right after this call still sees the old state.
        ActivityCompat.requestPermissions(activity,new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_REQUEST_CODE_LOCATION);
    }


    public void requestPermissionForReadExternalStorage()
    {
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE);
    }

    public void requestPermissionForWriteExternalStorage()
    {
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForCamera()
    {
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
    }

    public void requestPermissionForVideo(){
        // Asks for CAMERA under code 5 instead of 4, so a result from a video flow can be told
        // apart from one for a plain camera request.
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_VIDEO);
    }

    public void requestPermissionForRecord()
    {
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.RECORD_AUDIO},PERMISSION_REQUEST_CODE_RECORD);
    }

    public void requestPermissionForReadContacts(){
        ActivityCompat.requestPermissions(activity,new String[] {android.Manifest.permission.READ_CONTACTS},PERMISSION_REQUEST_CODE_READ_CONTACTS);
    }

    public void requestPermissionForCall(){
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.CALL_PHONE},PERMISSION_REQUEST_CODE_CALL);
    }

    public void requestPermissionForSendSMS(){
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.SEND_SMS},PERMISSION_REQUEST_CODE_SEND_SMS);
    }
    public void requestPermissionForGetTasks(){
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.GET_TASKS},PERMISSION_REQUEST_CODE_GET_TASKS);
    }
    public void requestPermissionForGetWakeLock(){
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.WAKE_LOCK},PERMISSION_REQUEST_CODE_WAKE_LOCK);
    }
    /*PREFERENCES*/

    public boolean getPermissionForLocation()
    {
        // Starts false, so a missing key and a failed read both give false;
        // checkLocationPrefsExist tells "never saved" apart from "saved as false".
        boolean isLocationGranted = false;
        try
        {
            // This flag is stored apart from the real permission state, so
            // it can disagree with checkPermissionForLocation after the user changes settings.
            SharedPreferences prefs = activity.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
            isLocationGranted = prefs.getBoolean(Location_Permission, false);
        }
        catch(Exception ex)
        {
            Logger.v(TAG,ex);
        }
        return isLocationGranted;
    }

    public void savePermissionForLocation(boolean isGranted)
    {
        try
        {
            SharedPreferences prefs = activity.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
            // commit() writes synchronously and returns a success flag, which is not checked here;
            // only a thrown exception is logged.
            prefs.edit().putBoolean(Location_Permission, isGranted).commit();
        }
        catch(Exception ex)
        {
            Logger.v(TAG,ex);
        }

    }

    public boolean  checkLocationPrefsExist()
    {
        boolean isAvailable =false;
        try
        {
            SharedPreferences prefs = activity.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
            // Becomes true once savePermissionForLocation has run, whether it saved true or false.
            isAvailable = prefs.contains(Location_Permission);
        }
        catch(Exception ex)
        {
            Logger.v(TAG,ex);
        }
        return  isAvailable;
    }





}
