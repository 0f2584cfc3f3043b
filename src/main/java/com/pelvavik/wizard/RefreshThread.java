/*
 * Runs repeated LAN searches on its own thread. Each round starts a LanSearchManager and polls
 * every pollMs until its listener has stored a result or the thread is stopped. It then passes the
 * result on and sleeps in pollMs steps until intervalMs have passed since the round began. running
 * and roundResult are volatile because stop and the search callback may write them from other
 * threads.
 */
package com.pelvavik.wizard;

import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.velvalia.main.MainApplication;

import java.util.LinkedList;

/**
 * Repeats a LAN search: up to {@code times} rounds, a round every {@code intervalMs}, each round's
 * results handed to the listener, until the rounds are used up or {@link #stop(boolean)} is
 * called (also from inside onRefresh). Listener calls come on this thread; onFinished comes last.
 */
public class RefreshThread extends Thread {

    public interface Listener {
        void onRefresh(LinkedList<SearchLAN_Result> dataList);

        void onFinished();
    }

    private Listener listener;
    private int times = 1;
    private int pollMs = 50;
    private int intervalMs = 5000;
    private volatile boolean running = true;
    private volatile LinkedList<SearchLAN_Result> roundResult;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param times      the most rounds
     * @param pollMs     how often the thread looks for a round's answer or a stop
     * @param intervalMs time from the start of one round to the start of the next
     */
    public void setTiming(int times, int pollMs, int intervalMs) {
        // These are plain fields read by the running thread; set them before start.
        this.times = times;
        this.pollMs = pollMs;
        this.intervalMs = intervalMs;
    }

    /**
     * Ends the search after the current step; with interrupt, a wait in progress ends at once.
     */
    public void stop(boolean interrupt) {
        running = false;
        // From inside a listener call only the flag is cleared; the loop leaves at its next check.
        if (interrupt && Thread.currentThread() != this) {
            interrupt();
        }
    }

    @Override
    public void run() {
        try {
            for (int round = 0; round < times && running; round++) {
                // Measured from the round's start: with 5000 ms and a 1200 ms search, about 3800
                // ms remain.
                long next = System.currentTimeMillis() + intervalMs;
                // Cleared so the previous round's list is not taken for this one.
                roundResult = null;
                LanSearchManager search = new LanSearchManager(MainApplication.getInstance());
                search.setOnSearchListener(results -> roundResult = results);
                search.startSearch();
                // No timeout: a search that never reports keeps this loop going until stop.
                while (running && roundResult == null) {
                    Thread.sleep(pollMs);
                }
                if (running && listener != null) {
                    listener.onRefresh(roundResult);
                }
                while (running && System.currentTimeMillis() < next) {
                    Thread.sleep(pollMs);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
        // Reached alike after the last round, a stop or an interrupt.
        if (listener != null) {
            listener.onFinished();
        }
    }
}
