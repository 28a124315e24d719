package com.evviro.atschool;

import static com.evviro.atschool.AppHost.await;
import static com.evviro.atschool.AppHost.current;
import static com.evviro.atschool.AppHost.find;
import static com.evviro.atschool.AppHost.screen;
import static com.evviro.atschool.AppHost.tap;
import static com.evviro.atschool.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.evviro.atschool.Activities.CodeVerificationActivity;
import com.evviro.atschool.Activities.LoginActivity;
import com.evviro.atschool.Activities.OrdersNavigationActivity;
import com.evviro.atschool.Activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.SchoolRideServer;

/** Start, log-in, auto log-in, language, forgot password and code verification (jobs 1-6). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String UNVERIFIED = "5555550501";
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale); // the language buttons set the JVM's default locale
        AppHost.close();
    }

    // Job 1: the splash screen shows for 2 s, then Login.
    @Test
    public void splashOpensLoginAfterTwoSeconds() {
        AppHost.start();
        AppHost.launch(SplashActivity.class);
        AppHost.run(1500);
        assertTrue(current() instanceof SplashActivity);
        AppHost.run(700);
        assertTrue(current() instanceof LoginActivity);
    }

    // Job 2: an approved number opens Today's Orders and saves the number and user type.
    @Test
    public void approvedLogInOpensTodaysOrdersAndSavesUser() {
        AppHost.logIn("5555550101");
        assertTrue(screen(), screen().contains("Today's Orders"));
        assertEquals("5555550101", saved("userdetails", "userName"));
        assertEquals("r", saved("usertype", "type"));
    }

    // Job 2 rules: empty number, IN_REVIEW, ERROR, not approved and VERIFY_TOKEN.
    @Test
    public void logInBranches() {
        AppHost.start();
        AppHost.launch(LoginActivity.class);
        tap("btn_login");
        assertEquals("Phone Number cannot be empty", ((EditText) find("input_phone")).getError().toString());

        logInShows("5555550601", "IN_REVIEW", "Your account is awaiting approval by the school district.");
        logInShows("5555559999", "ERROR", "No account is registered for the phone number 5555559999");
        logInShows("5555550701", "Error", "Your account is deactivated. Please contact the school district.");
        assertTrue(current() instanceof LoginActivity);

        toCodeVerification();
    }

    // Job 3: a saved number logs in by itself on the next start.
    @Test
    public void savedNumberLogsInOnNextStart() {
        AppHost.logIn("5555550101");
        AppHost.start();
        AppHost.launch(SplashActivity.class);
        AppHost.run(2200);
        await(() -> current() instanceof OrdersNavigationActivity);
    }

    // Job 4: Español switches the UI to the values-es strings and keeps them after a restart; English back.
    @Test
    public void languageButtonsSwitchAndSaveLanguage() {
        AppHost.start();
        AppHost.launch(LoginActivity.class);
        tap("Español");
        await(() -> screen().contains("Iniciar sesión | ¿Olvidó su contraseña?"));
        AppHost.launch(LoginActivity.class);
        assertTrue(screen(), screen().contains("[Número de teléfono] | Iniciar sesión"));
        tap("English");
        await(() -> screen().contains("[Phone Number] | Log In | Forgot Password?"));
    }

    // Job 5: Forgot Password -> popup -> username -> success dialog, and the popup closes.
    @Test
    public void forgotPasswordSendsLoginDetails() {
        openForgotPassword();
        type("fp_edit_text_message", "5555550101");
        tap("fp_btn_send");
        await(() -> screen().contains("Success | Your login details have been sent to the phone number on file."));
        assertFalse(screen(), screen().contains("Send | Cancel"));
    }

    // Job 5 rules: an empty username and an unknown one give toasts, the popup stays.
    @Test
    public void forgotPasswordToasts() {
        openForgotPassword();
        tap("fp_btn_send");
        assertEquals("Please enter your username to get your login details", ShadowToast.getTextOfLatestToast());
        type("fp_edit_text_message", "nobody");
        tap("fp_btn_send");
        await(() -> "Error: No account found for nobody".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen(), screen().contains("nobody | Send | Cancel"));
    }

    // Job 6: the code sent for an unverified device verifies it; back at Login the number then logs in.
    @Test
    public void verifiedCodeReturnsToLoginAndLogsIn() {
        AppHost.start();
        AppHost.launch(LoginActivity.class);
        toCodeVerification();
        type("input_code", SchoolRideServer.lastCode(UNVERIFIED));
        tap("button_verify");
        await(() -> current() instanceof LoginActivity);
        tap("btn_login");
        await(() -> current() instanceof OrdersNavigationActivity);
    }

    // Job 6 rules: empty code -> field error; wrong code -> ERROR dialog; resend -> toast and a new code.
    @Test
    public void codeVerificationBranches() {
        AppHost.start();
        AppHost.launch(LoginActivity.class);
        toCodeVerification();
        tap("button_verify");
        assertEquals("Code cannot be empty", ((EditText) find("input_code")).getError().toString());

        type("input_code", SchoolRideServer.lastCode(UNVERIFIED) + "0"); // a number field takes digits alone
        tap("button_verify");
        await(() -> screen().contains("ERROR | The verification code is not valid. Please check it or send a new one."));
        tap("OK");

        tap("btn_resend_code");
        await(() -> "Re-sending code successful".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof CodeVerificationActivity);
    }

    /** Logs in with an unverified device: the verification dialog's Send Code opens code verification. */
    private static void toCodeVerification() {
        type("input_phone", UNVERIFIED);
        tap("btn_login");
        await(() -> screen().contains("Account Verification Required"));
        tap("Send Code");
        await(() -> current() instanceof CodeVerificationActivity);
    }

    private static void logInShows(String phone, String title, String message) {
        type("input_phone", phone);
        tap("btn_login");
        await(() -> screen().contains(title + " | " + message));
        tap("OK");
    }

    private static void openForgotPassword() {
        AppHost.start();
        AppHost.launch(LoginActivity.class);
        tap("Forgot Password?");
        assertTrue(screen(), screen().contains("Forgot Password | [Enter your username] | Send | Cancel"));
    }

    private static String saved(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }
}
