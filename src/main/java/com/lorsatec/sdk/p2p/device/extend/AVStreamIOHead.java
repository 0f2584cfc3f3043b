/*
 * Parses a channel head from the start of the array into a payload size and a stream type.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The 4-byte head in front of every packet on a session channel: bytes 0-2 hold the size of what
 * follows (little-endian), byte 3 the stream type (1 auth, 2 video, 3 audio, 4 IO control, 5 file
 * data, 6 auth request).
 */
public class AVStreamIOHead {
    private int dataSize = 0;
    private int streamIOType = 0;

    public void setData(byte[] data) {
        // Builds the 24-bit size from three masked bytes, low byte first: bytes 10 00 01 give
        // 0x010010 = 65552.
        dataSize = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16;
        streamIOType = data[3] & 0xFF;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getStreamIOType() {
        return streamIOType;
    }
}
