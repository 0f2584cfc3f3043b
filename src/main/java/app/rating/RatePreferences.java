/*
 * Stores the rating prompt's state in the private preference file app_rate_preferences through
 * static helpers only. Every call looks the file up again, reads return defaults for missing keys,
 * and writes go through apply. A "later" choice resets the launch count, and clear forgets the
 * launch count, the first-launch marker and "later" while keeping the rated flag, the interval and
 * the stored version.
 */
package app.rating;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rating prompt's stored state: launch count, prompt interval, stored version code, the
 * first-launch marker and the rated / remind-later choices.
 */
final class RatePreferences {
    private static final String FILE = "app_rate_preferences";
    private static final String KEY_RATED = "rated";
    private static final String KEY_REMIND_LATER = "remind_later";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_PROMPT_INTERVAL = "prompt_interval";
    private static final String KEY_VERSION = "version_code";
    private static final String KEY_FIRST_LAUNCH = "first_launch_done";

    private RatePreferences() {
    }

    /**
     * Android returns the same SharedPreferences instance for the same file name within a process,
     * so looking it up on every call is cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    static void setRated(Context context, boolean rated) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // after this sees the new value.
        prefs(context).edit().putBoolean(KEY_RATED, rated).apply();
    }

    /**
     * "Later" restarts the launch count, so the prompt returns after the interval's launches.
     */
    static void setRemindLater(Context context, boolean remindLater) {
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(KEY_REMIND_LATER, remindLater);
        // Choosing not to be reminded leaves the launch count as it was.
        if (remindLater) {
            editor.putInt(KEY_LAUNCH_COUNT, 0);
        }
        editor.apply();
    }

    /** Once rated, the prompt never shows by itself again. */
    static boolean isPromptDisabled(Context context) {
        return prefs(context).getBoolean(KEY_RATED, false);
    }

    /** After "later", launches are counted against the prompt interval. */
    static boolean usePromptInterval(Context context) {
        return prefs(context).getBoolean(KEY_REMIND_LATER, false);
    }

    static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    static int getPromptInterval(Context context) {
        // With nothing stored the interval is 1, so the prompt is due after each single launch
        // until another interval is set.
        return prefs(context).getInt(KEY_PROMPT_INTERVAL, 1);
    }

    static void setPromptInterval(Context context, int interval) {
        prefs(context).edit().putInt(KEY_PROMPT_INTERVAL, interval).apply();
    }

    static int getStoredVersion(Context context) {
        // A version that was never stored reads as 1.
        return prefs(context).getInt(KEY_VERSION, 1);
    }

    static void setStoredVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_VERSION, version).apply();
    }

    static boolean isFirstLaunch(Context context) {
        // Reads true until saveFirstLaunch writes the marker, and true again after clear removes
        // it.
        return !prefs(context).getBoolean(KEY_FIRST_LAUNCH, false);
    }

    static void saveFirstLaunch(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_LAUNCH, true).apply();
    }

    /** Forgets the launches, the first-launch marker and "later". */
    static void clear(Context context) {
        // Rated, interval and version are kept, so a user who already rated stays disabled after a
        // clear.
        prefs(context).edit()
                .remove(KEY_LAUNCH_COUNT)
                .remove(KEY_FIRST_LAUNCH)
                .remove(KEY_REMIND_LATER)
                .apply();
    }
}
