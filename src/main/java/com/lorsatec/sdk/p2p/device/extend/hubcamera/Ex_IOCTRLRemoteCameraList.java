/*
 * Parses a hub's camera list into MultiDeviceInfo entries when it is constructed. Afterwards it
 * collects, per channel, the parameters and the newest firmware versions that later replies bring.
 * Lookups by channel scan the lists in order and return the first match or null. getDevices
 * returns the entry list itself, not a copy.
 */
package com.lorsatec.sdk.p2p.device.extend.hubcamera;

import com.lorsatec.sdk.general.ByteArrayConvert;
import com.lorsatec.sdk.general.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras of a hub (IO 40962): bytes 0-3 the count, the rest of the first 64 bytes reserved,
 * then one 64-byte record a camera: byte 0 the channel, 4-23 the name, 24-39 the model, 40-51 the
 * firmware version and 52-63 the MCU version (NUL-padded text). It also keeps the parameters and
 * the newest firmware received later for its cameras.
 */
public class Ex_IOCTRLRemoteCameraList {
    public static final int HEAD_LENGTH = 64;
    public static final int RECORD_LENGTH = 64;
    private final List<MultiDeviceInfo> devices = new ArrayList<>();
    private final List<Ex_IOCTRLRemoteCameraParameters> parameters = new ArrayList<>();

    public Ex_IOCTRLRemoteCameraList(byte[] data) {
        int count = data == null || data.length < 4 ? 0 : Packet.byteArrayToInt_Little(data, 0);
        // Reads only whole records after the 64-byte head: 192 bytes hold 64 + 2 × 64, so two
        // cameras, whatever the count says; null data or data under 4 bytes gives an empty list.
        for (int i = 0; i < count && HEAD_LENGTH + (i + 1) * RECORD_LENGTH <= data.length; i++) {
            devices.add(new MultiDeviceInfo(data, HEAD_LENGTH + i * RECORD_LENGTH));
        }
    }

    public List<MultiDeviceInfo> getDevices() {
        // Returns the list itself, not a copy, so changes made through it show here.
        return devices;
    }

    public int getCount() {
        return devices.size();
    }

    public MultiDeviceInfo getDeviceInfo(int channel) {
        for (MultiDeviceInfo info : devices) {
            if (info.getChannel() == channel) {
                return info;
            }
        }
        return null;
    }

    public MultiDeviceInfo getDeviceInfoByIndex(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1, unlike the
        // channel lookup, which returns null.
        return devices.get(index);
    }

    public Ex_IOCTRLRemoteCameraParameters getParameter(int channel) {
        for (Ex_IOCTRLRemoteCameraParameters parameter : parameters) {
            if (parameter.getChannel() == channel) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * Keeps the parameters, replacing any kept earlier for the same channel.
     */
    public void addParameter(Ex_IOCTRLRemoteCameraParameters parameter) {
        // When no parameters are kept for that channel, getParameter gives null and the remove
        // changes nothing; the new parameters always go to the end.
        parameters.remove(getParameter(parameter.getChannel()));
        parameters.add(parameter);
    }

    public void setNewFwInfo(int channel, String fwVersion, String mcuVersion) {
        MultiDeviceInfo info = getDeviceInfo(channel);
        // A channel that is not in the list is ignored, so the versions given for it are dropped.
        if (info != null) {
            info.newFwVersion = fwVersion;
            info.newMcuVersion = mcuVersion;
        }
    }

    public static class MultiDeviceInfo {
        private final int channel;
        private final String deviceName;
        private final String deviceModel;
        private final String fwVersion;
        private final String mcuVersion;
        /**
         * Both new versions stay empty until setNewFwInfo sets them.
         */
        private String newFwVersion = "";
        private String newMcuVersion = "";

        /**
         * Needs 64 bytes from offset; the list constructor's loop passes only offsets that have
         * them.
         */
        MultiDeviceInfo(byte[] data, int offset) {
            // & 0xFF keeps channels 128-255 positive.
            channel = data[offset] & 0xFF;
            deviceName = ByteArrayConvert.Companion.toString(data, offset + 4, 20);
            deviceModel = ByteArrayConvert.Companion.toString(data, offset + 24, 16);
            fwVersion = ByteArrayConvert.Companion.toString(data, offset + 40, 12);
            mcuVersion = ByteArrayConvert.Companion.toString(data, offset + 52, 12);
        }

        public int getChannel() {
            return channel;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getFwVersion() {
            return fwVersion;
        }

        public String getMcuVersion() {
            return mcuVersion;
        }

        /**
         * The newest firmware the hub offers for this camera ("" until IO 40965 has told).
         */
        public String getNewFwVersion() {
            return newFwVersion;
        }

        public String getNewMcuVersion() {
            return newMcuVersion;
        }
    }
}
