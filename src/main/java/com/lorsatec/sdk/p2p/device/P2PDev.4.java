package com.lorsatec.sdk.p2p.device;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import com.lorsatec.sdk.general.DebugLog;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.extend.CustomerNameEnum;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.lorsatec.sdk.p2p.device.extend.FWVersion;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.LinkedList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class P2PDev {
    private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
    protected volatile boolean enableAES = true;
    protected volatile boolean m_bAuthRespFromDev = false;
    protected volatile boolean m_bRunning = false;
    protected int m_handleSession = -1;
    protected long m_playbackUTCTime = 0;
    protected long lastSendIoTime = 0;
    protected FIFO m_fifoFile = new FIFO();
    protected String deviceType = null;
    protected String loginAdminPassword = null;
    protected boolean m_bStartAV = false;
    protected boolean m_bWifiCtrl = false;
    public ModelHelperSDK mParam = new ModelHelperSDK();
    protected ThreadDownload m_threadDownload = null;
    protected CustomerNameEnum customerName = CustomerNameEnum.None;
    protected ThreadSensorCamDownload m_threadSensorCamDownload = null;
    protected final LinkedList<IAVListener> m_avListener = new LinkedList();
    protected final LinkedList<IRecvIOCtrlListener> m_recvIOCtrlListener = new LinkedList();
    private ThreadStartAV m_threadStartAV = null;
    private ThreadRecvAVData m_threadRecvAVData = null;
    private ThreadRecvIOCtrl m_threadRecvIOCtrl = null;
    protected P2PDevBaseOpt p2pDevOpt;
    protected Ex_IOCTRLDeviceInfoResp stDevInfo = null;
    protected Handler handler;
    protected Runnable downloadTimeout = new Runnable() {
        @Override
        public void run() {
            byte[] srvResp = new byte[0];
            updateRecvIOCtrl(5215, srvResp);
        }
    };
    private LinkedList<P2PListener> p2pListenerList = new LinkedList<>();

    public boolean isPtzZeroSupported() {
        return mParam.isSupportPTZ();
    }

    public boolean isRF433DoorChimeSupported() {
        return isOvSerial() && deviceType != null && deviceType.equalsIgnoreCase("");
    }

    public boolean isRecordSupported() {
        return mParam.getModel() != 1 && mParam.getModel() != 0;
    }

    public boolean isRFSupported() {
        return isOvSerial() && deviceType != null && (deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase(""));
    }
    public boolean isRecvIOCtrlAlive() {
        DebugLog.d(TAG, "isRecvIOCtrlAlive, null?" + (m_threadRecvIOCtrl == null) + " Alive:" + (m_threadRecvIOCtrl != null && m_threadRecvIOCtrl.isAlive()) + " bRecving:" + (m_threadRecvIOCtrl != null && m_threadRecvIOCtrl.bRecvingIO) + " m_bRunning:" + m_bRunning);
        return m_threadRecvIOCtrl != null && m_threadRecvIOCtrl.isAlive() && m_threadRecvIOCtrl.bRecvingIO;
    }

    public boolean isRelayTriggerSupported() {
        return checkDdv(getDev_id1()) && deviceType != null && (deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase(""));
    }

    public boolean isRingSupported() {
        return checkDdv(getDev_id1()) && deviceType != null && (deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase(""));
    }

    public boolean isSensorCam() {
        return checkSensorCam(getDev_id1());
    }

    public boolean isSensorSettingSupported() {
        return checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("");
    }

    public boolean isSetupWizardSupported() {
        return checkSensorCam(getDev_id1()) || checkDdv(getDev_id1());
    }

    public boolean isSnapshotSupported() {
        return mParam.getModel() != 1 && mParam.getModel() != 0;
    }

    public boolean isStartAV() {
        return isConnected() && m_bStartAV;
    }

    public boolean isStatusLedSupported() {
        return isOvSerial() && customerName == CustomerNameEnum.Smartware;
    }

    public boolean isSupportFirmwareUpgradeAutomatically() {
        if (!mParam.isSupportFirmwareAutoUpgraid())
            return false;
        if (stDevInfo != null) {
            if (!stDevInfo.firmwareNeedUpgrade())
                DebugLog.i(TAG, "isSupportFirmwareUpgradeAutomatically(): This is the latest version! " + stDevInfo.getFWVersionObj());
            return stDevInfo.firmwareNeedUpgrade();
        }
        DebugLog.v(TAG, "isSupportFirmwareUpgradeAutomatically(): No data! ");
        return false;
    }

    public boolean isSupportFirmwareUpgradeByApp() {
        switch (mParam.getModel()) {
            case 3:
                return true;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (stDevInfo != null) {
                    FWVersion supportVersion = FWVersion.create(false, new byte[]{});
                    if (stDevInfo.getFWVersionObj().compareTo(supportVersion) == 1) {
                        if (FWVersion.create(false, new byte[]{}).compareTo(stDevInfo.getFWVersionObj()) == 1)
                            return false;
                        DebugLog.i(TAG, "isSupportFirmwareUpgrade(): This is the latest version! " + stDevInfo.getFWVersionObj());
                        return false;
                    }
                    DebugLog.v(TAG, "isSupportFirmwareUpgrade(): Not support version! " + stDevInfo.getFWVersionObj());
                    return false;
                }
                DebugLog.v(TAG, "isSupportFirmwareUpgrade(): No data! ");
                return false;
            default:
                DebugLog.v(TAG, "isSupportFirmwareUpgrade(): Not support device! " + stDevInfo);
                return false;
        }
    }

    public boolean isSupportMotionMask() {
        return mParam.isSupportMotionMask();
    }

    public boolean isSupportTimeStamp() {
        return mParam.isSupportTimeStamp();
    }

    public boolean isSystemSettingSupported() {
        return checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("");
    }

    public int isViewPwdOK() {
        if (m_bAuthRespFromDev)
            return isAuthorized() ? 0 : 1;
        else
            return isAuthorized() ? -1 : -2;
    }

    public boolean isWakeButtonSettingSupported() {
        return checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("");
    }

    public boolean isWakeUpSupported() {
        return isOvSerial() && deviceType != null && (deviceType.equalsIgnoreCase("SAPP-GS") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("SAPP-HS") || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase(""));
    }

    public boolean isYaleDdv() {
        return checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("");
    }

    public int manualRecord() {
        return p2pDevOpt.manualRecord();
    }

    public void manuel_stopDownload(boolean disconnect) {
        p2pDevOpt.stopDownload(disconnect);
        if (m_threadRecvAVData != null) {
            m_threadRecvAVData.bRecving = false;
        }
        if (m_threadSensorCamDownload != null) {
            m_threadSensorCamDownload.bDownloading = false;
        }
        synchronized (P2PDev.this) {
            if (m_threadStartAV != null) {
                m_threadStartAV.stopThread();
                m_threadStartAV = null;
            }
            if (m_threadRecvAVData != null) {
                m_threadRecvAVData.stopThread();
                m_threadRecvAVData = null;
            }
            if (m_threadDownload != null) {
                m_threadDownload.stopThread();
                m_threadDownload = null;
            }
            if (m_threadSensorCamDownload != null) {
                m_threadSensorCamDownload.stopThread();
                m_threadSensorCamDownload = null;
            }
            m_fifoFile.removeAll();
        }
    }

    protected void newThreadDownload(int nodeId) {
        Log.d(TAG, "newThreadDownload: ");
        m_threadDownload = new ThreadDownload(this, getDev_id1(), getParam(), m_playbackUTCTime, nodeId);
    }

    public void notifyOnCommandRecieved(int cmd, Object paramObj) {
        for (int i = this.p2pListenerList.size() - 1; i >= 0; i--) {
            ((P2PListener) this.p2pListenerList.get(i)).onCommandReceived(get_id(), cmd, paramObj, this);
        }
    }

    public void notifyOnStatusUpdated(int status, Object paramObj) {
        for (int i = this.p2pListenerList.size() - 1; i >= 0; i--) {
            ((P2PListener) this.p2pListenerList.get(i)).onStatusUpdated(get_id(), status, paramObj, this);
        }
    }

    public int openDoorLock1(String sPassword) {
        return p2pDevOpt.openDoorLock1(sPassword);
    }

    public int openDoorLock2(String sPassword) {
        return p2pDevOpt.openDoorLock2(sPassword);
    }

    public boolean openWifiController() {
        return m_bWifiCtrl;
    }

    public String parseVideoName(long timeInMillis) {
        return "video_" + dateToString(timeInMillis, null);
    }

    protected String parseXMLTag(File file, String tag) {
        XmlPullParser pullParser;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setFeature("", false);
            pullParser.setInput(inputStream, null);
            int eventType = pullParser.getEventType();
            do {
                if (eventType == XmlPullParser.END_DOCUMENT)
                    return null;
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = pullParser.getName();
                        if (name.equals(tag)) {
                            return pullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = pullParser.next();
            }
            while (true);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void reconnect(int mWaitTime_ms) {
        if (isConnected()) {
            stopConn(true);
        }
        startConn(mWaitTime_ms);
    }

    public void regAVListener(IAVListener iAVListener) {
        synchronized (m_avListener) {
            if (iAVListener != null && !m_avListener.contains(iAVListener)) {
                m_avListener.addLast(iAVListener);
            }
        }
    }

    public void regRecvIOCtrlListener(IRecvIOCtrlListener iRecvListener) {
        synchronized (m_recvIOCtrlListener) {
            if (iRecvListener != null && !m_recvIOCtrlListener.contains(iRecvListener)) {
                m_recvIOCtrlListener.addLast(iRecvListener);
            }
        }
    }

    public void removeP2PListener(P2PListener mP2PListener) {
        if (mP2PListener != null && !this.p2pListenerList.isEmpty()) {
            for (int i = this.p2pListenerList.size() - 1; i >= 0; i--) {
                if (this.p2pListenerList.get(i) == mP2PListener) {
                    this.p2pListenerList.remove(i);
                    break;
                }
            }
        }
    }

    public boolean renameDownloadVideo(String srcFileName, String destFileName) {
        boolean r = false;
        if (srcFileName == null || destFileName == null || srcFileName.equals("") || destFileName.equals("")) {
            return false;
        }
        r = new File(getStoragePath(), srcFileName).renameTo(new File(getStoragePath(), destFileName));
        Log.v("", "rename " + srcFileName + "" + destFileName + "" + r);
        return r;
    }

    public int requestAuthenticateAdminPassword(String password) {
        loginAdminPassword = password;
        byte[] passArray = password.getBytes();
        byte[] data = new byte[40];
        Arrays.fill(data, (byte) 0x00);
        System.arraycopy(passArray, 0, data, 0, passArray.length > 32 ? 32 : passArray.length);
        return sendIOCtrl_outer(47, data, data.length);
    }

    public int requestDeviceInfo() {
        byte[] data = new byte[4];
        Arrays.fill(data, (byte) 0x00);
        return sendIOCtrl_outer(5, data, 4);
    }

    public int requestDownloadEvent(int sourceIndex, long utcTime, int date, int time) {
        DebugLog.d("JswEvent", "requestDownloadEvent: cameraIndex = " + sourceIndex + ", utcTime = " + utcTime);
        switch (getCommandType(getDev_id1())) {
            case 0:
                startAV(3, sourceIndex, utcTime);
                return 0;
            case 1:
                byte[] data = Ex_IOCTRLPlayRecord.parseSensorConent(sourceIndex, utcTime, date, time);
                handler.postDelayed(downloadTimeout, 5000L);
                return sendIOCtrl_outer(188, data, data.length);
            default:
                return -1;
        }
    }

    public int requestSetSecurityCode(String oldPassword, String newPassword) {
        byte[] password = new byte[64];
        Arrays.fill(password, (byte) 0x00);
        byte[] oldCode = oldPassword.getBytes();
        System.arraycopy(oldCode, 0, password, 0, oldCode.length);
        byte[] newCode = newPassword.getBytes();
        System.arraycopy(newCode, 0, password, 32, newCode.length);
        return sendIOCtrl_outer(21, password, password.length);
    }

    public int saveScreenshot(Bitmap bitmap) {
        File folder = new File(getScreenshotFolderPath());
        boolean success = true;
        if (!folder.exists()) {
            try {
                folder.mkdirs();
            } catch (SecurityException e) {
                success = false;
            }
        }
        if (success) {
            String screenShotFileName = folder.getAbsoluteFile().toString() + "/" + getFileNameWithTime();
            success = saveImage(screenShotFileName, bitmap);
        }
        return success ? 0 : -1;
    }

    protected int sendAuthCtrl_outer(int nIOCtrlType, byte[] protocolData, int nSize) {
        return sendIOCtrl(m_handleSession, nIOCtrlType, protocolData, nSize, 1);
    }

    protected int sendAuthRequest_outer() {
        return sendIOCtrl(m_handleSession, 0, null, 0, 6);
    }

    public int sendFirmwareFile(int nIOCtrlType, byte[] protocolData, int nSize, int nMaxRetry) {
        if (m_handleSession < 0 || !isAuthorized() || nSize < 0 || nIOCtrlType < 0) {
            return -5000;
        }
        if (!isAuthorized()) {
            return -5001;
        }
        int[] OOBSize = new int[1];
        int[] iDelay = new int[1];

        // wait until the out-of-band buffer has room, counting only full-buffer rounds as retries
        while (nMaxRetry > 0) {
            try {
                PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte) 1, OOBSize, iDelay);
                Thread.sleep(30);
                if (OOBSize[0] >= 10240) {
                    Thread.sleep(70);
                    nMaxRetry--;
                    continue;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            break;
        }

        if (nMaxRetry <= 0)
            return -1;

        byte[] packetData = new byte[4 + 16 + nSize];
        Arrays.fill(packetData, (byte) 0x00);
        System.arraycopy(Packet.intToByteArray_Little(16 + nSize), 0, packetData, 0, 4);
        packetData[3] = (byte) 5;
        packetData[12] = (byte) (nSize & 0x000000FF);
        packetData[13] = (byte) ((nSize >>> 8) & 0x000000FF);
        packetData[14] = (byte) ((nSize >>> 16) & 0x000000FF);
        packetData[15] = (byte) ((nSize >>> 24) & 0x000000FF);
        packetData[16] = (byte) (nIOCtrlType & 0x000000FF);
        packetData[17] = (byte) ((nIOCtrlType >>> 8) & 0x000000FF);
        packetData[18] = (byte) ((nIOCtrlType >>> 16) & 0x000000FF);
        packetData[19] = (byte) ((nIOCtrlType >>> 24) & 0x000000FF);
        if ((protocolData != null))
            System.arraycopy(protocolData, 0, packetData, 20, nSize);

        if (enableAES) {
            encryptPacket(packetData, packetData.length);
        }
        int r = PPPP_APIs.PPPP_Write(m_handleSession, (byte) 1, packetData, packetData.length);
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return r;
    }

    protected int sendIOCtrl(int handler, int nIOCtrlType,
                             byte[] protocolData, int nSize, int nSendType) {

        if (nSize < 0 || nIOCtrlType < 0) {
            return -5000;
        }
        /* only authentication packets may be sent before the device is authorized */
        if (nSendType != 1 &&
                nSendType != 6 &&
                !isAuthorized()) {
            return -5001;
        }
        /* keep IO commands at least 30 ms apart */
        if (isOvSerial()) {
            long diff = Math.abs(SystemClock.uptimeMillis() - lastSendIoTime);
            if (diff < 30) {
                try {
                    Thread.sleep(30 - diff);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            lastSendIoTime = SystemClock.uptimeMillis();
        }

        byte[] packetData = new byte[4 + 16 + nSize];
        Arrays.fill(packetData, (byte) 0x00);
        System.arraycopy(Packet.intToByteArray_Little(16 + nSize), 0, packetData, 0, 4);
        packetData[3] = (byte) nSendType;
        packetData[4] = (byte) (nIOCtrlType & 0xFF);
        packetData[5] = (byte) ((nIOCtrlType >>> 8) & 0xFF);
        if ((protocolData != null)) {
            packetData[6] = (byte) (nSize & 0xFF);
            packetData[7] = (byte) ((nSize >>> 8) & 0xFF);
            System.arraycopy(protocolData, 0, packetData, 20, nSize);
        }
        // only the 20-byte header is logged; the payload may hold passwords
        String test = "";
        for (int j = 0; j < 20; j++) {
            test = test + "" + Integer.toHexString(packetData[j]);
        }
        Log.v("", "packetData = " + test);

        if (enableAES) {
            if (nSendType != 1 &&
                    nSendType != 6) {
                encryptPacket(packetData, packetData.length);
            }
        }

        int r = PPPP_APIs.PPPP_Write(handler, (byte) 0, packetData, packetData.length);
        Log.d(TAG, r
                + ", handleSession=" + handler
                + ", nStreamIOType=" + nSendType
                + ""
                + Integer.toHexString(nIOCtrlType));
        return r;
    }

    public int sendIOCtrlFetchRecorder() {
        byte[] data = new byte[16];
        return sendIOCtrl(m_handleSession, 34304, data, data.length, 4);
    }

}
