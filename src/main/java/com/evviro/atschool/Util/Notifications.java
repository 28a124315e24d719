/*
 * Shows user feedback on a given Context through the INotification methods: short toasts, a
 * one-button message dialog, and one reusable blocking progress dialog that showProgressDialog
 * creates and shows and hideProgressDialog hides. Each method catches and logs its own exceptions
 * instead of passing them to the caller.
 */
package com.evviro.atschool.Util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evviro.atschool.Interfaces.INotification;

public class Notifications implements INotification
{
    /**
     * Created by the first showProgressDialog call and kept for the life of this instance; hide()
     * leaves it in place so the next call reuses it.
     */
    private ProgressDialog pDialog;
    private Context context;
    private  String TAG = "Notifications : ";
    public Notifications(Context context)
    {
        this.context = context;
    }
    @Override
    public void showToast(String message)
    {
        try
        {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }catch(Exception ex){
            Logger.v(TAG+"showToast",ex);
        }

    }

    @Override
    public void showMessageDialog(String title,String message , String buttonTitle)
    {
        try
        {
            // The Context must be able to host a window, such as an Activity, for show() to
            // succeed; a failure is caught and logged below.
            final AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
            dialogAlert.setMessage(message);
            dialogAlert.setTitle(title);
            dialogAlert.setPositiveButton(buttonTitle, null);
            dialogAlert.setCancelable(true);
            dialogAlert.create().show();

            dialogAlert.setPositiveButton(buttonTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which)
                        {
                            try
                            {
                                dialogAlert.create().dismiss();
                            }catch(Exception ex)
                            {
                                Logger.v(" Notifications : showMessageDialog -  ",ex);
                            }
                        }
                    });
        }catch(Exception ex)
        {
            Logger.v(TAG,ex);
        }finally
        {
            // Runs after every call, so from the first showMessageDialog onward, log tags from
            // this instance have an empty prefix in all methods.
            TAG="";
        }

    }

    @Override
    public void showProgressDialog(String message)
    {
        try
        {
            // Creates at most one progress dialog per instance and shows it again on each call; the
            // message argument is not used for the text.
            if(pDialog==null){
                pDialog =  new ProgressDialog(context);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
            }
            pDialog.show();
        }catch(Exception ex){
            Logger.v(TAG+"showProgressDialog",ex);
        }
    }

    @Override
    public void hideProgressDialog()
    {
        try
        {
            // If showProgressDialog was never called, pDialog is null; the exception this raises
            // is caught and logged, so the call has no effect.
            if (pDialog.isShowing()) {
                pDialog.hide();
            }
        }catch(Exception ex){
            Logger.v(TAG+"hideProgressDialog",ex);
        }
    }
}
