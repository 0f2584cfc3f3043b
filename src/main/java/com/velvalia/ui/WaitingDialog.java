/*
 * Builds an AlertDialog around a custom spinner layout and keeps its text view, so the message can
 * change while the dialog shows.
 */
package com.velvalia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velvalia.app02hd.R;

/**
 * A wait dialog: a spinner and a message, closed by the code that opened it (back does not close
 * it).
 */
public class WaitingDialog extends AlertDialog {
	private final TextView messageView;

	public WaitingDialog(Activity activity, String message) {
		super(activity);
		View view = getLayoutInflater().inflate(R.layout.dlg_wait, null);
		messageView = view.findViewById(R.id.text_tip);
		messageView.setText(message);
		setView(view);
		setCancelable(false);
	}

	/**
	 * Writes to the custom layout's text view rather than AlertDialog's own message area.
	 */
	@Override
	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}
}
