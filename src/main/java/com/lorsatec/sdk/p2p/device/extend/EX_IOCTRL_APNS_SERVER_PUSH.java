/*
 * Reads and writes push-notification settings on one P2PDev. getNotification sends an 8-byte
 * zeroed get request. setNotification sends an 8-byte set request carrying an enable flag and a
 * language byte. A reply handed to setData fills the cached fields, and until then the getters
 * return false and 0.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class EX_IOCTRL_APNS_SERVER_PUSH {

    private P2PDev m_curCamera = null;
    private boolean notifyEnable = false;
    private int language = 0;
    public EX_IOCTRL_APNS_SERVER_PUSH(P2PDev curCamera) {
        super();
        this.m_curCamera = curCamera;
    }
    final static public int SET_APNS_SERVER_PUSH_REQ =				0x45;
    final static public int SET_APNS_SERVER_PUSH_RESP =				0x46;
    final static public int GET_APNS_SERVER_PUSH_REQ =				0x47;
    final static public int GET_APNS_SERVER_PUSH_RESP =				0x48;
    public int getNotification()
    {
        byte buff[];
        buff = new byte[8];
        Arrays.fill(buff, (byte) 0);
        // Returns the send result only; the settings arrive separately and must be passed to
        // setData.
        int ret = m_curCamera.sendIOCtrl_outer(GET_APNS_SERVER_PUSH_REQ, buff, buff.length);
        return ret;
    }

    public int getNotificationLanguage(){
        return language;
    }

    public boolean getNotifyEnable(){
        return notifyEnable;
    }

    public void setData(byte[] buff){
        // Byte 0 nonzero means enabled, and byte 1 is the language. The buffer needs at least 2
        // bytes, and the language is read as a signed byte, so values above 127 come back
        // negative.
        notifyEnable = (buff[0] != 0);
        int offset = 1;
        language = (buff[offset++]);
    }

    public void setNotification(boolean enable,int language)
    {
        DebugName.Debug(DebugName.NOTIFICATION_SETTING, "setNotification", "EX_IOCTRL_APNS_SERVER_PUSH" ,  "enable=" + enable + " locale=" + language);
        byte buff[];
        buff = new byte[8];
        Arrays.fill(buff, (byte) 0);
        buff[0] = (byte)(enable ? 1 : 0);
        // Only the low 8 bits of language are sent; bytes 2 to 7 stay zero.
        buff[1]	 = (byte)(language);
        m_curCamera.sendIOCtrl_outer(SET_APNS_SERVER_PUSH_REQ, buff, buff.length);
    }
}
