/*
 * Reads a camera's battery state over a P2P device connection. The constructor registers the
 * helper as an IO-control listener on the P2PDev, and finishHelper unregisters it. A request sends
 * a 16-byte payload with the channel in byte 0 and remembers that channel. Replies of the same
 * message type that are long enough are parsed, and those for the remembered channel are passed to
 * the subclass through updateBatteryLevel.
 */
package com.lorsatec.sdk.p2p.device.extend.CameraBatteryInformation;

import android.content.Context;
import android.util.Log;

import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public abstract class CameraBatteryInfoHelper implements IRecvIOCtrlListener {

    /**
     * The same message type is used to send the request and to recognise its reply.
     */
    public static final int REMOTE_CAMERA_BATTERY_INFO = 40448;
    /**
     * Holds the channel of the latest request. Replies for any other channel are dropped.
     */
    private int mChannel = 0;
    private String TAG = CameraBatteryInfoHelper.class.getSimpleName();
    private Context mContext = null;
    private P2PDev m_curCamera = null;

    public CameraBatteryInfoHelper(Context context, P2PDev m_curCamera) {
        Log.d(TAG,"ScheduleHelper: ");
        mContext = context;
        this.m_curCamera = m_curCamera;
        regRecvIOCtrlListener();
    }

    private void regRecvIOCtrlListener() {
        Log.d(TAG,"regRecvIOCtrlListener: ");
        m_curCamera.regRecvIOCtrlListener(this);
    }

    private void unregRecvIOCtrlListener() {
        Log.d(TAG,"unregRecvIOCtrlListener: ");
        m_curCamera.unregRecvIOCtrlListener(this);
    }

    public void finishHelper() {
        Log.d(TAG,"finish: ");
        unregRecvIOCtrlListener();
    }

    public int getRemoteCameraBatteryInfo(int Channel)
    {
        // Always sends the request.
        return getRemoteCameraBatteryInfo( Channel, true );
    }

    @Override
    public void onRecvIOCtrlData(int avIOCtrlMsgType, Object obj, byte[] bytData) {
        if (avIOCtrlMsgType == REMOTE_CAMERA_BATTERY_INFO) {
            // Replies shorter than 16 bytes are ignored before parsing.
            if ((bytData != null) && (bytData.length >= 16)) {
                Ex_IOCTRL_RemoteCameraBatteryInfo rc = new Ex_IOCTRL_RemoteCameraBatteryInfo( bytData );
                // Only the most recent channel is reported. For example, if channel 2 and then
                // channel 3 are requested, a late reply for channel 2 is discarded.
                if( rc.getChannel() == mChannel)
                {
                    updateBatteryLevel(mChannel, rc.isCharging(), rc.getCapacity());
                }
            }
        }
    }

    /**Get battery information for specific Channel
     * @param Channel - channel number to get information from device.
     * @param sendRequest - if true the request is sent, otherwise only the channel is stored.
     * @return -5000 if the camera is not connected, otherwise the send result (0 if nothing was sent).
     */
    public int getRemoteCameraBatteryInfo(int Channel, boolean sendRequest) {
        Log.d(TAG,"getRemoteCameraBatteryInfo: channel = " + Channel);
        // The channel is stored before the connection check, so it takes effect even when -5000 is
        // returned or no request is sent.
        mChannel=Channel;
        if( !m_curCamera.isConnected() )
            return -5000;

        int result = 0;

        if(sendRequest)
        {
            byte[] bGuard = new byte[16];
            Arrays.fill(bGuard, (byte) 0);
            // The cast keeps only the low 8 bits, so channel 258 would be sent as 2.
            bGuard[0] = (byte) Channel;
            result = m_curCamera.sendIOCtrl_outer(REMOTE_CAMERA_BATTERY_INFO, bGuard, bGuard.length);
        }

        return result;
    }
    abstract public void updateBatteryLevel( int Channel, boolean doCharge, int  batLevel);
}
