/*
 * Gathers device status from one of three reply types into one object. The on/off-value reply
 * fills the email, notify, overwrite and Wi-Fi flags. The device-info reply fills the model and
 * total SD capacity. The sensor-cam reply fills those plus frame size, rate, versions, MAC and
 * free space. Each constructor first sets model and MAC to empty strings and batteryMode to 1, so
 * any field a reply does not carry keeps that default or zero. Only the model, lower MAC and total
 * capacity can be read back.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOnOffValue;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorCamDeviceInfoResp;

/**
 * 设备信息
 */
public final class DeviceInfo {
  private String deviceModel;
  private boolean emailAlert;
  private boolean notifyEnable;
  private long totalSDCardCapacity;
  private int sdCardOverwrite;
  private int batteryMode;
  private int frameHeight;
  private int frameWidth;
  private int frameRate;
  private int fwVersionInt;
  private int mcuVersionInt;
  private long freeSDCardCapacity;
  private String lowerMac;
  private boolean wifiEnable;



  public DeviceInfo(Ex_IOCTRLOnOffValue gmOnOffValue) {
    deviceModel = "";
    batteryMode = 1;
    lowerMac = "";
    emailAlert = gmOnOffValue.isEmailAlert();
    notifyEnable = gmOnOffValue.isEventNotify();
    sdCardOverwrite = gmOnOffValue.getAutoDelRec();
    wifiEnable = gmOnOffValue.isWiFiCtrl();
  }

  /**
   * Overwrites only the model and total capacity, so an object built from the on/off reply can be
   * completed by a later device-info reply and keep its flags.
   */
  public final void appendDeviceInfo(Ex_IOCTRLDeviceInfoResp gmDeviceInfo){
    deviceModel = gmDeviceInfo.getModel();
    totalSDCardCapacity = gmDeviceInfo.getTotal();
  }

  public DeviceInfo(Ex_IOCTRLDeviceInfoResp gmDeviceInfo) {
    deviceModel = "";
    batteryMode = 1;
    lowerMac = "";

    appendDeviceInfo(gmDeviceInfo);
  }

  public DeviceInfo(Ex_IOCTRLSensorCamDeviceInfoResp ovDeviceInfo) {
    deviceModel = "";
    batteryMode = 1;
    lowerMac = "";

    deviceModel = ovDeviceInfo.getDeviceType();
    totalSDCardCapacity = ovDeviceInfo.getTotal();

    batteryMode = ovDeviceInfo.getBatteryMode();
    frameHeight = ovDeviceInfo.getHeight();
    frameWidth = ovDeviceInfo.getWidth();
    frameRate = ovDeviceInfo.getFramerate();
    fwVersionInt = ovDeviceInfo.getFWVersionInt();
    mcuVersionInt = ovDeviceInfo.getMcuVersionInt();
    lowerMac = ovDeviceInfo.getLowerMac();
    freeSDCardCapacity = ovDeviceInfo.getFree();
    notifyEnable = ovDeviceInfo.isNotifyEnable();
    sdCardOverwrite = ovDeviceInfo.getSdcardOverwrite();

  }

  public final String getDeviceModel() {
    return deviceModel;
  }

  public final String getLowerMac() {
    return lowerMac;
  }

  public final long getTotalSDCardCapacity() {
    return totalSDCardCapacity;
  }
}
