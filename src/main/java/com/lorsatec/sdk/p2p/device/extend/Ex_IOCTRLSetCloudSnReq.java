/*
 * Copies up to 64 bytes of the already encoded serial number into a zeroed request; longer input
 * is cut and shorter input leaves zero padding.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The cloud serial number request (IO 168), 64 bytes: the encrypted serial number in Base64,
 * NUL-padded.
 */
public class Ex_IOCTRLSetCloudSnReq {
    public static final int LENGTH = 64;

    public static byte[] toBytes(byte[] snBase64) {
        byte[] bytes = new byte[LENGTH];
        System.arraycopy(snBase64, 0, bytes, 0, Math.min(snBase64.length, LENGTH));
        return bytes;
    }
}
