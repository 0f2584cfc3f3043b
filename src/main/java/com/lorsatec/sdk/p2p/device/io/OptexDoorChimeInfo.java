/*
 * Parses a door chime status block. Bytes 0 to 2 give the mode, tracks and volume as unsigned
 * values, bytes 3 to 7 are skipped, and eight 40-byte OptexRfDeviceInfo records follow from offset
 * 8. That totals 8 + 8×40 = 328 bytes, the value held in LENGTH. getValidRfDeviceCount counts the
 * records whose serial number is non-zero.
 */
package com.lorsatec.sdk.p2p.device.io;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OptexDoorChimeInfo {
  private int mode;
  private int tracks;
  private int volume;
  private OptexRfDeviceInfo[] rfDevice;
  public static final Companion Companion;
  private static int LENGTH;
  public static final int RF_MAX_COUNT = 8;

  public OptexDoorChimeInfo(byte[] data) {
    rfDevice = new OptexRfDeviceInfo[RF_MAX_COUNT];

    int base = 0;
    mode = data[base + 0] & 0xff;

    tracks = data[base + 1] & 0xff;

    volume = data[base + 2] & 0xff;

    // Record i begins at 8 + 40·i, so record 7 starts at 288 and ends at byte 327, and a shorter
    // array throws.
    base += 8;
    for(int i = 0 ; i < RF_MAX_COUNT; i += 1) {
      rfDevice[i] = new OptexRfDeviceInfo(data, base);
      base += OptexRfDeviceInfo.LENGTH;
    }
  }


  public final int getMode() {
    return mode;
  }

  public final OptexRfDeviceInfo[] getRfDevice() {
    return rfDevice;
  }

  public final int getTracks() {
    return tracks;
  }

  public final int getValidRfDeviceCount() {
    int nCount = 0;
    for(int i = 0 ; i < RF_MAX_COUNT; i += 1) {
      OptexRfDeviceInfo device = rfDevice[i];

      // A serial of zero marks an empty slot, and the loop always visits eight slots, so any array
      // given to setRfDevice must hold eight non-null entries.
      if (device.getDeviceSN() != 0) {
        nCount++;
      }
    }

    return nCount;
  }


  public final int getVolume() {
    return volume;
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  public final void setRfDevice(OptexRfDeviceInfo[] rfDeviceInfos) {
    rfDevice = rfDeviceInfos;
  }

  public final void setTracks(int tracks) {
    this.tracks = tracks;
  }

  public final void setVolume(int volume) {
    this.volume = volume;
  }
  public static final class Companion {
    private Companion() {
    }
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    public final int getLENGTH() {
      return LENGTH;
    }
  }
  static {
    Companion = new Companion(null);
    LENGTH = 328;
  }
}
