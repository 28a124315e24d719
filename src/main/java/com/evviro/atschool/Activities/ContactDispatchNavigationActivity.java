/*
 * Screen from which the signed-in user sends a text message to the dispatcher or opens the phone
 * dialer with the dispatch number, inside the navigation drawer shared with the other screens.
 * onCreate sets up the drawer, the header and the sender fields from the static state in
 * AppManager (userType, repBean, repAuthenticate), so that state must be filled before this
 * activity starts. Send checks connectivity and then runs sendMessage, which turns a RepEvent into
 * JSON through Gson, posts it with an auth header and reports the result in a toast. The call
 * button runs callDispatcher, which dials at once or asks for the call permission, and
 * onRequestPermissionsResult retries after a grant.
 */
package com.evviro.atschool.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evviro.atschool.Interfaces.INotification;
import com.evviro.atschool.Models.EventResponse;
import com.evviro.atschool.Models.InternetConnectivity;
import com.evviro.atschool.Models.RepEvent;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;
import com.evviro.atschool.Util.MarshMallowPermission;
import com.evviro.atschool.Util.Notifications;
import com.evviro.atschool.Util.WebService;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ContactDispatchNavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Prefix for Logger calls; each catch block appends its method name to it.
     */
    private String TAG = "ContactDispatchNavigationActivity : ";
    private Button btnCallDispatch, btnSend;
    private EditText messageEditText;
    private NavigationView navigationView;
    private TextView repUserNameTextView;
    private EditText repEditText;

    /**
     * Created in onCreate and used for the connectivity error dialog and the logout progress
     * dialog.
     */
    private INotification iNotify = null;
    private WebService webService;
    private Gson gson;
    private MarshMallowPermission marshMallowPermission;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_dispatch_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.txt_contact_dispatch));
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Marks the drawer entry at position 3 as this screen's entry; onResume sets it again so
        // the highlight comes back after the user returns from another screen. Reordering the menu
        // resource changes which entry is marked.
        navigationView.getMenu().getItem(3).setChecked(true);

