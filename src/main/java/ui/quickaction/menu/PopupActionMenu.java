/*
 * Each method forwards to QuickActionDialog: items to addItem, show to setAnchorView, the
 * animation style to setPosition.
 */
package ui.quickaction.menu;

import android.content.Context;
import android.view.View;

import com.widget.quickaction.QuickActionDialog;

/**
 * The live views' popup menu (PTZ presets): a QuickActionDialog under the names those screens use.
 */
public class PopupActionMenu extends QuickActionDialog {

	public interface OnActionItemClickListener {
		void onItemClick(PopupActionMenu source, int pos, int actionId);
	}

	public PopupActionMenu(Context context, int orientation) {
		super(context, orientation);
	}

	public void addActionItem(PopupActionItem item) {
		addItem(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		// The wrapper reports this menu as the source, typed as PopupActionMenu, in place of the
		// QuickActionDialog the base class passes.
		setOnItemClickListener((source, pos, actionId) -> listener.onItemClick(this, pos, actionId));
	}

	public void show(View anchor) {
		setAnchorView(anchor);
	}

	public void setAnimStyle(int style) {
		setPosition(style);
	}
}
