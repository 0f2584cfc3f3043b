/*
 * Converts between a 40-byte buffer and a device index plus name. The constructor takes the index
 * from byte 0 and the name from offset 8 with the 32-byte name length. Companion.toBytes writes
 * the same layout back from an index and a string, with bytes 1 to 7 left zero. Getters and
 * setters change only the fields, never a buffer.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.general.ByteArrayConvert;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/*********************************************************************************
 *
 * Device index and name of an Optex sensor.
 *
 * <pre>
 * byte[0]     : Device Index
 * byte[8~39]  : Device name (UTF-8)
 * </pre>
 *
 *********************************************************************************/
public final class OptexSetDIName {

    // __________________________________________________________________
    // Class Companion
    public static final int LENGTH = 40;
    /**
     * Shared instance through which toBytes is called; the null marker only picks the public
     * constructor.
     */
    public static final Companion Companion =
        new Companion(null);

    // ________________________________________________________________________
    // Class Members

    private static final int DI_NAME_LENGTH =
        32;

    /**
     * Holds -128..127 after parsing, and toBytes keeps only the low 8 bits, so 300 is written as
     * 44.
     */
    private int deviceIndex;

    private String deviceName;

    // ________________________________________________________________________
    // Constructor

    public OptexSetDIName(
        byte[] src) {

        this.deviceName =
            "";

        // src must be non-null and non-empty or this throws; the byte is sign-extended, so 0xFF
        // becomes -1.
        this.deviceIndex =
            src[0];

        this.deviceName =
            ByteArrayConvert.Companion.toString(
                src, 8, DI_NAME_LENGTH);
    }

    // ________________________________________________________________________
    // Getter

    public final int getDeviceIndex() {
        return deviceIndex;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    // ________________________________________________________________________
    // Setter

    public final void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    // ________________________________________________________________________
    // Class Companion

    public static final class Companion {

        // Private Constructor
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final byte[] toBytes(
            int deviceIndex,
            String name) {

            byte[] bytes = new byte[LENGTH];

            // A shorter name is followed by zero bytes up to byte 39.
            Arrays.fill(bytes, (byte) 0x00);

            // Device Index.
            bytes[0] = (byte) deviceIndex;

            // Name.
            try {

                // The 32-byte limit counts encoded bytes, not characters; a null name throws
                // NullPointerException, which the catch does not handle.
                byte[] nameBytes =
                    name.getBytes("UTF-8");

                // The copy ends at most at 8 + 32 = 40, the array length, so a 50-byte encoding
                // keeps only its first 32 bytes.
                System.arraycopy(
                    nameBytes, 0, bytes, 8, Math.min(nameBytes.length, DI_NAME_LENGTH));

            } catch (UnsupportedEncodingException e) {
                // The array is still returned, with the index set and the name area zero.
                e.printStackTrace();
            }

            return bytes;
        }
    }
}
