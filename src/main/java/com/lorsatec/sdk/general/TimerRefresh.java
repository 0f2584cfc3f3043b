/*
 * Repeats a callback on the main looper by reposting one Runnable. Each tick schedules the next
 * before calling the listener, so the listener's run time does not delay the following tick, and a
 * stopTimer call from inside the listener cancels the repost.
 */
package com.lorsatec.sdk.general;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer that calls its listener on the main thread, so the listener may touch views.
 */
public class TimerRefresh {

    public interface IUpdate {
        void onTimerUpdate();
    }

    private final IUpdate listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, intervalMs);
            listener.onTimerUpdate();
        }
    };

    public TimerRefresh(IUpdate listener) {
        this.listener = listener;
    }

    /** Calls back every intervalMs, the first time after one interval; a running timer restarts. */
    public void startTimer(int intervalMs) {
        // Removing any pending tick first keeps two repost chains from running at once.
        stopTimer();
        this.intervalMs = intervalMs;
        handler.postDelayed(tick, intervalMs);
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
    }
}
