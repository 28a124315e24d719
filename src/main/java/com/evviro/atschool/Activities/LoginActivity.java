/*
 * Runs the login screen: it applies the saved language before the layout is inflated, wires the
 * login, language and forgot-password buttons, and starts an automatic login when a username is
 * already stored. A login posts the phone number and the device's ANDROID_ID, then branches on the
 * returned status. Some outcomes save the entered user to preferences, which lets the next launch
 * log in automatically. A SUCCESS response replaces the shared credentials in AppManager and opens
 * the orders screen. The forgot-password popup sends its own request and stays open until that
 * request succeeds or the user cancels.
 */
package com.evviro.atschool.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evviro.atschool.Models.ForgotPasswordResponse;
import com.evviro.atschool.Models.GenericResponse;
import com.evviro.atschool.Models.InternetConnectivity;
import com.evviro.atschool.Models.RepBean;
import com.evviro.atschool.Models.UserLoginBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;
import com.evviro.atschool.Util.Notifications;
import com.evviro.atschool.Util.WebService;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Prefix for Logger entries; most catch blocks append the method name to it so the failing
     * step can be identified.
     */
    private String TAG = "LoginActivity : ";

    private EditText phoneNumberText;
    private EditText pwdText;
    /**
     * The English and Spanish buttons also act as an indicator: changeLanguage paints the active
     * one colorPrimary and the other grey.
     */
    private Button btnLogin, btnEnglish,btnSpanish,btnForgotPassword;
    private WebService service = null;
    private Notifications iNotify;
    private Gson gson;

    /**
     * Created on the first login attempt and reused afterwards; each attempt overwrites its
     * username and device id before the request is sent.
     */
    private UserLoginBean userLoginBean;

    /**
     * Holds only the most recently shown forgot-password popup, so closePopupWindow and the
     * success callback can dismiss only that one.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The locale has to be set before setContentView so the inflated layout picks up
            // strings in the chosen language; recreate() from the language buttons runs this path
            // again.
            boolean isEnglish = Helper.getUserLanguagePreferences(this);
            String langCode = isEnglish ? "en" : "es";
            setLocale(langCode);
            setContentView(R.layout.activity_login);

            init();
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    /**
     * Views and helpers are created only if they are still null. gson is always replaced.
     */
    private void init() {
        try {
            // Get User Input Fields
            if (phoneNumberText == null)
                phoneNumberText = findViewById(R.id.input_phone);
            if (pwdText == null)
                pwdText = findViewById(R.id.input_password);
            if (service == null)
                service = new WebService(this);

            if (iNotify == null)
                iNotify = new Notifications(this);

            // Shared by every response callback in this activity for turning JSON into model
            // objects.
            gson = new Gson();

            // Get Login Button from layout
            btnLogin = findViewById(R.id.btn_login);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The connectivity check runs before every login, including automatic ones
                    // started through performClick, so offline users see the reason rather than a
                    // failed request.
                    InternetConnectivity connectivity = Helper.isConnected(LoginActivity.this);
                    if (!connectivity.isInternetAvailable()) {
                        iNotify.showMessageDialog("Error", connectivity.getReason(), "OK");
                        return;
                    } else {
                        login();
                    }
                }
            });
            btnEnglish = findViewById(R.id.btnEnglish);
            btnEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The preference is saved before recreate() because onCreate reads it
                        // again to choose the locale for the new instance.
                        changeLanguage(true);
                        Helper.setUserLanguagePreferences(LoginActivity.this, true);
                        recreate();
                    } catch (Exception ex) {
                        Logger.v(TAG, ex);
                    }
                }
            });

            btnSpanish = findViewById(R.id.btnSpanish);
            btnSpanish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        changeLanguage(false);
                        Helper.setUserLanguagePreferences(LoginActivity.this, false);
                        recreate();
                    } catch (Exception ex) {
                        Logger.v(TAG, ex);
                    }
                }
            });

            btnForgotPassword = findViewById(R.id.btnForgotPassword);
            btnForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow();
                }
            });

            // A stored non-empty username means a previous attempt reached IN_REVIEW, VERIFY_TOKEN
            // or SUCCESS. That triggers an immediate login, so a returning user goes straight to
            // the server check. If getUsername returns null, the equals call throws and the catch
            // below logs it, which skips the automatic login.
            UserLoginBean bean = Helper.getUserPreferences(this);
            if (!bean.getUsername().equals("")) {
                autoLogin(bean);
            }
        } catch (Exception ex) {
            Logger.v(TAG + "init", ex);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Runs on every return to the screen, which keeps the button colours and locale in
            // line with the stored preference.
            boolean isEnglish = Helper.getUserLanguagePreferences(this);
            changeLanguage(isEnglish);
        } catch (Exception ex) {
            Logger.v(TAG + "onResume", ex);
        }
    }

    private void changeLanguage(boolean isEnglish) {
        try {
            String langCode = "";
            if (isEnglish) {
                btnEnglish.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btnSpanish.setBackgroundColor(getResources().getColor(R.color.grey));
                langCode = "en";
            } else {
                btnEnglish.setBackgroundColor(getResources().getColor(R.color.grey));
                btnSpanish.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                langCode = "es";
            }
            setLocale(langCode);
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    private void setLocale(String lang) {
        try {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Only the base context's resources are updated, so views that are already inflated
            // keep their text until the activity is recreated.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    private void login() {
        try {
            // Stops before any request when the phone field is empty. The password field is never
            // read here, so only the phone number and device id are sent.
            if (Helper.isEmpty(phoneNumberText, "Phone Number cannot be empty")) {
                return;
            }

            // The value is final because the verification dialog's listener captures it later.
            final String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            Map<String, String> params = new HashMap<>();
            params.put("phoneNumber", phoneNumberText.getText().toString());
            params.put("deviceId", deviceId);

            if (userLoginBean == null) {
                userLoginBean = new UserLoginBean();
            }

            userLoginBean.setUsername(phoneNumberText.getText().toString());
            userLoginBean.setDeviceId(deviceId);

            // The auth header uses whatever credentials AppManager.repAuthenticate currently
            // holds; a SUCCESS response replaces that object, so later requests use the new
            // credentials.
            String credentials = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(), AppManager.repAuthenticate.getAuthPassword());

            service.postMethod("https://sch.transport.example:8080/schools/device/login", new JSONObject(params), credentials, new WebService.WebServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, String response) {
                    try {
                        // An empty body means the request failed. A NoConnectionError gets its own
                        // message, and any other error gets the generic one.
                        if (response == null || TextUtils.isEmpty(response)) {
                            if (error instanceof NoConnectionError) {
                                iNotify.showMessageDialog("Error", "You're not connected to the internet. Please connect and try again", "OK");
                                return;
                            }
                            iNotify.showMessageDialog("Error", "Problem logging in. Please try again", "OK");
                        } else if (response != null) {
                            // The status strings are matched case-insensitively, so "success" and
                            // "SUCCESS" both take the last branch. A status that matches none of
                            // the four falls through and shows nothing, and a null status throws
                            // and is logged by the catch below.
                            GenericResponse json = gson.fromJson(response.toString(), GenericResponse.class);
                            // IN_REVIEW saves the user so the next launch retries automatically,
                            // then shows the server's message.
                            if (json.getStatus().equalsIgnoreCase("IN_REVIEW")) {

                                // Store UserPreferences
                                Helper.setUserPreferences(LoginActivity.this, userLoginBean);

                                iNotify.showMessageDialog(json.getStatus(), json.getMessage(), "OK");
                            } else if (json.getStatus().equalsIgnoreCase("ERROR")) {
                                iNotify.showMessageDialog(json.getStatus(), json.getMessage(), "OK");
                            } else if (json.getStatus().equalsIgnoreCase("VERIFY_TOKEN")) {

                                // Store UserPreferences
                                Helper.setUserPreferences(LoginActivity.this, userLoginBean);

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                                alertDialog.setTitle("Account Verification Required");
                                alertDialog.setMessage("Your account needs verification, do you want to continue?");
                                alertDialog.setPositiveButton("Send Code",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle args = new Bundle();
                                                // The phone number is read from the field when Send
                                                // Code is tapped, so an edit made after the request
                                                // was sent changes what the verification screen
                                                // receives.
                                                args.putString("phone", phoneNumberText.getText().toString());
                                                args.putString("device", deviceId);
                                                Helper.moveToActivity(LoginActivity.this, CodeVerificationActivity.class, args, Intent.FLAG_ACTIVITY_NEW_TASK);
                                                dialog.cancel();
                                            }
                                        });
                                alertDialog.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                alertDialog.show();
                            } else if (json.getStatus().equalsIgnoreCase("SUCCESS")) {
                                // Store UserPreferences
                                Helper.setUserPreferences(LoginActivity.this, userLoginBean);
                                GenericResponse loginResponse = gson.fromJson(response.toString(), GenericResponse.class);
                                if (loginResponse != null && loginResponse.getData().getResponse().equals("approved")) {
                                    // Replaces the shared authentication object, so its type and
                                    // credentials become the basis for userType and for later auth
                                    // headers.
                                    AppManager.repAuthenticate = loginResponse.getData();

                                    Helper.setUserPreferences(LoginActivity.this, userLoginBean);
                                    // The user type is stored both in preferences and in
                                    // AppManager.userType, which getRepStudents reads to choose
                                    // its endpoint.
                                    Helper.setUserType(LoginActivity.this, AppManager.repAuthenticate.getType());
                                    AppManager.userType = loginResponse.getData().getType();
                                    Intent repScreen = new Intent(LoginActivity.this, OrdersNavigationActivity.class);
                                    startActivity(repScreen);
                                    // finish() removes the login screen from the back stack, so
                                    // Back from the orders screen does not return here.
                                    finish();
                                } else {
                                    iNotify.showMessageDialog("Error", loginResponse.getData().getMessage(), "OK");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.v(TAG + "OnCompletion", ex);
                    }
                }
            }, true);
        } catch (Exception ex) {
            Logger.v(TAG + "login", ex);
        }

    }

    /**
     * Fetches the representative's data and then opens the orders screen. It does nothing when
     * AppManager.isLocalJson is set. It assumes login() has already filled userLoginBean;
     * otherwise the device-id lookup throws and is logged.
     */
    private void getRepStudents() {
        try {
            if (!AppManager.isLocalJson) {
                Map<String, String> params = new HashMap<>();
                params.put("u", AppManager.repAuthenticate.getUserName());
                params.put("did", userLoginBean.getDeviceId());
                String credentials = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(), AppManager.repAuthenticate.getAuthPassword());
                String serviceEndPoint = "";

                // The endpoint depends on userType: "r" searches by username, "d" by district,
                // "std" by student and "parent" by parent. Any other value, or an empty one,
                // selects none of these URLs.
                if (!TextUtils.isEmpty(AppManager.userType)) {
                    if (AppManager.userType.equals("r")) {
                        serviceEndPoint = "https://sch.transport.example:8080/schools/reps/search/findByUsername";
                    } else if (AppManager.userType.equals("d")) {
                        serviceEndPoint = "https://sch.transport.example:8080/schools/reps/search/findByDistrict";
                    } else if (AppManager.userType.equals("std")) {
                        serviceEndPoint = "https://sch.transport.example:8080/schools/reps/search/findByStudent";
                    } else if (AppManager.userType.equals("parent")) {
                        serviceEndPoint = "https://sch.transport.example:8080/schools/reps/search/findByParent";
                    }
                }
                service.getMethod(serviceEndPoint, params, credentials, new WebService.WebServiceInterface() {
                    @Override
                    public void OnCompletion(VolleyError error, String response) {
                        try {
                            // An empty response leaves the user on the login screen with no
                            // message.
                            if (response != null && !TextUtils.isEmpty(response)) {
                                // The parsed RepBean is stored globally and then given the user
                                // name and display name from repAuthenticate, because the search
                                // response is not relied on to carry them.
                                AppManager.repBean = gson.fromJson(response.toString(), RepBean.class);
                                AppManager.repBean.setRepUserName(AppManager.repAuthenticate.getUserName());
                                AppManager.repBean.setRepName(AppManager.repAuthenticate.getName());
                                Intent repScreen = new Intent(LoginActivity.this, OrdersNavigationActivity.class);
                                startActivity(repScreen);
                                finish();
                            }
                        } catch (Exception ex) {
                            Logger.v(TAG + "OnCompletion", ex);
                        }
                    }
                }, true, "Updating Orders");
            }
        } catch (Exception ex) {
            Logger.v(TAG + "getRepStudents", ex);
        }
    }

    /**
     * Pre-fills the phone field and goes through the same click path as a manual login. For
     * example, a stored username of "alice" is put into the field, the connectivity check runs,
     * and then login() posts "alice" with this device's id.
     */
    private void autoLogin(UserLoginBean bean) {
        try {
            if (!bean.getUsername().equals("")) {
                phoneNumberText.setText(bean.getUsername());
            }
            btnLogin.performClick();
        } catch (Exception ex) {
            Logger.v(TAG + "autoLogin", ex);
        }
    }

    private void showPopupWindow() {
        try {
            // A new popup is built on every tap and replaces the field, so the layout and
            // listeners are always fresh.
            popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.forgot_password_popup, null);

            popupWindow.setContentView(linearLayout);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Full width and content height; focusable lets the text field take keyboard input,
            // and outside-touchable lets taps outside the popup reach it.
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            final EditText usernameEdittext = linearLayout.findViewById(R.id.fp_edit_text_message);
            usernameEdittext.setHint(getString(R.string.hint_edit_forgot_password));

            Button btnSend = linearLayout.findViewById(R.id.fp_btn_send);
            btnSend.setText(getString(R.string.btn_send));
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String username = usernameEdittext.getText().toString();
                        // A blank username shows a toast and sends nothing; otherwise the popup
                        // stays open while the request runs.
                        if (username.isEmpty() || username == null) {
                            Toast.makeText(LoginActivity.this, "Please enter your username to get your login details", Toast.LENGTH_SHORT).show();
                        } else {
                            sendForgotPasswordRequest(username);
                        }
                    } catch (Exception ex) {
                        Logger.v(TAG + "btnCancel", ex);
                    }
                }
            });

            Button btnCancel = linearLayout.findViewById(R.id.fp_btn_cancel);
            btnCancel.setText(getString(R.string.button_cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        closePopupWindow();
                    } catch (Exception ex) {
                        Logger.v(TAG + "btnCancel", ex);
                    }
                }
            });
            popupWindow.setBackgroundDrawable(null);
            // The inflated layout is passed as the parent view only for its window token;
            // CENTER_VERTICAL with zero offsets centres the popup vertically.
            popupWindow.showAtLocation(linearLayout, Gravity.CENTER_VERTICAL, 0, 0);
        } catch (Exception ex) {
            Logger.v(TAG + "showPopupWindow", ex);
        }
    }

    private void closePopupWindow() {
        try {
            // Dismisses only if a popup exists and is showing, so Cancel is harmless after the
            // popup has already been closed.
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception ex) {
            Logger.v(TAG + "closePopupWindow", ex);
        }
    }

    private void sendForgotPasswordRequest(String username) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("u", username);

            // Sent with an empty credentials string, since the user has not logged in at this
            // point.
            service.getMethod("https://sch.transport.example:8080/schools/service/user/forgotPassword", params, "", new WebService.WebServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, String response) {
                    // The surrounding try only covers issuing the request; this callback runs
                    // later, outside it. Success shows the server's message and closes the popup.
                    // Error shows a toast and leaves the popup open for another attempt, and any
                    // other status is ignored.
                    if (response != null && !TextUtils.isEmpty(response)) {
                        ForgotPasswordResponse res = gson.fromJson(response.toString(), ForgotPasswordResponse.class);
                        if (res.getStatus().equalsIgnoreCase("success")) {
                            iNotify.showMessageDialog("Success", res.getMessage(), "OK");
                            popupWindow.dismiss();
                        } else if (res.getStatus().equalsIgnoreCase("error")) {
                            Toast.makeText(LoginActivity.this, "Error: " + res.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, true, "Sending forgot password request");
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }
}
