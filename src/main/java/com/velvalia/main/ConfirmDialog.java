/*
 * Builds one AlertDialog around a single inflated layout whose title, content, progress and button
 * widgets are set through chainable setters that return this. Every setter writes into
 * contentView. show2 then hides an empty title row and empty buttons, attaches the layout and
 * shows the dialog, so title and button setters belong before show2. Progress views start hidden
 * and are revealed by setProgress, setFraction, setPercentage and showLoading. A button click runs
 * its stored listener and then dismisses the dialog, unless that button was given both a listener
 * and dismiss false.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalia.app02hd.R;

public class ConfirmDialog implements DialogInterface.OnCancelListener {
	/**
	 * Read by the click handlers at click time, so calling a button setter again replaces the
	 * action and the earlier listener no longer fires.
	 */
	private View.OnClickListener rightListener;
	private View.OnClickListener leftListener;
	protected Activity activity;
	private AlertDialog dialog;
	/**
	 * The one inflated layout that every setter edits; it becomes the dialog's view only in show2.
	 */
	private View contentView;

	public ConfirmDialog(Activity activity) {
		this.activity = activity;
		// create builds the dialog without showing it, so the layout can still be filled in before
		// show2.
		this.dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
		// Inflated with no parent, so it stays unattached until show2 hands it to setView.
		this.contentView = this.dialog.getLayoutInflater().inflate(R.layout.dialog_normal, null);
		// The progress row and spinner start hidden, so a plain confirm dialog shows neither.
		hideProgressViews();
	}

	private boolean isFractionTextEmpty() {
		return ((TextView) contentView.findViewById(R.id.txvDownloadFileFraction)).getText().equals("");
	}

	/**
	 * Runs only from show2, so a title that was empty at that moment keeps its row hidden even if
	 * text is set later.
	 */
	private void hideTitleIfEmpty() {
		if (isTitleEmpty()) {
			((LinearLayout) this.contentView.findViewById(R.id.titleLayout)).setVisibility(View.GONE);
		}
	}

	/**
	 * Both buttons share one divider, so an empty left or right button removes the divider too,
	 * and a single visible button shows without a separator.
	 */
	private void hideLeftButtonIfEmpty() {
		Button leftButton = (Button) contentView.findViewById(R.id.leftButton);

		if (isLeftButtonTextEmpty()) {
			leftButton.setVisibility(View.GONE);

			contentView.findViewById(R.id.buttonDivider).setVisibility(View.GONE);
		}
	}

	private void hideRightButtonIfEmpty() {
		Button rightButton = (Button) this.contentView.findViewById(R.id.rightButton);

		if (isRightButtonTextEmpty()) {
			rightButton.setVisibility(View.GONE);

			contentView.findViewById(R.id.buttonDivider).setVisibility(View.GONE);
		}
	}

	private void hideProgressViews() {
		contentView.findViewById(R.id.linoutProgressBar).setVisibility(View.GONE);

		contentView.findViewById(R.id.pgb_circular).setVisibility(View.GONE);
	}

	private boolean isLeftButtonTextEmpty() {
		return ((Button) contentView.findViewById(R.id.leftButton)).getText().equals("");
	}

	private boolean isPercentageTextEmpty() {
		return ((TextView) contentView.findViewById(R.id.txvDownloadFilePercentage)).getText().equals("");
	}

	private boolean isRightButtonTextEmpty() {
		return ((Button) this.contentView.findViewById(R.id.rightButton)).getText().equals("");
	}

	private boolean isTitleEmpty() {
		TextView titleView = (TextView) this.contentView.findViewById(com.lorsatec.sdk.R.id.title);

		ImageView titleIconView = (ImageView) this.contentView.findViewById(R.id.titleIcon);

		// The title counts as empty only when its text is empty and the icon view has no
		// image (setTitleIcon).
		return titleView.getText().equals("") && titleIconView.getDrawable() == null;
	}

	private void updateButtonLayout() {
		boolean isLeftButtonEmpty = isLeftButtonTextEmpty();

		boolean isRightButtonEmpty = isRightButtonTextEmpty();

		// With no text on either button the whole bar disappears, which is what the loading dialog
		// in LanSearchController relies on.
		if (isLeftButtonEmpty && isRightButtonEmpty) {
			((LinearLayout) this.contentView.findViewById(R.id.buttonLayout)).setVisibility(View.GONE);
		} else {
			hideLeftButtonIfEmpty();
			hideRightButtonIfEmpty();

			// Lengths are read after the hide steps, and a hidden empty button still reports
			// length 0. For example, left empty (0) against right "OK" (2) takes the else branch
			// and stretches the hidden left button, leaving the visible right one unchanged.
			int leftTextLength = ((Button) this.contentView.findViewById(R.id.leftButton)).getText().length();
			int rightTextLength = ((Button) this.contentView.findViewById(R.id.rightButton)).getText().length();

			// The button with shorter text gets height MATCH_PARENT so it stretches to the
			// taller one. For example, left "Cancel" (6) against right "OK" (2) stretches the
			// right button. On a tie the left one stretches.
			if (leftTextLength > rightTextLength) {
				Button rightButton = (Button) contentView.findViewById(R.id.rightButton);

				ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();

				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

				// Writing the changed params back with setLayoutParams makes the button request a
				// new layout; changing the height field alone would not.
				rightButton.setLayoutParams(layoutParams);
			} else {
				Button leftButton = (Button) contentView.findViewById(R.id.leftButton);

				ViewGroup.LayoutParams layoutParams = leftButton.getLayoutParams();

				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

				leftButton.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * The spacer shows only when both percentage and fraction have text. After only
	 * setPercentage(40), the fraction is still empty, so the spacer goes and the fraction view is
	 * hidden, while "40%" stays because its text was set before this check.
	 */
	private void updateSpaceVisibility() {
		View space = contentView.findViewById(R.id.space);

		TextView percentageTextView = (TextView) contentView.findViewById(R.id.txvDownloadFilePercentage);

		TextView fractionTextView = (TextView) contentView.findViewById(R.id.txvDownloadFileFraction);

		if (!isPercentageTextEmpty() && !isFractionTextEmpty()) {
			space.setVisibility(View.VISIBLE);
		} else {
			space.setVisibility(View.GONE);
		}

		if (isPercentageTextEmpty()) {
			percentageTextView.setVisibility(View.GONE);
		}

		if (isFractionTextEmpty()) {
			fractionTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置dialog消失的回调函数
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.dialog.setOnDismissListener(onDismissListener);
	}

	/**
	 * Arguments are (total, current), the reverse order of setFraction. Showing progress also
	 * makes the dialog non-cancelable, so the back key cannot close it.
	 */
	public ConfirmDialog setProgress(int total, int current) {
		View linoutProgressBar = this.contentView.findViewById(R.id.linoutProgressBar);

		linoutProgressBar.setVisibility(View.VISIBLE);

		ProgressBar progressBar = (ProgressBar) this.contentView.findViewById(R.id.pgbDownloadFile);

		setCancelable(false);

		// Max is set before progress because ProgressBar clamps progress to the current max. With
		// setProgress(200, 150), applying progress first would clamp 150 to the default max of
		// 100.
		progressBar.setMax(total);
		progressBar.setProgress(current);

		return this;
	}

	/**
	 * setFraction(3, 10) shows "3/10". The view is made visible before updateSpaceVisibility,
	 * which would hide it again only if its text were empty.
	 */
	public ConfirmDialog setFraction(int current, int total) {
		TextView fractionTextView = (TextView) contentView.findViewById(R.id.txvDownloadFileFraction);

		fractionTextView.setVisibility(View.VISIBLE);

		fractionTextView.setText(current + "/" + total);

		updateSpaceVisibility();

		return this;
	}

	/**
	 * setPercentage(40) shows "40%"; the value is not range-checked, so 150 shows "150%".
	 */
	public ConfirmDialog setPercentage(int percentage) {
		TextView percentageTextView = (TextView) contentView.findViewById(R.id.txvDownloadFilePercentage);

		percentageTextView.setVisibility(View.VISIBLE);

		percentageTextView.setText(percentage + "%");

		updateSpaceVisibility();

		return this;
	}

	public ConfirmDialog setRightButton(CharSequence text, View.OnClickListener listener) {
		setRightButton(text, listener, true);
		return this;
	}

	public ConfirmDialog setRightButton(CharSequence text, View.OnClickListener listener, boolean dismiss) {
		this.rightListener = listener;

		Button rightButton = (Button) this.contentView.findViewById(R.id.rightButton);

		rightButton.setText(text);

		// The tag tells whether a click also dismisses the dialog
		rightButton.setTag(Boolean.valueOf((listener == null) || (dismiss)));

		// The listener runs first, so it still sees the dialog showing, and the dismiss decision
		// is read from the clicked view's tag.
		rightButton.setOnClickListener(v -> {
			if (ConfirmDialog.this.rightListener != null) {
				ConfirmDialog.this.rightListener.onClick(v);
			}

			if (((Boolean) v.getTag()).booleanValue()) {
				ConfirmDialog.this.dialog.dismiss();
			}
		});
		return this;
	}

	public ConfirmDialog setRightButtonEnabled(boolean enabled) {
		((Button) contentView.findViewById(R.id.rightButton)).setEnabled(enabled);

		return this;
	}

	/**
	 * The bar is removed only when hiding and the left button has no text. Otherwise the bar stays
	 * and only the right button is toggled; for example, left "Cancel" with visible false leaves
	 * just Cancel. show2 runs updateButtonLayout later, which can still hide the bar or an empty
	 * button.
	 */
	public ConfirmDialog setButtonLayoutVisible(boolean visible) {
		Button rightButton = (Button) this.contentView.findViewById(R.id.rightButton);

		LinearLayout buttonLayout = (LinearLayout) this.contentView.findViewById(R.id.buttonLayout);
		boolean isLeftButtonEmpty = isLeftButtonTextEmpty();
		if ((isLeftButtonEmpty) && (!visible)) {
			buttonLayout.setVisibility(View.GONE);
		} else {
			buttonLayout.setVisibility(View.VISIBLE);

			rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		return this;
	}

	/**
	 * Passing false leaves the spinner as it is; nothing here hides it again.
	 */
	public ConfirmDialog showLoading(boolean showLoading) {
		if (showLoading) {
			this.contentView.findViewById(R.id.pgb_circular).setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * An icon makes isTitleEmpty false, so show2 keeps the title row even when the title text is
	 * empty.
	 */
	public ConfirmDialog setTitleIcon(int resId) {
		((ImageView) this.contentView.findViewById(R.id.titleIcon)).setImageResource(resId);

		return this;
	}

	public ConfirmDialog setTitle(CharSequence title) {
		((TextView) this.contentView.findViewById(com.lorsatec.sdk.R.id.title)).setText(title);

		return this;
	}

	public ConfirmDialog show2() {
		// A finishing, destroyed or null activity skips everything and returns this unshown, so no
		// window is attached to an activity that is going away.
		if (!isActivityGone()) {
			hideTitleIfEmpty();

			updateButtonLayout();

			// setView comes before show because AlertDialog installs its layout when it is first
			// shown.
			this.dialog.setView(this.contentView);

			this.dialog.show();

			return this;
		} else return this;
	}

	public void dismiss() {
		// Dismissing is skipped for a gone activity once its windows were removed (the decor has no
		// parent then), as removing it again would throw; a finishing or destroying one still
		// takes its dialog down.
		if (isActivityGone() && this.dialog.getWindow().getDecorView().getParent() == null) {
			return;
		}

		this.dialog.dismiss();
	}

	/**
	 * Exposed so subclasses can inflate with the dialog's themed context and change window flags,
	 * as SecurityCodeDialog does.
	 */
	public LayoutInflater getLayoutInflater() {
		return this.dialog.getLayoutInflater();
	}

	public Window getWindow() {
		return this.dialog.getWindow();
	}

	protected boolean isActivityGone() {
		// A null activity counts as gone, so show2 never shows and dismiss goes through the decor
		// check.
		if(activity == null){
			return true;
		}
		return (this.activity.isDestroyed()) || (this.activity.isFinishing());
	}

	public boolean isDialogShowing() {
		return this.dialog.isShowing();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.e("hsc", "call onCancel");
		this.dialog.dismiss();
	}

	public ConfirmDialog setCancelable(boolean cancelable) {
		this.dialog.setCancelable(cancelable);

		return this;
	}

	public ConfirmDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		return this;
	}

	public ConfirmDialog setContent(CharSequence content) {
		TextView contentTextView = (TextView) this.contentView.findViewById(com.lorsatec.sdk.R.id.content);

		// findViewById yields null when the inflated layout has no view with that id, and the text
		// is then dropped.
		if (contentTextView != null) {
			contentTextView.setText(content);
		}

		return this;
	}

	/**
	 * The default content is hidden and the view fills the custom area.
	 * Each call adds another child.
	 */
	public ConfirmDialog setCustomContent(View view) {
		((LinearLayout) this.contentView.findViewById(R.id.contentLayout)).setVisibility(View.GONE);

		((FrameLayout) this.contentView.findViewById(R.id.customContent)).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return this;
	}

	public ConfirmDialog setContentView(View contentView) {
		((LinearLayout) this.contentView.findViewById(R.id.contentLayout)).setVisibility(View.GONE);
		// Shows at once and then replaces the whole window content with the given view, so the
		// title, buttons and the rest of contentView are not displayed. show must come first
		// because AlertDialog installs its own layout on first show, which would overwrite a
		// content view set earlier.
		this.dialog.show();
		this.dialog.setContentView(contentView);

		return this;
	}

	public ConfirmDialog setLeftButton(CharSequence text, android.view.View.OnClickListener listener) {
		setLeftButton(text, listener, true);
		return this;
	}

	public ConfirmDialog setLeftButton(CharSequence text, final android.view.View.OnClickListener listener, final boolean dismiss) {
		this.leftListener = listener;

		Button leftButton = (Button) this.contentView.findViewById(R.id.leftButton);

		leftButton.setText(text);

		// Same rule as the right button: a null listener always dismisses, so a bare Cancel closes
		// the dialog.
		leftButton.setTag(Boolean.valueOf(listener == null ? true : dismiss));

		leftButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (ConfirmDialog.this.leftListener != null) {
					ConfirmDialog.this.leftListener.onClick(v);
				}

				if (((Boolean) v.getTag()).booleanValue()) {
					ConfirmDialog.this.dialog.dismiss();
				}
			}
		});
		return this;
	}

	public ConfirmDialog setLeftButtonEnabled(boolean enabled) {
		Button leftButton = (Button) contentView.findViewById(R.id.leftButton);

		leftButton.setEnabled(enabled);

		return this;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		dialog.setOnCancelListener(onCancelListener);
	}

}
