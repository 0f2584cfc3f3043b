/*
 * Maps a slider position to a device brightness level through a fixed table.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * The picture brightness levels of the GM series (IO 0x82): slider positions 0-6 stand for device
 * levels 1-7 (positions beyond are held at the ends).
 */
public class Ex_IOCTRLGetVideoBrightnessResp {
    private static final int[] BRIGHTNESS_LEVELS = {1, 2, 3, 4, 5, 6, 7};

    public int getBrightnessArrayValue(int progress) {
        // Clamps before indexing: -2 gives 1, 3 gives 4, 10 gives 7.
        return BRIGHTNESS_LEVELS[Math.max(0, Math.min(progress, BRIGHTNESS_LEVELS.length - 1))];
    }
}
