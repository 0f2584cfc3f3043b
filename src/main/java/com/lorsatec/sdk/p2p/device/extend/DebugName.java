/*
 * Per-feature debug switches that gate Android debug logging. Each constant carries a log tag and
 * an on/off flag fixed at construction. The static Debug overloads all funnel into the
 * five-argument form. That form logs only when the constant's flag is true and the caller's
 * useLongLog argument is also true.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

public enum DebugName {
    APPLICATION("APPLICATION", false),
    ACTIVITY_LIFE_CYCLE("ACTIVITY_LIFE_CYCLE", true),
    PUSH_NOTIFICATION("PUSH_NOTIFICATION", true),
    AUTO_LOGIN("AUTO_LOGIN", false),
    CONNECT_INFO("CONNECT_INFO", false),
    DETECT_MODE("DETECT_MODE", false),
    DID_VALID("DID_VALID", false),
    EXTERNAL_WIFI_ON_OFF("EXTERNAL_WIFI_ON_OFF", false),
    EXTENSION_DOORBELL("EXTENSION_DOORBELL", false),
    FOUR_QUADS("FOUR_QUADS", true),
    GDPR_ANNOUNCEMENT("GDPR_ANNOUNCEMENT", false),
    GPL_Announcement("GPL_ANNOUNCEMENT", false),
    HW_DECODE("HW_DECODE", false),
    INTERCOM("INTERCOM", false),
    LONG_CLICK_TO_CENTER("LONG_CLICK_TO_CENTER", false),
    MELODY_SETTING("MELODY_SETTING", false),
    LIGHTING("LIGHTING", false),
    WKLIGHTING("WKLIGHTING", false),
    LIGHT_SWITCH("LIGHT_SWITCH", false),
    NOTIFICATION_SETTING("NOTIFICATION_SETTING", false),
    SECURITY_DISABLE("SECURITY_DISABLE", false),
    SENSOR_QUANT("SENSOR_QUANT", false),
    SENSOR_INFO("SENSOR_INFO", false),
    SENSITIVITY_SETTING("SENSITIVITY_SETTING", false),
    SIREN("SIREN", false),
    TIMESTAMP("TIMESTAMP", false),
    QUICK_ACTION("QUICK_ACTION", false),
    RESOLUTION("RESOLUTION", false),
    VIDEO_DISPLAY("VIDEO_DISPLAY",false),
    WIZARD("WIZARD",false),
    ;

    /*
        mDebugStatus[Variable name] : debug status.

        mDebugStatus
            true = show debug log message
            false = do not show debug log message
    */

    private String mDebugName;
    private boolean mDebugStatus;
    /**
     * The flag is set only here and no setter exists, so turning a feature's logs on or off means
     * editing its constant's second argument.
     */
    private DebugName(String mDebugName, Boolean mDebugStatus) {
        this.mDebugName = mDebugName;
        this.mDebugStatus = mDebugStatus;
    }
    /**
     * Passes an empty log string, so the message is just "methodName/className " with a trailing
     * space.
     */
    public static void Debug(final DebugName debugName , String methodName , String className) {
        Debug(debugName , methodName , className , "");
    }
    private String getDebugName() {
        return mDebugName;
    }
    private boolean getDebugStatus() {
        return mDebugStatus;
    }
    /**
     * Defaults useLongLog to true, so only the constant's own flag decides whether anything is
     * logged.
     */
    public static void Debug(final DebugName debugName , String methodName , String className , String logString) {
        Debug(debugName , methodName , className , logString , true);
    }
    public static void Debug(final DebugName debugName , String methodName , String className , String logString , boolean useLongLog) {
        // For example, FOUR_QUADS (true) logs with useLongLog true, while AUTO_LOGIN (false) never
        // logs whatever the caller passes.
        if (debugName.getDebugStatus() && useLongLog) {
            // The tag is the constant's stored string, not its enum name, so GPL_Announcement logs
            // under "GPL_ANNOUNCEMENT".
            Log.d( debugName.getDebugName() , methodName + "/" + className + " " + logString);
        }
    }
}
