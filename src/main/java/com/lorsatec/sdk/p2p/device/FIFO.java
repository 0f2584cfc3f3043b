/*
 * Receive threads call addLast and consumers poll with removeHead. Every method locks the
 * instance, so the list and the counters change together. The byte total grows with every packet
 * until removeAll resets it. The rate is measured in one-second windows on the monotonic clock:
 * the first packet after a window ends closes it, stores that window's count as fps, and starts a
 * new window.
 */
package com.lorsatec.sdk.p2p.device;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * A thread-safe queue of stream packets. addLast copies the bytes, because the receive threads
 * reuse their buffers. It also counts the bytes taken in and the packets taken in per second.
 */
public class FIFO {
    private final LinkedList<byte[]> packets = new LinkedList<>();
    private long totalReceiveByte = 0;
    private long secondStart = 0;
    private int countThisSecond = 0;
    private int fps = 0;

    public synchronized void addLast(int streamType, byte[] buf, int len) {
        // copyOf with len keeps only the valid bytes: a 1024-byte buffer holding 200 gives a
        // 200-byte packet.
        packets.addLast(Arrays.copyOf(buf, len));
        totalReceiveByte += len;
        long now = System.nanoTime() / 1000000;
        // For example, packets at 0, 300 and 700 ms and then at 1100 ms: the fourth packet closes
        // the window with a count of 3, so fps becomes 3. A gap of 2000 ms or more sets fps to 0
        // instead.
        if (now - secondStart >= 1000) {
            fps = now - secondStart < 2000 ? countThisSecond : 0;
            secondStart = now;
            countThisSecond = 0;
        }
        countThisSecond++;
    }

    /**
     * The oldest packet, or null when the queue is empty.
     */
    public synchronized byte[] removeHead() {
        return packets.pollFirst();
    }

    /**
     * Drops the count oldest packets (all of them when fewer are queued).
     */
    public synchronized void removeRemainCount(int count) {
        for (int i = 0; i < count && !packets.isEmpty(); i++) {
            packets.removeFirst();
        }
    }

    /**
     * Empties the queue and starts the byte count again.
     */
    public synchronized void removeAll() {
        packets.clear();
        totalReceiveByte = 0;
    }

    public synchronized int getNum() {
        return packets.size();
    }

    public synchronized boolean isEmpty() {
        return packets.isEmpty();
    }

    /**
     * Packets taken in during the last whole second (0 after a pause of a second or more).
     */
    public synchronized int getFPS() {
        return fps;
    }

    public synchronized long getTotalReceiveByte() {
        return totalReceiveByte;
    }
}
