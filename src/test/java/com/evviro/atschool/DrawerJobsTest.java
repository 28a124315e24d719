package com.evviro.atschool;

import static com.evviro.atschool.AppHost.await;
import static com.evviro.atschool.AppHost.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.evviro.atschool.Activities.ChangePasswordNavigationActivity;
import com.evviro.atschool.Activities.ContactDispatchNavigationActivity;
import com.evviro.atschool.Activities.LoginActivity;
import com.evviro.atschool.Activities.MessagesNavigationActivity;
import com.evviro.atschool.Activities.OrdersNavigationActivity;
import com.evviro.atschool.Activities.PastOrdersNavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer and log-out (job 16). */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    // The drawer items (in menu order: index 2 is Change Password) and the screens they open.
    private static final String[] ITEMS = {"nav_orders", "nav_past_orders", "nav_change_password",
            "nav_send_message", "nav_messages"};
    private static final Class<?>[] SCREENS = {OrdersNavigationActivity.class, PastOrdersNavigationActivity.class,
            ChangePasswordNavigationActivity.class, ContactDispatchNavigationActivity.class,
            MessagesNavigationActivity.class};

    @After
    public void tearDown() {
        AppHost.close();
    }

    // Job 16: from every drawer screen, each other item of the drawer opens its screen.
    @Test
    public void drawerOpensEveryScreenFromEveryScreen() {
        AppHost.logIn("5555550101");
        for (Class<?> from : SCREENS) {
            for (int i = 0; i < ITEMS.length; i++) {
                if (SCREENS[i] != from) {
                    AppHost.launch(from.asSubclass(Activity.class));
                    AppHost.menu(ITEMS[i]);
                    assertEquals(from.getSimpleName() + " -> " + ITEMS[i], SCREENS[i], current().getClass());
                }
            }
        }
    }

    // Job 16: log out from every drawer screen clears the saved login and goes back to Login.
    @Test
    public void logOutFromEveryDrawerScreenReturnsToLogin() {
        for (int i = 0; i < ITEMS.length; i++) {
            AppHost.logIn("5555550101");
            AppHost.menu(ITEMS[i]);
            AppHost.menu("nav_logout");
            assertTrue(ITEMS[i], current() instanceof LoginActivity);
            assertEquals("", RuntimeEnvironment.getApplication()
                    .getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("userName", ""));
        }
    }
}
