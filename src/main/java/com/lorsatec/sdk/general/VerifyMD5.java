/*
 * Hashes a file in 8 KB blocks with MD5, formats the 16-byte digest as 32 lowercase hex characters
 * and compares that with the expected sum. Spaces around the expected sum are ignored, and any
 * read or digest error is logged and gives false.
 */
package com.lorsatec.sdk.general;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a downloaded file against the MD5 published for it.
 */
public class VerifyMD5 {

    /**
     * True when the file's MD5 equals md5Hex (case ignored); a missing sum or file gives false.
     */
    public static boolean checkMD5(String md5Hex, File file) {
        if (md5Hex == null || file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps a leading zero, so byte 0x0A gives "0a" and every byte takes exactly
                // two characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString().equalsIgnoreCase(md5Hex.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
