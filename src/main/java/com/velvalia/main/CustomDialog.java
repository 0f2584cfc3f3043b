/*
 * Adds only a constructor, and all of its behaviour comes from ConfirmDialog.
 */
package com.velvalia.main;

import android.app.Activity;

/**
 * The name most screens use for ConfirmDialog: the same dialog and API (show2 to show it).
 */
public class CustomDialog extends ConfirmDialog {

	public CustomDialog(Activity activity) {
		super(activity);
	}
}
