package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.pelvavik.wizard.ActivityAddDeviceMenu;
import com.pelvavik.wizard.ActivityWizard;
import com.velvalia.app02hd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import standin.CameraStandIn;

/** Issue 6's jobs, each from the launcher against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainJobsTest {

    private static final String DID1 = "HDXX-000001-ABCDE", DID2 = "HDXX-000002-ABCDE", DID3 = "HDXX-000003-ABCDE";
    private CameraStandIn cameras;

    @After
    public void stop() {
        if (cameras != null) cameras.close();
    }

    /** The texts of the list's row for the camera at this position. */
    private static List<String> row(ActivityMain main, int position) {
        ListView list = main.findViewById(R.id.lst_cams);
        return AppLaunch.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void startAsksForThePermissionsThenOpensTheEmptyList() throws Exception {
        Activity splash = AppLaunch.launcher(false).get();
        assertEquals("2.2.2.78", ((TextView) splash.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        int[] denied = new int[AppLaunch.PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        // Denied once: asked again (with the reason) 3 s later.
        for (String permission : AppLaunch.PERMISSIONS) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        splash.onRequestPermissionsResult(100, AppLaunch.PERMISSIONS, denied);
        assertEquals(null, ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Denied for good: the system settings, through the library's settings dialog.
        for (String permission : AppLaunch.PERMISSIONS) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        splash.onRequestPermissionsResult(100, AppLaunch.PERMISSIONS, denied);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());

        // Granted there: back in the splash, the camera list opens, empty, with its add button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppLaunch.PERMISSIONS);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityMain main = AppLaunch.next(splash, ActivityMain.class).get();
        assertTrue(splash.isFinishing());
        assertNotNull(main.findViewById(R.id.img_add_device));
        assertEquals(null, main.findViewById(R.id.lst_cams));
    }

    @Test
    public void listConnectsEachCameraShowsItsStateAndReconnects() throws Exception {
        cameras = AppLaunch.cameras(DID1, "pass1", DID2, "pass2");
        CameraStandIn garden = new CameraStandIn();
        garden.addCamera(DID3, "pass3");
        System.setProperty("pppp.devices", cameras.devicesSetting() + "," + garden.devicesSetting());
        AppLaunch.savedCamera("Front door", DID1, "pass1");
        AppLaunch.savedCamera("Garage", DID2, "wrong");
        AppLaunch.savedCamera("Garden", DID3, "pass3");
        ActivityController<ActivityMain> mainScreen = AppLaunch.main();
        ActivityMain main = mainScreen.get();
        String connected = main.getString(R.string.info_connected);
        AppLaunch.await("the first camera's snapshot", () -> row(main, 0).contains(connected)
                && ((ImageView) ((ListView) main.findViewById(R.id.lst_cams)).getAdapter().getView(0, null, null)
                .findViewById(R.id.ivScreenShot)).getDrawable() instanceof BitmapDrawable);
        AppLaunch.await("the wrong password", () -> row(main, 1).contains(main.getString(R.string.info_connect_wrong_pwd)));
        AppLaunch.await("the third camera", () -> row(main, 2).contains(connected));

        garden.close();
        AppLaunch.await("the camera gone offline", () -> row(main, 2).contains(main.getString(R.string.info_session_closed)));
        cameras.addCamera(DID2, "wrong");
        main.findViewById(R.id.img_reconn).performClick();
        AppLaunch.await("the reconnected camera", () -> row(main, 1).contains(connected));
    }

    @Test
    public void addCameraThroughTheWizardAndTheSettingScreen() throws Exception {
        cameras = AppLaunch.cameras(DID1, "pass1");
        ActivityController<ActivityMain> mainScreen = AppLaunch.main();
        ActivityMain main = mainScreen.get();
        main.findViewById(R.id.img_add_device).performClick();
        ActivityController<ActivityWizard> wizard = AppLaunch.next(main, ActivityWizard.class);
        wizard.get().findViewById(R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect).performClick();
        ActivityController<ActivityAddDeviceMenu> menu = AppLaunch.next(wizard.get(), ActivityAddDeviceMenu.class);
        menu.get().findViewById(R.id.btnAddDeviceManual).performClick();
        ActivitySetting setting = AppLaunch.next(menu.get(), ActivitySetting.class).get();

        ((EditText) setting.findViewById(R.id.edtCamName)).setText("Porch");
        ((EditText) setting.findViewById(R.id.edtDevId)).setText("HDXX-00001-ABCDE");
        ((EditText) setting.findViewById(R.id.edtSecurityCode)).setText("pass1");
        setting.findViewById(R.id.btnSave).performClick();
        assertEquals(setting.getString(R.string.tips_invalid_did), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());

        // The LAN search finds the stand-in's camera; choosing it fills the device ID.
        setting.findViewById(R.id.btnLanSearch).performClick();
        AppLaunch.await("the search result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult)).getCount() > 0);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals(DID1, ((EditText) setting.findViewById(R.id.edtDevId)).getText().toString());
        setting.findViewById(R.id.btnSave).performClick();

        AppLaunch.returnResult(setting, menu);
        AppLaunch.returnResult(menu.get(), wizard);
        AppLaunch.returnResult(wizard.get(), mainScreen);
        String connected = main.getString(R.string.info_connected);
        AppLaunch.await("the new camera connected", () -> main.findViewById(R.id.lst_cams) != null && row(main, 0).contains(connected));
        assertEquals(1, new DatabaseHelper(main).getCount());
    }

    /** Clicks a control of the row at this position, as drawn by the list's adapter. */
    private static void clickInRow(ActivityMain main, int position, int id) {
        ListView list = main.findViewById(R.id.lst_cams);
        View control = list.getAdapter().getView(position, null, list).findViewById(id);
        assertEquals(View.VISIBLE, control.getVisibility());
        control.performClick();
    }

    @Test
    public void editACameraThenDeleteBothKeepingOrNotTheDownloads() throws Exception {
        cameras = AppLaunch.cameras(DID1, "pass1", DID2, "pass2");
        AppLaunch.savedCamera("Front door", DID1, "pass1");
        AppLaunch.savedCamera("Garage", DID2, "pass2");
        ActivityController<ActivityMain> mainScreen = AppLaunch.main();
        ActivityMain main = mainScreen.get();
        String connected = main.getString(R.string.info_connected);
        AppLaunch.await("both cameras", () -> row(main, 0).contains(connected) && row(main, 1).contains(connected));

        main.findViewById(R.id.img_setting).performClick();
        clickInRow(main, 0, R.id.img_edit1);
        ActivitySetting setting = AppLaunch.next(main, ActivitySetting.class).get();
        assertEquals("Front door", ((EditText) setting.findViewById(R.id.edtCamName)).getText().toString());
        ((EditText) setting.findViewById(R.id.edtCamName)).setText("Back door");
        ((EditText) setting.findViewById(R.id.edtSecurityCode)).setText("newpass");
        cameras.addCamera(DID1, "newpass");
        setting.findViewById(R.id.btnSave).performClick();
        AppLaunch.returnResult(setting, mainScreen);
        AppLaunch.await("the edited camera reconnected", () -> row(main, 0).containsAll(Arrays.asList("Back door", connected)));
        assertEquals("Back door", new DatabaseHelper(main).querySystemName(DID1));

        File[] downloads = new File[2];
        for (int i = 0; i < 2; i++) {
            downloads[i] = new File(ActivityMain.devices.get(i).getStoragePath(), "event.mp4");
            downloads[i].getParentFile().mkdirs();
            assertTrue(downloads[i].createNewFile());
        }
        clickInRow(main, 1, R.id.img_del1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.dlg_del_checkBox)).setChecked(true);
        confirm.findViewById(R.id.rightButton).performClick();
        assertTrue(downloads[1].exists());
        assertEquals(1, new DatabaseHelper(main).getCount());

        clickInRow(main, 0, R.id.img_del1);
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        assertFalse(downloads[0].exists());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNotNull(main.findViewById(R.id.txv_add_new_system));
        assertEquals(0, ActivityMain.devices.size());
    }

    @Test
    public void defaultSecurityCodeMustBeChangedBeforeTheLiveView() throws Exception {
        cameras = AppLaunch.cameras();
        CameraStandIn.Camera camera = cameras.addCamera(DID1, "123456");
        AppLaunch.savedCamera("Front door", DID1, "123456");
        ActivityMain main = AppLaunch.main().get();
        AppLaunch.await("the camera", () -> row(main, 0).contains(main.getString(R.string.info_connected)));

        clickInRow(main, 0, R.id.ivScreenShot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rightButton).performClick();
        assertEquals(main.getString(R.string.tips_all_field_can_not_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("newcode12");
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("newcode13");
        dialog.findViewById(R.id.rightButton).performClick();
        assertEquals(main.getString(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());

        // The camera no longer has the default code the dialog sends as the old one.
        camera.viewPassword = "changed1";
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("newcode12");
        dialog.findViewById(R.id.rightButton).performClick();
        assertFalse(dialog.isShowing());
        AppLaunch.await("the refusal", () -> main.getString(R.string.toast_wrong_security_passwd).equals(ShadowToast.getTextOfLatestToast()));

        camera.viewPassword = "123456";
        clickInRow(main, 0, R.id.ivScreenShot);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("newcode12");
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("newcode12");
        dialog.findViewById(R.id.rightButton).performClick();
        AppLaunch.await("the change", () -> main.getString(R.string.toast_change_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newcode12", camera.viewPassword);
        Cursor saved = new DatabaseHelper(main).loadAll();
        assertTrue(saved.moveToFirst());
        assertEquals("newcode12", DatabaseHelper.decodeString(saved.getString(5)));
    }
}
