/*
 * Base activity for Wi-Fi setup screens that keeps one CustomDialog at a time in the dialog field.
 * Each show method first dismisses the current dialog, then builds and stores its replacement. It
 * also stores a camera row in the database. It ends either with a back-to-main cancel result or
 * with the new device's ID and password. The Wi-Fi fields are only read, so they must be set
 * before showWifiSetupDialog runs.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.velvalia.app02hd.R;

@SuppressLint("Registered")
public class WifiSetupActivity extends Activity {

    protected CustomDialog dialog = null;
    protected String wifiSsid, wifiSignal, wifiSecurity, wifiPassword;
    protected String extraText = "";
    protected boolean cancelled = false;
    protected EditText passwordInput;

    /**
     * Returns the inserted row ID, or 0 when the insert throws. The device ID and password are
     * encoded with DatabaseHelper before storage, while the name is stored as given.
     */
    protected long insertCamera(Context context, String camName, String devId, String password)
    {
        long camId = 0;

        ContentValues camUpdate = new ContentValues();
        camUpdate.put("cam_name", camName);
        camUpdate.put("dev_id1", DatabaseHelper.encodeString(devId));
        camUpdate.put("view_pwd", DatabaseHelper.encodeString(password));

        try {
            camId = DatabaseHelper.insert(context, "TabCameras", camUpdate);
        } catch (Exception e) {
            camId = 0;
            e.printStackTrace();
        }

        return camId;
    }
    protected void dismissDialog() {
        // The field is cleared only when the dialog was showing, so a dialog that is not showing
        // stays referenced until a show method replaces it.
        if (dialog != null && dialog.isDialogShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected void finishBackToMain() {
        Intent intent = new Intent();
        intent.putExtra("back_to_main", true);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    protected void returnNewDevice(String did, String pwd) {
        // The launching intent is reused as the result, so any extras it already carried are
        // returned along with the new device ID and password.
        Intent intent = getIntent();
        intent.putExtra("NewDeviceDID", did);
        intent.putExtra("NewDevicePwd", pwd);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    protected void showWifiSetupDialog(View.OnClickListener okListener, View.OnClickListener cancelListener) {

        // Any previous dialog is closed first, and the new one is stored in the field before
        // buttons are added, so dismissDialog and the SSID row handler act on it.
        dismissDialog();
        View customView = getLayoutInflater().inflate(R.layout.manage_device_wifi, null);
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getText(R.string.txtWiFiSetup));
        dialog.setCustomContent(customView);
        dialog.setCancelable(false);
        this.dialog = dialog;

        // A null listener leaves that button out, so callers choose which of OK and Cancel appear.
        if (okListener != null) {
            dialog.setRightButton(getText(R.string.btn_ok), okListener);
        }

        if (cancelListener != null) {
            this.dialog.setLeftButton(getText(R.string.btn_cancel), cancelListener);
        }

        customView.findViewById(R.id.spinWiFiSSID).setVisibility(View.GONE);
        customView.findViewById(R.id.llWiFiSSID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the SSID row closes the dialog and opens the system Wi-Fi settings with
                // request code 1001; onActivityResult here only forwards to the superclass.
                WifiSetupActivity.this.dialog.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1001);
            }
        });

        ((TextView) customView.findViewById(R.id.tvWiFiSignal)).setText((": " + wifiSignal));
        ((TextView) customView.findViewById(R.id.tvWiFiSecurity)).setText((": " + wifiSecurity));
        ((TextView) customView.findViewById(R.id.tvWiFiSSID)).setText(wifiSsid);
        passwordInput = ((EditText) customView.findViewById(R.id.etWiFiPassword));
        passwordInput.setText(wifiPassword);
        // Checking the box shows the password as plain text, and unchecking it masks the password
        // again.
        CompoundButton.OnCheckedChangeListener cbShowHiddenPSW = (buttonView, isChecked) -> passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        ((CheckBox) customView.findViewById(R.id.cbShowHiddenPassword)).setOnCheckedChangeListener(cbShowHiddenPSW);

        this.dialog.show2();
    }

    protected void showWaitingDialog() {
        dismissDialog();
        CustomDialog dialog = new CustomDialog(this);
        // The waiting dialog replaces the current one in the same way, with a loading indicator,
        // the waiting tip and no buttons.
        dialog.showLoading(true);
        dialog.setContent(getString(R.string.tips_waiting));
        this.dialog = dialog;
        this.dialog.show2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
