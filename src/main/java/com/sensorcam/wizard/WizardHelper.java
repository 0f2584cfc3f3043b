/*
 * Keeps one boolean, setup_done, in the private preferences file sensorcam_wizard; markSetupDone
 * only ever writes true, and apply() saves it in the background without blocking the caller.
 */
package com.sensorcam.wizard;

import android.content.Context;

/**
 * State of the SensorCam setup guide, kept in the app's preferences.
 */
public class WizardHelper {
    private static final String PREFS_NAME = "sensorcam_wizard";
    private static final String KEY_SETUP_DONE = "setup_done";

    /**
     * Records that the setup of a SensorCam camera is done (or was skipped), so the guide need not
     * be shown again.
     */
    public static void markSetupDone(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_SETUP_DONE, true).apply();
    }
}
