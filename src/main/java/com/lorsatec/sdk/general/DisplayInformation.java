/*
 * Reads display metrics and orientation from the context's resources; the pixel width is the width
 * in the current configuration.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size and orientation of the given context.
 */
public class DisplayInformation {

    public static DisplayMetrics geDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getWidthPixels(Context context) {
        return geDisplayMetrics(context).widthPixels;
    }

    public static boolean isPortrait(Context context) {
        // Any value that is not landscape, including an undefined orientation, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
