/*
 * Routes debug messages to Log.d through a global switch and a two-tag allowlist, returning 0 for
 * dropped messages.
 */
package com.velvalia.main;

import android.util.Log;

public final class TagFilteredLog {
    private static boolean debugEnabled = true;

    /**
     * Returns 0 when suppressed, otherwise the result of Log.d. Only the tags "hsc" and "JswTest"
     * pass.
     */
    public static int logDebug(String tag, String msg) {
        if (isSuppressed(tag)) {
            return 0;
        }
        return Log.d(tag, msg);
    }

    // Returns true when messages for the given tag are suppressed.
    private static boolean isSuppressed(String tag) {
        // With the switch off, every tag is dropped, including the allowed ones.
        if (!debugEnabled) {
            return true;
        }
        if (tag.equals("hsc")) {
            return false;
        }
        // For example, "hsc" passes above, "JswTest" gives false here, and any other tag such as
        // "Net" gives true and is dropped.
        return !tag.equals("JswTest");
    }
}
