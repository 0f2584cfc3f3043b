/*
 * Builds and parses a track payload. Companion.toBytes puts the track in byte 0 of an 8-byte zero
 * buffer, keeping its low eight bits. The constructor reads byte 0 back.
 */
package com.lorsatec.sdk.p2p.device.io;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Arrays;

public final class OptexSetDCTrack {
  public static final Companion Companion = new Companion(null);
  public static final int LENGTH = 8;
  // 声音
  private int track;

  public OptexSetDCTrack(byte[] src) {
    // The byte is not masked, so a value of 0x80 or above gives a negative track, for example 0x90
    // reads as -112.
    track = src[0] ;
  }

  public final int getTrack() {
    return track;
  }

  public final void setTrack(int track) {
    this.track = track;
  }

  public static final class Companion {

    public final byte[] toBytes(int track){
      byte[] bufs = new byte[LENGTH];
      Arrays.fill(bufs,(byte)0x00);
      bufs[0] = (byte)track;
      return bufs;
    }
    private Companion() {
    }
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
