/*
 * Shows a fixed firmware-wait layout and dismisses itself after the given number of one-second
 * ticks. The constructor posts the first tick; run decrements and reposts until the count reaches
 * zero, and onStop cancels any pending tick.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.velvalia.app02hd.R;

public class FirmwareWaitDialog extends AlertDialog implements Runnable{
    protected int remainingSeconds = 30;
    TickHandler handler = new TickHandler();
    private int intervalMs = 1000;

    class TickHandler extends Handler{}

    public FirmwareWaitDialog(Context context, int remaining_seconds, int messageResId)
    {
        super(context);
        remainingSeconds = remaining_seconds;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dlg_wait_firmware, null);
        setView(view);
        scheduleTick(1000);
    }

    protected void scheduleTick(int unitTimeMs) {
        intervalMs = unitTimeMs;
        handler.postDelayed(this, unitTimeMs);
    }

    protected void stopCountdown() {
        remainingSeconds = 100;
        handler.removeCallbacks(this);
    }

    @Override
    protected void onStop() {
        stopCountdown();
        super.onStop();
    }

    @Override
    public void run() {
        remainingSeconds--;
        // A starting count of 0 or less still waits one tick, because the first check comes after
        // the first decrement.
        if (remainingSeconds <= 0) {
            dismiss();
        } else {
            handler.postDelayed(this, intervalMs);
        }
    }
}
