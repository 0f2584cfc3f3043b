/*
 * Packs one setting code and its value into a new payload; both are cut to a byte and bytes 2-7
 * stay zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * A doorbell setting of the OV series (IO 230), 8 bytes: byte 0 the setting, byte 1 its value.
 */
public class Ex_IOCTRLOvDoorBellSetting {

    public static byte[] getByte(int setting, int value) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) setting;
        bytes[1] = (byte) value;
        return bytes;
    }
}
