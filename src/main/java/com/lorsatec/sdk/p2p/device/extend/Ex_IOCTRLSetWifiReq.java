/*
 * Copies the SSID and password bytes into their slots, each cut at 32 bytes, and puts mode and
 * encryption at bytes 64 and 65; bytes 66-67 stay zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The request that joins the device to a Wi-Fi network (IO 29), 68 bytes: 0-31 the SSID, 32-63 the
 * password (both NUL-padded), 64 the mode, 65 the encryption, as Ex_SWifiAp gives them.
 */
public class Ex_IOCTRLSetWifiReq {
    public static final int LENGTH = 68;

    public static byte[] toBytes(byte[] ssid, byte mode, byte enctype, byte[] password) {
        byte[] bytes = new byte[LENGTH];
        System.arraycopy(ssid, 0, bytes, 0, Math.min(ssid.length, 32));
        System.arraycopy(password, 0, bytes, 32, Math.min(password.length, 32));
        bytes[64] = mode;
        bytes[65] = enctype;
        return bytes;
    }
}
