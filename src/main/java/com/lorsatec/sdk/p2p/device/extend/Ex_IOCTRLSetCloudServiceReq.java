/*
 * Lays two integers and three text fields into one fixed request. putText writes each string's
 * UTF-8 bytes into its slot and cuts them to the slot size. A null string leaves its slot all
 * zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.nio.charset.StandardCharsets;

/**
 * The cloud service request (IO 164), 136 bytes: bytes 0-3 the service, 4-7 the auto-check flag,
 * then NUL-padded UTF-8 fields: 8-39 the card, 40-103 the account name, 104-135 the safe code.
 */
public class Ex_IOCTRLSetCloudServiceReq {
    public static final int LENGTH = 136;

    public static byte[] toBytes(int serviceID, int autoCheck, String card, String accountName, String safeCode) {
        byte[] bytes = new byte[LENGTH];
        System.arraycopy(Packet.intToByteArray_Little(serviceID), 0, bytes, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(autoCheck), 0, bytes, 4, 4);
        putText(bytes, 8, 32, card);
        putText(bytes, 40, 64, accountName);
        putText(bytes, 104, 32, safeCode);
        return bytes;
    }

    static void putText(byte[] bytes, int offset, int length, String text) {
        if (text != null) {
            byte[] src = text.getBytes(StandardCharsets.UTF_8);
            // A text exactly as long as its slot fills it with no zero byte after it.
            System.arraycopy(src, 0, bytes, offset, Math.min(src.length, length));
        }
    }
}
