/*
 * Holds the texts, store choice, cancel flag and optional custom view for the rating dialog.
 * RateManager's chained setters fill it, and RateDialogFactory reads it when it builds the dialog.
 * Every method first logs a debug message under the class name.
 */
package app.rating;

import android.content.Context;
import android.util.Log;
import android.view.View;

final class RateDialogConfig {
    private String tag = RateDialogConfig.class.getSimpleName();
    private int titleResId;
    /**
     * No method here assigns showTitle, so shouldShowTitle returns true for every instance.
     */
    private boolean showTitle = true;
    private int messageResId;
    /**
     * Defaults to false; RateDialogFactory passes this flag to the dialog's setCancelable.
     */
    private boolean cancelable = false;
    private StoreType storeType = StoreType.GOOGLEPLAY;
    private int positiveResId;
    private int neutralResId;
    /**
     * When null, RateDialogFactory adds no custom content to the dialog.
     */
    private View view;
    private String titleText = null;
    private String messageText = null;
    private String positiveText = null;
    private String neutralText = null;

    public StoreType getStoreType() {
        Log.d(this.tag, "getStoreType: ");
        return this.storeType;
    }

    public String getTitleText(Context context) {
        Log.d(this.tag, "getTitleText: ");
        // A text string wins over the resource id, and the other three text getters follow the
        // same rule; with neither set the id stays 0, and Context.getString(0) throws
        // Resources.NotFoundException.
        return this.titleText == null ? context.getString(this.titleResId) : this.titleText;
    }

    public String getMessageText(Context context) {
        Log.d(this.tag, "getMessageText: ");
        return this.messageText == null ? context.getString(this.messageResId) : this.messageText;
    }

    public String getPositiveText(Context context) {
        Log.d(this.tag, "getPositiveText: ");
        return this.positiveText == null ? context.getString(this.positiveResId) : this.positiveText;
    }

    public String getNeutralText(Context context) {
        Log.d(this.tag, "getNeutralText: ");
        return this.neutralText == null ? context.getString(this.neutralResId) : this.neutralText;
    }

    public View getView() {
        Log.d(this.tag, "getView: ");
        return this.view;
    }

    public boolean isCancelable() {
        Log.d(this.tag, "getCancelable: ");
        return this.cancelable;
    }

    public void setMessageResId(int resId) {
        Log.d(this.tag, "setMessageResId: ");
        this.messageResId = resId;
    }

    public void setNegativeTextResId(int resId) {
        Log.d(this.tag, "setTextNegativeResId: ");
    }

    public void setCancelable(boolean cancelable) {
        Log.d(this.tag, "setCancelable: ");
        this.cancelable = cancelable;
    }

    public void setStoreType(StoreType storeType) {
        Log.d(this.tag, "setStoreType: ");
        this.storeType = storeType;
    }

    public void setNeutralTextResId(int resId) {
        Log.d(this.tag, "setTextNeutralResId: ");
        this.neutralResId = resId;
    }

    public void setPositiveTextResId(int resId) {
        Log.d(this.tag, "setTextPositiveResId: ");
        this.positiveResId = resId;
    }

    public void setTitleResId(int resId) {
        Log.d(this.tag, "setTitleResId: ");
        this.titleResId = resId;
    }

    public boolean shouldShowTitle() {
        Log.d(this.tag, "shouldShowTitle: ");
        return this.showTitle;
    }
}
