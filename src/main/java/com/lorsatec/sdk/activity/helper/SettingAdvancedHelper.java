/*
 * Builds small fixed-layout byte payloads and sends them to one P2PDev as IO control requests,
 * covering arm and siren settings, firmware upload and reboot, passwords, device info, time zone,
 * video, motion sensitivity and cloud storage. The fetch methods only send requests and return
 * nothing read back. The constructor wires three collaborators to the same device: an arm-setting
 * object, a CloudStorageHelper that reports back through this class's listener methods, and an
 * anonymous HubCameraHelper whose sub-camera responses are cached in mSubCameras and passed to the
 * two abstract methods a subclass must implement. Cloud parameter and deadline responses arrive
 * through separate callbacks. Each one updates its own cached fields and then reports all four
 * cloud values together, so a report can still carry null for the part not yet received.
 */
package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.util.Log;
import android.widget.SeekBar;

import com.lorsatec.sdk.cloud.CloudStorageHelper;
import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.general.DataTransformation;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMultiDeviceGetNewFwInfo;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.Ex_schedule;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraList;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraParameters;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.HubCameraHelper;
import com.lorsatec.sdk.p2p.device.io.ControlType;

import java.util.Arrays;
import java.util.List;

/**
 * Abstract so that a subclass supplies the two hub-camera callbacks. It also acts as the listener
 * the CloudStorageHelper calls with its responses.
 */
public abstract class SettingAdvancedHelper implements CloudStorageHelper.OnCloudStorageHelperListener {

    /**
     * Called once for each cloud parameter or deadline response, always with the latest cached
     * values of both.
     */
    public interface OnSettingAdvancedHelperListener {
        void getCloudStorageStatus(String cloudType, String deadline, int reserveEventIndex, boolean bOverWriteEnable);
    }

    /**
     * Target of every request. Some methods check it for null before sending and others do not.
     */
    private P2PDev m_curCamera = null;
    /**
     * Stays null unless the constructor's context implements the interface. The cloud response
     * handlers call it without a check, so such a context is needed before cloud settings are
     * fetched.
     */
    private OnSettingAdvancedHelperListener mCallBack = null;

    /**
     * Field initializers, including the null ones declared further down, run before this body, so
     * the assignments here are not reset. m_curCamera is assigned first because
     * setCallbackHubCameraHelper reads it.
     */
    public SettingAdvancedHelper(P2PDev P2PDevice, Context context) {
        m_curCamera = P2PDevice;

        mEx_IOCTRL_ArmSetting = new Ex_IOCTRL_ArmSetting(P2PDevice);

        mCloudStorageHelper = new CloudStorageHelper(P2PDevice, this);

        if (context instanceof OnSettingAdvancedHelperListener)
            mCallBack = (OnSettingAdvancedHelperListener)context;

        setCallbackHubCameraHelper();
    }

    //******************* Arm Setting
    private Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting = null;

    /**
     * Hands raw bytes to the arm-setting object that the getters below read from.
     */
    public void setArmSettingData(byte[] data) { mEx_IOCTRL_ArmSetting.setData(data); }

    public boolean isArmEnabled() {
        return mEx_IOCTRL_ArmSetting.isArmEnable();
    }

    public void getArmSettingStatus() { mEx_IOCTRL_ArmSetting.getArmSettingStatus(); }

    public int getSirenVolumePosition() {
        return mEx_IOCTRL_ArmSetting.getSirenVolumePosition();
    }

    public int getSirenDuringPosition() {
        return mEx_IOCTRL_ArmSetting.getSirenDuringPosition();
    }

    public void changeSirenSetting(int volumePosition, int duringPosition) {
        mEx_IOCTRL_ArmSetting.setSirenSetting(volumePosition, duringPosition);
    }


