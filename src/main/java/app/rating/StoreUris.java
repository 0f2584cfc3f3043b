/*
 * Builds store page URIs by appending a package name to fixed HTTPS prefixes for Google Play and
 * Amazon. It also tells whether a package is installed by asking the package manager for that
 * package's info.
 */
package app.rating;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Web addresses of an app's store page, which the store app or a browser opens.
 */
final class StoreUris {
    private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";
    private static final String AMAZON = "https://www.amazon.com/gp/mas/dl/android?p=";

    private StoreUris() {
    }

    static Uri googlePlayUri(String packageName) {
        return Uri.parse(GOOGLE_PLAY + packageName);
    }

    static Uri amazonUri(String packageName) {
        return Uri.parse(AMAZON + packageName);
    }

    static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup succeeds matters, and
            // NameNotFoundException means the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
