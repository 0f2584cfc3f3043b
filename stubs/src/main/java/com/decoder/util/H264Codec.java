/*
 * Replaces the native H.264 decoder (libH264Codec, reached through JNI in the original) by handing
 * on to the pure-Java decoder of org.jcodec:jcodec. H264Decode takes an Annex B stream (start codes,
 * SPS and PPS before the first IDR frame) and writes the picture as RGB565, two bytes a pixel, low
 * byte first (what Bitmap.copyPixelsFromBuffer reads for RGB_565). One decoder is kept for each
 * handle that the caller passes in params[0].
 */
package com.decoder.util;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H264Codec {

    /* the largest picture that the callers' RGB565 buffer holds: 2592 x 1600 bytes */
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1088;

    private static final Map<Integer, Decoder> decoders = new ConcurrentHashMap<>();

    private static final class Decoder {
        final H264Decoder h264 = new H264Decoder();
        final byte[][] planes = Picture.create(MAX_WIDTH, MAX_HEIGHT, ColorSpace.YUV420J).getData();
        Picture rgb;
    }

    public static int InitCodec(byte type) {
        return 0;
    }

    public static int UninitCodec() {
        decoders.clear();
        return 0;
    }

    public static int H264CleanAllBuf() {
        decoders.clear();
        return 0;
    }

    /**
     * Decodes len bytes of in. On return params[0] is 1 when a picture was written to outRgb565 and
     * 0 when not, params[2] and params[3] its width and height. Returns the bytes consumed (all of
     * them), or -1 when the data can't be decoded.
     */
    public static int H264Decode(byte[] outRgb565, byte[] in, int len, int[] params) {
        Decoder decoder = decoders.computeIfAbsent(params[0], key -> new Decoder());
        params[0] = 0;
        Picture picture;
        try {
            synchronized (decoder) {
                picture = decoder.h264.decodeFrame(ByteBuffer.wrap(in, 0, len), decoder.planes);
                if (picture == null) return len;
                int width = picture.getCroppedWidth();
                int height = picture.getCroppedHeight();
                if ((long) width * height * 2 > outRgb565.length) return -1;
                if (decoder.rgb == null || decoder.rgb.getWidth() != picture.getWidth()
                        || decoder.rgb.getHeight() != picture.getHeight()) {
                    decoder.rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
                }
                Transform transform = ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB);
                transform.transform(picture, decoder.rgb);
                toRgb565(decoder.rgb.getPlaneData(0), decoder.rgb.getWidth(), width, height, outRgb565);
                params[0] = 1;
                params[2] = width;
                params[3] = height;
            }
        } catch (RuntimeException e) {
            return -1;
        }
        return len;
    }

    /* jcodec keeps samples as signed bytes (value - 128), three a pixel in R, G, B order */
    private static void toRgb565(byte[] rgb, int stride, int width, int height, byte[] out) {
        int o = 0;
        for (int y = 0; y < height; y++) {
            int p = y * stride * 3;
            for (int x = 0; x < width; x++, p += 3) {
                int r = rgb[p] + 128;
                int g = rgb[p + 1] + 128;
                int b = rgb[p + 2] + 128;
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                out[o++] = (byte) pixel;
                out[o++] = (byte) (pixel >> 8);
            }
        }
    }
}
