/*
 * Declares the capabilities a device model reports. Most members are boolean feature flags. Others
 * give counts, file-naming strings, a channel list and a sensor manager. Paired lookups map a mode
 * index to the byte for that mode and map a byte back to its index. Callers query a model instance
 * for each feature instead of testing device types, and the two shown implementations answer with
 * fixed values.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public interface ModelInterface {

    boolean isSupportProfileSetting();

    boolean isSupportWifiSetting();

    boolean isSupportTimeZone();

    boolean isSupportSoftwareEnhancement();

    boolean isSupportMultiHD();

    boolean isSupportQuadLiveView();

    boolean isSupportPTZ();

    boolean isSupportPTZ_Advanced();

    boolean isSupportWkLightModule();

    boolean isSupportDoorbellSpeakerVolume();

    boolean isSupportDoorLock1();

    boolean isSupportDoorLock2();

    boolean isSupportVideoBrightnessModes();

    boolean isSupportPirMotionDetect();

    boolean isSupportSmartPirMotionDetect();

    boolean isSupportLockMode();

    boolean isSupportSecurityDisable();

    boolean isSupportLightOnAuto();

    boolean isSupportLightOnAlways();

    boolean isSupportLightSwitch();

    boolean isSupportLightBrightnessController();

    boolean isSupportExtensionDoorbell();

    boolean isSupportLocalDoorbell();

    boolean isSupportOutdoorBellEnable();

    boolean isSupportCloud();

    boolean isSupportDeviceName();

    boolean isSupportDeviceBatteryInfo();

    boolean isSupportEnvironmentMode();

    boolean isSupportTimeStamp();

    boolean isSupportScreenOrientation();

    boolean isSupportDeviceInformation();

    boolean isSupportModifyDeviceSecurityCode();

    boolean isSupportModifyAdminPassword();

    boolean isSupportSensitivitySetting();

    boolean isSupportNotifyEnable();

    boolean isSupportEmailSetting();

    boolean isSupportEmailNotify();

    boolean isSupportAudioNotification();

    boolean isSupportEmailSnapshotAttachment();

    boolean isSupportNotificationLanguage();

    boolean isSupportRecordingTime();

    boolean isSupportRecordManually();

    boolean isSupportRecordWithoutAudio();

    boolean isSupportRecordNow();

    boolean isSupportSchedule();

    /**
     * Deprecated; both shown implementations return 0.
     */
    @Deprecated
    int getSupportObjectDetectSetupInSwMotionV09();

    int getSupportCameraCount();

    boolean isSupportObjectDetectModes();

    boolean isSupportSwMotionDetect();

    boolean isSupportMotionDetection();

    boolean isSupportMotionDetectionLevel();

    boolean isSupportMotionMask();

    boolean isSupportSensorSetup();

    boolean isSupportIpdMotionDetect();

    /**
     * Index-to-byte half of a pair with getSupportObjectDetectModeSelection; valid indices run
     * from 0 up to, but not including, getSupportObjectDetectModes(). In ModelTypeGM8126 an
     * out-of-range index falls back to entry 0.
     */
    byte getSupportObjectDetectModeByte(int index);

    /**
     * Reverse of getSupportObjectDetectModeByte; the shown implementations return -1 for a byte
     * with no matching entry.
     */
    int getSupportObjectDetectModeSelection(byte bytes);

    int getSupportObjectDetectModes();

    boolean isSupportSirenAlarm();

    int getSupportVideoFlipModes();

    boolean isSupportCaptureLiveVideo();

    int getSupportVideoBrightnessModes();

    int getSupportVideoEnvironmentModes();

    boolean isSupportVideoQuality();

    boolean isSupportVideoQuality_HD();

    int getSupportVideoQualityModes();

    /**
     * Same index-to-byte contract as the object-detect pair, bounded by
     * getSupportVideoQualityModes().
     */
    byte getSupportVideoQualityByte(int index);

    int getSupportVideoQualitySelection(byte bytes);

    boolean isSupportAdjustVideoQuality();

    String getVideoSubName();

    String getMaxVideoMode();

    boolean isSupportDownloadVideoFile();

    boolean isSupportMelody();

    boolean isSupportNextMelodyTrack();

    boolean isSupportNextMelodyVolume();

    boolean isSupportAdvancedSetting();

    boolean isSupportIntercom();

    boolean isSupportBiDirectionalIntercom();

    boolean isSupportADPCM();

    boolean isSupportWifiController();

    boolean isSupportInstantAlarm();

    boolean isCameraHub();

    /**
     * Both shown implementations return a new empty array, not null.
     */
    byte[] getCameraChannelList();

    boolean isRVDP();

    boolean isSupportRealMultiChannel();

    boolean isSupportFishEyeLens();

    /**
     * May return null, as both shown implementations do, so callers must check before use.
     */
    SupportedSensorManager getSupportedSensorManager();

    boolean isSupportFirmwareUpgrade();

    boolean isSupportFirmwareAutoUpgraid();

    boolean isSupportSDCardSetting();

    boolean isSupportRf433DoorChime();

    boolean isSupportAudio();

} // Interface
