/*
 * Wraps one MediaCodec AVC decoder whose output goes straight to a Surface. init configures and
 * starts it, decodeFrame pushes one compressed frame in and drains every ready output buffer to
 * the screen, and uninit stops and releases it. These three methods are synchronized on the
 * instance, so a decode cannot run while the codec is being replaced. Width and height start at
 * the init values and follow the output format the decoder reports. The output count grows by one
 * for each rendered frame. The static flag is shared by all instances.
 */
package com.lorsatec.sdk.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Hardware H.264 decoding: a MediaCodec "video/avc" decoder that renders each frame it is fed onto
 * the Surface given to init. The static switch chooses it over the software decoder for live view.
 */
public class HwH264Decoder {
    private static final String TAG = "HwH264Decoder";
    private static final long TIMEOUT_US = 10000;
    private static volatile boolean useHardwareDecoder = false;

    private MediaCodec codec = null;
    private int width = 0;
    private int height = 0;
    private int decodeOutputCount = 0;

    public static boolean isUseHardwareDecoer() {
        return useHardwareDecoder;
    }

    public static void setHardwareDecode(boolean enable) {
        useHardwareDecoder = enable;
    }

    public synchronized boolean init(Surface surface, int width, int height) {
        // Releasing any earlier codec first means calling init again, for example with a new
        // surface or size, does not leave the old codec running.
        uninit();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // With a surface configured, output buffers carry no readable pixels, and frames
            // appear only through releaseOutputBuffer with render set to true.
            codec.configure(format, surface, null, 0);
            codec.start();
            this.width = width;
            this.height = height;
            decodeOutputCount = 0;
            return true;
        } catch (Exception e) {
            Log.w(TAG, "init: " + e);
            // A failure partway, such as in configure after the codec was created, still leaves a
            // codec; uninit releases it and sets codec to null, so decodeFrame then returns at
            // once.
            uninit();
            return false;
        }
    }

    /**
     * Queues one access unit (the whole array) and renders every frame that is ready.
     */
    public synchronized void decodeFrame(byte[] data, long timeStampMs) {
        if (codec == null) {
            return;
        }
        try {
            // Waits up to 10 ms for a free input buffer; when none frees in time, this frame is
            // dropped and only the output drain runs.
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer input = codec.getInputBuffer(inIndex);
                input.clear();
                // If data is larger than the buffer, put throws BufferOverflowException; the catch
                // below logs it and the frame is lost.
                input.put(data);
                // MediaCodec expects microseconds, so a time stamp of 40 ms is queued as 40000.
                codec.queueInputBuffer(inIndex, 0, data.length, timeStampMs * 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex;
            // A timeout of 0 polls without waiting, so the loop drains only what is already ready.
            // Other negative codes, such as a buffers-changed notice, are skipped and polling
            // continues.
            while ((outIndex = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                } else if (outIndex >= 0) {
                    codec.releaseOutputBuffer(outIndex, true);
                    decodeOutputCount++;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "decodeFrame: " + e);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDecodeOutputCount() {
        return decodeOutputCount;
    }

    public synchronized void uninit() {
        if (codec != null) {
            try {
                // stop can throw when the codec is in an error state; release still runs
                // afterwards, and the field is cleared.
                codec.stop();
            } catch (Exception e) {
                Log.w(TAG, "uninit: " + e);
            }
            codec.release();
            codec = null;
        }
    }
}
