/*
 * Holds one download-cancel value and a Companion singleton with no members.
 */
package com.lorsatec.sdk.p2p.device.io;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Record {

    /**
     * Download cancel
     */
    public static final int DOWNLOAD_CANCEL =
        0x13;

    // __________________________________________________________________
    // Class Companion
    public static final Companion Companion =
        new Companion(null);

    // ________________________________________________________________________
    // Class Companion
    public static final class Companion
    {
        // Private Constructor.
        private Companion() {

        }

        /**
         * The marker is ignored; this only runs the private constructor so the static field can be
         * built.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    } // Class Companion
}
