/*
 * Holds a header's title resource and its items in insertion order, which is the order the adapter
 * shows them. The constructor keeps only the title and starts an empty list.
 */
package app.advancedsetting;

import java.util.ArrayList;
import java.util.List;

/**
 * A group with title and children
 */
public class SettingGroup {
    Integer titleResId;

    List<SettingItem> children;

    public SettingGroup(Integer id, Integer childCount, Integer titleResId) {
        this.titleResId = titleResId;
        children = new ArrayList<SettingItem>();
    }

    public void addChild(SettingItem settingItem) {
        children.add(settingItem);
    }

    public SettingItem getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Integer getTitleResId() {
        return titleResId;
    }
}
