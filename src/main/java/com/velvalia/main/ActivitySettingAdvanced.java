/*
 * Connects the advanced-setting fragments with one camera over the event bus. onCommand takes the
 * fragments' commands, which are events without a code, and splits them: rows go to onSettingRow,
 * which records the pending ValueSetting or row type and opens a waiting dialog before asking the
 * camera, and all other commands go to onPayloadCommand. Camera replies reach onRecvIOCtrlData,
 * pass through the main-looper handler to onCameraReply, which first ends any pending value row
 * and then posts results with postResult. Cloud storage answers come through getCloudStorageStatus
 * instead, and the firmware path runs through OTAManager and FirmwareCheckListener, which calls
 * back into the package-visible methods.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.advancedsetting.AdvancedSettingLandscapeFragment;
import app.device.info.DeviceInfoOV;
import app.device.info.PasswordChangeInfo;
import app.event.CommandEvent;
import app.event.PayloadCommandEvent;
import app.event.SimpleCommandEvent;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMultiDeviceGetNewFwInfo;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorCamDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_SWifiAp;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraList;
import com.lorsatec.sdk.p2p.device.io.ControlType;
import com.lorsatec.sdk.p2p.device.ovseries.OTAManager;
import com.velvalia.app02hd.R;
import com.velvalia.schedule.ActivitySchedule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The advanced settings of one camera (extra "P2PDev_index", a position in ActivityMain.devices),
 * opened from the edit-camera screen. It hosts the advanced-setting fragments, runs the commands
 * they post on the event bus through SettingAdvancedHelper and the camera, and posts each answer
 * back as a result: the command's type, a code (0 done, 1 more to come or found, below 0 refused)
 * and what the camera reported. It also opens the timestamp, schedule and hub sub-camera screens.
 *
 * The camera answers each IO control request with the next type (request n, reply n + 1); a
 * setting that is changed is asked for again, so what the screen shows is what the camera keeps.
 */
