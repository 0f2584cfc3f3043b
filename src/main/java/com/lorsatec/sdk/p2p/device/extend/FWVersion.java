/*
 * Builds a version from raw bytes, orders versions numerically part by part, and prints them with
 * dots between the parts.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * A firmware version of byte-sized parts, compared part by part from the most significant.
 */
public class FWVersion implements Comparable<FWVersion> {
    private final int[] parts;

    private FWVersion(int[] parts) {
        this.parts = parts;
    }

    /**
     * @param deviceOrder true when the bytes come as the device sends them, least significant
     *                    first ({1, 2, 3} is 3.2.1); false when most significant first.
     */
    public static FWVersion create(boolean deviceOrder, byte[] bytes) {
        int[] parts = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // & 0xFF reads each byte as 0-255, so 200 stays 200 instead of -56.
            parts[i] = bytes[deviceOrder ? bytes.length - 1 - i : i] & 0xFF;
        }
        return new FWVersion(parts);
    }

    /**
     * 1 when this version is newer, -1 when older, 0 when equal; a missing part counts as 0.
     */
    @Override
    public int compareTo(FWVersion other) {
        // Runs to the longer length, so 1.2 and 1.2.0 compare equal; parts compare as numbers, so
        // 1.10 is newer than 1.9.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a > b ? 1 : -1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int part : parts) {
            // Puts a dot before every part but the first; an empty byte array gives an empty
            // string.
            builder.append(builder.length() > 0 ? "." : "").append(part);
        }
        return builder.toString();
    }
}
