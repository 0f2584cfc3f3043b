/*
 * Builds a bar from a layout through chained setters and adds it over the activity's content only
 * on show. A static field records the bar on screen across all activities, so show first removes
 * any earlier bar and remove clears the field. With auto hide on, a delayed runnable on the main
 * thread removes the bar.
 */
package com.velvalia.ui.notice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalia.app02hd.R;

/**
 * A banner at the top of an activity's content with an icon, a title and a message. One shows at a
 * time: showing a new one removes the current one. It hides itself after a few seconds unless auto
 * hide is turned off, and takes taps only when click is enabled.
 */
public class NoticeBar {
	private static final long AUTO_HIDE_MS = 3000;
	private static NoticeBar current;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single Runnable instance, so remove cancels exactly the hide that show posted.
	 */
	private final Runnable hideRunnable = this::remove;
	private final ViewGroup parent;
	private final View view;
	private boolean clickEnabled = false;
	private boolean autoHide = true;
	private View.OnClickListener clickListener;

	private NoticeBar(Activity activity) {
		// The content view is a FrameLayout, which is why show uses FrameLayout params with top
		// gravity.
		parent = activity.findViewById(android.R.id.content);
		// Inflated against the parent for its layout params but not attached until show.
		view = activity.getLayoutInflater().inflate(R.layout.ui_notice_bar, parent, false);
	}

	public static NoticeBar make(Activity activity) {
		return new NoticeBar(activity);
	}

	public static boolean isCurrentShowing() {
		return current != null;
	}

	public static void dismissCurrent() {
		if (current != null) {
			current.remove();
		}
	}

	public NoticeBar setTitle(String title) {
		((TextView) view.findViewById(R.id.ui_notice_title)).setText(title);
		return this;
	}

	public NoticeBar setMessage(String message) {
		((TextView) view.findViewById(R.id.ui_notice_message)).setText(message);
		return this;
	}

	public NoticeBar useDefaultIcon() {
		((ImageView) view.findViewById(R.id.ui_notice_icon)).setImageResource(R.drawable.ui_notice_icon);
		return this;
	}

	public NoticeBar enableClick(boolean enable) {
		this.clickEnabled = enable;
		return this;
	}

	public NoticeBar enableAutoHide(boolean enable) {
		this.autoHide = enable;
		return this;
	}

	public NoticeBar setOnClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	public void show() {
		dismissCurrent();
		if (clickEnabled) {
			view.setOnClickListener(clickListener);
		}
		// A bar that is not clickable does not consume taps, so they reach the content under it.
		view.setClickable(clickEnabled);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		parent.addView(view, params);
		current = this;
		if (autoHide) {
			handler.postDelayed(hideRunnable, AUTO_HIDE_MS);
		}
	}

	private void remove() {
		handler.removeCallbacks(hideRunnable);
		parent.removeView(view);
		// Removing a bar that was already replaced leaves the newer bar recorded.
		if (current == this) {
			current = null;
		}
	}
}
