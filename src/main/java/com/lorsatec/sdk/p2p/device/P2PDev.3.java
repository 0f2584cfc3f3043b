package com.lorsatec.sdk.p2p.device;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.p2p.device.extend.CustomerNameEnum;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.io.DeviceInfo;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.io.File;
import java.util.List;
import java.util.Locale;

public class P2PDev {

    /**
     * The identity hash tells apart log lines from several device instances.
     */
    private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
    private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();
    /**
     * Resolved once when the class loads.
     */
    private static final String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/record";
    public ModelHelperSDK mParam = new ModelHelperSDK();
    private static final String SNAPSHOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/snapshot";
    protected int sdCardStatus;
    protected volatile boolean  m_bGetRealPic  = false;
    protected int fwVersionInt = 0;
    protected boolean           b_new_firmware = false;
    protected volatile boolean  enableIntercom = false;
    protected volatile boolean  enablePTZ  = false;
    protected int               frameHeight = 0;
    protected int               frameRate = 0;
    protected int               frameWidth = 0;
    protected byte              m_nAVDataChannel = 1;
    protected volatile boolean  m_bSessionKeyOk = false;
    protected int               m_handleSession  = -1;
    protected volatile boolean  m_bRunning       = false;
    protected long _id = 0L;
    protected long                  remainingCapacity = 0L;
    protected String            dev_id1      = "";
    protected String            view_pwd     = "";
    protected String            strModelOfDevInfo ="" ;
    protected String            deviceType   = null;
    protected DeviceInfo        deviceInfo;
    protected String            loginAdminPassword = null;
    protected int               mcuVersionInt = 0;
    protected String            lowerMac = "";
    protected Bitmap snapshot = null;
    protected boolean           getIFrame  = false;
    protected boolean m_bEmailAlert = false;
    protected boolean m_bEventNotify = false;
    protected boolean m_bEmailWithJPEG = false;
    protected boolean m_bInitAudio = false;
    protected AudioTrack        m_AudioTrack = null;
    protected boolean ms_bWaitApConnected = false;
    private Surface displaySurface = null;
    private ActivityManager activityManager = null;
    private String packageName = null;

     protected ThreadDownload    m_threadDownload = null;
     private ThreadRecvAVData    m_threadRecvAVData = null;

    protected CustomerNameEnum customerName = CustomerNameEnum.None;

    public String getFirmwareVersionFileUrl() {
        String url;
        if (deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
            // This model uses the fixed folder "SAPPES" rather than its deviceType string.
            url = "https://fw.vendor.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + "SAPPES" + "/version.xml";
        } else if(isRFSupported())  {
            Log.v("hsc", "mcuVersionInt = "  + mcuVersionInt);
            // Integer division keeps only the thousands of the MCU version; 2105 gives folder "2".
            // Like the other branches, this needs a device id of at least four characters or
            // substring throws.
            url = "https://fw.vendor.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + mcuVersionInt/1000 + "/version.xml";
        } else {
            url = "https://fw.vendor.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/version.xml";
        }
        return url;
    }

    public float getFrameAspectRatio() {
        float aspectRatio = 0.75F;
        // Uses the real frame shape once both sides are known; 720 over 1280 gives 0.5625. Before
        // that, sensor cameras and Ddv devices fall back to 0.55 and all others to 0.75.
        if (frameHeight > 0 && frameWidth > 0)
            aspectRatio = (float)frameHeight/(float)frameWidth;
        else if (checkSensorCam(getDev_id1()) || checkDdv(getDev_id1())) {
            aspectRatio = 0.55F;
        } else {
            aspectRatio = 0.75F;
        }
        return aspectRatio;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameRateSetting() {
        // Devices outside the sensor camera and Ddv families always report 0.
        if (checkSensorCam(getDev_id1()) || checkDdv(getDev_id1())) {
            return frameRate;
        } else
            return 0;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public String getLoginAdminPassword() {
        return loginAdminPassword;
    }

    public String getLowerMac() {
        return lowerMac;
    }

    public String getModelOfDevInfo() {
        // Ov series devices report deviceType, which may be null; others report the model string
        // from device info.
        return isOvSerial() ? this.deviceType: this.strModelOfDevInfo;
    }

    public ModelHelperSDK getParam() {
        return mParam;
    }

    public int[] getPpppBuffer() {
        // Java zero-fills these arrays, so a value PPPP_Check_Buffer does not write reads back as
        // 0.
        int[] param = new int[1];
        int[] nAVData = new int[1];
        PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, param, nAVData);
        // Element 0 holds the first output of PPPP_Check_Buffer and element 1 the AV data value
        // for m_nAVDataChannel.
        int[] pBuffer = new int[2];
        pBuffer[0] = param[0];
        pBuffer[1] = nAVData[0];
        return pBuffer;
    }

    public long getReceiveStartTime() {
        // -1 when no receive thread exists.
        return m_threadRecvAVData != null ? m_threadRecvAVData.nExitTick0 : -1;
    }

    public long getRemainingCapacity() {
        return remainingCapacity;
    }

    public String getRootFolderPath() {
        // The record and snapshot paths use the first 11 characters of the device id; a shorter id
        // makes substring throw.
        return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11);
    }

