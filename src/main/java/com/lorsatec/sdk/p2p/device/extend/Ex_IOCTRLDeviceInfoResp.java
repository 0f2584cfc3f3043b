/*
 * Decodes a device-info reply into model, vendor, firmware and API versions, storage sizes, SD
 * card status and an upgrade flag. These are then offered as strings, numbers and version checks.
 * setData reads fixed little-endian offsets from startIndex: model 16 bytes, vendor 16, firmware
 * 4, API 4, total 4, free 4, SD status 1 and upgrade 1. A reply of exactly 88 bytes adds padding,
 * a server version and an MCU version. One of exactly 56 bytes adds only the server version, and
 * other lengths of 56 or more fill just the common fields.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

import com.lorsatec.sdk.utils.P2PDataHelper;

import java.util.Arrays;

public class Ex_IOCTRLDeviceInfoResp {

    public final int DATA_LENGTH = 88;
    public final static int DATA_LENGTH_MINIMUM = 56;
    //sd卡status值定义
    public final static int SDCARD_STATUS_NORMAL = 0X00;//正常状态
    public final static int SDCARD_STATUS_NOCARD = 0X30;//无卡
    public final static int SDCARD_STATUS_BUSY = 0X20;//忙碌
    public final static int SDCARD_STATUS_SLOW = 0X40;//存取速度慢
    public final static int SDCARD_STATUS_ERROR = 0XF0;//异常
    byte[] model = new byte[16];
    byte[] vendor = new byte[16];
    byte[] fw_version = new byte[4];
    int api_version = 0;
    long total = 0;
    long free = 0;
    int sd_card_status = 0x00;
    int need_upgrade = 0;
    byte[] remote_version = new byte[4];
    byte[] padding = new byte[2];
    byte[] MCU_version = new byte[16];
    byte[] reserved = new byte[16];
    /**
     * Becomes true only after an 88-byte reply and false after a 56-byte one; other lengths leave
     * it unchanged.
     */
    public boolean showMCU_Version =false;

    public Ex_IOCTRLDeviceInfoResp() {
        reset();
    }

    // 获取是否显示MCU 是显示
    public boolean showMCU_Version(){
        return this.showMCU_Version;
    }

    /**
     * Checks only the last byte, read unsigned. For example {5,0,0,1} gives 1 and returns true,
     * while an empty array returns false.
     */
    public static boolean FirmwareIsNew(byte[] resVersion) {

        int firstBit = 0;
        if (resVersion.length >= 1) {
            firstBit = resVersion[resVersion.length-1] & 0x000000FF;
            Log.v("firmware version first bit", String.valueOf(firstBit));
        }
        if (firstBit >= 1) return true;
        return false;
    }

    /**
     * Combines the bytes as digits, most significant last: {7,3,0,1} gives 1000+0+30+7=1037, which
     * returns true. Arrays not of length 4 give 0 and return false.
     */
    public static boolean FirmwareIsSupportMultiHD(byte[] resVersion) {
        int newVersion = 0;
        if (resVersion.length == 4) {
            newVersion = ((resVersion[3] & 0x000000FF) * 1000) +
                    ((resVersion[2] & 0x000000FF) * 100) +
                    ((resVersion[1] & 0x000000FF) * 10) +
                    (resVersion[0] & 0x000000FF);
            Log.v("firmware version first bit", String.valueOf(newVersion));
        }
        if (newVersion >= 1037) return true;
        return false;
    }

    /**
     * Uses the bytes up to the first NUL, or the whole array if there is none, decoded with the
     * platform default charset.
     */
    public static String bytesToString(byte[] bytes) {
        int i;
        for (i = 0; i < bytes.length && bytes[i] != '\0'; i++);
        return (i == 0) ? "" : new String(bytes, 0, i);
    }

    public boolean firmwareNeedUpgrade()
    {
        return (need_upgrade == 1);
    }

    public int getAPIVersion() {
        return api_version;
    }

    public String getFWVersion() {

        return P2PDataHelper.getFirmwareVersion(fw_version);
    }

    /**
     * 返回一个对象
     *
     * @return 固件版本对象
     */
    public FWVersion getFWVersionObj() {
        return FWVersion.create(true, fw_version);
    }

    public long getFree() {

        return free;
    }

    public boolean getIsNewFirmware() {
        return FirmwareIsNew(fw_version);
    }

    public boolean getIsSupportMultiHD() {
        return FirmwareIsSupportMultiHD(fw_version);
    }

    public String getMCU_Version() {
        return bytesToString(MCU_version);
    }

    public String getModel() {

        return bytesToString(model);
    }

    public int getSdCardStatus(){
        return sd_card_status;
    }

    public String getServerFwVersion() {

        return P2PDataHelper.getFirmwareVersion(remote_version);
    }

    public long getTotal() {

        return total;
    }

    public String getVendor() {

        return bytesToString(vendor);
    }

    /**
     * Leaves sd_card_status, need_upgrade, remote_version, MCU_version and showMCU_Version
     * untouched, so a short reply after a full one keeps those earlier values.
     */
    protected void reset() {
        Arrays.fill(model, (byte) 0);
        Arrays.fill(vendor, (byte) 0);
        Arrays.fill(fw_version, (byte) 0);
        api_version = 0;
        total = 0;
        free = 0;
    }

    public void setData(byte[] resData, int startIndex) {
        if (null != resData && resData.length >= DATA_LENGTH_MINIMUM) {
            int index = startIndex;
            System.arraycopy(resData, index, model, 0, model.length);
            index += model.length;
            System.arraycopy(resData, index, vendor, 0, vendor.length);
            index += vendor.length;
            System.arraycopy(resData, index, fw_version, 0, fw_version.length);
            index += fw_version.length;
            // Reads little-endian, with bytes 01 00 00 00 giving 1.
            api_version = ((resData[index + 3] & 0x000000FF) << 24) | ((resData[index + 2] & 0x000000FF) << 16) | ((resData[index + 1] & 0x000000FF) << 8) | (resData[index] & 0x000000FF);
            index += 4;
            // The shift and OR are done in int before widening to long, so a top byte of 0x80 or
            // more yields a negative total; the same holds for free.
            total = ((resData[index + 3] & 0x000000FF) << 24) | ((resData[index + 2] & 0x000000FF) << 16) | ((resData[index + 1] & 0x000000FF) << 8) | (resData[index] & 0x000000FF);
            index += 4;
            free = ((resData[index + 3] & 0x000000FF) << 24) | ((resData[index + 2] & 0x000000FF) << 16) | ((resData[index + 1] & 0x000000FF) << 8) | (resData[index] & 0x000000FF);
            index += 4;
            // The byte is compared against the SDCARD_STATUS constants, for example 0x30 for no
            // card.
            sd_card_status = resData[index] & 0x000000FF;

            index += 1;
            need_upgrade = resData[index] & 0x000000FF;
            index +=1;
            // The layout of the tail depends on the exact total array length, not on startIndex.
            switch (resData.length) {
                case DATA_LENGTH:
                    System.arraycopy(resData, index, padding, 0, padding.length);
                    index += padding.length;
                    System.arraycopy(resData, index, remote_version, 0, remote_version.length);
                    index += remote_version.length;
                    System.arraycopy(resData, index, MCU_version, 0, MCU_version.length);
                    showMCU_Version = true;
                    break;
                case DATA_LENGTH_MINIMUM:
                    System.arraycopy(resData, index, remote_version, 0, remote_version.length);
                    showMCU_Version = false;
                    break;
                default:
                    break;
            }

        } else {
            reset();
        }
    }
}
