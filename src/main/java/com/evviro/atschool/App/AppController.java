package com.evviro.atschool.App;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application (manifest android:name ".App.AppController"). Holds the one Volley queue that
 * WebService sends every request through.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /** The running Application; null before onCreate. */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** Made on first use, from the application context when one is given. */
    public synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            Context base = context != null ? context.getApplicationContext() : null;
            mRequestQueue = Volley.newRequestQueue(base != null ? base : getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag, Context context) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue(context).add(req);
    }
}
