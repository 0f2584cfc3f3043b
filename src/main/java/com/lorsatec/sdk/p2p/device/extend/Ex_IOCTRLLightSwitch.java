/*
 * Sends the light query through the device and keeps the state decoded from the reply. setData
 * must receive that reply before getLightStatus reports anything other than its starting 0.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.io.ControlType;

/**
 * The light switch (GPIO) of the GM series: IO 192 with byte 7 set to 1 asks for its state (byte 0
 * of IO 192 with byte 7 at 0 switches it), reply IO 193 with the state in byte 0 (1 = on).
 */
public class Ex_IOCTRLLightSwitch {
    private final P2PDev device;
    private int lightStatus = 0;

    public Ex_IOCTRLLightSwitch(P2PDev device) {
        this.device = device;
    }

    /**
     * Returns sendIOCtrl_outer's result; the reply comes later and is not awaited here.
     */
    public int sendIOCtrl_fetchLightSetting() {
        byte[] request = new byte[8];
        request[7] = 1;
        return device.sendIOCtrl_outer(ControlType.EXTERN_GPIO_CTRL_REQ, request, request.length);
    }

    public void setData(byte[] reply) {
        // A null or empty reply keeps the previous state.
        if (reply != null && reply.length > 0) {
            lightStatus = reply[0] & 0xFF;
        }
    }

    public int getLightStatus() {
        return lightStatus;
    }
}
