package com.lorsatec.sdk.p2p.device;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.decoder.util.AESCodec;
import com.decoder.util.H264Codec;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.lorsatec.sdk.p2p.device.extend.CustomerNameEnum;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.features.Features;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.io.DeviceInfo;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P2PDev {

    public P2PDev() {
        initHandlerLooper();
    }

    /* 数据通道 */
    public static final byte CHANNEL_AVDATA_DtoC = 1;
    public static final byte CHANNEL_AVDATA_CtoD = 2;
    public static final byte CHANNEL_PLAYBACK_DtoC = 3;
    public static final byte CHANNEL_DOWNLOAD_DtoC = 4;


    //定义连接模式常量
    public static final int CONN_MODE_P2P = 0;
    public static final int CONN_MODE_RLY = 1;
    public static final int CONN_MODE_UNKNOWN = -1;
    public static final int CONN_MODE_UNKNWN = 0;

    /* 连接状态值*/
    public static final int CONN_INFO_UNKNOWN = 5000;//未知
    public static final int CONN_INFO_CONNECTING = 5001;//正在连接
    public static final int CONN_INFO_NO_NETWORK = 5002;//无网络
    public static final int CONN_INFO_CONNECT_WRONG_DID = 5003;//DID错误
    public static final int CONN_INFO_CONNECT_WRONG_PWD = 5004;//密码错误
    public static final int CONN_INFO_CONNECT_FAIL = 5005;//连接失败
    /*session 已关闭*/
    public static final int CONN_INFO_SESSION_CLOSED = 5006;
    public static final int CONN_INFO_NOT_INITIALIZED = 5007;//链接未初始化
    public static final int CONN_INFO_CONNECTE_COUNTDOWN = 5008;//剩余连接时长
    public static final int CONN_INFO_CONNECTED = 5009;//连接成功
    public static final int CONN_INFO_SESSION_TIMEOUT = 5011;//连接超时

    public static final int COMMAND_RESP_SUCCESSFUL = 0;//成功
    public static final int COMMAND_RESP_FAIL = -1;//失败
    public static final int COMMAND_RESP_FAIL_WRONG_ADMIN_PASSWORD = -2;//Admin密码错误
    public static final int COMMAND_RESP_FETCH_DEVICE_INFO = 2;//获取设备信息
    public static final int COMMAND_RESP_OPEN_DOOR_LOCK_1 = 3;//开门锁1
    public static final int COMMAND_RESP_OPEN_DOOR_LOCK_2 = 4;//开门锁2
    public static final int COMMAND_RESP_LIVE_VIEW_CONNECTION_FULL = 5;//摄像头链接达到最大
    public static final int COMMAND_RESP_SET_ADMIN_PASSWORD = 6;//设置Admin密码

    //门铃相关命令返回值
    public static final int COMMAND_RESP_FETCH_OPTEX_DOOR_CHIME_INFO = 1001;//获取门铃信息
    public static final int COMMAND_RESP_START_OPTEX_DI_PAIRING = 1002;//开始DI配对
    public static final int COMMAND_RESP_SET_OPTEX_DI_NAME = 1003;//设置DI名字
    public static final int COMMAND_RESP_DELETE_OPTEX_DI_DEVICE = 1004;//删除DI设备
    public static final int COMMAND_RESP_SET_OPTEX_DOOR_CHIME_RINGTONE = 1005;//设置门铃铃声

    protected static final int COMMAND_TYPE_GM8126 = 0;
    protected static final int COMMAND_TYPE_OV788 = 1;

    public static final int ENVIRONMENT_MODE_3 = 3;
    public static final int VIDEO_BRIGHTNESS_MODE_5 = 5;
    public static final int VIDEO_BRIGHTNESS_MODE_7 = 7;
    public static final int VIDEO_QUALITY_MODE_2 = 2;
    public static final int VIDEO_QUALITY_MODE_3 = 3;
    public static final int VIDEO_QUALITY_MODE_4 = 4;
    public static final int VIDEO_FLIP_MODE_4 = 4;

    public static final int AV_TYPE_REALAV = 1; //实时视频传输
    public static final int AV_TYPE_PLAYBACK = 2;//回放模式
    public static final int AV_TYPE_DOWNLOAD = 3;//下载文件连接类型
    public static final int AV_TYPE_PLAYBACK_LOCAL = 4;//本地视频模式的连接方式

    public static final int STATUS_ENABLE = 1;
    public static final int STATUS_DISABLE = 0;
    public static final int STATUS_UNKNOW = -1;

    //Audio out 声音输出模式
    public static final int AUDIO_OUTPUT_MODE_SPEAKER = 0; //外放、扬声器、免提
    public static final int AUDIO_OUTPUT_MODE_RECEIVER = 1; //系统听筒（类似于听筒）
    public static final int AUDIO_OUTPUT_MODE_HEADSET = 2; //耳机

    /* PPPP Error Code list
     * Android Error: -5000 ~ -5004    */
    public static final int ER_ANDROID_NULL = -5000;//PPPP空指针
    public static final int ER_ANDROID_WRONG_PWD = -5001;//PPPP密码错误
    public static final int ER_ANDROID_CMD_INVALID = -5002;
    public static final int ER_ANDROID_CMD_NOTSUPPORT = -5003;
    public static final int ER_ANDROID_CMD_WAS_BUSY = -5004;

    protected static final byte CHANNEL_IOCTRL = 0;//IO控制

    protected static final int MAX_SIZE_BUF = 524288;
    protected static final int MAX_SIZE_IOCTRL_BUF = 5120;
    protected static final String PREFIX_DWS_AS = "AS";
    private static final String RULE_SECURITY_CODE = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int SECURITY_CODE_MAX_LENGTH = 15;


    public static final int SD_CARD_STATUS_AVAILABLE = 0;  /**sd卡状态，可用*/
    public static final int SD_CARD_STATUS_RECORDING = 1;   /**sd卡状态，录像中*/
    public static final int SD_CARD_STATUS_FORMATING = 2;  /**sd卡状态，格式化中*/
    public static final int SD_CARD_STATUS_NO_CARD = 3;  /**sd卡状态，没有插入卡*/
    public static final int SD_CARD_STATUS_FAULT = 0xF;   /**sd卡状态，有错误发生*/
    public static final int SD_CARD_STATUS_BUSY = -1;/**sd卡状态，设备繁忙*/
    protected int sdCardStatus;/**保存sd卡状态*/

    private static final String SCREENSHOT_SUBFOLDER_PATH = "/screenshot";
    private static final String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record";//录像保存
    private static final String SNAPSHOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot";//抓拍保存

    private static final int THREAD_JOIN_TIMEOUT = 500;/**线程join()等待时间*/
    public static final int OM_GET_ONE_PIC_FROM_STREAM = 5210;
    public static final int OM_IOCTRL_RECORD_PLAY_END = 5211;
    public static final int OM_SHOW_DEVICE_VIDEO = 5212;
    public static final int OM_SHOW_OFFLINE_PIC = 5213;
    public static final int OM_GET_ONE_PIC_TIMEOUT = 5214;
    public static final int OM_RECV_DOWNLOAD_RESP_TIMEOUT = 5215;
    public static final int OM_SNAPSHOT_DECODE = 5216;
    public static final int OM_UPDATE_LAST_PIC_FROM_STREAM = 5217;

    public static final int STATUS_INFO_AV_ONLINENUM = 5111;
    public static final int STATUS_INFO_AV_RESOLUTION = 5112;
    public static final int STATUS_INFO_CAM_INDEX_FROM_DEV = 5113;
    public static final int STATUS_INFO_REMOTE_RECORDING = 5114;
    public static final int STATUS_INFO_GET_FRAME = 5115;
    public static final int STATUS_INFO_TRY_AGAIN_LATER = 5116;
    public static final int STATUS_INFO_LAST_I_FRAME = 5117;
    private static final String HEXES = "0123456789ABCDEF";

    private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
    private static final boolean DEBUG = false;

    private static final String FIRMWARE_DOWNLOAD_URL = "https://fw.vendor.example/download/";//固件下载地址
    private static final String WAKE_UP_URL = "https://apigw.vendor.example/cgi-bin/wakeup.cgi";

    private static final String EXTERNAL_STORAGE_ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String rootFolderPath;/***存储路径**/
    private static boolean ppppInitialized = false;
    private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();
    protected static boolean ms_bNetworkAvailable = false;
    private static final String[] OV_PREFIX_LIST = {"CO", "DO"};

    protected DeviceInfo deviceInfo;
    protected Features features;
    protected int photoNumber;
    protected P2PDevBaseOpt p2pDevOpt;
    protected static Object m_syncObj = new Object();/****同步对象****/
    protected Handler handler;

    protected volatile boolean m_bGetRealPic = false;/***获取实时图片**/
    protected volatile boolean m_bEnterLiveView = false;/****是否进入实时视频界面****/
    protected volatile boolean m_bPlaybackPause = false;/***回播暂停**/
    protected volatile boolean m_bPlaybackEnd = false;/**回放结束**/
    protected volatile boolean m_bDownloadEnd = false;/**下载结束**/
    protected volatile boolean m_SoundOn = true;/**声音开关**/
    protected volatile boolean m_bDownloadStart = false;/**下载开始**/
    protected volatile boolean m_finalVideoData = false;/**最后录像数据**/
    protected volatile boolean enablePTZ = false;/**PTZ开关**/
    protected volatile boolean enableIntercom = false;/**对讲开关**/
    protected volatile boolean enableAES = true;/**AES数据的加密**/
    protected volatile boolean m_bSessionKeyOk = false;/*用于判断AES密钥是否正确*/
    protected volatile boolean m_bAuthRespFromDev = false;/**是否收到设备认证回复*/
    protected volatile boolean m_bRunning = false;/*用于线程控制的标志*/
    protected int frameIndex = 0;
    protected int m_nCurCamIndex = -1;/*当前摄像头索引*/
    protected int m_nConnInfo = CONN_INFO_UNKNOWN;/*连接信息**/
    protected int m_nConnMode = CONN_MODE_UNKNOWN;/*连接方式*/
    protected int mWaitTime_ms = 0;/*等待时间*/
    protected int m_handleSession = -1;/*Session句柄*/
    protected int frameRate = 0;/*帧率*/
    protected int fwVersionInt = 0;/*固件版本号*/
    protected int mcuVersionInt = 0;/*mcu版本号*/
    protected int frameWidth = 0;
    protected int frameHeight = 0;
    protected int batteryMode = -1;/*电池模式*/
    protected int frameNumber = 0;/*帧号*/
    protected int disconnectTimeInSec = 2147483647;/*断开连接时间,单位秒*/
    protected long _id = 0;
    protected long m_playbackUTCTime = 0;/**回放的UTC时间*/
    protected long lastSendIoTime = 0;/*上次发送IO请求的时间*/
    protected long remainingCapacity = 0;/*剩余容量*/
    protected FIFO m_fifoAudio = new FIFO();/*音频数据FIFO*/
    protected FIFO m_fifoVideo = new FIFO();/*视频数据FIFO*/
    protected FIFO m_fifoFile = new FIFO();/*文件的FIFO*/
    private boolean bStreamFlowControl = true;/*流量控制*/
    protected byte m_nAVDataChannel = CHANNEL_AVDATA_DtoC;/*音视频数据通道*/
    protected byte[] m_bytSessionKey = new byte[32];/*数据传输的加密密钥*/
    protected String cam_name = "";/**摄像头名字*/
    protected String dev_id1 = "";
    protected String view_pwd = "";
    protected String strModelOfDevInfo = "";
    protected String m_devID = "";/*设备ID*/
    protected String deviceType = null;
    protected String loginAdminPassword = null;/*摄像头管理员密码*/
    protected String lowerMac = "";/*mac地址*/
    protected Bitmap snapshot = null;/*截图*/
    protected boolean bNeedDropPFrame = false;/*是否需要丢P帧*/
    protected boolean getIFrame = false;/***I帧标志*/
    protected boolean m_bStartAV = false;/**是否已启动AV*/
    protected boolean m_bEmailAlert = false;/**是否有邮件报警***/
    protected boolean m_bEventNotify = false;/**是否推送事件通知*/
    protected boolean m_bManuRecStatus = false;/**手动录像状态*/
    protected int m_bAutoDelRec = 0;/**自动删除录像*/
    protected boolean m_bEmailWithJPEG = false;/**是否用邮件发送jpeg文件*/
    protected boolean m_bSoftAP = false;
    protected boolean m_bWifiCtrl = false;
    protected boolean m_bInitAudio = false;/**是否已初始化音频*/
    protected boolean b_new_firmware = false;/*是否有新固件*/
    protected boolean dropAudioData = false;/***丢弃音频数据*/
    protected boolean ms_bWaitApConnected = false;/**等待AP连接*/
    protected AudioTrack m_AudioTrack = null;/*一个AudioTrack对象用来播放音频*/
    public ModelHelperSDK mParam = new ModelHelperSDK();/*模型助手*/
    protected HwH264Decoder m_decoder = null;/*解码器*/
    protected ThreadDownload m_threadDownload = null;/*下载的线程*/
    protected ThreadIntercom m_threadIntercom = null;/**对讲线程*/
    protected ThreadPlayAudio m_threadPlayAudio = null;/**音频播放线程*/
    protected ThreadPlayVideo m_threadPlayVideo = null;/**视频播放线程*/
    protected CustomerNameEnum customerName = CustomerNameEnum.None;/*客户名字*/
    protected ThreadSensorCamDownload m_threadSensorCamDownload = null;/*SensorCam下载线程*/

    protected final LinkedList<IAVListener> m_avListener = new LinkedList<>();//音视频监听列表
    protected final LinkedList<IRecvIOCtrlListener> m_recvIOCtrlListener = new LinkedList<>();//IO控制监听列表

    private byte m_nextXorKeyForIO = 2;/*IO数据异或加密初始值*/
    protected boolean bArmedReceived = false;

    private String packageName = null;/**包名称*/
    private Surface displaySurface = null;/***显示Surface*/
    private ThreadConnect m_threadConnect = null;/**连接线程*/
    private ThreadStartAV m_threadStartAV = null;/**启动AV线程*/


    private ActivityManager activityManager = null;/**程序管理*/


    private ThreadRecvAVData m_threadRecvAVData = null;/**接收AV数据线程*/
    private ThreadRecvIOCtrl m_threadRecvIOCtrl = null;/**接收IO控制线程*/
    protected Ex_IOCTRLDeviceInfoResp stDevInfo = null;/**设备信息*/

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);/**时间格式*/

    float intercomAmp = -1;
    private int audioOutputMode = AUDIO_OUTPUT_MODE_SPEAKER;/**声音输出（扬声器模式）*/
    protected Runnable downloadTimeout = new Runnable() {/**下载超时*/
        @Override
        public void run() {
            byte[] data = new byte[0];
            updateRecvIOCtrl(OM_RECV_DOWNLOAD_RESP_TIMEOUT, data);
        }
    };

    private HandlerThread handlerThread = new HandlerThread("HandlerThread");/*独立线程Handler*/
    private LinkedList<P2PListener> p2pListenerList = new LinkedList<>();/**P2P监听列表*/

    public static String getCameraSsidHead(String serialNumber) {
        if (serialNumber != null) {
            if (checkDdv(serialNumber)) {
                return "RVDP";
            } else if (checkSensorCam(serialNumber)) {
                return "SensorCam";
            }
        }
        return null;
    }

    public static String getCameraSsid(String serialNumber) {
        if (serialNumber != null) {
            String head = getCameraSsidHead(serialNumber);
            if (head != null) {
                return head + serialNumber.substring(4, 11);
            }
        }
        return null;
    }

    public static boolean checkPasswordStrength(String s) {
        if (s.length() >= 8) {
            char chars[] = s.toCharArray();
            boolean upper = false;
            boolean lower = false;
            for (char aChar : chars) {
                if (Character.isUpperCase(aChar))
                    upper = true;
                else if (Character.isLowerCase(aChar))
                    lower = true;
            }
            if (upper && lower)
                return true;
        }
        return false;
    }

    public static boolean checkDdv(String SerialNumber) {
        if (SerialNumber == null) return false;
        return SerialNumber.startsWith("DO");
    }

    public static String findDidInStringArrays(String didPatternString) {
        if (didPatternString == null || didPatternString.length() < 17) {
            return null;
        }
        Pattern pattern = Pattern.compile("[a-zA-Z]{4}-[0-9]{6}-[a-zA-Z]{5}");
        Matcher matcher = pattern.matcher(didPatternString);
        if (matcher.find()) {
            return didPatternString.substring(matcher.start(), matcher.start() + 17);
        }
        return null;
    }

    public static boolean checkSensorCam(String value) {
        if (value == null) return false;
        return value.startsWith("CO");
    }

    public static boolean checkMpTest(String serialNumber) {
        if (serialNumber == null) return false;
        return serialNumber.equalsIgnoreCase("COXX-000100-KJRRF");
    }

    public static boolean checkOvSerial(String serialNumber) {
        if (serialNumber == null) return false;
        return checkSensorCam(serialNumber) || checkDdv(serialNumber);
    }

    public static int deinitAll() {
        int ret = PPPP_APIs.PPPP_DeInitialize();
        ppppInitialized = ret != 0;
        AESCodec.AES_Deinit();
        H264Codec.H264CleanAllBuf();
        H264Codec.UninitCodec();
        return ret;
    }


    private int[] checkP2P_BufferSize(int handle, byte channel) {
        int[] WriteSize = new int[1];
        int[] ReadSize = new int[1];
        int check_ret = PPPP_APIs.PPPP_Check_Buffer(handle, channel, WriteSize, ReadSize);
        Log.d(TAG, "checkP2P_BufferSize: " +
                "\n  m_handleSession = " + handle +
                "\n  m_nAVDataChannel = " + channel +
                "\n  ret = " + check_ret +
                "\n  WriteSize = " + WriteSize[0] +
                "\n  ReadSize = " + ReadSize[0]);
        int[] arr = new int[3];
        arr[0] = check_ret;
        arr[1] = WriteSize[0];
        arr[2] = ReadSize[0];
        return arr;
    }

    private boolean checkPPPPSessionInfo() {
        return getPPPPSession() != null;
    }

    private String dateToString(long timeMillis, TimeZone zone) {
        Calendar calendar;
        if (zone == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance(TimeZone.getDefault());
        }
        calendar.setTimeInMillis(timeMillis);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /* 解密收到的数据包：前16字节用AES解密，其余数据按头中的异或密钥还原 */
    private int decryptPacket(int streamIOType, byte[] data, int size) {
        int pos = 16;
        if (streamIOType != 2 && streamIOType != 3) {
            if (streamIOType != 4) {
                return -1;
            }
            if (size < 16) {
                return -2;
            }
            byte[] encrypted = new byte[16];
            byte[] decrypted = new byte[32];
            System.arraycopy(data, 0, encrypted, 0, 16);
            if (AESCodec.AES_Decrypt(128, encrypted, 16, m_bytSessionKey, 16, decrypted) <= 0) {
                return -2;
            }
            System.arraycopy(decrypted, 0, data, 0, 16);
            AVIOCtrlHead head = new AVIOCtrlHead();
            head.setData(decrypted, 0);
            byte xorKey = head.getXorKey();
            if (head.getDataSize() + 16 != size) {
                return -2;
            }
            for (; pos < size; pos++) {
                data[pos] ^= xorKey;
            }
        } else {
            if (size < 16) {
                return -2;
            }
            byte[] encrypted = new byte[16];
            byte[] decrypted = new byte[32];
            System.arraycopy(data, 0, encrypted, 0, 16);
            if (AESCodec.AES_Decrypt(128, encrypted, 16, m_bytSessionKey, 16, decrypted) <= 0) {
                return -2;
            }
            System.arraycopy(decrypted, 0, data, 0, 16);
            AVFrameHead head = new AVFrameHead();
            head.setData(decrypted, 0);
            byte xorKey = head.getXorKey();
            if (head.getDataSize() + 16 != size) {
                return -2;
            }
            for (; pos < size && pos < data.length; pos++) {
                data[pos] ^= xorKey & 0xff;
            }
        }
        return 0;
    }

    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    private void doSomethingBeforeUpdateAVInfo(int connInfo) {
        if (connInfo == CONN_INFO_SESSION_CLOSED) {
            new Thread(this::abnormalDisconn).start();
        }
    }

    /* 加密待发送的数据包：数据部分按类型做异或，再用AES加密包头的16字节 */
    private void encryptPacket(byte[] data, int size) {
        if (size < 20) {
            return;
        }
        AVStreamIOHead streamHead = new AVStreamIOHead();
        streamHead.setData(data);
        int streamIOType = streamHead.getStreamIOType();
        if (streamIOType != 3) {
            if (streamIOType != 4) {
                if (streamIOType == 5) {
                    AVFrameHead frameHead = new AVFrameHead();
                    frameHead.setData(data, 4);
                    if (frameHead.getDataSize() > 0) {
                        data[8] = 0;
                    }
                }
            } else {
                AVIOCtrlHead ioCtrlHead = new AVIOCtrlHead();
                ioCtrlHead.setData(data, 4);
                if (ioCtrlHead.getDataSize() > 0) {
                    data[8] = m_nextXorKeyForIO;
                    m_nextXorKeyForIO = (byte) (data[0] ^ data[8] & 0xff);
                    for (int pos = 20; pos < ioCtrlHead.getDataSize() + 20; pos++) {
                        data[pos] ^= data[8] & 0xff;
                    }
                }
            }
        } else {
            AVFrameHead frameHead = new AVFrameHead();
            frameHead.setData(data, 4);
            if (frameHead.getDataSize() > 0) {
                data[8] = 0;
                for (int pos = 20; pos < frameHead.getDataSize() + 20; pos++) {
                    data[pos] ^= data[8] & 0xff;
                }
            }
        }
        byte[] encrypted = new byte[32];
        byte[] plain = new byte[16];
        Arrays.fill(encrypted, (byte) 0);
        System.arraycopy(data, 4, plain, 0, 16);
        if (AESCodec.AES_Encrypt(128, plain, 16, m_bytSessionKey, 16, encrypted) > 0) {
            System.arraycopy(encrypted, 0, data, 4, 16);
        }
    }

    private String getCloudFileName(long timeMillis, int fileType, int index) {
        String date = dateToString(timeMillis, TimeZone.getDefault());
        StringBuilder builder;
        String suffix;
        if (fileType == 1) {
            builder = new StringBuilder();
            builder.append("photo_");
            builder.append(date);
            builder.append("-");
            builder.append(index);
            suffix = ".jpg";
        } else {
            builder = new StringBuilder();
            builder.append("video_");
            builder.append(date);
            suffix = ".mp4";
        }
        return builder.append(suffix).toString();
    }
}
