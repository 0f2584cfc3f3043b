/*
 * Copies one frame head with setData, and each getter decodes its field from that copy on demand.
 * Byte 5 and bytes 5-7 carry different fields depending on the frame kind, so only the getters
 * that match the frame's codec give meaningful values.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The 16-byte head of an audio, video or file-data frame, little-endian:
 * <pre>
 *  0-1  codec id (3 H.264, 1279 PCM, 1280 ADPCM)
 *  2    flag (0 = I-frame)
 *  3    number of viewers online (audio sent to the device: the on/off flag)
 *  4    XOR key of the payload
 *  5    video: 1 while the device records to its SD card
 *  5-6  ADPCM audio: the decoder's starting sample (signed)
 *  6    file data: percent sent
 *  7    ADPCM audio: the decoder's starting step index
 *  8-11 payload size
 * 12-15 time stamp in ms (a chunk number for firmware data)
 * </pre>
 */
public class AVFrameHead {
    private byte[] head = new byte[16];

    public void setData(byte[] data, int offset) {
        // Needs 16 bytes from offset; a shorter array throws instead of leaving a partial head.
        System.arraycopy(data, offset, head, 0, 16);
    }

    public int getCodecID() {
        return Packet.byteArrayToShort_Little(head, 0);
    }

    public int getFlag() {
        return head[2] & 0xFF;
    }

    public int getOnlineNum() {
        return head[3] & 0xFF;
    }

    public byte getXorKey() {
        return head[4];
    }

    public int isRemoteRecording() {
        // Any value other than exactly 1 reports 0.
        return head[5] == 1 ? 1 : 0;
    }

    public short getAdpcmPreSample() {
        // The cast makes the 16-bit sample signed, so bytes FF FF read as -1.
        return (short) Packet.byteArrayToShort_Little(head, 5);
    }

    public int getPercentage() {
        return head[6] & 0xFF;
    }

    public byte getAdpcmAudioIndex() {
        return head[7];
    }

    public int getDataSize() {
        return Packet.byteArrayToInt_Little(head, 8);
    }

    public long getTimeStamp() {
        // Masked to stay unsigned: bytes FF FF FF FF give 4294967295, not -1.
        return Packet.byteArrayToInt_Little(head, 12) & 0xFFFFFFFFL;
    }
}
