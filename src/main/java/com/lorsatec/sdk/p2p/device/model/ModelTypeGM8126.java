/*
 * Describes one device model's capabilities as fixed answers. Most methods return constants, and
 * two protected byte tables back the object-detect and video-quality lookups. Each table is read
 * in two directions. Index to byte falls back to entry 0 when the index is out of range, and byte
 * to index returns -1 when no entry matches. A subclass can replace the tables, and no method here
 * writes to them.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelTypeGM8126
    implements ModelInterface {

    /**
     * Video-quality bytes in selection order, so getSupportVideoQualityByte(2) gives 0x06 and
     * getSupportVideoQualitySelection(0x05) gives 3. The length must stay equal to the 4 from
     * getSupportVideoQualityModes, which is not derived from this table.
     */
    protected byte bytesSupportVideoQualityValue[]
        = new byte[]{0x02,0x04,0x06,0x05};

    /**
     * Object-detect bytes in selection order; the mode count is read from this length, so
     * replacing the table updates getSupportObjectDetectModes too.
     */
    protected byte bytesSupportObjectDetectModes[]
        = new byte[]{0x00,0x03};

    public ModelTypeGM8126() {

    }

    public boolean isSupportProfileSetting() {

        return true;
    }

    public boolean isSupportWifiSetting() {

        return true;
    }

    public boolean isSupportTimeZone() {

        return true;
    }

    public boolean isSupportSoftwareEnhancement() {

        return false;
    }

    public boolean isSupportMultiHD() {

        return true;
    }

    public boolean isSupportQuadLiveView() {
        return true;
    }

    public boolean isSupportPTZ() {
        return true;
    }

    public boolean isSupportPTZ_Advanced(){
        return false;
    }

    public boolean isSupportWkLightModule() {
        return false;
    }

    public boolean isSupportDoorbellSpeakerVolume() {
        return false;
    }

    public boolean isSupportDoorLock1() {
        return false;
    }

    public boolean isSupportDoorLock2() {
        return false;
    }

    public boolean isSupportVideoBrightnessModes() {
        return true;
    }

    public boolean isSupportPirMotionDetect() {
        return false;
    }

    public boolean isSupportSmartPirMotionDetect() {
        return false;
    }

    public boolean isSupportLockMode() {
        return false;
    }

    public boolean isSupportSecurityDisable() {
        return false;
    }

    public boolean isSupportLightOnAuto() {
        return false;
    }

    public boolean isSupportLightOnAlways() {
        return false;
    }

    public boolean isSupportLightSwitch() {
        return false;
    }

    public boolean isSupportLightBrightnessController() {
        return false;
    }

    public boolean isSupportExtensionDoorbell() {
        return false;
    }

    public boolean isSupportLocalDoorbell() {
        return false;
    }

    public boolean isSupportOutdoorBellEnable() {
        return false;
    }

    public boolean isSupportCloud() {
        return false;
    }

    public boolean isSupportDeviceName() {
        return true;
    }

    public boolean isSupportDeviceBatteryInfo() {
        return false;
    }

    public boolean isSupportEnvironmentMode() {
        return true;
    }

    public boolean isSupportTimeStamp() {
        return false;
    }

    public boolean isSupportScreenOrientation() {
        return true;
    }

    public boolean isSupportDeviceInformation() {
        return true;
    }

    public boolean isSupportModifyDeviceSecurityCode() {
        return true;
    }

    public boolean isSupportModifyAdminPassword() {
        return true;
    }

    public boolean isSupportSensitivitySetting() {
        return true;
    }

    public boolean isSupportNotifyEnable() {
        return true;
    }

    public boolean isSupportEmailSetting() {
        return true;
    }

    public boolean isSupportEmailNotify() {
        return true;
    }

    public boolean isSupportAudioNotification() {
        return false;
    }

    public boolean isSupportEmailSnapshotAttachment() {
        return false;
    }

    public boolean isSupportNotificationLanguage() {
        return false;
    }

    public boolean isSupportRecordingTime() {
        return false;
    }

    public boolean isSupportRecordManually() {
        return true;
    }

    public boolean isSupportRecordWithoutAudio() {
        return false;
    }

    public boolean isSupportRecordNow() {
        return true;
    }

    public boolean isSupportSchedule() {
        return false;
    }

    @Deprecated
    public int getSupportObjectDetectSetupInSwMotionV09() {
        // Do nothing.
        return 0;
    }

    /**
     * One camera, consistent with isCameraHub false and the empty channel list below.
     */
    public int getSupportCameraCount() {
        return 1;
    }

    public boolean isSupportObjectDetectModes() {
        return true;
    }

    public boolean isSupportSwMotionDetect() {
        return true;
    }

    /**
     * False while isSupportSwMotionDetect and isSupportMotionDetectionLevel are true, so each flag
     * must be checked on its own.
     */
    public boolean isSupportMotionDetection() {
        return false;
    }

    public boolean isSupportMotionDetectionLevel() {
        return true;
    }

    public boolean isSupportMotionMask() {
        return false;
    }

    public boolean isSupportSensorSetup() {
        return false;
    }

    public boolean isSupportIpdMotionDetect() {
        return false;
    }

    public byte getSupportObjectDetectModeByte(int i) {

        // Checks the bounds before the array access, so -1 or 5 returns 0x00 instead of throwing.
        if (i < 0
            || i >= getSupportObjectDetectModes()) {

            return bytesSupportObjectDetectModes[0];
        }

        return bytesSupportObjectDetectModes[i];
    }

    public int getSupportObjectDetectModeSelection(byte bytes) {

        // Linear search that returns the first matching index; 0x03 gives 1 and 0x01 falls through
        // to -1.
        for (int i = 0; i < bytesSupportObjectDetectModes.length; i++) {

            if (bytes == bytesSupportObjectDetectModes[i]) {

                return i;
            }
        }
        return -1;
    }

    public int getSupportObjectDetectModes() {

        return bytesSupportObjectDetectModes.length;
    }

    public boolean isSupportSirenAlarm() {

        return false;
    }

    public int getSupportVideoFlipModes() {

        return 4;
    }

    public boolean isSupportCaptureLiveVideo() {

        return true;
    }

    public int getSupportVideoBrightnessModes() {

        return 5;
    }

    public int getSupportVideoEnvironmentModes() {

        return 3;
    }

    public boolean isSupportVideoQuality() {

        return true;
    }

    public boolean isSupportVideoQuality_HD() {

        return true;
    }

    public int getSupportVideoQualityModes() {

        return 4;
    }

    public byte getSupportVideoQualityByte(int i) {

        // The bound is the constant 4, not the table length, so a subclass with a shorter table
        // must override getSupportVideoQualityModes as well or this access can throw.
        if (i < 0
            || i >= getSupportVideoQualityModes()) {

            // Out-of-range input such as 4 or -1 yields 0x02, the same result as index 0.
            return bytesSupportVideoQualityValue[0];
        }

        return bytesSupportVideoQualityValue[i];
    }

    public int getSupportVideoQualitySelection(byte quality){

        // Searches the table itself, mapping 0x02, 0x04, 0x06 and 0x05 to 0..3; any other byte,
        // such as 0x03, gives -1.
        for (int i = 0; i < bytesSupportVideoQualityValue.length; i++) {

            if (quality == bytesSupportVideoQualityValue[i]) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSupportAdjustVideoQuality(){
        return true;
    }

    /**
     * The extension includes its leading dot; the RVDP model returns .mp4.
     */
    public String getVideoSubName() {

        return ".avi";
    }

    public String getMaxVideoMode() {
        return "720p";
    }

    public boolean isSupportDownloadVideoFile(){
        return true;
    }

    public boolean isSupportMelody() {
        return false;
    }

    public boolean isSupportNextMelodyTrack() {
        return false;
    }

    public boolean isSupportNextMelodyVolume() {
        return false;
    }

    public boolean isSupportAdvancedSetting() {
        return true;
    }

    public boolean isSupportIntercom() {
        return true;
    }

    public boolean isSupportBiDirectionalIntercom() {
        return false;
    }

    public boolean isSupportADPCM() {
        return false;
    }

    public boolean isSupportWifiController() {
        return false;
    }

    public boolean isSupportInstantAlarm() {
        return false;
    }

    public boolean isCameraHub() {
        return false;
    }

    /**
     * A fresh zero-length array per call, so callers can iterate it without a null check.
     */
    public byte[] getCameraChannelList() {
        return new byte[0];
    }

    public boolean isRVDP() {
        return false;
    }

    public boolean isSupportRealMultiChannel() {
        return false;
    }

    public boolean isSupportFishEyeLens() { return false; }

    /**
     * No sensor manager for this model; callers must handle null.
     */
    public SupportedSensorManager getSupportedSensorManager() {
        return null;
    }

    public boolean isSupportFirmwareUpgrade()
    {
        return true;
    }

    public boolean isSupportFirmwareAutoUpgraid()
    {
        return true;
    }

    public boolean isSupportSDCardSetting() {
        return true;
    }

    public boolean isSupportRf433DoorChime() {
        return false;
    }

    public boolean isSupportAudio() {
        return true;
    }
}
