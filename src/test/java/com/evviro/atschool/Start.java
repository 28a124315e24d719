package com.evviro.atschool;

import android.widget.DatePicker;

import com.evviro.atschool.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host (Robolectric) from the launcher's SplashActivity, with the
 * stand-in servers of stubs/, and prints each screen that it reaches.
 * <pre>mvn -q test -Dtest=Start [-Dsteps="type input_phone 3125550101; tap btn_login"]</pre>
 * Steps, separated by ';': tap TEXT-OR-ID, longtap TEXT-OR-ID, type ID TEXT, menu ID (a drawer or
 * option menu item), date YYYY-MM-DD (in an open date picker), back, wait SECONDS. Each step is
 * followed by a second of the app's time and the screen.
 */
@RunWith(RobolectricTestRunner.class)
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
                    AppHost.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "menu":
                    AppHost.menu(words[1]);
                    break;
                case "back":
                    AppHost.back();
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
