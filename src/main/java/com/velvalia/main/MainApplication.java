/*
 * Application subclass that keeps a static reference to itself and owns the "omg_preference"
 * string preferences. onCreate sets the instance that getInstance returns, which is null before
 * that. It registers the activity lifecycle logger only in debug mode and writes default values on
 * first run: notifications "value_on" and hardware decode "value_off". Switches read as on only
 * when the stored text is exactly "value_on".
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.DebugName;

public class MainApplication extends Application {
    private static MainApplication instance = null;
    /**
     * While false, the lifecycle logger is not registered and setPreference skips its debug log.
     */
    private boolean debugMode = false;
    private String tag = MainApplication.class.getSimpleName();

    /**
     * Logs each activity lifecycle step through logInfo, with the activity's simple class name
     * and, where given, its Bundle.
     */
    private class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
        private ActivityLifecycleLogger() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            MainApplication.this.logInfo("onActivityCreated", "activity=" + activity.getClass().getSimpleName() + ", savedInstanceState=" + bundle);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MainApplication.this.logInfo("onActivityDestroyed", "activity=" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MainApplication.this.logInfo("onActivityPaused", "activity=" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MainApplication.this.logInfo("onActivityResumed", "activity=" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            MainApplication.this.logInfo("onActivitySaveInstanceState", "activity=" + activity.getClass().getSimpleName() + ", outState=" + bundle);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            MainApplication.this.logInfo("onActivityStarted", "activity=" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MainApplication.this.logInfo("onActivityStopped", "activity=" + activity.getClass().getSimpleName());
        }
    }

    /**
     * A missing key or any value other than "value_on" counts as off.
     */
    private boolean isSwitchOn(String key) {
        String value = getPreference(key);
        if (value != null) {
            return value.equals("value_on");
        }
        return false;
    }

    private void logInfo(String method, String message) {
        // debugMode is passed on to DebugName.Debug with each message.
        DebugName.Debug(DebugName.APPLICATION, method, this.tag, message, this.debugMode);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public boolean isHwDecodeEnabled() {
        return isSwitchOn("key_liveview_hw_decode_switch");
    }

    public String getPreference(String key) {
        // Returns null for a key that has never been set, which onCreate uses to detect the first
        // run.
        return getSharedPreferences("omg_preference", MODE_PRIVATE).getString(key, null);
    }

    public boolean setPreference(String key, String value) {
        boolean saved = true;
        // Null or empty keys and values are rejected before any write, and false is returned.
        if (key == null || value == null || key.length() == 0 || value.length() == 0) {
            Log.w(this.tag, "setPreference(): Empty field of key or value!");
            return false;
        }
        // commit() writes synchronously and returns whether the write succeeded, and that result
        // becomes the return value.
        if (!getSharedPreferences("omg_preference", MODE_PRIVATE).edit().putString(key, value).commit()) {
            saved = false;
        }
        if (this.debugMode) {
            String outcome = "abortively!";
            if (saved) {
                outcome = "successfully!";
            }
            Log.d(this.tag, "setPreference(" + key + ")=" + value + " " + outcome);
        }
        return saved;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void onCreate() {
        super.onCreate();
        logInfo("onCreate", "");
        // Set after the first log call, so anything that reads getInstance before this point gets
        // null.
        instance = this;
        if (this.debugMode) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());
        }
        // Writes the default only when the key is absent, so a value the user has already saved is
        // never overwritten.
        if (getPreference("key_gcm_notification_switch") == null) {
            getSharedPreferences("omg_preference", MODE_PRIVATE).edit().putString("key_gcm_notification_switch", "value_on").commit();
            logInfo("onCreate", "getPreference(KEY_FUNC_GCM_NOTIFICATION_SWITCH)=" + getPreference("key_gcm_notification_switch"));
        }
        if (getPreference("key_liveview_hw_decode_switch") == null) {
            getSharedPreferences("omg_preference", MODE_PRIVATE).edit().putString("key_liveview_hw_decode_switch", "value_off").commit();
            logInfo("onCreate", "getPreference(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH)=" + getPreference("key_liveview_hw_decode_switch"));
        }
    }
}
