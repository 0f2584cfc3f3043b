/*
 * Builds the empty list query and turns a list reply into one SensorInfo per entry byte.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * The sensor list: request IO 180 (8 zero bytes), reply IO 181: bytes 0-3 the number of entries,
 * then one byte an entry, 1 when it is enabled (a stored preset position).
 */
public class Ex_IOCTRLSensorSetup {

    public static byte[] getBytsForSensorList() {
        return new byte[8];
    }

    public List<SensorInfo> getStoredPositionList(byte[] data) {
        List<SensorInfo> list = new ArrayList<>();
        // A reply under 4 bytes gives an empty list. Otherwise the loop stops at the declared
        // count or at the data's end, whichever comes first: count 5 with 7 bytes gives 3 entries.
        int count = data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
        for (int i = 0; i < count && 4 + i < data.length; i++) {
            // Only a byte of exactly 1 counts as enabled.
            list.add(new SensorInfo(data[4 + i] == 1));
        }
        return list;
    }
}
