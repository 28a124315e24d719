package com.evviro.atschool;

import android.widget.DatePicker;

import com.evviro.atschool.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.SchoolRideServer;

/**
 * The start: runs the app in its host (Robolectric) from the launcher's SplashActivity, with the
 * stand-in servers of stubs/, on a screen tall enough for long lists, and prints each screen that it reaches.
 * <pre>mvn -q test -Dtest=Start [-Dsteps="type input_phone 5555550101; tap btn_login"]</pre>
 * Steps, separated by ';': tap TEXT-OR-ID (or content description), longtap TEXT-OR-ID, type ID TEXT
 * (TEXT sms:NUMBER: the code last sent to that number), enter ID (the keyboard's action key), pull ID
 * (swipe to refresh), menu ID (a drawer or option menu item), date YYYY-MM-DD (in an open date picker),
 * allow (a permission request), action TITLE (of a notification), picture NAME (each window to
 * NAME-1.png ...), back, restart, wait SECONDS. Each step is followed by a second of the app's time and the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() {
        AppHost.start();
        AppHost.launch(SplashActivity.class);
        System.out.print(AppHost.screen());
        AppHost.run(2500);
        System.out.print(AppHost.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            switch (words[0]) {
                case "tap":
                    AppHost.tap(step.trim().substring(4));
                    break;
                case "longtap":
                    AppHost.longTap(step.trim().substring(8));
                    break;
                case "date":
                    String[] date = words[1].split("-");
                    ((DatePicker) AppHost.find("datePicker")).updateDate(Integer.parseInt(date[0]),
                            Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
                    break;
                case "type":
                    String text = words.length > 2 ? words[2] : "";
                    AppHost.type(words[1], text.startsWith("sms:") ? SchoolRideServer.lastCode(text.substring(4)) : text);
                    break;
                case "enter":
                    AppHost.enter(words[1]);
                    break;
                case "pull":
                    AppHost.pull(words[1]);
                    break;
                case "menu":
                    AppHost.menu(words[1]);
                    break;
                case "allow":
                    AppHost.allow();
                    break;
                case "action":
                    AppHost.action(step.trim().substring(7));
                    break;
                case "picture":
                    AppHost.picture(words[1]);
                    break;
                case "back":
                    AppHost.back();
                    break;
                case "restart":
                    AppHost.restart();
                    AppHost.run(2500);
                    break;
                case "wait":
                    AppHost.run(Long.parseLong(words[1]) * 1000);
                    break;
                default:
                    continue;
            }
            AppHost.run(1000);
            System.out.println("> " + step.trim());
            System.out.print(AppHost.screen());
        }
    }
}
