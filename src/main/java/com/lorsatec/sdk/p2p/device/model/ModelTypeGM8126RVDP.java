/*
 * Describes the RVDP device model's capabilities with fixed answers. It implements ModelInterface
 * directly rather than extending ModelTypeGM8126, so edits there do not reach this class. It has
 * no byte tables, and the object-detect and video-quality lookups return constants whatever the
 * argument. It enables doorbell, door-lock, melody and timestamp features, while PTZ and profile
 * setting report false.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelTypeGM8126RVDP
    implements ModelInterface {

    public ModelTypeGM8126RVDP() {

    }

    /**
     * False here, while ModelTypeGM8126 reports true.
     */
    public boolean isSupportProfileSetting() {

        return false;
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

    /**
     * Reports no PTZ, while ModelTypeGM8126 reports it; PTZ_Advanced is false in both.
     */
    public boolean isSupportPTZ() {
        return false;
    }

    public boolean isSupportPTZ_Advanced(){
        return false;
    }

    public boolean isSupportWkLightModule() {
        return false;
    }

    public boolean isSupportDoorbellSpeakerVolume() {
        return true;
    }

    /**
     * Both door-lock flags are true here, while ModelTypeGM8126 reports neither.
     */
    public boolean isSupportDoorLock1() {
        return true;
    }

    public boolean isSupportDoorLock2() {
        return true;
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
        return true;
    }

    public boolean isSupportLocalDoorbell() {
        return false;
    }

    public boolean isSupportOutdoorBellEnable() {
        return true;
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
        return true;
    }

    public boolean isSupportScreenOrientation() {
        return false;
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
        return true;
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

    public int getSupportCameraCount() {
        return 1;
    }

    @Deprecated
    public int getSupportObjectDetectSetupInSwMotionV09() {
        // Do nothing.
        return 0;
    }

    public boolean isSupportObjectDetectModes() {
        return true;
    }

    public boolean isSupportSwMotionDetect() {
        return true;
    }

    public boolean isSupportMotionDetection() {
        return false;
    }

    public boolean isSupportMotionDetectionLevel() {
        return true;
    }

    /**
     * True here, while ModelTypeGM8126 reports false.
     */
    public boolean isSupportMotionMask() {
        return true;
    }

    public boolean isSupportSensorSetup() {
        return false;
    }

    public boolean isSupportIpdMotionDetect() {
        return false;
    }

    /**
     * Ignores i and returns 0 for every index.
     */
    public byte getSupportObjectDetectModeByte(int i) {

        return (byte)0;
    }

    /**
     * Returns -1 for every byte, so no byte maps back to an index.
     */
    public int getSupportObjectDetectModeSelection(byte bytes) {

        return -1;
    }

    /**
     * Zero modes while isSupportObjectDetectModes reports true, so a loop from 0 up to this count
     * runs no iterations.
     */
    public int getSupportObjectDetectModes() {

        return 0;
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

    /**
     * Reports 3 modes, but the lookups below ignore this count: getSupportVideoQualityByte returns
     * 0 and getSupportVideoQualitySelection returns -1 for any argument.
     */
    public int getSupportVideoQualityModes() {

        return 3;
    }

    public byte getSupportVideoQualityByte(int i) {

        return 0;
    }

    public int getSupportVideoQualitySelection(byte quality){

        return -1;
    }

    public boolean isSupportAdjustVideoQuality(){
        return true;
    }

    public String getVideoSubName() {

        // .mp4 here and .avi for ModelTypeGM8126, so names built with this suffix differ by model.
        return ".mp4";
    }

    public String getMaxVideoMode() {
        // 1080p here, while ModelTypeGM8126 reports 720p.
        return "1080p";
    }

    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    public boolean isSupportMelody() {
        return true;
    }

    public boolean isSupportNextMelodyTrack() {
        return true;
    }

    public boolean isSupportNextMelodyVolume() {
        return true;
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
     * A new empty array per call, consistent with isCameraHub false.
     */
    public byte[] getCameraChannelList() {

        return new byte[0];
    }

    /**
     * True only for this class among the shown models.
     */
    public boolean isRVDP() {
        return true;
    }

    public boolean isSupportRealMultiChannel() {
        return false;
    }

    public boolean isSupportFishEyeLens() { return false; }

    /**
     * Null, as in ModelTypeGM8126, so callers must check before use.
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
