/*
 * Implements the drawer screen where a signed-in user sets a new password. onCreate wires the
 * drawer and toolbar, fills the drawer header from the shared AppManager state and pre-fills the
 * username field. The button runs a connectivity check and then onChangePassword. That method
 * validates both fields, writes the new password onto AppManager.repBean and posts the whole
 * serialized bean with an auth header. A "success" status ends the session through onLogOut. Back
 * and drawer choices either open other drawer screens or return to the orders screen.
 */
package com.evviro.atschool.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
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
import com.evviro.atschool.Models.RepBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;
import com.evviro.atschool.Util.Notifications;
import com.evviro.atschool.Util.WebService;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ChangePasswordNavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Prefix for log tags; each catch block appends its method name to it.
     */
    private String TAG = "ChangePasswordNavigationActivity : ";
    private INotification iNotify = null;
    private WebService webService = null;
    private Gson gson = null;

    private EditText input_username;
    private EditText input_password;
    private EditText input_retype_password;
    private Button btnChangePassword;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, so every step after the failing one is
        // skipped and the screen stays partly set up.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_change_password_navigation);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.txt_change_password));
            setSupportActionBar(toolbar);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // Marks the third menu entry as the current screen; this depends on the drawer menu's
            // item order.
            navigationView.getMenu().getItem(2).setChecked(true);

            // For the "std" user type the second menu entry is hidden.
            if(AppManager.userType.equals("std"))
                navigationView.getMenu().getItem(1).setVisible(false);

            View hView =  navigationView.getHeaderView(0);
            TextView nav_rep_name = hView.findViewById(R.id.nav_rep_name);
            TextView nav_username = hView.findViewById(R.id.nav_rep_username);
            TextView nav_app_version = hView.findViewById(R.id.nav_app_version);

            nav_rep_name.setText(AppManager.repBean.getRepName());
            nav_username.setText(AppManager.repBean.getRepUserName());
            nav_app_version.setText("Version: " + Helper.getAppVersionNumber(this));

            // These fields start as null, so the first onCreate always creates the helpers; on
            // later calls the existing instances are kept.
            if(iNotify == null)
                iNotify = new Notifications(this);

            if(webService == null)
                webService = new WebService(this);

            if(gson == null)
                gson = new Gson();

            input_username = findViewById(R.id.input_username);
            input_password = findViewById(R.id.input_password);
            input_retype_password = findViewById(R.id.input_retype_password);
            input_username.setText(AppManager.repBean.getRepUserName());

            btnChangePassword = findViewById(R.id.btn_change_password);
            btnChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connectivity check runs before any request, so offline users get a
                    // dialog with the reason instead of a failed call.
                    InternetConnectivity connectivity = Helper.isConnected(ChangePasswordNavigationActivity.this);
                    if(!connectivity.isInternetAvailable()){
                        iNotify.showMessageDialog("Error",connectivity.getReason(),"OK");
                    } else {
                        onChangePassword();
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logger.v(TAG+"onCreate", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only a second back with the drawer closed leaves the
        // screen, and that goes to the orders screen rather than the previous activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            gotoOrdersScreen();
        }
    }

    @Override
    protected void onResume() {
        try{
            super.onResume();
            // Re-marks this screen's menu entry each time the activity returns to the foreground.
            // If onCreate failed before navigationView was set, this throws and the exception is
            // only logged.
            navigationView.getMenu().getItem(2).setChecked(true);
        } catch (Exception e){
            Logger.v(TAG + "onResume", e);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Orders replaces this activity, because gotoOrdersScreen finishes it. Past orders,
        // contact and messages start on top of it, so back returns here.
        if (id == R.id.nav_orders) {
            gotoOrdersScreen();
        } else if (id == R.id.nav_past_orders) {
            Intent pastOrdersIntent = new Intent(this, PastOrdersNavigationActivity.class);
            startActivity(pastOrdersIntent);
        } else if (id == R.id.nav_send_message) {
            gotoContactDispatchScreen();
        } else if (id == R.id.nav_messages) {
            Intent messagesIntent = new Intent(ChangePasswordNavigationActivity.this, MessagesNavigationActivity.class);
            startActivity(messagesIntent);

        } else if (id == R.id.nav_logout) {
            onLogOut();
        }

        // The drawer is closed after every choice. Returning true marks the chosen item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Validates the input, then sends the update. Both fields are checked independently, so both
     * can show errors at once. For example, "abc" and "" give a length error on the first and an
     * empty error on the second before returning. The match check runs only after both fields
     * pass.
     */
    private void onChangePassword()
    {
        try{

            boolean cancel = false;

            String pwd = input_password.getText().toString();
            String retype_pwd = input_retype_password.getText().toString();

            if (TextUtils.isEmpty(pwd)) {
                input_password.setError("Please enter Password");
                cancel = true;
            } else if (pwd.length() < 6) {
                input_password.setError("Password should be atleast 6 characters long");
                cancel = true;
            }

            if (TextUtils.isEmpty(retype_pwd)) {
                input_retype_password.setError("Please re-enter password to match the password");
                cancel = true;
            } else if (retype_pwd.length() < 6) {
                input_retype_password.setError("Password should be atleast 6 characters long");
                cancel = true;
            }

            if (cancel) {
                return;
            } else{

                // For example, "secret1" and "secret2" both pass the length rule, but they fail
                // here, so a toast appears and both fields are flagged.
                if(!retype_pwd.equals(pwd)){
                    Toast.makeText(ChangePasswordNavigationActivity.this, "Password doesn't match", Toast.LENGTH_SHORT).show();
                    input_password.setError("Password doesn't match");
                    input_retype_password.setError("Password doesn't match");
                    return;
                }

                // The password is set on the shared bean itself, not on a copy. It therefore stays
                // on AppManager.repBean whether or not the request succeeds.
                RepBean repBean = AppManager.repBean;
                repBean.setPassword(pwd);

                // The request body is the whole bean serialized by Gson, not only the password.
                JSONObject requestBody = new JSONObject(gson.toJson(repBean));

                // The auth header is built from the credentials held in
                // AppManager.repAuthenticate.
                String authToken = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),AppManager.repAuthenticate.getAuthPassword());
                webService.postMethod("https://backend.example:8080/schools/updateRepPassword",requestBody, authToken, new WebService.EventServiceInterface() {
                    @Override
                    public void OnCompletion(VolleyError volleyError,EventResponse response) {
                        try
                        {
                            // The status check ignores case. If response is null, this dereference
                            // throws and the catch below shows the same failure toast.
                            if(response.getStatusCode().equalsIgnoreCase("success")) {
                                Toast.makeText(ChangePasswordNavigationActivity.this, "Password changed successfully ", Toast.LENGTH_SHORT).show();
                                // A successful change clears preferences and sends the user to the
                                // login screen.
                                onLogOut();
                            }
                            else {
                                Toast.makeText(ChangePasswordNavigationActivity.this, "Failed to update password", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.v(TAG+"Cancel-OnServiceCompletion", e);
                            Toast.makeText(ChangePasswordNavigationActivity.this, "Failed to update password", Toast.LENGTH_SHORT).show();
                        }
                    }
                },true);
            }
        }catch (Exception e){
            Logger.v(TAG + "onChangePassword", e);
        }
    }

    private void gotoOrdersScreen() {
        try{
            Intent ordersIntent = new Intent(this, OrdersNavigationActivity.class);
            // CLEAR_TOP removes any activities above an existing orders screen in the back stack.
            // finish() then removes this one as well.
            ordersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ordersIntent);
            finish();
        } catch (Exception e){
            Logger.v(TAG + "gotoOrdersScreen", e);
        }
    }

    private void gotoContactDispatchScreen() {
        try{
            Intent contactDispatchIntent = new Intent(this, ContactDispatchNavigationActivity.class);
            startActivity(contactDispatchIntent);
        } catch (Exception e){
            Logger.v(TAG + "gotoOrdersScreen", e);
        }
    }

    /**
     * Logs out only when Helper.deleteUserPreferences returns true; otherwise nothing happens and
     * the user stays on this screen.
     */
    private void onLogOut() {
        try{
            if(Helper.deleteUserPreferences(this)){
                iNotify.showProgressDialog("Logging Out");
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK starts login in a fresh task, so back cannot
                // return to the signed-in screens. The "EXIT" extra is passed to the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
                // The progress dialog is hidden right after finish(), so it is shown only briefly
                // during the switch.
                iNotify.hideProgressDialog();
            }
        }catch (Exception e){
            Logger.v(TAG + "logout", e);
        }
    }
}
