/*
 * Decodes the reply's first three bytes once, in the constructor, into fields that never change
 * afterwards.
 */
package com.lorsatec.sdk.p2p.device.extend.CameraBatteryInformation;

/**
 * The battery reply of a hub's camera (IO 40448), 16 bytes: byte 0 the channel, byte 1 charging,
 * byte 2 the capacity in percent.
 */
public class Ex_IOCTRL_RemoteCameraBatteryInfo {
    private final int channel;
    private final boolean charging;
    private final int capacity;

    public Ex_IOCTRL_RemoteCameraBatteryInfo(byte[] data) {
        channel = data[0] & 0xFF;
        // Any nonzero byte counts as charging.
        charging = data[1] != 0;
        capacity = data[2] & 0xFF;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isCharging() {
        return charging;
    }

    public int getCapacity() {
        return capacity;
    }
}
