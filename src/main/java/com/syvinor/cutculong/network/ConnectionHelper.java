/*
 * Keeps an application context from init and asks ConnectivityManager about the active network;
 * init must run before isConnected.
 */
package com.syvinor.cutculong.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a connected network, from ConnectivityManager.
 */
public class ConnectionHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only calls init with the activity.
     */
    public static void checkConnection(Activity activity) {
        init(activity);
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
