/*
 * Shows the given text in a short-duration toast, using the caller's context.
 */
package com.velvalia.main;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
