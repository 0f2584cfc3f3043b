/*
 * A countdown wait dialog that drops its callback argument and ignores the countdown stopping;
 * only the context, duration and title reach the parent.
 */
package com.velvalia.main;

import android.content.Context;

class AdvancedSettingValueDialog extends CountdownWaitDialog {

    AdvancedSettingValueDialog(AdvancedSettingCallback act, Context context, int milliseconds, int resourceTitleId) {
        super(context, milliseconds, resourceTitleId);
    }

    @Override
    public void onCountdownStopped() {

    }
}
