/*
 * Parses a pairing reply from its first three bytes as unsigned values: byte 0 is the result, byte
 * 1 the index and byte 2 the serial, so the result comes before the index, unlike in
 * OptexDeleteDIDevice.
 */
package com.lorsatec.sdk.p2p.device.io;

public final class OptexRfPairing {
  private int index;
  private int sn;
  private int result;

  public OptexRfPairing(byte[] data) {

    result = data[0] & 0xff;
    index = data[1] & 0xff;
    sn = data[2] & 0xff;
  }

  public final int getIndex() {
    return index;
  }

  public final int getResult() {
    return result;
  }

  public final int getSn() {
    return sn;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final void setResult(int result) {
    this.result = result;
  }

  public final void setSn(int sn) {
    this.sn = sn;
  }
}
