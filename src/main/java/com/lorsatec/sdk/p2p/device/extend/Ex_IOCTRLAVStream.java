/*
 * Holds a channel and two small values and serialises them into the request payload; bytes 6 and 7
 * always stay zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The 8-byte payload of the stream start and stop requests (IO 1-4, 19, 20, 41): bytes 0-3 the
 * camera index (or the talk direction), byte 4 and byte 5 two more values (quality and mode, or the
 * frame rate and two timers of IO 1 from sendIOCtrl_PlayVideo).
 */
public class Ex_IOCTRLAVStream {
    private final int channel;
    private final int value1;
    private final int value2;

    public Ex_IOCTRLAVStream(int channel) {
        // For requests that need only the channel; both extra bytes are sent as zero.
        this(channel, 0, 0);
    }

    public Ex_IOCTRLAVStream(int channel, int value1, int value2) {
        this.channel = channel;
        this.value1 = value1;
        this.value2 = value2;
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, bytes, 0, 4);
        // Only the low byte of each value is kept: 300 becomes 44.
        bytes[4] = (byte) value1;
        bytes[5] = (byte) value2;
        return bytes;
    }
}
