/*
 * Drives the app's screens as a user would under Robolectric, with cameras served by
 * CameraStandIn. Each test starts from AppLaunch.freshProcess(), optionally saves camera rows and
 * starts cameras, then launches the splash or the camera list. It clicks views, delivers
 * permission and activity results, and presses dialog buttons. Connection, search and snapshot
 * work finishes on other threads, so results are polled with AppLaunch.await rather than checked
 * at once. The helpers read rows and dialogs through the adapters and ShadowDialog's record, and
 * state shared between screens is checked directly: the static ActivityMain.devices list, the
 * database and the preferences.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.PinCodeManager;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.p2p.pppp_api.PPPP_APIs;
import com.pelvavik.wizard.ActivityAddDeviceMenu;
import com.pelvavik.wizard.ActivityWizard;
import com.velvalia.app02hd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import standin.CameraStandIn;

/** Issue 6's jobs, each from the launcher against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainJobsTest {

    /**
     * The three device IDs differ only in the serial; the add test types a serial one digit short
     * to get the invalid-DID toast, and the quad test builds "HDXX-00000" + i, which for i from 1
     * to 3 gives these same three.
     */
    private static final String DID1 = "HDXX-000001-ABCDE", DID2 = "HDXX-000002-ABCDE", DID3 = "HDXX-000003-ABCDE";
    /**
     * Assigned only by tests that serve cameras, so stop() skips it when null; a second
     * CameraStandIn made inside a test is not held here and must be closed by that test.
     */
    private CameraStandIn cameras;

    @Before
    public void start() throws Exception {
        // Runs before every test; the tests assume this start has no saved camera, no PIN and no
        // counted launches, e.g. the permission test expects the empty list without lst_cams.
        AppLaunch.freshProcess();
    }

    @After
    public void stop() {
        // Runs after every test, passing or failing, so screens and camera servers of one test are
        // not left running into the next.
        AppLaunch.closeAll();
        if (cameras != null) cameras.close();
    }

    /** The texts of the list's row for the camera at this position. */
    private static List<String> row(ActivityMain main, int position) {
        // Asks the adapter for a fresh row view instead of reading a child of the list, so the
        // texts are current even before the list is laid out; callers then test whole strings with
        // contains.
        ListView list = main.findViewById(R.id.lst_cams);
        return AppLaunch.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void startAsksForThePermissionsThenOpensTheEmptyList() throws Exception {
        // The splash shows the version name, and its permission request carries code 100, which
        // every result fed back below must repeat.
        Activity splash = AppLaunch.launcher(false).get();
        assertEquals("2.2.2.78", ((TextView) splash.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        int[] denied = new int[AppLaunch.PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        // Denied once: asked again (with the reason) 3 s later.
        for (String permission : AppLaunch.PERMISSIONS) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // With the rationale flag set, a denial shows nothing at once; the dialog explaining the
        // reason appears only after 3 s of main-looper time.
        splash.onRequestPermissionsResult(100, AppLaunch.PERMISSIONS, denied);
        assertEquals(null, ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Granted in part: the rest is asked again once, 3 s later.
        ShadowLooper.idleMainLooper();
        // The dialog count is taken before the partial grant, so the two checks below see the new
        // dialog alone: none after 1 s, exactly one more once 3 s have passed.
        int shown = ShadowDialog.getShownDialogs().size();
        int[] partly = denied.clone();
        // Only the first permission granted, the rest denied, so a single new request for the rest
        // is expected.
        partly[0] = PackageManager.PERMISSION_GRANTED;
        splash.onRequestPermissionsResult(100, AppLaunch.PERMISSIONS, partly);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();

        // Denied for good: the system settings, through the library's settings dialog.
        for (String permission : AppLaunch.PERMISSIONS) {
            // The rationale flag cleared means "don't ask again", so a denial now starts
            // AppSettingsDialogHolderActivity instead of asking again.
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        splash.onRequestPermissionsResult(100, AppLaunch.PERMISSIONS, denied);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());

        // Granted there: back in the splash, the camera list opens, empty, with its add button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppLaunch.PERMISSIONS);
        // Delivering the settings result back to the splash plays the return from the system
        // settings; 1 s of looper time then lets the splash start ActivityMain and finish itself.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityMain main = AppLaunch.next(splash, ActivityMain.class).get();
        assertTrue(splash.isFinishing());
        assertNotNull(main.findViewById(R.id.img_add_device));
        // With no saved camera, the list view is absent and the empty layout shows the add button
        // instead.
        assertEquals(null, main.findViewById(R.id.lst_cams));
    }

    @Test
    public void splashTurnedDuringItsWaitOpensTheListOnce() throws Exception {
        // recreate() turns the splash while it waits; after the 3 s wait, the application's
        // started intents must name ActivityMain exactly once, not once per instance.
        AppLaunch.launcher(true).recreate();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<String> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so this loop drains the whole
        // queue and stops at null.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(List.of(ActivityMain.class.getName()), started);
    }

    @Test
    public void listConnectsEachCameraShowsItsStateAndReconnects() throws Exception {
        // Two cameras share one server, and DID3 gets a server of its own, so closing garden takes
        // only the third camera offline.
        cameras = AppLaunch.cameras(DID1, "pass1", DID2, "pass2");
        CameraStandIn garden = new CameraStandIn();
        garden.addCamera(DID3, "pass3");
        // Both servers' settings are joined with a comma into pppp.devices before the list is
        // launched.
        System.setProperty("pppp.devices", cameras.devicesSetting() + "," + garden.devicesSetting());
        AppLaunch.savedCamera("Front door", DID1, "pass1");
        // Saved with "wrong" while the camera expects "pass2", so the second row must show the
        // wrong-password state.
        AppLaunch.savedCamera("Garage", DID2, "wrong");
        AppLaunch.savedCamera("Garden", DID3, "pass3");
        ActivityController<ActivityMain> mainScreen = AppLaunch.main();
        ActivityMain main = mainScreen.get();
        String connected = main.getString(R.string.info_connected);
        // The first row counts as ready only when it shows the connected text and its snapshot
        // view holds a BitmapDrawable; the row is built with a null parent here.
        AppLaunch.await("the first camera's snapshot", () -> row(main, 0).contains(connected)
                && ((ImageView) ((ListView) main.findViewById(R.id.lst_cams)).getAdapter().getView(0, null, null)
                .findViewById(R.id.ivScreenShot)).getDrawable() instanceof BitmapDrawable);
        AppLaunch.await("the wrong password", () -> row(main, 1).contains(main.getString(R.string.info_connect_wrong_pwd)));
        AppLaunch.await("the third camera", () -> row(main, 2).contains(connected));

        garden.close();
        AppLaunch.await("the camera gone offline", () -> row(main, 2).contains(main.getString(R.string.info_session_closed)));
        // The camera now takes "wrong", the code already saved, so one press on img_reconn must
        // bring row 1 to connected.
        cameras.addCamera(DID2, "wrong");
        main.findViewById(R.id.img_reconn).performClick();
        AppLaunch.await("the reconnected camera", () -> row(main, 1).contains(connected));
    }

    @Test
    public void addCameraThroughTheWizardAndTheSettingScreen() throws Exception {
        cameras = AppLaunch.cameras(DID1, "pass1");
        ActivityController<ActivityMain> mainScreen = AppLaunch.main();
        ActivityMain main = mainScreen.get();
        // The add path runs through four screens: add button, wizard, the Wi-Fi direct tip, the
        // add menu's manual button, and then ActivitySetting; AppLaunch.next builds the activity
        // of the given class that the previous screen started.
        main.findViewById(R.id.img_add_device).performClick();
        ActivityController<ActivityWizard> wizard = AppLaunch.next(main, ActivityWizard.class);
        wizard.get().findViewById(R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect).performClick();
        ActivityController<ActivityAddDeviceMenu> menu = AppLaunch.next(wizard.get(), ActivityAddDeviceMenu.class);
        menu.get().findViewById(R.id.btnAddDeviceManual).performClick();
        ActivitySetting setting = AppLaunch.next(menu.get(), ActivitySetting.class).get();

        // the wizard names the camera from its DID: no name is asked
        assertEquals(View.GONE, setting.findViewById(R.id.edtCamName).getVisibility());
        ((EditText) setting.findViewById(R.id.edtDevId)).setText("HDXX-00001-ABCDE");
        ((EditText) setting.findViewById(R.id.edtSecurityCode)).setText("pass1");
        // "HDXX-00001-ABCDE" has one digit too few in the middle, so saving shows tips_invalid_did
        // and the screen stays open.
        setting.findViewById(R.id.btnSave).performClick();
        assertEquals(setting.getString(R.string.tips_invalid_did), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());

        // The LAN search finds the stand-in's camera; choosing it fills the device ID.
        setting.findViewById(R.id.btnLanSearch).performClick();
        // The dialog's result list may exist before any camera is found, so the wait needs both
        // the view and at least one row.
        AppLaunch.await("the search result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult)).getCount() > 0);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult);
        // Clicking row 0 of the results puts its device ID into edtDevId, which replaces the
        // invalid one typed before.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals(DID1, ((EditText) setting.findViewById(R.id.edtDevId)).getText().toString());
        setting.findViewById(R.id.btnSave).performClick();

        // Results go back innermost first, setting to menu, menu to wizard, wizard to the list, as
        // each screen passes its result on to the one that started it.
        AppLaunch.returnResult(setting, menu);
        AppLaunch.returnResult(menu.get(), wizard);
        AppLaunch.returnResult(wizard.get(), mainScreen);
        String connected = main.getString(R.string.info_connected);
        // The row's name is expected as "HD-000001" though no name was typed, and the list view
        // exists only once a camera is saved.
        AppLaunch.await("the new camera connected", () -> main.findViewById(R.id.lst_cams) != null
                && row(main, 0).containsAll(Arrays.asList("HD-000001", connected)));
        // A single database row shows the save was written once across the whole chain.
        assertEquals(1, new DatabaseHelper(main).getCount());
    }

    @Test
    public void lanSearchAgainShowsTheCamerasFoundNow() throws Exception {
        cameras = AppLaunch.cameras(DID1, "pass1");
        // The setting screen is built directly, with no list screen behind it, since only its LAN
        // search is tested.
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.btnLanSearch).performClick();
        AppLaunch.await("the search result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult)).getCount() == 1);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult);

        // A second camera is added after the first search, so only a new search can find it.
        cameras.addCamera(DID2, "pass2");
        // The dialog's left button starts the search again.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
        // Waits for every thread named "LanSearchManager" to end; getAllStackTraces is a snapshot,
        // so a thread already gone is simply not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("LanSearchManager")) thread.join();
        }
        // The search is over, the UI thread not yet run: the adapter still holds what the list view
        // was told of (else its next layout throws "The content of the adapter has changed").
        assertEquals(found.getCount(), found.getAdapter().getCount());
        // Once the main looper runs the posted update, the list shows both cameras.
        AppLaunch.await("both cameras", () -> found.getCount() == 2);
    }

    /** The camera list launched with one saved camera, once it shows that camera connected. */
    private ActivityController<ActivityMain> listWithFrontDoor() throws Exception {
        // Stores the server in the field so stop() closes it; callers get the controller with row
        // 0 already connected.
        cameras = AppLaunch.cameras(DID1, "pass1");
        AppLaunch.savedCamera("Front door", DID1, "pass1");
        ActivityController<ActivityMain> mainScreen = AppLaunch.main();
        ActivityMain main = mainScreen.get();
        AppLaunch.await("the camera", () -> row(main, 0).contains(main.getString(R.string.info_connected)));
        return mainScreen;
    }

    /** Clicks a control of the row at this position, as drawn by the list's adapter. */
    private static void clickInRow(ActivityMain main, int position, int id) {
        // Visibility is asserted first so a control hidden in the current mode fails the test
        // instead of being clicked silently; the click goes to a fresh row view, so it relies on
        // listeners the adapter sets in getView.
        ListView list = main.findViewById(R.id.lst_cams);
        View control = list.getAdapter().getView(position, null, list).findViewById(id);
        // Edit, delete, event list and segment controls show only after img_setting switches the
        // list into its edit mode.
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

        // img_setting switches the rows into edit mode, where img_edit1 and img_del1 show.
        main.findViewById(R.id.img_setting).performClick();
        clickInRow(main, 0, R.id.img_edit1);
        ActivitySetting setting = AppLaunch.next(main, ActivitySetting.class).get();
        assertEquals("Front door", ((EditText) setting.findViewById(R.id.edtCamName)).getText().toString());
        ((EditText) setting.findViewById(R.id.edtCamName)).setText("Back door");
        ((EditText) setting.findViewById(R.id.edtSecurityCode)).setText("newpass");
        // The camera takes the new code before the save, so the reconnect after saving succeeds
        // and the row turns connected under its new name.
        cameras.addCamera(DID1, "newpass");
        setting.findViewById(R.id.btnSave).performClick();
        AppLaunch.returnResult(setting, mainScreen);
        AppLaunch.await("the edited camera reconnected", () -> row(main, 0).containsAll(Arrays.asList("Back door", connected)));
        // The rename is checked in the database too, not only in the row.
        assertEquals("Back door", new DatabaseHelper(main).querySystemName(DID1));

        File[] downloads = new File[2];
        for (int i = 0; i < 2; i++) {
            // A file in each camera's storage path shows whether deleting a camera keeps or
            // removes its downloads.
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

        // Front door is row 0 again; deleted with the box left unchecked, its file is removed.
        clickInRow(main, 0, R.id.img_del1);
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        assertFalse(downloads[0].exists());
        // After 400 ms of looper time, the empty layout with txv_add_new_system replaces the list
        // and the static device list is empty.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNotNull(main.findViewById(R.id.txv_add_new_system));
        assertEquals(0, ActivityMain.devices.size());
    }

    @Test
    public void codeChangedInTheAdvancedSettings_isTheOneTheEditScreenSaves() throws Exception {
        ActivityController<ActivityMain> mainScreen = listWithFrontDoor();
        ActivityMain main = mainScreen.get();
        String connected = main.getString(R.string.info_connected);
        main.findViewById(R.id.img_setting).performClick();
        clickInRow(main, 0, R.id.img_edit1);
        ActivityController<ActivitySetting> settingScreen = AppLaunch.next(main, ActivitySetting.class);
        // The list is paused and stopped as a real back stack would be; the setting screen below
        // is stopped the same way once the advanced screen opens.
        mainScreen.pause().stop();
        ActivitySetting setting = settingScreen.get();
        setting.findViewById(R.id.btnAdvanced).performClick();
        ActivitySettingAdvanced advanced = AppLaunch.next(setting, ActivitySettingAdvanced.class).get();
        settingScreen.pause().stop();

        ExpandableListView rows = advanced.findViewById(R.id.expandableListView);
        // The advanced list's group position 2 opens the security code dialog, which requires the
        // current code "pass1" as the old one.
        rows.performItemClick(null, 2, rows.getItemIdAtPosition(2)); // security code
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edtOldPassword)).setText("pass1");
        ((EditText) code.findViewById(R.id.edtNewPassword)).setText("newcode99");
        ((EditText) code.findViewById(R.id.edtConfirmPassword)).setText("newcode99");
        code.findViewById(R.id.rightButton).performClick();
        // The new code reaches the shared device object on another thread, hence the wait on
        // devices.get(0).
        AppLaunch.await("the new code", () -> "newcode99".equals(ActivityMain.devices.get(0).getView_pwd()));
        advanced.findViewById(R.id.btnBack).performClick();
        assertTrue(advanced.isFinishing());

        // The setting screen returns to the front after the advanced screen closes; it only
        // renames and saves here.
        settingScreen.restart().start().resume();
        ((EditText) setting.findViewById(R.id.edtCamName)).setText("Back door");
        setting.findViewById(R.id.btnSave).performClick();
        AppLaunch.returnResult(setting, mainScreen);
        AppLaunch.await("the renamed camera", () -> row(main, 0).containsAll(Arrays.asList("Back door", connected)));
        // The stored view_pwd must be decoded to "newcode99", so the edit screen's save has to
        // write the code changed in the advanced screen, not the one it loaded when opened.
        try (Cursor saved = new DatabaseHelper(main).loadSpecificDivice(DID1)) {
            assertTrue(saved.moveToFirst());
            assertEquals("newcode99", DatabaseHelper.decodeString(saved.getString(saved.getColumnIndexOrThrow("view_pwd"))));
        }
    }

    @Test
    public void defaultSecurityCodeMustBeChangedBeforeTheLiveView() throws Exception {
        cameras = AppLaunch.cameras();
        // addCamera hands back the camera, so the test can change the code it accepts directly
        // through viewPassword.
        CameraStandIn.Camera camera = cameras.addCamera(DID1, "123456");
        AppLaunch.savedCamera("Front door", DID1, "123456");
        ActivityMain main = AppLaunch.main().get();
        AppLaunch.await("the camera", () -> row(main, 0).contains(main.getString(R.string.info_connected)));

        // With the code still "123456", tapping the snapshot opens the change-code dialog instead
        // of the live view.
        clickInRow(main, 0, R.id.ivScreenShot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty fields give tips_all_field_can_not_empty; different new and confirm codes give
        // tips_new_passwords_do_not_match; the dialog stays open in both cases.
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
        // Matching codes close the dialog at once; the camera's refusal comes back later as
        // toast_wrong_security_passwd.
        assertFalse(dialog.isShowing());
        AppLaunch.await("the refusal", () -> main.getString(R.string.toast_wrong_security_passwd).equals(ShadowToast.getTextOfLatestToast()));

        // a code longer than the request's 32-byte field goes in as its first 32 bytes
        String code = "newcode12-newcode12-newcode12-newcode12";
        camera.viewPassword = "123456";
        clickInRow(main, 0, R.id.ivScreenShot);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(code);
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(code);
        dialog.findViewById(R.id.rightButton).performClick();
        AppLaunch.await("the change", () -> main.getString(R.string.toast_change_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(code.substring(0, 32), camera.viewPassword);
        Cursor saved = new DatabaseHelper(main).loadAll();
        assertTrue(saved.moveToFirst());
        // Column 5 of loadAll holds the encoded code, and it decodes to the full 39-character
        // string.
        assertEquals(code, DatabaseHelper.decodeString(saved.getString(5)));
    }

    /** Opens the quick-action menu and chooses the item with this title. */
    private static void quickAction(ActivityMain main, int title) {
        // Opens the popup from img_info and clicks the parent of the first view showing the title;
        // found.get(0) throws when no item carries that title.
        main.findViewById(R.id.img_info).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, main.getString(title), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /** The latest dialog on screen that holds this view. */
    private static Dialog dialogWith(int id) {
        // Searches from the newest shown dialog back, skipping any no longer showing, and the
        // error names the view's resource entry.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** Types a PIN into the hidden field, one digit at a time, and lets the check run. */
    private static void typePin(View screen, String pin) {
        // Sets the text one prefix at a time ("1", "12", "123", "1234"), so the field sees one
        // more digit on each change; the 200 ms of looper time lets the delayed check run.
        EditText hidden = screen.findViewById(R.id.passlock_editTextHide);
        for (int i = 1; i <= pin.length(); i++) {
            hidden.setText(pin.substring(0, i));
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pinLockIsSetThenAskedAtStartAndToChangeIt() throws Exception {
        AppLaunch.savedCamera("Front door", DID1, "pass1");
        ActivityMain main = AppLaunch.main().get();
        quickAction(main, R.string.menu_title_pin_lock);
        ActivityController<ActivityPasscodeLock> lock = AppLaunch.next(main, ActivityPasscodeLock.class);
        View screen = lock.get().getWindow().getDecorView();
        // The first entry asks for the PIN again (pin_lock_enter2); a different second entry
        // raises a dialog and stores nothing.
        typePin(screen, "1234");
        assertEquals(main.getString(R.string.pin_lock_enter2), ((TextView) screen.findViewById(R.id.passlock_tips)).getText().toString());
        typePin(screen, "1235");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new PinCodeManager().equalsPinCode(main, "1234"));
        ((CheckBox) screen.findViewById(R.id.passlock_chk)).setChecked(true);
        typePin(screen, "1234");
        typePin(screen, "1234");
        assertTrue(lock.get().isFinishing());
        assertTrue(new PinCodeManager().equalsPinCode(main, "1234"));

        // The next start shows the PIN gate before the list.
        main = AppLaunch.main().get();
        // On the next start the PIN gate is a dialog and the list is not built yet; a wrong PIN
        // gives pin_lock_wrong_pin, the right one closes the gate and the list appears.
        Dialog gate = dialogWith(R.id.passlock_editTextHide);
        assertEquals(null, main.findViewById(R.id.lst_cams));
        typePin(gate.getWindow().getDecorView(), "4321");
        assertEquals(main.getString(R.string.pin_lock_wrong_pin), ShadowToast.getTextOfLatestToast());
        typePin(gate.getWindow().getDecorView(), "1234");
        assertFalse(gate.isShowing());
        assertNotNull(main.findViewById(R.id.lst_cams));

        // Changing it asks for the current PIN first.
        quickAction(main, R.string.menu_title_pin_lock);
        // Changing the PIN starts with pin_lock_verify; a wrong current PIN raises a dialog, the
        // right one moves to pin_lock_enter1.
        screen = AppLaunch.next(main, ActivityPasscodeLock.class).get().getWindow().getDecorView();
        assertEquals(main.getString(R.string.pin_lock_verify), ((TextView) screen.findViewById(R.id.passlock_tips)).getText().toString());
        typePin(screen, "9999");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        typePin(screen, "1234");
        assertEquals(main.getString(R.string.pin_lock_enter1), ((TextView) screen.findViewById(R.id.passlock_tips)).getText().toString());

        // A digit taken back with Delete: the next three digits show three masks.
        EditText hidden = screen.findViewById(R.id.passlock_editTextHide);
        // The caret is put after the digit so the Delete key removes it, leaving the field empty.
        hidden.setText("5");
        hidden.setSelection(1);
        hidden.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", hidden.getText().toString());
        typePin(screen, "123");
        // After the deletion, three typed digits fill the first three mask fields, and the third
        // shows "0".
        assertEquals("0", ((TextView) screen.findViewById(R.id.passlock_editText3)).getText().toString());
    }

    @Test
    public void quickActionMenuSwitchesTextsRatingAndAbout() throws Exception {
        AppLaunch.savedCamera("Front door", DID1, "pass1");
        ActivityMain main = AppLaunch.main().get();
        // Preferences are read back through the application instance to check what each menu item
        // stored.
        MainApplication app = MainApplication.getInstance();

        quickAction(main, R.string.optEventNotify);
        // The notification switch starts checked; unchecking and confirming stores "value_off".
        Dialog dialog = dialogWith(R.id.ckbContent);
        assertTrue(((CheckBox) dialog.findViewById(R.id.ckbContent)).isChecked());
        ((CheckBox) dialog.findViewById(R.id.ckbContent)).setChecked(false);
        dialog.findViewById(R.id.rightButton).performClick();
        assertEquals("value_off", app.getPreference("key_gcm_notification_switch"));

        // Turning on hardware decoding stores "value_on" and also sets HwH264Decoder's static
        // flag.
        quickAction(main, R.string.txtVideoHwDecodeEnable);
        dialog = dialogWith(R.id.ckbContent);
        ((CheckBox) dialog.findViewById(R.id.ckbContent)).setChecked(true);
        dialog.findViewById(R.id.rightButton).performClick();
        assertEquals("value_on", app.getPreference("key_liveview_hw_decode_switch"));
        assertTrue(HwH264Decoder.isUseHardwareDecoer());

        quickAction(main, R.string.optGDPR);
        // Each announcement dialog holds a WebView that webViewIn finds; the URL it loaded must
        // equal the string resource.
        assertEquals(main.getString(R.string.gdpr_announcement_us), shadowOf(webViewIn(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        quickAction(main, R.string.customized_quick_action_item_text);
        assertEquals(main.getString(R.string.gpl_announcement_us), shadowOf(webViewIn(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();

        quickAction(main, R.string.optAbout);
        List<String> about = AppLaunch.texts(dialogWith(R.id.app_version).getWindow().getDecorView());
        // The about dialog shows the version with a "v" prefix, the SDK version with its quotes
        // removed, and the P2P API version, each after its label.
        assertTrue(about.toString(), about.containsAll(Arrays.asList("v2.2.2.78",
                main.getString(R.string.SDK_ver) + " " + new MainHelper(main).getSdkVersionName().replace("\"", ""),
                main.getString(R.string.API_ver) + " " + PPPP_APIs.getApiVersion())));

        quickAction(main, R.string.rate_dialog_title);
        assertTrue(AppLaunch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.rate_dialog_message)));
        // Clearing the shown dialogs means rateAsked sees only dialogs from the launches below.
        ShadowDialog.reset();

        // Counted launches: the fifth start of the list asks for a rating by itself.
        int launches = main.getResources().getInteger(R.integer.app_rate_launch_times);
        // This test's first main() already counted one start, so the loop adds launches − 2 more;
        // with app_rate_launch_times at 5 that is 1 + 3 = 4 starts without a request, and the next
        // main() is the fifth and asks.
        for (int i = 2; i < launches; i++) {
            AppLaunch.main();
        }
        assertFalse(rateAsked(main));
        AppLaunch.main();
        assertTrue(rateAsked(main));
    }

    private static boolean rateAsked(ActivityMain main) {
        // Any dialog shown since the reset counts, not just the newest, since other dialogs may
        // open after the rating request.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (AppLaunch.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.rate_dialog_message))) return true;
        }
        return false;
    }

    private static WebView webViewIn(Dialog dialog) {
        return webViewIn(dialog.getWindow().getDecorView());
    }

    private static WebView webViewIn(View view) {
        // Searches depth first and returns the first WebView found, or null when the tree holds
        // none.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void quadViewTakesUpToFourChosenCameras() throws Exception {
        // Five saved cameras and no server, since only the quad selection is tested and no
        // connection is awaited.
        for (int i = 1; i <= 5; i++) AppLaunch.savedCamera("Camera " + i, "HDXX-00000" + i + "-ABCDE", "pass" + i);
        ActivityMain main = AppLaunch.main().get();
        main.findViewById(R.id.img_quad_view).performClick();
        // Opening the quad view with no camera chosen only shows a tip and starts nothing.
        assertTrue(AppLaunch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.tip_no_select_camera_before_open_quad_view)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.img_setting).performClick();
        // Each segment tap takes the next slot in order, numbered 01 to 04; the fifth camera gets
        // the plain icon, as no slot is left.
        int[] icons = {R.drawable.btn_four_division_select_01, R.drawable.btn_four_division_select_02,
                R.drawable.btn_four_division_select_03, R.drawable.btn_four_division_select_04, R.drawable.btn_four_division_select};
        ListView list = main.findViewById(R.id.lst_cams);
        for (int i = 0; i < 5; i++) {
            clickInRow(main, i, R.id.img_segment);
        }
        for (int i = 0; i < 5; i++) {
            ImageView slot = list.getAdapter().getView(i, null, list).findViewById(R.id.img_segment);
            assertEquals(icons[i], shadowOf(slot.getDrawable()).getCreatedFromResId());
        }
        main.findViewById(R.id.img_setting).performClick();
        main.findViewById(R.id.img_quad_view).performClick();
        Intent quad = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLiveViewQuad.class.getName(), quad.getComponent().getClassName());
        // The quad intent carries segment0 to segment3 set to list positions 0 to 3, and no
        // segment4.
        for (int i = 0; i < 4; i++) assertEquals(i, quad.getIntExtra("segment" + i, -1));
        assertFalse(quad.hasExtra("segment4"));
    }

    @Test
    public void rowOpensTheLiveViewAndTheEventList() throws Exception {
        ActivityController<ActivityMain> mainScreen = listWithFrontDoor();
        ActivityMain main = mainScreen.get();

        clickInRow(main, 0, R.id.ivScreenShot);
        // The live view is started asynchronously after the tap, so the wait only needs a started
        // activity to appear.
        AppLaunch.await("the live view", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<ActivityLiveView> live = AppLaunch.next(main, ActivityLiveView.class);
        assertEquals(DID1, live.getIntent().getStringExtra("sysDID"));
        assertEquals(0, live.getIntent().getIntExtra("sysIndex", -1));
        // The device's enter-live-view flag is set once the live view opens; the back press and
        // returnResult then bring the list to the front again.
        assertTrue(ActivityMain.devices.get(0).getEnterLiveView());
        live.get().onBackPressed();
        AppLaunch.returnResult(live.get(), mainScreen);

        main.findViewById(R.id.img_setting).performClick();
        clickInRow(main, 0, R.id.img_eventlist);
        Intent events = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEventList.class.getName(), events.getComponent().getClassName());
        // The event list gets the camera's list position under P2PDev_index.
        assertEquals(0, events.getIntExtra("P2PDev_index", -1));
    }

    @Test
    public void backKeepsTheAppInTheBackgroundForNotificationsElseExitsAndDisconnects() throws Exception {
        ActivityController<ActivityMain> mainScreen = listWithFrontDoor();
        ActivityMain main = mainScreen.get();

        // With notifications on, back moves the task behind others, keeps the activity and leaves
        // the camera connected.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        assertTrue(ActivityMain.devices.get(0).isConnected());

        // With notifications switched off, back on a newly launched list finishes it instead.
        MainApplication.getInstance().setPreference("key_gcm_notification_switch", "value_off");
        ActivityController<ActivityMain> again = AppLaunch.main();
        AppLaunch.await("the camera", () -> row(again.get(), 0).contains(main.getString(R.string.info_connected)));
        again.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(again.get()).isTaskMovedToBack());
        assertTrue(again.get().isFinishing());
        // The device is taken before the screen is destroyed, so the check reads that same object
        // once destroy has disconnected it.
        P2PDev device = ActivityMain.devices.get(0);
        again.pause().stop().destroy();
        assertFalse(device.isConnected());
    }
}
