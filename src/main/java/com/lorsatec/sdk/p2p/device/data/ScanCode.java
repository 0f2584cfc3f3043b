/*
 * Splits a scanned code string into a device ID and an optional model, separated by a comma. The
 * parse runs once in the constructor, and the getters return the stored results.
 */
package com.lorsatec.sdk.p2p.device.data;

public class ScanCode {
    private static final String SPLIT_MARK = ",";
    private String code;

    private String devId;

    private String model;

    public ScanCode(String code) {
        this.code = code;
        parseCode(code);
    }

    private void parseCode(String code) {
        // For null or empty input, devId and model both stay null while code keeps the raw value.
        if (code == null || code.isEmpty()) {
            return;
        }

        //判断是否有多部分
        if (code.contains(SPLIT_MARK)) {
            // Only the first two parts are used, so "ABC, X1, extra" gives devId "ABC" and model
            // "X1". split drops trailing empty parts, so "ABC," yields one part and model stays
            // null.
            String[] parts = code.split(SPLIT_MARK);
            devId = parts[0].trim();
            if (parts.length > 1) {
                model = parts[1].trim();
            }
        } else {
            devId = code.trim();
        }
    }

    public String getDevId() {
        return devId;
    }

    public String getModel() {
        return model;
    }

    public String getCode() {
        return code;
    }
}
