package com.lorsatec.sdk.p2p.device;
import android.util.Log;

import com.decoder.util.AESCodec;
import com.lorsatec.sdk.general.Base64;
import com.lorsatec.sdk.general.DebugLog;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorChimeRingtone;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLFwUpgrade;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetCloudServiceReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetCloudSnReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.util.Arrays;

public class P2PDev{
	/**
	 * The identity hash separates log lines from different device instances.
	 */
	private final String TAG = P2PDev.class.getSimpleName()+"@"+Integer.toHexString(hashCode());
	/**
	 * Static and shared, so setAec on one device changes echo cancellation for every instance.
	 */
	private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();
	
	protected volatile boolean m_bEnterLiveView = false;

	protected volatile boolean enableAES = true;
	protected int m_nCurCamIndex = -1;
	protected int m_handleSession = -1;
	protected long m_playbackUTCTime = 0;
	protected byte m_nAVDataChannel = 1;
	protected String cam_name = "";
	protected String dev_id1 = "";
	protected boolean m_bEmailAlert = false;
	protected boolean m_bEventNotify = false;
	protected boolean m_bManuRecStatus = false;
	protected int m_bAutoDelRec = 0;
	protected boolean m_bEmailWithJPEG = false;
	protected boolean m_bSoftAP = false;
	protected boolean m_bWifiCtrl = false;

	protected P2PDevBaseOpt p2pDevOpt;
	public ModelHelperSDK mParam = new ModelHelperSDK();
	protected ThreadIntercom m_threadIntercom = null;



	float intercomAmp = -1;
	private int audioOutputMode = 0;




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


}