public class ActivitySettingAdvanced extends Activity implements IRecvIOCtrlListener,
        SettingAdvancedHelper.OnSettingAdvancedHelperListener, AdvancedSettingListener, AdvancedSettingCallback {
    private static final String TAG = ActivitySettingAdvanced.class.getSimpleName();

    /**
     * Read by FirmwareCheckListener and the classes of its LAN search.
     */
    P2PDev device;
    /**
     * The firmware version the camera reported in its device information; null until then.
     */
    String deviceFwVersion;
    CustomDialog confirmDialog;

    /**
     * Passed on unchanged to the timestamp, schedule and sub-camera screens, so they all work on
     * the same ActivityMain.devices entry.
     */
    private int deviceIndex = -1;
    private SettingAdvancedHelper helper;
    /**
     * Created once in onCreate; checkFirmware calls its onClick when the server's version file is
     * in.
     */
    private FirmwareCheckListener firmwareCheckListener;
    /**
     * Created only by checkFirmware, so downloadFirmwareImage and updateFirmware need a firmware
     * check to have run first.
     */
    private OTAManager otaManager;
    /**
     * The value row being read or changed, and whether the reply ends a change (true) or a read.
     */
    private ValueSetting pendingSetting;
    private boolean pendingChange;
    /**
     * itemDialog covers a read and valueDialog covers a change; each is set back to null when
     * dismissed.
     */
    private AdvancedSettingItemDialog itemDialog;
    private AdvancedSettingValueDialog valueDialog;
    /**
     * The row that only shows values and waits for the next device information (reply 6), or -1.
     */
    private int infoRowType = -1;
    /**
     * The motion sensitivity the camera last reported above 0; switching motion on sends it.
     */
    private int motionSensitivity = 50;
    /**
     * Held from the request until the reply, and stored only if the camera accepts it.
     */
    private String newSecurityCode;
    /**
     * The cloud storage replies still due (parameters and deadline), and whether they end a change.
     */
    private int cloudReplies;
    private boolean cloudChange;
    /**
     * Kept so the index tapped in the network dialog finds the access point it stands for.
     */
    private List<Ex_SWifiAp> wifiAps;
    /**
     * Written by readFirmwareImageName and sent to the camera once downloadFirmwareImage succeeds.
     */
    private String firmwareImageName;

    /**
     * Replies from the camera arrive on its receive thread and are handled here, on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // The message's what is the reply type and its obj the reply bytes, as set in
            // onRecvIOCtrlData.
            onCameraReply(message.what, (byte[]) message.obj);
        }
    };

    /**
     * The value rows of the list (SimpleCommandEvent types): their choices, the request that
     * changes the camera, and the one that reads it back.
     */
    private abstract class ValueSetting {
        final int titleResId;
        final int choicesResId;
        /**
         * The reply type that ends a read or change of this row; onCameraReply compares every
         * reply with it.
         */
        final int replyType;

        ValueSetting(int titleResId, int choicesResId, int replyType) {
            this.titleResId = titleResId;
            this.choicesResId = choicesResId;
            this.replyType = replyType;
        }

        /**
         * position is an index into the choices array named by choicesResId.
         */
        abstract void send(int position);

        /**
         * Asks the camera for the current value; its answer arrives as replyType.
         */
        abstract void fetch();

        /**
         * The position the camera reports in its reply, or -1 when the reply holds none.
         */
        abstract int read(byte[] data);
    }

    /**
     * Doorbell ringtone and volume, and the three relays, live in the device information of the
     * camera (reply 6).
     */
    private abstract class DeviceInfoSetting extends ValueSetting {
        DeviceInfoSetting(int titleResId, int choicesResId) {
            super(titleResId, choicesResId, ControlType.GET_DEVINFO_RESP);
        }

        @Override
        void fetch() {
            device.fetchDeviceInfo();
        }

        @Override
        int read(byte[] data) {
            Ex_IOCTRLSensorCamDeviceInfoResp info = new Ex_IOCTRLSensorCamDeviceInfoResp();
            // The reply is parsed from offset 0, so the whole payload is the device information.
            info.setData(data, 0);
            return read(info);
        }

        abstract int read(Ex_IOCTRLSensorCamDeviceInfoResp info);
    }

    /**
     * A relay's trigger duration: positions 0, 1, 2 are the camera's codes 1, 3 and 5 (DeviceInfoOV
     * maps 3 to 1, 5 to 2 and any other code to 0).
     */
    private class RelaySetting extends DeviceInfoSetting {
        private final int relay;

        RelaySetting(int titleResId, int relay) {
            super(titleResId, R.array.relay_trigger_duration);
            this.relay = relay;
        }

        @Override
        void send(int position) {
            // Position 2 sends code 5 to the relay.
            device.setRelayTriggerSetting(relay, 1, new int[]{1, 3, 5}[position]);
        }

        @Override
        int read(Ex_IOCTRLSensorCamDeviceInfoResp info) {
            int code = info.getRelayTrigger(relay);
            // Code 5 gives 2, code 3 gives 1, and any other code, such as 7, gives 0.
            return code == 3 ? 1 : code == 5 ? 2 : 0;
        }
    }

    /**
     * Builds a new row object on each call; types without a value row give null, which
     * onSettingRow logs and ignores.
     */
    private ValueSetting getValueSetting(int type) {
        switch (type) {
            case 5: // environment mode: set 0x17 with byte 1 = 4, read back 0x19 (reply 26, byte 4)
                return new ValueSetting(R.string.sc_environment_mode, R.array.environment_mode, ControlType.GET_VIDEO_PARAMETER_RESP) {
                    void send(int position) { helper.updateEnvironmentMode(position); }
                    void fetch() { helper.fetchVideoSetting(); }
                    int read(byte[] data) { return data[4]; }
                };
            case 13: // brightness: set 0x82, read back 0x80 (reply 129, the device value at bytes 1-4)
                return new ValueSetting(R.string.brightness, R.array.brightness_level, ControlType.GET_VIDEO_BRIGHTNESS_RESP) {
                    void send(int position) { helper.updateVideoBright(position); }
                    void fetch() { helper.fetchVideoSetting(); }
                    int read(byte[] data) {
                        // The camera's value is matched against the level table; with no match the
                        // result is -1, and the choices then open with nothing checked.
                        int value = Packet.byteArrayToInt_Little(data, 1);
                        Ex_IOCTRLGetVideoBrightnessResp levels = new Ex_IOCTRLGetVideoBrightnessResp();
                        for (int i = 0; i < getResources().getStringArray(R.array.brightness_level).length; i++) {
                            if (levels.getBrightnessArrayValue(i) == value) {
                                return i;
                            }
                        }
                        return -1;
                    }
                };
            case 12: // record mode: set 34305, read back 34304 (byte 0)
                return new ValueSetting(R.string.sc_record_mode, R.array.record_mode, 34304) {
                    void send(int position) { device.sendIOCtrlUpdateRecorder(position); }
                    void fetch() { device.sendIOCtrlFetchRecorder(); }
                    int read(byte[] data) { return data[0]; }
                };
            case 17: // doorbell ringtone: doorbell setting 0
                return new DeviceInfoSetting(R.string.sc_ringtone_setting, R.array.doorbell_ringtone) {
                    void send(int position) { device.setDoorBellSetting(0, position); }
                    int read(Ex_IOCTRLSensorCamDeviceInfoResp info) { return info.getDoorBellTrack(); }
                };
            case 18: // doorbell volume: doorbell setting 1
                return new DeviceInfoSetting(R.string.sc_volume_setting, R.array.doorbell_volume) {
                    void send(int position) { device.setDoorBellSetting(1, position); }
                    int read(Ex_IOCTRLSensorCamDeviceInfoResp info) { return info.getDoorBellVolume(); }
                };
            case 19:
                return new RelaySetting(R.string.txtLock1, 0);
            case 20:
                return new RelaySetting(R.string.txtLock2, 1);
            case 21:
                return new RelaySetting(R.string.txtDoorbell, 2);
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceIndex = getIntent().getIntExtra("P2PDev_index", -1);
        // The extra must be a valid position: there is no fallback here as in the edit screen.
        device = ActivityMain.devices.get(deviceIndex);
        setContentView(R.layout.setting_advanced);

        helper = new SettingAdvancedHelper(device, this) {
            @Override
            public void onHubCameraGetSubCamera(final List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> datas) {
                // The sub-camera list is shown on the UI thread, since it replaces views.
                runOnUiThread(() -> showSubCameras(datas));
            }

            @Override
            public void onHubCameraGetSubCameraNewFwInfo(Ex_IOCTRLMultiDeviceGetNewFwInfo data) {
            }
        };
        // The same names are later used to show the event the camera keeps after a cloud change.
        helper.setReserveEventArray(getResources().getStringArray(R.array.cloud_reserve_event));
        device.regRecvIOCtrlListener(this);
        // Both registrations are undone in onDestroy.
        EventBus.getDefault().register(this);
        firmwareCheckListener = new FirmwareCheckListener(this);

        findViewById(R.id.btnTimeStamp).setOnClickListener(v -> startActivity(
                new Intent(this, ActivityTimeStamp.class).putExtra("P2PDev_index", deviceIndex)));
        findViewById(R.id.btnSchedule).setOnClickListener(v -> startActivity(
                new Intent(this, ActivitySchedule.class).putExtra("m_curIndex", deviceIndex)));
        // Asked at start; the answer arrives through onHubCameraGetSubCamera.
        helper.getHubCameraList();

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.advancedSettingContainer, AdvancedSettingLandscapeFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        device.unregRecvIOCtrlListener(this);
        helper.finishHelper();
        if (otaManager != null) {
            otaManager.destroy();
        }
        // Drops replies still queued, so onCameraReply never runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sub-camera screen asks for a new list after a rename or a removal.
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("getCurrentHubCameraList", false)) {
            helper.getHubCameraList();
        }
    }

    /**
     * One button per sub camera of a hub; each opens that camera's settings.
     */
    private void showSubCameras(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> subCameras) {
        LinearLayout list = (LinearLayout) findViewById(R.id.subCameraList);
        // Cleared first so a refreshed list replaces the old buttons instead of adding to them.
        list.removeAllViews();
        if (subCameras == null) {
            return;
        }
        for (Ex_IOCTRLRemoteCameraList.MultiDeviceInfo subCamera : subCameras) {
            // Copied into a final local so each button opens its own channel.
            final int channel = subCamera.getChannel();
            Button button = new Button(this);
            button.setText(subCamera.getDeviceName());
            button.setOnClickListener(v -> startActivityForResult(new Intent(this, ActivitySettingAdvanced_SubCamera.class)
                    .putExtra("P2PDev_index", deviceIndex).putExtra("SubChannel", channel), 1));
            list.addView(button);
        }
    }

    // region commands from the fragments

    /**
     * The commands that the fragments post. Results (which carry a code) are the fragments'.
     */
    @Subscribe
    public void onCommand(CommandEvent event) {
        // This activity posts its own results on the same bus and receives them too, so without
        // this check each result would come back as a new command.
        if (event.getCode() != null) {
            return;
        }
        if (event instanceof SimpleCommandEvent) {
            onSettingRow(event.getType());
        } else {
            onPayloadCommand(event.getType(), event.getPayload());
        }
    }

    private void onPayloadCommand(int type, Object payload) {
        switch (type) {
            case 1: // admin password
                changeAdminPassword((PasswordChangeInfo) payload);
                break;
            case 5: // load: device information
                device.fetchDeviceInfo();
                break;
            case 47: // load: the switches the device information does not hold
                // Eight zero bytes ask for the motion detection values; the reply posts the switch
                // as result 17.
                device.sendIOCtrl_outer(ControlType.GET_MOTION_DETECT_REQ, new byte[8], 8);
                break;
            case 7: // time setup: the phone's time zone and time, then the zone is read back
                TimeZone zone = TimeZone.getDefault();
                // A zone at UTC+5:30 gives 330 minutes and "GMT+05:30"; UTC-3:30 gives -210, so
                // "GMT-03:30". The raw offset leaves out summer time, which is passed as a
                // separate flag.
                int offset = zone.getRawOffset() / 60000;
                helper.updateTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                        Math.abs(offset) / 60, Math.abs(offset) % 60), zone.inDaylightTime(new java.util.Date()));
                // The zone is set before the time is synced, and the zone is read back last so
                // reply 7 shows what the camera keeps.
                device.syncDateTime();
                helper.fetchTimeZone();
                break;
            case 15: // event notification
                // Email alert and JPEG attachment are sent as the device object holds them; only
                // the notification byte follows the switch.
                device.sendIOCtrl_on_off(false, (byte) (device.isEmailAlert() ? 1 : 0),
                        (byte) ((Boolean) payload ? 1 : 0), device.isEmailWithJPEG());
                // The new state is posted from the device information that follows, not from the
                // switch itself.
                device.fetchDeviceInfo();
                break;
            case 17: // motion detection: a sensitivity above 0 is on
                // Switching on sends the last sensitivity the camera reported, for example 70;
                // switching off sends 0.
                helper.updateMotionDetection(false, (Boolean) payload ? motionSensitivity : 0);
                device.sendIOCtrl_outer(ControlType.GET_MOTION_DETECT_REQ, new byte[8], 8);
                break;
            case 21: // SD card overwrite: the SDK has no request that changes it; it is read back
                device.fetchDeviceInfo();
                break;
            case 45: // back
                finish();
                break;
            case 49: // firmware check
                checkFirmware();
                break;
            case 53: // firmware update
                updateFirmware();
                break;
            default:
                Log.v(TAG, "no command handler = " + type);
                break;
        }
    }

    private void onSettingRow(int type) {
        // The security code has its own dialog; its answer comes as reply SET_PASSWORD_RESP.
        if (type == 2) {
            showSecurityCodeDialog();
            return;
        }
        if (type == 3) { // cloud storage: its parameters and deadline (replies 175 and 171)
            itemDialog = new AdvancedSettingItemDialog(this, this, 15, R.string.tips_waiting);
            itemDialog.show();
            fetchCloudStorage(false);
            return;
        }
        if (type == 7) { // Wi-Fi: the camera lists the access points it sees (IO 27, reply 28)
            itemDialog = new AdvancedSettingItemDialog(this, this, 15, R.string.tips_waiting);
            itemDialog.show();
            device.sendIOCtrl_outer(ControlType.LIST_WIFI_AP_REQ, new byte[8], 8);
            return;
        }
        if (type == 6 || type == 14 || type == 15 || type == 16 || type == 22) {
            // Rows the SDK can only read: shown from a new device information.
            infoRowType = type;
            itemDialog = new AdvancedSettingItemDialog(this, this, 15, R.string.tips_waiting);
            itemDialog.show();
            device.fetchDeviceInfo();
            return;
        }
        ValueSetting setting = getValueSetting(type);
        if (setting == null) {
            Log.v(TAG, "no setting row handler = " + type);
            return;
        }
        // The row starts as a read: its reply opens the choices instead of ending a change.
        pendingSetting = setting;
        pendingChange = false;
        itemDialog = new AdvancedSettingItemDialog(this, this, 15, R.string.tips_waiting);
        itemDialog.show();
        setting.fetch();
    }

    private void postResult(int type, int code, Object payload) {
        // A PayloadCommandEvent with a code is used even for the results of simple rows, and
        // onCommand drops it when it comes back.
        CommandEvent event = new PayloadCommandEvent();
        event.setType(type);
        event.setCode(code);
        event.setPayload(payload);
        EventBus.getDefault().post(event);
    }

    // endregion

    // region replies from the camera

    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
        // Every reply type is queued, whether or not a handler exists for it.
        handler.obtainMessage(type, data).sendToTarget();
    }

    private void onCameraReply(int type, byte[] data) {
        // The pending row is handled before the switch, so one device information reply can both
        // end a relay read and refresh the switches.
        if (pendingSetting != null && type == pendingSetting.replyType && data != null) {
            onValueRead(pendingSetting.read(data));
        }
        switch (type) {
            case ControlType.GET_DEVINFO_RESP: // device information
                onDeviceInfo(data);
                break;
            case ControlType.GET_MOTION_DETECT_RESP: // motion detection: channel, then the sensitivity
                // The sensitivity is the little-endian int at byte 4; only values above 0 are
                // remembered.
                int sensitivity = Packet.byteArrayToInt_Little(data, 4);
                if (sensitivity > 0) {
                    motionSensitivity = sensitivity;
                }
                postResult(17, 0, sensitivity > 0);
                break;
            case ControlType.SET_ADMIN_PASSWORD_RESP: // admin password: 0 changed, 1 wrong old password
                ToastHelper.showToast(this, getString(data[0] == 0 ? R.string.admin_password_change_success
                        : data[0] == 1 ? R.string.tips_old_password_wrong : R.string.admin_password_change_fail));
                // The camera's byte is posted as the code, so the fragment sees the same 0 or 1.
                postResult(1, data[0], null);
                break;
            case ControlType.SET_PASSWORD_RESP: // security code: 0 changed, 1 wrong old code
                onSecurityCodeChanged(data[0]);
                break;
            case ControlType.GET_TIMEZONE_RESP: // time zone: its id, ended by a zero byte, in the first 14 bytes
                // trim drops trailing zero bytes and spaces, and split cuts at an inner zero:
                // "GMT+08:00", a zero and two more letters give "GMT+08:00". At least 14 bytes
                // must be present.
                String zone = new String(data, 0, 14).trim().split("\0")[0];
                ToastHelper.showToast(this, getString(R.string.sc_time_setup) + ": " + zone);
                postResult(7, 0, zone);
                break;
            case ControlType.LIST_WIFI_AP_RESP: // Wi-Fi access points
                dismissItemDialog();
                showWifiAps(Ex_SWifiAp.getListFromData(data, false));
                break;
            case ControlType.SET_WIFI_RESP: // Wi-Fi set: 0 accepted
                dismissValueDialog();
                ToastHelper.showToast(this, getString(data[0] == 0 ? R.string.tips_save8 : R.string.unknown_fail));
                postResult(7, data[0], null);
                break;
            case ControlType.SEND_FIRMWARE_IMAGE_STATUS_RESP: // GM firmware: the camera is ready for the image
                Log.v(TAG, "firmware upload to " + helper.getIPCAMName(data));
                // This reply starts the upload of the image that downloadFirmwareImage announced.
                uploadFirmwareImage();
                break;
            default:
                break;
        }
    }

    private void onDeviceInfo(byte[] data) {
        // The model comes with the device information; only some models keep a timestamp.
        findViewById(R.id.btnTimeStamp).setVisibility(device.isSupportTimeStamp() ? View.VISIBLE : View.GONE);
        if (device.isOvSerial()) {
            Ex_IOCTRLSensorCamDeviceInfoResp info = new Ex_IOCTRLSensorCamDeviceInfoResp();
            info.setData(data, 0);
            // Kept as a string because buildFwUpgradeMessage compares it with the server's
            // version.
            deviceFwVersion = String.valueOf(info.getFWVersionInt());
            postResult(5, 0, new DeviceInfoOV(data));
            postResult(15, 0, info.isNotifyEnable());
            // Any code other than 0 counts as overwrite on.
            postResult(21, 0, info.getSdcardOverwrite() != 0);
        } else {
            // The on/off reply (18) that precedes it has set the switches of the device.
            Ex_IOCTRLDeviceInfoResp info = new Ex_IOCTRLDeviceInfoResp();
            info.setData(data, 0);
            deviceFwVersion = info.getFWVersion();
            postResult(5, 0, null);
            postResult(15, 0, device.isEventNotify());
            postResult(21, 0, device.isAutoDelRec());
        }
        // Cleared after one use, so later device information replies open no dialog.
        if (infoRowType >= 0) {
            dismissItemDialog();
            showDeviceInfoRow(infoRowType, data);
            infoRowType = -1;
        }
    }

    private void showDeviceInfoRow(int type, byte[] data) {
        String text;
        if (device.isOvSerial()) {
            Ex_IOCTRLSensorCamDeviceInfoResp info = new Ex_IOCTRLSensorCamDeviceInfoResp();
            info.setData(data, 0);
            switch (type) {
                // Battery mode 0 shows the first name; any other mode shows the second.
                case 6: text = getResources().getStringArray(R.array.power_saving_mode)[info.getBatteryMode() == 0 ? 0 : 1]; break;
                case 14: text = getString(R.string.record_mode_value, info.getRecordMode()); break;
                case 15: text = getString(R.string.video_framerate_value, info.getFramerate()); break;
                case 16: text = info.getWidth() + " x " + info.getHeight(); break;
                default: text = getString(R.string.device_info_value, info.getDeviceType(), deviceFwVersion, info.getFree()); break;
            }
        } else {
            // Outside OV models every info row shows the same text of model, firmware version and
            // SD card capacity.
            text = getString(R.string.device_info_value, device.getModelOfDevInfo(), deviceFwVersion,
                    device.getDeviceInfo() == null ? 0 : device.getDeviceInfo().getTotalSDCardCapacity());
        }
        new AlertDialog.Builder(this).setMessage(text).setPositiveButton(R.string.btn_ok, null).show();
    }

    /**
     * A value row's reply: after a read, the choices open with the camera's value checked; after
     * a change, the value the camera now keeps is posted and shown.
     */
    private void onValueRead(int position) {
        // Taken before pendingSetting is cleared, because the choice listener below still needs
        // it.
        final ValueSetting setting = pendingSetting;
        String[] choices = getResources().getStringArray(setting.choicesResId);
        if (pendingChange) {
            // Cleared so later replies of the same type no longer end this row.
            pendingSetting = null;
            dismissValueDialog();
            // A position outside the choices, such as -1 from brightness, shows no toast.
            if (position >= 0 && position < choices.length) {
                ToastHelper.showToast(this, getString(setting.titleResId) + ": " + choices[position]);
            }
            return;
        }
        dismissItemDialog();
        pendingSetting = null;
        new AlertDialog.Builder(this)
                .setTitle(setting.titleResId)
                .setSingleChoiceItems(choices, position, (dialog, which) -> {
                    dialog.dismiss();
                    // The row is made pending again as a change before send and fetch, so the
                    // read-back reply is the one that ends it.
                    pendingSetting = setting;
                    pendingChange = true;
                    valueDialog = new AdvancedSettingValueDialog(this, this, 15, R.string.tips_waiting);
                    valueDialog.show();
                    setting.send(which);
                    setting.fetch();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void dismissItemDialog() {
        // Can be called when nothing is showing; the field is cleared so it is closed once only.
        if (itemDialog != null) {
            itemDialog.dismiss();
            itemDialog = null;
        }
    }

    private void dismissValueDialog() {
        if (valueDialog != null) {
            valueDialog.dismiss();
            valueDialog = null;
        }
    }

    // endregion

    // region passwords

    /**
     * Empty fields and a confirmation that differs are refused here, once the fragment's click
     * has returned: the fragment shows its waiting dialog after posting, and the result closes it.
     * A wrong old password is refused by the camera (reply 50).
     */
    private void changeAdminPassword(PasswordChangeInfo info) {
        if (info.getOldPassword().isEmpty() || info.getNewPassword().isEmpty() || info.getConfirmPassword().isEmpty()) {
            ToastHelper.showToast(this, getString(R.string.tips_all_field_can_not_empty));
            handler.post(() -> postResult(1, -1, null));
        } else if (!info.getNewPassword().equals(info.getConfirmPassword())) {
            ToastHelper.showToast(this, getString(R.string.tips_new_passwords_do_not_match));
            handler.post(() -> postResult(1, -1, null));
        } else {
            // The answer arrives as reply SET_ADMIN_PASSWORD_RESP and is posted as result 1.
            helper.setAdminPassword(info.getOldPassword(), info.getNewPassword());
        }
    }

    private void showSecurityCodeDialog() {
        SecurityCodeDialog.PasswordType type = SecurityCodeDialog.PasswordType.SECURITY_CODE_DEFAULT;
        // The resource flag takes precedence; otherwise the rule depends on whether the helper
        // supports judgment for this DID.
        if (getResources().getBoolean(R.bool.enhance_password_rule)) {
            type = SecurityCodeDialog.PasswordType.SECURITY_CODE_JUDGMENT2;
        } else if (helper.isSupportPasswordJudgment(device.getDev_id1())) {
            type = SecurityCodeDialog.PasswordType.SECURITY_CODE_JUDGMENT1;
        }
        SecurityCodeDialog dialog = new SecurityCodeDialog(this, type);
        dialog.setOnPasswordChangeListener(new SecurityCodeDialog.OnPasswordChangeListener() {
            @Override
            public void onPasswordChanged(String oldPassword, String newPassword) {
                // Only a return above 0 keeps the new code for the reply.
                if (device.requestSetSecurityCode(oldPassword, newPassword) > 0) {
                    newSecurityCode = newPassword;
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        // The old code is asked for, not taken from the default.
        dialog.setHideDefaultOldPassword(false);
        dialog.show2();
    }

    private void onSecurityCodeChanged(byte result) {
        if (result == 0 && newSecurityCode != null) {
            // The in-memory object is updated with the database row, and the edit screen reloads
            // the code from it in onRestart.
            device.setView_pwd(newSecurityCode);
            ContentValues values = new ContentValues();
            values.put("view_pwd", DatabaseHelper.encodeString(newSecurityCode));
            DatabaseHelper.update(this, "TabCameras", values, (int) device.get_id());
            ToastHelper.showToast(this, getString(R.string.change_password_success));
        } else {
            ToastHelper.showToast(this, getString(result == 1 ? R.string.toast_wrong_security_passwd : R.string.change_password_fail));
        }
        // Cleared in every case, so a later reply cannot store a stale code.
        newSecurityCode = null;
    }

    // endregion

    // region Wi-Fi

    private void showWifiAps(List<Ex_SWifiAp> aps) {
        wifiAps = aps;
        String[] names = new String[aps.size()];
        for (int i = 0; i < names.length; i++) {
            // Each SSID is trimmed and cut at the first zero byte, as the time zone is.
            names[i] = new String(aps.get(i).ssid).trim().split("\0")[0];
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.txtWiFiSetting)
                .setItems(names, (dialog, which) -> askWifiPassword(which, names[which]))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void askWifiPassword(final int index, String name) {
        final EditText password = new EditText(this);
        // The password input is masked.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(name)
                .setView(password)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    Ex_SWifiAp ap = wifiAps.get(index);
                    // The password is encoded with the platform's default charset; SSID, mode and
                    // encryption type come from the camera's own entry.
                    byte[] request = Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype,
                            password.getText().toString().getBytes());
                    valueDialog = new AdvancedSettingValueDialog(this, this, 15, R.string.tips_waiting);
                    valueDialog.show();
                    // Reply SET_WIFI_RESP closes this waiting dialog and posts the outcome.
                    device.sendIOCtrl_outer(ControlType.SET_WIFI_REQ, request, request.length);
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    // endregion

    // region firmware

    /**
     * Sensor cameras (OV) ask the firmware server through OTAManager. The others compare the
     * server's version file with the camera's version and go on through FirmwareCheckListener.
     */
    private void checkFirmware() {
        // Created once and reused for later checks and for the download and upgrade.
        if (otaManager == null) {
            otaManager = new OTAManager(this, device);
        }
        otaManager.checkServer((result, version) -> runOnUiThread(() -> {
            // Outside OV models a result above 0 means the version file arrived; NO_NEW_VERSION is
            // posted first and the listener decides whether there is an upgrade.
            if (!device.isOvSerial() && result > 0) {
                // The version file is in; the listener compares it with the camera's version.
                postResult(49, OTAManager.NO_NEW_VERSION, version);
                firmwareCheckListener.onClick(null);
                return;
            }
            if (result == OTAManager.NO_NEW_VERSION) {
                ToastHelper.showToast(this, getString(R.string.tips_fw_is_new_already));
            } else if (result < 0) {
                ToastHelper.showToast(this, getString(R.string.tips_fw_check_fail));
            }
            postResult(49, result, version);
        }));
    }

    /**
     * The message of the upgrade dialog, or tips_fw_is_new_already when the server's version is
     * not above the camera's.
     */
    CharSequence buildFwUpgradeMessage() {
        // Both as four digits: "1.0.6.0" is 1060.
        String serverVersion = device.getVersionCodeFromFile(new File(device.getFirmwareVersionFilePath()));
        try {
            if (serverVersion != null && Integer.parseInt(serverVersion.replace(".", ""))
                    > Integer.parseInt(deviceFwVersion.replace(".", "")) % 10000) {
                return getString(R.string.tips_fw_new_version, serverVersion, deviceFwVersion) + "\n\n"
                        + getString(R.string.PressOKToContinue);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "firmware version " + deviceFwVersion);
        }
        return getString(R.string.tips_fw_is_new_already);
    }

    boolean isDeviceFound(LinkedList<SearchLAN_Result> results) {
        for (SearchLAN_Result result : results) {
            // DIDs are compared ignoring case.
            if (device.getDev_id1().equalsIgnoreCase(result.getDevId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Model 3 fetches the new firmware itself from the server (IO 38402) and restarts.
     */
    void upgradeFromServer() {
        device.sendIOCtrl_testFwUpgrade(device.getFirmwareFileUrl(new File(device.getFirmwareVersionFilePath())));
        // The wait dialog runs for 180 seconds while the camera fetches and installs the firmware.
        new FirmwareWaitDialog(this, 180, R.string.sc_firmware_updating).show();
    }

    /**
     * The image the camera is sent: its name comes from the server's version file;
     * downloadFirmwareImage downloads it (with its MD5 checked), then tells the camera its name
     * and size (IO 0x55).
     */
    void readFirmwareImageName() {
        String url = device.getFirmwareFileUrl(new File(device.getFirmwareVersionFilePath()));
        // The name is the URL's last part: ".../fw/image.bin" gives "image.bin", and a URL without
        // a slash is used whole.
        firmwareImageName = url.substring(url.lastIndexOf('/') + 1);
    }

    void downloadFirmwareImage() {
        otaManager.startDownload(new OTAManager.OnOTAListener() {
            @Override
            public void onResult(int result) {
                runOnUiThread(() -> {
                    if (result == OTAManager.RESULT_SUCCESSFUL) {
                        File image = new File(device.getFirmwareFilePath());
                        // The camera is told the downloaded file's size and the name from
                        // readFirmwareImageName.
                        helper.Send_Firmware_Finish((int) image.length(), firmwareImageName);
                    } else {
                        ToastHelper.showToast(ActivitySettingAdvanced.this, getString(R.string.tips_fw_check_fail));
                    }
                });
            }

            @Override
            public void onProgressUpdate(int progress) {
            }
        });
    }

    /**
     * GM models: the camera answered the image's name and size (reply 86); the image follows in
     * 1024-byte blocks while the upload countdown runs.
     */
    private void uploadFirmwareImage() {
        // The upload dialog counts 300 seconds; the whole image is read into memory and sent on a
        // background thread.
        new FirmwareUploadDialog(this, 300, R.string.UploadFW).show();
        new Thread(() -> {
            try {
                helper.Send_Firmware_Image(Files.readAllBytes(new File(device.getFirmwareFilePath()).toPath()));
            } catch (java.io.IOException e) {
                Log.w(TAG, "firmware image", e);
            }
        }).start();
    }

    /**
     * Sensor cameras: download with MD5 check (first half of the progress), then upload (second
     * half); the camera restarts with the new firmware.
     */
    private void updateFirmware() {
        // Download progress 40 is posted as 20, and upgrade progress 40 as 70, so one bar covers
        // both steps.
        otaManager.startDownload(new OTAManager.OnOTAListener() {
            @Override
            public void onResult(int result) {
                runOnUiThread(() -> {
                    if (result != OTAManager.RESULT_SUCCESSFUL) {
                        // A failed download is posted with its result code and no upgrade starts.
                        postResult(53, result, null);
                        ToastHelper.showToast(ActivitySettingAdvanced.this, getString(R.string.tips_fw_check_fail));
                        return;
                    }
                    otaManager.startUpgrade(new OTAManager.OnOTAListener() {
                        @Override
                        public void onResult(int result) {
                            runOnUiThread(() -> {
                                postResult(53, result, null);
                                if (result == OTAManager.RESULT_SUCCESSFUL) {
                                    new FirmwareWaitDialog(ActivitySettingAdvanced.this, 60, R.string.startUpgradeFW).show();
                                }
                            });
                        }

                        @Override
                        public void onProgressUpdate(int progress) {
                            // Code 1 marks progress that is still running.
                            runOnUiThread(() -> postResult(53, 1, 50 + progress / 2));
                        }
                    });
                });
            }

            @Override
            public void onProgressUpdate(int progress) {
                runOnUiThread(() -> postResult(53, 1, progress / 2));
            }
        });
    }

    // endregion

    // region cloud storage

    private void fetchCloudStorage(boolean change) {
        cloudChange = change;
        // Both replies must arrive before anything is shown.
        cloudReplies = 2;
        helper.getCloudBindingSetting();
    }

    /**
     * Each of the two replies reports all the values; they are shown once both are in. After a
     * change, the events the camera now keeps are shown.
     */
    @Override
    public void getCloudStorageStatus(String cloudType, String deadline, int reserveEventIndex, boolean bOverWriteEnable) {
        runOnUiThread(() -> {
            // The first reply takes the count from 2 to 1 and returns; the second takes it to 0
            // and shows the values.
            if (--cloudReplies != 0) {
                return;
            }
            if (cloudChange) {
                dismissValueDialog();
                ToastHelper.showToast(this, getString(R.string.sc_setting_cloud_setting) + ": "
                        + getResources().getStringArray(R.array.cloud_reserve_event)[reserveEventIndex]);
                return;
            }
            dismissItemDialog();
            View view = getLayoutInflater().inflate(R.layout.dlg_cloud_storage, null);
            ((TextView) view.findViewById(R.id.txvCloudPlan)).setText(getString(R.string.cloud_storage_plan, cloudType, deadline));
            Spinner events = view.findViewById(R.id.spnCloudReserveEvent);
            // The spinner's items come from the layout; the camera's event is preselected.
            events.setSelection(reserveEventIndex);
            CompoundButton overwrite = view.findViewById(R.id.swCloudOverwrite);
            overwrite.setChecked(bOverWriteEnable);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sc_setting_cloud_setting)
                    .setView(view)
                    .setPositiveButton(R.string.btn_save, (dialog, which) -> {
                        valueDialog = new AdvancedSettingValueDialog(this, this, 15, R.string.tips_waiting);
                        valueDialog.show();
                        helper.setCloudBindingSetting(events.getSelectedItemPosition(), overwrite.isChecked());
                        // The new values are read back, and that reply ends the change.
                        fetchCloudStorage(true);
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        });
    }

    // endregion
}