//UserType: std=Student, r=rep, d=dispatcher
        if(AppManager.userType.equals("std")){
            // Hidden by position, not by id, so students lose whatever entry sits at index 1 of
            // the menu.
            navigationView.getMenu().getItem(1).setVisible(false);
        }
        View hView = navigationView.getHeaderView(0);
        TextView nav_rep_name = hView.findViewById(R.id.nav_rep_name);
        TextView nav_rep_username = hView.findViewById(R.id.nav_rep_username);
        TextView nav_app_version = hView.findViewById(R.id.nav_app_version);


        nav_rep_name.setText(AppManager.repBean.getRepName());
        nav_rep_username.setText(AppManager.repBean.getRepUserName());
        nav_app_version.setText("Version: " + Helper.getAppVersionNumber(this));
        if (iNotify == null) {
            iNotify = new Notifications(this);
        }
        webService = new WebService(this);
        gson = new Gson();
        marshMallowPermission = new MarshMallowPermission(this);
        //variables
        messageEditText = findViewById(R.id.cd_edit_text_message);
        repEditText = findViewById(R.id.cd_edit_text_from_repName);
        repUserNameTextView = findViewById(R.id.cd_from_repName);
        repUserNameTextView.setText(AppManager.repBean.getRepName());

        // hide or show the sender name field
        if(AppManager.userType.equals("r") || AppManager.userType.equals("std")){
            // Reps and students send under their account name, shown read-only; every other
            // userType, including "d", gets an editable sender-name field.
            repEditText.setVisibility(View.GONE);
            repUserNameTextView.setVisibility(View.VISIBLE);
        }else{
            repEditText.setVisibility(View.VISIBLE);
            repUserNameTextView.setVisibility(View.GONE);
        }

        btnSend = findViewById(R.id.cd_btn_send);
        btnCallDispatch = findViewById(R.id.cd_btn_call_dispatcher);
        btnCallDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDispatcher();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check internet connection
                InternetConnectivity internetConnectivity = Helper.isConnected(ContactDispatchNavigationActivity.this);
                // Runs before sendMessage so that no request is built when offline; the dialog
                // shows the reason returned by Helper.isConnected.
                if (!internetConnectivity.isInternetAvailable()) {
                    iNotify.showMessageDialog("Error", internetConnectivity.getReason(), "OK");
                    return;
                }

                sendMessage();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it leaves this screen for the orders screen
        // rather than the previous activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            gotoOrdersScreen();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            navigationView.getMenu().getItem(3).setChecked(true);
        } catch (Exception ex) {
            Logger.v(TAG + "onResume", ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. Any other request code, or a denial, shows the
        // "Permission Denied" toast.
        if (requestCode == MarshMallowPermission.PERMISSION_REQUEST_CODE_CALL && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callDispatcher();
        } else {
            Toast.makeText(ContactDispatchNavigationActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_orders) {
            gotoOrdersScreen();
        } else if (id == R.id.nav_past_orders) {
            // These entries start the target screen on top of this one without finishing it,
            // unlike the orders entry.
            Intent i = new Intent(this, PastOrdersNavigationActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_messages) {
            Intent i = new Intent(this, MessagesNavigationActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_change_password) {
            Intent i = new Intent(this, ChangePasswordNavigationActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_logout) {
            onLogOut();
        }

        // Runs for every entry, including unmatched ids; returning true shows the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void gotoOrdersScreen() {
        try {
            Intent i = new Intent(this, OrdersNavigationActivity.class);
            // CLEAR_TOP removes any activities above an existing orders screen in the task, and
            // finish() removes this screen even when none exists.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } catch (Exception ex) {
            Logger.v(TAG + "gotoOrdersScreen", ex);
        }
    }

    private void onLogOut() {
        try {
            // Logout goes ahead only if the stored preferences were deleted; on false nothing
            // happens and no message is shown.
            boolean isLogout = Helper.deleteUserPreferences(this);
            if (isLogout) {
                iNotify.showProgressDialog("Logging Out");
                //open login screen
                Intent i = new Intent(this, LoginActivity.class);
                // Clearing the task means Back from the login screen cannot return to signed-in
                // screens. The "EXIT" extra is left for LoginActivity to read.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("EXIT", true);
                startActivity(i);
                finish();
                iNotify.hideProgressDialog();
            }
        } catch (Exception ex) {
            Logger.v(TAG + "logout", ex);
        }
    }

    private void sendMessage() {
        try {
            // Stays empty for every userType except "d", since only that type reads the name
            // field.
            String messageFrom ="";
            // Dispatcher users must enter a sender name
            if(AppManager.userType.equals("d")){
                messageFrom = repEditText.getText().toString();
                if(TextUtils.isEmpty(messageFrom)){
                    Toast.makeText(ContactDispatchNavigationActivity.this, "Please enter the name before sending message", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            //validation
            if(TextUtils.isEmpty(messageEditText.getText().toString())){
                //showErrorMessage
                Toast.makeText(ContactDispatchNavigationActivity.this, "Please enter the message", Toast.LENGTH_SHORT).show();
                return;
            }

            //create rep request object
            RepEvent repEvent = new RepEvent();

            // Prefix the sender name for users other than students and reps
            if(!AppManager.userType.equals("std") && !AppManager.userType.equals("r")){
                // Example: sender "Front desk" and message "Bus late" give "From: Front desk
                // message: Bus late". A userType outside "std", "r" and "d" reaches this branch
                // with an empty name, giving "From:  message: Bus late".
                repEvent.setMessage("From: " + messageFrom +" message: " +messageEditText.getText().toString());
            }else{
                repEvent.setMessage(messageEditText.getText().toString());
            }
            // Sender identity comes from repBean and the division from repAuthenticate, so both
            // must be set or the NullPointerException is caught below and nothing is sent.
            repEvent.setIsForDispatcher("Y");
            repEvent.setUserName(AppManager.repBean.getRepUserName());
            repEvent.setSenderName(AppManager.repBean.getRepName());
            repEvent.setSenderType("ANDROID");
            repEvent.setDivision(AppManager.repAuthenticate.getDivision());

            //json object
            JSONObject jsonObject = new JSONObject(gson.toJson(repEvent));

            //call service
            String authHeader = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),
                    AppManager.repAuthenticate.getAuthPassword());

//        Webservice call
            webService.postMethod("https://api.dispatch.example:8080/schools/sendEvent/", jsonObject, authHeader, new WebService.EventServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, EventResponse response) {
                    //success
                    try {
                        // The error argument is never read. If response or its status code is
                        // null, the exception is caught and logged with no toast.
                        if (response.getStatusCode().equalsIgnoreCase("success")) {
                            Toast.makeText(ContactDispatchNavigationActivity.this, "Message sent to dispatcher", Toast.LENGTH_SHORT).show();
                            // The text is cleared only on success, so after a failure the user can
                            // press Send again without retyping.
                            messageEditText.setText("");

                        } else {
                            //failed
                            Toast.makeText(ContactDispatchNavigationActivity.this, "Problem sending message", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Logger.v(TAG + "Cancel-OnServiceCompletion", ex);
                    }
                }
            }, true);


        } catch (Exception ex) {
            Logger.v(TAG + "sendMessage", ex);
        }
    }

    private void callDispatcher() {
        try {
            String phone_number = AppManager.repBean.getDispatchPhoneNumber();
            // A null or empty dispatch number falls back to the built-in number.
            if (TextUtils.isEmpty(phone_number)) {
                phone_number = "5555550100";
            }
            // With the permission already held the dialer opens at once; otherwise requestCall
            // decides whether a runtime request is needed.
            if (marshMallowPermission.checkPermissionForCall()) {
                callPhoneNumber(phone_number);
            } else {
                requestCall(phone_number);
            }
        } catch (Exception e) {
            Logger.v(TAG, e);
        }
    }

    private void requestCall(String phone_number) {
        try {
            // Below Marshmallow the permission comes with installation, so the number is dialed
            // directly. On newer versions the request is asynchronous, and
            // onRequestPermissionsResult calls callDispatcher again after a grant.
            if (MarshMallowPermission.isMarshMallowOrAbove()) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    marshMallowPermission.requestPermissionForCall();
                } else {
                    callPhoneNumber(phone_number);
                }
            } else {
                callPhoneNumber(phone_number);
            }
        } catch (Exception ex) {
            Logger.v(TAG + "requestCall", ex);
        }
    }

    private void callPhoneNumber(String phone_number) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call. Only SecurityException is caught here, so other failures reach the try/catch
            // in the calling method.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone_number));
            startActivity(intent);
        } catch (SecurityException ex) {
            Logger.v(TAG + "requestCall", ex);
        }
    }
}
