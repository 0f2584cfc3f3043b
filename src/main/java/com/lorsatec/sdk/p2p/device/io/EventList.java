/*
 * Holds the single byte constant EVENT_ALL, equal to zero; the Companion has no members and the
 * class has no behaviour.
 */
package com.lorsatec.sdk.p2p.device.io;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EventList {
  public static final Companion Companion = new Companion(null);
  public static final byte EVENT_ALL = 0x00;


  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
