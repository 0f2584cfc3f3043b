/*
 * Replaces the native ADPCM decoder (libADPCMCodec, reached through JNI in the original): IMA ADPCM
 * to 16-bit little-endian PCM, two samples a byte, low nibble first. The predictor and step index
 * carry over from call to call; resetDecoder sets them from the values that the device sends in the
 * audio frame head.
 */
package com.decoder.util;

public class AdpcmCodec {

    static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

    static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
            1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
            7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
            24623, 27086, 29794, 32767};

    private static int predicted = 0;
    private static int index = 0;

    public static synchronized void resetDecoder(int preSample, int stepIndex) {
        predicted = (short) preSample;
        index = Math.max(0, Math.min(88, stepIndex));
    }

    /** Decodes len bytes of in into out (4 bytes of PCM a byte); returns the PCM bytes written. */
    public static synchronized int decode(byte[] in, int len, byte[] out) {
        int o = 0;
        for (int i = 0; i < len && o + 4 <= out.length; i++) {
            for (int shift = 0; shift <= 4; shift += 4) {
                int sample = decodeNibble((in[i] >> shift) & 0x0F);
                out[o++] = (byte) sample;
                out[o++] = (byte) (sample >> 8);
            }
        }
        return o;
    }

    private static int decodeNibble(int nibble) {
        int step = STEP_TABLE[index];
        int diff = step >> 3;
        if ((nibble & 4) != 0) diff += step;
        if ((nibble & 2) != 0) diff += step >> 1;
        if ((nibble & 1) != 0) diff += step >> 2;
        predicted += (nibble & 8) != 0 ? -diff : diff;
        predicted = Math.max(-32768, Math.min(32767, predicted));
        index = Math.max(0, Math.min(88, index + INDEX_TABLE[nibble]));
        return predicted;
    }
}
