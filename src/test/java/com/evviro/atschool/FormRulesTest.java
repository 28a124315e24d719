/*
 * Drives the past-orders and change-password screens through AppHost after a log-in and the drawer
 * menu, then checks the toasts, field errors and shown dates that each refused or accepted input
 * leaves behind. pick works a date picker the way a user would: it taps the button, sets the day
 * on the latest dialog, presses OK, then lets the host run briefly. text reads any TextView's
 * current text by id. tearDown calls AppHost.close after every test.
 */
package com.evviro.atschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.evviro.atschool.Activities.ChangePasswordNavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The checks of the forms: the past orders' date pickers and the change-password form, on the screen. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    @After
    public void tearDown() {
        AppHost.close();
    }

    /** Opens the date picker of the button, picks the day and presses OK. */
    private static void pick(String button, LocalDate day) {
        AppHost.tap(button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run 0-11 while LocalDate's getMonthValue runs 1-12, so May is 5
        // in LocalDate and 4 in the picker.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the host process the OK click for 100 ms before the caller reads the toast or the
        // date text.
        AppHost.run(100);
    }

    private static String text(String id) {
        return ((TextView) AppHost.find(id)).getText().toString();
    }

    // Job 11: from after to, to before from and to in the future are refused with a toast; other dates are taken.
    @Test
    public void pastOrdersDateChecks() {
        AppHost.logIn("5555550101");
        AppHost.menu("nav_past_orders");
        // Both fields start at today in yyyy-MM-dd form, which LocalDate.parse reads directly, so
        // every later date is built from this value.
        LocalDate today = LocalDate.parse(text("past_orders_from_date"));
        assertEquals(today.toString(), text("past_orders_to_date"));

        // A From of today+1 is after To (today), so it is refused and From keeps showing today.
        pick("btn_from_date", today.plusDays(1));
        assertEquals("From Date Must be less than or equal to 'To' Date", ShadowToast.getTextOfLatestToast());
        assertEquals(today.toString(), text("past_orders_from_date"));

        pick("btn_from_date", today.minusDays(3));
        assertEquals(today.minusDays(3).toString(), text("past_orders_from_date"));

        // The range is now today-3 to today, so a To of today-4 falls before From and is refused;
        // next, today+1 is refused as future.
        pick("btn_to_date", today.minusDays(4));
        assertEquals("To Date Must be greater than or equal to 'From' Date", ShadowToast.getTextOfLatestToast());
        pick("btn_to_date", today.plusDays(1));
        assertEquals("To Date cannot be in the future", ShadowToast.getTextOfLatestToast());
        assertEquals(today.toString(), text("past_orders_to_date"));

        // To equal to From (both today-3) is accepted, so the check allows equal dates.
        pick("btn_to_date", today.minusDays(3));
        assertEquals(today.minusDays(3).toString(), text("past_orders_to_date"));
    }

    // Job 14: empty, under 6 characters and mismatched passwords are refused before any update.
    @Test
    public void changePasswordChecks() {
        AppHost.logIn("5555550101");
        AppHost.menu("nav_change_password");
        EditText password = (EditText) AppHost.find("input_password");
        EditText again = (EditText) AppHost.find("input_retype_password");

        AppHost.tap("btn_change_password");
        assertEquals("Please enter Password", String.valueOf(password.getError()));
        assertEquals("Please re-enter password to match the password", String.valueOf(again.getError()));

        // Five matching characters fail the length rule on both fields before the match rule is
        // reached.
        AppHost.type("input_password", "abc12");
        AppHost.type("input_retype_password", "abc12");
        AppHost.tap("btn_change_password");
        assertEquals("Password should be atleast 6 characters long", String.valueOf(password.getError()));
        assertEquals("Password should be atleast 6 characters long", String.valueOf(again.getError()));

        AppHost.type("input_password", "abc123");
        AppHost.type("input_retype_password", "abc124");
        AppHost.tap("btn_change_password");
        assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());
        assertEquals("Password doesn't match", String.valueOf(password.getError()));
        assertEquals("Password doesn't match", String.valueOf(again.getError()));

        // Waits a second so that any update, had one started, could move the screen; the form must
        // still be open.
        AppHost.run(1000);
        assertTrue(AppHost.current() instanceof ChangePasswordNavigationActivity);
    }
}
