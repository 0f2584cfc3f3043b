/*
 * Copies the reply's flag bytes once and answers every getter from that copy; a short reply leaves
 * the missing flags at 0, which reads as off.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The switch reply of the GM series (IO 18, the answer to IO 17), 8 bytes, one flag a byte:
 * 0 email alert, 1 event notification, 2 auto-delete of recordings, 3 soft AP, 4 Wi-Fi control,
 * 5 email with JPEG.
 */
public class Ex_IOCTRLOnOffValue {
    private final byte[] flags = new byte[8];

    public Ex_IOCTRLOnOffValue(byte[] data, int offset) {
        // Copies the smaller of 8 and what remains after offset: a 5-byte reply at offset 0 fills
        // flags 0-4.
        System.arraycopy(data, offset, flags, 0, Math.min(flags.length, data.length - offset));
    }

    public boolean isEmailAlert() {
        return flags[0] != 0;
    }

    public boolean isEventNotify() {
        return flags[1] != 0;
    }

    public int getAutoDelRec() {
        // Returned as a number rather than a flag, so values other than 0 and 1 pass through
        // unchanged.
        return flags[2] & 0xFF;
    }

    public boolean isSoftAP() {
        return flags[3] != 0;
    }

    public boolean isWiFiCtrl() {
        return flags[4] != 0;
    }

    public boolean isEmailWithJPEG() {
        return flags[5] != 0;
    }
}
