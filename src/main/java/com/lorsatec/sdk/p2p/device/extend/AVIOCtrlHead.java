/*
 * Decodes only the type, size and key bytes of an IO-control head into fields; the packet type and
 * channel bytes are not read here.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The 16-byte head of an IO-control packet: bytes 0-1 the control type, 2-3 the payload size
 * (both little-endian), byte 4 the XOR key of the payload; byte 5 the packet type and byte 6 the
 * session channel of sensor-camera requests. The rest is reserved.
 */
public class AVIOCtrlHead {
    private int ioCtrlType = 0;
    private int dataSize = 0;
    private byte xorKey = 0;

    public void setData(byte[] data, int offset) {
        // Reads relative to offset, so a head can be parsed in place inside a larger receive
        // buffer.
        ioCtrlType = Packet.byteArrayToShort_Little(data, offset);
        dataSize = Packet.byteArrayToShort_Little(data, offset + 2);
        xorKey = data[offset + 4];
    }

    public int getIOCtrlType() {
        return ioCtrlType;
    }

    public int getDataSize() {
        return dataSize;
    }

    public byte getXorKey() {
        return xorKey;
    }
}
