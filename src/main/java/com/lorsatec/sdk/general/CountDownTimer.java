package com.lorsatec.sdk.general;

/**
 * A count-down on the looper of the thread that builds it: onTick every interval until the total
 * has passed, then onFinish. Hands on to android.os.CountDownTimer; start() hands back this timer.
 */
public abstract class CountDownTimer {
    private final android.os.CountDownTimer timer;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        timer = new android.os.CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CountDownTimer.this.onFinish();
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final CountDownTimer start() {
        timer.start();
        return this;
    }

    public final void cancel() {
        timer.cancel();
    }
}
