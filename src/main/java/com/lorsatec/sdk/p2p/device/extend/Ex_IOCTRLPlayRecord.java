/*
 * Static builders lay their arguments, little-endian, into new 24-byte arrays; nothing is
 * validated and bytes not written stay zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * Playback and download requests for recordings on the device's SD card.
 * IO 7 (GM series), 24 bytes: bytes 0-3 first camera, 4-7 last camera, 8-11 command (0 play,
 * 3 stop, 16 download, 19 cancel download), 12-19 the recording's start time in UTC ms.
 * IO 188 (OV series event download), 24 bytes: bytes 0-3 source, 4-11 time in UTC ms, 12-15 date,
 * 16-19 time of day as the event list gave them.
 */
public class Ex_IOCTRLPlayRecord {

    /**
     * Pass the same index as first and last for a single camera: camera 0 with command 16 gives 00
     * 00 00 00, 00 00 00 00, 10 00 00 00, then the time's 8 bytes, lowest first.
     */
    public static byte[] parseConent(int startCamIndex, int endCamIndex, int command, long utcTime) {
        byte[] bytes = new byte[24];
        System.arraycopy(Packet.intToByteArray_Little(startCamIndex), 0, bytes, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(endCamIndex), 0, bytes, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(command), 0, bytes, 8, 4);
        System.arraycopy(Packet.longToByteArray_Little(utcTime), 0, bytes, 12, 8);
        return bytes;
    }

    /**
     * date and time are copied as the integers the event list gave, unconverted; only the
     * millisecond time takes 8 bytes.
     */
    public static byte[] parseSensorConent(int sourceIndex, long utcTime, int date, int time) {
        byte[] bytes = new byte[24];
        System.arraycopy(Packet.intToByteArray_Little(sourceIndex), 0, bytes, 0, 4);
        System.arraycopy(Packet.longToByteArray_Little(utcTime), 0, bytes, 4, 8);
        System.arraycopy(Packet.intToByteArray_Little(date), 0, bytes, 12, 4);
        System.arraycopy(Packet.intToByteArray_Little(time), 0, bytes, 16, 4);
        return bytes;
    }
}
