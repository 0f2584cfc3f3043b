/*
 * Wait dialog with an optional message, title or hidden progress bar that closes itself after a
 * given number of one-second ticks. Each of the three constructors inflates the same layout, fills
 * in the optional parts and posts the first tick. run decrements and reposts until zero, then
 * dismisses, and onStop cancels any pending tick.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalia.app02hd.R;

public class LoadingDialog extends AlertDialog implements Runnable{
    protected int remainingSeconds = 30;
    TickHandler handler = new TickHandler();
    protected TextView messageText;
    private int intervalMs = 1000;

    class TickHandler extends Handler{}

    public LoadingDialog(Context context, int remaining_seconds, Integer messageResId, Integer titleResId) {
        super(context);
        remainingSeconds = remaining_seconds;
        messageResId.intValue();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dlgwait, null);
        // The title is set only when a resource id is given; a null title skips setTitle.
        if (titleResId != null)
            setTitle(titleResId.intValue());
        setView(view);
        // The message view is looked up only when there is a message id; otherwise messageText
        // stays null.
        if (messageResId != null) {
            messageText = (TextView) view.findViewById(R.id.text_tip);
            messageText.setText(messageResId.intValue());
        }
        // The first tick comes one second after construction. With remaining_seconds 5 the dialog
        // dismisses about five seconds later, counted from construction rather than from show.
        scheduleTick(1000);
    }
    public LoadingDialog(Context context, int remaining_seconds, Integer messageResId, boolean isShowProgress)
    {
        super(context);
        remainingSeconds = remaining_seconds;
        messageResId.intValue();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dlgwait, null);
        setView(view);
        if (messageResId != null) {
            messageText = (TextView) view.findViewById(R.id.text_tip);
            messageText.setText(messageResId.intValue());
        }
        // False hides the progress bar with GONE, so it takes no space; true leaves the layout's
        // own visibility.
        if (isShowProgress == false)
        {
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
        }
        scheduleTick(1000);
    }

    public LoadingDialog(Context context, int remaining_seconds, Integer messageResId)
    {
        super(context);
        remainingSeconds = remaining_seconds;
        messageResId.intValue();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dlgwait, null);
        setView(view);
        if (messageResId != null) {
            messageText = (TextView) view.findViewById(R.id.text_tip);
            messageText.setText(messageResId.intValue());
        }
        scheduleTick(1000);
    }

    protected void scheduleTick(int unitTimeMs) {
        intervalMs = unitTimeMs;
        handler.postDelayed(this, unitTimeMs);
    }

    /**
     * Removing the callbacks ends the tick loop; onStop calls this so no tick runs after the
     * dialog stops.
     */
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
        if (remainingSeconds <= 0) {
            dismiss();
        } else {
            handler.postDelayed(this, intervalMs);
        }
    }
}
