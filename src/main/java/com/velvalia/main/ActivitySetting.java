/*
 * Runs the add or edit form for a camera and, in edit mode, two Wi-Fi flows through the camera's
 * IO controls. onCreate picks add or edit mode from the intent and an in-range index into
 * ActivityMain.devices, and registers for camera replies only when editing. Replies arrive in
 * onRecvIOCtrlData, pass through the main-looper handler and open the network dialog; message 1001
 * opens the list of nearby networks instead. save either appends a new camera (when opened from
 * the camera list) and hands the DID and code back, or updates the database row and the shared
 * P2PDev and reports whether the session must reconnect.
 */
package com.velvalia.main;

import android.content.ContentValues;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_SWifiAp;
import com.lorsatec.sdk.p2p.device.io.ControlType;
import com.velvalia.app02hd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a camera (action "add_device") or edits one (action "edit_device" with "P2PDev_index", a
 * position in ActivityMain.devices): name, device ID and security code. A LAN search fills the
 * device ID; the phone can join a camera's own Wi-Fi; an edited camera can be moved onto the
 * phone's Wi-Fi network, and its advanced settings opened.
 */
public class ActivitySetting extends WifiSetupActivity implements IRecvIOCtrlListener {

    WifiManager wifiManager;
    /**
     * Replaced on each showCameraApList, in the same order as the rows of the network dialog.
     */
    List<ScanResult> scanResults = new ArrayList<>();
    /** 1001: Wi-Fi is on, the camera networks are listed. 28: the camera's Wi-Fi list. */
    Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);

    private EditText nameInput, didInput, codeInput;
    /**
     * Ends up true only when the action asks for editing and the index points at an existing
     * camera.
     */
    private boolean editMode;
    private int index = -1;
    /**
     * Set only in edit mode and null otherwise, which is why onDestroy checks it.
     */
    private P2PDev device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        nameInput = findViewById(R.id.edtCamName);
        didInput = findViewById(R.id.edtDevId);
        codeInput = findViewById(R.id.edtSecurityCode);

        editMode = "edit_device".equals(getIntent().getStringExtra("action"));
        index = getIntent().getIntExtra("P2PDev_index", -1);
        // A missing extra (-1) or an index past the end falls back to adding, so an edit request
        // for a camera no longer listed opens an empty form.
        if (editMode && index >= 0 && index < ActivityMain.devices.size()) {
            device = ActivityMain.devices.get(index);
            nameInput.setText(device.getCam_name());
            didInput.setText(device.getDev_id1());
            codeInput.setText(device.getView_pwd());
            // Only the edited camera is listened to; onDestroy unregisters it.
            device.regRecvIOCtrlListener(this);
        } else {
            editMode = false;
        }
        ((TextView) findViewById(R.id.txvSettingTitle)).setText(editMode ? R.string.txtEditCameraTitle : R.string.txtAddCameraTitle);
        if (!editMode && !calledByList()) {
            // The wizard names the camera from its DID itself, so no name is asked for it.
            findViewById(R.id.txvCamName).setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
        }

        findViewById(R.id.btnLanSearch).setOnClickListener(v -> new LanSearchController(this)
                .setFilterEnabled(true)
                .setOnDeviceSelectListener(result -> didInput.setText(result.getDevId()))
                .searchAndShow());
        findViewById(R.id.btnCameraAp).setOnClickListener(v -> {
            // With Wi-Fi already on, the handler opens the list at once; otherwise a waiting
            // dialog stays up while a background thread turns Wi-Fi on.
            if (wifiManager.isWifiEnabled()) {
                handler.sendEmptyMessage(1001);
            } else {
                showWaitingDialog();
                new Thread(new WifiEnableRunnable(this)).start();
            }
        });
        View wifiSetup = findViewById(R.id.btnWifiSetup);
        View advanced = findViewById(R.id.btnAdvanced);
        // Moving the camera onto the phone's network and the advanced settings both need a saved
        // camera, so these buttons are shown only in edit mode.
        wifiSetup.setVisibility(editMode ? View.VISIBLE : View.GONE);
        advanced.setVisibility(editMode ? View.VISIBLE : View.GONE);
        wifiSetup.setOnClickListener(v -> requestDeviceWifiList());
        advanced.setOnClickListener(v -> {
            Intent intent = new Intent(this, ActivitySettingAdvanced.class);
            // The advanced screen reads the same index, so both screens change the same P2PDev
            // object.
            intent.putExtra("P2PDev_index", index);
            startActivity(intent);
        });
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
        findViewById(R.id.btnCancel).setOnClickListener(v -> finishBackToMain());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The advanced settings may have changed the camera's code meanwhile.
        if (editMode) {
            codeInput.setText(device.getView_pwd());
        }
    }

    @Override
    protected void onDestroy() {
        if (device != null) {
            device.unregRecvIOCtrlListener(this);
        }
        dismissDialog();
        super.onDestroy();
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        String did = didInput.getText().toString().trim();
        // The code is not trimmed, so leading or trailing spaces are part of it, unlike in the
        // name and DID.
        String pwd = codeInput.getText().toString();
        // The name is required only while its field is shown: from the wizard an empty name with a
        // DID and a code passes.
        if ((name.isEmpty() && nameInput.getVisibility() == View.VISIBLE) || did.isEmpty() || pwd.isEmpty()) {
            ToastHelper.showToast(this, getString(R.string.tips_all_field_can_not_empty));
            return;
        }
        if (!new DeviceIdValidator().isAllowedDeviceId(did)) {
            ToastHelper.showToast(this, getString(R.string.tips_invalid_did));
            return;
        }

        if (!editMode) {
            // The camera list saves and lists the camera here; the wizard gets the code back
            // (add_method 2: entered here) and saves the camera itself.
            if (calledByList()) {
                long id = insertCamera(this, name, did, pwd);
                // An id of 0 or below counts as a failed insert, and nothing is added to the list.
                if (id <= 0) {
                    ToastHelper.showToast(this, getString(R.string.tips_add_camera_fail));
                    return;
                }
                P2PDev dev = new P2PDev();
                dev.set_id(id);
                dev.setCam_name(name);
                dev.setDev_id1(did);
                dev.assembleUID();
                dev.setView_pwd(pwd);
                ActivityMain.devices.add(dev);
                // With four cameras listed before, the new one sits at index 4; the position is
                // stored on this activity's own intent next to add_method.
                getIntent().putExtra("P2PDev_index", ActivityMain.devices.size() - 1);
            }
            getIntent().putExtra("add_method", 2);
            returnNewDevice(did, pwd);
            return;
        }

        // Computed before the fields below are overwritten, because it compares the form with the
        // values the session was opened with; a changed name alone needs no reconnect.
        boolean needReconnect = !did.equals(device.getDev_id1()) || !pwd.equals(device.getView_pwd());
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        // The DID and the code are stored encoded, the name as typed.
        values.put("dev_id1", DatabaseHelper.encodeString(did));
        values.put("view_pwd", DatabaseHelper.encodeString(pwd));
        try {
            DatabaseHelper.update(this, "TabCameras", values, (int) device.get_id());
        } catch (Exception e) {
            e.printStackTrace();
            // When the update fails, the in-memory camera and the result stay unchanged and the
            // screen stays open.
            return;
        }
        device.setCam_name(name);
        // The UID is rebuilt only when the DID really changed.
        if (!did.equals(device.getDev_id1())) {
            device.setDev_id1(did);
            device.assembleUID();
        }
        device.setView_pwd(pwd);
        Intent data = new Intent();
        data.putExtra("P2PDev_index", index);
        data.putExtra("needReconnect", needReconnect);
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean calledByList() {
        // getCallingActivity is non-null only when this screen was started for a result, so a
        // plain startActivity never counts as the camera list.
        return getCallingActivity() != null && ActivityMain.class.getName().equals(getCallingActivity().getClassName());
    }

    /** Lists the Wi-Fi networks around; a tap joins the camera's own network. */
    private void showCameraApList() {
        dismissDialog();
        // getScanResults returns the last completed scan, so the list can be older than the scan
        // started here.
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
        List<String> names = new ArrayList<>();
        for (ScanResult result : scanResults) {
            names.add(result.SSID);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new WifiItemClickListener(this));
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getText(R.string.txtCameraAp));
        dialog.setCustomContent(list);
        dialog.setLeftButton(getText(R.string.btn_cancel), null);
        this.dialog = dialog;
        dialog.show2();
    }

    /** Asks the camera (IO control 27) for the networks it sees; the reply is 28. */
    private void requestDeviceWifiList() {
        // Without a live session nothing could answer, so the user is told and no waiting dialog
        // is left open.
        if (!device.isConnected()) {
            ToastHelper.showToast(this, getString(R.string.info_session_closed));
            return;
        }
        showWaitingDialog();
        // The list request carries eight zero bytes.
        byte[] param = new byte[8];
        device.sendIOCtrl_outer(ControlType.LIST_WIFI_AP_REQ, param, param.length);
    }

    /** Offers the phone's current network to the camera; OK sends it (IO control 29). */
    private void showDeviceWifiDialog(byte[] apListData) {
        dismissDialog();
        // Android wraps a UTF-8 SSID in double quotes, so the quotes are stripped before it is
        // compared with the camera's names.
        String phoneSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        Ex_SWifiAp match = null;
        // The loop does not stop at a match, so with two entries for the phone's network the
        // second one is used.
        for (Ex_SWifiAp ap : Ex_SWifiAp.getListFromData(apListData, false)) {
            if (new String(ap.ssid).trim().equals(phoneSsid)) {
                match = ap;
            }
        }
        if (match == null) {
            ToastHelper.showToast(this, getString(R.string.tips_wifi_not_seen_by_camera, phoneSsid));
            return;
        }
        final Ex_SWifiAp ap = match;
        wifiSsid = phoneSsid;
        wifiSignal = ap.signal + " %";
        String[] securities = getResources().getStringArray(R.array.wifi_security_names);
        // An encryption type outside the names array, such as 7 with five names, is shown as
        // Unknown.
        wifiSecurity = ap.enctype >= 0 && ap.enctype < securities.length ? securities[ap.enctype] : getString(R.string.Unknown);
        wifiPassword = "";
        showWifiSetupDialog(v -> {
            // SSID, mode and encryption type come from the camera's own entry; only the password
            // comes from the user.
            byte[] data = Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype, passwordInput.getText().toString().getBytes());
            device.sendIOCtrl_outer(ControlType.SET_WIFI_REQ, data, data.length);
            dismissDialog();
            // The camera leaves its session to join the network; ActivityMain counts down.
            Intent result = new Intent();
            result.putExtra("P2PDev_index", index);
            // Result code 10 tells the caller that a network change was sent rather than an edit
            // saved.
            setResult(10, result);
            finish();
        }, v -> dismissDialog());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the system Wi-Fi settings: the phone's network may have changed.
        if (requestCode == 1001) {
            requestDeviceWifiList();
        }
    }

    @Override
    public void onRecvIOCtrlData(int type, Object dev, byte[] data) {
        if (type == ControlType.LIST_WIFI_AP_RESP) {
            // The callback only hands the bytes to the main-looper handler, which builds the
            // dialog; other reply types are ignored.
            handler.obtainMessage(ControlType.LIST_WIFI_AP_RESP, data).sendToTarget();
        }
    }

    private boolean handleMessage(Message msg) {
        if (msg.what == 1001) {
            showCameraApList();
        } else if (msg.what == ControlType.LIST_WIFI_AP_RESP && !isFinishing()) {
            showDeviceWifiDialog((byte[]) msg.obj);
        }
        return true;
    }
}
