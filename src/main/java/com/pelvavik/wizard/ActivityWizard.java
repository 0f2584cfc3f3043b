/*
 * Runs the Android wizard that finds a camera, joins its Wi-Fi access point, checks it on the LAN
 * and adds it to the device list. A ViewAnimator holds one inflated page per entry of pageLayouts,
 * and each WizardStep's pageIndex picks the child that showStep or goBackToStep displays. A scan
 * flows from startWifiScan through ScanResultReceiver, which keeps only camera SSIDs that are not
 * yet saved, to onScanFinished, which picks the target itself or asks the user. WifiSearchTimer
 * then ticks every two seconds, joining the access point and running a LAN search until the device
 * is found or 30 seconds pass. After that, connection and IO control callbacks in
 * P2PCallbackHandler drive the password change, the request for the camera's Wi-Fi list and the
 * Wi-Fi dialog, ending in SUCCESS. The activity fields targetAp, searchedDevice, p2pDev,
 * devicePassword and progressDialog carry state between these stages.
 */
package com.pelvavik.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.database.DatabaseHelper;
import android.os.CountDownTimer;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.P2PDevData;
import com.lorsatec.sdk.p2p.device.P2PDevHandler;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_SWifiAp;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.velvalia.app02hd.R;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySetting;
import com.velvalia.main.DeviceIdValidator;
import com.velvalia.main.ConfirmDialog;
import com.velvalia.main.LoadingDialog;
import com.velvalia.main.AppState;
import com.velvalia.main.ToastHelper;
import com.sensorcam.wizard.FirstGuideOnActivity;
import com.sensorcam.wizard.WizardHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 管理Deivce WiFi模式下的 自动Wiard步骤以及页面动画
 *
 */

public class ActivityWizard extends Activity {
    /**
     * Children are added in pageLayouts order by initPages, so a step's pageIndex is the child
     * index handed to setDisplayedChild.
     */
    private ViewAnimator pageAnimator;
    /**
     * Holds the scan result or Wi-Fi dialog opened last; the scan list's item click dismisses the
     * dialog through this field.
     */
    private ConfirmDialog currentDialog;

    /**
     * Set in initPages by matching each inflated root view id; a page whose root id matches no
     * case leaves its field null, and bindPageListeners skips it.
     */
    private ViewGroup addDevicePage;
    private ViewGroup manualSelectionPage;
    private ViewGroup foundDevicePage;
    private ViewGroup foundNoDevicePage;
    private ViewGroup deviceInListPage;


    /**
     * Order matters: WizardStep indices 0 to 6 point into this array and into the animator's
     * children, so reordering the layouts means renumbering the steps too.
     */
    private static final int[] pageLayouts = {
            R.layout.setting_wizard_page_add_device,
            R.layout.setting_wizard_page_manual_selection,
            R.layout.activity_sc_first_guide_on,
            R.layout.setting_wizard_page_searching_device,
            R.layout.setting_wizard_page_found_device,
            R.layout.setting_wizard_page_device_has_in_the_list,
            R.layout.setting_wizard_page_found_no_device
    };
    /**
     * Wizard 步骤索引
     */
    private enum WizardStep {
        /**
         * START and the steps from SEARCHING_LAN onward carry -1, and steps 7 to 11 have no page;
         * showStep changes the displayed child only for indices 0 to 6, so these steps just run
         * their action or dialog over the current page.
         */
        START(-1, -1),
        ADD_DEVICE(0, pageLayouts[0]),
        MANUAL_SELECTION(1, pageLayouts[1]),
        SC_FIRST_GUIDE(2, pageLayouts[2]),
        SEARCHING_WIFI_DIRECT(3, pageLayouts[3]),
        FOUND_WIFI_DIRECT(4, pageLayouts[4]),
        DEVICE_HAS_IN_LIST(5, pageLayouts[5]),
        FOUND_NO_WIFI_DIRECT(6, pageLayouts[6]),


        /**
         * Indices 7 to 11 lie past the seven pages; they only serve as showStep cases that open
         * dialogs or send device commands.
         */
        CHOOSE_IPC_SC_DIALOG(7, -1),
        CHANGE_DEVICE_PASSWD(8, -1),
        SELECT_WIFI_AP_MODE(9, -1),
        GET_DEVICE_WIFI_LIST(10, -1),
        CHANGE_DEVICE_WIFI(11, -1),
        SEARCHING_LAN(-1, -1),
        FOUND_LAN(-1, -1),
        FOUND_NO_LAN(-1, -1),
        SUCCESS(-1, -1),
        EXIT(-1, -1);

        /**
         * The only value kept per step: the animator child index, or -1 when the step has no page.
         */
        public final int pageIndex;

        WizardStep(int pageIndex, int pageLayout) {
            this.pageIndex = pageIndex;
        }
    }
    /**
     * Read by onBackPressed to decide what Back does; setStep writes it and showStep does not, so
     * forward moves call both.
     */
    private WizardStep step = WizardStep.START;

    /**
     * SSID field on the manual selection page, filled when the user picks a scan result; the Next
     * button stops while it is blank.
     */
    private EditText ssidInput = null;


    // for Search WiFi
    private LoadingDialog progressDialog = null;

    /**
     * Looked up again each time the scan or timer code needs them rather than once in onCreate.
     */
    private ConnectivityManager connectivityManager = null;
    private WifiManager wifiManager = null;
    /**
     * Registered in startWifiScan and unregistered in onScanFinished; the callback set on it
     * decides where filtered results go.
     */
    private ScanResultReceiver scanReceiver = new ScanResultReceiver();
    private IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    /**
     * The running 30 second join-and-search countdown; set to null when a tick ends it or Back
     * cancels it.
     */
    private WifiSearchTimer wifiSearchTimer = null;
    /**
     * Camera access point chosen from the scan; WifiSearchTimer copies it at construction, and
     * later steps read its SSID for the page text, the camera name and the Wi-Fi dialog.
     */
    private ScanResult targetAp = null;
    /**
     * Last LAN search result the timer examined; the password and skip dialogs read its device id.
     */
    private SearchLAN_Result searchedDevice = null;
    /**
     * Filled from the add-device result or the password dialog; SUCCESS uses them for the camera
     * name and view password.
     */
    private String deviceDid = null;
    private String devicePassword = null;


    // for Chang Device Wifi AP
    private P2PDev p2pDev = null;

