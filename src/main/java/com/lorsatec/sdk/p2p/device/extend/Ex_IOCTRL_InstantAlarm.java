/*
 * Keeps the last known siren state, overwritten by whichever of the status reply or an event
 * notification was passed in last; an event also records its camera index and type.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The instant alarm (siren) of a device. Its state comes in the status reply (IO 214: byte 0,
 * 1 = sounding) and in event notifications (IO 12, 24 bytes: bytes 0-3 the camera index, 4-7 the
 * event type, 8-15 the time, byte 16 1 when the event is a change of the alarm, byte 17 1 while
 * it sounds). IO 212 starts (1) or stops (0) it.
 */
public class Ex_IOCTRL_InstantAlarm {
    private boolean alarming = false;
    private boolean activated = false;
    private int camIndex = 0;
    private int eventType = 0;

    public void setData(byte[] reply) {
        // An empty reply counts as not sounding.
        alarming = reply.length > 0 && reply[0] == 1;
    }

    public void setData_BeNotified(byte[] event) {
        // A shorter event is ignored and every field keeps its earlier value; the time in bytes
        // 8-15 is never read.
        if (event.length >= 18) {
            camIndex = Packet.byteArrayToInt_Little(event, 0);
            eventType = Packet.byteArrayToInt_Little(event, 4);
            activated = event[16] == 1;
            alarming = event[17] == 1;
        }
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isAlarming() {
        return alarming;
    }

    public int getCamIndex() {
        return camIndex;
    }

    public int getEventType() {
        return eventType;
    }

    public int setStart() {
        return 1;
    }

    public int setStop() {
        return 0;
    }
}
