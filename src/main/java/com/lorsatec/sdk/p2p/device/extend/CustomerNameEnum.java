/*
 * Maps a brand byte to a constant by its position, so the constants must keep their order.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The customer brand that an OV-series device reports in its device info (byte code = ordinal).
 */
public enum CustomerNameEnum {
    None,
    Smartware;

    public static CustomerNameEnum fromCode(int code) {
        // Zero, negative and unknown codes all give None: 1 gives Smartware, 2 gives None.
        return code > 0 && code < values().length ? values()[code] : None;
    }
}
