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
import com.lorsatec.sdk.utils.ConnectionHelper;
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
import android.graphics.Matrix;
import com.lorsatec.sdk.general.Packet;
import com.p2p.pppp_api.st_PPPP_Session;
import java.io.FileOutputStream;
import java.io.IOException;
import android.media.AudioFormat;
import android.media.AudioManager;
import java.util.List;
import android.os.SystemClock;
import com.lorsatec.sdk.general.DebugLog;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.lorsatec.sdk.p2p.device.extend.FWVersion;
import java.io.FileInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import java.util.Base64;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorChimeRingtone;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLFwUpgrade;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetCloudServiceReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetCloudSnReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvRelayTrigger;
import android.net.http.AndroidHttpClient;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;
import com.decoder.util.AdpcmCodec;
import com.decoder.util.ImaAdpcmCodec;
import java.nio.ByteBuffer;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;

@SuppressWarnings("all")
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



	protected static int getCommandType(String deviceName) {
		// This returns 1 when either the SensorCam or the DDV check matches, otherwise 0.
		return checkSensorCam(deviceName) || checkDdv(deviceName)
				? 1 : 0;
	}

	private static String getFileNameWithTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millisecond = calendar.get(Calendar.MILLISECOND);
		// Month is 0-based in Calendar, hence the + 1 above. Milliseconds are not padded, so 7 ms
		// gives "_7.jpg", not "_007.jpg".
		return String.format("%04d%02d%02d_%02d%02d%02d_%d.jpg", year, month, day,
				hour, minute, second, millisecond);
	}

	public static String getHex(byte[] buf, int offset, int numChars) {
		if (buf == null) {
			return null;
		}

		int realSize = Math.min(buf.length, numChars);
		StringBuilder builder = new StringBuilder(realSize * 2);
		int readEndBoundary = offset + numChars;
		String chars_id = "0123456789ABCDEF";
		// This reads numChars bytes starting at offset, not bounded by realSize. Each byte becomes
		// two uppercase hex digits and a space, so {0x1F, 0x0A} gives "1F 0A ".
		for (int i = offset; i < readEndBoundary; i++) {
			builder.append(chars_id.charAt((buf[i] & 0xF0) >> 4));
			builder.append(chars_id.charAt(buf[i] & 0x0F));
			builder.append(" ");
		}

		return builder.toString();
	}

	private st_PPPP_Session getPPPPSession() {
		st_PPPP_Session sInfo = new st_PPPP_Session();
		int status = PPPP_APIs.PPPP_Check(m_handleSession, sInfo);
		if (status == 0) {
			return sInfo;
		}
		return null;
	}

	private String getSavedFilesRootFolderPath() {
		// dev_id1 must hold at least 11 characters, or substring throws. setRootFolder must run
		// first, or the path starts with "null".
		return rootFolderPath + "/" + getDev_id1().substring(0, 11);
	}

	private String getScreenshotFolderPath() {
		return getSavedFilesRootFolderPath() + "/screenshot";
	}

	private String getSdFileName(long timestamp, int fileType, int index) {
		String dateStr = dateToString(timestamp, TimeZone.getDefault());
		// fileType 1 yields a photo name with index. Any other value yields a video name, and
		// index is ignored.
		return fileType == 1
				? "photo_" + dateStr + "-" + index + ".jpg"
				: "video_" + dateStr + getFileNameExtension();
	}

	public static int initAll() {
		int i = PPPP_APIs
				.PPPP_Initialize("ECGBFFBJKAIEGHJAEBHLFGEMHLNBHCNIGEFCBNCIBIJALMLFCFAPCHODHOLCJNKIBIMCLDCNOBMOAKDMJGNMIJBJML".getBytes());
		// The flag reflects only the latest call. The AES and H264 set-up below runs whatever PPPP
		// returns. A return of 0 means success.
		if (i == 0) ppppInitialized = true;
		else ppppInitialized = false;

		AESCodec.AES_Init();
		H264Codec.InitCodec((byte) 1);

		return i;
	}

	private void initHandlerLooper() {
		// The thread must be started before getLooper. A HandlerThread can be started only once,
		// so a second call throws.
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	public static boolean isCameraAp(String deviceName) {
		// Matching is case-sensitive on the prefix. A null name throws.
		return deviceName.startsWith("HD-")
			|| deviceName.startsWith("SensorCam-")
			|| deviceName.startsWith("DDV-")
			|| deviceName.startsWith("RVDP-");
	}

	private boolean isOVSeries() {

		for (String prefix : OV_PREFIX_LIST) {
			if (dev_id1.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	// 將key重複填滿成32個byte
	private byte[] prepareAesKey(byte[] pwdKey) {
		int reqLength = 32;
		byte[] aesKey = new byte[reqLength];

		// The key is repeated to fill 32 bytes. A 12-byte key is copied at offsets 0 and 12, then
		// 8 of its bytes at 24. Keys of 32 bytes or more are cut to their first 32.
		if (pwdKey.length < reqLength) {

			int appendLen = reqLength;
			while (appendLen > 0) {
				int realLen = Math.min(appendLen, pwdKey.length);
				System.arraycopy(pwdKey, 0, aesKey, reqLength - appendLen,
						realLen);
				appendLen -= pwdKey.length;
			}
		}
		else {
			System.arraycopy(pwdKey, 0, aesKey, 0, reqLength);
		}

		return aesKey;
	}

	private byte[] prepareInputPlainText(byte[] input) {

		int reqLength = 32;
		byte[] inputPlainText = new byte[reqLength];

		// 清空記憶體區域
		java.util.Arrays.fill( inputPlainText, (byte) 0 );

		// 複製成input的length值，而其餘的值就是0
		System.arraycopy(input, 0, inputPlainText, 0,
				Math.min(reqLength, input.length));

		// 確保最後的結尾，是設為0當作空字元
		if (input.length < reqLength)
			inputPlainText[input.length] = 0;

		return inputPlainText;
	}

	private int readDataFromRemote(int SID, byte channel, byte[] databuffer,
								   int[] datasize, int videFrameRte) {
		int nRet = -1;
		int timeOut = videFrameRte;
		int[] size = new int[1];
		int totalSize = 0;
		byte[] tempData = new byte[524288];

		// This keeps reading until datasize[0] bytes are gathered. Each read asks only for the
		// remainder, and the count left in size[0] is added to the total.
		while (totalSize < datasize[0]) {
			size[0] = datasize[0] - totalSize;
			nRet = PPPP_APIs.PPPP_Read(SID, channel, tempData, size, timeOut);

			try {
				// A reported count that would run past databuffer ends the read. The return value
				// is that of the last PPPP_Read.
				System.arraycopy(tempData, 0, databuffer, totalSize, size[0]);
			} catch (Exception e) {
				Log.e("read AV data", "out of buffer size");

				return nRet;
			}

			totalSize = totalSize + size[0];
			// On a negative result, the bytes reported by that read are still copied before
			// stopping.
			if (nRet < 0) {
				break;
			}
		}
		return nRet;
	}

	/**
	 * 重置驗證的狀態，使其要重新再判斷狀態
	 */
	private void resetAuthorizeStatus() {

		// 清空session key
		this.m_bSessionKeyOk = false;
		this.m_bAuthRespFromDev = false;

		java.util.Arrays.fill(m_bytSessionKey, (byte) 0);
	}

	/**
	 * 重置攝影機目前的狀態
	 */
	private void resetCameraParameters() {

		m_bEmailAlert = false;
		m_bEventNotify = false;
		m_bManuRecStatus = false;
		m_bAutoDelRec = 0;
		m_bSoftAP = false;
		bArmedReceived = false;
		m_bWifiCtrl = false;
	}

	// 以JPEG格式將bitmap存成檔案
	private static boolean saveImage(String fileName, Bitmap bitmap) {

		FileOutputStream fos = null;

		// 路徑不為空才存檔
		if ((null != fileName) && (fileName.length() > 0)) {
			try {

				fos = new FileOutputStream(fileName);

				// JPEG at quality 80. A null bitmap or any failure while writing is caught and
				// gives false.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();

				return true;
			}
			catch (Exception e) {

				// 開檔有問題時，fos為空
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		return false;
	}

	private void saveSnapshotToFile(String mFileName, Bitmap map) {

		Log.d(TAG, "saveSnapshotToFile: mFileName = " + mFileName);

		//目录
		File Param = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot_inP2P_4");

		//创建目录
		if (!Param.exists()) {
			try {
				// Only the last directory level is created. Only a SecurityException stops the
				// save here.
				Param.mkdir();
			}
			catch (SecurityException e) {
				return;
			}
		}

		String mPathWithName = Param.getAbsoluteFile().toString() + "/" + mFileName;

		Log.d(TAG, "saveSnapshotToFile: mPathWithName = " + mPathWithName);

		saveImage(mPathWithName, map);
	}

	private int sendAudioDataToDevice(int nSID, byte[] btData, int nDataLen, int nIndex, byte nOnOFF) {

		int ret = -1;
		int packet_size = 20 + nDataLen;
		byte[] send_buffer = new byte[packet_size];

		Arrays.fill(send_buffer, (byte) 0);

		System.arraycopy(Packet.intToByteArray_Little(nDataLen + 16), 0,
						 send_buffer, 0, 4);

		// This runs after the length copy and overwrites its top byte, so the length field keeps
		// only 24 bits. For nDataLen 320 the length is 336 (0x150), and bytes 0 to 3 become 50 01
		// 00 03.
		send_buffer[3] = 3;

		if (btData != null) {

            // Audio data
            send_buffer[4] = 0;
            send_buffer[5] = 5;
            send_buffer[7] = nOnOFF;

            // 这里是 index
            send_buffer[10] = send_buffer[9] = (byte) (nIndex & 0xff);
            send_buffer[11] = (byte) ((nIndex & 0xff00) >>> 8);

            System.arraycopy(Packet.intToByteArray_Little(nDataLen), 0,
                             send_buffer, 12, 4);

            System.arraycopy(btData, 0, send_buffer, 20, nDataLen);
            // The whole packet, header included, is encrypted in place before the write. If btData
            // is null, nothing is encrypted or sent, and -1 is returned.
            encryptPacket(send_buffer, packet_size);
            ret = PPPP_APIs.PPPP_Write(nSID, (byte)1, send_buffer, packet_size);
        }

		System.out.println(" sendData(PPPP_Write) nRet=" + ret);
		return ret;
	}

	private int sendPCMAudioDataToDevice(int nSID, byte[] btData, int nDataLen, int nIndex, byte nOnOFF) {

		int ret = -1;
		int packet_size = 20 + nDataLen;
		byte[] send_buffer = new byte[packet_size];

		Arrays.fill(send_buffer, (byte) 0);

		System.arraycopy(Packet.intToByteArray_Little(nDataLen + 16), 0,
				send_buffer, 0, 4);

		// The header layout matches sendAudioDataToDevice. Only bytes 4 and 5 and the write
		// channel, 2 instead of 1, differ.
		send_buffer[3] = 3;

		if (btData != null) {

			// PCM Audio data
			send_buffer[4] = -1;
			send_buffer[5] = 4;

			send_buffer[7] = nOnOFF;

			// 这里是 index
			send_buffer[10] = send_buffer[9] = (byte) (nIndex & 0xff);
			send_buffer[11] = (byte) ((nIndex & 0xff00) >>> 8);

			System.arraycopy(Packet.intToByteArray_Little(nDataLen), 0,
					send_buffer, 12, 4);

			System.arraycopy(btData, 0, send_buffer, 20, nDataLen);
			encryptPacket(send_buffer, packet_size);

			// 将数值写入 P2P 网络中
			ret = PPPP_APIs.PPPP_Write(nSID, (byte)2, send_buffer, packet_size);
		}

		System.out.println(" send Audio Data(PPPP_Write) nRet=" + ret);
		return ret;
	}

	public static void setNetworkAvailable(boolean networkAvailable) {
		ms_bNetworkAvailable = networkAvailable;
	}

	public static void setRootFolder(String folderName) {
		rootFolderPath = EXTERNAL_STORAGE_ROOT_FOLDER_PATH + "/" + folderName;
	}

	private Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight) {

		// Get the width and height of the source bitmap.
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();

		// Compute the scaling ratios.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// Set the scaling ratios to the corresponding attributes in the matrix.
		matrix.postScale(scaleWidth, scaleHeight);

		// Create a new bitmap object.
		Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newBm;
	}

	/**
	 * 不正常断开
	 * 1. 释放资源
	 * 2. 等待线程停止，将 m_handleSession 设置为 -1
	 */
	public synchronized void abnormalDisconn() {
		m_bGetRealPic = false;
		p2pDevOpt.releaseResources();

		// Resources are released even when no session is open. With the handle already below 0,
		// nothing else changes.
		if(m_handleSession < 0) {
			return;
		}

		// wait until the threads stop before the session is dropped
		waitThreadStop();

		m_bStartAV = false;
		m_handleSession = -1;
	}

	public void addP2PListener(P2PListener l) {
		// Null and duplicate listeners are ignored. Listeners keep the order they were added.
		if (l != null && !p2pListenerList.contains(l)) {
			p2pListenerList.addLast(l);
		}
	}

	/**
	 * 组装uid
	 */
	@Deprecated
	public void assembleUID() {
		m_devID = dev_id1;
	}

	/**
	 * P2P断開所有設備
	 **/
	public void breakAllConnect() {
		// 開始停止所有P2P設備的聯繫
		PPPP_APIs.PPPP_Connect_Break();
	}

	/**
	 * 检查设备是否下载完毕
	 * @return true:完毕，false：未完毕
	 */
	public boolean checkIfDownloadEnd() {
		// 查查录像是否下载完毕
		return m_bDownloadEnd;
	}

	/**
	 * 清除PPPP通道內的資料
	 * @param readCount 失败几次后退出
	 */
	public void clearChannel(int readCount) {

		AVStreamIOHead tmpAVs = new AVStreamIOHead();
		int size[] = new int[1];
		int videoFrameRate = 500;
		final int nAVDataBufSize = 524288;
		byte[] avData = new byte[nAVDataBufSize];

		// Models below 4 are never drained.
		if (mParam.getModel() < 4) {
			return;
		}

		int headSize = 0;
		int[] rtn = checkP2P_BufferSize(m_handleSession, m_nAVDataChannel);
		headSize = rtn[0]; // size of audio/video queue

		int totalSize = rtn[2];
		int failCount = 0;

		Log.d(TAG, "clearChannel: m_nAVDataChannel = " + m_nAVDataChannel + " ReadSize = " + totalSize);

		// The loop ends when the queue reports 0 bytes or failCount passes readCount. A single
		// pass can add two failures.
		while (failCount <= readCount)
		{
			/**
			 * 1. 當totalSize = 0 表示該拿的資料都拿完了才放行
			 * 2. 一直無法讀完，失敗次數超過readCount時，也放行
			 */
			if (totalSize == 0) break;

			// Each record is read in two steps: a 4-byte AVStreamIOHead first, then the body size
			// that the head reports.
			int availableSize = 4;
			size[0] = availableSize;
			int nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel,
					avData, size, videoFrameRate);

			if (nRet < 0) {
				failCount += 1;
			} else {
				if (size[0] > 0) {

					// AVStreamIOHead
					tmpAVs.setData(avData);

					// 取得這次需要讀取的AV Data量
					availableSize = tmpAVs.getDataSize();
					size[0] = availableSize;

					// 讀取完這次需要的量
					nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, avData, size, videoFrameRate);

					if(nRet < 0) {
						failCount += 1;
					}
				}
			}

			try {
				// This pauses 40 ms between passes before the queue size is polled again.
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			rtn = checkP2P_BufferSize(m_handleSession, m_nAVDataChannel);
			totalSize = rtn[2];
		}

		if (failCount > readCount) {

			// 最後強制關閉
			PPPP_APIs.PPPP_ForceClose(m_handleSession);
		}
	}

	protected byte[] combinedByteArrays(byte[] a, byte[] b) {
		// The result holds a's bytes first, then b's.
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/**
	 * 停止用來承接從設備提供的音訊資料的AudioTrack
	 */
	public synchronized void deinitAudioDev() {
		if (m_bInitAudio) {
			if (m_AudioTrack != null) {

				// flush runs only after a successful stop of a playing track.
				if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					try {
						// If stop throws, this returns before release. The track and m_bInitAudio
						// are left as they were, so a later call tries again.
						m_AudioTrack.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return;
					}
					m_AudioTrack.flush();
				}

				m_AudioTrack.release();
				m_AudioTrack = null;
			}

			m_bInitAudio = false;
		}
	}

	/**
	 * 删除下载目录内所有文件
	 */
	public void deleteAllDownloadFiles() {
		File tmpDir = null;

		if (isOvSerial()) {
			tmpDir = new File(getRootFolderPath());
		}
		else {
			tmpDir = new File(getStoragePath());
		}

		deleteFile(tmpDir);
	}

	/**
	 * 删除储存目录内所有文件
	 */
	public void deleteAllSavedFiles() {
		File tmpDir = new File(getSavedFilesRootFolderPath());
		deleteFile(tmpDir);
	}

	public boolean deleteDownloadVideo(String videoName) {
		if (videoName != null && !videoName.equals("")) {
			File videoFile = new File(getStoragePath(), videoName);
			return videoFile.delete();
		}

		return false;
	}

	public int deleteOptexDIDevice(int id) {
		return p2pDevOpt.deleteOptexDIDevice(id);
	}

	@Deprecated
	public void doorOpen() {
		sendIOCtrl_outer(208, new byte[0], 0);
	}

	@Deprecated
	public void doorOpenWithoutPower() {
		sendIOCtrl_outer(210, new byte[0], 0);
	}

	public void enableDisconnectInBackground(ActivityManager activityManager, String pkgName, int second) {
		this.activityManager = activityManager;
		packageName = pkgName;
		disconnectTimeInSec = second;
	}

	public int fetchDeviceInfo() {
		return p2pDevOpt.fetchDeviceInfo();
	}

	public int fetchEventList(int pageIndex, long beginTimestamp, long endTimestamp, int eventCode) {
		return p2pDevOpt.fetchEventList(pageIndex, beginTimestamp, endTimestamp, eventCode);
	}

	public int fetchOptexDoorChimeInfo() {
		return p2pDevOpt.fetchOptexDoorChimeInfo();
	}

	public byte getAVChannelStatus(){
		return m_nAVDataChannel;
	}

	public int getAutoDelRec() {
		return this.m_bAutoDelRec;
	}

	/**
	 * 取得進來的這段時間，每秒接收的平均長度(byte)
	 * @return long
	 */
	public long getAvgReceiveAvDataBps() {
		// A local copy keeps the null check and the call on the same object if another thread
		// clears the field.
		ThreadRecvAVData recvThread = m_threadRecvAVData;

		if (recvThread != null) {
			return recvThread.getAvgBps();
		}

		return 0;
	}

	public int getBatteryMode() {
		return this.batteryMode;
	}

	/**
	 * 返回当前dev 名称
	 * @return
	 */
	public String getCam_name() {
		return cam_name;
	}

	public String getCloudFilePath(long time, int format, int index) {
		return getCloudFolderPath() + "/" + getCloudFileName(time, format, index);
	}

	public String getCloudFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/cloud";
	}

	/**
	 * 获取連接信息
	 * @return
	 */
	public int getConnInfo() {
		return this.m_nConnInfo;
	}

	protected HwH264Decoder getDecoder() {
		if (m_decoder == null) {
			m_decoder = new HwH264Decoder();
		}
		return m_decoder;
	}

	public String getDev_id1() {
		return dev_id1;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public String getDownloadVideoName() {
		// A local copy keeps the check and the call on the same thread object. Without a download,
		// an empty name is returned.
		ThreadDownload downloadThread = m_threadDownload;
		if (downloadThread != null) {
			return downloadThread.getVideoName();
		}
		return "";
	}

	public String getDownloadVideoTempName() {
		ThreadDownload downloadThread = m_threadDownload;
		if (downloadThread != null) {
			return downloadThread.getVideoTempName();
		}
		return "";
	}

	public boolean getEnterLiveView() {

		return this.m_bEnterLiveView;
	}

	public void getExtendSetting() {
		sendIOCtrl_outer(234, new byte[0], 0);
	}

	public Features getFeatures() {
		return features;
	}

	public int getFifoAudio() {
		return this.m_fifoAudio.getNum();
	}

	public FIFO getFifoFile() {
		return this.m_fifoFile;
	}

	public int getFifoVideo() {
		return this.m_fifoVideo.getNum();
	}

	public String getFileNameExtension() {
		// SensorCam and DDV devices use .mp4. All others use .avi.
		return checkSensorCam(getDev_id1()) || checkDdv(getDev_id1()) ?
				".mp4" : ".avi";
	}

	public String getFirmwareFilePath() {
		return getFirmwareFolderPath() + "/" + "fw.bin";
	}

	public String getFirmwareFileUrl(File versionFile) {

		String deviceType = this.deviceType;
		if(deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
			// Only the first four characters of dev_id1 select the model folder.
			return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + "SAPPES" + "/" + parseXMLTag(versionFile, "image_file");
		}

		// RF系列的添加多一层sub-model，由mcu version的千位数决定
		if (isRFSupported()) {
			// RF devices get an extra folder level of mcuVersionInt / 1000. For example, 2105
			// gives 2.
			return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + this.deviceType + "/" + (mcuVersionInt/1000) + "/" + parseXMLTag(versionFile, "image_file");
		}

		return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + this.deviceType + "/" + parseXMLTag(versionFile, "image_file");
	}

	public String getFirmwareFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/" + "firmware";
	}

	public String getFirmwareMD5FileUrl(File versionFile) {

		String deviceType = this.deviceType;
		if(deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
			return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + "SAPPES" + "/" + parseXMLTag(versionFile, "image_md5");
		}

		// RF系列的添加多一层sub-model，由mcu version的千位数决定
		if (isRFSupported()) {
			return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + this.deviceType + "/" + (mcuVersionInt/1000) + "/" + parseXMLTag(versionFile, "image_md5");
		}

		return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + this.deviceType + "/" + parseXMLTag(versionFile, "image_md5");
	}

	public String getFirmwareVersionFilePath() {
		return getFirmwareFolderPath() + "/" + "version.xml";
	}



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
        // mkdirs creates the missing levels too; its failure is not checked, so the returned path,
        // always ending in "/", may still not exist.
        if (!file.exists()) {
            try {
                file.mkdirs();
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
                synchronized(P2PDev.this) {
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
                            return true;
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
        try (FileInputStream inputStream = new FileInputStream(file)) {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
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

    private static RuntimeException rethrow(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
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
        System.arraycopy(oldCode, 0, password, 0, oldCode.length > 32 ? 32 : oldCode.length);
        byte[] newCode = newPassword.getBytes();
        System.arraycopy(newCode, 0, password, 32, newCode.length > 32 ? 32 : newCode.length);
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






	public void setDid(String did) {
		byte[] content = did.getBytes();
		sendIOCtrl_outer(174, content, content.length);
	}


	
		
	public int sendIOCtrlFetchVoiceGetSwitch() {
		byte[] content = new byte[16];
		return sendIOCtrl(m_handleSession, 41472, content, content.length, 4);
	}
	
	public int sendIOCtrlUpdateVoiceGetSwitch(int abc) {
		byte[] content = new byte[16];
		content[0] = (byte)abc;
		
		return sendIOCtrl(m_handleSession, 41473, content, content.length, 4);
	}
	public  int sendIOCtrlUpdateRecorder(int runMode) {
		byte[] content = new byte[16];
		content[0] = (byte)runMode;
		
		return sendIOCtrl(m_handleSession, 34305, content, content.length, 4);
	}
	
	
	public void setAec(boolean open) {
		audioRecordPara.setEnabled(open);
	}

	


	
	
	public int sendIOCtrl_SetDoorChimeRingtone(int elementData) {
		Ex_IOCTRLDoorChimeRingtone rfDoorChimeRingtoneData = new Ex_IOCTRLDoorChimeRingtone();
		rfDoorChimeRingtoneData.setRF433DoorChimeRingtone(elementData);
		byte[] content = rfDoorChimeRingtoneData.getBytes();
		int ret = sendIOCtrl(m_handleSession, 97, content, content.length, 4);
		return ret;
	}

	public int sendIOCtrl_fetchDoorChimeRingtone() {
		byte[] content = new byte[8];
		return sendIOCtrl(m_handleSession, 152, content, content.length, 4);
	}


	public void setIntercomAmp(float amp) {
		// Zero means "use the default": the record gain from audioRecordPara, or 1.0 when the
		// model supports bidirectional intercom.
		if (amp == 0) {
			this.intercomAmp = audioRecordPara.getAmpAtoD();
			if (this.mParam.isSupportBiDirectionalIntercom()) {
				this.intercomAmp = 1.f;
			}
		} else{this.intercomAmp = amp;}

	}

	 


	public int sendIOCtrl_fetchLightingSetting() {
		DebugName.Debug(DebugName.LIGHTING, "sendIOCtrl_fetchLightingSetting", "Ex_IOCTRL_LIGHTING");
		byte[] content = new byte[8];
		return sendIOCtrl_outer(210, content, content.length);
	}

	public int sendIOCtrl_LightingControl(byte[] content) {
		DebugName.Debug(DebugName.LIGHTING, "sendIOCtrl_LightingControl", "Ex_IOCTRL_LIGHTING");
		return sendIOCtrl_outer(208, content, content.length);
	}


	public int sendIOCtrl_fetchWkLightingSetting() {
		DebugName.Debug(DebugName.WKLIGHTING, "sendIOCtrl_fetchWkLightingSetting", "Ex_IOCTRL_LIGHTING_SETTING");
		byte[] content = new byte[8];
		return sendIOCtrl_outer(538, content, content.length);
	}

	public int sendIOCtrl_WkLightingSetting(byte[] content) {
		DebugName.Debug(DebugName.WKLIGHTING, "sendIOCtrl_WkLightingSetting", "Ex_IOCTRL_LIGHTING_SETTING");
		return sendIOCtrl_outer(536, content, content.length);
	}

	public int sendIOCtrl_DoorbellSpeakerVolume(int outVolume) {
		byte[] content = new Ex_IOCTRLDoorbellSpeakerVolume().setOutVolume(outVolume);
		int ret = sendIOCtrl(m_handleSession, 198, content, content.length, 4);
		return ret;
	}

	public int sendIOCtrl_DoorbellSpeakerVolumeMute(int isInMute) {
		byte[] content = new Ex_IOCTRLDoorbellSpeakerVolume().setInMute(isInMute);
		int ret = sendIOCtrl(m_handleSession, 198, content, content.length, 4);
		return ret;
	}

	public int sendIOCtrl_fetchDoorbellSpeakerVolume() {
		byte[] content = new byte[16];
		int ret = sendIOCtrl(m_handleSession, 200, content, content.length, 4);
		return ret;
	}

	public int sendIOCtrl_fetchExtensionDoorbellFunctions() {
		byte[] content = new byte[8];
		int ret = sendIOCtrl(m_handleSession, 196, content, content.length, 4);
		return ret;
	}

	public int sendIOCtrl_ExtensionDoorbellfunctions(int isOutMute, int outVolume, int outdefaultOnOff) {
		if (!isConnected() || !isAuthorized()) {
			return -5000;
		}
		
		byte[] content = new Ex_IOCTRLExtensionDoorbellFunctions().setData(isOutMute, outVolume, outdefaultOnOff);
		int ret = sendIOCtrl(m_handleSession, 194, content, content.length, 4);
		return ret;
	}
	
	public int sendIOCtrl_PlayVideo(int fps, int timerW, int timerF){
		Ex_IOCTRLAVStream avData = new Ex_IOCTRLAVStream(fps, timerW, timerF);
		byte[] content = avData.getBytes();
		int ret = sendIOCtrl(m_handleSession, 1, content, content.length, 4);
		return ret;
	}
	
	public void setEnterLiveView(boolean enter){
		m_bEnterLiveView = enter;
	}
	public int setAdminPassword( String user, String password){
		return p2pDevOpt.setAdminPassword(user, password);
	}
	
	public int sendIOCtrl_LightControl(boolean isOn) {
		// Returns -5003 when the model has no light switch.
		if (mParam.isSupportLightSwitch()) {
			return sendIOCtrl_LightControl(isOn, (byte)0);
		} else {
			return -5003;
		}
	}
	
	public int sendIOCtrl_InstantAlarm(int value) {
		byte[] content = new byte[8];
		Arrays.fill(content, (byte)0);
		// Only 0 and 1 are sent as given; any other value is sent as 0.
		content[0] = (value < 0) || (value>1)?0:(byte)value;
		return sendIOCtrl_outer(212, content, content.length);
	}

	public int sendIOCtrl_setMotionMaskBits(int maskValue, int maskValueExt) {
		if(!isConnected() || !isAuthorized()){
			return -5000;
		}
		
		// The connection check comes first, so a disconnected device gives -5000 even if the
		// feature is unsupported (-5003).
		if (!isSupportMotionMask()) {
			return -5003;
		}
		Ex_IOCTRLMotionMask IOCTRLMotionMask = new Ex_IOCTRLMotionMask();
		IOCTRLMotionMask.setMask(maskValue, maskValueExt);
		byte[] content = IOCTRLMotionMask.getByte();
		
		int ret = sendIOCtrl(m_handleSession, 160, content, content.length, 4);
		DebugLog.d(TAG, "sendIOCtrl_setMotionMaskBits("+Integer.toBinaryString(maskValue)+", "+Integer.toBinaryString(maskValueExt)+"): ret="+ret);
		return ret;
	}

	public int sendIOCtrl_fetchMotionMaskStatus() {
		if(!isConnected() || !isAuthorized()){
			return -5000;
		}
		
		if (!isSupportMotionMask()) {
			return -5003;
		}
		byte[] content = Ex_IOCTRLMotionMask.getByteToQueryStatus();
		
		int ret = sendIOCtrl(m_handleSession, 162, content, content.length, 4);
		DebugLog.d(TAG, "sendIOCtrl_fetchMotionMaskStatus(): ret="+ret);
		return ret;
	}

	public int sendSensorCamDownloadIOCtrl_outer(int sensorID, byte[] content, int contentLen, int contentType){

		if(m_handleSession < 0){return -5000;}

		if (!isAuthorized() ) {
			return -5000;
		}
		// sensorID is sent as the command type and contentType as the session channel byte, with
		// sxType 4.
		return sendSensorCamDownloadIOCtrl(m_handleSession, sensorID, content, contentLen, 4,contentType);
	}

	public int sendIOCtrl_setTimeStampFeatures(boolean isOn, int textColorOption, int positionOption, int dateFormatOption, int timeFormatOption) {
		if (!isConnected() || !isAuthorized()) {
			return -5000;
		}
		if (!isSupportTimeStamp()) {
			return -5003;
		}
		
		Ex_IOCTRLTimestamp TimestampData = new Ex_IOCTRLTimestamp(isOn, textColorOption, positionOption, dateFormatOption, timeFormatOption);
		byte[] content = TimestampData.getBytes();
		int ret = sendIOCtrl(m_handleSession, 112, content, content.length, 4);
		DebugLog.d(TAG, "sendIOCtrl_setTimeStampFeatures("+isOn+", "+textColorOption+", "+positionOption+", "+dateFormatOption+", "+timeFormatOption+"): ret="+ret);
		return ret;
	}

	public int sendIOCtrl_fetchTimeStampStatus() {
		if (!isConnected() || !isAuthorized()) {
			return -5000;
		}
		
		if (!isSupportTimeStamp()) {
			return -5003;
		}
		
		byte[] content = Ex_IOCTRLTimestamp.getByteToQueryStatus();
		int ret = sendIOCtrl(m_handleSession, 114, content, content.length, 4);
		DebugLog.d(TAG, "sendIOCtrl_fetchTimeStampStatus(): ret="+ret);
		return ret;
	}
		
	public int sendIOCtrl_setCloudService(int serviceID, int autoCheck, String card, String accountName, String safeCode) {
		Log.v("P2PDev", "sendIOCtrl_setCloudService, service = "+serviceID+", oAuth = "+autoCheck);
		if (!isConnected() || !isAuthorized()) {
			return -5000;
		}
		
		byte[] content = Ex_IOCTRLSetCloudServiceReq.toBytes(serviceID, autoCheck, card, accountName, safeCode);
		
		
		int ret = sendIOCtrl(m_handleSession, 164, content, content.length, 4);
		return ret;
	}


	public void setCloudBinded(boolean isBinded) {
		final int cloudBindRequestID = 252;
		byte[] content = new byte[] { (byte) (isBinded ? 1 : 0) };
		sendIOCtrl_outer(cloudBindRequestID, content, content.length);
	}

	public int sendIOCtrl_setCloudSn(String deviceSN) {
		if (!isConnected() || !isAuthorized()) {
			return -5000;
		}

		byte[] in_PlainText = prepareInputPlainText(deviceSN.getBytes());
		Log.v("P2PDev", "sendIOCtrl_setCloudSn, in_PlainText = "+new String(in_PlainText));

		// The key is built from dev_id1, so setDev_id1 must have run with the right id first.
		byte[] sKey = prepareAesKey(getDev_id1().getBytes());
		Log.v("P2PDev", "sendIOCtrl_setCloudSn, sKey length = "+sKey.length);

		byte[] out_Encry = new byte[32];
		Arrays.fill(out_Encry, (byte)0);
		int alignSize = 16;
		byte[] in_AES = new byte[alignSize];
		byte[] in_Key = new byte[alignSize];
		byte[] out_AES = new byte[alignSize];

		// Both the plaintext and the key are read in 16-byte steps at the same offset, so each
		// block uses its own key slice. The plaintext length must be a multiple of 16 and at most
		// 32 (the size of out_Encry), and sKey must be at least as long, or arraycopy throws.
		for (int i=0; i<in_PlainText.length; i+=alignSize) {
			Arrays.fill(in_AES, (byte)0);
			System.arraycopy(in_PlainText, i, in_AES, 0, alignSize);
			Arrays.fill(in_Key, (byte)0);
			System.arraycopy(sKey, i, in_Key, 0, alignSize);
			Arrays.fill(out_AES, (byte)0);
			int keyBits = 8*alignSize;
			AESCodec.AES_Encrypt(keyBits, in_AES, alignSize, in_Key, alignSize, out_AES);

			System.arraycopy(out_AES, 0, out_Encry, i, alignSize);
		}
		Log.v("P2PDev", "sendIOCtrl_setCloudSn, out_Encry = "+new String(out_Encry));

		// All 32 bytes are encoded, including unused zero blocks: 32 bytes give 44 Base64
		// characters.
		byte[] out_EncryBase64 = Base64.getEncoder().encode(out_Encry);
		
		byte[] content = Ex_IOCTRLSetCloudSnReq.toBytes(out_EncryBase64);
		int ret = sendIOCtrl(m_handleSession, 168, content, content.length, 4);
		return ret;
	}

	public int sendIOCtrl_fetchSensorList(){

		if (!isConnected() || !isAuthorized()) {
			return -5000;
		}


		byte[] content = Ex_IOCTRLSensorSetup.getBytsForSensorList();
		int ret = sendIOCtrl(m_handleSession, 180, content, content.length, 4);
		DebugLog.d(TAG, "sendIOCtrl_fetchSensorList(): ret="+ret);
		return ret;
	}
	public int sendIOCtrl_on_off(boolean dontUse, byte b_onOffSaveEmailOnOff, byte b_onOffRecordOnOff, boolean bb_onOffSaveEmailIFrameOnOff) {

		if(m_handleSession < 0){
			return -5000;
		}

		if (!isAuthorized() ) {
			return -5000;
		}

		int nIOCtrlType;
		byte[] content = null;
		// On this path the cached flags are cleared before sending and whatever the send returns.
		// Command 17 goes out with null content and length 0.
		if(dontUse){
			nIOCtrlType = 17;
			int nContentLen = 0;
			m_bEmailAlert = false;
			m_bEventNotify = false;
			m_bManuRecStatus = false;
			m_bAutoDelRec = 0;
			m_bSoftAP = false;
			m_bWifiCtrl = false;
			return sendIOCtrl(m_handleSession, nIOCtrlType, content, nContentLen, 4);
		}

		nIOCtrlType = 13;
		byte[] temp = new byte[4];
		Arrays.fill(temp, (byte)0);
		temp[0] = b_onOffSaveEmailOnOff;
		temp[1] = (byte) (bb_onOffSaveEmailIFrameOnOff?1:0);
		int nRet1 = sendIOCtrl(m_handleSession, nIOCtrlType, temp, temp.length, 4);
		// Cached state changes only when the write reports a positive result.
		if(nRet1 > 0){
			m_bEmailAlert = (b_onOffSaveEmailOnOff==1)? true : false;
			m_bEmailWithJPEG = bb_onOffSaveEmailIFrameOnOff;
		}

		try {
			Thread.sleep(4);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		nIOCtrlType = 15;
		// temp is reused, so it is cleared first to keep byte 1 from the email command out of the
		// record command.
		Arrays.fill(temp, (byte)0);
		temp[0] = b_onOffRecordOnOff;
		int nRet2 = sendIOCtrl(m_handleSession, nIOCtrlType, temp, temp.length, 4);
		if(nRet2 > 0){
			m_bEventNotify = (b_onOffRecordOnOff==1)?true:false;
		}

		System.out.println(" sendIOCtrl_on_off(set, .) nRet1="+nRet1+", nRet2="+nRet2);
		// Combines both results with a bitwise AND; with both writes returning 4 the result is 4.
		return (nRet1&nRet2);
	}


	/**
	 * Returns -5000 when there is no session or no authorization; otherwise the send is always
	 * made with sxType 4.
	 */
	public int sendIOCtrl_outer(int ctrlType, byte[] content, int nContentLen){

		if(m_handleSession < 0){return -5000;}

		if (!isAuthorized() ) {return -5000;}
		return sendIOCtrl(m_handleSession, ctrlType, content, nContentLen, 4);
	}


	public int sendIOCtrl_playback(int startTime) {
		if(m_handleSession < 0){
			return -5000;
		}

		if (!isAuthorized() ) {
			return -5000;
		}
		// Playback needs data channel 3, and download below needs 4. Both send command 7 with the
		// current camera as both start and end index.
		if (m_nAVDataChannel != 3){
			return -5000;
		}
		int startCamIndex = m_nCurCamIndex;
		int endCamIndex = m_nCurCamIndex;
		byte[] content = Ex_IOCTRLPlayRecord.parseConent(startCamIndex, endCamIndex, startTime,m_playbackUTCTime);
		return sendIOCtrl(m_handleSession, 7, content, content.length,4);
	}

	public int sendIOCtrl_download(int startTime) {
		if(m_handleSession < 0){
			return -5000;
		}

		if (!isAuthorized() ) {
			return -5000;
		}
		if (m_nAVDataChannel != 4){
			return -5000;
		}
		int startCamIndex = m_nCurCamIndex;
		int endCamIndex = m_nCurCamIndex;
		byte[] content = Ex_IOCTRLPlayRecord.parseConent(startCamIndex, endCamIndex, startTime,m_playbackUTCTime);
		return sendIOCtrl(m_handleSession, 7, content, content.length,4);
	}

	public int sendIOCtrl_fetchFwCheckInfo() {
		byte[] content = new byte[8];
		Arrays.fill(content, (byte) 0);
		int ret = sendIOCtrl_outer(38400, content, content.length);

		return ret;
	}

	public void setCam_name(String cam_name) {
		this.cam_name = cam_name;
	}

	public void sendIOCtrl_chgCamIndex(int camIndexNew, boolean startAudioWith) {
		Log.v(TAG, " sendIOCtrl_chgCamIndex, m_nCurCamIndex="+m_nCurCamIndex+",camIndexNew="+camIndexNew);
		if (!isConnected() || !isAuthorized()) {
			return;
		}
		if (camIndexNew < 0 || camIndexNew >= mParam.getCameraChannelList().length) {
			return;
		}
		// Nothing happens unless a camera is already selected and the index differs. From the
		// initial -1, the index is never set here.
		if (m_nCurCamIndex >= 0 && m_nCurCamIndex != camIndexNew) {
			p2pDevOpt.stopVideo();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (startAudioWith) {
				p2pDevOpt.stopAudio();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The index changes only after the old streams are stopped and before they restart,
			// with 10 ms gaps between the steps.
			m_nCurCamIndex = camIndexNew;
			
			p2pDevOpt.startVideo();
			if (startAudioWith) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				p2pDevOpt.startAudio();
			}
		}
	}







	public void setAudioOutputMode(int mode) {
		this.audioOutputMode = mode;
		// The mode is always stored, but command 19 is sent only while an intercom thread exists.
		if (m_threadIntercom != null) {
			Ex_IOCTRLAVStream avStream = new Ex_IOCTRLAVStream(mode);
			byte[] param = avStream.getBytes();
			sendIOCtrl(m_handleSession, 19, param, param.length, 4);
		}
	}

	public void setDev_id1(String dev_id1) {
		this.dev_id1 = dev_id1;
		// p2pDevOpt stays null until this runs, so setAdminPassword and sendIOCtrl_chgCamIndex
		// depend on it. Each call replaces the helper based on isOVSeries.
		p2pDevOpt = isOVSeries()?(new P2PDevOVSeriesOpt(this)):(new P2PDevBaseOpt(this));
	}

	public int sendIOCtrl_fetchInstantAlarmStatus() {
		byte[] content = new byte[8];
		Arrays.fill(content, (byte)0);
		
		return sendIOCtrl_outer(213, content, content.length);
	}

	public int setDoorBellSetting(int setting, int value) {
		byte[] content = Ex_IOCTRLOvDoorBellSetting.getByte(setting, value);
		return sendIOCtrl_outer(230, content, content.length);
	}


	public int sendIOCtrl_testFwUpgrade(String serverURL) {
		Ex_IOCTRLFwUpgrade ex_IOCTRLFwUpgrade = new Ex_IOCTRLFwUpgrade();
		ex_IOCTRLFwUpgrade.setServerUrl(serverURL);
		byte[] content = ex_IOCTRLFwUpgrade.getBytes();
		
		// The length passed is fixed at 128 rather than content.length.
		int ret = sendIOCtrl_outer(38402, content, 128);

		return ret;
	}

	// Packet: 20-byte header (size, type, command, content size, channel) followed by the content
	protected int sendSensorCamDownloadIOCtrl(int nSessionID, int IOCtrlType, byte[] content, int contentSize, int sxType, int sessionChannel) {
		short pType = 1;
		if(contentSize < 0 || IOCtrlType < 0){
			return -5000;
		}


		// sxType 1 and 6 skip both the authorization check and the AES step below; every other
		// type needs authorization.
		if (sxType!=1 && sxType!=6 &&!isAuthorized()) {
			return -5001;
		}

		int length = 20 + contentSize;
		byte[] data = new byte[length];
		Arrays.fill(data, (byte)0);
		// The size field is 16 + contentSize, little-endian, which counts everything after the
		// first 4 bytes. Byte 3 is then overwritten with sxType, so only the low three bytes of
		// the size reach the wire.
		System.arraycopy(Packet.intToByteArray_Little(16 + contentSize), 0, data, 0, 4);
		data[3] = (byte) sxType;
		// The command goes in bytes 4-5, little-endian and 16-bit, so only the low 16 bits of
		// IOCtrlType are sent.
		data[4] = (byte) (IOCtrlType);
		data[5] = (byte) (IOCtrlType >>> 8);
		// With null content, bytes 6-7 stay zero and no payload is copied, but the buffer is still
		// 20 + contentSize long.
		if(content != null){
			data[6] = (byte) (contentSize);
			data[7] = (byte) (contentSize >>> 8);

			System.arraycopy(content, 0, data, 20, contentSize);
		}


		data[9] = (byte) pType;
		data[10] = (byte) sessionChannel;

		String tempStr = "" ;
		for(int i =0 ; i<data.length ; i++){
			tempStr += (int)data[i]+" ";
		}
		// Encryption runs in place and only after every header field is written, so header changes
		// must come before this call.
		if(enableAES && sxType!=1 && sxType!=6) {
			encryptPacket(data, data.length);
		}
		int nRet = PPPP_APIs.PPPP_Write(nSessionID, (byte)0, data, data.length);
		// Every write through here blocks the caller for at least 30 ms.
		try{Thread.sleep(30);}catch(InterruptedException e){e.printStackTrace();}
		return nRet;
	}



	/**
	 * Sets device model.
	 * @param modelOfDevInfo
	 */

	public void setModelOfDevInfo(String modelOfDevInfo) {
		// Null is stored as "", so the model string is never null.
		if (modelOfDevInfo == null)
			this.strModelOfDevInfo = "";
		else
			this.strModelOfDevInfo = modelOfDevInfo;
		
		// OV-series devices are always parsed as the fixed "OV788" model. The reported model
		// string is kept in deviceType.
		if (isOvSerial()) {
			mParam.parseModel("OV788");
			deviceType = strModelOfDevInfo;
		} else {
			mParam.parseModel(strModelOfDevInfo);
		}
	}

	public void setNeedDropPFrame(boolean value){
		bNeedDropPFrame = value;
		
	}

	public int setOptexDIName(int index, String name) {
		return this.p2pDevOpt.setOptexDIName(index,name);
	}

	public int setOptexDoorChimeRingtone(int index) {
		return this.p2pDevOpt.setOptexDoorChimeRingtone(index);
	}

	public void setPlaybackEnd (boolean m_bPlaybackEnd) {
		this.m_bPlaybackEnd = m_bPlaybackEnd;
	}

	public void setPlaybackPause (boolean m_bPlaybackPause) {
		this.m_bPlaybackPause = m_bPlaybackPause;
	}

	public int setRF433DoorChimeTrack(int index) {
		// The device gets the index plus one, e.g. index 0 is sent as 1. Values past 254 wrap in
		// the byte cast: index 255 is sent as 0.
		byte[] requestData = { (byte)(index + 1) };
		return sendIOCtrl_outer(256, requestData, requestData.length);
	}

	public int setRelayTriggerSetting(int index, int enabled, int delay) {
		byte[] requestData = Ex_IOCTRLOvRelayTrigger.getByte(index, enabled, delay);
    	return sendIOCtrl_outer(254, requestData, requestData.length);
	}

	public void setSnapshot(Bitmap bitmap) {
		snapshot = bitmap;
	}
	
	@Deprecated
	public void setSound(boolean isSoundOn){
		m_SoundOn = isSoundOn;
	}

    public void setSurface(Surface surface){
        displaySurface = surface;
        initHwH264Decoder();
    }

	public void setView_pwd(String view_pwd) {
		this.view_pwd = view_pwd;
	}

	public void setWaitApConnected(boolean isWait) {
		this.ms_bWaitApConnected = isWait;
	}

	public void set_id(long id) {
		_id = id;
	}

	public int snedAuthenticateAdminPasswordUnlock() {
		// Clearing the stored admin password means authentication must be repeated after this
		// unlock.
		loginAdminPassword = null; // clear authentication flag for the next access.
		if (isOvSerial()) {
			return sendIOCtrl_outer(182, null, 0);
		} else {
			byte[] requestData = "user@mail.example".getBytes();
			byte[] sbuf = new byte[40];
			Arrays.fill(sbuf, (byte) 0);
			// At most the first 32 bytes of the text are copied. The rest of the 40-byte buffer
			// stays zero, so longer text is cut off, not overflowed.
			System.arraycopy(requestData, 0, sbuf, 0, Math.min(requestData.length, 32));
			return sendIOCtrl_outer(47, sbuf, sbuf.length);
		}
	}

	public void startAV(int nCurCamIndex, int nAVChannel, long nPlaybackUTCTime) {
		startAV(nCurCamIndex, nAVChannel, nPlaybackUTCTime, true, false);
	}

	public int startAudio() {
		synchronized (m_fifoAudio) {
			m_fifoAudio.removeAll();
		}
		if (m_threadPlayAudio == null) {
			m_threadPlayAudio = new ThreadPlayAudio();
			m_threadPlayAudio.start();
		}
		
		return p2pDevOpt.startAudio();
	}

	/**
	 * Returns without any signal when there is no device ID or the network flag is off.
	 */
	public void startConn(int waitTime_ms) {
		if (isNullField(m_devID))
			return;

		if (ms_bNetworkAvailable == false)
			return;

		mWaitTime_ms = waitTime_ms;

		// Only one connect thread exists. A repeat call asks the running thread to reconnect
		// instead of starting another.
		if (m_threadConnect == null) {
			m_threadConnect = new ThreadConnect();
			m_threadConnect.start();
		} else {
			m_threadConnect.bManuReconnect = true;
		}
	}

	public int startGetOnePicFromRealStream() {
		// Returns -1 for models 0, 1 and 2 or when a capture is already running. Returns -2
		// without a session, without authorization, or when the device refuses.
		if (this.mParam.getModel() == 1 || this.mParam.getModel() == 2 || this.mParam.getModel() == 0) {
			return -1;
		}
		
		if (m_bGetRealPic)
			return -1;

		if (m_handleSession < 0
				|| isAuthorized() == false)
			return -2;

		if (p2pDevOpt.startGetOnePicture() < 0) {
			return -2;
		}

		// Camera 0, channel 1 and time 0 are set before the threads start, so they stream live
		// data.
		m_nCurCamIndex = 0; 
		m_nAVDataChannel = 1;
		m_playbackUTCTime = 0;
		m_bGetRealPic = true;
		
		// Creating the threads under the object lock keeps concurrent callers from starting two
		// receivers.
		synchronized (this) {
			if (m_threadRecvAVData == null){
				m_threadRecvAVData = new ThreadRecvAVData();
				m_threadRecvAVData.start();
			}
			
			if (m_threadPlayVideo == null){
				m_threadPlayVideo = new ThreadPlayVideo();
				m_threadPlayVideo.start();
			}
		}

		System.out.println("  startGetOnePicFromRealStream, 2");
		
		return 0;
	}

    public synchronized int startIntercom() {
        // If the intercom is already running, nothing is sent again and 0 is returned.
        if (m_threadIntercom != null ) {
            return 0;
        }
        // A value of -1 means no amplification has been chosen yet. It is chosen once and kept
        // afterwards; bidirectional models always use 1.
        if (this.intercomAmp == -1) {
            this.intercomAmp = audioRecordPara.getAmpAtoD();
            if(this.mParam.isSupportBiDirectionalIntercom()){
                this.intercomAmp = 1;
            }
        }
        // Bidirectional models pass the audio output mode; other models pass the current camera
        // index.
        int err = p2pDevOpt.startIntercom(mParam.isSupportBiDirectionalIntercom()?audioOutputMode:m_nCurCamIndex);
        // The intercom thread starts only when the device accepted the request. A negative error
        // is returned as is.
        if(err >= 0){
            m_threadIntercom = new ThreadIntercom();
            m_threadIntercom.start();
        }
        return err;
    }
    
    /**
	 * Starts the live view stream.
	 * @param m_nCurCamIndex
	 * @param isSupportAudioOut
	 * @param isSupportVideoOut
	 * @param isMultiStream
	 */
    public int startLiveViewStream(int m_nCurCamIndex, boolean isSupportAudioOut, boolean isSupportVideoOut, boolean isMultiStream) {
    	// Entering live view resets sdCardStatus to -1; leaving it sets 0.
    	sdCardStatus = -1;
    	setEnterLiveView(true);
    	return p2pDevOpt.startLiveViewStream(m_nCurCamIndex, isSupportAudioOut, isSupportVideoOut, isMultiStream);
    }
    
    public int startOptexDIPairing() {
    	return p2pDevOpt.startOptexDIPairing();
    }

	/**
	 * Downloading data from remote device to local device(APP).
	 * @param m_nCurCamIndex The sensor cam channel #.
	 * @param m_playbackUTCTime The start time to download.
	 * @param fileType The file type.
	 * @param frameNumber The # of frames.
	 * @param photoNumber The # of photos.
	 */

	public void startSensorCamDownload(int m_nCurCamIndex, long m_playbackUTCTime, int fileType, int frameNumber, int photoNumber) {
		synchronized (this) {
			this.frameNumber = frameNumber;
			this.photoNumber = photoNumber;
			// If a download thread is already running, only the frame and photo counts change. The
			// new camera, start time and file type are ignored.
			if (m_threadSensorCamDownload == null) {
				this.m_nCurCamIndex = m_nCurCamIndex;
				m_nAVDataChannel = 1;
				this.m_playbackUTCTime = m_playbackUTCTime;
				m_threadSensorCamDownload = new ThreadSensorCamDownload(fileType);
				m_threadSensorCamDownload.start();
			}
		}
	}

	public int startVideo() {
		synchronized (m_fifoVideo) {
			m_fifoVideo.removeAll();
		}
		if (m_threadPlayVideo == null) {
			m_threadPlayVideo = new ThreadPlayVideo();
			m_threadPlayVideo.start();
		}
		// A reused thread may have been paused, so playback is resumed explicitly.
		m_threadPlayVideo.paused = false;
		
		return p2pDevOpt.startVideo();
	}

	/**
	 * Order: clear the loop flags so worker loops exit, tell the device to stop, then stop and
	 * drop the threads under the lock, then empty the FIFOs. Returns -5000 when there is no
	 * session.
	 */
	public int stopAV() {
		m_bPlaybackPause = false;
		if (m_handleSession < 0)
			return -5000;

		if (m_threadPlayAudio != null) {
			m_threadPlayAudio.bPlaying = false;
		}

		// For models 1 and 2 the video playing flag is left set here, though the thread is still
		// stopped below.
		if (mParam.getModel() != 1 && mParam.getModel() != 2) {
			if (m_threadPlayVideo != null) {
				m_threadPlayVideo.bPlaying = false;
			}
		}

		if (m_threadRecvAVData != null) {
			m_threadRecvAVData.bRecving = false;
		}

		if (m_threadDownload != null) {
			m_threadDownload.stopThread();
		}

        // Channel 3 needs an explicit playback stop sent to the device.
        if (m_nAVDataChannel == 3) {
            int iRet = sendIOCtrl_playback(3); // Stop playback
            System.out.println("ThreadStartAV: playback stop, sendIOCtrl_playback(...)=" + iRet);
        }

		int error = -5000;

		if (m_threadPlayVideo != null) {
			error = p2pDevOpt.stopVideo();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (m_threadPlayAudio != null) {

			// When audio is also playing, its result replaces the stop-video result.
			error = p2pDevOpt.stopAudio();

		}

		synchronized (this) {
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
			if (m_threadPlayVideo != null) {
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
			if (m_threadPlayAudio != null) {
				m_threadPlayAudio.stopThread();
				m_threadPlayAudio = null;
			}
			if (m_threadSensorCamDownload != null) {
				m_threadSensorCamDownload.stopThread();
				m_threadSensorCamDownload = null;
			}
			m_fifoVideo.removeAll();
			m_fifoAudio.removeAll();
			m_fifoFile.removeAll();
			m_bStartAV = false;

			return error;
		}
	}

	public int stopAudio() {
		int error = p2pDevOpt.stopAudio();
		if ( m_threadPlayAudio != null ) {
			// Locks on the thread object itself while it is stopped and the field is cleared.
			synchronized (m_threadPlayAudio) {
				m_threadPlayAudio.stopThread();
				m_threadPlayAudio = null;
			}
		}
		
		synchronized (m_fifoAudio) {
			m_fifoAudio.removeAll();
		}

		return error;
	}

	/**
	 * Closes the connection and stops the worker threads.
	 * @param forceClose
	 * @return the close result, or -5000 if there is no connection to close.
	 */
	public int stopConn(boolean forceClose) {
		// Without a session, this breaks off any connect attempt still in progress.
		if ( m_handleSession < 0 ) {
			PPPP_APIs.PPPP_Connect_Break();
		}

		// Cleared before closing so that running loops see the shutdown.
		m_bRunning = false;

		m_bGetRealPic = false;
		
		p2pDevOpt.releaseResources();

		int error;

		if (m_handleSession >= 0) {
			new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
			if (m_threadPlayAudio != null) {
				p2pDevOpt.stopAudio();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (m_threadPlayVideo != null) {
				p2pDevOpt.stopVideo();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (forceClose) {
				error = PPPP_APIs.PPPP_ForceClose(m_handleSession);
			} else {
				error = PPPP_APIs.PPPP_Close(m_handleSession);
			}

			// Resetting the handle makes later calls treat the device as disconnected.
			m_handleSession = -1;
		} else {
			error = -5000;
		}

		try{
			if( m_threadConnect != null && m_threadConnect.isAlive() ) {
				try {
					m_threadConnect.stopThread();
					// Waits at most 500 ms. If interrupted, the field keeps the old thread.
					m_threadConnect.join(500);
					m_threadConnect = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}


		}catch (NullPointerException e) {
			e.printStackTrace();
			m_threadConnect = null;
		}

		// The remaining workers are stopped only after the session is closed.
		waitThreadStop();

		m_bStartAV = false;

		return error;
	}

	public void stopGetOnePicFromRealStream() {
		if (m_bGetRealPic == false)
			return;

		if (m_handleSession < 0
				|| isAuthorized() == false)
			return;
		
		if (m_threadRecvAVData != null) {
			m_threadRecvAVData.bRecving = false;
		}
		if (m_threadPlayVideo != null) {
			m_threadPlayVideo.bPlaying = false;
		}
 
		p2pDevOpt.stopGetOnePicture();
	     
		synchronized (this) {
            if (m_threadRecvAVData != null){
            	m_threadRecvAVData.stopThread();
            	m_threadRecvAVData = null;
            }


            if (m_threadPlayVideo != null){
            	m_threadPlayVideo.stopThread();
            	m_threadPlayVideo = null;
            }
            m_fifoVideo.removeAll();
		}
 
		m_bGetRealPic = false;
	}

	public synchronized int stopIntercom(boolean keep) {
		if (keep) {
			// With keep set, the stop runs 800 ms later on the handler and 0 is returned at once,
			// not the stop result. The handler must be set.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopIntercom();
				}
			}, 800);
			return 0;
		} else {
			return stopIntercom();
		}
	}

	public int stopLiveViewStream() {
		sdCardStatus = 0;
		int error = p2pDevOpt.stopLiveViewStream();
		setEnterLiveView(false);
		return error;
	}

	public int stopVideo() {
		int error = p2pDevOpt.stopVideo();
		if (m_threadPlayVideo != null) {
			synchronized (m_threadPlayVideo) {
				// Paused is set before stopping, so the thread sees both flags.
				m_threadPlayVideo.paused = true;
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
		}
		synchronized (m_fifoVideo) {
			m_fifoVideo.removeAll();
		}
	
		return error;
	}

	public int syncDateTime() {
		return p2pDevOpt.syncDateTime();
	}

	public void unregAVListener(IAVListener l) {
		synchronized (m_avListener) {
			if (l == null || m_avListener.isEmpty())
				return;

			// Searching from the end removes only the most recently added matching entry, compared
			// by identity. A listener registered twice needs two calls.
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				IAVListener item = m_avListener.get(i);
				if (item == l) {
					m_avListener.remove(i);
					return;
				}
			}
		}
	}

	public void unregAllAVListener() {
		synchronized (m_avListener) {
			if (!m_avListener.isEmpty())
				m_avListener.clear();
		}
	}

	public void unregAllRecvIOCtrlListener() {
		synchronized (m_recvIOCtrlListener) {
			if (!m_recvIOCtrlListener.isEmpty())
				m_recvIOCtrlListener.clear();
		}
	}

	public void unregRecvIOCtrlListener(IRecvIOCtrlListener l) {
		synchronized (m_recvIOCtrlListener) {
			if (l == null || m_recvIOCtrlListener.isEmpty())
				return;

			for (int i = m_recvIOCtrlListener.size() - 1; i >= 0; i--) {
				IRecvIOCtrlListener item = m_recvIOCtrlListener.get(i);
				if (item == l) {
					m_recvIOCtrlListener.remove(i);
					return;
				}
			}
		}
	}

    protected void updateAVListenerInfo(int infoARG, int arg1, int arg2) {
        // The status notification and the pre-update hook run first and outside the listener lock.
        notifyOnStatusUpdated(infoARG, null);
        doSomethingBeforeUpdateAVInfo(infoARG);
        synchronized (m_avListener) {
            // Listeners are called newest first while the list lock is held. Register or
            // unregister calls from other threads wait until every callback returns.
            for (int i = m_avListener.size() - 1; i >= 0; i--) {
                m_avListener.get(i).updateAVInfo(infoARG, this, arg1, arg2);
            }
        }
    }

	protected void updateAVListenerInfo2(int infoARG, int arg1, int arg2) {
		synchronized (m_avListener) {
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				m_avListener.get(i).updateAVInfo2(infoARG, this, arg1, arg2);
			}
		}
	}

    protected void updateAVListenerVFrame(Bitmap bitmap) {

		// Software-decoded 640-wide frames are scaled to 16:9 on wide-screen models.
		if (!HwH264Decoder.isUseHardwareDecoer() && bitmap != null) {
			if (this.mParam.isSupportWideScreen() && !isOvSerial() && bitmap.getWidth() == 640) {
				// Worked example: a 640-pixel-wide frame is scaled to 640 x (640 * 9 / 16) = 640 x
				// 360. The integer division is exact for a width of 640.
				bitmap = zoomImg(bitmap, bitmap.getWidth(), bitmap.getWidth() * 9 / 16);
			}
		}
		synchronized (m_avListener) {
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				m_avListener.get(i).updateVFrame(bitmap, this);
			}
		}
	}

	public void updateRecvIOCtrl(int codeInfo, byte[] data) {
		synchronized (m_recvIOCtrlListener) {
			Log.d("P2PDev", "codeInfo:" + codeInfo + ", data: " + data);
			for (int i = m_recvIOCtrlListener.size() - 1; i >= 0; i--) {
				m_recvIOCtrlListener.get(i).onRecvIOCtrlData(codeInfo, this, data);
			}
		}
    }

	protected synchronized void waitThreadStop() {
		
		if (m_threadStartAV != null) {
			m_threadStartAV.stopThread();
			m_threadStartAV = null;
		}
		
		if (m_threadRecvIOCtrl != null) {
			m_threadRecvIOCtrl.stopThread();
			m_threadRecvIOCtrl = null;
		}

		if (m_threadRecvAVData != null){
        	m_threadRecvAVData.stopThread();
        	m_threadRecvAVData = null;
		}

		if (m_threadPlayVideo != null) {
			m_threadPlayVideo.stopThread();
			m_threadPlayVideo = null;
		}

		if (m_threadPlayAudio != null) {
			m_threadPlayAudio.stopThread();
			m_threadPlayAudio = null;
		}
		
		if (m_threadDownload != null) {
			m_threadDownload.stopThread();
			m_threadDownload = null;
		}
		
		if (m_threadSensorCamDownload != null) {
			m_threadSensorCamDownload.stopThread();
			m_threadSensorCamDownload = null;
		}
	
	}



	/**
	 * A null or empty value sends nothing. The POST runs on its own thread with 5 s connect and
	 * read timeouts.
	 */
	public void wakeUp(String value) {
		if (value == null || value.length()==0) {
			return;
		}
		new Thread(() -> {
			HttpPost httpPost = null;
			Log.d(TAG, "URL=" + "https://apigw.cloud.example/cgi-bin/wakeup.cgi");
			httpPost = new HttpPost(ConnectionHelper.serverUrl("https://apigw.cloud.example/cgi-bin/wakeup.cgi"));
			httpPost.setHeader("Content-Type", "application/json");
			try {
				JSONObject jObject = new JSONObject();
				// dev_id1 needs at least 11 characters, with digits at positions 5 to 10 for sn.
				// Otherwise the exception is caught and printed, and nothing is sent.
				Log.d("WakeUp","prefix = " + dev_id1.substring(0,4));
				Log.d("WakeUp","sn = " + Integer.valueOf(dev_id1.substring(5, 11)));
				Log.d("WakeUp","mac = " + value);

				jObject.put("prefix", dev_id1.substring(0,4));
				jObject.put("sn", Integer.valueOf(dev_id1.substring(5,11)).intValue());
				jObject.put("mac", value);

				Log.d("WakeUp","StringEntity = " + new StringEntity(jObject.toString(), "UTF8"));

				httpPost.setEntity(new StringEntity(jObject.toString(), "UTF8"));

				HttpParams httpParams = new BasicHttpParams();
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse response = httpClient.execute(httpPost);
				// Falls back to UTF-8 when the response declares no charset. The body is ungzipped
				// first if it is gzip-encoded.
				String charset = EntityUtils.getContentCharSet(response.getEntity());
				if (charset == null) {
					charset = HTTP.UTF_8;
				}
				InputStream entity = AndroidHttpClient.getUngzippedContent(response.getEntity());
				Log.d("WakeUp","wakeup Responese = " + EntityUtils.toString(new InputStreamEntity(entity, -1), charset));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	public void startAV(int journalType, int cameraIndex, long playTimeUTC, boolean avChannel) {
		startAV(journalType, 0, cameraIndex, playTimeUTC, 0, avChannel);
	}

	/**
	 * Returns -5000 without sending when not connected or not authorized. The 8-byte payload
	 * carries the on/off flag in byte 0 and the value in byte 7; the rest stay zero.
	 */
	private int sendIOCtrl_LightControl(boolean onOff, byte value) {
		if (!isConnected() || !isAuthorized()) {
			return -5000;
		}
		byte[] pbyIOCtrlStructData = new byte[8];

		Arrays.fill(pbyIOCtrlStructData, (byte) 0);

		pbyIOCtrlStructData[0] = onOff ? (byte) 1 : (byte) 0;

		pbyIOCtrlStructData[7] = value;
		return sendIOCtrl(m_handleSession, 192, pbyIOCtrlStructData, 8, 4);
	}

	public void startAV(int journalType, int logSeq, int callTypeSn, long playTimeUTC, boolean avChannel, boolean isCurCamera) {
		startAV(journalType, logSeq, callTypeSn, playTimeUTC, 0, avChannel);
	}

	/**
	 * The device is told to stop before the local thread is stopped. Returns 0 when no intercom is
	 * running.
	 */
	private synchronized int stopIntercom() {
		int rtnCode = 0;
		if (m_threadIntercom != null) {
			rtnCode = p2pDevOpt.stopIntercom();
			synchronized (m_threadIntercom) {
				m_threadIntercom.bIntercoming = false;
				m_threadIntercom.stopThread();
				m_threadIntercom = null;
			}
		}
		return rtnCode;
	}

	/**
	 * Runs on its own thread under the lock on this. While a ThreadStartAV exists, the call does
	 * nothing. Types 1, 2 and 3 select data channel 1, 3 and 4; only type 1 clears the playback
	 * time. Any other type returns without starting.
	 */
	public void startAV(int journalType, int logSeq, int mediaIndex, long playTimeUTC, int voiceReplyType, boolean avChannel) {
		Log.d(TAG, "startAV(): avType=" + journalType +
				", camIndex=" + mediaIndex +
				", playTimeUTC=" + playTimeUTC +
				"Call answer=" + voiceReplyType);
		new Thread(() -> {
			synchronized (this) {
				if (m_threadStartAV == null) {
					m_fifoVideo.removeAll();
					m_fifoAudio.removeAll();
					m_fifoFile.removeAll();
					if (journalType == 1) {
						//若 ThreadGetOnePicFromRealStream 正在跑 stop
						if (m_bGetRealPic) {
							stopGetOnePicFromRealStream();

							// The lock is held during this one-second wait, so other startAV calls
							// wait too.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						m_nCurCamIndex = mediaIndex;
						m_nAVDataChannel = 1;
						m_playbackUTCTime = 0;
					} else if (journalType == 2) {
						m_nCurCamIndex = mediaIndex;
						m_nAVDataChannel = 3;
						m_playbackUTCTime = playTimeUTC;
					} else if (journalType == 3) {
						m_nCurCamIndex = mediaIndex;
						m_nAVDataChannel = 4;
						m_playbackUTCTime = playTimeUTC;
					} else {
						return;
					}
					m_threadStartAV = new ThreadStartAV(logSeq, avChannel, voiceReplyType);
					m_threadStartAV.start();
				}
			}
		}).start();
	}

	/**
	 * The payload follows a 16-byte head, so its size must fit in the array length minus 16. For
	 * example, a 40-byte array allows at most 24 bytes. A bad size returns an empty array without
	 * dispatching.
	 */
	private byte[] updateRecvIOCtrl(AVIOCtrlHead pIOCtrlHead, byte[] pIOCtrlData) {
		int nDataSize = pIOCtrlHead.getDataSize();
		if (pIOCtrlData == null || nDataSize < 0 || nDataSize > pIOCtrlData.length - 16) {
			Log.e(TAG, "updateRecvIOCtrl: invalid data size " + nDataSize);
			return new byte[0];
		}
		byte[] pIOCtrlBuf = new byte[nDataSize];
		System.arraycopy(pIOCtrlData, 16, pIOCtrlBuf, 0, nDataSize);
		updateRecvIOCtrl(pIOCtrlHead.getIOCtrlType(), pIOCtrlBuf);
		return pIOCtrlBuf;
	}

	public void startAV(int avType, int cameraIndexLast, long playTime, boolean force, boolean isCurCamera) {
		startAV(avType, cameraIndexLast, playTime, force, isCurCamera, 0);
	}

	/**
	 * Same as the other startAV, except that a running picture grab is stopped without the
	 * one-second wait.
	 */
	public void startAV(int avType, int cameraIndexLast, long playTime, boolean force, boolean isCurCamera, int callType) {
		System.out.println("P2PDev, startAV, camIndexFistStart="+cameraIndexLast);
		new Thread(() -> {
			synchronized (this) {
				if (m_threadStartAV == null) {
					m_fifoVideo.removeAll();
					m_fifoAudio.removeAll();
					m_fifoFile.removeAll();
					if (avType == 1) {
						if (m_bGetRealPic) {
							stopGetOnePicFromRealStream();
						}
						System.out.println("  startAV(..), m_bGetRealPic="+m_bGetRealPic);
						m_nCurCamIndex = cameraIndexLast;
						m_nAVDataChannel = 1;
						m_playbackUTCTime = 0;
					} else if (avType == 2) {
						m_nCurCamIndex = cameraIndexLast;
						m_nAVDataChannel = 3;
						m_playbackUTCTime = playTime;
					} else if (avType == 3) {
						m_nCurCamIndex = cameraIndexLast;
						m_nAVDataChannel = 4;
						m_playbackUTCTime = playTime;
					} else {
						return;
					}
					m_threadStartAV = new ThreadStartAV(force, isCurCamera, callType);
					m_threadStartAV.start();
				}
			}
		}).start();
	}

	class ThreadSensorCamDownload extends Thread {
		private FileOutputStream m_FileOutput;
		/**
		 * Start of the exit timer; stopThread resets it.
		 */
		long	nExitTick0 = System.currentTimeMillis();

		volatile boolean	bDownloading = true;

		/**
		 * Both buffers are 512 KiB; readDataFromRemote refuses larger requests.
		 */
		byte[]	pAVData = new byte[512 *1024];
		byte[]	pAVDataTmp = new byte[512 *1024];
		int[]	arrReadTmp = new int[1];

		int[]	nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int	nRet = 0;
		AVStreamIOHead pStreamIOHead = new AVStreamIOHead();

		int count = 0;
		long audioDataCount=0L;
		long lastAudioClock=0L;

		long videoDataCount=0L;
		long lastVideoClock=0L;
		private int eventType;


		ThreadSensorCamDownload(int eventType){
			this.eventType = eventType;

		}

		/**
		 * Checks only the file signature. A .jpg must start with FF D8; an .mp4 must start with
		 * three zero bytes, any fourth byte, then "ftypisom". A short or unreadable file counts as
		 * invalid.
		 */
		private boolean checkIntegrity(File f){
			boolean isValid=false;
			DataInputStream ins = null;
			try{

				ins = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
				String fname = f.getName().toLowerCase(Locale.getDefault());
				if(fname.endsWith(".jpg")){
					if((ins.readByte()&0xFF)==0xFF && (ins.readByte()&0xFF)==0xD8) isValid=true;
				}else if(fname.endsWith(".mp4")){
					if(ins.readByte()==0 && ins.readByte()==0 && ins.readByte()==0){
						byte[] buf = new byte[8];
						ins.readByte();
						ins.read(buf,0, buf.length);
						if((new String(buf)).equalsIgnoreCase("ftypisom")){
							isValid=true;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					if(ins != null) ins.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			return isValid;
		}


		/**
		 * Reads exactly nRecvSize[0] bytes into pData, going through pAVDataTmp. A request larger
		 * than either buffer sets nRecvSize[0] to -1 and returns -1 without reading.
		 */
		int readDataFromRemote(int nSession, byte nAVChannel, byte[] pData, int[] nRecvSize, int nTimeout){
			int nReadData = 0;
			int nRet = -1;
			int nReadFailTimes = 0;
			int nRetryTimes = 0;
			if(nRecvSize[0] > pData.length || nRecvSize[0] > pAVDataTmp.length){
				Log.e("read AV data", "out of buffer size");
				nRecvSize[0] = -1;
				return nRet;
			}
			while(nReadData < nRecvSize[0]){
				arrReadTmp[0] = nRecvSize[0] - nReadData;
				nRet = PPPP_APIs.PPPP_Read(nSession, nAVChannel, pAVDataTmp, arrReadTmp, nTimeout);
				try{
					System.arraycopy(pAVDataTmp, 0, pData, nReadData, arrReadTmp[0]);
				}catch(Exception e){
					Log.e("read AV data", "out of buffer size");
					return nRet;
				}

				nReadData += arrReadTmp[0];
				// After stopThread, reads go on until two fail in a row. That sets the shared size
				// to -2 and returns -3; a successful read resets the count.
				if(!bDownloading){
					if(nRet==0){
						nReadFailTimes=0;
					}else nReadFailTimes++;

					if(nReadFailTimes>=2){
						this.nRecvSize[0] = -2;	nRet = -3;
						break;
					}
					continue;
				}

				// keep reading on a read timeout
				if(nRet == -3){
					if(m_nAVDataChannel==1){
						if(nRetryTimes >= 10){
							nRetryTimes = 0;
						}
						nRetryTimes++;
					}
					continue;
				}
				break;
			}
			return nRet;
		}


		@Override
		public void run() {
			super.run();
			m_finalVideoData = false;
			File f = new File(getSdFolderPath());
			if(!f.exists()) {
				try {
					f.mkdirs();
				} catch (SecurityException se) {
					return;
				}
			}
			String strPlaybackDate = dateToString(m_playbackUTCTime, null);
			String strAbsDir = f.getAbsoluteFile().toString() + "/";
			String strNameTmpVideo = "video_"+strPlaybackDate+".tmp";
			String strNameRealVideo = "video_"+strPlaybackDate+".mp4";
			if(eventType==1){
				strNameTmpVideo = "photo_"+strPlaybackDate+"-"+photoNumber+".tmp";
				strNameRealVideo = "photo_"+strPlaybackDate+"-"+photoNumber+".jpg";
			}


			// Data goes to a .tmp file first and only gets its real name after a complete
			// download, so an unfinished file never carries the .jpg or .mp4 name.
			try {
				m_FileOutput = new FileOutputStream(strAbsDir + strNameTmpVideo);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				m_threadSensorCamDownload = null;
				return;
			}
			count = 0;
			AVFrameHead pFrameHead = new AVFrameHead();
			while (m_bRunning && bDownloading) {
				// Frames are read only while the data channel is 1.
				if (m_nAVDataChannel != 1) {
					continue;
				}

				nRecvSize[0] = 4;
				nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);

				// -1 means the requested size did not fit the buffers. Codes -11 to -14 end the
				// download and report 5006 to the listener.
				if (nRecvSize[0] == -1) {
					break;
				} else if (nRet == -13) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					System.out.println("ThreadSensorCamDownload: Session TimeOUT! "+nRet+","+m_devID);
					break;
				} else if (nRet == -12) {

					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					System.out.println("ThreadSensorCamDownload: Session Remote Close! "+nRet+","+m_devID);
					break;
				} else if (nRet == -14) {

					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					System.out.println("ThreadSensorCamDownload: myself called PPPP_Close! "+nRet);
					break;
				} else if (nRet == -11) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					System.out.println("ThreadSensorCamDownload: invalid_session! "+nRet);
					break;
				}

				if (nRecvSize[0] > 0)
				{
					//先解aes info
					pStreamIOHead.setData(pAVData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();
					nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
					if (nRecvSize[0] == -1)
					{
						break;
					}
					else if (nRet == -13) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						System.out.println("ThreadSensorCamDownload: Session TimeOUT! "+m_devID);
						break;
					} else if (nRet == -12) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						System.out.println("ThreadSensorCamDownload: Session Remote Close! "+m_devID);
						break;
					} else if (nRet == -14) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						System.out.println("ThreadSensorCamDownload: myself called PPPP_Close!");
						break;
					} else if (nRet == -11) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						System.out.println("ThreadSensorCamDownload: invalid_session! "+nRet);
						break;
					}

					if (nRecvSize[0] > 0 && m_bRunning && bDownloading) {

						if(enableAES) decryptPacket(nCurStreamIOType, pAVData, nRecvSize[0]);
						if (nRecvSize[0] <= 512 *1024)
						{
							// A video payload starts with a 16-byte frame head, so the buffer is
							// shifted left 16 bytes and only nRecvSize[0] - 16 bytes are queued.
							// For example, a 1000-byte payload queues 984 bytes.
							if (nCurStreamIOType == 0x02 || nCurStreamIOType == 0x05) { // Video data
								System.arraycopy(pAVData,16,pAVData,0,pAVData.length-16);
								m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0] - 16);
								count++;
								//update to View
								byte[] data = new byte[12];
								Arrays.fill(data, (byte) 0);
								data[0] = 0x0F;
								// Byte 2 carries the percent done under marker 0x0F. For example,
								// 30 of 120 frames gives 25.
								int inita = count*100/frameNumber;
								data[2] = (byte) inita;
								updateRecvIOCtrl(8, data);

								/* Put frame video buffer into file */
								byte[] tmpFrame = m_fifoFile.removeHead();
								if (tmpFrame != null) {
									try {
										m_FileOutput.write(tmpFrame);
									} catch (IOException e) {
										System.out.println("ThreadSensorCamDownload  m_FileOutput.write fail");
										e.printStackTrace();
									}
								}

								// The download counts as complete only once exactly frameNumber
								// video frames have arrived.
								if (count == frameNumber) {
									m_finalVideoData = true;
									break;
								}
							}
						} else {
							m_nConnInfo = 5006;
							updateAVListenerInfo(5006, nRet, 0);
							System.out.println("====ThreadSensorCamDownload, nRecvSize>256*1024, nCurStreamIOType="+nCurStreamIOType);
							break;
						}
					}
				}



				// After a stop, a failing read ends the loop; the buffer check result is only
				// logged.
				if(!bDownloading && nRet<0){
						int[] nBufSize = new int[1];
						int[] nReadSize = new int[1];
						int nCheckRet = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, nBufSize, nReadSize);
						System.out.println("   ThreadSensorCamDownload: PPPP_Check_Buffer] ReadSize[0]=" + nReadSize[0] + ", ret=" + nCheckRet);
						break;
				}

				if(!bDownloading){
					long nExitTickSpan = System.currentTimeMillis() - nExitTick0;
					System.out.println("....ThreadSensorCamDownload  nExitTickSpan="+nExitTickSpan);
					if(nExitTickSpan >= 8000){
						switch (m_nAVDataChannel) {

							case 1:
								System.out.println("....ThreadSensorCamDownload  ForceClose. CHANNEL = Realtime AV");
								break;

							case 3:
								System.out.println("....ThreadSensorCamDownload  ForceClose. CHANNEL = PLAYBACK");
								break;

							case 4:
								System.out.println("....ThreadSensorCamDownload  ForceClose. CHANNEL = DOWNLOAD");
								break;
						}
					}
				}
			}

			try {
				m_FileOutput.close();
				System.out.println(strNameTmpVideo + " Close ThreadDownload, FILE_num="+m_fifoFile.getNum());
			} catch (IOException e) {
				System.out.println(strNameTmpVideo + " Close ThreadDownload Fail:" + e.toString());
			}
			File tmpFile = new File(f, strNameTmpVideo);
			File file = new File(f, strNameRealVideo);

			// The file is kept only if all frames arrived and no stop was requested. If the rename
			// fails, the integrity check finds no file and reports 22.
			if(m_finalVideoData && bDownloading){
				boolean rnOK = tmpFile.renameTo(file);
				System.out.println(strNameTmpVideo+" rename to "+strNameRealVideo+" renameOK="+rnOK);

				byte ioCmd;
				// 20 reports a valid file; 22 reports an invalid one, which is then deleted.
				if(checkIntegrity(file)) {
					ioCmd = 20;
				} else {
					ioCmd = 22;
					file.delete();
				}

				byte[] data = new byte[12];
				Arrays.fill(data, (byte) 0);
				data[0] = ioCmd;
				updateRecvIOCtrl(8, data);
			}else{
				boolean delRt = tmpFile.delete();
				System.out.println(strNameTmpVideo+" Delete completed="+delRt);
			}

			// Clears the owner's reference when the thread ends.
			m_threadSensorCamDownload = null;

			System.out.println("===ThreadSensorCamDownload exit."+m_devID);
		}

		/**
		 * Clears the flag, restarts the exit timer used for the 8 s log, and blocks the caller
		 * until run() returns.
		 */
		public void stopThread() {
			bDownloading = false;
			nExitTick0 = System.currentTimeMillis();
			try {
				if (isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadSensorCamDownload, 2, stopThread()");
			} catch (NullPointerException e) {
				return;
			}
		}
	}



    /**
     * Captures microphone audio and sends it to the device: OV series as IMA ADPCM at 16 kHz,
     * others as raw PCM at 8 kHz. Runs until m_bRunning or bIntercoming turns false.
     */
    private class ThreadIntercom extends Thread {
        private static final int OV_SAMPLE_RATE_IN_HZ = 16000;
        private static final int SAMPLE_RATE_IN_HZ = 8000;
        volatile boolean bIntercoming = true;
        int nMinBufSize = 0;
        int nReadBytes = 0;
        int nPackHead = 0; //ADPCM包头长度
        byte flag = 2;
        AcousticEchoCanceler canceler = null;
        NoiseSuppressor noiseSuppressor = null;
        AutomaticGainControl automaticGainControl = null;
        byte[] soundBuffer = new byte[1024];
        int soundBufferSize = 0;

        // 校准 PCM 到正常数值
        private void NormalizePCMData(byte[] pBuffer, int dwSize, int nBytesPerSample) {
            double avg = 0;

            if (16 == nBytesPerSample) {
                // 16位语音, 小端
                int i;
                for (i = 0; i < dwSize; ) {
                    // Little-endian 16-bit. The low byte is masked and the high byte keeps its
                    // sign through the shift, giving a signed sample.
                    avg += Math.abs((long) ((0xFF & pBuffer[i++])	// 低字节
                            | (pBuffer[i++] << 8)	// 高字节
                    ));
                }
                // Mean absolute sample value over dwSize / 2 samples. With dwSize 0 this is 0 / 0,
                // so avg is NaN and the scaling below is skipped.
                avg /= (dwSize / 2);
                Log.e("hsc", "avg = " + avg);
                // Only loud input is scaled: each sample is multiplied by 10000 / avg so the mean
                // magnitude becomes 10000, e.g. avg 20000 halves every sample. The factor is below
                // 1, so results stay in 16-bit range.
                if (avg > 10000) {
                    for (i = 0; i < dwSize; ) {
                        int j = ((0xFF & pBuffer[i])	// 低字节
                                | (pBuffer[i + 1] << 8)	// 高字节
                        );
                        j = (int) (j * 10000.0 / avg);
                        // 低字节
                        pBuffer[i++] = (byte) (j & 0xFF);
                        // 高字节
                        pBuffer[i++] = (byte) ((j >> 8) & 0xFF);
                    }
                }
            }
        }

        // @param dwSize 数据有效的长度
        // @param nBytesPerSample 8 / 16
        int AmplifyPCMData(byte[] pBuffer, int dwSize, int nBytesPerSample,
                           float fAmp) {
            if (16 == nBytesPerSample) {
                // 16位语音, 小端
                for (int i = 0; i < dwSize; ) {
                    int j = ((0xFF & pBuffer[i])	// 低字节
                            | (pBuffer[i + 1] << 8)	// 高字节
                    );
                    // The scaled value is clamped to the short range, so fAmp 2.0 turns 20000 into
                    // 32767. With the initial intercomAmp of -1 every sample changes sign, and
                    // -32768 clamps to 32767.
                    long v64 = (long) (j * fAmp);
                    if (v64 > Short.MAX_VALUE)
                        v64 = Short.MAX_VALUE;
                    if (v64 < Short.MIN_VALUE)
                        v64 = Short.MIN_VALUE;
                    // 低字节
                    pBuffer[i++] = (byte) (v64 & 0xFF);
                    // 高字节
                    pBuffer[i++] = (byte) ((v64 >> 8) & 0xFF);
                }
            }

            return 0;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            // True when the device lacks two-way intercom. ThreadPlayAudio then empties the audio
            // FIFO on every pass, so device sound is discarded while the mic is open. stopThread
            // clears it again.
            dropAudioData = isOvSerial() ? !isBiDirectionalIntercomSupported() : !mParam.isSupportBiDirectionalIntercom();

            int SAMPLE_RATE = isOvSerial() ? OV_SAMPLE_RATE_IN_HZ : SAMPLE_RATE_IN_HZ;

            soundBufferSize = 0;
            ImaAdpcmCodec.initEncoder();
            nMinBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for unsupported parameters. That,
            // like any size under 2048, becomes 4096.
            if (nMinBufSize < 2048) {
                nMinBufSize = 4096;
            }

            AudioRecord recorder = null;
            // If m_bRunning is already false, no recorder is created and recorder stays null. The
            // loop below tests m_bRunning first.
            if (m_bRunning) {
                int audioSource = 0;
                if (isOvSerial()) {
                    audioSource = isBiDirectionalIntercomSupported() ? audioRecordPara.getRecordMode() :
                            MediaRecorder.AudioSource.MIC;
                } else {
                    audioSource = mParam.isSupportBiDirectionalIntercom() ?
                            MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;

                }
                recorder = new AudioRecord(audioSource, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        nMinBufSize);
                // Effects default to on; models with two-way intercom take the switch from
                // audioRecordPara.
                boolean enabled = true;
                if (isBiDirectionalIntercomSupported()) {
                    enabled = audioRecordPara.isEnabled();
                }
                // Echo cancelling and noise suppression are attached only for OV or two-way
                // models, while gain control below is attached for every model. create returns
                // null where the device lacks the effect.
                if (isOvSerial() || mParam.isSupportBiDirectionalIntercom()) {
                    canceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
                    if (canceler != null) {
                        if (AcousticEchoCanceler.isAvailable()) {
                            int retStatus = canceler.setEnabled(enabled);
                            Log.d("JswTest", "AcousticEchoCanceler retStatus = " + retStatus);
                            boolean getStatus = canceler.getEnabled();
                            Log.d("JswTest", "AcousticEchoCanceler getEnabled = " + getStatus);
                        }
                    }
                    noiseSuppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
                    if (noiseSuppressor != null) {
                        if (NoiseSuppressor.isAvailable()) {
                            int retStatus = noiseSuppressor.setEnabled(enabled);
                            Log.d("JswTest", "NoiseSuppressor retStatus = " + retStatus);
                            boolean getStatus = noiseSuppressor.getEnabled();
                            Log.d("JswTest", "NoiseSuppressor getEnabled = " + getStatus);
                        }
                    }
                }

                automaticGainControl = AutomaticGainControl.create(recorder.getAudioSessionId());
                if (automaticGainControl != null) {
                    if (AutomaticGainControl.isAvailable()) {
                        int retStatus = automaticGainControl.setEnabled(enabled);
                        Log.d("JswTest", "AutomaticGainControl retStatus = " + retStatus);
                        boolean getStatus = automaticGainControl.getEnabled();
                        Log.d("JswTest", "AutomaticGainControl getEnabled = " + getStatus);
                    }
                }

                recorder.startRecording();
            }
            // Non-OV reads 640 bytes, which is 320 samples or 40 ms at 8 kHz. OV reads 1024 bytes,
            // which is 512 samples or 32 ms at 16 kHz.
            byte[] bytesPCM =
                    isOvSerial() ?
                            new byte[1024]
                            : new byte[640];
            byte[] bytePCMADPCM =
                    isOvSerial() ?
                            new byte[1024]
                            : new byte[160];
            while (m_bRunning && bIntercoming) {
                nReadBytes = recorder.read(bytesPCM, 0, bytesPCM.length);
                if (isBiDirectionalIntercomSupported() || mParam.isSupportBiDirectionalIntercom()) {
                    // 放大采样
                    Log.v("hsc", "intercomAmp = " + intercomAmp);
                    // Mode 0 applies intercomAmp, mode 1 normalizes, and other values leave the
                    // PCM unchanged. This runs before the nReadBytes check; a zero or negative
                    // read leaves both loops empty.
                    if (audioOutputMode == 0) {
                        AmplifyPCMData(bytesPCM, nReadBytes, 16, intercomAmp);
                    } else if (audioOutputMode == 1) {
                        NormalizePCMData(bytesPCM, nReadBytes, 16);
                    }
                }
                if (nReadBytes > 0) {
                    System.out.println(" recorder.read(..) nReadBytes="
                            + nReadBytes);
                    if (isOvSerial()) {
                        byte[] adpcm = bytePCMADPCM;
                        byte[] srcData = bytesPCM;
                        int ret = 0;
                        // Loops until the codec reports no unencoded bytes. outEncodeSize[0] is
                        // the ADPCM length produced and outEncodeSize[1] the PCM bytes left over,
                        // which are shifted to the front and fed in again.
                        while (nReadBytes > 0) {
                            int outEncodeSize[] = new int[]{0, 0};
                            ret = ImaAdpcmCodec.encode(srcData, nReadBytes, adpcm, outEncodeSize);
                            Log.v("intercom", "ret = " + ret + ",resArray[0] = " + outEncodeSize[0] + ",resArray[1] = " + outEncodeSize[1]
                                    + ",nReadBytes = " + nReadBytes);
                            int encodeLen = outEncodeSize[0];
                            // 未编码的剩余数据移到缓冲区开头
                            System.arraycopy(srcData, nReadBytes - outEncodeSize[1], srcData, 0, outEncodeSize[1]);
                            nReadBytes = outEncodeSize[1];
                            if (encodeLen > 0) {
                                System.arraycopy(adpcm, 0, soundBuffer, soundBufferSize, encodeLen);
                                soundBufferSize += encodeLen;
                                // ADPCM goes out in batches of at least 768 bytes. A partial batch
                                // still in soundBuffer when the loop ends is never sent;
                                // soundBufferSize starts at 0 on each run.
                                if (soundBufferSize >= 768) {
                                    sendAudioDataToDevice(m_handleSession, soundBuffer, soundBufferSize, 0, flag);
                                    Log.d("JswP2P", "Send Audio ADPCM size=" + soundBufferSize);
                                    soundBufferSize = 0;
                                }
                            }
                        }
                    } else {
                        sendPCMAudioDataToDevice(m_handleSession, bytesPCM, nReadBytes, 0, flag);

                    }
                }
                if (!bIntercoming)
                    break;
                try {
                    long sleeptime = 20;
                    Thread.sleep(sleeptime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Effects are disabled and released before the recorder that owns their audio session
            // is stopped and released.
            if (canceler != null) {
                canceler.setEnabled(false);
                canceler.release();
            }
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(false);
                noiseSuppressor.release();
            }
            if (automaticGainControl != null) {
                automaticGainControl.setEnabled(false);
                automaticGainControl.release();
            }
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
            System.out.println("===ThreadIntercom exit.");
            // Pairs with initEncoder at the start of run.
            ImaAdpcmCodec.deinitEncoder();
        }


        // 停止语音采集
        public void stopThread() {
            // Clearing dropAudioData lets ThreadPlayAudio play device audio again. join blocks
            // until run has released the recorder and encoder, so this must not be called from the
            // intercom thread itself.
            dropAudioData = false;
            bIntercoming = false;
            try {
                try {
                    if (isAlive()) {
                        try {
                            join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException ex) {
                }
            } finally {
                System.out.println("===ThreadIntercom stopThread");
            }
        }
    }


    /**
     * Takes frames from m_fifoAudio, strips the 16-byte AVFrameHead, and plays raw PCM or decoded
     * ADPCM through m_AudioTrack.
     */
    private class ThreadPlayAudio extends Thread {
        /**
         * RVDP models buffer 8 frames and decode into 0x800 (2048) bytes, which holds 3 decoded
         * blocks. Other models buffer 25 frames into 0x1068 (4200) bytes, which holds 6 blocks.
         */
        private final int MAX_AUDIO_BUF_NUM = mParam.isRVDP() ? 8 : 25;
        private final int MIN_AUDIO_BUF_NUM = 1;
        private final int MAX_AUDIOBUF = mParam.isRVDP() ? 0x800 : 0x1068;
        /**
         * One 160-byte ADPCM block decodes to 640 bytes of 16-bit PCM, i.e. 320 samples at 4 bits
         * each.
         */
        private final int ADPCM_ENCODE_BYTE_SIZE = 160;
        private final int ADPCM_DECODE_BYTE_SIZE = 640;
        byte pRaw[] = new byte[MAX_AUDIOBUF];
        byte bufTmp[] = new byte[ADPCM_DECODE_BYTE_SIZE];
        AVFrameHead stFrameHead = new AVFrameHead();
        volatile boolean bPlaying = true;
        long m_nFirstTickLocal_audio = 0;
        long m_nTick2_audio = 0;
        long m_nFirstTimestampDevice_audio = 0;
        int nNoPlayCount = 0;

        // 放大PCM数据
        private int AmplifyPCMData(byte[] pBuffer, int dwSize, int nBytesPerSample, float fAmp) {
            if (16 == nBytesPerSample) {
                // 16位语音, 小端
                for (int i = 0; i < dwSize; ) {
                    int j = ((0xFF & pBuffer[i])	// 低字节
                            | (pBuffer[i + 1] << 8)	// 高字节
                    );
                    long v64 = (long) (j * fAmp);
                    if (v64 > Short.MAX_VALUE)
                        v64 = Short.MAX_VALUE;
                    if (v64 < Short.MIN_VALUE)
                        v64 = Short.MIN_VALUE;
                    // 低字节
                    pBuffer[i++] = (byte) (v64 & 0xFF);
                    // 高字节
                    pBuffer[i++] = (byte) ((v64 >> 8) & 0xFF);
                }
            }

            return 0;
        }

        private void myDoAudioData(int handle, int i32CodecId, long nTimestamp, byte[] pBuffer,
                                   int dwBytes) {
            int length, i, j;

            if (i32CodecId == 1279) {
                // 已经是PCM, 直接播放
                // 放大采样
                if (isBiDirectionalIntercomSupported()) {
                    // The one-way gain applies only when the effects switch is off and no intercom
                    // thread exists; otherwise the two-way gain is used.
                    if (!audioRecordPara.isEnabled() && m_threadIntercom == null) {
                        AmplifyPCMData(pBuffer, dwBytes, 16, audioRecordPara.getAmpDtoAOneWay());
                    } else {
                        AmplifyPCMData(pBuffer, dwBytes, 16, audioRecordPara.getAmpDtoA());
                    }
                }

                m_AudioTrack.write(pBuffer, 0, dwBytes);
            } else if (i32CodecId == 1280) {
                // ADPCM
                length = dwBytes / ADPCM_ENCODE_BYTE_SIZE;
                // Only whole 160-byte blocks are decoded, so dwBytes 500 gives 3 blocks and the
                // last 20 bytes are not played.
                j = 0;
                for (i = 0; i < length; i++) {
                    System.arraycopy(pBuffer, i == 0 ? 0 : ADPCM_ENCODE_BYTE_SIZE, pBuffer, 0,
                            dwBytes - (i * ADPCM_ENCODE_BYTE_SIZE));
                    //解码
                    AdpcmCodec.decode(pBuffer, ADPCM_ENCODE_BYTE_SIZE, bufTmp);

                    // pRaw is written out before the next 640 bytes would overflow it. With 4200
                    // bytes this happens after 6 blocks (3840 + 640 > 4200).
                    if (j + ADPCM_DECODE_BYTE_SIZE > pRaw.length) {
                        m_AudioTrack.write(pRaw, 0, j);
                        j = 0;
                    }

                    //拷贝
                    System.arraycopy(bufTmp, 0, pRaw, j, ADPCM_DECODE_BYTE_SIZE);
                    j = j + ADPCM_DECODE_BYTE_SIZE;
                }
                m_AudioTrack.write(pRaw, 0, j);
            }
        }

        @Override
        public void run() {
            System.out.println("----ThreadPlayAudio going...");
            // Buffering hysteresis: wait until MAX_AUDIO_BUF_NUM frames are queued, then play down
            // to a single frame. Once the FIFO runs dry the threshold returns to MAX. For example,
            // non-RVDP models pause until 25 frames are queued again. The OV series skips this
            // wait.
            int nPlayMode = MAX_AUDIO_BUF_NUM;
            boolean bInit = true;
            //播放线程循环
            while (m_bRunning && bPlaying) {
                //如果是对讲模式，丢弃设备返回的声音
                if (dropAudioData) {
                    m_fifoAudio.removeAll();
                    continue;
                }
                final int fifoNum = m_fifoAudio.getNum();
                if (!isOvSerial()) {
                    //缓冲数据不足，等待
                    if (fifoNum < nPlayMode) {
                        if (nPlayMode == MIN_AUDIO_BUF_NUM) {
                            nPlayMode = MAX_AUDIO_BUF_NUM;
                        }
                        try {
                            Thread.sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        //无数据时写入静音
                        Arrays.fill(bufTmp, (byte) 0);
                        // On underrun, 640 bytes of silence go to the track, but only while it is
                        // playing.
                        if (m_AudioTrack != null && m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            m_AudioTrack.write(bufTmp, 0, bufTmp.length);
                        }

                        continue;
                    } else {
                        nPlayMode = MIN_AUDIO_BUF_NUM;
                    }
                }

                // On channel 3, while playback is paused, frames stay queued instead of being
                // consumed.
                if (m_bPlaybackPause && m_nAVDataChannel == 3) {//waiting record playback request
                    try {
                        Thread.sleep(6);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    continue;
                }
                byte[] pData = m_fifoAudio.removeHead();
                // A frame must hold at least the 16-byte header; null and shorter frames are
                // dropped.
                if (pData != null && pData.length >= 16) {
                    stFrameHead.setData(pData, 0);
                    //首帧时初始化声音播放设备
                    if (bInit) {
                        // Setup runs once, from the first frame. OV plays at 16 kHz and others at
                        // 8 kHz, and models 4 and 10 also pass the header's ADPCM pre-sample. The
                        // decoder is reset from this frame's header only; later headers do not
                        // reset it.
                        deinitAudioDev();
                        boolean b = true;
                        if (isOvSerial()) {
                            b = initAudioDev(16000, 0, 1);
                        } else {
                            if (mParam.getModel() == 4 || mParam
                                    .getModel() == 10){
                                b = initAudioDev(8000, stFrameHead.getAdpcmPreSample(), 1);
                            } else {
                                b = initAudioDev(8000, 0, 1);
                            }
                        }
                        if (b) {
                            m_AudioTrack.play();
                        }
                        System.out.println("--initAudioDev(.)=" + b + ",AdpcmPreSample="
                                + (int) stFrameHead.getAdpcmPreSample() + ",AudioIndex="
                                + stFrameHead.getAdpcmAudioIndex());
                        AdpcmCodec.resetDecoder(stFrameHead.getAdpcmPreSample(),
                                stFrameHead.getAdpcmAudioIndex());
                        bInit = false;
                    }

                    //去除帧头
                    int nPCMDataLen = pData.length - 16;
                    // The payload is shifted to offset 0 in place because myDoAudioData reads from
                    // there.
                    System.arraycopy(pData, 16, pData, 0, nPCMDataLen);
                    long nTimestamp = stFrameHead.getTimeStamp();
                    myDoAudioData(m_handleSession, stFrameHead.getCodecID(), nTimestamp, pData,
                            nPCMDataLen);
                }
            }

            System.out.println("===ThreadPlayAudio exit. 3");

            //退出清空
            if (m_AudioTrack != null
                    && m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                // If stop throws, the method returns without flushing.
                try {
                    m_AudioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
                m_AudioTrack.flush();
            }

            System.out.println("===ThreadPlayAudio exit. 4");
        }

        /**
         * Sets bPlaying and waits for run to finish, then discards any frames still queued. It
         * must not be called from the playback thread itself.
         */
        public void stopThread() {
            bPlaying = false;
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException ex) {
            }

            //清除剩余音频FIFO
            while (!m_fifoAudio.isEmpty()) {
                m_fifoAudio.removeHead();
            }
        }
    }



    private class ThreadPlayVideo extends Thread {
        /**
         * Size in bytes of the RGB565 output buffer, at 2 bytes per pixel: 2592 x 1600 bytes holds
         * 2,073,600 pixels, e.g. exactly one 1920 x 1080 frame.
         */
        public static final int MAX_FRAMEBUF = 2592 * 1600;
        /**
         * Percent bounds used by getTimeCoefficient(): above COE_BIG the coefficient shrinks,
         * below COE_SMALL it grows.
         */
        private final int COE_BIG = 10, COE_SMALL = 6;

        volatile boolean bPlaying = true, paused;
        long mTick1 = 0, recordingTick = 0;
        AVFrameHead stFrameHead = new AVFrameHead();
        boolean bFirstFrame_video = true;
        int[] out_4para = new int[4];
        byte[] out_bmp565 = new byte[MAX_FRAMEBUF];
        int bmpWidth = 0, bmpHeight = 0, bmpSizeInBytes = 0;
        int NewBmpWidth = 0, NewBmpHeight = 0;
        Bitmap bmpLast = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        ByteBuffer bytBuffer = ByteBuffer.wrap(out_bmp565);
        long m_nFirstTickLocal_video = 0, m_nTick2_video = 0, m_nFirstTimestampDevice_video = 0,
                nLastDevTimeStamp = 0;
        // number of consecutive polls that found the FIFO empty
        int fifoempty_count = 0;
        private boolean isHD = false;
        private boolean H264DecodeSuccess = false;

        /**
         * Decodes one frame with its own buffers and its own codec init/uninit, so the play loop's
         * bitmap and buffer are left untouched. On init or decode failure it returns a blank 640 x
         * 480 bitmap, not null.
         */
        private Bitmap decodeSnapshot(byte[] videoData, int iDataLen) {
            if (null == videoData) {
                return null;
            }

            int[] deparameter = new int[4];
            byte[] out_bmp565 = new byte[MAX_FRAMEBUF];
            ByteBuffer bytBuffer = ByteBuffer.wrap(out_bmp565);
            Bitmap bmpLast = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
            boolean result = true;
            if (H264Codec.InitCodec((byte) 1) < 0) {
                return bmpLast;
            }

            int parseResult = H264Codec.H264Decode(out_bmp565, videoData, iDataLen, deparameter);
            if (parseResult < 0) {
                H264Codec.UninitCodec();
                return bmpLast;
            }
            // Index 0 > 0 marks a decoded picture. A size of 0 or less is accepted, but then
            // nBytes stays 0 and no pixels are copied.
            if (deparameter[0] > 0
                    && (deparameter[2] <= 0 || fitsFrameBuffer(deparameter[2], deparameter[3]))) {
                result = true;
            } else {
                result = false;
            }

            this.H264DecodeSuccess = result;
            if (result) {
                int nOutWidth = deparameter[2];
                int nOutHeight = deparameter[3];
                int nBytes = 0;
                if (nOutWidth > 0 && nOutWidth != 0) {
                    nBytes = nOutWidth * nOutHeight * 2;
                    // The placeholder is recycled before being replaced, so only the returned
                    // bitmap stays live.
                    bmpLast.recycle();
                    bmpLast = Bitmap.createBitmap(nOutWidth, nOutHeight, Bitmap.Config.RGB_565);

                    bytBuffer = ByteBuffer.wrap(out_bmp565, 0, nBytes);
                    updateAVListenerInfo(5112, nOutWidth, nOutHeight);
                }
                bmpLast.copyPixelsFromBuffer(ByteBuffer.wrap(out_bmp565, 0, nBytes));
            } else {
                Log.e(TAG, "Decode snapshot raw data failure....");
            }
            H264Codec.UninitCodec();
            return bmpLast;
        }

        private boolean fitsFrameBuffer(int width, int height) {
            // The long cast keeps width * height * 2 from overflowing int before the compare. For
            // example, 1920 x 1080 gives 4,147,200, which just fits.
            return width > 0 && height > 0 && (long) width * height * 2 <= MAX_FRAMEBUF;
        }

        /**
         * Return the difference of two time stamp
         *
         * @return Return the difference of time stamp
         */
        private long getDiffTimeStamp() {
            long tick1;
            tick1 = stFrameHead.getTimeStamp();

            m_nTick2_video = System.currentTimeMillis();
            // A zero base (first frame, or reset while paused) makes this frame the new reference.
            if (m_nFirstTimestampDevice_video == 0 || m_nFirstTickLocal_video == 0) {
                m_nFirstTimestampDevice_video = tick1;
                m_nFirstTickLocal_video = m_nTick2_video;
            }
            // If either clock goes backwards, the base is re-taken so the difference never spans
            // the jump.
            if (m_nTick2_video < m_nFirstTickLocal_video || tick1 < m_nFirstTimestampDevice_video) {
                m_nFirstTimestampDevice_video = tick1;
                m_nFirstTickLocal_video = m_nTick2_video;
            }

            // On channel 3 a repeated device stamp is moved on by 45 ms, so equal stamps still
            // space frames apart.
            if (m_nAVDataChannel == 3 && tick1 == nLastDevTimeStamp) {
                tick1 += 45;
            }
            nLastDevTimeStamp = tick1;

            long msTimeDelta = tick1 - m_nFirstTimestampDevice_video;
            return msTimeDelta - (m_nTick2_video - m_nFirstTickLocal_video);
        }

        private void myDoVideoData(int handle, byte[] pAVData) {
            DebugName.Debug(DebugName.VIDEO_DISPLAY, "myDoVideoData", "P2PDev", "pAVData=" + pAVData.length);
            int codecID = 0;

            int flag = 0;
            stFrameHead.setData(pAVData, 0);
            codecID = stFrameHead.getCodecID();
            long tick2 = System.currentTimeMillis();
            // Recording status is pushed on the first frame and then at most every 500 ms.
            if ((tick2 - recordingTick > 500) || bFirstFrame_video) {
                recordingTick = tick2;
                updateAVListenerInfo2(5114, 0, stFrameHead.isRemoteRecording());
                sdCardStatus = stFrameHead.isRemoteRecording();
                notifyOnStatusUpdated(5114, getSDCardStatus());
            }

            DebugName.Debug(DebugName.VIDEO_DISPLAY, "myDoVideoData", "P2PDev", "!m_bGetRealPic=" + !m_bGetRealPic + " (tick2-mTick1)>3000=" + ((tick2 - mTick1) > 3000) + " bFirstFrame_video=" + bFirstFrame_video);

            // Online count and picture size are reported on the first frame and then at most every
            // 3 s, but never while grabbing a single picture.
            if (!m_bGetRealPic &&
                    (((tick2 - mTick1) > 3000)
                            || bFirstFrame_video)) {
                mTick1 = tick2;
                updateAVListenerInfo(5111, stFrameHead.getOnlineNum(), m_nConnMode);
                updateAVListenerInfo(5112, bmpWidth, bmpHeight);
                // The height picks the queue depth at which frames start to be dropped: 4 for HD,
                // 10 otherwise.
                isHD = (bmpHeight > 480);
            }

            long timestamp = 0;
            // H.264 only; decoding starts at the first I-frame
            if ((codecID == 3) && (!bFirstFrame_video || stFrameHead.getFlag() == 0)) {
                flag = stFrameHead.getFlag();
                if (bFirstFrame_video) {// 解码打开
                    int initCodecSuc;
                    // Hardware decoding is only used for live viewing: not for single-picture
                    // grabs and not on channel 3.
                    if (!m_bGetRealPic && HwH264Decoder.isUseHardwareDecoer()
                            && (m_nAVDataChannel != 3)) {
                        initHwH264Decoder();
                        initCodecSuc = 1;
                    } else {
                        initCodecSuc = H264Codec.InitCodec((byte) 1);
                    }
                    if (initCodecSuc < 0) {
                        return;
                    }
                    bFirstFrame_video = false;
                }

                // frameIndex counts frames since the last I-frame, wrapping at 20.
                if (flag == 0) {
                    frameIndex = 0;
                } else {
                    frameIndex = (frameIndex + 1) % 20;
                }
                // drop frames when too many are waiting in the FIFO
                boolean tightenSwim = isHD ? m_fifoVideo.getNum() >= 4 : m_fifoVideo.getNum() >= 10;
                if (bNeedDropPFrame && tightenSwim) {
                    // Each branch drops queued frames and then re-derives frameIndex from the
                    // queue length plus the current index, modulo 21.
                    if ((m_fifoVideo.getNum() + frameIndex) % 21 > frameIndex) {
                        // 在渲染线程中丢帧
                        m_fifoVideo.removeRemainCount(2);
                        frameIndex = (m_fifoVideo.getNum() + frameIndex) % 21 - 2;
                    } else if ((m_fifoVideo.getNum() + frameIndex) % 21 == 0) {
                        // 在渲染线程中丢帧
                        m_fifoVideo.removeRemainCount(2);
                        frameIndex = 19;
                    } else {
                        // 通过丢P帧丢到当前渲染线程中的I帧
                        int removeCount = m_fifoVideo.getNum() - (m_fifoVideo.getNum() + frameIndex) % 21;
                        m_fifoVideo.removeRemainCount(removeCount);
                        frameIndex = (m_fifoVideo.getNum() + frameIndex) % 21 - removeCount;
                    }
                }

                int nFrameDataLen = stFrameHead.getDataSize();
                // The first 16 bytes are the frame head. The payload size it declares must fit in
                // the rest of the array.
                if (pAVData.length < 16 || nFrameDataLen > pAVData.length - 16) {
                    return;
                }
                if (stFrameHead.getFlag() == 0) {
                    getIFrame = true;
                }
                // Shifts the payload to offset 0, because both decoders read from the start of the
                // array.
                System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length - 16);
                while (nFrameDataLen > 0) {
                    timestamp = getDiffTimeStamp();
                    int parseResult;
                    // The hardware path consumes the whole payload in one pass (parseResult =
                    // nFrameDataLen), so the loop runs once.
                    if (HwH264Decoder.isUseHardwareDecoer() && (m_nAVDataChannel == 1)) {
                        // In single-picture mode on this path, the I-frame goes through the
                        // software decoder. Stopping is started on a separate thread and this
                        // method returns at once.
                        if (isGetRealPic() && getIFrame) {
                            snapshot = decodeSnapshot(pAVData, nFrameDataLen);
                            new Thread(P2PDev.this::stopGetOnePicFromRealStream).start();
                            updateAVListenerInfo(5210, 0, 0);
                            return;
                        }

                        DebugName.Debug(DebugName.VIDEO_DISPLAY, "CODECID_V_H264", "P2PDev", "getIFrame=" + getIFrame);
                        if (getIFrame) {
                            getDecoder().decodeFrame(Arrays.copyOf(pAVData, nFrameDataLen), stFrameHead.getTimeStamp());
                            smoothStreamControl();

                            int bmpWidth = getDecoder().getWidth();
                            int bmpHeight = getDecoder().getHeight();

                            if (bmpWidth > 0 && bmpHeight > 0) {
                                updateAVListenerInfo(5112, bmpWidth, bmpHeight);
                            }
                            updateAVListenerInfo(5115, 0, getDecoder().getDecodeOutputCount());
                            updateAVListenerVFrame(null);

                            flag = stFrameHead.getFlag();
                        }
                        parseResult = nFrameDataLen;
                    } else {
                        out_4para[0] = handle;

                        parseResult = H264Codec.H264Decode(out_bmp565, pAVData, nFrameDataLen, out_4para);
                        // Also leaves when playback has been stopped, so no more frames are shown
                        // after stopThread().
                        if (parseResult < 0 || !(m_bRunning && bPlaying)) {
                            return;
                        }
                        boolean result = false;
                        if (out_4para[0] > 0
                                && (out_4para[2] <= 0 || fitsFrameBuffer(out_4para[2], out_4para[3]))) {
                            result = true;
                        }
                        H264DecodeSuccess = result;
                        if (result) {
                            NewBmpWidth = out_4para[2];
                            NewBmpHeight = out_4para[3];
                            if (NewBmpWidth > 0) {
                                // A width change reallocates the bitmap. When a size was already
                                // known, the same data is decoded once more first.
                                if (NewBmpWidth != bmpWidth) {
                                    if (bmpWidth != 0) {
                                        H264Codec.H264Decode(out_bmp565, pAVData, nFrameDataLen, out_4para);
                                    }
                                    bmpWidth = NewBmpWidth;
                                    bmpHeight = NewBmpHeight;
                                    // RGB565 uses 2 bytes per pixel, e.g. 1280 x 720 gives
                                    // 1,843,200 bytes.
                                    bmpSizeInBytes = bmpWidth * bmpHeight * 2;

                                    bmpLast = null;
                                    bmpLast = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
                                    bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
                                    frameWidth = bmpWidth;
                                    frameHeight = bmpHeight;
                                    DebugName.Debug(DebugName.VIDEO_DISPLAY, "CODECID_V_H264", "P2PDev", "!m_bGetRealPic=" + !m_bGetRealPic);
                                    if (!m_bGetRealPic) {
                                        updateAVListenerInfo(5112, bmpWidth, bmpHeight);
                                    }
                                }
                            }

                            // 休眠时间校正: wait until the frame is due, ignoring invalid gaps of 3s or more
                            if (!m_bGetRealPic && timestamp < 3000) {
                                // Sleeps in 1 ms steps so a stop is noticed within about a
                                // millisecond. A negative wait skips the loop.
                                for (int i = 0; i < timestamp && m_bRunning && bPlaying; i++) {
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
                            bmpLast.copyPixelsFromBuffer(bytBuffer);

                            // The snapshot is only taken from I-frames on channels other than 3.
                            if ((m_nAVDataChannel != 3) && (stFrameHead.getFlag() == 0)) {
                                snapshot = bmpLast;
                            }

                            if (m_bGetRealPic && getIFrame) {
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        stopGetOnePicFromRealStream();
                                    }
                                }).start();
                                updateAVListenerInfo(5210, 0, 0);
                                return;
                            } else {
                                updateAVListenerVFrame(bmpLast);
                                updateAVListenerInfo(5115, 0, 0);
                            }
                        }
                        smoothStreamControl();
                    }
                    // The decoder may consume only part of the payload. The rest is moved to the
                    // front and decoded next.
                    nFrameDataLen -= parseResult;
                    if (!(m_bRunning && bPlaying)) {
                        break;
                    }
                    if (nFrameDataLen > 0) {
                        System.arraycopy(pAVData, parseResult, pAVData, 0, nFrameDataLen);
                    } else {
                        nFrameDataLen = 0;
                    }
                }
            }
        }

        /**
         * Extra pacing based on the FIFO's FPS figure. Example: FPS 25 and 5 ms spent since the
         * tick gives interval 20, so it sleeps 1000 / 20 = 50 ms. No sleep once the time spent
         * reaches the FPS figure.
         */
        private void smoothStreamControl() {
            if (bStreamFlowControl) {
                if (m_fifoVideo.getFPS() > 0) {
                    int processTime = (int) (System.currentTimeMillis() - m_nTick2_video);
                    int interval = m_fifoVideo.getFPS() - processTime;
                    int sleepTime = interval > 0 ? (1000 / interval) : 0;
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "smoothStreamControl, sleep interrupted exception=" + e.toString());
                        }
                    }
                }
            }
        }

        /**
         * Runs until stopped. It also leaves when channel-3 playback ends, when a single picture
         * is taken, or when waiting for one times out.
         */
        void decodeVideo() {
            getIFrame = false;
            bytBuffer.clear();
            while (m_bRunning && bPlaying) {
                DebugName.Debug(DebugName.VIDEO_DISPLAY, "decodeVideo", "P2PDev", "m_fifoVideo.isEmpty()=" + m_fifoVideo.isEmpty());
                if (m_fifoVideo.isEmpty()) {
                    if (m_bPlaybackEnd && m_nAVDataChannel == 3) {
                        updateAVListenerInfo(5211, 0, 0);
                        break;
                    } else if (!m_bGetRealPic) {
                        // While live viewing, an empty FIFO is polled every 4 ms without a limit.
                        try {
                            Thread.sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        // In single-picture mode, the wait is bounded: 151 polls of 20 ms, roughly
                        // 3 s, then timeout 5214 is reported.
                        if (fifoempty_count <= 150) {
                            ++fifoempty_count;
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            System.out.println("P2PDrv.ThreadPlayVIdeo, Get One Picture Timeout(1.5s)" + " dev_id:" + dev_id1);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    stopGetOnePicFromRealStream();
                                }
                            }).start();
                            updateAVListenerInfo(5214, 0, 0);
                            // out of loop
                            break;
                        }
                    }
                } else {
                    fifoempty_count = 0;
                }

                // 缓冲
                if (m_bPlaybackPause && m_nAVDataChannel == 3) {
                    // Clearing the device base makes the first frame after the pause the new
                    // reference, so the pause time is not waited off or caught up.
                    m_nFirstTimestampDevice_video = 0;
                    try {
                        Thread.sleep(6);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (mTick1 == 0) {
                    mTick1 = System.currentTimeMillis();
                }
                if (recordingTick == 0) {
                    recordingTick = System.currentTimeMillis();
                }

                byte[] videoData = m_fifoVideo.removeHead();
                DebugName.Debug(DebugName.VIDEO_DISPLAY, "decodeVideo", "P2PDev", "videoData!=null?" + (videoData != null) + " bPlaying=" + bPlaying);
                if ((videoData != null) && bPlaying) {
                    myDoVideoData(m_handleSession, videoData);
                }

                // In single-picture mode the loop ends once an I-frame has been handled.
                if (m_bGetRealPic && getIFrame) {
                    break;
                }
            }
            // The hardware decoder is released on every exit path of the loop, and the reference
            // is cleared.
            if (HwH264Decoder.isUseHardwareDecoer()) {
                getDecoder().uninit();
                m_decoder = null;
            }
        }

        @Override
        public void run() {
            super.run();
            decodeVideo();
        }

        /**
         * Must not be called from this thread itself: join() on the current thread never returns.
         * The FIFO is emptied only after the thread has finished, so the thread cannot take more
         * frames while it is being drained.
         */
        public void stopThread() {
            bPlaying = false;
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
            }
            // empty fifo queue
            while (!m_fifoVideo.isEmpty()) {
                m_fifoVideo.removeHead();
            }
        }

        @Override
        public String toString() {

            return ThreadPlayVideo.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
        }

        /**
         * Maps a percent to a coefficient around 1000. Examples: 6 to 10 give 1000; 15 gives 500;
         * 20 or more gives 0; 3 gives 4000.
         */
        int getTimeCoefficient(int percent) {
            int coef = 1000;
            if (percent > COE_BIG) {
                coef = 1000 - ((percent - COE_BIG) * 100);
            } else if (percent < COE_SMALL) {
                coef = 1000 + ((COE_SMALL - percent) * 1000);
            }
            return coef <= 0 ? 0 : coef;
        }
    }


	
	
	private class ThreadRecvIOCtrl extends Thread {

		byte[] pIOData = new byte[5120];
		byte[] pIODataTmp = new byte[5120];
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;

		int nRet = 0;
		int[] arrReadTmp = new int[1];
		volatile boolean bRecvingIO = true;
		AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
		AVIOCtrlHead stIOCtrlHead = new AVIOCtrlHead();

		private int readDataFromRemote(int nSessionHandle, byte nIOChannel,
				byte[] pData, int[] nDataSize, int nWaitTimeOutMs) {

			int nRet = -1;
			int nNeedReadSize = 0;
			int nErrorTimes = 0;

			while (nNeedReadSize < nDataSize[0]) {
				arrReadTmp[0] = (nDataSize[0] - nNeedReadSize);
				nRet = PPPP_APIs.PPPP_Read(nSessionHandle, nIOChannel,
						pIODataTmp, arrReadTmp, nWaitTimeOutMs);
				System.arraycopy(pIODataTmp, 0, pData, nNeedReadSize,
						arrReadTmp[0]);
				nNeedReadSize += arrReadTmp[0];

				if (bRecvingIO) {
					// keep reading on timeout (-3), otherwise stop
					if (nRet == -3) {
						continue;
					}
					break;
				} else {
					if (nRet == 0) {
						nErrorTimes = 0;
					} else
						nErrorTimes++;

					if (nErrorTimes >= 2) {
						nDataSize[0] = -2;
						nRet = -3;
						break;
					}
				}
			}
			return nRet;
		}

		@Override
		public void run() {
			super.run();

			do {

				// read the stream IO head first
				nRecvSize[0] = 4;
				nRet = readDataFromRemote(m_handleSession, (byte) 0, pIOData,
						nRecvSize, 500);
				// session errors: report the lost connection and stop
				if (nRet == -13) {

					m_nConnInfo = 5006;
					updateAVListenerInfo(
							5006, nRet,
							0);
					break;
				} else if (nRet == -12) {

					m_nConnInfo = 5006;
					updateAVListenerInfo(
							5006, nRet,
							0);
					break;
				} else if (nRet == -14) {

					m_nConnInfo = 5006;
					updateAVListenerInfo(
							5006, nRet,
							0);
					break;
				} else if (nRet == -11) {

					m_nConnInfo = 5006;
					updateAVListenerInfo(
							5006, nRet,
							0);
					break;
				}

				if (nRecvSize[0] > 0) {
					pStreamIOHead.setData(pIOData);

					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();
					if (nRecvSize[0] > 5120) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(
								5006,
								nRet, 0);
						break;
					}

					// then the payload announced by the head
					nRet = readDataFromRemote(m_handleSession, (byte) 0,
							pIOData, nRecvSize, 500);
					if (nRet == -13) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(
								5006,
								nRet, 0);
						break;
					} else if (nRet == -12) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(
								5006,
								nRet, 0);
						break;
					} else if (nRet == -14) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(
								5006,
								nRet, 0);
						break;
					} else if (nRet == -11) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(
								5006,
								nRet, 0);
						break;
					}

					if (nRecvSize[0] > 0) {

						if (nRecvSize[0] > 5120) {
							m_nConnInfo = 5006;
							updateAVListenerInfo(
									5006,
									nRet, 0);
							break;
						} else {
							if (nCurStreamIOType == 1) {
								p2pDevOpt.myDoAuth(m_handleSession,
										pIOData);
							} else {
								if (enableAES) {
									int n = decryptPacket(
											nCurStreamIOType,
											pIOData,
											nRecvSize[0]);
									if (n < 0) {
										System.out
												.println("ThreadRecvIOCtrl, DecryptPacket n="
														+ n);
									} else {

										p2pDevOpt.myDoIOCtrl(
												m_handleSession, pIOData);

									}
								} else {

									p2pDevOpt.myDoIOCtrl(
											m_handleSession, pIOData);

								}
							}
						}
					}
				}
			} while (m_bRunning && bRecvingIO);
			try {
				if (m_threadPlayAudio != null) {
					m_threadPlayAudio.bPlaying = false;
				}
				if (m_threadPlayVideo != null) {
					m_threadPlayVideo.bPlaying = false;
				}

				if (m_threadRecvAVData != null) {
					m_threadRecvAVData.bRecving = false;
				}

				if (m_threadDownload != null) {
					m_threadDownload.stopThread();
				}
				if (m_threadDownload != null) {
					m_threadDownload.stopThread();
				}
			} catch (NullPointerException e) {

			}
		}

		public void stopThread() {
			bRecvingIO = false;
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			} catch (NullPointerException e) {

			}

		}

		@Override
		public String toString() {
			return ThreadRecvIOCtrl.class.getSimpleName() + "@"
					+ Integer.toHexString(hashCode());
		}

	}



    private class ThreadRecvAVData extends Thread {
        protected long totalReceiveByte = 0;
        long nExitTick0 = System.currentTimeMillis();
        protected long avgBps = 0;
        volatile boolean bRecving = false;
        byte[] pAVData = new byte[524288];
        byte[] pAVDataTmp = new byte[524288];
        int[] arrReadTmp = new int[1];
        int[] nRecvSize = new int[1];
        int nCurStreamIOType = 0;
        int nRet = 0;
        AVStreamIOHead pStreamIOHead = new AVStreamIOHead();

        private int readDataFromRemote(int SID, byte CHID,
                                       byte[] pBuf, int[] szBufSize, int timeout) {
            int errAMKCount = 0;
            int errTimeoutCount = 0;
            int nRet = -1;
            int nCount = 0;
            int size = 0;
            while (size < szBufSize[0]) {
                arrReadTmp[0] = szBufSize[0] - size;

                nRet = PPPP_APIs.PPPP_Read(SID, CHID, pAVDataTmp, arrReadTmp, timeout);
                try {
                    System.arraycopy(pAVDataTmp, 0, pBuf, size, arrReadTmp[0]);
                } catch (Exception e) {
                    Log.e(TAG, "ThreadRecvAVData readDataFromRemote(): out of buffer size!");
                    break;
                }
                size += arrReadTmp[0];

                if (bRecving) {
                    // -3: read timed out
                    if (nRet == -3) {
                        if (m_bPlaybackEnd){
                            if (errTimeoutCount < 3) {
                                errTimeoutCount++;
                            } else {
                                Log.d(TAG, "readDataFromRemote(): timeout");
                                nRecvSize[0] = -1;
                                break;
                            }
                        }

                        if (m_nAVDataChannel == 1) {
                            if (m_threadPlayVideo != null && m_threadPlayVideo.paused) {
                                errAMKCount = 0;
                            }

                            if (errAMKCount >= 10) {
                                updateAVListenerInfo(5213, 0, 0);
                                errAMKCount = 0;
                            }
                            errAMKCount++;
                        }
                        continue;
                    } else if (nRet < 0) {
                        Log.w(TAG, "ThreadRecvAVData, readDataFromRemote nRet=" + nRet);
                    }

                    totalReceiveByte += arrReadTmp[0];
                    break;
                } else {
                    if (nRet == 0) {
                        nCount = 0;
                    } else {
                        nCount++;
                    }

                    if (nCount >= 2) {
                        nRecvSize[0] = -2;
                        nRet = -3;
                        break;
                    }
                }
            }
            return nRet;
        }

        private void unpackVideoPackageAndNotify(AVFrameHead pAVFrameHead) {
            System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length - 16);
            m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0] - 16);

            if (getVideoSubName().equals(".avi")) {
                Ex_IOCTRLPlayRecordResp pPlayRecordResp = new Ex_IOCTRLPlayRecordResp(pAVFrameHead.getPercentage(), m_fifoFile.getTotalReceiveByte());
                updateRecvIOCtrl(8, pPlayRecordResp.getByte());
            }
        }

        protected long getAvgBps() {
            return avgBps;
        }

        @Override
        public void run() {
            super.run();
            Log.d(TAG, this + " start.");

            AVFrameHead pAVFrameHead = new AVFrameHead();
            android.os.Process.setThreadPriority(-8);
            bRecving = true;

            while (m_bRunning) {
                if (m_nAVDataChannel == 3 && bRecving)
                    if (m_fifoVideo.getNum() >= 50) {
                        try {
                            Thread.sleep(45L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                // stream I/O header
                nRecvSize[0] = 4;
                nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
                if (nRecvSize[0] == -1) {
                    break;
                } else if (nRet == -13) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(5006, nRet, 0);
                    Log.w(TAG, this + " ERROR_PPPP_SESSION_CLOSED_TIMEOUT! nRet=" + nRet + ", " + m_devID);
                    break;
                } else if (nRet == -12) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(5006, nRet, 0);
                    Log.w(TAG, this + " ERROR_PPPP_SESSION_CLOSED_REMOTE! nRet=" + nRet + ", " + m_devID);
                    break;
                } else if (nRet == -14) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(5006, nRet, 0);
                    Log.w(TAG, this + " ERROR_PPPP_SESSION_CLOSED_CALLED! nRet=" + nRet + ", " + m_devID);
                    break;
                } else if (nRet == -11) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(5006, nRet, 0);
                    Log.w(TAG, this + " ERROR_PPPP_INVALID_SESSION_HANDLE! nRet=" + nRet + ", " + m_devID);
                    break;
                } else if (nRet < 0) {
                    Log.w(TAG, this + " Un-handle! nRet=" + nRet + ", " + m_devID);
                }

                if (nRecvSize[0] > 0) {
                    pStreamIOHead.setData(pAVData);

                    nCurStreamIOType = pStreamIOHead.getStreamIOType();
                    nRecvSize[0] = pStreamIOHead.getDataSize();

                    long nTiming0 = System.currentTimeMillis();
                    nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
                    long nTiming1 = System.currentTimeMillis();
                    if (nRecvSize[0] == -1) {
                        break;
                    } else if (nRet == -13) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(5006, nRet, 0);
                        Log.w(TAG, this + " ERROR_PPPP_SESSION_CLOSED_TIMEOUT! nRet=" + nRet + ", " + m_devID);
                        break;
                    } else if (nRet == -12) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(5006, nRet, 0);
                        Log.w(TAG, this + " ERROR_PPPP_SESSION_CLOSED_REMOTE! nRet=" + nRet + ", " + m_devID);
                        break;
                    } else if (nRet == -14) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(5006, nRet, 0);
                        Log.w(TAG, this + " ERROR_PPPP_SESSION_CLOSED_CALLED! nRet=" + nRet + ", " + m_devID);
                        break;
                    } else if (nRet == -11) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(5006, nRet, 0);
                        Log.w(TAG, this + " ERROR_PPPP_INVALID_SESSION_HANDLE! nRet=" + nRet + ", " + m_devID);
                        break;
                    } else if (nRet < 0) {
                        Log.w(TAG, this + " Un-handle! nRet=" + nRet + ", " + m_devID);
                    }

                    if (nRecvSize[0] <= 0 || !m_bRunning || !bRecving) {
                        Log.w(TAG, this + " nRecvSize=" + nRecvSize[0] + ", m_bRunning=" + m_bRunning + ", bRecving=" + bRecving);
                    } else {
                        long nTimeSpan = nTiming1 - nTiming0;
                        if (nTimeSpan > 0) {
                            int nRate = (int) (1000L * nRecvSize[0] / nTimeSpan);
                            avgBps = avgBps > 0 && nRate > 0 ? (avgBps + nRate) / 2 : nRate > 0 ? nRate : avgBps;
                        }
                        if (enableAES)
                            decryptPacket(nCurStreamIOType, pAVData, nRecvSize[0]);

                        if (nRecvSize[0] > pAVData.length) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006, nRet, 0);
                            Log.e(TAG, this + " out of buffer! nRecvSize=" + nRecvSize[0] + "(>" + pAVData.length + "), nCurStreamIOType=" + nCurStreamIOType);
                            break;
                        }

                        if (nCurStreamIOType == 3) {
                            if (m_SoundOn) {
                                m_fifoAudio.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
                            }
                        } else if (nCurStreamIOType == 2) {
                            pAVFrameHead.setData(pAVData, 0);

                            if (m_nAVDataChannel == 1) {
                                m_fifoVideo.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);

                                // a single real picture only needs one frame with flag 0
                                if (isGetRealPic()) {
                                    if (pAVFrameHead.getFlag() == 0)
                                        break;
                                }
                            } else if (m_nAVDataChannel == 3) {
                                if (getVideoSubName().equals(".mp4")) {
                                    unpackVideoPackageAndNotify(pAVFrameHead);
                                } else {
                                    m_fifoVideo.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
                                }
                            }
                        } else if (nCurStreamIOType == 5) {
                            pAVFrameHead.setData(pAVData, 0);
                            unpackVideoPackageAndNotify(pAVFrameHead);
                        } else {
                            Log.w(TAG, this + " receive unknow stream I/O type => " + nCurStreamIOType);
                        }
                    }
                } else {
                    Log.w(TAG, this + " nRecvSize=" + nRecvSize[0]);
                }

                if (!bRecving) {
                    if (nRet < 0) {
                        int[] pWriteSize = new int[1];
                        int[] pReadSize = new int[1];
                        int nErrorCode = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, pWriteSize, pReadSize);
                        Log.w(TAG, this + " PPPP_Check_Buffer ReadSize=" + pReadSize[0] + ", ret=" + nErrorCode);
                        break;
                    } else {
                        long nExitTickSpan = System.currentTimeMillis() - nExitTick0;
                        Log.w(TAG, this + " m_nAVDataChannel=" + m_nAVDataChannel + ", nExitTickSpan=" + nExitTickSpan);
                        if (m_nAVDataChannel == 1) {
                            if (nExitTickSpan < 8000) {
                                continue;
                            } else {
                                break;
                            }
                        } else if (m_nAVDataChannel == 3) {
                            if (nExitTickSpan < 3500) {
                                continue;
                            } else {
                                break;
                            }
                        } else if (m_nAVDataChannel == 4) {
                            if (nExitTickSpan >= 8000) {
                                PPPP_APIs.PPPP_ForceClose(m_handleSession);
                            }
                            continue;
                        } else {
                            break;
                        }
                    }
                }
            }

            m_threadRecvAVData = null;

            try {
                if (!m_bGetRealPic && m_nAVDataChannel != 4) {
                    if (m_threadPlayAudio != null) {
                        m_threadPlayAudio.bPlaying = false;
                    }

                    if (m_threadPlayVideo != null) {
                        m_threadPlayVideo.bPlaying = false;
                    }

                    if (null != m_threadDownload) {
                        if (getVideoSubName().equals(".mp4"))
                            m_threadDownload.stopThread();
                    }
                } else {
                    if (null != m_threadDownload) m_threadDownload.stopThread();
                }
            } catch (NullPointerException e) {
            }

            Log.d(TAG, this + " exit.");
        }

        public void stopThread() {
            Log.d(TAG, "ThreadRecvAVData stopThread(): " + this + " @ " + dev_id1);
            bRecving = false;
            nExitTick0 = System.currentTimeMillis();

            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
            }

            clearChannel(0xA);
        }

        @Override
        public String toString() {
            return ThreadRecvAVData.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
        }
    }



    /**
     * Waits for the device's authorization answer, then starts the receive and playback threads
     * and sends start requests for the channel in m_nAVDataChannel.
     */
    private class ThreadStartAV extends Thread {
        boolean bStarting = true;
        boolean videoAutoStart = true;
        int resolution = 0;
        boolean bAudio = false;
        int mConsumedRVDPAudioNotification = 0;
        /**
         * This constructor leaves videoAutoStart true. The others leave resolution at 0.
         */
        ThreadStartAV( int resolution, boolean bAudio, int mConsumedRVDPAudioNotification) {
            this.resolution = resolution;
            this.bAudio = bAudio;
            this.mConsumedRVDPAudioNotification = mConsumedRVDPAudioNotification;
        }

        @Override
        public void run() {
            super.run();
            m_bStartAV = true;
            int nCount = 0;
            // Waits at most 1000 * 10 ms = 10 s. The count advances only while no session is open.
            // The wait ends early when the network is unavailable (5002 is reported), when the
            // device has answered, or when m_nConnInfo is in 5002..5005.
            while(bStarting) {//wait auth success
                if(!ms_bNetworkAvailable){
                    P2PDev.this.updateAVListenerInfo(5002, 0, 0);
                    break;
                }else if(m_bAuthRespFromDev){
                    break;
                }else if(m_handleSession >= 0){
                    // session is open: keep polling for the auth response without sleeping or counting
                    continue;
                }else if(m_nConnInfo > 5001 && m_nConnInfo <= 5005){
                    P2PDev.this.updateAVListenerInfo(m_nConnInfo, 0, 0);
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                nCount++;
                if(nCount >= 1000) {
                    break;
                }
            }
            // Receive and playback threads are created only when authorized. Otherwise 5001 is
            // reported if a session exists, and 5005 if none does.
            if(isAuthorized()){//create receive and playback threads
                synchronized (this) {
                    if(m_threadRecvAVData == null){
                        m_threadRecvAVData = new ThreadRecvAVData();
                        m_threadRecvAVData.start();
                    }

                    // Channel 1 starts audio playback only when bAudio is set. Channel 3 with
                    // ".avi" always starts both players.
                    if(m_nAVDataChannel == 1){
                        if(m_threadPlayVideo == null){
                            m_fifoVideo.removeAll();
                            m_threadPlayVideo = new ThreadPlayVideo();
                            m_threadPlayVideo.start();
                        }
                        if(m_threadPlayAudio == null){
                            if(bAudio) {
                                m_fifoAudio.removeAll();
                                m_threadPlayAudio = new ThreadPlayAudio();
                                m_threadPlayAudio.start();
                            }
                        }
                    }else if(m_nAVDataChannel == 3 && getVideoSubName().equals(".avi")){
                        if(m_threadPlayVideo == null){
                            m_fifoVideo.removeAll();
                            m_threadPlayVideo = new ThreadPlayVideo();
                            m_threadPlayVideo.start();
                        }
                        if(m_threadPlayAudio == null){
                            m_fifoAudio.removeAll();
                            m_threadPlayAudio = new ThreadPlayAudio();
                            m_threadPlayAudio.start();
                        }
                    }

                }
                // Start requests go out for channel 1 or for a model below 4. When both video and
                // audio are sent, a 10 ms gap separates them.
                if(m_nAVDataChannel == 1 || mParam.getModel() < 4) {
                    if(videoAutoStart) {
                        p2pDevOpt.startVideo(resolution, mConsumedRVDPAudioNotification);
                    }
                    if(bAudio) {
                        if(videoAutoStart) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                        p2pDevOpt.startAudio();
                    }
                }

                if(m_nAVDataChannel == 3){
                    // The FIFO is cleared every 3 s until one 3 s pause passes with nothing
                    // queued, so this step always takes at least 3 s.
                    if(getVideoSubName().equals(".mp4")){
                        // drain the file FIFO until no more stale data arrives
                        while (true) {
                            Log.v("hsc", "m_fifoVideo.getNum() = " + m_fifoFile.getNum());
                            m_fifoFile.removeAll();
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (m_fifoFile == null || m_fifoFile.isEmpty()) {
                                break;
                            }
                        }
                    }
                    // The playback request is sent for channel 3 whatever the file extension.
                    sendIOCtrl_playback(0);
                }

                if(m_nAVDataChannel == 4){
                    sendIOCtrl_download(16);
                }

            }else{
                if(m_handleSession >= 0){
                    m_nConnInfo = 5001;
                }else{
                    m_nConnInfo = 5005;
                }
                P2PDev.this.updateAVListenerInfo(m_nConnInfo, 0, 0);
            }
            m_bStartAV = true;
            m_threadStartAV = null;
        }

        /**
         * This blocks the caller until run() returns, which can include the file FIFO drain.
         */
        public void stopThread(){
            bStarting = false;
            try{
                if(this.isAlive()){
                    try {
                        this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }catch(NullPointerException e){
                //do nothing
            }
        }

        @Override
        public String toString() {
            return ThreadStartAV.class.getSimpleName() + '@' + Integer.toHexString(this.hashCode());
        }

        ThreadStartAV(boolean videoAutoStart, boolean bAudio) {
            this.videoAutoStart = videoAutoStart;
            this.bAudio = bAudio;
        }

        ThreadStartAV(boolean videoAutoStart, boolean bAudio, int mConsumedRVDPAudioNotification) {
            this.videoAutoStart = videoAutoStart;
            this.bAudio = bAudio;
            this.mConsumedRVDPAudioNotification = mConsumedRVDPAudioNotification;
        }
    }

    /**
     * Opens a session with m_devID, retries failures with back-off, and idles while the session
     * stays open.
     */
    private class ThreadConnect extends Thread {
        public volatile boolean bManuReconnect = false;
        private boolean bRunningThread = true;
        private final static int TIMEOUT = 10;

        /**
         * This only ends the outer loop after the current round. The inner waits end on
         * m_bRunning.
         */
        public void stopThread(){
            this.bRunningThread = false;
        }

        @Override
        public void run() {
            super.run();
            m_bRunning = true;
            int nConTime = 0;
            do{
                p2pDevOpt.myDoConnectBeforeCheck();
                int nRet = 0;
                // While a session is open the loop only idles, 200 * 25 ms = 5 s per round. It
                // leaves early when stopped or when the device answered without authorizing.
                if(m_handleSession >= 0){
                    for(int i = 0; i < 200 && m_bRunning; i++) {
                        try {
                            Thread.sleep(25);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(!m_bRunning){
                        break;
                    }else if(m_bAuthRespFromDev && !isAuthorized()){//device answered but denied authorization
                        break;
                    }
                }else{
                    // Camera parameters and authorization status are reset before every new
                    // connect attempt, and 5001 is reported.
                    resetCameraParameters();
                    resetAuthorizeStatus();
                    m_nConnInfo = 5001;
                    P2PDev.this.updateAVListenerInfo(m_nConnInfo, 0, 0);
                    if(!m_bRunning){
                        break;
                    }else if(mWaitTime_ms > 0){
                        try{
                            int nTotalWaitTime = 0;
                            while (m_bRunning && !bManuReconnect) {
                                // The wait runs in slices of at most 25 ms so that stopping or
                                // bManuReconnect is noticed quickly. For example, with
                                // mWaitTime_ms = 60 it sleeps 25, 25, then 10 ms, and stops when
                                // the counted total reaches 75.
                                int nSubWaitTime = mWaitTime_ms - nTotalWaitTime;
                                if(nSubWaitTime > 25){
                                    Thread.sleep(25);
                                }else if(nSubWaitTime > 0){
                                    Thread.sleep(nSubWaitTime);
                                }
                                nTotalWaitTime += 25;
                                if(nTotalWaitTime >= mWaitTime_ms){
                                    break;
                                }
                            }
                            if (bManuReconnect) {
                                bManuReconnect = false;
                                nConTime = 0;
                                // skip connecting in this round and start over
                                continue;
                            }else{
                                // The delay is cleared only after it ran to completion, so later
                                // rounds connect without waiting.
                                mWaitTime_ms = 0;
                            }
                        }catch(InterruptedException e1){
                            e1.printStackTrace();
                        }
                    }
                    if(!m_bRunning){
                        break;
                    }
                    m_handleSession = PPPP_APIs.PPPP_Connect(m_devID, (byte)1, 0);
                    // m_bRunning is checked again after the connect call returns, so a stop
                    // requested meanwhile does not go on to check or use the session.
                    if(!m_bRunning){
                        break;
                    }
                    nConTime ++;
                    if(m_handleSession < 0){
                        boolean bNeedBreak = false;
                        // A result of -4 or -8 reports 5003 and ends the connect loop. Any other
                        // negative result reports 5005 and retries after the back-off.
                        if(m_handleSession == -4 || m_handleSession == -8){
                            m_nConnInfo = 5003;
                            bNeedBreak = true;
                        }else{
                            m_nConnInfo = 5005;
                            bNeedBreak = false;
                        }
                        P2PDev.this.updateAVListenerInfo(m_nConnInfo, P2PDev.this.m_handleSession, 0);
                        if(m_bRunning && !bNeedBreak){

                            // Back-off between failed connects is 10 * TIMEOUT slices of 25 ms,
                            // which is 2500 ms. After every third consecutive failure it becomes
                            // 10 * 40 slices, which is 10000 ms. Setting bManuReconnect cuts the
                            // wait short and resets the failure count.
                            int nTimeOutChange = TIMEOUT;
                            if(nConTime >= 3){
                                nConTime = 0;
                                nTimeOutChange = 40;
                            }

                            for(int i = 0; i < 10 * nTimeOutChange && m_bRunning; i++) {
                                if(bManuReconnect) {
                                    bManuReconnect = false;
                                    nConTime = 0;
                                    break;
                                }
                                try {
                                    Thread.sleep(25);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(m_bRunning){
                                continue;
                            }
                        }
                        break;
                    }
                    st_PPPP_Session st = new st_PPPP_Session();
                    nRet = PPPP_APIs.PPPP_Check(m_handleSession, st);
                    // m_nConnMode changes only when PPPP_Check returns 0. Otherwise it keeps the
                    // value from an earlier session.
                    if (nRet == 0)
                        m_nConnMode = st.getMode();
                    if(!m_bRunning){
                        break;
                    }else {
                        synchronized (this) {
                            // The IO control receiver is created once and kept across reconnects.
                            if (m_threadRecvIOCtrl == null) {
                                m_threadRecvIOCtrl = new ThreadRecvIOCtrl();
                                m_threadRecvIOCtrl.start();
                            }
                        }
                    }
                    p2pDevOpt.myDoConnectAfterConnected();
                    nConTime = 0;
                }
            }while(bRunningThread);
            m_threadConnect = null;
        }
    }
}
