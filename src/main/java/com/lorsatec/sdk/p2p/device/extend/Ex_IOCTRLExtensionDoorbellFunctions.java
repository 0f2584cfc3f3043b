/*
 * Packs the three values into a new payload on each call; each is cut to its low byte and bytes
 * 3-7 stay zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The extension doorbell request (IO 194), 8 bytes: byte 0 speaker muted, byte 1 speaker volume,
 * byte 2 the default on/off state.
 */
public class Ex_IOCTRLExtensionDoorbellFunctions {

    public byte[] setData(int outMute, int outVolume, int outDefaultOnOff) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) outMute;
        bytes[1] = (byte) outVolume;
        bytes[2] = (byte) outDefaultOnOff;
        return bytes;
    }
}
