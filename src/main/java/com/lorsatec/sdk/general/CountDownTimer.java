package com.lorsatec.sdk.general;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down on the looper of the thread that builds it (the main looper when that thread has
 * none): onTick every interval until the total has passed, then onFinish. start() hands back the
 * timer itself, and cancel() may be called from inside onTick.
 */
public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countdownInterval;
    private final Handler handler;
    private long stopTimeInFuture;
    private boolean cancelled = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    onTick(millisLeft);
                    if (!cancelled) {
                        handler.postDelayed(this, Math.min(millisLeft, countdownInterval));
                    }
                }
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized CountDownTimer start() {
        cancelled = false;
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }
}
