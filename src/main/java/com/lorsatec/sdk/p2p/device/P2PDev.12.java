package com.lorsatec.sdk.p2p.device;

import android.util.Log;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.st_PPPP_Session;

public class P2PDev {
    public ModelHelperSDK mParam = new ModelHelperSDK();


    protected P2PDevBaseOpt p2pDevOpt;
    protected volatile boolean m_bAuthRespFromDev = false;
    protected volatile boolean m_bRunning = false;
    protected int m_nConnInfo = 5000;
    protected int m_nConnMode = -1;
    protected int mWaitTime_ms = 0;
    protected int m_handleSession = -1;
    protected FIFO m_fifoAudio = new FIFO();
    protected FIFO m_fifoVideo = new FIFO();
    protected FIFO m_fifoFile = new FIFO();
    protected byte m_nAVDataChannel = 1;
    protected static boolean ms_bNetworkAvailable = false;
    protected String m_devID = "";
    protected boolean m_bStartAV = false;
    protected ThreadPlayAudio m_threadPlayAudio = null;
    protected ThreadPlayVideo m_threadPlayVideo = null;

    private ThreadConnect m_threadConnect = null;
    private ThreadStartAV m_threadStartAV = null;
    private ThreadRecvAVData m_threadRecvAVData = null;
    private ThreadRecvIOCtrl m_threadRecvIOCtrl = null;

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
