/*
 * Thin static wrappers over Android Log: debug messages go under one tag, and non-null error
 * messages under another.
 */
package com.a.a.log;

import android.util.Log;

public class DebugLog {

    private static String TAG = "telpoo";

    public static Boolean enabled = true;

    public static void debug(String msg){
        Log.d(TAG,""+msg);
    }
    public static void error(String msg){
        if (msg!=null)
            Log.e("NAQ",msg);
    }
}
