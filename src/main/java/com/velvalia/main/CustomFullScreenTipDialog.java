/*
 * A themed dialog whose whole content is one tip view, dismissed by tapping it.
 */
package com.velvalia.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.velvalia.app02hd.R;

/**
 * A full-screen tip over the live view, shown once: how to move a PTZ camera. A tap anywhere closes
 * it.
 */
public class CustomFullScreenTipDialog extends Dialog {

	public CustomFullScreenTipDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_full_screen_tip);
		// The listener sits on the root tip view, so a tap anywhere on the tip closes the dialog.
		findViewById(R.id.ui_full_screen_tip).setOnClickListener(v -> dismiss());
	}
}
