/*
 * Reads the auth type and block size from the first four bytes. setData always starts at index 0,
 * so the head must sit at the start of the array it is given.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The 16-byte head of an authentication packet (stream type 1): bytes 0-1 the auth type
 * (auth.AuthType: 1 request, 2 response, 3 ok, 4 failed), 2-3 the size of the 16-byte block that
 * follows the head (the device's random block, or the encrypted session key).
 */
public class Ex_AuthHead {
    private int authType = 0;
    private int dataSize = 0;

    public void setData(byte[] data) {
        authType = Packet.byteArrayToShort_Little(data, 0);
        dataSize = Packet.byteArrayToShort_Little(data, 2);
    }

    public int getAuthType() {
        return authType;
    }

    public int getDataSize() {
        return dataSize;
    }
}
