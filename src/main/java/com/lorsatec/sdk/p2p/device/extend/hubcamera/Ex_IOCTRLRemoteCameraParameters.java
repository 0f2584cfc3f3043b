/*
 * Wraps a 256-byte camera setting record. The constructor copies the reply in, the getters read
 * it, and setPirSensitivityDay changes it in place before the same bytes go back as the request.
 */
package com.lorsatec.sdk.p2p.device.extend.hubcamera;

import com.lorsatec.sdk.general.ByteArrayConvert;

/**
 * The settings of a hub's camera: reply IO 40964 and, sent back whole, request IO 40963; 256 bytes:
 * byte 0 the channel, 1 the result of the query (0 = success), 2 the resolution index, 3 the LED
 * level, 4 the environment mode, 5 the day PIR sensitivity, 8-39 the name (NUL-padded).
 */
public class Ex_IOCTRLRemoteCameraParameters {
    public static final int LENGTH = 256;
    private final byte[] data = new byte[LENGTH];

    public Ex_IOCTRLRemoteCameraParameters(byte[] src) {
        // A shorter source leaves the rest zero; a null source throws NullPointerException.
        System.arraycopy(src, 0, data, 0, Math.min(LENGTH, src.length));
    }

    public byte[] getData() {
        // Returns the backing array, not a copy, so the setter's change shows in what this
        // returns, and edits to the returned array change this record.
        return data;
    }

    public boolean getResultSuccess() {
        return data[1] == 0;
    }

    public int getChannel() {
        return data[0] & 0xFF;
    }

    public int getResolutionIndex() {
        return data[2] & 0xFF;
    }

    public int getLedLevel() {
        return data[3] & 0xFF;
    }

    public int getEnvironmentMode() {
        return data[4] & 0xFF;
    }

    public int getPirSensitivityDay() {
        return data[5] & 0xFF;
    }

    public void setPirSensitivityDay(int level) {
        data[5] = (byte) level;
    }

    public String getName() {
        return ByteArrayConvert.Companion.toString(data, 8, 32);
    }
}
