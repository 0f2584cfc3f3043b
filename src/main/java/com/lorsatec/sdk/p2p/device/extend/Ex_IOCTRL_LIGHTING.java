/*
 * Holds a 16-byte floodlight record that setData loads from a reply, the setters change in place
 * and getBytes hands out as a copy to send.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

/**
 * The floodlight setting: set IO 208, query IO 210, reply IO 211; 16 bytes: byte 0 the status
 * (0 off, 1 on, 2 auto), 1 the brightness (0-100), 2 the auto mode, 4-7 the time it turns on and
 * 8-11 the time it turns off (Ex_schedule).
 */
public class Ex_IOCTRL_LIGHTING {
    public static final int LENGTH = 16;
    private final byte[] data = new byte[LENGTH];

    /** The device is not needed: the screens send the bytes themselves. */
    public Ex_IOCTRL_LIGHTING(P2PDev device) {
    }

    public void setData(byte[] src) {
        // Copies at most 16 bytes; bytes past the end of a shorter source keep their old values.
        System.arraycopy(src, 0, data, 0, Math.min(LENGTH, src.length));
    }

    public byte[] getBytes() {
        return data.clone();
    }

    public int getStatus() {
        return data[0] & 0xFF;
    }

    public void setStatus(int status) {
        data[0] = (byte) status;
    }

    /**
     * Off, on, auto, off again.
     */
    public void changeToNextMode() {
        // Wraps with % 3: status 2 becomes 0, and an out-of-range 5 also becomes (5 + 1) % 3 = 0.
        setStatus((getStatus() + 1) % 3);
    }

    public int getBrightness() {
        return data[1] & 0xFF;
    }

    public void setBrightness(int brightness) {
        data[1] = (byte) brightness;
    }

    public void setAutoMode(int autoMode) {
        data[2] = (byte) autoMode;
    }

    public void setScheduleOn(Ex_schedule on) {
        // Fills bytes 4-7 from the 4-byte form of the schedule; setScheduleOff does the same at
        // bytes 8-11, and byte 3 is never written.
        System.arraycopy(on.getBytes(), 0, data, 4, 4);
    }

    public void setScheduleOff(Ex_schedule off) {
        System.arraycopy(off.getBytes(), 0, data, 8, 4);
    }
}
