package com.lorsatec.sdk.p2p.device;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvRelayTrigger;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.util.Arrays;
import java.util.LinkedList;

public class P2PDev {
	private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();
   
	protected static boolean ms_bNetworkAvailable = false;

	public ModelHelperSDK mParam = new ModelHelperSDK();
	protected Handler handler;
	
	protected P2PDevBaseOpt p2pDevOpt;

	protected volatile boolean m_bGetRealPic = false;
	
    protected volatile boolean m_bPlaybackPause = false;
    protected volatile boolean m_bPlaybackEnd = false;
    protected volatile boolean m_SoundOn = true;
    protected volatile boolean m_bRunning = false;
    protected int sdCardStatus;
    protected int photoNumber;

    protected int m_nCurCamIndex = -1;
    protected int mWaitTime_ms = 0;
	
	protected int m_handleSession = -1;
	
	protected int frameNumber = 0;
	
	protected long _id = 0;
	protected long m_playbackUTCTime = 0;
	protected FIFO m_fifoAudio = new FIFO();
	protected FIFO m_fifoVideo = new FIFO();
	protected FIFO m_fifoFile = new FIFO();
	protected byte m_nAVDataChannel = 1;

	protected String view_pwd = ""; // The password you used to view the device.
	
	protected String strModelOfDevInfo = "";
	protected String m_devID = "";
	protected String deviceType = null;
	protected String loginAdminPassword = null;
	protected Bitmap snapshot = null;
	
	protected boolean bNeedDropPFrame = false;
	
	protected boolean m_bStartAV = false;
	protected boolean ms_bWaitApConnected = false; // if true, it means the AP model is waiting app to connect it.
   
	protected ThreadDownload m_threadDownload = null;
    protected ThreadIntercom m_threadIntercom = null;
    protected ThreadPlayAudio m_threadPlayAudio = null;
    protected ThreadPlayVideo m_threadPlayVideo = null;
    protected ThreadSensorCamDownload m_threadSensorCamDownload = null;
    
	protected final LinkedList<IAVListener> m_avListener = new LinkedList<>();
	protected final LinkedList<IRecvIOCtrlListener> m_recvIOCtrlListener = new LinkedList<>();

	private Surface displaySurface = null;

	private ThreadConnect m_threadConnect = null;
	private ThreadStartAV m_threadStartAV = null;
	private ThreadRecvAVData m_threadRecvAVData = null;
	private ThreadRecvIOCtrl m_threadRecvIOCtrl = null;

    //audio
    float intercomAmp = -1;
    private int audioOutputMode = 0;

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

}
