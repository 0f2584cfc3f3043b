/*
 * Keeps the PIN and the start-up lock flag in the private "pin_code" preference file through
 * BaseManager's synchronous commits. The instances hold no state, so all of them see the same
 * stored values.
 */
package com.lorsatec.sdk.general;

import android.content.Context;

/**
 * The app's PIN lock: the four-digit PIN and whether it is asked for when the app starts.
 */
public class PinCodeManager extends BaseManager {

    private static final String FILE = "pin_code";
    private static final String KEY_PIN = "pin_code";
    private static final String KEY_LOCK_WHEN_STARTING = "lock_when_starting";

    public boolean isPinCodeNull(Context context) {
        String pin = getPreferences(context, FILE).getString(KEY_PIN, null);
        return pin == null || pin.isEmpty();
    }

    public void setPinCode(Context context, String pin) {
        commitString(context, FILE, KEY_PIN, pin);
    }

    /** False when no PIN is set, so an empty entry never unlocks. */
    public boolean equalsPinCode(Context context, String pin) {
        // The unset check runs first, so the second getString is non-null here; the stored PIN is
        // on the left of equals, so a null argument gives false.
        return !isPinCodeNull(context) && getPreferences(context, FILE).getString(KEY_PIN, null).equals(pin);
    }

    public boolean isLockWhenStarting(Context context) {
        return getPreferences(context, FILE).getBoolean(KEY_LOCK_WHEN_STARTING, false);
    }

    public void setLockWhenStarting(Context context, boolean lock) {
        commitBoolean(context, FILE, KEY_LOCK_WHEN_STARTING, lock);
    }
}
