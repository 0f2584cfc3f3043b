package com.lorsatec.sdk.general;

/**
 * Base64 as the SDK calls it, handed on to java.util.Base64.
 */
public class Base64 {

    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }
}
