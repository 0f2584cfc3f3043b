/*
 * Turns firmware bytes into a dotted version string, last byte first and unsigned: bytes {3, 1, 2}
 * give "2.1.3", and an empty array gives "".
 */
package com.lorsatec.sdk.utils;

public class P2PDataHelper {
    public static String getFirmwareVersion(byte[] data) {
        StringBuilder builder = new StringBuilder();

        for (int i = data.length - 1; i >= 0; i--) {
            int value = (data[i] & 0xFF);

            if (i >= 1) {
                builder.append(value).append(".");
            } else {
                builder.append(value);
            }
        }

        return builder.toString();
    }

}
