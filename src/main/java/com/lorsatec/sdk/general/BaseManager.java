/*
 * Shared helpers for subclasses that keep settings in a private SharedPreferences file. Each call
 * looks the file up by name, and the two commit methods write one key synchronously and return
 * whether the write reached storage.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the classes that keep their settings in a private preference file.
 */
public class BaseManager {

    public static SharedPreferences getPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean commitBoolean(Context context, String file, String key, boolean value) {
        return getPreferences(context, file).edit().putBoolean(key, value).commit();
    }

    public static boolean commitString(Context context, String file, String key, String value) {
        return getPreferences(context, file).edit().putString(key, value).commit();
    }
}
