/*
 * Normalises raw device-ID bytes into three hyphen-separated groups and checks IDs against that
 * shape and against resource lists. isValidDeviceId formats the ID and needs 4, 6 and 5 characters
 * in the three groups. isAllowedDeviceId adds a sample list, a block list and an allow list
 * checked on the raw string. The context is read from MainApplication.getInstance when a validator
 * is constructed, so it should be created after the application's onCreate.
 */
package com.velvalia.main;

import android.content.Context;

import com.velvalia.app02hd.R;

public class DeviceIdValidator {
    private Context appContext = MainApplication.getInstance();

    /**
     * Reads ASCII up to a zero byte or the array's end, upper-cases letters and skips hyphens, and
     * stops at any other byte. A '-' is added at each switch between letters and digits; for
     * example, "abcd123456efghi" becomes "ABCD-123456-EFGHI". Because letters are assumed at the
     * start, an ID that begins with a digit gets a leading '-'.
     */
    public String formatDeviceId(byte[] raw) {
        if (raw == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer("");
        boolean inLetters = true;
        for (int i = 0; i < raw.length && raw[i] != 0; i++) {
            if (raw[i] < 48 || raw[i] > 57) {
                if (raw[i] >= 97 && raw[i] <= 122) {
                    if (!inLetters) {
                        stringBuffer.append('-');
                        inLetters = true;
                    }
                    stringBuffer.append((char) ((raw[i] - 97) + 65));
                } else if (raw[i] >= 65 && raw[i] <= 90) {
                    if (!inLetters) {
                        stringBuffer.append('-');
                        inLetters = true;
                    }
                    stringBuffer.append((char) raw[i]);
                } else if (raw[i] != 45) {
                    break;
                }
            } else {
                if (inLetters) {
                    stringBuffer.append('-');
                    inLetters = false;
                }
                stringBuffer.append((char) raw[i]);
            }
        }
        return stringBuffer.toString();
    }

    public boolean isAllowedDeviceId(String str) {
        if (!isValidDeviceId(str)) {
            return false;
        }
        // Indexes refer to the raw string, not the formatted one. A sample entry allows the ID if
        // it matches characters 2–3 or 0–3, and this is checked before the block list.
        for (String str2 : this.appContext.getResources().getStringArray(R.array.camera_did_sample_list)) {
            if (str.subSequence(2, 4).equals(str2)) {
                return true;
            }
            if (str.subSequence(0, 4).equals(str2)) {
                return true;
            }
        }
        for (String str3 : this.appContext.getResources().getStringArray(R.array.camera_did_black_list)) {
            if (str.substring(2, 4).equals(str3)) {
                return false;
            }
        }
        String[] stringArray = this.appContext.getResources().getStringArray(R.array.camera_did_white_list);
        // An empty allow list allows every ID that passed the earlier checks; otherwise characters
        // 2–3 must match one of its entries.
        if (stringArray.length == 0) {
            return true;
        }
        for (String str4 : stringArray) {
            if (str.substring(2, 4).equals(str4)) {
                return true;
            }
        }
        return false;
    }

    public boolean isValidDeviceId(String str) {
        if (str == null || str.length() < 15) {
            return false;
        }
        // An ID with a leading digit, or with a fourth group, splits into other than three parts
        // and is rejected.
        String[] parts = formatDeviceId(str.getBytes()).split("-");
        if (parts == null || parts.length != 3 || parts[0].length() != 4 || parts[1].length() != 6 || parts[2].length() != 5) {
            return false;
        }
        return true;
    }
}
