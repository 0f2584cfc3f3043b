/*
 * Replaces part of the native PPPP P2P library (libPPPP_API): one session between the app and a
 * device, carried over a loopback TCP socket instead of UDP hole punching or a relay. Both ends use
 * it: PPPP_APIs on the app side, the camera stand-in on the device side.
 *
 * On the socket each write is one frame: channel (1 byte), length (4 bytes, big-endian), data.
 * The reader thread sorts the frames into one byte queue per channel, so a channel is a byte
 * stream, as in the native library.
 */
package com.p2p.pppp_api;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class PPPP_Link {

    static final int CHANNELS = 8;

    private final Socket socket;
    private final DataOutputStream out;
    private final byte[][] queues = new byte[CHANNELS][];
    private final int[] counts = new int[CHANNELS];
    /* 0 while open, else the error that reads and writes return once the queues are empty */
    private volatile int state = 0;

    public PPPP_Link(Socket socket) throws IOException {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        for (int i = 0; i < CHANNELS; i++) queues[i] = new byte[4096];
        Thread reader = new Thread(() -> receive(in), "PPPP_Link-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void receive(DataInputStream in) {
        try {
            while (true) {
                int ch = in.readUnsignedByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (ch >= CHANNELS) continue;
                synchronized (this) {
                    int need = counts[ch] + data.length;
                    if (need > queues[ch].length) {
                        byte[] grown = new byte[Math.max(need, queues[ch].length * 2)];
                        System.arraycopy(queues[ch], 0, grown, 0, counts[ch]);
                        queues[ch] = grown;
                    }
                    System.arraycopy(data, 0, queues[ch], counts[ch], data.length);
                    counts[ch] = need;
                    notifyAll();
                }
            }
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                if (state == 0) state = PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_REMOTE;
                notifyAll();
            }
        }
    }

    /**
     * Reads size[0] bytes of channel ch into buf, waiting up to timeoutMs for them. size[0] is set
     * to the count read. Returns 0 when all came, else the bytes there are still read and the result
     * is ERROR_PPPP_TIME_OUT, or the close error once the session has ended.
     */
    public synchronized int read(int ch, byte[] buf, int[] size, int timeoutMs) {
        if (ch < 0 || ch >= CHANNELS) {
            size[0] = 0;
            return PPPP_APIs.ERROR_PPPP_INVALID_PARAMETER;
        }
        int want = Math.max(0, Math.min(size[0], buf.length));
        long end = System.currentTimeMillis() + timeoutMs;
        while (counts[ch] < want && state == 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) break;
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        int n = Math.min(want, counts[ch]);
        System.arraycopy(queues[ch], 0, buf, 0, n);
        System.arraycopy(queues[ch], n, queues[ch], 0, counts[ch] - n);
        counts[ch] -= n;
        size[0] = n;
        if (n == want) return PPPP_APIs.ERROR_PPPP_SUCCESSFUL;
        return state != 0 ? state : PPPP_APIs.ERROR_PPPP_TIME_OUT;
    }

    /** Sends len bytes of buf on channel ch; returns len, or the close error. */
    public int write(int ch, byte[] buf, int len) {
        if (state != 0) return state;
        if (ch < 0 || ch >= CHANNELS || len < 0 || len > buf.length) {
            return PPPP_APIs.ERROR_PPPP_INVALID_PARAMETER;
        }
        try {
            // The whole frame is on the socket before this returns, so a write blocks while the
            // socket is backed up. The native PPPP_Write queues the data in the channel's send
            // buffer and returns.
            synchronized (out) {
                out.writeByte(ch);
                out.writeInt(len);
                out.write(buf, 0, len);
                out.flush();
            }
            return len;
        } catch (IOException e) {
            synchronized (this) {
                if (state == 0) state = PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_REMOTE;
                notifyAll();
            }
            return state;
        }
    }

    /** Bytes waiting to be read on channel ch. */
    public synchronized int available(int ch) {
        return ch >= 0 && ch < CHANNELS ? counts[ch] : 0;
    }

    /** 0 while open, else the close error. */
    public int state() {
        return state;
    }

    /** Ends the session from this side; the other side's reads then end with CLOSED_REMOTE. */
    public void close() {
        synchronized (this) {
            if (state == 0) state = PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_CALLED;
            notifyAll();
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
