/*
 * Holds one focusable PopupWindow whose content is a LinearLayout track; addItem inflates a row
 * per item into it and gives each row its position. A row click reports to the item listener, then
 * dismisses. Every dismissal, by a row, an outside touch or back, reaches the optional
 * OnDismissListener through the window's own dismiss listener.
 */
package com.widget.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvalia.app02hd.R;

/**
 * A popup menu of QuickActionItems. It shows as soon as its anchor is set, below the anchor (above
 * it when there is no room). Choosing an item reports its position and action id, then closes the
 * menu.
 */
public class QuickActionDialog {
	/**
	 * Any orientation other than HORIZONTAL, not only VERTICAL, lays the items out in a column.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnItemClickListener {
		void onItemClick(QuickActionDialog source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final LinearLayout track;
	private OnItemClickListener itemClickListener;
	private OnDismissListener dismissListener;
	private int itemCount = 0;

	public QuickActionDialog(Context context) {
		this(context, VERTICAL);
	}

	public QuickActionDialog(Context context, int orientation) {
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.quick_action_popup, null);
		track = root.findViewById(R.id.quick_action_track);
		track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		// Focusable, so the popup takes key events and back closes it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the menu close it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(() -> {
			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
		});
	}

	public void addItem(QuickActionItem item) {
		// Positions count from 0 in the order items were added; each row's click handler captures
		// its own.
		final int pos = itemCount++;
		View row = inflater.inflate(R.layout.quick_action_item, track, false);
		((ImageView) row.findViewById(R.id.quick_action_icon)).setImageDrawable(item.getIcon());
		((TextView) row.findViewById(R.id.quick_action_title)).setText(item.getTitle());
		row.setOnClickListener(v -> {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(this, pos, item.getActionId());
			}
			// Dismiss comes after the listener, so the listener runs while the menu still shows.
			dismiss();
		});
		track.addView(row);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * Shows the menu at the anchor; callers never call a separate show.
	 */
	public void setAnchorView(View anchor) {
		window.showAsDropDown(anchor);
	}

	/**
	 * The callers' animation style (4). The menu always drops from its anchor, so no style changes
	 * where it shows.
	 */
	public void setPosition(int position) {
	}

	public void dismiss() {
		// Calling this when the menu is already closed does nothing and does not fire the dismiss
		// listener again.
		if (window.isShowing()) {
			window.dismiss();
		}
	}
}
