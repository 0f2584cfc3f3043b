/*
 * Abstract wait dialog that counts down from a given number of seconds, rewrites its message each
 * second and dismisses itself at zero. The constructor posts the first tick; run decrements and
 * reposts itself. onStop cancels the pending tick before calling the subclass's
 * onCountdownStopped.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvalia.app02hd.R;

public abstract class CountdownWaitDialog extends AlertDialog implements Runnable{
    private Context context;
    protected int remainingSeconds = 30;
    protected int messageResId = 0;
    protected TextView tipText;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * dialog, so construction must happen on a thread with a Looper.
     */
    TickHandler handler = new TickHandler();
    private int intervalMs = 1000;

    class TickHandler extends Handler{}

    public CountdownWaitDialog(Context context, int remaining_seconds, int messageResId) {
        super(context);

        this.context = context;
        remainingSeconds = remaining_seconds;
        this.messageResId = messageResId;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dlg_wait, null);
        setView(view);
        tipText = (TextView) view.findViewById(R.id.text_tip);
        scheduleTick(1000);
        // The joined text is itself used as the format string, so a placeholder in either resource
        // receives remainingSeconds; with 30 seconds the first text shows 30.
        String formatWord = String.format("%s\n%s", this.context.getText(this.messageResId).toString(), this.context.getText(R.string.tips_wait_time).toString());
        String msg = String.format(formatWord, remainingSeconds);
        tipText.setText(msg);
    }

    protected void scheduleTick(int unitTimeMs) {
        intervalMs = unitTimeMs;
        handler.postDelayed(this, unitTimeMs);
    }

    protected void stopCountdown() {
        remainingSeconds = 100;
        handler.removeCallbacks(this);
    }

    public abstract void onCountdownStopped();

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Cancels the tick first so run cannot fire after the subclass callback.
        // onCountdownStopped runs on every stop, not only when the count reaches zero.
        stopCountdown();
        onCountdownStopped();
        super.onStop();
    }

    @Override
    public void run() {
        remainingSeconds--;
        // With 30 seconds, the 30th tick brings the count to 0 and dismisses, about 30 seconds
        // after construction.
        if (remainingSeconds <= 0) {
            dismiss();
        } else {
            handler.postDelayed(this, intervalMs);
            String formatWord = String.format("%s\n%s", this.context.getText(this.messageResId).toString(), this.context.getText(R.string.tips_wait_time).toString());
            String msg = String.format(formatWord, remainingSeconds);
            tipText.setText(msg);
        }
    }
}
