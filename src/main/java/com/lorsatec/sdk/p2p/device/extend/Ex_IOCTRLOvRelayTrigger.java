/*
 * Packs one relay's index, enabled flag and delay into a new payload; each is cut to a byte, so a
 * delay of 300 is sent as 44.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * A relay trigger of the OV series (IO 254), 8 bytes: byte 0 the relay, byte 1 enabled, byte 2 the
 * delay in seconds.
 */
public class Ex_IOCTRLOvRelayTrigger {

    public static byte[] getByte(int index, int enabled, int delay) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) index;
        bytes[1] = (byte) enabled;
        bytes[2] = (byte) delay;
        return bytes;
    }
}
