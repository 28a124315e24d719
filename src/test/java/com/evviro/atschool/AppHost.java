package com.evviro.atschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evviro.atschool.Activities.LoginActivity;
import com.evviro.atschool.Activities.OrdersNavigationActivity;
import com.evviro.atschool.Activities.SplashActivity;
import com.evviro.atschool.App.AppController;
import com.evviro.atschool.Util.AppManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import standin.DirectionsServer;
import standin.SchoolRideServer;

/**
 * The host's part that a device would do, for the start and the tests: the servers the app calls
 * (stand-ins from stubs/), the manifest's PicassoProvider, which Robolectric does not create,
 * and the main looper, which runs only when told.
 */
public final class AppHost {

    private AppHost() {
    }

    private static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private static String external;
    /** The requests of the app that launch() started, which end with it. */
    private static RequestQueue requests;
    private static final Locale deviceLocale = Locale.getDefault();

    /** Starts the app at the given screen, as the launcher does, closing the screens left open. */
    public static Activity launch(Class<? extends Activity> screen) {
        close();
        external = null;
        requests = AppController.getInstance().getRequestQueue(null);
        activities.push(Robolectric.buildActivity(screen).setup());
        return current();
    }

    /**
     * The screen on top, once the activities that the app started are up and those that it
     * finished are gone; intents for other apps (the dialer) are noted in the screen text.
     */
    public static Activity current() {
        while (!activities.isEmpty()) {
            ActivityController<? extends Activity> top = activities.peek();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                external = next.getAction() + " " + next.getData();
            } else if (next != null) {
                top.pause().stop();
                try {
                    Class<? extends Activity> screen =
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activities.push(Robolectric.buildActivity(screen, next).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (top.get().isFinishing()) {
                activities.pop().pause().stop().destroy();
                if (!activities.isEmpty()) {
                    activities.peek().restart().resume();
                }
            } else {
                return top.get();
            }
        }
        return null;
    }

    /** Logs in from a fresh start with the given phone number and waits for Today's Orders. */
    public static Activity logIn(String phoneNumber) {
        start();
        launch(LoginActivity.class);
        type("input_phone", phoneNumber);
        tap("btn_login");
        return await(() -> current() instanceof OrdersNavigationActivity ? current() : null);
    }

    /** A fresh app process: its static state as new, the servers' data as shipped. */
    public static void start() {
        close();
        AppManager.clearData();
        SchoolRideServer.start();
        SchoolRideServer.reset();
        DirectionsServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (System.getProperty("logcat") != null) {
            ShadowLog.stream = System.out;
        }
    }

    /**
     * Runs the main looper for the given time, letting replies from other threads arrive; a sliding
     * drawer moves on as a device's frames move it (the host draws none).
     */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View drawer = activities.isEmpty() ? null : activities.peek().get().findViewById(R.id.drawer_layout);
            if (drawer != null) {
                drawer.computeScroll();
            }
            sleep();
        }
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    public static <T> T await(Supplier<T> condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            sleep();
        }
        throw new AssertionError("timed out waiting");
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The windows of the screen on top, bottom to top: the activity, then dialogs and popups. */
    public static List<View> windows() {
        List<View> views = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        Activity screen = current();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && (activityOf(root) == screen
                    || root instanceof ViewGroup && activityOf(((ViewGroup) root).getChildAt(0)) == screen)) {
                views.add(root);
            }
        }
        return views;
    }

    private static Activity activityOf(View view) {
        Context context = view == null ? null : view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The visible texts of every window, one line a window, and the latest toast. */
    public static String screen() {
        Activity activity = current();
        StringBuilder out = new StringBuilder("== " + (activity == null ? "(app closed)" : activity.getClass().getSimpleName()) + "\n");
        for (View window : windows()) {
            List<String> texts = new ArrayList<>();
            collect(window, texts);
            out.append("  ").append(String.join(" | ", texts)).append("\n");
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SupportMapFragment) {
                    map((SupportMapFragment) fragment, out);
                }
            }
        }
        if (external != null) {
            out.append("  started elsewhere: ").append(external).append("\n");
        }
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            out.append("  notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (Notification.Action action : actions(notification)) {
                out.append(" | [").append(action.title).append("]");
            }
            out.append("\n");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        return out.toString();
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
            if (text.getError() != null) {
                texts.add("(error: " + text.getError() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The map's markers (title, snippet, position) and routes (points, first and last). */
    private static void map(SupportMapFragment fragment, StringBuilder out) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        if (map[0] == null) {
            return;
        }
        for (Marker marker : map[0].getMarkers()) {
            out.append("  marker: ").append(marker.getTitle()).append(" | ").append(marker.getSnippet())
                    .append(" | ").append(point(marker.getPosition())).append("\n");
        }
        for (Polyline route : map[0].getPolylines()) {
            List<LatLng> points = route.getPoints();
            out.append("  route: ").append(points.size()).append(" points, ").append(point(points.get(0)))
                    .append(" to ").append(point(points.get(points.size() - 1))).append("\n");
        }
    }

    private static String point(LatLng at) {
        return at.latitude + "," + at.longitude;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification.Action[] actions(Notification notification) {
        return notification.actions == null ? new Notification.Action[0] : notification.actions;
    }

    /** The topmost shown view whose text, content description or id name is the given one. */
    public static View find(String textOrId) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), textOrId);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("not on screen: " + textOrId);
    }

    private static View find(View view, String textOrId) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(textOrId)
                || textOrId.equalsIgnoreCase(String.valueOf(view.getContentDescription()))
                || view.getId() > 0 && textOrId.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Clicks the view, or the nearest clickable view or list row around it. */
    public static void tap(String textOrId) {
        for (View view = find(textOrId); view != null; view = parent(view)) {
            if (view.isClickable()) {
                view.performClick();
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** A long press on the list row that holds the view. */
    public static void longTap(String textOrId) {
        View row = find(textOrId);
        while (!(row.getParent() instanceof AdapterView)) {
            row = parent(row);
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    private static View parent(View view) {
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    /** Picks an item of the drawer, or else of the option menu. */
    public static void menu(String id) {
        Activity activity = current();
        int item = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        if (drawer != null && drawer.getMenu().findItem(item) != null) {
            drawer.getMenu().performIdentifierAction(item, 0);
        } else {
            shadowOf(activity).clickMenuItem(item);
        }
    }

    /** The back key, to the topmost window: a popup, a dialog or the screen. */
    public static void back() {
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Closes the app as its process ends: destroys its activities, top first, none resumed, so no
     * timer of theirs outlives the test; runs what their timers have posted and drops the requests
     * still open, so that no answer reaches a later test and no request is sent with its cleared log-in.
     */
    public static void close() {
        for (boolean top = true; !activities.isEmpty(); top = false) {
            ActivityController<? extends Activity> screen = activities.pop();
            (top ? screen.pause().stop() : screen).destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (requests != null) {
            requests.cancelAll(request -> true);
        }
    }

    /** Types over a field's text as a keyboard does, so that the field drops an error that the app does not set again. */
    public static void type(String id, String text) {
        EditText field = (EditText) find(id);
        field.selectAll();
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** The keyboard's action key (search, done) on a text field. */
    public static void enter(String id) {
        TextView field = (TextView) find(id);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    /** The user's Allow on the app's latest permission request. */
    public static void allow() {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]); // PERMISSION_GRANTED each
    }

    /** Taps the action of that title on a posted notification. */
    public static void action(String title) {
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            for (Notification.Action action : actions(notification)) {
                if (title.equalsIgnoreCase(String.valueOf(action.title))) {
                    try {
                        action.actionIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
        throw new AssertionError("no notification action: " + title);
    }

    /** A pull down from the top of the swipe-refresh layout, as a finger does; then the end of the spinner's animation, which is drawn on a device. */
    public static void pull(String id) {
        ViewGroup swipe = (ViewGroup) find(id);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 140; y <= 1100; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 200, 1100, 0));
        View spinner = swipe.getChildAt(swipe.getChildAt(0) instanceof ImageView ? 0 : 1);
        try {
            Method end = spinner.getClass().getMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Saves each window of the screen, as drawn, to NAME-1.png, NAME-2.png ... (native graphics only). */
    public static void picture(String name) {
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            String file = name + "-" + (i + 1) + ".png";
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.out.println("  saved " + file);
        }
    }

    /**
     * The app started anew by the launcher, as a new process: its screens closed, its static state and the
     * device's language as new; its saved settings and the servers' data stay.
     */
    public static void restart() {
        close();
        AppManager.clearData();
        Locale.setDefault(deviceLocale);
        launch(SplashActivity.class);
    }
}
