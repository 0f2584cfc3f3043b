/*
 * Turns a push-notification Bundle into a serialisable message for display. The constructor parses
 * the bundle once. It finds the device id in the message text or the did key, looks up the
 * device's system name in the local database, builds the display text, and reads the remaining
 * keys with defaults. The getters only return the stored values.
 */
package com.velvalia.main;

import android.content.Context;
import android.os.Bundle;

import com.lorsatec.sdk.database.DatabaseHelper;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushMessage implements Serializable {
    private String displayText;
    private String deviceType;
    private String deviceId;
    private  String systemName;
    private String eventType;
    private int camIndex;
    private long sentTime;

    public PushMessage(Context context, Bundle bundle) {
        parseBundle(context, bundle);
    }

    private void parseBundle(Context context, Bundle bundle) {
        String msg = bundle.getString("msg", "no message");
        deviceId = extractDeviceId(msg);
        // Falls back to the did key when the text holds no recognisable id; with neither, deviceId
        // is an empty string.
        if((deviceId == null) || deviceId.isEmpty()){
            deviceId = bundle.getString("did", "");
        }

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // A failed lookup is printed and leaves systemName null, which selects the raw message
        // below; the helper is closed either way.
        try {
            systemName = databaseHelper.querySystemName(deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        databaseHelper.close();

        if(systemName != null) {
            // Strips the id from the text so the display text shows the system name in its place.
            String strippedMsg = msg.replaceAll(deviceId, "");
            displayText = systemName +" - " + strippedMsg;
        } else {
            displayText = msg;
        }
        deviceType = bundle.getString("device_type", "unknown camera");

        String camIndexText = bundle.getString("cam_index", "0");
        // A non-numeric cam_index makes parseInt throw NumberFormatException out of the
        // constructor.
        camIndex = Integer.parseInt(camIndexText);

        eventType = bundle.getString("event_type", "0");
        sentTime = bundle.getLong("google.sent_time", -1);
    }

   private String extractDeviceId(String msg) {
        if ((msg == null) || (msg.length() < 17)) {
            // 格式错误
        } else {
            // 正规表达示匹配 DeviceId
            // 格式: XXXX-YYYYYY-ZZZZZ
            // X = A~Z, a~z, 共4个
            // Y = 0~9, 共6个
            // Z = A~Z, a~z, 共5个
            Pattern pattern = java.util.regex.Pattern.compile("[a-zA-Z]{4}-[0-9]{6}-[a-zA-Z]{5}");
            Matcher matcher = pattern.matcher(msg);
            if (matcher.find()) {
                // The pattern always matches exactly 17 characters (4 + 1 + 6 + 1 + 5), so this
                // substring is the matched id; shorter messages cannot hold one and are rejected
                // above.
                return msg.substring(matcher.start(), matcher.start()+17);
            } else {
                // 正规表达式匹配后没找到下一个 Did
            }
        }
        return null;
    }

    public int getCamIndex() {
        return camIndex;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public String getSystemName() {
        return this.systemName;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public String getEventType() {
        return eventType;
    }
    public String getDisplayText() {
        return displayText;
    }
    public long getSentTime() {
        return sentTime==-1?0:sentTime;
    }
}
