/*
 * Holds one row's id, icon and title resources, plus the optional parts the adapter draws: a
 * button text resource, a switch with its checked state, and whether a tap may move the highlight
 * to the row. The button and switch are both absent at first. Once set through setButtonTextResId
 * or enableSwitch, neither can be removed again, and enableSwitch always makes the switch visible.
 */
package app.advancedsetting;

/**
 * An advanced setting item.
 */
public class SettingItem {
    private Integer id;
    private Integer iconResId;
    private Integer titleResId;
    private Integer buttonTextResId = null;
    private Boolean selectable = false;
    private Boolean switchVisible = false;
    private Boolean switchChecked = false;

    public SettingItem(Integer id,
                       Integer iconResId,
                       Integer titleResId,
                       boolean selectable) {
        this.id = id;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.selectable = selectable;
    }

    public Integer getButtonTextResId() {
        return buttonTextResId;
    }

    public boolean isSwitchChecked() {
        return this.switchChecked;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getTitleResId() {
        return titleResId;
    }

    public boolean hasButtonText() {
        return buttonTextResId != null;
    }

    public boolean isSwitchVisible() {
        return switchVisible;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setButtonTextResId(int resId) {
        buttonTextResId = resId;
    }

    public void enableSwitch(boolean checked) {
        switchVisible = true;
        this.switchChecked = checked;
    }
}
