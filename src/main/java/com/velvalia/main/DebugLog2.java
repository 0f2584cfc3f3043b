package com.velvalia.main;

import android.util.Log;

public final class DebugLog2 {
    private static boolean debugEnabled = true;

    /**
     * Returns 0 when suppressed, otherwise the result of Log.d. Only the tags "hsc" and "JswTest"
     * pass.
     */
    public static int logDebug(String str, String str2) {
        if (isLoggable(str)) {
            return 0;
        }
        return Log.d(str, str2);
    }

    // Returns true when messages for the given tag are suppressed.
    private static boolean isLoggable(String str) {
        if (!debugEnabled) {
            return true;
        }
        if (str.equals("hsc")) {
            return false;
        }
        return !str.equals("JswTest");
    }
}
