/*
 * Checks that a SeekArc with max 10 sets its progress from the angle of a touch and reports
 * listener calls in order. Each callback is logged to events, with progress tagged as coming from
 * the user or from code, so one comparison checks both the values and their order.
 */
package com.velvalia.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekArcTest {
    private final List<String> events = new ArrayList<>();

    private void touch(SeekArc arc, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void touchSetsProgressFromItsAngleAndReportsStartAndStop() {
        SeekArc arc = new SeekArc(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(arc);
        // A 200 by 200 frame puts the centre at (100, 100), so the two touches below lie straight
        // above it and straight to its right.
        arc.layout(0, 0, 200, 200);
        arc.setMax(10);
        arc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                events.add(progress + (fromUser ? " user" : " code"));
            }
            public void onStopTrackingTouch(SeekArc seekArc) {
                events.add("stop " + seekArc.getProgress());
            }
            public void onStartTrackingTouch(SeekArc seekArc) {
                events.add("start");
            }
        });

        touch(arc, MotionEvent.ACTION_DOWN, 100, 20);   // top: half way round the arc
        touch(arc, MotionEvent.ACTION_UP, 180, 100);    // right: 225 of 270 degrees
        arc.setProgress(12);                            // clamped to max
        // Expected: the down gives start and 5, and the up gives 8 (225 / 270 × 10 = 8.33) then
        // stop. setProgress(12) arrives as 10 with fromUser false.
        assertEquals(List.of("start", "5 user", "8 user", "stop 8", "10 code"), events);
        assertEquals(10, arc.getProgress());
    }
}
