/*
 * A QuickActionItem with no additions, the type PopupActionMenu.addActionItem accepts.
 */
package ui.quickaction.menu;

import android.graphics.drawable.Drawable;

import com.widget.quickaction.QuickActionItem;

/**
 * An entry of a PopupActionMenu.
 */
public class PopupActionItem extends QuickActionItem {

	public PopupActionItem(int actionId, String title, Drawable icon) {
		super(actionId, title, icon);
	}
}
