package com.lorsatec.sdk.p2p.device;

import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.p2p.pppp_api.PPPP_APIs;

public class P2PDev{
	
	protected volatile boolean enableAES = true;
	
	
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
	
	protected P2PDevBaseOpt p2pDevOpt;
	protected volatile boolean m_bRunning = false;
	

	
	protected int m_nConnInfo = 5000;
	protected int m_handleSession = -1;
	
	protected ThreadDownload m_threadDownload = null;
	protected ThreadPlayAudio m_threadPlayAudio = null;
	protected ThreadPlayVideo m_threadPlayVideo = null;
	private ThreadRecvAVData m_threadRecvAVData = null;

}
