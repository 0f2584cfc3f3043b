package com.lorsatec.sdk.p2p.device;

import android.graphics.Bitmap;
import android.util.Log;
import com.decoder.util.H264Codec;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import java.nio.ByteBuffer;

public class P2PDev {
    protected int sdCardStatus;
    private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
    protected volatile boolean m_bGetRealPic = false;
    protected volatile boolean m_bPlaybackPause = false;
    protected volatile boolean m_bPlaybackEnd = false;
    protected volatile boolean m_bRunning = false;
    protected int frameIndex = 0;
    protected int m_nConnMode = -1;
    protected int m_handleSession = -1;
    protected int frameWidth = 0;
    protected int frameHeight = 0;
    protected FIFO m_fifoVideo = new FIFO();
    private boolean bStreamFlowControl = true;
    protected byte m_nAVDataChannel = 1;
    protected String dev_id1 = "";
    protected Bitmap snapshot = null;
    protected boolean bNeedDropPFrame = false;
    protected boolean getIFrame = false;
    protected HwH264Decoder m_decoder = null;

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
                            getDecoder().decodeFrame(pAVData, stFrameHead.getTimeStamp());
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

}
