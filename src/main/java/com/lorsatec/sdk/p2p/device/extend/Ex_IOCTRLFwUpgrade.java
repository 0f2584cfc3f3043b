/*
 * Holds the server URL and encodes it as UTF-8 into the fixed-size request.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.nio.charset.StandardCharsets;

/**
 * The firmware upgrade request of the GM series (IO 38402), 128 bytes: the URL the device fetches
 * its firmware from, NUL-padded (cut at 127 bytes).
 */
public class Ex_IOCTRLFwUpgrade {
    public static final int LENGTH = 128;
    private String serverUrl = "";

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[LENGTH];
        byte[] url = serverUrl.getBytes(StandardCharsets.UTF_8);
        // Copying at most LENGTH - 1 bytes keeps the last byte zero as a terminator; the cut
        // counts bytes, not characters.
        System.arraycopy(url, 0, bytes, 0, Math.min(url.length, LENGTH - 1));
        return bytes;
    }
}
