/*
 * Builds the event list request in one static call from a filter, two millisecond times, an event
 * type and a status.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

/**
 * The event list request of the GM series (IO 10), 24 bytes: bytes 0-3 the camera or filter, 4-11
 * the start and 12-19 the end of the period (Ex_DayTime_t, UTC), byte 20 the event type (0 all),
 * byte 21 the event status. The reply (IO 11) is passed on to the listeners as it comes.
 */
public class Ex_IOCTRLListEventReq {

    public static byte[] parseConent(int filter, long beginTime, long endTime, byte event, byte status) {
        byte[] bytes = new byte[24];
        System.arraycopy(Packet.intToByteArray_Little(filter), 0, bytes, 0, 4);
        // Both times pass through fromUtcMillis, so they go out as UTC date-times with the
        // day-of-week byte filled in.
        System.arraycopy(Ex_DayTime_t.fromUtcMillis(beginTime), 0, bytes, 4, 8);
        System.arraycopy(Ex_DayTime_t.fromUtcMillis(endTime), 0, bytes, 12, 8);
        bytes[20] = event;
        bytes[21] = status;
        return bytes;
    }
}
