/*
 * Replaces the native IMA ADPCM encoder (libImaAdpcm, reached through JNI in the original): 16-bit
 * little-endian PCM to IMA ADPCM, two samples a byte, low nibble first (what AdpcmCodec decodes).
 * The predictor and step index carry over from call to call until initEncoder starts again.
 */
package com.decoder.util;

public class ImaAdpcmCodec {

    private static int predicted = 0;
    private static int index = 0;
    /* a sample left from an odd count, waiting for its partner nibble (-1: none) */
    private static int pendingNibble = -1;

    public static synchronized int initEncoder() {
        predicted = 0;
        index = 0;
        pendingNibble = -1;
        return 0;
    }

    public static synchronized int deinitEncoder() {
        return initEncoder();
    }

    /**
     * Encodes the len bytes of pcm into out. sizes[0] is set to the ADPCM bytes written and
     * sizes[1] to the PCM bytes left unencoded (an odd trailing byte, or what didn't fit in out).
     * Returns sizes[0].
     */
    public static synchronized int encode(byte[] pcm, int len, byte[] out, int[] sizes) {
        int written = 0;
        int pos = 0;
        while (pos + 2 <= len && (pendingNibble < 0 || written < out.length)) {
            int sample = (short) ((pcm[pos] & 0xFF) | (pcm[pos + 1] << 8));
            int nibble = encodeSample(sample);
            pos += 2;
            if (pendingNibble < 0) {
                pendingNibble = nibble;
            } else {
                out[written++] = (byte) (pendingNibble | (nibble << 4));
                pendingNibble = -1;
            }
        }
        sizes[0] = written;
        sizes[1] = len - pos;
        return written;
    }

    private static int encodeSample(int sample) {
        int step = AdpcmCodec.STEP_TABLE[index];
        int diff = sample - predicted;
        int nibble = 0;
        if (diff < 0) {
            nibble = 8;
            diff = -diff;
        }
        int delta = step >> 3;
        if (diff >= step) {
            nibble |= 4;
            diff -= step;
            delta += step;
        }
        if (diff >= step >> 1) {
            nibble |= 2;
            diff -= step >> 1;
            delta += step >> 1;
        }
        if (diff >= step >> 2) {
            nibble |= 1;
            delta += step >> 2;
        }
        predicted += (nibble & 8) != 0 ? -delta : delta;
        predicted = Math.max(-32768, Math.min(32767, predicted));
        index = Math.max(0, Math.min(88, index + AdpcmCodec.INDEX_TABLE[nibble]));
        return nibble;
    }
}
