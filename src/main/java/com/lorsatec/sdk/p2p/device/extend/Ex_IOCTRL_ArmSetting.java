/*
 * Builds arm and siren requests for a device and reads the arm state back from a reply. setData
 * fills the cached reply bytes and the getters read them. Each setter builds a full 44-byte
 * request that mixes the new values with the cached ones, so a reply should be loaded before a
 * set, or the untouched fields go out as 0.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.nio.charset.StandardCharsets;

/**
 * The arm (security) setting: query IO 0xBC (reply 189), set IO 0xBA (reply 187), 44 bytes each:
 * byte 0 armed, byte 1 the result of a set (0 = admin password accepted), byte 2 siren volume,
 * byte 3 siren duration (both as list positions), bytes 4-35 the admin password (NUL-padded).
 */
public class Ex_IOCTRL_ArmSetting {
    public static final int GET_ARM_REQ = 0xBC;
    public static final int SET_ARM_REQ = 0xBA;
    public static final int LENGTH = 44;
    private final byte[] data = new byte[LENGTH];
    /**
     * Stays null with the no-argument and reply constructors, so only an instance built with a
     * device can send.
     */
    private P2PDev device = null;
    private String password = "";

    public Ex_IOCTRL_ArmSetting() {
    }

    public Ex_IOCTRL_ArmSetting(P2PDev device) {
        this.device = device;
    }

    public Ex_IOCTRL_ArmSetting(byte[] reply) {
        setData(reply);
    }

    public void setData(byte[] reply) {
        // Copies at most 44 bytes; a shorter reply leaves the bytes past its end as they were.
        System.arraycopy(reply, 0, data, 0, Math.min(LENGTH, reply.length));
    }

    public int getArmSettingStatus() {
        return device.sendIOCtrl_outer(GET_ARM_REQ, new byte[LENGTH], LENGTH);
    }

    /**
     * Asks the device to arm or disarm; the admin password is kept for later siren settings.
     */
    public int setArmSetting(boolean enable, String adminPassword) {
        password = adminPassword == null ? "" : adminPassword;
        // The siren positions come from the last reply, not from an earlier set.
        return send(enable, getSirenVolumePosition(), getSirenDuringPosition());
    }

    public int setSirenSetting(int volumePosition, int duringPosition) {
        // Resends the armed state of the last reply, with the password kept by setArmSetting,
        // which is empty if that was never called.
        return send(isArmEnable(), volumePosition, duringPosition);
    }

    private int send(boolean enable, int volumePosition, int duringPosition) {
        byte[] request = new byte[LENGTH];
        request[0] = (byte) (enable ? 1 : 0);
        request[2] = (byte) volumePosition;
        request[3] = (byte) duringPosition;
        byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
        // Only the first 32 UTF-8 bytes fit; byte 1 and bytes 36-43 stay 0, and the positions keep
        // only their low 8 bits, so 256 goes out as 0.
        System.arraycopy(pwd, 0, request, 4, Math.min(pwd.length, 32));
        return device.sendIOCtrl_outer(SET_ARM_REQ, request, LENGTH);
    }

    public boolean isArmEnable() {
        return data[0] != 0;
    }

    public boolean isAuthorized() {
        return data[1] == 0;
    }

    public int getSirenVolumePosition() {
        return data[2] & 0xFF;
    }

    public int getSirenDuringPosition() {
        return data[3] & 0xFF;
    }
}
