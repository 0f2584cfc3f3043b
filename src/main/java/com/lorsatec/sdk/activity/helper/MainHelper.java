/*
 * Wraps an activity for the camera list. It keeps one Ex_IOCTRL_ArmSetting per P2PDev in a map and
 * reads or writes the quad slot through DatabaseHelper. For push, regGCM waits for the Firebase
 * token, gathers every stored device id and hands them to ServerUtilities with this phone's
 * identifier. That identifier is ANDROID_ID when present, otherwise the Wi-Fi MAC. Database and
 * token work happens on the calling thread.
 */
package com.lorsatec.sdk.activity.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorsatec.sdk.R;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.push.ServerUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The camera list's helper: each device's arm setting, the quad view slot saved with each camera
 * row, and the registration of this phone with the push server.
 */
public class MainHelper {

    private static final String TAG = "MainHelper";
    private static final String SDK_VERSION_NAME = "1.0.0";

    private final Activity activity;
    /**
     * Read and written only inside the synchronized getter, and never cleared, so each device
     * keeps one arm setting object for as long as this helper lives.
     */
    private final Map<P2PDev, Ex_IOCTRL_ArmSetting> armSettings = new HashMap<>();

    public MainHelper(Activity activity) {
        this.activity = activity;
    }

    public String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    /** The arm setting kept for this device, made on first use. */
    public synchronized Ex_IOCTRL_ArmSetting getEx_IOCTRL_ArmSetting(P2PDev device) {
        // Synchronized so two callers asking for the same device get one shared object rather than
        // two.
        Ex_IOCTRL_ArmSetting armSetting = armSettings.get(device);
        if (armSetting == null) {
            armSetting = new Ex_IOCTRL_ArmSetting(device);
            armSettings.put(device, armSetting);
        }
        return armSetting;
    }

    /** Stores the device's arm setting reply. */
    public void setArmSettingStatus(Ex_IOCTRL_ArmSetting armSetting, byte[] data) {
        armSetting.setData(data);
    }

    /** Asks the device for its arm setting; the reply comes as IO control 189. */
    public void getArmSettingStatus(Ex_IOCTRL_ArmSetting armSetting) {
        armSetting.getArmSettingStatus();
    }

    public boolean isArmEnable(Ex_IOCTRL_ArmSetting armSetting) {
        return armSetting.isArmEnable();
    }

    /** Whether the list shows the device's arm state, by the same rule as the live view. */
    public boolean isShowArmFunction(P2PDev device) {
        // Builds a new LiveViewHelper on each call and passes it the arm support type from the
        // cfg_int_arm_support_type resource.
        return new LiveViewHelper(activity, device)
                .isShowArmFunction(activity.getResources().getInteger(R.integer.cfg_int_arm_support_type));
    }

    /** The quad view slot (0-3) saved for the camera with this device id, or -1 for none. */
    public int getFourQuadIndex(String did) {
        DatabaseHelper database = new DatabaseHelper(activity);
        // try-with-resources closes the cursor before the finally block closes the database, even
        // when reading throws.
        try (Cursor cursor = database.loadSpecificDivice(did)) {
            // No matching row gives -1. A missing column makes getColumnIndexOrThrow throw.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("four_quad_index")) : -1;
        } finally {
            database.close();
        }
    }

    /** Saves slot (-1 for none) with the camera row dbId, which holds device id did. */
    public void saveFourQuadIndexStatus(String did, int slot, int dbId) {
        ContentValues values = new ContentValues();
        values.put("four_quad_index", slot);
        try {
            // A failed update is only logged together with the device id; the caller is not told.
            DatabaseHelper.update(activity, "TabCameras", values, dbId);
        } catch (Exception e) {
            Log.w(TAG, "saveFourQuadIndexStatus " + did + ": " + e);
        }
    }

    /**
     * The kind of identifier that push registration sends for this phone: "android_id", or
     * "wifi_mac" when only the Wi-Fi MAC address is known; null when there is neither.
     */
    public String getUniqueIdType() {
        // Checks in the same order as getUniqueId, so the reported type always matches the
        // identifier that is sent.
        if (getAndroidId() != null) {
            return "android_id";
        }
        return getWifiMac() != null ? "wifi_mac" : null;
    }

    private String getUniqueId() {
        String id = getAndroidId();
        return id != null ? id : getWifiMac();
    }

    private String getAndroidId() {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is treated the same as none.
        return id == null || id.isEmpty() ? null : id;
    }

    @SuppressWarnings("deprecation")
    private String getWifiMac() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each null check stops a missing Wi-Fi service or missing connection info from throwing;
        // an empty address also counts as none.
        String mac = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null || mac.isEmpty() ? null : mac;
    }

    /**
     * Registers this phone's push token with the push server at serverUrl and maps every camera
     * in the list to it (ServerUtilities keeps the answers). Blocks; run it off the main thread.
     */
    public void regGCM(String serverUrl) {
        String token;
        try {
            // Blocks for up to 30 seconds. A timeout, a failed task or an interruption all end up
            // in the catch, and nothing is registered.
            token = Tasks.await(FirebaseMessaging.getInstance().getToken(), 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "regGCM: no push token: " + e);
            return;
        }
        List<String> dids = new ArrayList<>();
        DatabaseHelper database = new DatabaseHelper(activity);
        try (Cursor cursor = database.loadAll()) {
            while (cursor.moveToNext()) {
                // Column 2 of each row from loadAll is decoded through DatabaseHelper.decodeString
                // before it is collected.
                dids.add(DatabaseHelper.decodeString(cursor.getString(2)));
            }
        } finally {
            database.close();
        }
        // The identifier may be null when neither ANDROID_ID nor a MAC address is known.
        ServerUtilities.getInstance().register(serverUrl, token, getUniqueId(), dids);
    }
}
