/*
 * Shows the splash layout for two seconds and then opens LoginActivity with no transition
 * animation, finishing itself so back does not return to it. The countdown is created in onCreate,
 * started in onResume and cancelled in onStop, so leaving the screen early stops the navigation to
 * the login screen. Ticks every 500 ms do nothing.
 */
package com.evviro.atschool.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.evviro.atschool.R;
import com.evviro.atschool.Util.Logger;

public class SplashActivity extends AppCompatActivity {

    private static String TAG = "SplashActivity : ";
    CountDownTimer timer;
    boolean isLoggedIn = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash);

            timer = new CountDownTimer(2000, 500)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                }

                @Override
                public void onFinish()
                {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            };
        } catch (Exception ex) {
            Logger.v(TAG + "onCreate", ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        // Starting in onResume means a return to this screen after onStop runs the full two-second
        // countdown again.
        timer.start();
        super.onResume();
    }

    @Override
    public void onStop()
    {
        timer.cancel();
        super.onStop();
    }


    @Override
    public void onDestroy()
    {
        timer = null;
        super.onDestroy();
    }
}
