/*
 * Offers three ways to add a camera and reports the choice to the caller through the activity
 * result. Scan and Manual launch other activities whose answers both arrive in onActivityResult,
 * where the scanner's parser tells them apart. A scanned DID is checked and then completed with a
 * security code typed into a ConfirmDialog. The camera-AP button answers at once.
 */
package com.pelvavik.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorsatec.sdk.p2p.device.data.ScanCode;
import com.velvalia.app02hd.R;
import com.velvalia.main.ActivitySetting;
import com.velvalia.main.AppState;
import com.velvalia.main.ConfirmDialog;
import com.velvalia.main.DeviceIdValidator;
import com.velvalia.main.ToastHelper;

/**
 * The wizard's choice of how to add a camera: scan its QR code (DID, then its security code),
 * enter it or search the LAN (ActivitySetting, add_device), or set it up through its own Wi-Fi
 * (the wizard's manual-selection page). A scanned camera comes back as RESULT_OK with add_method
 * 1002, NewDeviceDID and NewDevicePwd; ActivitySetting's result is passed on as it is; Back
 * returns nothing, and the wizard stays where it was.
 */
public class ActivityAddDeviceMenu extends Activity {

    public enum AddDeviceType {
        WIFI_CAMERA,
        BATTERY_CAMERA
    }

    /** add_method of a camera added by its QR code. */
    public static final int ADD_METHOD_SCAN = 1002;
    /** add_method that sends the wizard to its manual-selection page (the camera's own Wi-Fi). */
    public static final int ADD_METHOD_CAMERA_AP = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_menu);

        // A missing or unknown Type shows the Wi-Fi camera title, because only BATTERY_CAMERA
        // switches it.
        AddDeviceType type = (AddDeviceType) getIntent().getSerializableExtra("Type");
        ((TextView) findViewById(R.id.tvAddDeviceMenuTitle)).setText(type == AddDeviceType.BATTERY_CAMERA
                ? R.string.setting_wizard_add_battery_camera : R.string.setting_wizard_add_wifi_camera);

        findViewById(R.id.btnAddDeviceMenuBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnAddDeviceScan).setOnClickListener(v -> new IntentIntegrator(this).initiateScan());
        findViewById(R.id.btnAddDeviceManual).setOnClickListener(v -> {
            Intent intent = new Intent(this, ActivitySetting.class);
            intent.putExtra("action", "add_device");
            // Request code 1 is what onActivityResult matches to relay this result.
            startActivityForResult(intent, 1);
        });
        findViewById(R.id.btnAddDeviceCameraAp).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("add_method", ADD_METHOD_CAMERA_AP));
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ZXing parser returns null for results that are not the scanner's, which separates
        // the scan from request 1.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null) {
            // A cancelled scan has no contents, and the menu then stays open.
            if (scan.getContents() != null) {
                onCodeScanned(new ScanCode(scan.getContents()));
            }
        } else if (requestCode == 1 && data != null) {
            // ActivitySetting's result code is relayed whatever it is, but only when it returned
            // data; otherwise the menu stays open.
            setResult(resultCode, data);
            finish();
        }
    }

    private void onCodeScanned(ScanCode code) {
        final String did = code.getDevId();
        // The DID check is skipped while AppState.enabled is true; a rejected code shows a toast
        // and no dialog.
        if (!AppState.enabled && !new DeviceIdValidator().isAllowedDeviceId(did)) {
            ToastHelper.showToast(this, getString(R.string.tips_not_a_camera_code));
            return;
        }
        final EditText input = new EditText(this);
        // Typed as a password, so the entry is masked.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(R.string.txtDevPasswd);

        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(did).setCustomContent(input).setLeftButton(getText(R.string.btn_cancel), null);
        dialog.setRightButton(getText(R.string.btn_ok), v -> {
            String pwd = input.getText().toString();
            // An empty code keeps the dialog open, since dismiss is not reached.
            if (pwd.isEmpty()) {
                ToastHelper.showToast(this, getString(R.string.tips_all_field_can_not_empty));
                return;
            }
            dialog.dismiss();
            Intent result = new Intent();
            result.putExtra("add_method", ADD_METHOD_SCAN);
            result.putExtra("NewDeviceDID", did);
            result.putExtra("NewDevicePwd", pwd);
            setResult(RESULT_OK, result);
            finish();
        }, false);
        dialog.show2();
    }
}
