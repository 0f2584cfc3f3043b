/*
 * Builds ACTION_VIEW intents for this app's own store listing, turning the package name from the
 * given Context into an Amazon or Google Play URI through StoreUris.
 */
package app.rating;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class StoreIntents {
    private static final String TAG = "StoreIntents";

    public static Intent createAmazonIntent(Context context) {
        Log.d(TAG, "createIntentForAmazonAppStore: ");
        String packageName = context.getPackageName();
        return new Intent(Intent.ACTION_VIEW, StoreUris.amazonUri(packageName));
    }

    public static Intent createGooglePlayIntent(Context context) {
        Log.d(TAG, "createIntentForGooglePlay: ");
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, StoreUris.googlePlayUri(packageName));
        // The intent is pinned to the Play Store app only when it is installed; otherwise any app
        // that handles the URI may open it.
        if (StoreUris.isPackageInstalled(context, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }

        return intent;
    }
}