    /**
     * Networks reported by the camera, kept in the same order as apAdapter's entries so a spinner
     * position indexes straight into this list.
     */
    private ArrayList<Ex_SWifiAp> apList = new ArrayList<Ex_SWifiAp>();
    private ArrayAdapter<String> apAdapter = null;
    /**
     * Receives connection and IO control callbacks for p2pDev; connectDevice creates a fresh one
     * and finishWizard unregisters it.
     */
    private P2PCallbackHandler p2pHandler = null;
    /**
     * While true, a connected callback triggers changeDevicePassword; callback code 22 and
     * add_method 2 clear it so later connected callbacks do not resend the change.
     */
    private boolean passwordChangeEnabled = true;

    /**
     * Sends the password change request to the connected device. A positive send result shows a
     * success toast and closes the loading dialog; a later callback with code 22 moves the wizard
     * on. Any other result only shows a failure toast and leaves progressDialog open.
     */
    private void changeDevicePassword() {
        if (p2pDev == null) {
            return;
        }
        if (!p2pDev.isConnected()) {
            Toast.makeText(this, getString(R.string.tips_setting_wizard_connecting_lost), Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is a fixed 64-byte block: the default password sits zero-padded in bytes 0
        // to 31 and the new one in bytes 32 to 63. For example "abc123" fills bytes 32 to 37 and
        // bytes 38 to 63 stay zero. A new password longer than 32 bytes in the platform charset
        // goes in as its first 32 bytes, as the admin login sends its password.
        byte[] pwdValue = new byte[64];
        Arrays.fill(pwdValue, (byte)0);

        // The old password is the default one because this path follows connecting with the
        // default password. This copy is not capped, so the default must be 32 bytes or fewer to
        // stay in its half of the block.
        byte[] oldPassword = getString(R.string.device_default_security_psw).getBytes();
        System.arraycopy(oldPassword, 0, pwdValue, 0, oldPassword.length);

        // Holds the password entered in the dialog, or the one returned by the add-device screen
        // when the scan path connects with it.
        byte[] newPassword = devicePassword.getBytes();
        System.arraycopy(newPassword, 0, pwdValue, 32, newPassword.length > 32 ? 32 : newPassword.length);

        // Request 21 carries the 64-byte block; a return above zero counts as sent.
        int ret = p2pDev.sendIOCtrl_outer(21, pwdValue, pwdValue.length);
        if (ret > 0) {
            Toast.makeText(ActivityWizard.this, getText(R.string.change_password_success), Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } else {
            Toast.makeText(ActivityWizard.this, getText(R.string.change_password_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by the password dialog, whose camera still has its default password at that point.
     */
    private void connectDefault(String did) {
        connectDevice(did, getString(R.string.device_default_security_psw));
    }

    /**
     * Builds a new P2PDev for the id, registers the handler for both stream and IO control
     * callbacks, then starts connecting; results come back through P2PCallbackHandler.onCallback.
     */
    private void connectDevice(String did, String pwd) {
        p2pHandler = new P2PCallbackHandler();
        p2pDev = new P2PDev();
        p2pDev.setDev_id1(did);
        // Null or empty falls back to the default, e.g. connectDevice(did, "") connects with
        // device_default_security_psw.
        if (pwd == null || pwd.isEmpty()) {
            pwd = getString(R.string.device_default_security_psw);
        }
        p2pDev.setView_pwd(pwd);
        p2pDev.assembleUID();
        p2pDev.regAVListener(p2pHandler);
        p2pDev.regRecvIOCtrlListener(p2pHandler);
        p2pDev.startConn(0);
    }

    /**
     * Returns the searching page's animated image, or null when the given page has no ImageView
     * with that id; the animation listeners use it so only that page's frame animation is touched.
     */
    private ImageView findScanningImage(View page) {
        if (page == null) return null;

        View view = page.findViewById(R.id.ivSettingWizardPageSearchingScanning);
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        else {
            return null;
        }
    }

    /**
     * Must run after setContentView, since the animator comes from that layout.
     */
    private void findAnimator() {
        pageAnimator = findViewById(R.id.viewAnimatorSettingWizard);
    }

    /**
     * Inflates every layout of pageLayouts into the animator in order, so child i comes from
     * pageLayouts[i], and keeps a reference to each page that later needs listeners or text. The
     * searching page needs no field because its image is found through the current view; the first
     * guide page falls to the default case.
     */
    private void initPages() {
        LayoutInflater inflater = getLayoutInflater();

        // Clears any children the XML declared, so the child indices line up with the WizardStep
        // indices.
        pageAnimator.removeAllViews();
        for (int i = 0; i < pageLayouts.length; ++i) {
            View view = inflater.inflate(pageLayouts[i], null);
            pageAnimator.addView(view);
            switch (view.getId()) {
                case R.id.rlSettingWizardPageAddDevice:
                    addDevicePage = (ViewGroup) view;
                    break;

                case R.id.rlSettingWizardPageSearchingDevice:
                    break;

                case R.id.rlSettingWizardPageFoundDevice:
                    foundDevicePage = (ViewGroup) view;
                    break;

                case R.id.rlSettingWizardPageFoundNoDevice:
                    foundNoDevicePage = (ViewGroup) view;
                    break;

                case R.id.rlSettingWizardPageDeviceHasInTheList:
                    deviceInListPage = (ViewGroup) view;
                    break;

                case R.id.rlSettingWizardPageManualSelection:
                    manualSelectionPage = (ViewGroup) view;
                    ssidInput = manualSelectionPage.findViewById(R.id.editCameraSsid);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Case-sensitive prefix test: "HD-1234" is true, "hd-1234" is false. It decides between the
     * password dialog and the skip dialog and, with the second prefix test, filters scan results.
     */
    private boolean isHdSsid(String ssid) {
        if (!ssid.startsWith("HD-") ){
            return false;
        }
        return true;
    }

    /**
     * Same prefix test for the second camera SSID prefix; such cameras get the skip dialog instead
     * of the password change.
     */
    private boolean isSensorCamSsid(String ssid) {
        if (!ssid.startsWith("SensorCam-") ){
            return false;
        }
        return true;
    }

    /**
     * Sends an 8-byte zeroed parameter whose first byte carries the mode, cut to its low 8 bits,
     * as IO control 27. GET_DEVICE_WIFI_LIST sends mode 0; the AP list handled under callback code
     * 28 then fills the Wi-Fi dialog.
     */
    private int sendModeCommand(P2PDev infoDev, int mode) {
        byte[] param = new byte[8];
        Arrays.fill(param, (byte)0);
        param[0] = (byte)mode;
        return infoDev.sendIOCtrl_outer(27, param, param.length);
    }

    /**
     * Compares device ids ignoring case, so "ABC-1" and "abc-1" count as the same; a duplicate
     * gives a toast and -1. Otherwise DeviceAdder's return value becomes P2PDev_index in the
     * result intent.
     */
    private int addDeviceToList(String cameraName, DeviceAdder adder) {

        for (P2PDev dev : ActivityMain.devices) {
            if (dev.getDev_id1().equalsIgnoreCase(p2pDev.getDev_id1())) {
                Toast.makeText(ActivityWizard.this,
                        ActivityWizard.this.getText(R.string.tips_same_did), Toast.LENGTH_SHORT).show();
                return -1;
            }
        }
        return adder.add(this, p2pDev, cameraName, "add_device", ActivityMain.devices, -1);
    }

    /**
     * Records the step for Back handling only; pages change through showStep or goBackToStep.
     */
    private void setStep(WizardStep nextStep) {
        step = nextStep;
    }

    /**
     * Several buttons share listeners: addWifiClickListener serves both the add-device page and
     * the no-device retry button, and lanSearchClickListener serves two pages.
     */
    private void bindPageListeners() {
        if (addDevicePage != null) {
            addDevicePage.findViewById(R.id.imgBack).setOnClickListener(backClickListener);
            addDevicePage.findViewById(R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect).setOnClickListener(addWifiClickListener);
            addDevicePage.findViewById(R.id.ivSettingWizardPageAddBatteryCameraKit).setOnClickListener(addBatteryClickListener);
        }

        if (manualSelectionPage != null) {
            manualSelectionPage.findViewById(R.id.btnSettingWizardPageManualSelectionSearchSsid).setOnClickListener(scanCallback);
            manualSelectionPage.findViewById(R.id.ivSettingWizardPageManualSelectionNext).setOnClickListener(nextClickListener);
        }

        if (foundDevicePage != null) {
            foundDevicePage.findViewById(R.id.ivSettingWizardPageFoundDeviceToLiveView).setOnClickListener(foundDeviceClickListener);
        }

        if (foundNoDevicePage != null) {
            foundNoDevicePage.findViewById(R.id.ivSettingWizardPageFoundNoDeviceMenualSearch).setOnClickListener(lanSearchClickListener);
            foundNoDevicePage.findViewById(R.id.ivSettingWizardPageFoundNoDeviceToReconnect).setOnClickListener(addWifiClickListener);
        }

        if (deviceInListPage != null) {
            deviceInListPage.findViewById(R.id.ivSettingWizardPageDeviceInTheListToMain).setOnClickListener(exitClickListener);
            deviceInListPage.findViewById(R.id.ivSettingWizardPageDeviceInTheListMenualSearch).setOnClickListener(lanSearchClickListener);
        }
    }

    /**
     * Reuses the password layout with the old password row and the rule hints hidden. OK checks
     * its input, stores the new password, shows a loading dialog and connects with the default
     * password; the connected callback then runs changeDevicePassword because
     * passwordChangeEnabled is still true.
     */
    private void showModifyPasswordDialog() {

        View layout = LayoutInflater.from(this).inflate(R.layout.modify_dev_passwd, null);
        LinearLayout layoutOldPassword = layout.findViewById(R.id.layoutOldPassword);
        final EditText edtNewPassword = layout.findViewById(R.id.edtNewPassword);
        final EditText edtConfirmPassword = layout.findViewById(R.id.edtConfirmPassword);
        LinearLayout linoutPasswordJudgmentCondition = layout.findViewById(R.id.linoutPasswordJudgmentCondition);

        linoutPasswordJudgmentCondition.setVisibility(View.GONE);

        layoutOldPassword.setVisibility(View.GONE);

        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(getText(R.string.dialog_ModifyDevPasswd));
        confirmDialog.setCustomContent(layout);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newPassword = edtNewPassword.getText().toString();
                String confirmPassword = edtConfirmPassword.getText().toString();
                // Both fields must be non-empty; an empty field keeps the dialog open with a
                // toast.
                if (newPassword.length() == 0 || confirmPassword.length() == 0) {
                    ToastHelper.showToast(ActivityWizard.this, getText(R.string.tips_all_field_can_not_empty).toString());
                    return;
                }
                // equalsIgnoreCase also rejects the default password typed with other letter case.
                if (newPassword.equalsIgnoreCase(getString(R.string.device_default_security_psw))) {
                    ToastHelper.showToast(ActivityWizard.this, getText(R.string.tips_fail_set_password).toString());
                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    ToastHelper.showToast(ActivityWizard.this, getText(R.string.tips_new_passwords_do_not_match).toString());
                    return;
                }
                // Stored before connecting because changeDevicePassword reads it once the
                // connected callback arrives.
                devicePassword = newPassword;
                progressDialog = new LoadingDialog(ActivityWizard.this, 60, R.string.tips_setting_wizard_connecting_to_device, null);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // searchedDevice was set by the LAN search that led to the found-device page, the
                // only way to reach this dialog.
                connectDefault(ActivityWizard.this.searchedDevice.getDevId());

            }
        });

        confirmDialog.show2();
    }

    /**
     * One object serves both as the Search button's click listener and as the scan callback;
     * onClick passes it to startWifiScan.
     */
    private ScanClickHandler scanCallback = new ScanClickHandler();

    /**
     * Runs the step's action first, then slides forward to its page. Steps 0 to 6 change the
     * displayed child; the others only act, and some chain, as SELECT_WIFI_AP_MODE does into
     * GET_DEVICE_WIFI_LIST.
     */
    private void showStep(WizardStep step) {
        switch (step){
            case FOUND_WIFI_DIRECT:

                // Shows the hint followed by the SSID, e.g. the hint then "HD-1234".
                View view = foundDevicePage.findViewById(R.id.tvSettingWizardPageFoundDeviceName);
                if (view instanceof TextView) {
                    ((TextView)view).setText(getString(R.string.setting_wizard_page_found_device_hint) + targetAp.SSID);
                }
                break;
            case DEVICE_HAS_IN_LIST:
                View view2 = deviceInListPage.findViewById(R.id.tvSettingWizardPageDeviceInTheListName);
                if (view2 instanceof TextView) {
                    ((TextView)view2).setText(getString(R.string.setting_wizard_page_found_device_hint) + targetAp.SSID);
                }
                break;
            case CHOOSE_IPC_SC_DIALOG:

                // Cameras with the HD- prefix go through the password change and Wi-Fi setup;
                // other camera SSIDs get the setup-or-skip dialog.
                if (isHdSsid(targetAp.SSID)) {
                    showModifyPasswordDialog();

                }else {
                    showSkipWizardDialog(targetAp.SSID);

                }
                break;
            case CHANGE_DEVICE_PASSWD:
                changeDevicePassword();
                break;
            case SELECT_WIFI_AP_MODE:

                // Moves straight on, so no page or choice is shown for this step.
                setStep(WizardStep.GET_DEVICE_WIFI_LIST);
                showStep(WizardStep.GET_DEVICE_WIFI_LIST);

                break;
            case GET_DEVICE_WIFI_LIST:
                // Stays up until CHANGE_DEVICE_WIFI dismisses it when callback code 28 delivers
                // the list.
                progressDialog = new LoadingDialog(ActivityWizard.this, 60, R.string.tips_setting_wizard_connecting_to_device, null);
                progressDialog.setCancelable(false);
                progressDialog.show();
                sendModeCommand(p2pDev, 0);
                break;
            case CHANGE_DEVICE_WIFI:

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The dialog body reads apList, which the code 28 handler refills right after this
                // call.
                showModifyWifiDialog(targetAp.SSID,devicePassword);
                break;
            case SUCCESS:

                // Uses the chosen AP's SSID, else "HD-" plus the second dash-separated part of
                // deviceDid, e.g. deviceDid "ABC-123456-XYZ" gives "HD-123456"; that branch needs
                // a dash in deviceDid.
                String camName = targetAp != null ? targetAp.SSID : "HD-" + deviceDid.split("-")[1];
                String viewPwd = devicePassword;
                if (viewPwd == null) {
                    viewPwd = getResources().getString(R.string.device_default_security_psw);
                }

                DeviceAdder deviceAdder = new DeviceAdder();

                p2pDev.setCam_name(camName);
                p2pDev.setView_pwd(viewPwd);
                // Gives the new device's index or -1 for a duplicate; the caller receives it as
                // P2PDev_index together with needToCountdown.
                int addReturn = addDeviceToList(camName, deviceAdder);

                Intent intent = getIntent();
                intent.putExtra("P2PDev_index", addReturn);
                intent.putExtra("needToCountdown", true);
                setResult(RESULT_OK, intent);

                // Goes through finishWizard so the handler is removed from p2pDev before the
                // activity closes.
                finishWizard();
                break;
            case EXIT:
                finishWizard();
                break;
            default:
                break;
        }

        // setInAnimation with a resource id loads new Animation objects, so the listeners are
        // attached again on each call.
        if (pageAnimator != null) {

            pageAnimator.setInAnimation(this, R.anim.setting_wizard_next_for_in);
            pageAnimator.setOutAnimation(this, R.anim.setting_wizard_next_for_out);

            pageAnimator.getInAnimation().setAnimationListener(enterAnimListener);
            pageAnimator.getOutAnimation().setAnimationListener(exitAnimListener);

            // Only steps with a page switch the child; the others keep the current page visible.
            if (step.pageIndex < 7 && step.pageIndex > -1)
            pageAnimator.setDisplayedChild(step.pageIndex);
        }
    }

    /**
     * Slides back with the reverse animations; on the first page it does nothing and returns
     * false, which the callers do not check.
     */
    private boolean goBackToStep(WizardStep step) {
        if (pageAnimator.getDisplayedChild() == 0)
            return false;
        pageAnimator.setInAnimation(this, R.anim.setting_wizard_prev_for_in);
        pageAnimator.setOutAnimation(this, R.anim.setting_wizard_prev_for_out);
        pageAnimator.getInAnimation().setAnimationListener(enterAnimListener);
        pageAnimator.getOutAnimation().setAnimationListener(exitAnimListener);
        pageAnimator.setDisplayedChild(step.pageIndex);

        return true;
    }
    /**
     * Both buttons hand the SSID, the LAN-searched device id and the Wi-Fi direct AP password to
     * the cloud web controller. Setup opens the first-guide screen; Skip marks setup done and
     * restarts the main screen with clear-top, index 0 and a reconnect request. Both finish this
     * activity.
     */
    private void showSkipWizardDialog(final String ssid) {
        View layout = LayoutInflater.from(this).inflate(R.layout.skip_wizard, null);

        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCustomContent(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightButton(getText(R.string.btn_setup), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JswOmgWebController controller = JswOmgWebController.getWebController(ActivityWizard.this, getString(R.string.config_cloud_server_domain));
                controller.setName(ssid);
                controller.setDid(searchedDevice.getDevId());
                controller.setPassword(getString(R.string.device_default_wifi_direct_ap_psw));

                Intent intent = new Intent();
                intent.setClass(ActivityWizard.this, FirstGuideOnActivity.class);
                startActivity(intent);

                finish();
            }
        });

        dialog.setLeftButton(getText(R.string.btn_skip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JswOmgWebController controller = JswOmgWebController.getWebController(ActivityWizard.this, getString(R.string.config_cloud_server_domain));
                controller.setName(ssid);
                controller.setDid(searchedDevice.getDevId());
                controller.setPassword(getString(R.string.device_default_wifi_direct_ap_psw));
                WizardHelper.markSetupDone(ActivityWizard.this);
                Intent intent = new Intent();
                intent.setClass(ActivityWizard.this, ActivityMain.class);
                intent.putExtra("P2PDev_index", 0);
                intent.putExtra("EqualsDefaultPWD", false);
                intent.putExtra("needReconnect", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        dialog.show2();
    }

    /**
     * Lists the filtered SSIDs; picking one writes it into ssidInput and sets targetAp, and the
     * Next button later starts the search from targetAp. Cancel leaves targetAp null.
     */
    private void showScanResultDialog(final List<ScanResult> results) {
        View view = View.inflate(this, R.layout.search_dev, null);
        ListView list = view.findViewById(R.id.lstSearchResult);

        // Without this override ArrayAdapter would show ScanResult.toString(); the row shows only
        // the SSID, black on white.
        ArrayAdapter<ScanResult> adapter = new ArrayAdapter<ScanResult>(this, android.R.layout.simple_list_item_1, results) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setText(results.get(position).SSID);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.WHITE);
                return view;
            }
        };
        list.setAdapter(adapter);

        currentDialog = new ConfirmDialog(this);
        currentDialog.setTitle(getText(R.string.device_ap_scanning_result));
        currentDialog.setCustomContent(view);
        currentDialog.setCancelable(false);

        currentDialog.setLeftButton(getText(R.string.btn_cancel), null);
        currentDialog.show2();

        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // ssidInput is only rewritten when its text differs from the picked SSID.
                String selectedSSID = results.get(position).SSID;
                if (!selectedSSID.equals(ssidInput.getText().toString())) {
                    ssidInput.setText(selectedSSID);
                }

                targetAp = results.get(position);
                currentDialog.dismiss();
            }
        });
    }

    /**
     * Builds the spinner from apList as it stands; the code 28 handler opens this dialog first and
     * then refreshes apAdapter with the new list.
     */
    private void showModifyWifiDialog(final String ssid, final String pwd) {
        DebugName.Debug(DebugName.WIZARD,"startModifyWiFiAP","ActivityWizard", "m_wifiList size =" + apList.size());
        View view = View.inflate(ActivityWizard.this,
                R.layout.manage_device_wifi, null);
        currentDialog = new ConfirmDialog(ActivityWizard.this);
        currentDialog.setTitle(getResources().getString(R.string.dialog_ManagWiFiNetworks));
        currentDialog.setCustomContent(view);
        currentDialog.setCancelable(false);

        final Spinner spinner = view.findViewById(R.id.spinWiFiSSID);
        final TextView tvSignal = view.findViewById(R.id.tvWiFiSignal);
        final TextView tvSecurity = view.findViewById(R.id.tvWiFiSecurity);
        final EditText etPassword = view.findViewById(R.id.etWiFiPassword);
        final CheckBox cbShowPassword = view.findViewById(R.id.cbShowHiddenPassword);

        String items[] = new String[apList.size()];
        for (int i = 0; i < apList.size(); i++) {
            // trim also drops NUL bytes, which sort below space, so a zero-padded SSID field
            // yields just the name.
            items[i] = new String(apList.get(i).ssid).trim();

        }
        // Copied into an ArrayList because the code 28 handler clears and adds to apAdapter, which
        // a fixed-size Arrays.asList list would reject.
        apAdapter = new ArrayAdapter<String>(ActivityWizard.this,
                android.R.layout.simple_spinner_item, new ArrayList<String>(Arrays.asList(items)));
        apAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(apAdapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position indexes apList directly because the adapter entries were built from
                // it in the same order.
                Ex_SWifiAp selectedAP = apList.get(position);
                // Codes 0 to 6 map to fixed labels, e.g. 6 gives "WPA2 AES"; any other value shows
                // the Unknown string.
                int encrypt = selectedAP.enctype;

                String security = "";
                if (encrypt == 0x00) {
                    security = "Invalid";
                } else if (encrypt == 0x01) {
                    security = "None";
                } else if (encrypt == 0x02) {
                    security = "WEP";
                } else if (encrypt == 0x03) {
                    security = "WPA TKIP";
                } else if (encrypt == 0x04) {
                    security = "WPA AES";
                } else if (encrypt == 0x05) {
                    security = "WPA2 TKIP";
                } else if (encrypt == 0x06) {
                    security = "WPA2 AES";
                } else {
                    security = getText(R.string.Unknown).toString();
                }

                tvSecurity.setText(security);
                // Signal is shown as a percentage, e.g. 80 gives "80 %".
                tvSignal.setText(selectedAP.signal + " %");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adds 5 dp of left padding between the box and its label; at density 2.0 that is 10
        // pixels.
        float scale = getResources().getDisplayMetrics().density;
        cbShowPassword.setPadding(cbShowPassword.getPaddingLeft() + (int) (5.0f * scale),
                cbShowPassword.getPaddingTop(),
                cbShowPassword.getPaddingRight(),
                cbShowPassword.getPaddingBottom());
        cbShowPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password; checked shows it in plain text.
                if (!isChecked) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        currentDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();
                String correctPassword = "";

                // escape XML special characters of the password
                for (int i = 0, len = password.length(); i < len; i++) {
                    // Each character is checked on its own, e.g. "a<b&c" becomes "a&lt;b&amp;c"
                    // and other characters pass through unchanged.
                    String ch = password.substring(i, i + 1);
                    if (ch.equals("<")) {
                        ch = "&lt;";
                    } else if (ch.equals(">")) {
                        ch = "&gt;";
                    } else if (ch.equals("&")) {
                        ch = "&amp;";
                    } else if (ch.equals("'")) {
                        ch = "&apos;";
                    } else if (ch.equals(String.valueOf('"'))) {
                        ch = "&quot;";
                    }
                    correctPassword = correctPassword + ch;
                }
                int selectedIndex = spinner.getSelectedItemPosition();
                // No selection (-1) when the camera sees no network.
                Ex_SWifiAp selectedWiFi = selectedIndex < 0 ? null : apList.get(selectedIndex);

                // A dropped connection shows a toast and keeps the dialog open so the user can
                // retry.
                if (p2pDev != null && !p2pDev.isConnected()) {
                    Toast.makeText(ActivityWizard.this,
                            getString(R.string.tips_setting_wizard_connecting_lost),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sending needs a selected network and a connection state of at least
                // CONN_INFO_CONNECTED; otherwise only the "fail..." toast appears.
                if (p2pDev != null && selectedWiFi != null && p2pDev.getConnInfo() >= P2PDev.CONN_INFO_CONNECTED) {
                    byte[] data = Ex_IOCTRLSetWifiReq.toBytes(selectedWiFi.ssid,
                            selectedWiFi.mode, selectedWiFi.enctype,
                            correctPassword.getBytes());
                    // IO control 29 carries the SSID, mode, encryption type and escaped password;
                    // the wizard moves to SUCCESS without checking the send result.
                    p2pDev.sendIOCtrl_outer(29, data, data.length);

                    // The recorded step becomes EXIT while SUCCESS adds the device and closes the
                    // wizard.
                    setStep(WizardStep.EXIT);
                    showStep(WizardStep.SUCCESS);

                } else {
                    Toast.makeText(ActivityWizard.this, "fail...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        currentDialog.setLeftButton(getResources().getString(R.string.btn_cancel),  new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Cancel ends the wizard without adding the device.
        currentDialog.setLeftButton(getResources().getString(R.string.btn_cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {

                setStep(WizardStep.EXIT);
                showStep(WizardStep.EXIT);
            }
        });

        currentDialog.show2();
    }



    /**
     * Shows the scanning dialog, attaches the callback and starts a scan, turning Wi-Fi on first
     * when it is off; results arrive as the SCAN_RESULTS_AVAILABLE broadcast handled by
     * scanReceiver.
     */
    private boolean startWifiScan(ScanCallback callback) {
        progressDialog = new LoadingDialog(ActivityWizard.this, 60, R.string.tips_scanning, null);
        progressDialog.setCancelable(false);
        progressDialog.show();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        // Registered before startScan so the results broadcast cannot arrive before the receiver
        // is listening; onScanFinished unregisters it.
        registerReceiver(scanReceiver, scanFilter);
        scanReceiver.setCallback(callback);

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        return true;
    }

    /**
     * Detaches the callback and unregisters the receiver so later broadcasts are ignored, then
     * closes the scanning dialog. No results shows the no-device page; one result is taken as the
     * target and the search starts; two or more open the choice dialog, and Next starts the search
     * after a pick.
     */
    private boolean onScanFinished(List<ScanResult> results) {
        // 停止进度提示
        scanReceiver.setCallback(null);
        unregisterReceiver(scanReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        DebugName.Debug(DebugName.WIZARD,"stopScanning","ActivityWizard", "\n my AP List = " + results + "\n size = " + results.size());
        if (results == null || results.size() == 0) {
            setStep(WizardStep.FOUND_NO_WIFI_DIRECT);
            showStep(WizardStep.FOUND_NO_WIFI_DIRECT);
        }
        else if (results.size() == 1) {
            targetAp = results.get(0);
            // 30000 ms with 2000 ms ticks gives about 15 ticks, each one join or search check.
            wifiSearchTimer = new WifiSearchTimer(30000, 2000);
            wifiSearchTimer.start();

            setStep(WizardStep.SEARCHING_WIFI_DIRECT);
            showStep(WizardStep.SEARCHING_WIFI_DIRECT);
        }
        else {
            showScanResultDialog(results);
        }

        return true;
    }

    /**
     * Each tick first checks the flags set by the LAN search listener: a saved device shows the
     * already-in-list page, a new one the found page, and either ends the timer. Otherwise the
     * tick tries to join the target AP or starts the LAN search. A result therefore appears up to
     * one tick after the search reports it; reaching the end without one shows the no-device page.
     */
    private class WifiSearchTimer extends CountDownTimer {
        private RefreshThread lanSearch;
        private boolean wifiDirectFound = false;
        private boolean deviceInList = false;
        private int joinAttempts = 0;

        /**
         * Copied at construction, so changes to the activity's targetAp during the search do not
         * affect this run.
         */
        private ScanResult targetAp = ActivityWizard.this.targetAp;

        public WifiSearchTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs only when no tick cancelled the timer, that is, when 30 seconds pass without a LAN
         * result.
         */
        @Override
        public void onFinish() {
            setStep(WizardStep.FOUND_NO_WIFI_DIRECT);
            showStep(WizardStep.FOUND_NO_WIFI_DIRECT);

            stopLanSearch();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (deviceInList) {

            setStep(WizardStep.DEVICE_HAS_IN_LIST);
            showStep(WizardStep.DEVICE_HAS_IN_LIST);
            // Cleared before cancel so onBackPressed finds no timer left to stop.
            wifiSearchTimer = null;
            stopLanSearch();
            cancel();
            }
            else if (wifiDirectFound) {
                setStep(WizardStep.FOUND_WIFI_DIRECT);
                showStep(WizardStep.FOUND_WIFI_DIRECT);
                wifiSearchTimer = null;
                stopLanSearch();
                cancel();
            }
            else {

                checkAndConnectWifi();
            }
        }

        /**
         * Adds a network for the camera AP with the quoted SSID and tries to enable and reconnect.
         * When addNetwork returns -1 on the attempt made with joinAttempts at 5, the counter
         * resets and the system Wi-Fi settings open so the user can join by hand.
         */
        private boolean addWifiNetwork(String ssid, String bssid, String key) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return false;
            WifiConfiguration wc = new WifiConfiguration();
            wc.BSSID = bssid;
            wc.SSID = "\"" + ssid + "\"";
            wc.status = WifiConfiguration.Status.ENABLED;
            // A key of exactly 64 hex digits is passed raw as a PSK; anything else is quoted as a
            // passphrase, e.g. 12345678 becomes "12345678" with the quotes.
            if (key.matches("[0-9A-Fa-f]{64}")) {
                wc.preSharedKey = key;
            }
            else {
                wc.preSharedKey = "\"" + key + "\"";
            }

            boolean success = false;
            int net = wifiManager.addNetwork(wc);
            if (net > -1) {
                success = wifiManager.enableNetwork(net, true);
            }else if(net == -1 && joinAttempts == 5){
                joinAttempts = 0;
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
            // success stays true only if enableNetwork and reconnect both succeed.
            success &= wifiManager.reconnect();
            return success;
        }

        /**
         * Compares SSIDs with quotes removed, since getSSID wraps a readable SSID in quotes, e.g.
         * "\"HD-1234\"" matches "HD-1234". When the phone is on the target and Wi-Fi is connected,
         * it starts one LAN search, guarded by lanSearch being null; when on another network, it
         * tries to join.
         */
        private boolean checkAndConnectWifi() {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (wifiManager == null || connectivityManager == null) return false;

            String currentSsid = wifiManager.getConnectionInfo().getSSID();
            String targetSsid = targetAp.SSID;
            String defaultPassword = getString(R.string.device_default_wifi_direct_ap_psw);

            if (currentSsid.replaceAll("\"", "").equals(targetSsid.replaceAll("\"", ""))) {
                if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    if (lanSearch == null) {
                        lanSearch = new RefreshThread();
                        lanSearch.setListener(new RefreshThread.Listener() {
                            @Override
                            public void onFinished() {
                                lanSearch = null;
                            }

                            @Override
                            public void onRefresh(LinkedList<SearchLAN_Result> dataList) {
                                // Each refresh walks the found devices in order; the first one
                                // that passes the id check decides the result.
                                DatabaseHelper db = new DatabaseHelper(ActivityWizard.this);
                                for (int i=0; i<dataList.size(); i++) {
                                    searchedDevice = dataList.get(i);
                                    DeviceIdValidator ivalidator = new DeviceIdValidator();
                                	// While AppState.enabled is false, only ids accepted by
                                	// DeviceIdValidator count; others are skipped.
                                	if (!AppState.enabled && !ivalidator.isAllowedDeviceId(searchedDevice.getDevId())) {
                                		continue;
                                	}
                                	//檢查該設備是否在收藏夾內
                                    try{
                                        // A device id already in the database marks the device as
                                        // saved, any other as new; both stop the search. A failing
                                        // lookup moves on to the next device.
                                        if ( db.querySystemName(searchedDevice.getDevId()) != null) {
                                            deviceInList = true;
                                            lanSearch.stop(true);
                                            return;
                                        }
                                        else {
                                         wifiDirectFound = true;
                                         lanSearch.stop(true);
                                         return;
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        lanSearch.setTiming(10, 50, 5000);
                        lanSearch.start();
                    }
                }
            }
            else {
                // joinAttempts from 0 to 5 allows six tries. addWifiNetwork resets
                // it to 0 and opens the system Wi-Fi settings when the sixth add fails.
                if (joinAttempts <= 5) {
                    addWifiNetwork(targetAp.SSID, targetAp.BSSID, defaultPassword);
                    joinAttempts = joinAttempts + 1;
                }
            }
            return true;
        }

        /**
         * Does nothing when no search is running; the search's onFinished listener clears
         * lanSearch.
         */
        private boolean stopLanSearch() {
            if (lanSearch != null)
                lanSearch.stop(true);
            return true;
        }
    }

    /**
     * Receives the filtered scan list; ScanResultReceiver calls it once per results broadcast
     * while it is attached.
     */
    private interface ScanCallback {
        public void onScanResults(List<ScanResult> results);
    }

    /**
     * The click clears the previous list and target so each scan starts from no selection.
     */
    private class ScanClickHandler implements OnClickListener, ScanCallback {
        private List<ScanResult> results = null;

        @Override
        public void onScanResults(List<ScanResult> results) {
            this.results = results;
            onScanFinished(results);
        }

        @Override
        public void onClick(View v) {
            results = null;
            targetAp = null;
            startWifiScan(scanCallback);
        }
    }

    /**
     * Filters the scan list in place, dropping SSIDs under 3 characters, SSIDs without a camera
     * prefix and SSIDs equal to a saved device's id. The index advances only for kept entries
     * because remove shifts later ones down, e.g. [ab, HD-1, x1y] keeps just HD-1.
     */
    private final class ScanResultReceiver extends BroadcastReceiver {

        private ScanCallback callback;

        public void setCallback(ScanCallback cb) {
            callback = cb;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // No WifiManager means no scan was started by this activity, so the broadcast is
            // ignored.
            if (wifiManager == null) return;
            List<ScanResult> results = wifiManager.getScanResults();
            int i = 0;
            while (i < results.size()) {
                ScanResult result = results.get(i);

                // drop SSIDs that are too short
                if (result.SSID.length() < 3) {
                    results.remove(result);
                    continue;
                }

                // keep only camera SSIDs
                if (!isHdSsid(result.SSID) && !isSensorCamSsid(result.SSID)) {
                    results.remove(result);
                    continue;
                }

                //把已有的相機過濾掉
                boolean known = false;
                // Exact, case-sensitive comparison of the SSID with each saved device id.
                for (P2PDev dev : ActivityMain.devices) {

                    if (result.SSID.equals(dev.getDev_id1())) {

                        known = true;

                    }
                }
                if (known) {
                    results.remove(result);
                    continue;
                }
                i++;
            }

            // An empty filtered list reaches the callback too: onScanFinished then shows the
            // no-device page.
            if (results != null) {
                // instanceof is false for a null callback, so broadcasts after onScanFinished
                // detached it reach nothing.
                if (callback instanceof ScanCallback) {
                    callback.onScanResults(results);
                }
            }
        }
    }

    /**
     * Dispatches one code space that mixes IO control replies (22, 28) with P2PDev connection
     * states.
     */
    @SuppressLint("HandlerLeak")
    private class P2PCallbackHandler extends P2PDevHandler {
        @Override
        public void onCallback(P2PDevData.Callback callbackData) {
            switch (callbackData.getCode()) {
                // Clears the flag so later connected callbacks do not repeat the password change,
                // then continues to the Wi-Fi list request.
                case 22:
                    passwordChangeEnabled = false;
                    setStep(WizardStep.SELECT_WIFI_AP_MODE);
                    showStep(WizardStep.SELECT_WIFI_AP_MODE);
                    return;

                // Wi-Fi AP list of the device
                case 28:
                    // The dialog is built from the old apList first; the refill below then updates
                    // apAdapter, which that dialog just created, so the spinner shows the new
                    // entries.
                    setStep(WizardStep.CHANGE_DEVICE_WIFI);
                    showStep(WizardStep.CHANGE_DEVICE_WIFI);
                    apList.clear();
                    apList.addAll(Ex_SWifiAp.getListFromData(callbackData.getData(), false));
                    apAdapter.clear();
                    for (int i = 0; i < apList.size(); i++) {
                        apAdapter.add(new String(apList.get(i).ssid).trim());
                    }
                    apAdapter.notifyDataSetChanged();
                    return;
                // Starts the password change only while the flag is set; after code 22 or
                // add_method 2, connecting does nothing here.
                case P2PDev.CONN_INFO_CONNECTED:
                    if (passwordChangeEnabled) {
                        setStep(WizardStep.CHANGE_DEVICE_PASSWD);
                        showStep(WizardStep.CHANGE_DEVICE_PASSWD);
                    }
                    return;
                // Connecting and failure states are ignored, except that a wrong password stops
                // the connection.
                case P2PDev.CONN_INFO_CONNECTING:
                case P2PDev.CONN_INFO_CONNECT_WRONG_DID:
                case P2PDev.CONN_INFO_CONNECT_WRONG_PWD:
                case P2PDev.CONN_INFO_CONNECT_FAIL:
                    if (callbackData.getCode() == P2PDev.CONN_INFO_CONNECT_WRONG_PWD && p2pDev != null) {
                        p2pDev.stopConn(true);
                    }
                    return;
                default:
                    return;
            }
        }

        /**
         * When the device has asked for a real picture, stores the frame as its snapshot and posts
         * OM_GET_ONE_PIC_FROM_STREAM with the device; user must be a P2PDev.
         */
        @Override
        public void updateVFrame(Bitmap frameBuffer, Object user) {
            P2PDev infoDev = (P2PDev) user;
            if (infoDev.isGetRealPic()) {
                infoDev.setSnapshot(frameBuffer);
                Message msg = getHandler().obtainMessage();
                msg.what = P2PDev.OM_GET_ONE_PIC_FROM_STREAM;
                msg.obj = user;
                getHandler().sendMessage(msg);
            }
        }


    }

    /**
     * Main Button listeners
     */
    private OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A blank field stops with a toast. A target picked from the scan list starts the 30
            // second search and clears the field; text typed without a pick leaves targetAp null
            // and shows the no-device page.
            DebugName.Debug(DebugName.WIZARD,"onClickNext","ActivityWizard", "onClickNext editCameraSsid = " + ssidInput + "\n mTargetAP=" + targetAp);

            if (ssidInput.getText().toString().trim().equals("")){
                Toast.makeText(ActivityWizard.this, getText(R.string.please_choose_a_device), Toast.LENGTH_SHORT).show();

                return;
            }


            if (targetAp != null) {
                wifiSearchTimer = new WifiSearchTimer(30000, 2000);
                wifiSearchTimer.start();

                setStep(WizardStep.SEARCHING_WIFI_DIRECT);
                showStep(WizardStep.SEARCHING_WIFI_DIRECT);

                ssidInput.setText("");
            }
            else {
                setStep(WizardStep.FOUND_NO_WIFI_DIRECT);
                showStep(WizardStep.FOUND_NO_WIFI_DIRECT);
            }
        }
    };

    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the wizard directly, without going through finishWizard.
            finish();
        }
    };

    private OnClickListener addWifiClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the add-device menu for a Wi-Fi camera under request code 1; onActivityResult
            // handles the answer.
            Intent intent = new Intent(ActivityWizard.this, ActivityAddDeviceMenu.class);

            intent.putExtra(
                    "Type",
                    ActivityAddDeviceMenu.AddDeviceType.WIFI_CAMERA);

            startActivityForResult(intent, 1);
        }
    };

    private OnClickListener addBatteryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same menu for a battery camera, also under request code 1.
            Intent intent = new Intent(ActivityWizard.this, ActivityAddDeviceMenu.class);

            intent.putExtra(
                    "Type",
                    ActivityAddDeviceMenu.AddDeviceType.BATTERY_CAMERA);

            startActivityForResult(intent, 1);

        }
    };

    private OnClickListener lanSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // SEARCHING_LAN has no page; the step is recorded while the settings screen runs the
            // search under request code 1.
            setStep(WizardStep.SEARCHING_LAN);

            Intent intent = new Intent(ActivityWizard.this, ActivitySetting.class);
            intent.putExtra("action", "add_device");
            startActivityForResult(intent, 1);
        }
    };

    private OnClickListener foundDeviceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Picks the password dialog or the skip dialog by the target's SSID prefix.
            setStep(WizardStep.CHOOSE_IPC_SC_DIALOG);
            showStep(WizardStep.CHOOSE_IPC_SC_DIALOG);

        }
    };

    private OnClickListener exitClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // EXIT has no page and finishes through finishWizard.
            setStep(WizardStep.EXIT);
            showStep(WizardStep.EXIT);
        }
    };

