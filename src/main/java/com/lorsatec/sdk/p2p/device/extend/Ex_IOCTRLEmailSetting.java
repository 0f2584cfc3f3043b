/*
 * Holds one device's SMTP alarm-mail settings and converts them to and from a 264-byte payload.
 * fetchEmailInfo sends a zeroed get request, and the reply, passed to setData(byte[], int), fills
 * the fields from fixed offsets. Callers change values with the string form of setData and with
 * setEncryptedFormPos. setEmailArmInfomation then packs them with getBytes and sends the set
 * request to the camera given at construction. Layout: server 64 bytes at 0, port 4 at 64,
 * encryption byte at 68, username 80 at 72, password 32 at 152 and receiver 80 at 184.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class Ex_IOCTRLEmailSetting {

    public static final int SET_EMAIL_REQ = 0x2B;
    public static final int SET_EMAIL_RESP = 0x2C;
    public static final int GET_EMAIL_REQ = 0x2D;
    public static final int GET_EMAIL_RESP = 0x2E;
    private P2PDev m_curCamera;

    public static final int SMPT_PORT_25 = 25;
    public static final int SMPT_PORT_587 = 587;
    public static final int SMPT_PORT_465 = 465;
    
    public static final int ENCRYPT_NONE = 0;
    public static final int ENCRYPT_SSL = 1;
    public static final int ENCRYPT_STARTTLS = 2;
    
    private String TAG = Ex_IOCTRLEmailSetting.class.getSimpleName();

    public Ex_IOCTRLEmailSetting(P2PDev curCamera) {
        m_curCamera = curCamera;
    }

    /**
     * Scans at most len bytes from offset for a NUL and decodes what precedes it with the default
     * charset; a leading NUL gives "".
     */
    public static String bytesToString(byte[] bytes, int offset, int len) {
        int i = 0;
        while(i < len && bytes[offset + i] != '\0') {
            i++;
        }
        return (i == 0) ? "" : new String(bytes, offset, i);
    }

    public void fetchEmailInfo(P2PDev camera)
    {
        if ( camera == null )
            return;

        // Sends through the camera argument, not the stored m_curCamera.
        byte buf[] = new byte[8];
        Arrays.fill(buf, (byte) 0);

        camera.sendIOCtrl_outer(GET_EMAIL_REQ, buf, buf.length);
        try {
            // Blocks the calling thread for 200 ms; an interrupt is printed and swallowed, which
            // clears the thread's interrupt flag.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public static final int LEN_HEAD = 264;
    public byte[] getBytes()
    {
        byte buf[] = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);

        // Each string is cut to one byte less than its slot (63 of 64 here, then 79, 31 and 79) so
        // a zero byte always ends it. The cut counts bytes, so a multibyte character can be split.
        System.arraycopy(smtp_svr.getBytes(), 0, buf, 0, smtp_svr.getBytes().length<=63?smtp_svr.getBytes().length:63);
        // The port is written little-endian at offset 64.
        System.arraycopy(Packet.intToByteArray_Little(smtp_port), 0, buf, 64, 4);
        // Bytes 69 to 71 stay zero.
        buf[68] = encryptedForm;
        System.arraycopy(username.getBytes(), 0, buf, 72, username.getBytes().length>79?79: username.getBytes().length);
        System.arraycopy(password.getBytes(), 0, buf, 152, password.getBytes().length<=31?password.getBytes().length:31);
        System.arraycopy(receiver_email.getBytes(), 0, buf, 184, receiver_email.getBytes().length<=79?receiver_email.getBytes().length:79);
        return buf;
    }
    public String getEmailSvr() {
        Log.d(TAG, "getEmailSvr: ");
        return smtp_svr;
    }

    public int getEmailSvrPort() {
        Log.d(TAG, "getEmailSvrPort: ");
        return smtp_port;
    }


    /**
     * The byte is returned signed; the expected values are ENCRYPT_NONE, ENCRYPT_SSL and
     * ENCRYPT_STARTTLS.
     */
    public int getEncryptedFormPos() {
        Log.d(TAG, "getEncryptedFormPos: ");
        return encryptedForm;
    }

    public String getPassword() {
        Log.d(TAG, "getPassword: ");
        return password;
    }

    public String getRecverMail() {
        Log.d(TAG, "getRecverMail: ");
        return receiver_email;
    }

    public String getUsername() {
        Log.d(TAG, "getUsername: ");
        return username;
    }


    public void reset() {
        smtp_svr = "";
        smtp_port = SMPT_PORT_25;
        encryptedForm = 0;
        username = "";
        password = "";
        receiver_email = "";
    }

    String smtp_svr = "";
    int smtp_port = SMPT_PORT_25;
    byte encryptedForm = 0;
    String username = "";
    String password = "";
    String receiver_email = "";

    public void setData(byte[] message, int offset) {
        // The length test uses the whole array, while the fields are read from offset onward.
        if(null != message && message.length >= LEN_HEAD) {

            smtp_svr = bytesToString(message, offset, 64);
            offset += 64;

            smtp_port = Packet.byteArrayToInt_Little(message, offset);
            offset += 4;
            // A port of 0 in the reply is treated as unset and replaced by 25.
            if ( smtp_port == 0 )
                smtp_port = SMPT_PORT_25;

            encryptedForm = message[offset++];
            // Skips bytes 69 to 71 so that the username starts at offset 72.
            offset += 3;

            username = bytesToString(message, offset, 80);
            offset += 80;

            password = bytesToString(message, offset, 32);
            offset += 32;

            receiver_email = bytesToString(message, offset, 80);

        } else {
            reset();
        }
    }

    /**
     * Does nothing when no camera was given; the send result is not returned.
     */
    public void setEmailArmInfomation() {
        if ( m_curCamera != null ) {
            byte buf[] = getBytes();
            m_curCamera.sendIOCtrl_outer(SET_EMAIL_REQ, buf, buf.length);
        }
    }

    public void setEncryptedFormPos(byte pos) {
        Log.d(TAG, "setEncryptedFormPos: " + pos);
        encryptedForm = pos;
    }

    /**
     * Stores the values without checks; length limits apply only when getBytes packs them, and a
     * null string there throws NullPointerException. The password is masked in the log.
     */
    public void setData(String svr, int port, byte encry,
                        String name, String password, String receive_email) {
        Log.d(TAG, "setData: " +
                "smtpSvr = " + svr
                + "\n  " + "smtpPort = "+ port
                + "\n  " + "encryptedForm = " + encry
                + "\n  " + "userName = " + name
                + "\n  " + "userPsw = " + "****"
                + "\n  " + "mailAddr = " + receive_email);
        smtp_svr = svr;
        smtp_port = port;
        encryptedForm = encry;
        username = name;
        this.password = password;
        receiver_email = receive_email;
    }

}
