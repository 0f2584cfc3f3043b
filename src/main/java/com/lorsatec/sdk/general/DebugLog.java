/*
 * Static forwards of debug, info and verbose messages to android.util.Log under the caller's tag,
 * one method for each level.
 */
package com.lorsatec.sdk.general;

import android.util.Log;

/**
 * The SDK's log calls, handed on to android.util.Log.
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