    /**
     * Page Animator listeners
     */
    private AnimationListener enterAnimListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Resets the scanning animation to its first frame; the image's drawable must be an
            // AnimationDrawable for the cast to hold.
            ImageView scanning = findScanningImage(pageAnimator.getCurrentView());
            if (scanning != null) {
                AnimationDrawable drawable = (AnimationDrawable) scanning.getDrawable();
                drawable.selectDrawable(0);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Starts the frame animation once the slide-in ends, so it runs only after the page
            // has settled.
            ImageView scanning = findScanningImage(pageAnimator.getCurrentView());
            if (scanning != null) {
                AnimationDrawable drawable = (AnimationDrawable) scanning.getDrawable();
                drawable.start();
            }
        }
    };

    private AnimationListener exitAnimListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Stops the frame animation of the current page when a slide begins.
            ImageView scanning = findScanningImage(pageAnimator.getCurrentView());
            if (scanning != null) {
                AnimationDrawable drawable = (AnimationDrawable) scanning.getDrawable();
                drawable.stop();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Leaves the current page's scanning animation on its first frame when the slide ends.
            ImageView scanning = findScanningImage(pageAnimator.getCurrentView());
            if (scanning != null) {
                AnimationDrawable drawable = (AnimationDrawable) scanning.getDrawable();
                drawable.selectDrawable(0);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, leaving the wizard on its current page.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        // A RESULT_OK answer branches on add_method: the scan method connects with
                        // the returned id and password and adds the device, method 2 does the same
                        // without the password change, and the camera AP method opens manual
                        // selection.
                        if (data.getIntExtra("add_method", 0) == ActivityAddDeviceMenu.ADD_METHOD_SCAN) {
                            // Forwards the scan result; SUCCESS replaces it with its own result
                            // when it runs.
                            setResult(RESULT_OK, data);

                            String did = data.getStringExtra("NewDeviceDID");
                            String pwd = data.getStringExtra("NewDevicePwd");
                            if (did != null && !did.isEmpty()) {
                                if (pwd != null && !pwd.isEmpty()) {
                                    deviceDid = did;
                                    devicePassword = pwd;

                                    //根據返回的did和password連線裝置
                                    connectDevice(did, pwd);

                                    // Runs right after connectDevice starts, so the device is
                                    // added before the connection is established.
                                    showStep(WizardStep.SUCCESS);
                                }
                            }

                            showStep(WizardStep.EXIT);

                        } else if (data.getIntExtra("add_method", 0) == 2) {
                            // Cleared before connecting so the connected callback does not change
                            // the password.
                            passwordChangeEnabled = false;

                            deviceDid = data.getStringExtra("NewDeviceDID");
                            devicePassword = data.getStringExtra("NewDevicePwd");


                            //根據返回的did和password連線裝置
                            connectDevice(deviceDid, devicePassword);

                            showStep(WizardStep.SUCCESS);
                            showStep(WizardStep.EXIT);
                        } else if (data.getIntExtra("add_method", 0) == ActivityAddDeviceMenu.ADD_METHOD_CAMERA_AP) {
                            setStep(WizardStep.MANUAL_SELECTION);
                            showStep(WizardStep.MANUAL_SELECTION);
                        }
                        break;
                    case RESULT_CANCELED:
                        // back_to_main passes the cancel up and closes the wizard; any other
                        // cancel slides back to the add-device page.
                        if (data.getBooleanExtra("back_to_main", false)) {
                            setResult(RESULT_CANCELED, data);
                            showStep(WizardStep.EXIT);
                            finish();
                        }else {
                            setStep(WizardStep.ADD_DEVICE);
                            goBackToStep(WizardStep.ADD_DEVICE);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Only START and ADD_DEVICE leave the activity. The search pages stop the timer and LAN
        // search and return to ADD_DEVICE, manual selection returns there too, and any other step
        // ignores Back.
        switch (step) {
            case START:
            case ADD_DEVICE:

                setStep(WizardStep.EXIT);
                goBackToStep(WizardStep.EXIT);
                super.onBackPressed();
                break;
            case SEARCHING_WIFI_DIRECT:
            case DEVICE_HAS_IN_LIST:
            case FOUND_WIFI_DIRECT:
            case FOUND_NO_WIFI_DIRECT:

                // Stopped first so a pending tick cannot switch pages after going back.
                if(wifiSearchTimer != null){
                    wifiSearchTimer.stopLanSearch();
                    wifiSearchTimer.cancel();
                    wifiSearchTimer = null;
                }
                setStep(WizardStep.ADD_DEVICE);
                goBackToStep(WizardStep.ADD_DEVICE);
                break;
            case MANUAL_SELECTION:
                setStep(WizardStep.ADD_DEVICE);
                goBackToStep(WizardStep.ADD_DEVICE);
                break;

            default:
                break;
        }

        // Applies to every path here, including the steps where Back does nothing else.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the content view supplies the animator, which initPages fills, and
        // bindPageListeners needs the page fields that initPages sets.
        setStep(WizardStep.START);

        setContentView(R.layout.setting_wizard);

        findAnimator();
        initPages();
        bindPageListeners();
    }

    /**
     * Removes the handler from p2pDev so its callbacks stop reaching this activity once it
     * finishes.
     */
    private void finishWizard() {
        if (p2pDev != null) {
            p2pDev.unregAVListener(p2pHandler);
            p2pDev.unregRecvIOCtrlListener(p2pHandler);
        }
        finish();
    }
}
