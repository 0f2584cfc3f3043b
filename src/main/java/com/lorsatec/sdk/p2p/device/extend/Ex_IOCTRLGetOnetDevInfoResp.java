/*
 * Decodes the active-user count, little-endian, from four bytes at the given offset in the receive
 * buffer; the rest of the reply is not read.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The online info reply (IO 101), 32 bytes: bytes 0-3 the number of users watching the device
 * (user_active; 3 or more means the device takes no more live views), the rest reserved.
 */
public class Ex_IOCTRLGetOnetDevInfoResp {
    private final int userActive;

    public Ex_IOCTRLGetOnetDevInfoResp(byte[] data, int offset) {
        userActive = Packet.byteArrayToInt_Little(data, offset);
    }

    public int getUser_active() {
        return userActive;
    }
}
