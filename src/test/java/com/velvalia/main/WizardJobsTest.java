/*
 * Walks the add-camera wizard from the camera list's add button along its paths: scanning a
 * camera's code, joining the camera's own Wi-Fi and giving it a new code and the home network,
 * skipping to a cloud login, finding no camera or one already listed, and cancelling. Each test
 * starts a fresh process with a CameraStandIn holding one camera whose fields the tests set
 * directly. Child screens are built with AppLaunch.next from the intent the parent started, and
 * results go back by hand, so every step that finishes a screen must be followed by handing its
 * result up the chain. The wizard's page is read as the id of its ViewAnimator's current child.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.zxing.client.android.Intents;
import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.pelvavik.wizard.ActivityAddDeviceMenu;
import com.pelvavik.wizard.ActivityWizard;
import com.velvalia.app02hd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.CameraStandIn;
import standin.HttpStandIn;

/** Issue 9: the add-camera wizard, from the camera list's add button, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WizardJobsTest {
    private static final String DID = "HDXX-000001-ABCDE";

    private CameraStandIn cameras;
    private CameraStandIn.Camera camera;
    private ActivityController<ActivityMain> mainScreen;
    private ActivityMain main;

    @Before
    public void start() throws Exception {
        AppLaunch.freshProcess();
        cameras = AppLaunch.cameras();
        // The tests change this camera's fields directly, such as viewPassword and wifiInRange, to
        // steer what the wizard finds.
        camera = cameras.addCamera(DID, "pass1");
    }

    @After
    public void stop() {
        AppLaunch.closeAll();
        cameras.close();
    }

    private void openList() throws Exception {
        mainScreen = AppLaunch.main();
        main = mainScreen.get();
    }

    /**
     * The generic return lets callers assign straight to the view type; a wrong type fails with a
     * ClassCastException at that assignment.
     */
    private static <T extends View> T find(Dialog dialog, int id) {
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    private static int page(ActivityWizard wizard) {
        return ((ViewAnimator) wizard.findViewById(R.id.viewAnimatorSettingWizard)).getCurrentView().getId();
    }

    /** The camera list's add button opens the wizard. */
    private ActivityWizard openWizard() {
        main.findViewById(R.id.img_add_device).performClick();
        // AppLaunch.next builds the activity the click started, so the wizard runs with the intent
        // ActivityMain gave it.
        return AppLaunch.next(main, ActivityWizard.class).get();
    }

    /** The wizard's Wi-Fi camera button opens the add-method choice. */
    private ActivityAddDeviceMenu openMenu(ActivityWizard wizard) {
        wizard.findViewById(R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect).performClick();
        ActivityAddDeviceMenu menu = AppLaunch.next(wizard, ActivityAddDeviceMenu.class).get();
        // The wizard's Wi-Fi camera button tells the menu its type through the Type extra.
        assertEquals(ActivityAddDeviceMenu.AddDeviceType.WIFI_CAMERA, menu.getIntent().getSerializableExtra("Type"));
        return menu;
    }

    /**
     * Hands the child's result code and intent to the parent's onActivityResult, as the platform
     * does when a child ends; the child must already be finishing.
     */
    private static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Scans the camera's code (a run hands the scanner's result in) and enters its security code. */
    private ActivityWizard addByScan(String code) {
        ActivityWizard wizard = openWizard();
        ActivityAddDeviceMenu menu = openMenu(wizard);
        menu.findViewById(R.id.btnAddDeviceScan).performClick();
        Intent scanner = shadowOf(menu).getNextStartedActivity();
        // The scanner's text is the DID and a model joined by a comma; the menu then asks for the
        // security code in a dialog titled with the DID.
        shadowOf(menu).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, DID + ",GM8126-3"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(DID, ((TextView) find(dialog, com.lorsatec.sdk.R.id.title)).getText().toString());
        ((EditText) ((android.view.ViewGroup) find(dialog, R.id.customContent)).getChildAt(0)).setText(code);
        // Confirming the code finishes the menu with its result, which is then handed to the
        // wizard.
        find(dialog, R.id.rightButton).performClick();
        returnResult(menu, wizard);
        return wizard;
    }

    /** The add-method choice's "camera's own Wi-Fi" leads to the wizard's manual-selection page. */
    private ActivityWizard chooseCameraAp() {
        ActivityWizard wizard = openWizard();
        ActivityAddDeviceMenu menu = openMenu(wizard);
        menu.findViewById(R.id.btnAddDeviceCameraAp).performClick();
        returnResult(menu, wizard);
        assertEquals(R.id.rlSettingWizardPageManualSelection, page(wizard));
        return wizard;
    }

    /** The phone sees these Wi-Fi networks; the manual-selection page's Search scans for them. */
    private void scan(ActivityWizard wizard, String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            // The index 0 to 9 at the end gives each scan result its own BSSID in MAC address
            // form.
            result.BSSID = "02:00:00:00:00:0" + results.size();
            results.add(result);
        }
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        wizard.findViewById(R.id.btnSettingWizardPageManualSelectionSearchSsid).performClick();
        // Runs the posted main-thread work so the wizard has reacted to the scan before the caller
        // reads its page.
        ShadowLooper.idleMainLooper();
    }

    /** The phone has joined the camera's own Wi-Fi network. */
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Sets both the joined SSID and a connected Wi-Fi network, so the phone reports itself on
        // the camera's network either way.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private int savedCameras() {
        // Counts the cameras saved in the app's database and closes the helper even if counting
        // throws.
        DatabaseHelper database = new DatabaseHelper(main);
        try {
            return database.getCount();
        } finally {
            database.close();
        }
    }

    @Test
    public void job1_wifiCameraByItsCode_isSavedListedAndConnected_aDuplicateIsRefused() throws Exception {
        openList();
        ActivityWizard wizard = addByScan("pass1");
        // The result intent's P2PDev_index is 0, the new camera's place in the list; -1 here would
        // mean the extra was missing.
        assertEquals(0, shadowOf(wizard).getResultIntent().getIntExtra("P2PDev_index", -1));
        assertEquals(1, savedCameras());
        AppLaunch.returnResult(wizard, mainScreen);
        assertEquals(1, ActivityMain.devices.size());
        assertEquals(DID, ActivityMain.devices.get(0).getDev_id1());
        assertEquals("HD-000001", ActivityMain.devices.get(0).getCam_name());
        AppLaunch.await("the camera", () -> ActivityMain.devices.get(0).getConnInfo() == 5009);

        ActivityWizard again = addByScan("pass1");
        // Scanning the same DID again sets P2PDev_index to -1 (0 is the default in this check, so
        // the -1 must be set), shows the same-DID toast and leaves one saved camera.
        assertEquals(-1, shadowOf(again).getResultIntent().getIntExtra("P2PDev_index", 0));
        assertEquals(main.getString(R.string.tips_same_did), ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedCameras());
    }

    /** The camera, found on its own Wi-Fi, gets the new code given in the wizard's dialog. */
    private void newCode(ActivityWizard wizard, String code) {
        wizard.findViewById(R.id.ivSettingWizardPageFoundDeviceToLiveView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog, R.id.edtNewPassword)).setText(code);
        ((EditText) find(dialog, R.id.edtConfirmPassword)).setText(code);
        find(dialog, R.id.rightButton).performClick();
    }

    private ActivityWizard foundOnItsWifi() throws Exception {
        // The camera starts with the app's default security code, so the wizard finds it on that
        // code and asks for a new one.
        camera.viewPassword = main.getString(R.string.device_default_security_psw);
        ActivityWizard wizard = chooseCameraAp();
        joined("HD-000001");
        // HomeNet plus the camera's SSID: the wizard moves to the searching page, then to the
        // found page once the camera answers.
        scan(wizard, "HomeNet", "HD-000001");
        assertEquals(R.id.rlSettingWizardPageSearchingDevice, page(wizard));
        AppLaunch.await("the camera on its Wi-Fi", () -> page(wizard) == R.id.rlSettingWizardPageFoundDevice);
        return wizard;
    }

    @Test
    public void job2_cameraThroughItsOwnWifi_getsANewCodeAndTheHomeWifi() throws Exception {
        openList();
        ActivityWizard wizard = foundOnItsWifi();
        String code = "Secret77Secret77Secret77Secret771"; // 33 bytes: the request holds the first 32
        newCode(wizard, code);
        AppLaunch.await("the new code and the camera's Wi-Fi list", () -> {
            Spinner aps = find(ShadowDialog.getLatestDialog(), R.id.spinWiFiSSID);
            // The camera keeps only the first 32 characters of the code, while the app's saved
            // device keeps all 33, as the getView_pwd check later shows; the spinner holds the two
            // networks the camera reports.
            return code.substring(0, 32).equals(camera.viewPassword) && aps != null && aps.getCount() == 2;
        });

        Dialog wifi = ShadowDialog.getLatestDialog();
        assertEquals("StandIn-WiFi", ((Spinner) find(wifi, R.id.spinWiFiSSID)).getSelectedItem());
        ((EditText) find(wifi, R.id.etWiFiPassword)).setText("home&pass");
        find(wifi, R.id.rightButton).performClick();
        // The camera's wifiSsid field is private, so it is read by reflection.
        Field ssid = CameraStandIn.Camera.class.getDeclaredField("wifiSsid");
        ssid.setAccessible(true);
        AppLaunch.await("the home Wi-Fi", () -> {
            try {
                return "StandIn-WiFi".equals(ssid.get(camera));
            } catch (IllegalAccessException e) {
                // The failure is rethrown unchecked because the wait's condition cannot throw a
                // checked exception.
                throw new AssertionError(e);
            }
        });
        assertTrue(wizard.isFinishing());
        // The wizard finishes with index 0 once the camera has taken the home network.
        assertEquals(0, shadowOf(wizard).getResultIntent().getIntExtra("P2PDev_index", -1));
        assertEquals(code, ActivityMain.devices.get(0).getView_pwd());
        assertEquals(1, savedCameras());
    }

    @Test
    public void job2_aCameraThatSeesNoWifi_keepsTheWizardOpenOnOk() throws Exception {
        openList();
        // With wifiInRange false the camera reports no networks, so the Wi-Fi dialog's list is
        // empty.
        camera.wifiInRange = false;
        ActivityWizard wizard = foundOnItsWifi();
        newCode(wizard, "Secret77");
        AppLaunch.await("the camera's empty Wi-Fi list", () -> "Secret77".equals(camera.viewPassword)
                && find(ShadowDialog.getLatestDialog(), R.id.spinWiFiSSID) != null);
        find(ShadowDialog.getLatestDialog(), R.id.rightButton).performClick();
        // OK with nothing to choose shows the fail toast and keeps the wizard open.
        assertEquals("fail...", ShadowToast.getTextOfLatestToast());
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void sensorCamSkip_theListLogsInWithTheAccountTheWizardGives() throws Exception {
        HttpStandIn server = AppLaunch.httpServer();
        try {
            openList();
            // An account named by the camera's SSID, with the app's default password for the
            // camera's own Wi-Fi.
            server.addAccount("SensorCam-000001", main.getString(R.string.device_default_wifi_direct_ap_psw));
            ActivityWizard wizard = chooseCameraAp();
            joined("SensorCam-000001");
            scan(wizard, "SensorCam-000001");
            AppLaunch.await("the camera on its Wi-Fi", () -> page(wizard) == R.id.rlSettingWizardPageFoundDevice);
            wizard.findViewById(R.id.ivSettingWizardPageFoundDeviceToLiveView).performClick();
            find(ShadowDialog.getLatestDialog(), R.id.leftButton).performClick(); // Skip
            // Skip in the new-code dialog sends the wizard straight to ActivityMain.
            ActivityMain list = AppLaunch.next(wizard, ActivityMain.class).get();

            JswOmgWebController cloud = JswOmgWebController.getWebController(list, list.getString(R.string.config_cloud_server_domain));
            AppLaunch.await("the cloud login", cloud::isLogined);
            cloud.getDriveObject(drive -> { });
            AppLaunch.await("the drive call", () -> server.getDriveAccount() != null);
            // The list logs in to the cloud with the account the wizard gave; the drive call then
            // shows the server which account is in use.
            assertEquals("SensorCam-000001", server.getDriveAccount());
        } finally {
            AppLaunch.stopHttpServer(server);
        }
    }

    @Test
    public void job3_noCameraFound_givesTheNoDevicePage_aListedCameraItsPage() throws Exception {
        // The camera is saved first, so finding HD-000001 later lands on the already-listed page.
        AppLaunch.savedCamera("Porch", DID, "pass1");
        openList();
        ActivityWizard wizard = chooseCameraAp();
        scan(wizard, "HomeNet");
        // No camera SSID is among the networks, so the no-device page shows at once, without a
        // wait.
        assertEquals(R.id.rlSettingWizardPageFoundNoDevice, page(wizard));
        wizard.findViewById(R.id.ivSettingWizardPageFoundNoDeviceMenualSearch).performClick();
        // The manual search opens ActivitySetting with the action add_device.
        assertEquals("add_device", AppLaunch.next(wizard, ActivitySetting.class).getIntent().getStringExtra("action"));
        wizard.findViewById(R.id.ivSettingWizardPageFoundNoDeviceToReconnect).performClick();
        AppLaunch.next(wizard, ActivityAddDeviceMenu.class);

        ActivityWizard second = chooseCameraAp();
        joined("HD-000001");
        scan(second, "HD-000001");
        // The already-listed page names the camera after the found-device hint.
        AppLaunch.await("the camera on its Wi-Fi", () -> page(second) == R.id.rlSettingWizardPageDeviceHasInTheList);
        assertEquals(main.getString(R.string.setting_wizard_page_found_device_hint) + "HD-000001",
                ((TextView) second.findViewById(R.id.tvSettingWizardPageDeviceInTheListName)).getText().toString());
        second.findViewById(R.id.ivSettingWizardPageDeviceInTheListToMain).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void job4_cancel_returnsToTheListAsTheCodeSays() throws Exception {
        openList();
        ActivityWizard wizard = chooseCameraAp();
        scan(wizard, "HD-000001");
        assertEquals(R.id.rlSettingWizardPageSearchingDevice, page(wizard));
        wizard.onBackPressed();
        // The first back press leaves the searching page for the add-device page without finishing
        // the wizard.
        assertEquals(R.id.rlSettingWizardPageAddDevice, page(wizard));
        assertFalse(wizard.isFinishing());
        wizard.onBackPressed();
        // The second back press finishes the wizard with RESULT_CANCELED, and the list then holds
        // no camera.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
        AppLaunch.returnResult(wizard, mainScreen);
        assertTrue(ActivityMain.devices.isEmpty());

        // the settings screen's Cancel goes back to the list, which tells that no camera was added
        ActivityWizard again = openWizard();
        ActivityAddDeviceMenu menu = openMenu(again);
        menu.findViewById(R.id.btnAddDeviceManual).performClick();
        ActivitySetting setting = AppLaunch.next(menu, ActivitySetting.class).get();
        setting.findViewById(R.id.btnCancel).performClick();
        returnResult(setting, menu);
        returnResult(menu, again);
        AppLaunch.returnResult(again, mainScreen);
        // Returned without a camera, the list shows a dialog and still has no devices.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ActivityMain.devices.isEmpty());
    }
}
