package com.lorsatec.sdk.p2p.device;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.decoder.util.AESCodec;
import com.decoder.util.H264Codec;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.lorsatec.sdk.p2p.device.features.Features;
import com.lorsatec.sdk.p2p.device.io.DeviceInfo;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.st_PPPP_Session;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

@SuppressWarnings("all")
public class P2PDev {

	/**
	 * The identity hash keeps log lines from different instances apart.
	 */
	private final String TAG = P2PDev.class.getSimpleName()
			+ "@"
			+ Integer.toHexString(hashCode());

	// 儲存檔案的根目錄
	private static String rootFolderPath;
	private static final String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record";

	protected volatile boolean m_bGetRealPic = false;

	// 是否处于实时视频、音频的监控状态中
	protected volatile boolean m_bEnterLiveView = false;

	// 设备的录像文件是否下载完毕
	protected volatile boolean m_bDownloadEnd = false;

	// 是否完成密钥回执的校验
	protected volatile boolean m_bSessionKeyOk = false;

	// 是否收到设备的验证回执
	protected volatile boolean m_bAuthRespFromDev = false;

	// 获取得到的device ID
	protected String dev_id1 = "";

	protected String m_devID = "";

	// PPPP 连线的 session handle，-1 表示未连线
	protected int m_handleSession = -1;

	protected int m_nConnInfo = 5 * 1000;

	// PPPP_Initialize 是否成功
	private static boolean ppppInitialized = false;

	// read AV data 的channel，default is 1
	protected byte m_nAVDataChannel = 1;

	protected Handler handler;

	// AV Session 的密钥值
	protected byte[] m_bytSessionKey = new byte[32];

	// 設備的名稱
	protected String cam_name = "";

	// 是否正在监控中
	protected boolean m_bStartAV = false;

	// device type
	protected String deviceType = null;

	// 主板 firmware version in int
	protected int mcuVersionInt = 0;

	protected int batteryMode = -1;

	// 音訊播放是否已初始化
	protected boolean m_bInitAudio = false;
	protected AudioTrack m_AudioTrack = null;

	// 電子郵件設置
	protected boolean m_bEmailAlert = false;

	protected boolean m_bManuRecStatus = false;

	protected boolean m_bEventNotify = false;

	protected int m_bAutoDelRec = 0;

	// SoftAP
	protected boolean m_bSoftAP = false;

	// 是否允许取用 wifi ctrl 的参数
	protected boolean m_bWifiCtrl = false;

	// 音訊資料的緩衝
	protected FIFO m_fifoAudio = new FIFO();

	// 視訊資料的緩衝
	protected FIFO m_fifoVideo = new FIFO();

	// 檔案資料的緩衝
	protected FIFO m_fifoFile = new FIFO();

	/**
	 * This has no limit until enableDisconnectInBackground sets a number of seconds.
	 */
	protected int disconnectTimeInSec = Integer.MAX_VALUE;

	// 自定義的參數
	public ModelHelperSDK mParam = new ModelHelperSDK();

	protected HwH264Decoder m_decoder = null;

	// 本類別需要使用的Thread方法
	protected ThreadDownload m_threadDownload = null;

	protected boolean bArmedReceived = false;

	private String packageName = null;

	private ActivityManager activityManager = null;

	private ThreadRecvAVData m_threadRecvAVData = null;

	private HandlerThread handlerThread = new HandlerThread("HandlerThread");

	private LinkedList<P2PListener> p2pListenerList = new LinkedList<>();

	private static final String EXTERNAL_STORAGE_ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static final String[] OV_PREFIX_LIST = new String[]{
			"CO",
			"DO"
	};

	protected static boolean ms_bNetworkAvailable = false;

	protected DeviceInfo deviceInfo;
	protected Features features;

	protected P2PDevBaseOpt p2pDevOpt;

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

		if (failCount == readCount) {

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

}
