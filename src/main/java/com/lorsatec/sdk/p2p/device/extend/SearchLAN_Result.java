/*
 * An immutable pair of a device ID and an address, set once by the constructor and only read after
 * that.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * One camera that answered a LAN search: its device ID and the address it answered from.
 */
public class SearchLAN_Result {

    private final String devId;
    private final String ipAddr;

    public SearchLAN_Result(String devId, String ipAddr) {
        this.devId = devId;
        this.ipAddr = ipAddr;
    }

    public String getDevId() {
        return devId;
    }

    public String getIPAddr() {
        return ipAddr;
    }
}
