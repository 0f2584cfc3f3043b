/*
 * Shows firmware-upload progress with a per-second countdown and an OK button that closes the
 * dialog at any time. The constructor posts the first tick and writes the initial text. run
 * decrements the count; at zero it holds the count at 0 and relabels the button with the finish
 * string. Ticking continues each interval until onStop removes the pending callback.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvalia.app02hd.R;

public class FirmwareUploadDialog extends AlertDialog implements Runnable{
    protected int remainingSeconds = 300;
    protected TextView tipText;
    TickHandler handler = new TickHandler();
    public Button okButton;
    private int intervalMs = 1000;
    private Context context;
    /**
     * Zeroes the count and dismisses; dismissing leads to onStop, which cancels the pending tick.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            remainingSeconds = 0;
            dismiss();
        }
    };

    /**
     * Empty subclass; the no-argument Handler constructor binds it to the Looper of the thread
     * that creates the dialog.
     */
    class TickHandler extends Handler{}

    public FirmwareUploadDialog(Context context, int remaining_seconds, int messageResId)
    {
        super(context);
        this.context = context;
        remainingSeconds = remaining_seconds;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dlg_wait_firmware2, null);
        setView(view);
        okButton = (Button)view.findViewById(R.id.btn_OK);
        okButton.setOnClickListener(closeClickListener);
        tipText = (TextView) view.findViewById(R.id.text_tip);
        scheduleTick(1000);
        String currentWord = context.getString(R.string.FWUploadOK) + "\n" +
                context.getString(R.string.startUpgradeFW) + "\n" +
                context.getString(R.string.PressSkipOrFinishToContinue);
        // The combined text serves as the format string, so any placeholder in these resources
        // receives remainingSeconds.
        String formatWord = String.format("%s\n%s", this.context.getString(R.string.UploadFW), currentWord);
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

    @Override
    protected void onStop() {
        stopCountdown();
        super.onStop();
    }

    @Override
    public void run() {
        remainingSeconds--;
        // Clamped at 0, so each later tick's decrement to -1 is pulled back and the count never
        // goes negative.
        if (remainingSeconds <= 0)
        {
            remainingSeconds = 0;
            String currentWord = context.getString(R.string.FWUploadOK) + "\n" +
                    context.getString(R.string.startUpgradeFW) + "\n" +
                    context.getString(R.string.PressSkipOrFinishToContinue);
            String formatWord = String.format("%s\n%s", this.context.getString(R.string.finish), currentWord);
            String msg = String.format(formatWord, remainingSeconds);
            tipText.setText(msg);
            okButton.setText(context.getString(R.string.finish));
        }

        // Reposts on every tick, including after zero, so only onStop's removeCallbacks ends the
        // loop.
        handler.postDelayed(this, intervalMs);
        String currentWord = context.getString(R.string.FWUploadOK) + "\n" +
                context.getString(R.string.startUpgradeFW) + "\n" +
                context.getString(R.string.PressSkipOrFinishToContinue);
        String formatWord = String.format("%s\n%s", currentWord, this.context.getText(R.string.tips_wait_time).toString());
        String msg = String.format(formatWord, remainingSeconds);
        tipText.setText(msg);

    }
}
