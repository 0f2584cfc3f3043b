/*
 * Abstract bridge for one hub camera's settings screen; the subclass receives results through the
 * two abstract callbacks. getSubCameraParameters records the channel, asks the hub for its list
 * and asks for battery data at the same time. The list reply then asks for that channel's
 * parameters, which arrive at HubCamera_getSubCameraParametersResponse. Every update reads the
 * parameter block last received for the channel, changes bytes in it and sends the whole block
 * back. Nothing is sent while the hub reports no cameras.
 */
package com.lorsatec.sdk.activity.helper;

import android.app.Activity;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.CameraBatteryInformation.CameraBatteryInfoHelper;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraList;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraParameters;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.HubCameraHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The settings of one camera of a hub, on HubCameraHelper (list, parameters, removal) and
 * CameraBatteryInfoHelper (battery). The two callbacks arrive on the device's thread. Spinner
 * positions are the device's values: resolution 0-2, LED level 0-3, environment mode as is.
 */
public abstract class SettingAdvancedHelper_SubCamera {

    /**
     * Highest spinner positions; device values above these are clamped down to them.
     */
    private static final int MAX_RESOLUTION_POSITION = 2;
    private static final int MAX_LED_POSITION = 3;

    private final HubCameraHelper hubCameraHelper;
    private final CameraBatteryInfoHelper batteryInfoHelper;
    /**
     * volatile because it is written on the caller's thread and read in the device-thread
     * callback. -1 means no request yet, so a list reply that comes before any request fetches no
     * parameters.
     */
    private volatile int requestedChannel = -1;

    public SettingAdvancedHelper_SubCamera(Activity activity, P2PDev device, int channel) {
        hubCameraHelper = new HubCameraHelper(device) {
            @Override
            public void getSubCameraDataResponse(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> subCamList) {
                // The parameters are asked for once the list is kept, since their reply is stored in it.
                if (requestedChannel >= 0) {
                    getSubCameraParameters(requestedChannel);
                }
            }

            @Override
            public void getSubCameraParametersResponse(Ex_IOCTRLRemoteCameraParameters param) {
                // Passes the reply to the subclass unchanged.
                HubCamera_getSubCameraParametersResponse(param);
            }
        };
        batteryInfoHelper = new CameraBatteryInfoHelper(activity, device) {
            @Override
            public void updateBatteryLevel(int channel, boolean doCharge, int batLevel) {
                // The reply's channel and charging flag are dropped; only the level reaches the
                // subclass.
                HubCamera_getBatteryCapacity(batLevel);
            }
        };
    }

    public abstract void HubCamera_getBatteryCapacity(int batteryCapacity);

    public abstract void HubCamera_getSubCameraParametersResponse(Ex_IOCTRLRemoteCameraParameters parameter);

    /** Asks for the hub's camera list, then this camera's parameters, and its battery state. */
    public void getSubCameraParameters(int channel) {
        // Stored before the list request goes out, so the list callback sees the channel.
        requestedChannel = channel;
        hubCameraHelper.getHubCameraList();
        // Sent together with the list request; the two replies are not ordered against each other.
        batteryInfoHelper.getRemoteCameraBatteryInfo(channel);
    }

    public int getRemoteCameraCount() {
        return hubCameraHelper.getRemoteCameraCount();
    }

    public void removeSubCamera(int channel) {
        hubCameraHelper.removeSubCamera(channel);
    }

    public int getVideoQualitySelection(byte resolutionIndex) {
        // The 0xFF mask reads the byte as unsigned: (byte) 0xFF becomes 255 and is clamped to 2,
        // where without the mask it would be -1.
        return Math.min(resolutionIndex & 0xFF, MAX_RESOLUTION_POSITION);
    }

    public int getLedAdjustmentPosition(int ledLevel) {
        // Clamps both ends; for example, -1 gives 0 and 7 gives 3.
        return Math.max(0, Math.min(ledLevel, MAX_LED_POSITION));
    }

    /** The camera's firmware version from the hub's list, "" when the list does not hold it. */
    public String getFWVersion(int channel) {
        Ex_IOCTRLRemoteCameraList.MultiDeviceInfo info = getDeviceInfo(channel);
        return info == null ? "" : info.getFwVersion();
    }

    /** The version of the camera's Wi-Fi (MCU) module, "" when the list does not hold it. */
    public String getWIFIVersion(int channel) {
        Ex_IOCTRLRemoteCameraList.MultiDeviceInfo info = getDeviceInfo(channel);
        return info == null ? "" : info.getMcuVersion();
    }

    private Ex_IOCTRLRemoteCameraList.MultiDeviceInfo getDeviceInfo(int channel) {
        // Skips the lookup and returns null when the hub reports no cameras.
        return getRemoteCameraCount() > 0 ? hubCameraHelper.getCameraDeviceInfo(channel) : null;
    }

    public void updatePirSensitivy(int channel, int level) {
        // Does nothing at all while the hub reports no cameras.
        if (getRemoteCameraCount() > 0) {
            hubCameraHelper.updatePirSensitivity(channel, level);
        }
    }

    /** Sends the name (at most 31 bytes) with the camera's other parameters as last received. */
    public void updateCameraName(int channel, String name) {
        Ex_IOCTRLRemoteCameraParameters param = getParameter(channel);
        if (param != null) {
            byte[] data = param.getData();
            byte[] text = name.getBytes(StandardCharsets.UTF_8);
            // Bytes 8 to 39 (32 bytes) are cleared and at most 31 are copied, so byte 39 always
            // stays 0 as the terminator. A longer name is cut at 31 bytes, which can split a
            // multi-byte UTF-8 character.
            Arrays.fill(data, 8, 40, (byte) 0);
            System.arraycopy(text, 0, data, 8, Math.min(text.length, 31));
            hubCameraHelper.setSubCameraParameters(param);
        }
    }

    public void updateVideoQuality(int channel, int position) {
        // The resolution position goes in byte 2 of the parameter block.
        updateParameter(channel, 2, position);
    }

    public void updateLedAdjustment(int channel, int position) {
        // The LED level goes in byte 3.
        updateParameter(channel, 3, position);
    }

    public void updateEnvironment(int channel, int position) {
        // The environment mode goes in byte 4.
        updateParameter(channel, 4, position);
    }

    /** Sets one byte of the parameters last received (layout: Ex_IOCTRLRemoteCameraParameters) and sends them. */
    private void updateParameter(int channel, int offset, int value) {
        Ex_IOCTRLRemoteCameraParameters param = getParameter(channel);
        if (param != null) {
            // The cast keeps only the low 8 bits, so 256 would be sent as 0.
            param.getData()[offset] = (byte) value;
            hubCameraHelper.setSubCameraParameters(param);
        }
    }

    private Ex_IOCTRLRemoteCameraParameters getParameter(int channel) {
        return getRemoteCameraCount() > 0 ? hubCameraHelper.getCameraParameter(channel) : null;
    }

    public void finishHelper() {
        // Finishes both helpers; call it when the screen is done with this object.
        hubCameraHelper.finishHelper();
        batteryInfoHelper.finishHelper();
    }
}
