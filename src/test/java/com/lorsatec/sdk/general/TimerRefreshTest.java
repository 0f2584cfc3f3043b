/*
 * Checks that TimerRefresh, started from a worker thread, runs its callback on the main looper at
 * a fixed period and stops cleanly. The worker is joined before the looper is advanced, so
 * startTimer has returned before the test starts counting time.
 */
package com.lorsatec.sdk.general;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerRefreshTest {

    @Test
    public void startedFromAWorkerItTicksOnTheMainThreadUntilStopped() throws Exception {
        List<Thread> ticks = new ArrayList<>();
        TimerRefresh timer = new TimerRefresh(() -> ticks.add(Thread.currentThread()));
        Thread worker = new Thread(() -> timer.startTimer(1000));
        worker.start();
        worker.join();

        // With a 1000 ms period nothing runs by 999 ms. Advancing to 3000 ms in total gives ticks
        // at 1000, 2000 and 3000, three in all.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, ticks.size());
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks.size());
        assertEquals(Looper.getMainLooper().getThread(), ticks.get(0));

        timer.stopTimer();
        // Five more seconds would give five more ticks if the timer were still running, so the
        // count must stay at 3.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks.size());
    }
}
