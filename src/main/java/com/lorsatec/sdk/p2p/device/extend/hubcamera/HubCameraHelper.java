package com.lorsatec.sdk.p2p.device.extend.hubcamera;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMultiDeviceGetNewFwInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Abstract helper for a hub and its sub cameras. It registers for IO control data on construction,
 * and finishHelper unregisters it. The list, parameters and firmware info are cached in
 * remoteListResp.
 */
public abstract class HubCameraHelper implements IRecvIOCtrlListener {
    public static final int MULTI_DEVICE_ADD = 40960;
    public static final int MULTI_DEVICE_REMOVE = 40961;
    public static final int MULTI_DEVICE_GET_LIST = 40962;
    public static final int MULTI_DEVICE_SET_PARAMETER = 40963;
    public static final int MULTI_DEVICE_GET_PARAMETER = 40964;
    public static final int MULTI_DEVICE_GET_NEW_FW_INFO = 40965;

    /**
     * Null until the first MULTI_DEVICE_GET_LIST reply. The accessors below dereference it
     * directly, so they may only be called after a list has arrived.
     */
    private Ex_IOCTRLRemoteCameraList remoteListResp = null;

    private String TAG = HubCameraHelper.class.getSimpleName();
    private P2PDev m_curCamera = null;

    public HubCameraHelper(P2PDev m_curCamera)
    {
        this.m_curCamera = m_curCamera;
        regRecvIOCtrlListener();
    }

    private void regRecvIOCtrlListener()
    {
        Log.d(TAG, "regRecvIOCtrlListener: ");
        m_curCamera.regRecvIOCtrlListener(this);
    }

    private void unregRecvIOCtrlListener()
    {
        Log.d(TAG, "unregRecvIOCtrlListener: ");
        m_curCamera.unregRecvIOCtrlListener( this);
    }

    public void finishHelper() {
        Log.d(TAG, "finish: ");
        unregRecvIOCtrlListener();
    }

    /**
     * Precondition: a sub camera list has been received.
     */
    public Ex_IOCTRLRemoteCameraList.MultiDeviceInfo getCameraDeviceInfo(int Channel)
    {
        return remoteListResp.getDeviceInfo( Channel );
    }

    public Ex_IOCTRLRemoteCameraParameters getCameraParameter(int Channel)
    {
        return remoteListResp.getParameter( Channel );
    }

    /**
     * Requests the list of sub cameras registered on the hub.
     * The response is delivered to getSubCameraDataResponse().
     */
    public int getHubCameraList() {
        Log.d(TAG, "getHubCameraList: ");
        return setCommandToSubCamera( 0, MULTI_DEVICE_GET_LIST );
    }

    /**
     * Returns 0 until a list reply has been received.
     */
    public int getRemoteCameraCount()
    {
        if( remoteListResp != null ) {
            return remoteListResp.getCount();
        }
        return 0;
    }

    /**
     * Called with the sub camera list received in response to getHubCameraList().
     */
    abstract public void getSubCameraDataResponse(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> subCamList);
    /**
     * Empty by default. It is called only for parameter replies that report success.
     */
    public void getSubCameraParametersResponse(Ex_IOCTRLRemoteCameraParameters param) {
    }
    public void getSubCameraNewFirmwareInfo(Ex_IOCTRLMultiDeviceGetNewFwInfo newFwInfo) {
    }

    public Ex_IOCTRLRemoteCameraList.MultiDeviceInfo getSubCameraDeviceInfoByIndex(int index)
    {
        return remoteListResp.getDeviceInfoByIndex( index );
    }

    /**
     * request new firmware information of a sub camera
     * @param Channel sub camera channel
     */
    public int getSubCameraNewFwInfo(int Channel) {
        return setCommandToSubCamera( Channel, MULTI_DEVICE_GET_NEW_FW_INFO );
    }
    /**
     * get parameters from subcamera
     * @param Channel hub sub camera
     * @return send result, or -5000 if the camera is not connected and authorized.
     *
     * result: void getSubCameraParametersResponse(Ex_IOCTRLRemoteCameraParameters param)
     */
    public int getSubCameraParameters(int Channel) {
        return setCommandToSubCamera( Channel, MULTI_DEVICE_GET_PARAMETER );
    }

