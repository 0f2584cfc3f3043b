/*
 * Single callback for IO-control replies; implementations must accept a null payload.
 */
package com.lorsatec.sdk.p2p.device;

/**
 * Receives the IO-control replies of a device: the reply type, the device, and the payload that
 * follows the 16-byte head (null for some types).
 */
public interface IRecvIOCtrlListener {
    void onRecvIOCtrlData(int ioCtrlType, Object obj, byte[] data);
}
