/*
 * Either wraps a device reply copied from an offset, or builds the progress form that
 * ThreadDownload passes to the listeners. getByte returns a copy, so callers cannot change the
 * bytes held here.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The playback and download reply (IO 8), 12 bytes: byte 0 the command (16 download starts,
 * 20 download ends, 19 cancelled; 0 and 4 start and end of ".mp4" files; 0x0F progress), byte 2
 * the percent done, bytes 4-11 the size: the file size in the device's reply (bytes 4-7), the
 * bytes received so far in the progress form built here.
 */
public class Ex_IOCTRLPlayRecordResp {
    public static final int LENGTH = 12;
    public static final byte CMD_PROGRESS = 0x0F;
    private final byte[] data = new byte[LENGTH];

    public Ex_IOCTRLPlayRecordResp(byte[] src, int offset) {
        // Copies at most 12 bytes; a shorter reply leaves the remaining bytes zero.
        System.arraycopy(src, offset, data, 0, Math.min(LENGTH, src.length - offset));
    }

    public Ex_IOCTRLPlayRecordResp(int percentage, long totalReceiveByte) {
        data[0] = CMD_PROGRESS;
        // Stored as a single byte; ThreadDownload caps it at 100.
        data[2] = (byte) percentage;
        System.arraycopy(Packet.longToByteArray_Little(totalReceiveByte), 0, data, 4, 8);
    }

    public byte getCmd() {
        return data[0];
    }

    public int getFileSize() {
        // Reads only bytes 4-7; in the progress form these hold the low half of the received
        // count.
        return Packet.byteArrayToInt_Little(data, 4);
    }

    public byte[] getByte() {
        return data.clone();
    }
}
