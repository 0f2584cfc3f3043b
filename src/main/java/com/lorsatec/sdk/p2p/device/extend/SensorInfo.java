/*
 * Holds one flag that the constructor sets and enablePosition may change later; isEnable reads it.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * One entry of the device's sensor list (IO 181): for a PTZ camera, a preset position, enabled
 * when a position is stored in it.
 */
public class SensorInfo {
    private boolean enable;

    public SensorInfo(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void enablePosition(boolean enable) {
        this.enable = enable;
    }
}