    @Override
    public void onRecvIOCtrlData( int avIOCtrlMsgType, Object obj, byte[] bytData )
    {
        switch( avIOCtrlMsgType )
        {
            case MULTI_DEVICE_GET_LIST:
            {
                // Each list reply replaces the cached list, including any parameters and firmware
                // info stored in the previous one.
                remoteListResp = new Ex_IOCTRLRemoteCameraList(bytData);
                getSubCameraDataResponse( remoteListResp.getDevices() );
            }
            break;
            case MULTI_DEVICE_GET_PARAMETER:
            {
                Ex_IOCTRLRemoteCameraParameters param = new Ex_IOCTRLRemoteCameraParameters(bytData);
                // The reply is cached, once a list has arrived, even when it reports failure. Only a
                // successful reply is passed to the callback.
                if( remoteListResp != null ) {
                    remoteListResp.addParameter( param );
                }
                if( param.getResultSuccess() ) {
                    getSubCameraParametersResponse(param);
                }
            }
            break;
            case MULTI_DEVICE_GET_NEW_FW_INFO:
            {
                // Firmware info that arrives before any list is dropped, and no callback is made.
                if( remoteListResp != null ) {
                    Ex_IOCTRLMultiDeviceGetNewFwInfo newFwInfo = new Ex_IOCTRLMultiDeviceGetNewFwInfo(bytData);
                    remoteListResp.setNewFwInfo( newFwInfo.getChannel(), newFwInfo.getFwVersion(), newFwInfo.getMcuVersion() );
                    getSubCameraNewFirmwareInfo(newFwInfo);
                }
            }
            break;
            default:
            break;
        }
    }

    /**
     * remove a subcamera from device list
     * @param Channel subcamera channel
     */
    public int removeSubCamera(int Channel) {
        Log.d(TAG,"removeSubCamera: channel = " + Channel);
        return setCommandToSubCamera( Channel, MULTI_DEVICE_REMOVE );
    }

    /**
     * Sends a 16-byte zeroed request with the channel's low 8 bits in byte 0. Nothing is sent, and
     * -5000 is returned, unless the device is both connected and authorized. The list request uses
     * channel 0.
     */
    public int setCommandToSubCamera( int channel, int command)
    {
        if( m_curCamera.isConnected() && m_curCamera.isAuthorized() ) {
            byte[] bytData = new byte[16];
            Arrays.fill(bytData, (byte) 0);
            bytData[0] = (byte) channel;
            return m_curCamera.sendIOCtrl_outer(command, bytData, bytData.length);
        }
        return -5000;
    }

    /**
     * set parameters of subcamera
     * @param param structure
     * @return send result, or -5000 if the camera is not connected and authorized or param is null.
     */
    public int setSubCameraParameters(Ex_IOCTRLRemoteCameraParameters param) {
        Log.d(TAG,"setSubCameraParameters: ");
        if( m_curCamera.isConnected() && m_curCamera.isAuthorized() && param != null ) {
            // The payload is the parameter object's own data, sent in full.
            return m_curCamera.sendIOCtrl_outer( HubCameraHelper.MULTI_DEVICE_SET_PARAMETER
                    , param.getData()
                    , param.getData().length);
        }
        return -5000;
    }

    /**
     * Does nothing unless parameters for this channel were received earlier. Only the day PIR
     * sensitivity is changed in the cached object, and all other fields are sent as they are. The
     * cache keeps the new value even if the send fails.
     */
    public void updatePirSensitivity(int channel, int sensitivityDayLevel)
    {
        Log.d(TAG, "updateDetectMode: channel = " + channel
                + "  sensitivityDayLevel = " + sensitivityDayLevel );
        Ex_IOCTRLRemoteCameraParameters param = getCameraParameter( channel );
        if( param != null ) {
            param.setPirSensitivityDay(sensitivityDayLevel);
            setSubCameraParameters( param );
        }
    }
}
