/*
 * Decodes one 40-byte RF device record starting at a given offset. Byte 0 is the index, byte 1 the
 * serial and byte 2 the duration, and a 32-byte name at offset 8 is converted by ByteArrayConvert.
 * Both constructors set the name to an empty string and then call setupParameter, with the
 * one-argument form using offset 0. OptexDoorChimeInfo reads the serial to tell filled slots from
 * empty ones.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.general.ByteArrayConvert;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OptexRfDeviceInfo {
  /**
   * 设备名称默认长度
   */
  private static final int DEVICE_NAME_LENGTH = 32;

  public static final Companion Companion = new Companion(null);
  public static final int LENGTH = 40;
  private int deviceIndex;
  /**
   * 设备SN[0 ,255],0表示没有
   */
  private int deviceSN;
  private int deviceDuration;
  private String deviceName;

  public OptexRfDeviceInfo(byte[] data) {
      this.deviceName = "";
      this.setupParameter(data, 0);
  }

  /**
   * The & 0xff masks give values from 0 to 255, so a byte of 0xC8 reads as 200 rather than -56,
   * and bytes base+3 to base+7 are skipped.
   */
  private final void setupParameter(byte[] data, int base) {
    this.deviceIndex = data[base + 0] & 0xff;
    this.deviceSN = data[base + 1] & 0xff;
    this.deviceDuration = data[base + 2] & 0xff;
    this.deviceName = ByteArrayConvert.Companion.toString(data,base + 8, DEVICE_NAME_LENGTH);
  }


  public final int getDeviceDuration() {
    return deviceDuration;
  }

  public final int getDeviceIndex() {
    return deviceIndex;
  }

  public final String getDeviceName() {
    return deviceName;
  }

  public final int getDeviceSN() {
    return deviceSN;
  }

  public final void setDeviceDuration(int deviceDuration) {
    this.deviceDuration = deviceDuration;
  }

  public final void setDeviceIndex(int deviceIndex) {
    this.deviceIndex = deviceIndex;
  }

  public final void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public final void setDeviceSN(int deviceSN) {
    this.deviceSN = deviceSN;
  }

  public OptexRfDeviceInfo(byte[] data, int base) {

      this.deviceName = "";
      this.setupParameter(data, base);
  }

  public static final class Companion {
    private Companion() {
    }
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
