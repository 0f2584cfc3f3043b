/*
 * A WaitingDialog that opens with an empty message, for the caller to fill in later through
 * setMessage.
 */
package com.velvalia.ui;

import android.app.Activity;

/**
 * The wait dialog shown while a camera updates its firmware, with a title above the message.
 */
public class FirmwareProgressDialog extends WaitingDialog {

	public FirmwareProgressDialog(Activity activity) {
		super(activity, "");
	}
}
