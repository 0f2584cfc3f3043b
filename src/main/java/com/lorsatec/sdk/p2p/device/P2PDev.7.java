package com.lorsatec.sdk.p2p.device;
import android.net.http.AndroidHttpClient;
import android.util.Log;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.p2p.pppp_api.PPPP_APIs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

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

public class P2PDev{
	private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
	protected int frameNumber;
	protected int photoNumber;

	protected volatile boolean m_bGetRealPic = false;
	protected volatile boolean m_finalVideoData = false;
	protected volatile boolean enableAES = true;

	protected volatile boolean m_bRunning = false;
	protected int m_nCurCamIndex = -1;
	protected int m_nConnInfo = 5000;
	protected int m_handleSession = -1;
	protected long m_playbackUTCTime = 0L;

	protected FIFO m_fifoAudio = new FIFO();
	protected FIFO m_fifoVideo = new FIFO();
	protected FIFO m_fifoFile = new FIFO();

	protected byte m_nAVDataChannel = 1;
	protected String dev_id1 = "";
	protected String m_devID = "";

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
			httpPost = new HttpPost("https://apigw.cloud.example/cgi-bin/wakeup.cgi");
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
				ins.close();
			}catch(Exception e){
				e.printStackTrace();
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

	protected ThreadIntercom m_threadIntercom = null;
	protected ThreadSensorCamDownload m_threadSensorCamDownload = null;

	private ThreadStartAV m_threadStartAV = null;
	protected P2PDevBaseOpt p2pDevOpt;


}
