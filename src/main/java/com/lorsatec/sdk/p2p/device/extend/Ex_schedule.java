/*
 * Turns an on or off time into the 4-byte form that Ex_IOCTRL_LIGHTING copies into its schedule
 * slots.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * A time of day at which a light turns on or off, as Ex_IOCTRL_LIGHTING carries it: 4 bytes,
 * enabled, hour, minute, 0.
 */
public class Ex_schedule {
    public boolean enable;
    public int hour;
    public int minute;

    public byte[] getBytes() {
        return new byte[]{(byte) (enable ? 1 : 0), (byte) hour, (byte) minute, 0};
    }
}
