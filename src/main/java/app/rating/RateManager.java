/*
 * Decides when the rating dialog should appear and shows it, keeping the launch count, stored app
 * version and prompt settings in RatePreferences. It is a process-wide singleton, configured by
 * chained setters that return this; text and store setters go to the shared RateDialogConfig.
 * getInstance must run before the static showIfNeeded, and setInstallVersion before recordLaunch,
 * so that an upgrade can be detected.
 */
package app.rating;

import android.app.Activity;
import android.content.Context;

public final class RateManager {
    private static RateManager instance;
    /**
     * Holds the application context, so the singleton does not keep an Activity alive.
     */
    private final Context appContext;
    private final RateDialogConfig rateConfig = new RateDialogConfig();
    private int launchThreshold = 10;
    private int promptInterval = 1;
    /**
     * installVersion is stored on each recordLaunch, while previousVersion is the stored value
     * taken by setInstallVersion; comparing the two detects an upgrade.
     */
    private int installVersion = 1;
    private int previousVersion = 1;
    private boolean forceShow = false;

    private RateManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Runs after recordLaunch has stored installVersion; for example a stored 3 followed by
     * setInstallVersion(4) compares 4 > 3.
     */
    private boolean isNewVersionInstalled() {
        return RatePreferences.getStoredVersion(this.appContext) > this.previousVersion;
    }

    private boolean isLaunchThresholdReached() {
        return RatePreferences.getLaunchCount(this.appContext) >= this.launchThreshold;
    }

    private boolean isPromptCountReached() {
        return RatePreferences.getLaunchCount(this.appContext) >= RatePreferences.getPromptInterval(this.appContext);
    }

    /**
     * Returns whether forceShow or shouldPrompt asks for the prompt, but alwaysShow shows the
     * dialog without changing that result; with 3 launches and threshold 10, alwaysShow true shows
     * the dialog and returns false. Reads instance directly, so it needs getInstance first.
     */
    public static boolean showIfNeeded(Activity activity, boolean alwaysShow) {
        RateManager manager = instance;
        boolean shouldShow;
        if (!manager.forceShow && !manager.shouldPrompt()) {
            shouldShow = false;
        } else {
            shouldShow = true;
        }

        if (shouldShow || alwaysShow) {
            instance.show(activity);
        }

        return shouldShow;
    }

    public static RateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RateManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }
        return instance;
    }

    public RateManager resetCounters() {
        RatePreferences.setRated(this.appContext, false);
        RatePreferences.clear(this.appContext);
        return this;
    }

    public void recordLaunch(boolean skipCount) {
        // The version and prompt interval are stored on every call, so the interval test in
        // shouldPrompt uses the value set before the latest recordLaunch.
        RatePreferences.setStoredVersion(this.appContext, this.installVersion);
        RatePreferences.setPromptInterval(this.appContext, this.promptInterval);
        // With skipCount true the version is still stored, but the launch count stays the same.
        if (!skipCount) {
            int launchCount = RatePreferences.getLaunchCount(this.appContext) + 1;
            RatePreferences.setLaunchCount(this.appContext, launchCount);
        }

        // The first launch only saves the first-launch mark; on later launches an upgrade resets
        // the rated flag and counters.
        if (RatePreferences.isFirstLaunch(this.appContext)) {
            RatePreferences.saveFirstLaunch(this.appContext);
        } else if (this.isNewVersionInstalled()) {
            this.resetCounters();
        }

    }

    public RateManager setCancelable(boolean cancelable) {
        this.rateConfig.setCancelable(cancelable);
        return this;
    }

    public RateManager setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
        return this;
    }

    public RateManager setLaunchThreshold(int launchThreshold) {
        this.launchThreshold = launchThreshold;
        return this;
    }

    public RateManager setMessageResId(int resId) {
        this.rateConfig.setMessageResId(resId);
        return this;
    }

    public RateManager setPromptInterval(int promptInterval) {
        this.promptInterval = promptInterval;
        return this;
    }

    public RateManager setStoreType(StoreType storeType) {
        this.rateConfig.setStoreType(storeType);
        return this;
    }

    public RateManager setNeutralTextResId(int resId) {
        this.rateConfig.setNeutralTextResId(resId);
        return this;
    }

    public RateManager setNegativeTextResId(int resId) {
        this.rateConfig.setNegativeTextResId(resId);
        return this;
    }

    public RateManager setPositiveTextResId(int resId) {
        this.rateConfig.setPositiveTextResId(resId);
        return this;
    }

    public RateManager setTitleResId(int resId) {
        this.rateConfig.setTitleResId(resId);
        return this;
    }

    public RateManager setInstallVersion(int version) {
        // Takes the version stored by the previous run before recordLaunch overwrites it.
        this.previousVersion = RatePreferences.getStoredVersion(this.appContext);
        this.installVersion = version;
        return this;
    }

    public boolean shouldPrompt() {
        if (RatePreferences.isPromptDisabled(this.appContext)) {
            return false;
        } else {
            // With the interval mode on, the launch count is compared to the stored interval;
            // otherwise it is compared to launchThreshold, and at the default 10 the tenth counted
            // launch qualifies.
            return RatePreferences.usePromptInterval(this.appContext) ? this.isPromptCountReached() : this.isLaunchThresholdReached();
        }
    }

    public void show(Activity activity) {
        // A finishing Activity gets no dialog; each call builds a new dialog from the shared
        // config.
        if (!activity.isFinishing()) {
            RateDialogFactory.buildDialog(activity, this.rateConfig).show2();
        }
    }


}
