/*
 * Stores a ringtone value and encodes it; if nothing was set, byte 0 is sent as 0.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The RF433 door chime ringtone request (IO 97), 8 bytes: byte 0 the ringtone.
 */
public class Ex_IOCTRLDoorChimeRingtone {
    private int ringtone = 0;

    public void setRF433DoorChimeRingtone(int ringtone) {
        this.ringtone = ringtone;
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[8];
        // Only the low byte is kept; bytes 1-7 stay zero.
        bytes[0] = (byte) ringtone;
        return bytes;
    }
}
