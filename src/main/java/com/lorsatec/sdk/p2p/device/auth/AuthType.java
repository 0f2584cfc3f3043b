/*
 * Integer codes for authentication message types, running from unknown (0) through request,
 * response and success to failure (4). The companion object has no members of its own.
 */
package com.lorsatec.sdk.p2p.device.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AuthType {
    public static final int AUTH_TYPE_UNKNOWN = 0;
    public static final int AUTH_TYPE_REQ = 1;
    public static final int AUTH_TYPE_RESP = 2;
    public static final int AUTH_TYPE_OK = 3;
    public static final int AUTH_TYPE_FAILED = 4;
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
