/*
 * Holds the OSD bytes, either built from values or copied from a reply by setData, and reads every
 * field from that one buffer. getBytes returns a copy for sending.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The time stamp drawn on the picture (OSD): set (IO 112), query (IO 114) and reply (IO 115),
 * 8 bytes: byte 0 shown, 1 position (0 top left, 2 top right, 3 bottom left, 5 bottom right),
 * 2 background colour, 3 font colour, 4 date format (see getOsdFormatString).
 */
public class Ex_IOCTRLTimestamp {
    public static final int LENGTH = 8;
    private static final String[] OSD_FORMATS = {"YYYY/MM/DD hh:mm:ss", "MM/DD/YYYY hh:mm:ss", "DD/MM/YYYY hh:mm:ss"};
    private final byte[] data = new byte[LENGTH];

    /**
     * Leaves every byte zero: OSD off, position 0, format 0.
     */
    public Ex_IOCTRLTimestamp() {
    }

    public Ex_IOCTRLTimestamp(boolean osdEnable, int position, int boardColor, int fontColor, int osdFormat) {
        data[0] = (byte) (osdEnable ? 1 : 0);
        data[1] = (byte) position;
        data[2] = (byte) boardColor;
        data[3] = (byte) fontColor;
        data[4] = (byte) osdFormat;
    }

    public static byte[] getByteToQueryStatus() {
        return new byte[LENGTH];
    }

    public void setData(byte[] src) {
        // Copies from index 0, up to 8 bytes; a shorter reply leaves the bytes it does not reach
        // at their earlier values.
        System.arraycopy(src, 0, data, 0, Math.min(LENGTH, src.length));
    }

    public byte[] getBytes() {
        return data.clone();
    }

    public boolean getOsdEnable() {
        return data[0] != 0;
    }

    public int getPosition() {
        return data[1] & 0xFF;
    }

    public int getBoardColor() {
        return data[2] & 0xFF;
    }

    public int getFontColor() {
        return data[3] & 0xFF;
    }

    public int getOsdFormat() {
        return data[4] & 0xFF;
    }

    public String getOsdFormatString() {
        // Unknown format codes fall back to the first pattern: 1 gives the month-first form and 7
        // the year-first form.
        return OSD_FORMATS[getOsdFormat() < OSD_FORMATS.length ? getOsdFormat() : 0];
    }
}
