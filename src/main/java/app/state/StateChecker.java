/*
 * Keeps one instance per process, built from the application context and stored in the file
 * app_state_checker. A tag's check uses the key "sdk_" plus the tag, and the global check uses
 * "global". Both go through check, which compares day numbers found by whole-number division of
 * epoch milliseconds.
 */
package app.state;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Once-a-day checks kept in shared preferences: a check passes when nothing is stored for its key
 * on the same UTC day, and then stores the new time.
 */
public class StateChecker {
    private static final String FILE = "app_state_checker";
    private static final String GLOBAL_KEY = "global";
    private static final String SDK_PREFIX = "sdk_";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /**
     * Holds the application context rather than the caller's, so it does not keep an activity
     * alive.
     */
    private static StateChecker instance;

    private final SharedPreferences preferences;

    private StateChecker(Context context) {
        this.preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized StateChecker create(Context context) {
        if (instance == null) {
            instance = new StateChecker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The lock is on the instance, so two threads calling on the same day cannot both see the key
     * as missing and both pass.
     */
    public synchronized boolean checkSdk(String tag, long ms) {
        return check(SDK_PREFIX + tag, ms);
    }

    public synchronized boolean checkGlobal(long ms) {
        return check(GLOBAL_KEY, ms);
    }

    private boolean check(String key, long ms) {
        // Example: a stored value of 86,400,000 and ms of 172,799,999 both give day 1, so the
        // check fails. An ms of 172,800,000 gives day 2, so the new time is stored and the check
        // passes.
        if (preferences.contains(key) && preferences.getLong(key, 0) / DAY_MS == ms / DAY_MS) {
            return false;
        }
        preferences.edit().putLong(key, ms).apply();
        return true;
    }
}
