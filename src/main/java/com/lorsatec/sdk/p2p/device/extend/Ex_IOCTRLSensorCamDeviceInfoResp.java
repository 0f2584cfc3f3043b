/*
 * Copies up to 72 bytes of the reply into a zeroed buffer and decodes each field from it when
 * asked. For a 56-byte reply the extended getters therefore read zeros, which means no MAC,
 * customer None, and 0 for the doorbell, record mode and relays.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.ByteArrayConvert;
import com.lorsatec.sdk.general.Packet;

/**
 * The device info reply of the OV series (IO 6), little-endian:
 * <pre>
 *  0-15 model           16-31 device type (e.g. "RVDP-OAS")
 * 32-35 firmware version 36-39 MCU version
 * 40-43 SD card total   44-47 SD card free
 * 48    battery mode    49    frame rate
 * 50-51 width           52-53 height
 * 54    notifications on 55   SD card overwrite
 * </pre>
 * Replies of 72 bytes go on: 56-61 MAC address, 62 customer (CustomerNameEnum), 63 doorbell
 * track, 64 doorbell volume, 65 record mode, 66-68 the three relay triggers.
 */
public class Ex_IOCTRLSensorCamDeviceInfoResp {
    public static final int LENGTH = 72;
    private final byte[] data = new byte[LENGTH];

    public void setData(byte[] src, int offset) {
        // A shorter reply fills only its own length: 56 bytes leave bytes 56-71 zero; a longer one
        // is cut at 72.
        System.arraycopy(src, offset, data, 0, Math.max(0, Math.min(LENGTH, src.length - offset)));
    }

    public String getModel() {
        return ByteArrayConvert.Companion.toString(data, 0, 16);
    }

    public String getDeviceType() {
        return ByteArrayConvert.Companion.toString(data, 16, 16);
    }

    public int getFWVersionInt() {
        return Packet.byteArrayToInt_Little(data, 32);
    }

    public int getMcuVersionInt() {
        return Packet.byteArrayToInt_Little(data, 36);
    }

    public long getTotal() {
        // Masked so SD sizes of 2^31 and above stay positive; getFree below does the same.
        return Packet.byteArrayToInt_Little(data, 40) & 0xFFFFFFFFL;
    }

    public long getFree() {
        return Packet.byteArrayToInt_Little(data, 44) & 0xFFFFFFFFL;
    }

    public int getBatteryMode() {
        return data[48] & 0xFF;
    }

    public int getFramerate() {
        return data[49] & 0xFF;
    }

    public int getWidth() {
        return Packet.byteArrayToShort_Little(data, 50);
    }

    public int getHeight() {
        return Packet.byteArrayToShort_Little(data, 52);
    }

    public boolean isNotifyEnable() {
        return data[54] != 0;
    }

    public int getSdcardOverwrite() {
        return data[55] & 0xFF;
    }

    /**
     * The MAC address as twelve lower-case hex digits ("" when the reply has none).
     */
    public String getLowerMac() {
        StringBuilder mac = new StringBuilder();
        for (int i = 56; i < 62; i++) {
            // Each byte becomes two lower-case hex digits, so bytes 0A 1B give "0a1b". An all-zero
            // address, as a short reply leaves it, is returned as "".
            mac.append(String.format("%02x", data[i] & 0xFF));
        }
        return "000000000000".equals(mac.toString()) ? "" : mac.toString();
    }

    public CustomerNameEnum getCustomerName() {
        // Codes outside the enum's range give None.
        return CustomerNameEnum.fromCode(data[62] & 0xFF);
    }

    public int getDoorBellTrack() {
        return data[63] & 0xFF;
    }

    public int getDoorBellVolume() {
        return data[64] & 0xFF;
    }

    public int getRecordMode() {
        return data[65] & 0xFF;
    }

    public int getRelayTrigger(int index) {
        // index is not checked: 0-2 read bytes 66-68, and an index below 0 or above 5 falls
        // outside the buffer and throws.
        return data[66 + index] & 0xFF;
    }
}
