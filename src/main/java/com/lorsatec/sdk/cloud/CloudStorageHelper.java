/*
 * Wraps a device's cloud storage IO controls. send records which reply type is awaited, registers
 * this object as the device's listener and sends the request. onRecvIOCtrlData ignores any type
 * that is not awaited, removes the ones it handles and unregisters once nothing is pending. It
 * then parses the reply and passes it to the listener.
 */
package com.lorsatec.sdk.cloud;

import com.lorsatec.sdk.general.ByteArrayConvert;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.io.ControlType;

import java.util.HashSet;
import java.util.Set;

/**
 * The device's cloud storage settings over IO control. GET_CLOUD_PARM_RESP holds the reserve
 * time (int, little-endian) in bytes 0-3, the overwrite switch in byte 4 and the cloud type
 * (NUL-terminated) from byte 8; SET_CLOUD_PARM_REQ is 8 bytes of the same layout (no type).
 * GET_CLOUD_PARM_REQ and GET_CLOUD_LIMIT_REQ are 8 zero bytes; GET_CLOUD_LIMIT_RESP holds the
 * deadline text (NUL-terminated); SET_CLOUD_PARM_RESP confirms a set. The helper listens to the device only
 * while a reply is due.
 */
public class CloudStorageHelper implements IRecvIOCtrlListener {

    public interface OnCloudStorageHelperListener {
        void setCloudParmRESP();

        void getCloudParmRESP(String type, int reserveTime, boolean overwrite);

        void getCloudLimitRESP(String deadline);
    }

    private final P2PDev device;
    private final OnCloudStorageHelperListener listener;
    /**
     * Reply types still awaited, guarded by the set's own lock. Two identical requests share one
     * entry, so the second matching reply is ignored.
     */
    private final Set<Integer> pendingReplies = new HashSet<>();

    public CloudStorageHelper(P2PDev device, OnCloudStorageHelperListener listener) {
        this.device = device;
        this.listener = listener;
    }

    public int sendIOCtrl_fetchCloudParameter() {
        // The return value is whatever sendIOCtrl_outer gives, passed through unchanged.
        return send(ControlType.GET_CLOUD_PARM_REQ, ControlType.GET_CLOUD_PARM_RESP, new byte[8]);
    }

    public int sendIOCtrl_fetchCloudDeadline() {
        return send(ControlType.GET_CLOUD_LIMIT_REQ, ControlType.GET_CLOUD_LIMIT_RESP, new byte[8]);
    }

    public int sendIOCtrl_setCloudParameter(byte reserveEvent, byte overwrite) {
        byte[] data = new byte[8];
        // Only byte 0 of the little-endian reserve time is set, with bytes 1 to 3 left as 0, so
        // the value sent is the raw byte with no sign extension.
        data[0] = reserveEvent;
        data[4] = overwrite;
        return send(ControlType.SET_CLOUD_PARM_REQ, ControlType.SET_CLOUD_PARM_RESP, data);
    }

    private int send(int type, int replyType, byte[] data) {
        synchronized (pendingReplies) {
            // Recorded before registering and sending, so a reply that arrives at once is still
            // recognised.
            pendingReplies.add(replyType);
        }
        device.regRecvIOCtrlListener(this);
        return device.sendIOCtrl_outer(type, data, data.length);
    }

    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
        synchronized (pendingReplies) {
            // remove returns false for types that are not awaited, so this ignores other IO
            // controls from the device.
            if (!pendingReplies.remove(type)) {
                return;
            }
            // Unregisters inside the lock once the last awaited reply arrives, so a new send
            // cannot slip in between the check and the unregister.
            if (pendingReplies.isEmpty()) {
                device.unregRecvIOCtrlListener(this);
            }
        }
        // A set confirmation carries no data it needs, so it is handled before the null check.
        if (type == ControlType.SET_CLOUD_PARM_RESP) {
            listener.setCloudParmRESP();
        } else if (data == null) {
            return;
        } else if (type == ControlType.GET_CLOUD_PARM_RESP && data.length >= 8) {
            listener.getCloudParmRESP(ByteArrayConvert.Companion.toString(data, 8, data.length - 8),
                    Packet.byteArrayToInt_Little(data, 0), data[4] != 0);
        } else if (type == ControlType.GET_CLOUD_LIMIT_RESP) {
            // The deadline text is read from the whole reply.
            listener.getCloudLimitRESP(ByteArrayConvert.Companion.toString(data, 0, data.length));
        }
    }
}
