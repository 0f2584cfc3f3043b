/*
 * Replaces the native AES codec (libAESCodec, reached through JNI in the original) with the JDK's
 * javax.crypto. AES in ECB mode on whole 16-byte blocks, no padding. The key is the first
 * keyBits/8 bytes of key[0..keyLen), zero-filled when keyLen is shorter (the callers pass the view
 * password, a session key or a slice of the device ID).
 */
package com.decoder.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCodec {

    public static int AES_Init() {
        return 0;
    }

    public static int AES_Deinit() {
        return 0;
    }

    /** Encrypts the whole blocks of in[0..inLen) into out; returns the bytes written, or -1. */
    public static int AES_Encrypt(int keyBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
        return run(Cipher.ENCRYPT_MODE, keyBits, in, inLen, key, keyLen, out);
    }

    /** Decrypts the whole blocks of in[0..inLen) into out; returns the bytes written, or -1. */
    public static int AES_Decrypt(int keyBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
        return run(Cipher.DECRYPT_MODE, keyBits, in, inLen, key, keyLen, out);
    }

    private static int run(int mode, int keyBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
        int length = Math.min(inLen, in.length) / 16 * 16;
        if (key == null || length <= 0 || out.length < length
                || (keyBits != 128 && keyBits != 192 && keyBits != 256)) {
            return -1;
        }
        byte[] keyBytes = Arrays.copyOf(Arrays.copyOf(key, Math.max(0, Math.min(keyLen, key.length))), keyBits / 8);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(in, 0, length, out, 0);
        } catch (Exception e) {
            return -1;
        }
    }
}