    public int getSDCardStatus() {
        if (deviceInfo != null && deviceInfo.getTotalSDCardCapacity() > 0) {
            return sdCardStatus;
        } else {
            // Without device info or a positive total SD card capacity, 3 is returned instead of
            // sdCardStatus.
            return 3;
        }
    }

    public String getSdFilePath(long file_time, int isEvent, int type) { //全路径

        return getSdFolderPath() + "/" + this.getSdFileName(file_time, isEvent, type);
    }

    public String getSdFolderPath() {
        return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/sd";
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public String getSnapshotFolderPath() {
        return SNAPSHOT_FOLDER_PATH + "/" + getDev_id1().substring(0, 11);
    }

    public String getStoragePath() {
        File file;
        // A three-part id such as "AHUA-000099-DGCEX" maps to the folder "HD-000099"; any other
        // shape shares the plain record folder.
        String []str = dev_id1.split("-");
        if ( str.length == 3) {
            String temp = "HD-"+str[1];
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/record/"+temp);
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/record");
        }
        // mkdir creates only the last level and its failure is not checked, so the returned path,
        // always ending in "/", may not exist.
        if (!file.exists()) {
            try {
                file.mkdir();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return file.getAbsoluteFile().toString() + "/";
    }

    public long getTotalReceiveAvData() {
        // 0 when no receive thread exists.
        return m_threadRecvAVData != null ? m_threadRecvAVData.totalReceiveByte : 0;
    }

    public String getVersionCodeFromFile(File file) {
        String verString = null;
        try {
            int version = Integer.parseInt(this.parseXMLTag(file, "version")) % 10000;
            verString = String.format(Locale.getDefault(), "%d.%d.%d.%d", new Object[]{
                    Integer.valueOf(version / 1000 % 10), Integer.valueOf(version / 100 % 10), Integer.valueOf(version / 10 % 10), Integer.valueOf(version % 10)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verString;
    }

    public String getVideoSubName() {
        // Ov series devices always record as ".mp4".
        return isOVSeries() ? ".mp4" : this.mParam.getVideoSubName();
    }

    public String getView_pwd() {
        return view_pwd;
    }

    public boolean getWaitApConnected() {
        return ms_bWaitApConnected;
    }


    public long get_id() {
        return _id;
    }

    public synchronized boolean initAudioDev(int sampleRate, int iChn, int iBit) {
        int miniBufSize;
        boolean bRet = false;

        // A second call after a successful init returns false and keeps the existing AudioTrack.
        if(m_bInitAudio)
        {
            return bRet;
        }

        int nChannel, nFormat;

        // iChn of 1 selects stereo and any other value mono; iBit of 1 selects 16-bit PCM and any
        // other value 8-bit.
        if (iChn == 1) {
            nChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            nChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }
        if (iBit == 1) {
            nFormat = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            nFormat = AudioFormat.ENCODING_PCM_8BIT;
        }
        miniBufSize = AudioTrack.getMinBufferSize(sampleRate, nChannel, nFormat);
        if (miniBufSize != AudioTrack.ERROR_BAD_VALUE
                && miniBufSize != AudioTrack.ERROR) {
            try {
                int audioStreamType = AudioManager.STREAM_MUSIC;
                if (isOvSerial()) {
                    audioStreamType = isBiDirectionalIntercomSupported()?
                            audioRecordPara.getAudioMode():AudioManager.STREAM_MUSIC;
                } else {
                    audioStreamType = mParam.isSupportBiDirectionalIntercom() ? AudioManager.STREAM_MUSIC
                            : AudioManager.STREAM_MUSIC;
                }

                // The buffer is the minimum size AudioTrack reports for this rate, channel and
                // format.
                m_AudioTrack = new AudioTrack(audioStreamType, sampleRate, nChannel, nFormat, miniBufSize, AudioTrack.MODE_STREAM);
                System.out.println("Initial AudioTrack sampleRate:" + sampleRate + " channel:"
                        + nChannel + " audioFomat:" + nFormat + " miniBufSize:" + miniBufSize);
                bRet = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // m_bInitAudio is set only when the track was built, so a failed call can be retried.
            m_bInitAudio = bRet;
            return bRet;
        }
        return bRet;
    }

    protected  void initHwH264Decoder(){
        Log.d(TAG,"initHwH264Decoder: ");
        // Runs on its own thread, so the decoder may not be ready when this method returns.
        new Thread(new Runnable() {

            public void run() {
                synchronized(this) {
                    if (HwH264Decoder.isUseHardwareDecoer()) {
                        getIFrame = false;
                        // 640 by 480 stands in for each side of the frame that is still 0.
                        int width = 640;
                        int height = 480;
                        if (frameWidth != 0) {
                            width = frameWidth;
                        }

                        if (frameHeight != 0) {
                            height = frameHeight;
                        }

                        try {
                            boolean result = getDecoder().init(displaySurface, width, height);
                            // retry once after a short pause if the first init failed
                            if(!result) {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // The result of this second attempt is not checked; no further
                                // retry follows.
                                getDecoder().init( displaySurface, width, height);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }).start();
    }

    public boolean isAdvancedSettingSupported() {
        return !checkSensorCam(getDev_id1()) && !checkDdv(getDev_id1()) ? this.mParam.isSupportAdvancedSetting() : true;
    }

    protected boolean isAppOnForeground() {
        // Without an ActivityManager or package name the app counts as foreground; a null process
        // list counts as background.
        if (activityManager != null && packageName != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();

            if (appProcesses == null) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public boolean isAudioSupported() {
        if (isOvSerial()) {
            // Among Ov series devices only the sensor camera model SAPPAS has no audio.
            if(checkSensorCam(getDev_id1())) {
                if(deviceType != null && deviceType.equalsIgnoreCase("SAPPAS")) {
                    return false;
                }
            }
            return true;
        } else {
            return this.mParam.isSupportAudio();
        }
    }

    public boolean isAuthorized() {
        return m_bSessionKeyOk;
    }

    public boolean isAutoDelRec() {
        return this.getAutoDelRec() > 0;
    }

    public boolean isAvCommandRetrySupported() {
        return checkSensorCam(getDev_id1()) || checkDdv(getDev_id1());
    }

    public boolean isBatterySupported() {
        return checkSensorCam(getDev_id1()) || checkDdv(getDev_id1());
    }

    public boolean isBiDirectionalIntercomSupported() {
        boolean isSupported = false;

        if (checkDdv(getDev_id1())) {
            if (deviceType != null && (deviceType.equalsIgnoreCase("RVDP-GSO")
                    || deviceType.equalsIgnoreCase("RVDP-GSOD")
                    || deviceType.equalsIgnoreCase("RVDP-BS")
                    || deviceType.equalsIgnoreCase("RVDP-OAS")
                    || deviceType.equalsIgnoreCase("RVDP-OASR")
                    || deviceType.equalsIgnoreCase("RVDP-OASPR")
                    || deviceType.equalsIgnoreCase("RVDP-OCS")
                    || deviceType.equalsIgnoreCase("RVDP-OCSR")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRA")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRO")
                    || deviceType.equalsIgnoreCase("RVDP-OASP"))) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    public boolean isBrightnessSupported() {
        boolean isSupported = true;
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && deviceType.equalsIgnoreCase("RVDP-BS")) {
                isSupported = false;
            }
        }
        return isSupported;
    }

    public boolean isChangePasswordSupported() {
        boolean isChangePasswordSupported = true;
        // Models 0, 1 and 2, and the one listed device id, cannot change the password.
        if (this.mParam.getModel() == 2 || this.mParam.getModel() == 1 || this.mParam.getModel() == 0) {
            isChangePasswordSupported = false;
        }

        if (getDev_id1().equalsIgnoreCase("AHUA-000099-DGCEX")) {
            isChangePasswordSupported = false;
        }
        return isChangePasswordSupported;
    }

    public boolean isCloudSupported() {
        return checkSensorCam(getDev_id1()) || checkDdv(getDev_id1());
    }

    public boolean isConnect() {
        // Reports only m_bRunning; isConnected also requires a valid session handle and a live
        // PPPP session.
        return m_bRunning;
    }

    public boolean isConnected() {
        // A negative handle means no session was opened.
        if ((this.m_handleSession < 0) || (!this.checkPPPPSessionInfo())) {
            return false;
        }
        return true;
    }

    public boolean isDdv() {
        return checkDdv(getDev_id1());
    }

    public boolean isDoorOpenSupported() {
        boolean isSupported = false;

        if (checkDdv(getDev_id1())) {
            if (deviceType != null && (deviceType.equalsIgnoreCase("RVDP-GSO") || deviceType.equalsIgnoreCase("RVDP-GSOD")
                    || deviceType.equalsIgnoreCase("RVDP-OAS")
                    || deviceType.equalsIgnoreCase("RVDP-OASR")
                    || deviceType.equalsIgnoreCase("RVDP-OASPR")
                    || deviceType.equalsIgnoreCase("RVDP-OCS")
                    || deviceType.equalsIgnoreCase("RVDP-OCSR")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRA")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRO")
                    || deviceType.equalsIgnoreCase("RVDP-OASP"))) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    public boolean isDoorOpenWithoutPowerSupported() {
        boolean isSupported = false;

        if (checkDdv(getDev_id1())) {
            // Same models as door open, except RVDP-GSOD.
            if (deviceType != null && (deviceType.equalsIgnoreCase("RVDP-GSO")
                    || deviceType.equalsIgnoreCase("RVDP-OAS")
                    || deviceType.equalsIgnoreCase("RVDP-OASR")
                    || deviceType.equalsIgnoreCase("RVDP-OASPR")
                    || deviceType.equalsIgnoreCase("RVDP-OCS")
                    || deviceType.equalsIgnoreCase("RVDP-OCSR")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRA")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRO")
                    || deviceType.equalsIgnoreCase("RVDP-OASP"))) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    public boolean isDoorbellSettingSupported() {
        boolean isSupported = false;

        if (checkDdv(getDev_id1())) {
            // RVDP-BS plus the OAS and OCS models; RVDP-GSO and RVDP-GSOD are not included.
            if (deviceType != null && (deviceType.equalsIgnoreCase("RVDP-BS")
                    || deviceType.equalsIgnoreCase("RVDP-OAS")
                    || deviceType.equalsIgnoreCase("RVDP-OASR")
                    || deviceType.equalsIgnoreCase("RVDP-OASPR")
                    || deviceType.equalsIgnoreCase("RVDP-OCS")
                    || deviceType.equalsIgnoreCase("RVDP-OCSR")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRA")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRO")
                    || deviceType.equalsIgnoreCase("RVDP-OASP"))) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    public boolean isDownload() {
        return m_threadDownload.isDownloading();
    }

    public boolean isDownloadFileSupported() {
        // Models 0 to 3 cannot download files.
        return this.mParam.getModel() == 2 || this.mParam.getModel() == 1 || this.mParam.getModel() == 3 || this.mParam.getModel() == 0 ? false : true;
    }

    public boolean isEmailAlert() {
        return m_bEmailAlert;
    }

    public boolean isEmailWithJPEG() {
        return m_bEmailWithJPEG;
    }

    public boolean isEventListSupported() {
        return this.mParam.getModel() != 0;
    }

    public boolean isEventNotify() {
        return m_bEventNotify;
    }

    public boolean isFileVersionGreater(File file) {
        try {
            // Compares the last four digits of the file's version against fwVersionInt. Returns
            // false when fwVersionInt is still 0 or the tag cannot be parsed, so an unknown
            // current version never counts as older.
            int e = Integer.parseInt(this.parseXMLTag(file, "version")) % 10000;
            if (fwVersionInt != 0 && e > fwVersionInt)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isFirmwareUpdateSupported() {
        boolean isSupported = false;
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && (deviceType.equalsIgnoreCase("RVDP-BS"))) {
                isSupported = true;
            }
        }

        // Sensor cameras qualify only from firmware 639 on, in the same four-digit form used by
        // isFileVersionGreater.
        if (checkSensorCam(getDev_id1()) && fwVersionInt >= 639) {
            isSupported = true;
        }

        if (checkDdv(getDev_id1())) {
            if (deviceType != null && (deviceType.equalsIgnoreCase("RVDP-OAS")
                    || deviceType.equalsIgnoreCase("RVDP-OASR") || deviceType.equalsIgnoreCase("RVDP-OASPR")
                    || deviceType.equalsIgnoreCase("RVDP-OCS") || deviceType.equalsIgnoreCase("RVDP-OCSR")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRA") || deviceType.equalsIgnoreCase("RVDP-OCSRO")
                    || deviceType.equalsIgnoreCase("RVDP-OASP"))) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    public boolean isGetExtendSettingSupported() {
        boolean isSupported = false;
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && deviceType.equalsIgnoreCase("RVDP-BS")) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    public boolean isGetRealPic() {
        return m_bGetRealPic;
    }

    public boolean isIntercom() {
        return enableIntercom;
    }

    public boolean isIntercomSupported() {
        return this.mParam.getModel() == 6 || this.mParam.getModel() == 11 || this.mParam.getModel() == 7 || this.mParam.getModel() == 9 || this.mParam.getModel() == 8 || checkDdv(getDev_id1());
    }

    public boolean isManualRecordSupported() {
        // Unlike file download, model 3 still allows manual recording.
        return this.mParam.getModel() != 1 && this.mParam.getModel() != 2 && this.mParam.getModel() != 0;
    }

    public boolean isMotionDetectSupported() {
        boolean isSupported = true;
        // Every device outside Ddv supports motion detection; among Ddv, RVDP-OASPR and RVDP-OASP
        // keep it.
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && (deviceType.equalsIgnoreCase("RVDP-BS")
                    || deviceType.equalsIgnoreCase("RVDP-OASR")
                    || deviceType.equalsIgnoreCase("RVDP-OCS")
                    || deviceType.equalsIgnoreCase("RVDP-OCSR")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRO")
                    || deviceType.equalsIgnoreCase("RVDP-OCSRA")
                    || deviceType.equalsIgnoreCase("RVDP-OAS"))) {
                isSupported = false;
            }
        }

        return isSupported;

    }

    public boolean isMultipleChannelSupported() {
        return this.mParam.getModel() == 2 || this.mParam.getModel() == 1;
    }

    public boolean isNewFirmware() {
        return b_new_firmware;
    }

    public boolean isNightModeSupported() {
        boolean isSupported = false;
        if (isOvSerial()) {
            // The Smartware customer enables night mode for any Ov series model, but only when
            // deviceType is set.
            if(deviceType != null && (
                    deviceType.equalsIgnoreCase("SAPPAS")
                            || deviceType.equalsIgnoreCase("SAPPAAS")
                            || deviceType.equalsIgnoreCase("SAPP-GS")
                            || deviceType.equalsIgnoreCase("SAPP-GSR")
                            || deviceType.equalsIgnoreCase("SAPP-HS")
                            || deviceType.equalsIgnoreCase("SAPP-HSR")
                            || customerName == CustomerNameEnum.Smartware
            )) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    protected boolean isNullField(String xmlField) {
        // True for both null and empty strings.
        return xmlField != null && xmlField.length() != 0 ? false : true;
    }

    public boolean isOvSerial() {
        return checkSensorCam(getDev_id1()) || checkDdv(getDev_id1());
    }

    public boolean isPTZ() {
        return enablePTZ;
    }

    public boolean isPhotoRecordSupported() {
        return checkSensorCam(getDev_id1()) || checkDdv(getDev_id1());
    }

    public boolean isPirSettingSupported() {
        boolean isSupported = false;

        if (checkDdv(getDev_id1())) {
            if (deviceType != null && (deviceType.equalsIgnoreCase("RVDP-BS"))) {
                isSupported = true;
            }
        }
        return isSupported;
    }

}
