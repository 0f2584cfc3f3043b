package com.lorsatec.sdk.p2p.device;

import android.util.Log;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.pppp_api.PPPP_APIs;

public class P2PDev {
    private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    protected volatile boolean m_bGetRealPic = false;
    protected volatile boolean m_bPlaybackEnd = false;
    protected volatile boolean m_SoundOn = true;
    protected volatile boolean enableAES = true;
    protected volatile boolean m_bRunning = false;

    protected int m_nConnInfo = 5000;
    protected int m_handleSession = -1;

    protected FIFO m_fifoAudio = new FIFO();
    protected FIFO m_fifoVideo = new FIFO();
    protected FIFO m_fifoFile = new FIFO();

    protected byte m_nAVDataChannel = 1;
    protected String dev_id1 = "";
    protected String m_devID = "";

    protected ThreadDownload m_threadDownload = null;
    protected ThreadPlayAudio m_threadPlayAudio = null;
    protected ThreadPlayVideo m_threadPlayVideo = null;
    private ThreadRecvAVData m_threadRecvAVData = null;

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

            while (bRecving && m_bRunning) {
                if (m_nAVDataChannel == 3)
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
                            int nRate = (int) (1000 / nTimeSpan * nRecvSize[0]);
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
}
