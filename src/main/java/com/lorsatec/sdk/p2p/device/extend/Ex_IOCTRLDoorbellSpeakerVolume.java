/*
 * Each call builds a new payload carrying one setting, so volume and mute go out as separate
 * requests; only the low byte of each value is sent.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The doorbell speaker request (IO 198), 16 bytes: byte 0 what is set (0 the speaker volume, 1 the
 * microphone mute), byte 1 the value.
 */
public class Ex_IOCTRLDoorbellSpeakerVolume {

    public byte[] setOutVolume(int volume) {
        return build(0, volume);
    }

    public byte[] setInMute(int mute) {
        return build(1, mute);
    }

    private byte[] build(int what, int value) {
        byte[] bytes = new byte[16];
        bytes[0] = (byte) what;
        bytes[1] = (byte) value;
        return bytes;
    }
}
