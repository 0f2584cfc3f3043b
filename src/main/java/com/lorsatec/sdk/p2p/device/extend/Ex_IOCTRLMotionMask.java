/*
 * Holds two 32-bit masks and serialises them low byte first; a status query sends a payload of the
 * same size with all bytes zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The motion mask of the picture's areas, one bit an area: set request (IO 160) and query (IO 162),
 * 16 bytes; bytes 0-3 the mask, 4-7 the extended mask. The reply (IO 161 / 163) has the same
 * layout.
 */
public class Ex_IOCTRLMotionMask {
    private int mask = 0;
    private int maskExt = 0;

    public void setMask(int mask, int maskExt) {
        this.mask = mask;
        this.maskExt = maskExt;
    }

    public byte[] getByte() {
        byte[] bytes = new byte[16];
        System.arraycopy(Packet.intToByteArray_Little(mask), 0, bytes, 0, 4);
        // Bytes 8-15 stay zero; setMask(5, 0) gives 05 00 00 00 in bytes 0-3.
        System.arraycopy(Packet.intToByteArray_Little(maskExt), 0, bytes, 4, 4);
        return bytes;
    }

    public static byte[] getByteToQueryStatus() {
        return new byte[16];
    }
}
