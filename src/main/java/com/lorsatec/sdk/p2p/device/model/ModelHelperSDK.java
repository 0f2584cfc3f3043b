/*
 * Turns the reported model string into two things: a number taken from its trailing digits, and a
 * capability delegate chosen by whether the string contains RVDP. Nearly every question is handed
 * to that delegate, so the answers change whenever parseModel runs again. Before the first call,
 * the number is 0 and ModelTypeGM8126 answers. Only isSupportMultiCamera and isSupportWideScreen
 * are decided here, from the number and from the maximum video mode.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

/**
 * The model of a device, from the model string it reports: getModel() is the number the string
 * ends with (0 when it ends with none, so "OV788" is 788 and "IPCAM-6" is 6), and the capability
 * questions are answered by ModelTypeGM8126RVDP when the string names an RVDP model, by
 * ModelTypeGM8126 otherwise.
 */
public class ModelHelperSDK implements ModelInterface {
    private int model = 0;
    /**
     * Never null: it is set here and on every parseModel, so the delegating methods cannot fail on
     * it.
     */
    private ModelInterface modelType = new ModelTypeGM8126();

    public ModelHelperSDK() {
    }

    public void parseModel(String modelString) {
        // Null counts as empty, and trim drops trailing spaces, so "OV788 " still ends in digits.
        String name = modelString == null ? "" : modelString.trim();
        int start = name.length();
        // Walks back over the trailing digits: for "IPCAM-6" start stops at the 6, so digits is
        // "6"; for a string that ends in a letter, digits stays empty.
        while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
            start--;
        }
        String digits = name.substring(start);
        // Nine digits at most always fit an int; ten or more could overflow and make parseInt
        // throw, so they give 0, as no digits do.
        model = digits.isEmpty() || digits.length() > 9 ? 0 : Integer.parseInt(digits);
        // Locale.US keeps the upper-casing independent of the phone's language, so "rvdp" and
        // "RVDP" both match anywhere in the string.
        modelType = name.toUpperCase(java.util.Locale.US).contains("RVDP") ? new ModelTypeGM8126RVDP() : new ModelTypeGM8126();
    }

    public int getModel() {
        return model;
    }

    /**
     * Models 1 and 2 serve several cameras.
     */
    public boolean isSupportMultiCamera() {
        // Decided by the parsed number alone, so an RVDP string ending in 1 or 2 also answers
        // true.
        return model == 1 || model == 2;
    }

    /**
     * Full-HD models show a 16:9 picture.
     */
    public boolean isSupportWideScreen() {
        // An exact, case-sensitive match; a null mode from the delegate gives false rather than an
        // exception.
        return "1080p".equals(getMaxVideoMode());
    }

    public boolean isSupportProfileSetting() {
        // From here on each capability is the delegate's answer unchanged; none is cached, so each
        // always reflects the last parseModel.
        return modelType.isSupportProfileSetting();
    }

    public boolean isSupportWifiSetting() {
        return modelType.isSupportWifiSetting();
    }

    public boolean isSupportTimeZone() {
        return modelType.isSupportTimeZone();
    }

    public boolean isSupportSoftwareEnhancement() {
        return modelType.isSupportSoftwareEnhancement();
    }

    public boolean isSupportMultiHD() {
        return modelType.isSupportMultiHD();
    }

    public boolean isSupportQuadLiveView() {
        return modelType.isSupportQuadLiveView();
    }

    public boolean isSupportPTZ() {
        return modelType.isSupportPTZ();
    }

    public boolean isSupportPTZ_Advanced() {
        return modelType.isSupportPTZ_Advanced();
    }

    public boolean isSupportWkLightModule() {
        return modelType.isSupportWkLightModule();
    }

    public boolean isSupportDoorbellSpeakerVolume() {
        return modelType.isSupportDoorbellSpeakerVolume();
    }

    public boolean isSupportDoorLock1() {
        return modelType.isSupportDoorLock1();
    }

    public boolean isSupportDoorLock2() {
        return modelType.isSupportDoorLock2();
    }

    public boolean isSupportVideoBrightnessModes() {
        return modelType.isSupportVideoBrightnessModes();
    }

    public boolean isSupportPirMotionDetect() {
        return modelType.isSupportPirMotionDetect();
    }

    public boolean isSupportSmartPirMotionDetect() {
        return modelType.isSupportSmartPirMotionDetect();
    }

    public boolean isSupportLockMode() {
        return modelType.isSupportLockMode();
    }

    public boolean isSupportSecurityDisable() {
        return modelType.isSupportSecurityDisable();
    }

    public boolean isSupportLightOnAuto() {
        return modelType.isSupportLightOnAuto();
    }

    public boolean isSupportLightOnAlways() {
        return modelType.isSupportLightOnAlways();
    }

    public boolean isSupportLightSwitch() {
        return modelType.isSupportLightSwitch();
    }

    public boolean isSupportLightBrightnessController() {
        return modelType.isSupportLightBrightnessController();
    }

    public boolean isSupportExtensionDoorbell() {
        return modelType.isSupportExtensionDoorbell();
    }

    public boolean isSupportLocalDoorbell() {
        return modelType.isSupportLocalDoorbell();
    }

    public boolean isSupportOutdoorBellEnable() {
        return modelType.isSupportOutdoorBellEnable();
    }

    public boolean isSupportCloud() {
        return modelType.isSupportCloud();
    }

    public boolean isSupportDeviceName() {
        return modelType.isSupportDeviceName();
    }

    public boolean isSupportDeviceBatteryInfo() {
        return modelType.isSupportDeviceBatteryInfo();
    }

    public boolean isSupportEnvironmentMode() {
        return modelType.isSupportEnvironmentMode();
    }

    public boolean isSupportTimeStamp() {
        return modelType.isSupportTimeStamp();
    }

    public boolean isSupportScreenOrientation() {
        return modelType.isSupportScreenOrientation();
    }

    public boolean isSupportDeviceInformation() {
        return modelType.isSupportDeviceInformation();
    }

    public boolean isSupportModifyDeviceSecurityCode() {
        return modelType.isSupportModifyDeviceSecurityCode();
    }

    public boolean isSupportModifyAdminPassword() {
        return modelType.isSupportModifyAdminPassword();
    }

    public boolean isSupportSensitivitySetting() {
        return modelType.isSupportSensitivitySetting();
    }

    public boolean isSupportNotifyEnable() {
        return modelType.isSupportNotifyEnable();
    }

    public boolean isSupportEmailSetting() {
        return modelType.isSupportEmailSetting();
    }

    public boolean isSupportEmailNotify() {
        return modelType.isSupportEmailNotify();
    }

    public boolean isSupportAudioNotification() {
        return modelType.isSupportAudioNotification();
    }

    public boolean isSupportEmailSnapshotAttachment() {
        return modelType.isSupportEmailSnapshotAttachment();
    }

    public boolean isSupportNotificationLanguage() {
        return modelType.isSupportNotificationLanguage();
    }

    public boolean isSupportRecordingTime() {
        return modelType.isSupportRecordingTime();
    }

    public boolean isSupportRecordManually() {
        return modelType.isSupportRecordManually();
    }

    public boolean isSupportRecordWithoutAudio() {
        return modelType.isSupportRecordWithoutAudio();
    }

    public boolean isSupportRecordNow() {
        return modelType.isSupportRecordNow();
    }

    public boolean isSupportSchedule() {
        return modelType.isSupportSchedule();
    }

    @Deprecated
    public int getSupportObjectDetectSetupInSwMotionV09() {
        return modelType.getSupportObjectDetectSetupInSwMotionV09();
    }

    public int getSupportCameraCount() {
        // isSupportMultiCamera does not use this count; it reads only the model number.
        return modelType.getSupportCameraCount();
    }

    public boolean isSupportObjectDetectModes() {
        return modelType.isSupportObjectDetectModes();
    }

    public boolean isSupportSwMotionDetect() {
        return modelType.isSupportSwMotionDetect();
    }

    public boolean isSupportMotionDetection() {
        return modelType.isSupportMotionDetection();
    }

    public boolean isSupportMotionDetectionLevel() {
        return modelType.isSupportMotionDetectionLevel();
    }

    public boolean isSupportMotionMask() {
        return modelType.isSupportMotionMask();
    }

    public boolean isSupportSensorSetup() {
        return modelType.isSupportSensorSetup();
    }

    public boolean isSupportIpdMotionDetect() {
        return modelType.isSupportIpdMotionDetect();
    }

    public byte getSupportObjectDetectModeByte(int index) {
        // Forwards the index unchecked; the range it accepts is the delegate's rule.
        return modelType.getSupportObjectDetectModeByte(index);
    }

    public int getSupportObjectDetectModeSelection(byte bytes) {
        return modelType.getSupportObjectDetectModeSelection(bytes);
    }

    public int getSupportObjectDetectModes() {
        return modelType.getSupportObjectDetectModes();
    }

    public boolean isSupportSirenAlarm() {
        return modelType.isSupportSirenAlarm();
    }

    public int getSupportVideoFlipModes() {
        return modelType.getSupportVideoFlipModes();
    }

    public boolean isSupportCaptureLiveVideo() {
        return modelType.isSupportCaptureLiveVideo();
    }

    public int getSupportVideoBrightnessModes() {
        return modelType.getSupportVideoBrightnessModes();
    }

    public int getSupportVideoEnvironmentModes() {
        return modelType.getSupportVideoEnvironmentModes();
    }

    public boolean isSupportVideoQuality() {
        return modelType.isSupportVideoQuality();
    }

    public boolean isSupportVideoQuality_HD() {
        return modelType.isSupportVideoQuality_HD();
    }

    public int getSupportVideoQualityModes() {
        // The count of quality modes; of the two methods below, the first maps an int index to a
        // byte and the second maps a byte to an int, both forwarded unchanged.
        return modelType.getSupportVideoQualityModes();
    }

    public byte getSupportVideoQualityByte(int index) {
        return modelType.getSupportVideoQualityByte(index);
    }

    public int getSupportVideoQualitySelection(byte bytes) {
        return modelType.getSupportVideoQualitySelection(bytes);
    }

    public boolean isSupportAdjustVideoQuality() {
        return modelType.isSupportAdjustVideoQuality();
    }

    public String getVideoSubName() {
        return modelType.getVideoSubName();
    }

    public String getMaxVideoMode() {
        // isSupportWideScreen depends on this returning exactly "1080p".
        return modelType.getMaxVideoMode();
    }

    public boolean isSupportDownloadVideoFile() {
        return modelType.isSupportDownloadVideoFile();
    }

    public boolean isSupportMelody() {
        return modelType.isSupportMelody();
    }

    public boolean isSupportNextMelodyTrack() {
        return modelType.isSupportNextMelodyTrack();
    }

    public boolean isSupportNextMelodyVolume() {
        return modelType.isSupportNextMelodyVolume();
    }

    public boolean isSupportAdvancedSetting() {
        return modelType.isSupportAdvancedSetting();
    }

    public boolean isSupportIntercom() {
        return modelType.isSupportIntercom();
    }

    public boolean isSupportBiDirectionalIntercom() {
        return modelType.isSupportBiDirectionalIntercom();
    }

    public boolean isSupportADPCM() {
        return modelType.isSupportADPCM();
    }

    public boolean isSupportWifiController() {
        return modelType.isSupportWifiController();
    }

    public boolean isSupportInstantAlarm() {
        return modelType.isSupportInstantAlarm();
    }

    public boolean isCameraHub() {
        return modelType.isCameraHub();
    }

    public byte[] getCameraChannelList() {
        // Returns whatever array the delegate gives; whether it is a copy depends on the delegate.
        return modelType.getCameraChannelList();
    }

    public boolean isRVDP() {
        // Answered by the delegate that parseModel picked with its RVDP test, not by a new look at
        // the string.
        return modelType.isRVDP();
    }

    public boolean isSupportRealMultiChannel() {
        return modelType.isSupportRealMultiChannel();
    }

    public boolean isSupportFishEyeLens() {
        return modelType.isSupportFishEyeLens();
    }

    public SupportedSensorManager getSupportedSensorManager() {
        // Hands out the current delegate's manager; after parseModel runs again, a manager fetched
        // earlier still belongs to the old delegate.
        return modelType.getSupportedSensorManager();
    }

    public boolean isSupportFirmwareUpgrade() {
        return modelType.isSupportFirmwareUpgrade();
    }

    public boolean isSupportFirmwareAutoUpgraid() {
        return modelType.isSupportFirmwareAutoUpgraid();
    }

    public boolean isSupportSDCardSetting() {
        return modelType.isSupportSDCardSetting();
    }

    public boolean isSupportRf433DoorChime() {
        return modelType.isSupportRf433DoorChime();
    }

    public boolean isSupportAudio() {
        return modelType.isSupportAudio();
    }
}
