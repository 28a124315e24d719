/*
 * Implements the screen where a user enters a code sent for a phone-and-device login. The phone
 * number and device id come from the launching intent's extras "phone" and "device". Verify runs a
 * connectivity check and then posts phone, device and typed code as query parameters. A "SUCCESS"
 * status closes the screen, and "ERROR" shows the server's message. Resend posts only phone and
 * device, and a success shows a toast.
 */
package com.evviro.atschool.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evviro.atschool.Models.GenericResponse;
import com.evviro.atschool.Models.InternetConnectivity;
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
import java.util.Map;

public class CodeVerificationActivity extends AppCompatActivity {


    private Button btnVerifyCode;
    private EditText codeTokenText;
    private String phone;
    private String deviceId;
    private Notifications iNotify;
    private WebService service = null;
    private Gson gson;

    private String TAG = "CodeVerificationActivity : ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_verify_code);

            // If the intent carries no extras, bundle is null, the next line throws, and the catch
            // skips init, leaving both buttons without listeners.
            Bundle bundle = getIntent().getExtras();
            phone = bundle.getString("phone");
            deviceId = bundle.getString("device");

            init();
        }catch (Exception e){
            Logger.v(TAG, e);
        }
    }

    /**
     * Looks up views and creates helpers. The null guards keep existing instances if init runs
     * again, but gson is replaced each time.
     */
    private void init(){
        try{
            if (codeTokenText == null)
                codeTokenText = findViewById(R.id.input_code);

            if (service == null)
                service = new WebService(this);

            if (iNotify == null)
                iNotify = new Notifications(this);

            gson = new Gson();
            btnVerifyCode = findViewById(R.id.button_verify);
            btnVerifyCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InternetConnectivity connectivity = Helper.isConnected(CodeVerificationActivity.this);
                    if (!connectivity.isInternetAvailable()) {
                        iNotify.showMessageDialog("Error", connectivity.getReason(), "OK");
                    } else {
                        verifyCode();
                    }

                }
            });


            Button resendCodeButton = findViewById(R.id.btn_resend_code);
            resendCodeButton .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike verify, resend has no connectivity check first. Offline failures
                    // surface through the NoConnectionError branch in its callback.
                    try{

                        reSendCode();

                    }
                    catch (Exception ex)
                    {

                    }
                }
            });

        }catch (Exception e){
           Logger.v(TAG + "init", e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

        } catch (Exception e){
            Logger.v(TAG + "onResume", e);
        }
    }

    private void verifyCode(){
        try {
            // Proceeds only when Helper.isEmpty reports the field as filled; the message string is
            // passed to that helper.
            if (!Helper.isEmpty(codeTokenText, "Code cannot be empty")) {
                Map<String, String> map = new HashMap<>();
                map.put("phoneNumber",  phone);
                map.put("deviceId", deviceId);
                map.put("token", codeTokenText.getText().toString());

                // The request is authorised with the credentials held in
                // AppManager.repAuthenticate, as on the other screens.
                String authToken = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),AppManager.repAuthenticate.getAuthPassword());

                service.postQueryMethod("https://backend.example:8080/schools/device/login/token/verify", map, authToken, new WebService.WebServiceInterface() {
                    @Override
                    public void OnCompletion(VolleyError error, String response) {
                        try

                        {
                            // A non-empty body is parsed even when an error is also present, so
                            // the server's status wins over the transport error. A status other
                            // than ERROR or SUCCESS shows nothing. A null status throws and the
                            // exception is only logged.
                            if(response != null && !(TextUtils.isEmpty(response))){
                                GenericResponse bean  = gson.fromJson(response.toString(), GenericResponse.class);
                                if(bean.getStatus().equalsIgnoreCase("ERROR")){
                                    iNotify.showMessageDialog(bean.getStatus(),bean.getMessage(),"OK");
                                }else if(bean.getStatus().equalsIgnoreCase("SUCCESS")){
                                    // On success the activity goes back, which by default finishes
                                    // it and returns to whatever screen launched it.
                                    onBackPressed();
                                }
                            } else if(error instanceof NoConnectionError){
                                iNotify.showMessageDialog("Error", "You're not connected to the internet. Please connect and try again", "OK");
                            } else {
                                iNotify.showMessageDialog("Error", "Problem verifying the code. Please try again", "OK");
                            }
                        } catch (Exception e){
                            Logger.v(TAG + "OnCompletion", e);
                        }
                    }
                },true, "Code Verification");
            }


        }catch (Exception e){
            Logger.v(TAG + "login", e);
        }
    }


    /**
     * Sends a new code for the same phone and device; the typed code is not included.
     */
    private void reSendCode(){
        try {

                Map<String, String> map = new HashMap<>();
                map.put("phoneNumber",  phone);
                map.put("deviceId", deviceId);

                String authToken = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),AppManager.repAuthenticate.getAuthPassword());

                service.postQueryMethod("https://backend.example:8080/schools//device/login/resend/token", map, authToken, new WebService.WebServiceInterface() {
                    @Override
                    public void OnCompletion(VolleyError error, String response) {
                        try

                        {
                            // Same handling as in verifyCode. The difference is that SUCCESS keeps
                            // the user on this screen and only shows a toast.
                            if(response != null && !(TextUtils.isEmpty(response))){
                                GenericResponse bean  = gson.fromJson(response.toString(), GenericResponse.class);
                                if(bean.getStatus().equalsIgnoreCase("ERROR")){
                                    iNotify.showMessageDialog(bean.getStatus(),bean.getMessage(),"OK");
                                }else if(bean.getStatus().equalsIgnoreCase("SUCCESS")){
                                    //Successs message



                                    Toast.makeText(CodeVerificationActivity.this, "Re-sending code successful", Toast.LENGTH_SHORT).show();
                                }
                            } else if(error instanceof NoConnectionError){
                                iNotify.showMessageDialog("Error", "You're not connected to the internet. Please connect and try again", "OK");
                            } else {
                                iNotify.showMessageDialog("Error", "Problem re-sending the code. Please try again", "OK");
                            }
                        } catch (Exception e){
                            Logger.v(TAG + "OnCompletion", e);
                        }
                    }
                },true, "Code Verification");
            }catch (Exception e){
            Logger.v(TAG + "login", e);
        }
    }
}
