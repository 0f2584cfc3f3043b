/*
 * Keeps each camera's auto-login state in the private preference file "auto_login", under keys
 * made of a fixed prefix followed by the device id, so every camera has its own flag and password
 * entries. Reads fall back to false and to the empty default when nothing is stored. Writes go
 * through commit, so a read made right after setAutoLogin or cancelAutoLogin sees the change.
 */
package com.lorsatec.sdk.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsatec.sdk.general.BaseManager;

/**
 * Per device id: whether the admin password is sent without asking, and the password to send.
 */
public class AutoLoginPreferenceHelper extends BaseManager {

    private static final String FILE = "auto_login";
    /**
     * For example, device id "A1" uses keys "auto_login_A1" and "admin_password_A1"; the two
     * prefixes differ, so a flag key never collides with a password key.
     */
    private static final String KEY_FLAG = "auto_login_";
    private static final String KEY_PASSWORD = "admin_password_";

    /** The remembered admin password, or "" when none is remembered. */
    public static String getAdminPassword(Context context, String did) {
        return getPreferences(context, FILE).getString(KEY_PASSWORD + did, "");
    }

    public static boolean getFlagAutoLoginStatus(Context context, String did) {
        return getPreferences(context, FILE).getBoolean(KEY_FLAG + did, false);
    }

    /** Turns auto-login off and forgets the password. */
    public static void cancelAutoLogin(Context context, String did) {
        getPreferences(context, FILE).edit().remove(KEY_FLAG + did).remove(KEY_PASSWORD + did).commit();
    }

    public static void setAutoLogin(Context context, String did, boolean autoLogin, String password) {
        SharedPreferences.Editor editor = getPreferences(context, FILE).edit().putBoolean(KEY_FLAG + did, autoLogin);
        // Turning auto-login off also removes the password, so a disabled camera keeps no stored
        // password.
        if (autoLogin) {
            editor.putString(KEY_PASSWORD + did, password);
        } else {
            editor.remove(KEY_PASSWORD + did);
        }
        editor.commit();
    }
}
