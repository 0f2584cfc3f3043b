/*
 * Decodes the reply once in the constructor. It takes the channel byte and turns two 4-byte slices
 * into version strings with FWVersion.create, so the getters only return stored results.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The newest firmware for a hub's camera (IO 40965), 16 bytes: byte 0 the channel, bytes 4-7 the
 * firmware version and 8-11 the MCU version, each least significant part first.
 */
public class Ex_IOCTRLMultiDeviceGetNewFwInfo {
    private final int channel;
    private final String fwVersion;
    private final String mcuVersion;

    public Ex_IOCTRLMultiDeviceGetNewFwInfo(byte[] data) {
        channel = data[0] & 0xFF;
        fwVersion = FWVersion.create(true, java.util.Arrays.copyOfRange(data, 4, 8)).toString();
        mcuVersion = FWVersion.create(true, java.util.Arrays.copyOfRange(data, 8, 12)).toString();
    }

    public int getChannel() {
        return channel;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }
}
