/*
 * Declares the UI feedback calls an implementer supplies: showing and hiding a progress dialog, a
 * titled message dialog and a toast.
 */
package com.evviro.atschool.Interfaces;

public interface INotification {

    public void showProgressDialog(String msg);

    public void hideProgressDialog();

    void showMessageDialog(String title, String msg, String btnString);

    public void showToast(String message);
}