    /**
     * Returns true for one fixed package name or any UID starting with "CGME", whatever the flag
     * says. Otherwise it returns the flag. For example, UID "CGME123" with bSupportCloud false
     * gives true. A null pkgName or defaultUID throws.
     */
    public boolean isSupportCloud(String pkgName, String productLegacy, String defaultUID,
                                  boolean bSupportCloud) {
        if (pkgName.equals("com.smartwares.smartwaresview.gcm"))
            return true;

        if (defaultUID.startsWith("CGME"))
            return true;

        return bSupportCloud;
    }

    /**
     * Writes a 40-byte packet: fileSize little-endian in bytes 0-3, then each name character's low
     * byte from byte 4. Example: fileSize 0x00012345 gives bytes 45 23 01 00. A name of up to 32
     * characters fits in bytes 4-35. A name longer than 36 characters throws
     * ArrayIndexOutOfBoundsException.
     */
    public void Send_Firmware_Finish(int fileSize, String FWFileName) {
        final int SIZE = 40;
        final int NAME_OFFSET = 4;
        final int FILE_SIZE_OFFSET = 0;
        byte[] TxBuf = new byte[SIZE];
        java.util.Arrays.fill(TxBuf, (byte) 0);
        TxBuf[FILE_SIZE_OFFSET + 0] = (byte) ((fileSize & 0x000000ff) >>> 0);
        TxBuf[FILE_SIZE_OFFSET + 1] = (byte) ((fileSize & 0x0000ff00) >>> 8);
        TxBuf[FILE_SIZE_OFFSET + 2] = (byte) ((fileSize & 0x00ff0000) >>> 16);
        TxBuf[FILE_SIZE_OFFSET + 3] = (byte) ((fileSize & 0xff000000) >>> 24);
        for (int i = 0; i < FWFileName.length(); i++) {
            TxBuf[i + NAME_OFFSET] = (byte) FWFileName.charAt(i);
        }
        // Written after the name loop, so byte 36 holds 0x02 even if a long name reached it.
        TxBuf[SIZE - 4] = (byte) 0x02;
        m_curCamera.sendIOCtrl_outer(ControlType.SEND_FIRMWARE_IMAGE_STATUS_REQ, TxBuf, SIZE);
    }

    /**
     * Splits the image into 1024-byte blocks, each sent as a 1028-byte packet behind a 4-byte
     * header. Example: 2500 bytes gives two full blocks (offsets 0 and 1024) and residue 452. The
     * final packet then has header C4 01 00 00, data in bytes 4-455 and zeros after. With an exact
     * multiple of 1024, or empty data, the final packet has header 0 and an all-zero payload.
     */
    public void Send_Firmware_Image(byte[] data) {
        final int BLOCK_SIZE = 1024;
        final int HEADER_SIZE = 4;
        int blocks = data.length / BLOCK_SIZE;
        int residue = data.length % BLOCK_SIZE;
        int offset = 0;
        for (int i = 0; i < blocks; i++) {
            byte[] TxBuf = new byte[BLOCK_SIZE + HEADER_SIZE];
            java.util.Arrays.fill(TxBuf, (byte) 0);
            // Header bytes 00 04 00 00 are 1024 in little-endian, the same layout the final packet
            // uses for its residue length.
            TxBuf[0] = (byte) 0;
            TxBuf[1] = (byte) (0x04);
            TxBuf[2] = (byte) 0;
            TxBuf[3] = (byte) 0;
            for (int j = 0; j < BLOCK_SIZE; j++) {
                TxBuf[j + HEADER_SIZE] = data[j + offset];
            }
            offset += BLOCK_SIZE;
            m_curCamera.sendIOCtrl_outer(0x57, TxBuf, BLOCK_SIZE + HEADER_SIZE);
        }
        // The last packet always has the full block size; its header carries the residue length
        byte[] AppTxBuf = new byte[BLOCK_SIZE + HEADER_SIZE];
        java.util.Arrays.fill(AppTxBuf, (byte) 0);
        AppTxBuf[0] = (byte) ((residue & 0x000000ff) >>> 0);
        AppTxBuf[1] = (byte) ((residue & 0x0000ff00) >>> 8);
        AppTxBuf[2] = (byte) ((residue & 0x00ff0000) >>> 16);
        AppTxBuf[3] = (byte) ((residue & 0xff000000) >>> 24);
        for (int j = 0; j < residue; j++) {
            AppTxBuf[j + HEADER_SIZE] = data[j + offset];
        }
        m_curCamera.sendIOCtrl_outer(0x57, AppTxBuf, BLOCK_SIZE + HEADER_SIZE);
        System.gc();
    }

