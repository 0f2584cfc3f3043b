/*
 * Parses the device's Wi-Fi list reply into one object per network, copying each field of a record
 * as raw bytes.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * A Wi-Fi network the device sees. The list reply (IO 28): bytes 0-3 the count, then 36 bytes a
 * network: 0-31 the SSID (NUL-padded), 32 the mode, 33 the encryption (0 invalid, 1 none, 2 WEP,
 * 3/4 WPA TKIP/AES, 5/6 WPA2 TKIP/AES), 34 the signal in percent, 35 the status.
 */
public class Ex_SWifiAp {
    public static final int RECORD_LENGTH = 36;
    public byte[] ssid = new byte[32];
    public byte mode;
    public byte enctype;
    public byte signal;
    public byte status;

    /**
     * @param sortBySignal true to put the strongest networks first; false keeps the device's order.
     */
    public static List<Ex_SWifiAp> getListFromData(byte[] data, boolean sortBySignal) {
        List<Ex_SWifiAp> list = new ArrayList<>();
        int count = data == null || data.length < 4 ? 0 : Packet.byteArrayToInt_Little(data, 0);
        // Stops at the last whole record, so a count larger than the data allows yields fewer
        // entries: 76 bytes hold 4 + 2 × 36, so two networks. A negative count yields none.
        for (int i = 0; i < count && 4 + (i + 1) * RECORD_LENGTH <= data.length; i++) {
            int offset = 4 + i * RECORD_LENGTH;
            Ex_SWifiAp ap = new Ex_SWifiAp();
            System.arraycopy(data, offset, ap.ssid, 0, 32);
            ap.mode = data[offset + 32];
            ap.enctype = data[offset + 33];
            ap.signal = data[offset + 34];
            ap.status = data[offset + 35];
            list.add(ap);
        }
        if (sortBySignal) {
            // Signals are signed bytes, but 0-100 fits, so b - a sorts the strongest first;
            // List.sort is stable, so equal signals keep the device's order.
            list.sort((a, b) -> b.signal - a.signal);
        }
        return list;
    }
}
