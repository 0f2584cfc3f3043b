/*
 * Adds no state or behaviour of its own; it passes the id, title and icon to QuickActionItem
 * unchanged.
 */
package com.quickaction.widget;

import android.graphics.drawable.Drawable;

import com.widget.quickaction.QuickActionItem;

/**
 * An item that QuickActionProvider adds to the quick-action menu (a product manual).
 */
public class QuickActionExtraItem extends QuickActionItem {

	public QuickActionExtraItem(int actionId, String title, Drawable icon) {
		super(actionId, title, icon);
	}
}
