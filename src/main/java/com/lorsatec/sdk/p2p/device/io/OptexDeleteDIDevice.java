/*
 * Builds and parses a delete-device payload. Companion.toBytes puts the index in byte 0 of an
 * 8-byte zero buffer for sending. The constructor reads the index and result back from the first
 * two bytes of a reply.
 */
package com.lorsatec.sdk.p2p.device.io;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Arrays;

public final class OptexDeleteDIDevice {
  public static final Companion Companion = new Companion(null);
  public static final int LENGTH = 8;

  /**
   * 设备编号 0-7
   */
  private int deviceIndex;
  private int result;

  public OptexDeleteDIDevice(byte[] src) {
    // Bytes are read signed, so a value of 0x80 or above yields a negative int, and a src shorter
    // than two bytes throws.
    deviceIndex = src[0] ;
    result = src[1] ;
  }

  public final int getDeviceIndex() {
    return deviceIndex;
  }

  public final int getResult() {
    return result;
  }

  public final void setDeviceIndex(int deviceIndex) {
    this.deviceIndex = deviceIndex;
  }

  public final void setResult(int result) {
    this.result = result;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    /**
     * 创建设置对象
     */
    public final byte[] toBytes(int deviceIndex) {
      byte[] bufs = new byte[LENGTH];
      Arrays.fill(bufs, (byte) 0x00);
      // Only the low eight bits of the index are kept, so 3 becomes 0x03 and 258 becomes 0x02,
      // while bytes 1 to 7 stay zero.
      bufs[0] = (byte) (deviceIndex & 0xff);
      return bufs;
    }
  }
}
