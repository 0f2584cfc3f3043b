/*
 * Writes one debug log line naming the closed activity's class without its package.
 */
package common.util;

import android.app.Activity;
import android.util.Log;

/**
 * Notes in the log which screens are closed.
 */
public final class ActivityTracker {
	private static final String TAG = "ActivityTracker";

	private ActivityTracker() {
	}

	public static void onActivityClosed(Activity activity) {
		Log.d(TAG, "closed " + activity.getClass().getSimpleName());
	}
}
