/*
 * Holds a 16-byte wake-up light record loaded by setData. The getters read fields in place, and
 * only the mode and the dimmer can be changed before getBytes copies the record out.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The wake-up light setting: set IO 536, query IO 538, reply IO 539; 16 bytes: byte 0 the mode
 * (0 off, 1 on, 2 auto, 3 dusk to dawn), 1-3 the on time (hour, minute, second), 4-5 the colour
 * temperature, 6-7 the lux threshold (little-endian), 8 the sensitivity, 9 the dimmer (10-100).
 */
public class Ex_IOCTRL_LIGHTING_SETTING {
    public static final int LENGTH = 16;
    private final byte[] data = new byte[LENGTH];

    public void setData(byte[] src) {
        System.arraycopy(src, 0, data, 0, Math.min(LENGTH, src.length));
    }

    public byte[] getBytes() {
        // Returns a copy, so changing the returned array leaves this record as it was.
        return data.clone();
    }

    public int getMode() {
        return data[0] & 0xFF;
    }

    public void changeToNextMode() {
        // Cycles through the four modes: 3 (dusk to dawn) wraps to 0 (off).
        data[0] = (byte) ((getMode() + 1) % 4);
    }

    public int getTime_hour() {
        return data[1] & 0xFF;
    }

    public int getTime_minute() {
        return data[2] & 0xFF;
    }

    public int getTime_sec() {
        return data[3] & 0xFF;
    }

    public int getColorTemp() {
        return Packet.byteArrayToShort_Little(data, 4);
    }

    public int getLux() {
        return Packet.byteArrayToShort_Little(data, 6);
    }

    public int getSensitivity() {
        return data[8] & 0xFF;
    }

    public int getDimmer() {
        return data[9] & 0xFF;
    }

    public void setDimmer(int dimmer) {
        // Stored as the low 8 bits with no range check, so keeping the value within 10-100 is up
        // to the caller.
        data[9] = (byte) dimmer;
    }
}