    /**
     * Collects the non-zero bytes at indexes 16-31, skipping zeros instead of stopping at the
     * first one, so data needs at least 32 bytes. Each byte is cast straight to char. Bytes above
     * 0x7F sign-extend into U+FF80-U+FFFF and are not decoded as any charset. Example: "Cam1"
     * followed by zeros gives "Cam1".
     */
    public String getIPCAMName(byte[] data) {
        String result = "";
        String name = "";
        for (int i = 16; i < 32; i++) {
            if (data[i] != 0)
                name += (char) data[i];
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c != 0) result += c;
        }
        return result;
    }

    /**
     * Stored only here. getDevInfo returns null until this is called.
     */
    public void setDevInfo(Ex_IOCTRLDeviceInfoResp device) {
        this.mDevInfo = device;
    }

    public Ex_IOCTRLDeviceInfoResp getDevInfo() {
        return mDevInfo;
    }

    public void setAdminPassword(String newUser, String newPassword) {
        if (m_curCamera != null) {
            // User bytes go at 0-31 and password bytes at 32-63, each as at most its first 32
            // bytes, as the admin login sends the password.
            byte[] TxBuf = new byte[64];
            java.util.Arrays.fill(TxBuf, (byte) 0);
            byte[] byteArray = newUser.getBytes();
            System.arraycopy(byteArray, 0, TxBuf, 0, Math.min(byteArray.length, 32));
            byteArray = newPassword.getBytes();
            System.arraycopy(byteArray, 0, TxBuf, 32, Math.min(byteArray.length, 32));
            m_curCamera.sendIOCtrl_outer(ControlType.SET_ADMIN_PASSWORD_REQ, TxBuf, 64);
        }
    }

    /**
     * Device id bytes go from offset 0 and the new password from offset 32, both in the platform
     * default charset, with no truncation. A password longer than 32 bytes, or an id longer than
     * 64, throws. An id longer than 32 bytes is partly overwritten by the password. Returns
     * newPassword only when the send result is positive. Otherwise, or with no camera, it returns
     * oldPassword.
     */
    public String setDevicePassword(String deviceId, String newPassword, String oldPassword) {
        if (m_curCamera != null) {
            byte[] TxBuf = new byte[64];

            java.util.Arrays.fill(TxBuf, (byte) 0);

            byte[] byteArray = deviceId.getBytes();

            System.arraycopy(byteArray, 0, TxBuf, 0, byteArray.length);

            byteArray = newPassword.getBytes();

            System.arraycopy(byteArray, 0, TxBuf, 32, byteArray.length);

            if (m_curCamera.sendIOCtrl_outer(ControlType.SET_PASSWORD_REQ, TxBuf, 64) > 0) {
                return newPassword;
            }
        }
        return oldPassword;
    }

    /**
     * Sends two all-zero requests, a 128-byte custom-info request and then a 4-byte device-info
     * request.
     */
    public void getDeviceInfoFromRemoteSite() {
        if (m_curCamera != null) {
            byte[] TxBuf = new byte[128];
            java.util.Arrays.fill(TxBuf, (byte) 0);
            m_curCamera.sendIOCtrl_outer(ControlType.GET_DEVICE_CUSTOM_INFO_REQ, TxBuf, 128);

            byte[] buf = new byte[4];
            java.util.Arrays.fill(buf, (byte) 0);
            m_curCamera.sendIOCtrl_outer(ControlType.GET_DEVINFO_REQ, buf, 4);
        }
    }

    /**
     * Same command as the two firmware-upgrade reboot methods below; they differ in bytes 0-2.
     * Unlike most senders here, it does not check m_curCamera for null.
     */
    public void rebootSystem() {
        byte[] data = new byte[8];
        java.util.Arrays.fill(data, (byte) 0);
        data[0] = (byte) 0x01;
        data[1] = (byte) 0;
        m_curCamera.sendIOCtrl_outer(0x4F, data, 8);
    }

    /**
     * Consults the device parameters only when the flag is true, so false is returned unchanged.
     */
    public boolean isSupportEmailSnapshotAttachment(boolean bSupport) {
        if (bSupport)
            return m_curCamera.mParam.isSupportEmailSnapshotAttachment();

        return bSupport;
    }

    /**
     * The non-short-circuit | evaluates all six prefix tests, but the result matches ||. Example:
     * "DGLA0001" gives true.
     */
    public boolean isSupportPasswordJudgment(String defaultUID) {
        if (defaultUID.startsWith("CGSN") || defaultUID.startsWith("DGSN") |
                defaultUID.startsWith("CGLE") || defaultUID.startsWith("DGLE") |
                defaultUID.startsWith("CGLA") || defaultUID.startsWith("DGLA"))
            return true;

        return false;
    }

    //#region Split Device Information

    public void fetchTimeZone() {
        // Sends an all-zero 8-byte request.
        if (m_curCamera != null) {
            byte[] data = new byte[8];
            java.util.Arrays.fill(data, (byte) 0);
            m_curCamera.sendIOCtrl_outer(ControlType.GET_TIMEZONE_REQ, data, 8);
        }
    }

    /**
     * Sends two requests. The brightness request sets byte 0 to 1, the same lead byte
     * updateVideoBright uses before its value.
     */
    public void fetchVideoSetting() {
        if (m_curCamera != null) {
            byte[] data = new byte[8];
            java.util.Arrays.fill(data, (byte) 0);
            m_curCamera.sendIOCtrl_outer(ControlType.GET_VIDEO_PARAMETER_REQ, data, 8);

            data = new byte[8];
            java.util.Arrays.fill(data, (byte) 0);
            data[0] = 1;
            m_curCamera.sendIOCtrl_outer(ControlType.GET_VIDEO_BRIGHTNESS_REQ, data, 8);
        }
    }

    public void fetchRVDPSwitchStatus() {
        if (m_curCamera != null) {
            byte[] data = new byte[8];
            java.util.Arrays.fill(data, (byte) 0);
            m_curCamera.sendIOCtrl_outer(ControlType.GET_RVDP_SWITCH_STATUS_REQ, data, 8);
        }
    }

    /**
     * In pan-tilt mode, sensitivity packs two levels: horizontal = sensitivity % 1000 and vertical
     * = sensitivity / 1000, each sent inverted as 100 - level. Example: 30070 gives h 70 and v 30,
     * sent as bytes 30 and 70. Otherwise the whole int goes little-endian into bytes 4-7. A null
     * Boolean throws when unboxed.
     */
    public void updateMotionDetection(Boolean isDetectModePanTilt, int sensitivity) {
        if (isDetectModePanTilt) {
            byte[] data = new byte[2];
            java.util.Arrays.fill(data, (byte) 0);
            int hLevel = sensitivity % 1000;
            int vLevel = sensitivity / 1000;

            data[0] = (byte) (100 - hLevel);
            data[1] = (byte) (100 - vLevel);
            m_curCamera.sendIOCtrl_outer(ControlType.SET_MOTION_SENSITIVITY_REQ, data, 2);
        } else {
            byte[] data = new byte[8];
            java.util.Arrays.fill(data, (byte) 0);
            System.arraycopy(Packet.intToByteArray_Little(sensitivity), 0, data, 4, 4);
            m_curCamera.sendIOCtrl_outer(0x1F, data, 8);
        }
    }

    /**
     * Uses the same command as updateVideoFlip. The two differ in byte 1 (4 here, 2 there) and in
     * where the value goes.
     */
    public void updateEnvironmentMode(int state) {
        byte[] data = new byte[8];
        java.util.Arrays.fill(data, (byte) 0);
        data[1] = 0x04;
        data[4] = (byte) state;
        m_curCamera.sendIOCtrl_outer(0x17, data, 8);
    }

    /**
     * Copies the id's default-charset bytes from offset 0 and stores the summer-time flag in byte
     * 14. An id longer than 14 bytes has byte 14 replaced by the flag, and one longer than 16
     * bytes throws.
     */
    public void updateTimeZone(String localTimeZoneID, boolean bIsSummerTime) {
        byte[] timeZoneByte = localTimeZoneID.getBytes();

        byte[] data = new byte[16];

        System.arraycopy(timeZoneByte, 0, data, 0, timeZoneByte.length);
        data[14] = (bIsSummerTime) ? (byte) 1 : (byte) 0;

        m_curCamera.sendIOCtrl_outer(0x36, data, 16);
    }

    public void updateVideoFlip(int value) {
        byte[] data = new byte[8];
        java.util.Arrays.fill(data, (byte) 0);
        data[1] = 2;
        data[3] = (byte) value;
        Log.v("spinVideoFlip", Byte.toString(data[3]));
        m_curCamera.sendIOCtrl_outer(0x17, data, 8);
    }

    /**
     * Maps progress through getBrightnessArrayValue and writes the result little-endian into bytes
     * 1-4, after the lead byte 1.
     */
    public void updateVideoBright(int progress) {
        byte[] data = new byte[8];
        java.util.Arrays.fill(data, (byte) 0);
        data[0] = 1;
        byte[] value = Packet.intToByteArray_Little(new Ex_IOCTRLGetVideoBrightnessResp().getBrightnessArrayValue(progress));
        System.arraycopy(value, 0, data, 0 + 1, 4);
        m_curCamera.sendIOCtrl_outer(0x82, data, 8);
    }

    /**
     * Returns -1 without sending when no lighting object is given. Otherwise it sets auto mode 0
     * and both schedules on the caller's object, then returns the result of the lighting-control
     * send.
     */
    public int updateTimeSchedule(Ex_schedule on, Ex_schedule off, Ex_IOCTRL_LIGHTING newLightSchedule) {

        if (newLightSchedule == null)
            return -1;

        newLightSchedule.setAutoMode(0x00);
        newLightSchedule.setScheduleOn(on);
        newLightSchedule.setScheduleOff(off);
        return m_curCamera.sendIOCtrl_LightingControl(newLightSchedule.getBytes());
    }

    public boolean getFlagAutoLoginStatus(Context context, String userID) {
        return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, userID);
    }

    public void cancelAutoLogin(Context context, String userID) {
        AutoLoginPreferenceHelper.cancelAutoLogin(context, userID);
    }

    /**
     * Byte 1 carries the flag as 1 or 0, and every other byte stays zero.
     */
    public void setOutdoorbellEnable(boolean enable) {

        byte[] data = new byte[8];
        java.util.Arrays.fill(data, (byte) 0);

        if (enable) {
            data[1] = 1;
        } else {
            data[1] = 0;
        }

        m_curCamera.sendIOCtrl_outer(0x9f, data, 8);
    }
    //#endregion


    //region Device reboot System

    public void rebootSystemFwUpgrade() {
        // Byte 1 set to 1 distinguishes this request from rebootSystem (byte 0 set to 1) and from
        // the sub-camera variant (byte 1 set to 2).
        byte[] data = new byte[8];
        java.util.Arrays.fill(data, (byte) 0);
        data[0] = 0;
        data[1] = 1;
        m_curCamera.sendIOCtrl_outer(0x4F, data, 8);
    }

    /**
     * Only the low 8 bits of channelId are sent, so 256 goes out as 0.
     */
    public void rebootSystemFwUpgradeSubCamera(int channelId) {
        byte[] data = new byte[8];
        java.util.Arrays.fill(data, (byte) 0);
        data[0] = 0;
        data[1] = 2;
        data[2] = (byte) channelId;
        m_curCamera.sendIOCtrl_outer(0x4F, data, 8);
    }
    //endregion

    //#region Hub Camera Helper



    private Ex_IOCTRLDeviceInfoResp mDevInfo;

    /**
     * Created in the constructor, so the delegating methods below assume it is non-null.
     */
    private HubCameraHelper mHubCameraHelper = null;

    /**
     * The list response is stored in mSubCameras before it is forwarded, so getSubCameras and
     * getSubCamera already see it inside the subclass callback. Parameter responses are ignored,
     * and firmware-info responses are forwarded unchanged.
     */
    private void setCallbackHubCameraHelper() {
        mHubCameraHelper = new HubCameraHelper(m_curCamera) {
            @Override
            public void getSubCameraDataResponse(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> datas) {
                mSubCameras = datas;
                onHubCameraGetSubCamera(mSubCameras);
            }

            @Override
            public void getSubCameraParametersResponse(Ex_IOCTRLRemoteCameraParameters data) {

            }

            @Override
            public void getSubCameraNewFirmwareInfo(Ex_IOCTRLMultiDeviceGetNewFwInfo data) {
                onHubCameraGetSubCameraNewFwInfo(data);
            }
        };
    }

    /**
     * Reads the field once into a local and checks it for null before delegating.
     */
    public void finishHelper() {
        HubCameraHelper hubCameraHelper = this.mHubCameraHelper;
        if (hubCameraHelper != null) {
            hubCameraHelper.finishHelper();
        }
    }

    public void getSubCameraNewFwInfo(int index) {
        mHubCameraHelper.getSubCameraNewFwInfo(index);
    }

    public void getHubCameraList() {
        mHubCameraHelper.getHubCameraList();
    }

    public int getRemoteCameraCount() {
        return mHubCameraHelper.getRemoteCameraCount();
    }

    /**
     * Name and channel come from whatever entry the hub helper returns for the index. The valid
     * range of indexes is set by that helper.
     */
    public String getSubCameraNameByIndex(int index) {
        return mHubCameraHelper.getSubCameraDeviceInfoByIndex(index).getDeviceName();
    }

    public int getSubCameraChannelByIndex(int index) {
        return mHubCameraHelper.getSubCameraDeviceInfoByIndex(index).getChannel();
    }

    public abstract void onHubCameraGetSubCamera(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> datas);
    public abstract void onHubCameraGetSubCameraNewFwInfo(Ex_IOCTRLMultiDeviceGetNewFwInfo data);

    /**
     * Null until the first sub-camera list response, then replaced in full by each later one.
     */
    private List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> mSubCameras;

    public List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> getSubCameras() {
        return mSubCameras;
    }

    // Returns the sub camera on the given channel, or null if none is known
    public Ex_IOCTRLRemoteCameraList.MultiDeviceInfo getSubCamera(int channel) {
        // Reads the field once, so a list swapped in by a concurrent response does not change this
        // scan.
        List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> subCameras = this.mSubCameras;
        if (subCameras != null) {
            for (Ex_IOCTRLRemoteCameraList.MultiDeviceInfo info : subCameras) {
                if (info.getChannel() == channel) {
                    return info;
                }
            }
        }
        return null;
    }


    //#region CloudStorage Helper
    private CloudStorageHelper mCloudStorageHelper = null;
    /**
     * Both stay null until their own response arrives, and they are passed to the callback as they
     * stand.
     */
    private String mCloudCategory = null;
    private String mCloudStorageExpirationDate = null;

    /**
     * The two responses come back separately through getCloudParmRESP and getCloudLimitRESP.
     */
    public void getCloudBindingSetting() {
        mCloudStorageHelper.sendIOCtrl_fetchCloudParameter();
        mCloudStorageHelper.sendIOCtrl_fetchCloudDeadline();
    }

    /**
     * Needs to be set through setReserveEventArray before setCloudBindingSetting or a parameter
     * response, because both map through it.
     */
    private String[] mReserveEventArray = null;
    private int mReserveEventIndex = 0;
    private boolean mOverwriteEnable = false;

    public void setReserveEventArray(String[] reserveEventArray) {
        mReserveEventArray = reserveEventArray;
    }

    /**
     * Maps the spinner index to a string in the reserve array, parses it as an int and narrows it
     * to a byte. Example: entry "24" gives byte 24. Values above 127 wrap negative, and
     * non-numeric text throws NumberFormatException.
     */
    public void setCloudBindingSetting(int eventSpinnerIndex, boolean cloudSwitchEnableState ) {
        String strEventValue = DataTransformation.getResourceDataFromIndex(mReserveEventArray, eventSpinnerIndex, 0, 0);
        int eventValue = Integer.valueOf(strEventValue);
        mCloudStorageHelper.sendIOCtrl_setCloudParameter((byte) eventValue, (cloudSwitchEnableState ? (byte) 1 : (byte) 0));
    }

    @Override
    public void setCloudParmRESP() {

    }

    /**
     * Converts the reserve time back to an array index. It then reports the deadline from the last
     * limit response, which is null if none has arrived yet.
     */
    @Override
    public void getCloudParmRESP(String type, int reserve_time, boolean bOverWriteEnable) {
        mCloudCategory = type;
        mOverwriteEnable = bOverWriteEnable;
        mReserveEventIndex = DataTransformation.getIndexFromResource(mReserveEventArray, reserve_time);
        mCallBack.getCloudStorageStatus(mCloudCategory, mCloudStorageExpirationDate, mReserveEventIndex, mOverwriteEnable);
    }

    /**
     * Reports the category, index and overwrite flag from the last parameter response, which keep
     * their initial values if none has arrived yet.
     */
    @Override
    public void getCloudLimitRESP(String deadline) {
        mCloudStorageExpirationDate = deadline;
        mCallBack.getCloudStorageStatus(mCloudCategory, mCloudStorageExpirationDate, mReserveEventIndex, mOverwriteEnable);
    }

    //#endregion



    //#region PANTILT BUTTON Detect Mode

    public void getDetectModeLevel() {
        // Sends an all-zero 2-byte request.
        byte[] data = new byte[2];
        java.util.Arrays.fill(data, (byte) 0);

        if (m_curCamera != null) {
            m_curCamera.sendIOCtrl_outer(ControlType.GET_MOTION_SENSITIVITY_REQ, data, 2);
        }
    }

    /**
     * Each progress value is inverted the same way as in updateMotionDetection, so progress 80 is
     * sent as 20. The seek bars are read before the null check on the camera.
     */
    public void setDetectModeLevel(final SeekBar mSeekBarMDH, final SeekBar mSeekBarMDV) {
        byte[] data = new byte[2];
        java.util.Arrays.fill(data, (byte) 0);

        data[0] = (byte) (100 - mSeekBarMDH.getProgress()); //level tranfer
        data[1] = (byte) (100 - mSeekBarMDV.getProgress()); //level tranfer

        if (m_curCamera != null) {
            m_curCamera.sendIOCtrl_outer(ControlType.SET_MOTION_SENSITIVITY_REQ, data, 2);
        }
    }
    //#endregion
}
