package com.lorsatec.sdk.p2p.device;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;
import android.util.Log;
import com.decoder.util.AdpcmCodec;
import com.decoder.util.ImaAdpcmCodec;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import java.util.Arrays;

public class P2PDev {
    private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();
    protected volatile boolean m_bPlaybackPause = false;
    protected volatile boolean m_bRunning = false;
    protected int m_handleSession = -1;
    protected FIFO m_fifoAudio = new FIFO();
    protected byte m_nAVDataChannel = 1;
    protected boolean dropAudioData = false;
    protected AudioTrack m_AudioTrack = null;
    public ModelHelperSDK mParam = new ModelHelperSDK();
    protected ThreadIntercom m_threadIntercom = null;
    float intercomAmp = -1;
    private int audioOutputMode = 0;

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
                    System.arraycopy(pBuffer, i * ADPCM_ENCODE_BYTE_SIZE, pBuffer, 0,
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


}
