/*
 * Little-endian helpers for device packet fields: writers put the lowest byte first, and readers
 * mask each byte with 0xFF so sign extension cannot spill into higher bits. The byte-count
 * formatter picks the largest unit the value reaches and prints one decimal.
 */
package com.lorsatec.sdk.general;

import java.util.Locale;

/**
 * Little-endian packing of the numbers in the device packets, and byte counts for people.
 */
public class Packet {

    public static byte[] intToByteArray_Little(int value) {
        // For example, 0x12345678 becomes the bytes 78 56 34 12.
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] longToByteArray_Little(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    public static int byteArrayToInt_Little(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    public static int byteArrayToShort_Little(byte[] data, int offset) {
        // The result is unsigned, from 0 to 65535; the bytes FF FF give 65535, not -1.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    /**
     * 1536 gives "1.5 KB" with si false; si true counts in thousands ("1.5 kB" for 1500).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the unit power the value reaches: 1572864 with unit 1024 gives about 2.06, which
        // truncates to 2, selects M and prints "1.5 MB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
