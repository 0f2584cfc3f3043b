/*
 * Drives the advanced-settings screens end to end against a CameraStandIn. Each test starts from a
 * P2PDev already connected to one camera, then opens ActivitySettingAdvanced through the intent
 * that the edit-camera screen's Advanced button starts. It acts on the UI and checks either the
 * screen or the camera's public fields. Camera replies come from background threads and post to
 * the main looper, so waitFor polls a condition while idling that looper; a plain idleMainLooper
 * is used where only UI work is pending. The setup order matters: the devices property is set
 * before P2PDev.initAll, and ActivityMain.devices holds the device at index 0 before any screen is
 * built, because the edit screen is opened with P2PDev_index 0.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import app.advancedsetting.SettingItem;

import com.velvalia.ui.WaitingDialog;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.ovseries.OTAManager;
import com.velvalia.schedule.ActivitySchedule;
import com.p2p.pppp_api.PPPP_APIs;
import com.velvalia.app02hd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.CameraStandIn;

/**
 * The jobs of the advanced settings, each against the camera stand-in, opened as the edit-camera
 * screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp") // room for the whole first group of the list
public class AdvancedSettingsTest {
    /**
     * The same ID goes to the CameraStandIn and to the P2PDev, so the session started in connect
     * reaches that camera.
     */
    private static final String DID = "AHUA-000123-KLMNP";

    /**
     * Made fresh for each test and closed in disconnect.
     */
    private CameraStandIn cameras;
    /**
     * The camera's record. The tests set its model before connecting and read adminPassword and
     * viewPassword afterwards to see what the app sent.
     */
    private CameraStandIn.Camera camera;
    /**
     * The app-side device the screens work on; while a test runs it is the only entry in
     * ActivityMain.devices.
     */
    private P2PDev device;

    /**
     * Runs before each test and returns only once the device's connection info reads 5009, so
     * every test starts connected. The same security code, code1234, goes to the camera and to
     * setView_pwd.
     */
    @Before
    public void connect() throws Exception {
        cameras = new CameraStandIn();
        camera = cameras.addCamera(DID, "code1234");
        camera.model = "GM8126-RVDP-3"; // a model with a timestamp
        // The P2P library reads the camera addresses from this property, so it is set before
        // initAll and cleared in disconnect.
        System.setProperty(PPPP_APIs.DEVICES_PROPERTY, cameras.devicesSetting());
        // what the camera list does at its start
        P2PDev.initAll();
        P2PDev.setNetworkAvailable(true);
        device = new P2PDev();
        device.setDev_id1(DID);
        device.assembleUID();
        device.setView_pwd("code1234");
        // The list is static and outlives a test, so it is emptied before the device is put at
        // index 0, where the edit screen looks it up.
        ActivityMain.devices.clear();
        ActivityMain.devices.add(device);
        device.startConn(0);
        // Blocks for up to a minute; the looper is idled meanwhile so that callbacks posted by the
        // session run.
        waitFor(() -> device.getConnInfo() == 5009);
    }

    @After
    public void disconnect() {
        // Stops the session first, then closes the cameras, then resets the static list and the
        // property, so no state reaches the next test.
        device.stopConn(true);
        cameras.close();
        ActivityMain.devices.clear();
        System.clearProperty(PPPP_APIs.DEVICES_PROPERTY);
    }

    /**
     * Checks the condition first, so a condition that already holds returns at once. Otherwise it
     * sleeps 20 ms and idles the main looper each round, so results posted from background threads
     * are delivered. It fails with "timed out" once 60 s have passed.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The edit-camera screen's Advanced button, and the screen it starts. */
    private ActivitySettingAdvanced openSettings() {
        // setup() runs create, start, postCreate, resume and visible, so the screen's first load
        // begins at once.
        return Robolectric.buildActivity(ActivitySettingAdvanced.class, advanced()).setup().get();
    }

    /**
     * Builds the edit-camera screen for device 0, clicks Advanced and returns the intent that the
     * click started, so the advanced screen gets whatever extras the button puts in.
     */
    private static Intent advanced() {
        ActivitySetting edit = Robolectric.buildActivity(ActivitySetting.class, new Intent()
                .putExtra("action", "edit_device").putExtra("P2PDev_index", 0)).setup().get();
        edit.findViewById(R.id.btnAdvanced).performClick();
        return Shadows.shadowOf(edit).getNextStartedActivity();
    }

    /**
     * Reads the adapter's model object for a group and child, not a row view, so it works whether
     * or not the row is laid out.
     */
    private static SettingItem item(ActivitySettingAdvanced screen, int group, int child) {
        ExpandableListView list = screen.findViewById(R.id.expandableListView);
        return (SettingItem) list.getExpandableListAdapter().getChild(group, child);
    }

    @Test
    public void opening_loadsTheCameraStateBehindTheWaitingDialog() throws Exception {
        ActivitySettingAdvanced screen = openSettings();
        // The first dialog shown is the waiting dialog that the screen raises while it loads.
        WaitingDialog waiting = (WaitingDialog) ShadowDialog.getShownDialogs().get(0);

        waitFor(() -> !waiting.isShowing());
        assertEquals("1.0.5.0", screen.deviceFwVersion);
        assertFalse(item(screen, 0, 6).isSwitchChecked());
    }

    @Test
    public void pausedWhileLoading_leavesNoWaitingDialogUpOnResume() throws Exception {
        // no looper idle until visible(), so the camera's answer comes after the second load
        org.robolectric.android.controller.ActivityController<ActivitySettingAdvanced> screen =
                Robolectric.buildActivity(ActivitySettingAdvanced.class, advanced()).create().start().postCreate(null).resume();
        // The dialog raised by the first resume. Pause and a second resume raise another one, and
        // once the loads finish neither may still be showing.
        WaitingDialog first = (WaitingDialog) ShadowDialog.getLatestDialog();
        screen.pause().resume().visible();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(first.isShowing());
    }

    /**
     * Takes the root so that it works for both activity fields and dialog fields, since a dialog's
     * views sit under its own window's decor view.
     */
    private static void type(android.view.View root, int id, String text) {
        ((android.widget.EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is seen, so each check must follow the action whose message it
     * expects.
     */
    private static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** A tap on a row of the settings list, by its position in the expanded list. */
    private static void tapRow(ActivitySettingAdvanced screen, int flatPosition) {
        ExpandableListView list = screen.findViewById(R.id.expandableListView);
        // A click with a null view still reaches the list's click handling, which maps the flat
        // position back to a group and a child.
        list.performItemClick(null, flatPosition, list.getItemIdAtPosition(flatPosition));
        // Idles so that the dialog or screen opened by the row is shown before the caller looks
        // for it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adminPasswordAndSecurityCode_areChangedOnlyWhenTheCameraAccepts() throws Exception {
        ActivitySettingAdvanced screen = openSettings();
        // Only the old and new fields are filled, so Save stops at the empty-field check: a toast
        // appears, and no waiting dialog is left showing.
        type(screen.getWindow().getDecorView(), R.id.editTextOldPassword, "admin");
        type(screen.getWindow().getDecorView(), R.id.editTextNewPassword, "secret12");
        screen.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.tips_all_field_can_not_empty), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The confirmation differs from the new password, so the match check rejects it before
        // anything is sent.
        type(screen.getWindow().getDecorView(), R.id.editTextConfirmPassword, "secret13");
        screen.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.tips_new_passwords_do_not_match), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Now the fields pass the local checks but the old password is wrong; the camera refuses,
        // the screen toasts, and the camera keeps "admin".
        type(screen.getWindow().getDecorView(), R.id.editTextOldPassword, "wrong");
        type(screen.getWindow().getDecorView(), R.id.editTextConfirmPassword, "secret12");
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(() -> screen.getString(R.string.tips_old_password_wrong).equals(toast()));
        assertEquals("admin", camera.adminPassword);

        // a password longer than the request's 32-byte field goes in as its first 32 bytes
        String longPassword = "secret12-secret12-secret12-secret12";
        type(screen.getWindow().getDecorView(), R.id.editTextOldPassword, "admin");
        type(screen.getWindow().getDecorView(), R.id.editTextNewPassword, longPassword);
        type(screen.getWindow().getDecorView(), R.id.editTextConfirmPassword, longPassword);
        screen.findViewById(R.id.btnSave).performClick();
        // The password has 35 characters ("secret12-" three times plus "secret12"); the camera
        // must end up with characters 0 to 31.
        waitFor(() -> longPassword.substring(0, 32).equals(camera.adminPassword));

        tapRow(screen, 2); // security code
        // The security-code row opens a dialog, whose fields are typed through its own decor view.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edtOldPassword, "code1234");
        type(dialog.getWindow().getDecorView(), R.id.edtNewPassword, "newcode99");
        type(dialog.getWindow().getDecorView(), R.id.edtConfirmPassword, "newcode99");
        dialog.findViewById(R.id.rightButton).performClick();
        // Waits until the device holds the new code, then checks that the camera holds it too.
        waitFor(() -> "newcode99".equals(device.getView_pwd()));
        assertEquals("newcode99", camera.viewPassword);

        // a code longer than the request's 32-byte field goes in as its first 32 bytes
        String longCode = "newcode99-newcode99-newcode99-newcode99";
        tapRow(screen, 2);
        dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edtOldPassword, "newcode99");
        type(dialog.getWindow().getDecorView(), R.id.edtNewPassword, longCode);
        type(dialog.getWindow().getDecorView(), R.id.edtConfirmPassword, longCode);
        dialog.findViewById(R.id.rightButton).performClick();
        // The code has 39 characters; the device keeps all of them while the camera gets the first
        // 32.
        waitFor(() -> longCode.equals(device.getView_pwd()));
        assertEquals(longCode.substring(0, 32), camera.viewPassword);
    }

    @Test
    public void switchesAndValues_areSentAndReadBack() throws Exception {
        ActivitySettingAdvanced screen = openSettings();
        // Row views carry integer tags. The test waits until the view tagged 8 is laid out, then
        // clicks it; row (0,6) must then report the switch checked.
        waitFor(() -> screen.findViewById(R.id.expandableListView).findViewWithTag(8) != null);
        screen.findViewById(R.id.expandableListView).findViewWithTag(8).performClick(); // notification
        waitFor(() -> item(screen, 0, 6).isSwitchChecked());

        tapRow(screen, 13); // video: record mode
        // The choice list appears in an AlertDialog built after the tap, so the wait also requires
        // its list view.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        android.widget.ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks index 2. The toast then joins the sc_record_mode label and the third record_mode
        // entry with ": ".
        choices.performItemClick(null, 2, 2);
        String expected = screen.getString(R.string.sc_record_mode) + ": "
                + screen.getResources().getStringArray(R.array.record_mode)[2];
        waitFor(() -> expected.equals(toast()));
    }

    /** The cloud storage row's dialog, once the camera's values are in. */
    private static android.app.AlertDialog cloudStorage(ActivitySettingAdvanced screen) throws InterruptedException {
        tapRow(screen, 5);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.spnCloudReserveEvent) != null);
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cloudStorage_showsWhatTheCameraHolds_aChangeIsReadBackOnReopening() throws Exception {
        ActivitySettingAdvanced screen = openSettings();
        android.app.AlertDialog dialog = cloudStorage(screen);
        // The plan line is the cloud_storage_plan format filled with the plan name and end date
        // the camera reports.
        assertEquals(screen.getString(R.string.cloud_storage_plan, "Basic", "2027-12-31"),
                ((android.widget.TextView) dialog.findViewById(R.id.txvCloudPlan)).getText().toString());
        ((android.widget.Spinner) dialog.findViewById(R.id.spnCloudReserveEvent)).setSelection(2);
        ((android.widget.CompoundButton) dialog.findViewById(R.id.swCloudOverwrite)).setChecked(true);
        // The positive button sends the choice; the toast names the cloud setting and the third
        // cloud_reserve_event entry.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        String expected = screen.getString(R.string.sc_setting_cloud_setting) + ": "
                + screen.getResources().getStringArray(R.array.cloud_reserve_event)[2];
        waitFor(() -> expected.equals(toast()));

        // A second settings screen reads the values back from the camera, so a choice kept only by
        // the first screen would not pass.
        android.app.AlertDialog reopened = cloudStorage(openSettings());
        assertEquals(2, ((android.widget.Spinner) reopened.findViewById(R.id.spnCloudReserveEvent)).getSelectedItemPosition());
        assertTrue(((android.widget.CompoundButton) reopened.findViewById(R.id.swCloudOverwrite)).isChecked());
    }

    @Test
    public void timestamp_isFetchedChangedAndSubmitted() throws Exception {
        ActivityMain.itemWidth = 788; // as the camera list sets it: the screen's width - 12
        ActivitySettingAdvanced screen = openSettings();
        screen.findViewById(R.id.btnTimeStamp).performClick();
        // ActivityTimeStamp is built from the intent that the button started, so it gets the same
        // extras.
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        ActivityTimeStamp stamp = Robolectric.buildActivity(ActivityTimeStamp.class, started).setup().get();
        // The loading dialog the timestamp screen shows while it fetches the camera's setting.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // the stand-in's timestamp starts off
        assertEquals(android.view.View.INVISIBLE, stamp.findViewById(R.id.TimeStampLayout).getVisibility());
        // Picks the second colour, turns the stamp on with a tap on the root layout, then submits
        // both.
        stamp.findViewById(R.id.TimeStampButton2).performClick();
        stamp.findViewById(R.id.TimeStampRootLayout).performClick(); // on
        stamp.findViewById(R.id.TimeStampBtnSubmit).performClick();

        // A fresh screen from the same intent reads the setting back: the text background must
        // become timestamp_color2 and the overlay visible.
        ActivityTimeStamp again = Robolectric.buildActivity(ActivityTimeStamp.class, started).setup().get();
        android.view.View text = again.findViewById(R.id.TimeStampTextView);
        waitFor(() -> ((android.graphics.drawable.ColorDrawable) text.getBackground()).getColor()
                == again.getResources().getColor(R.color.timestamp_color2));
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.TimeStampLayout).getVisibility());

        // Dragged out of the preview past its bottom right, then hidden: the colour is kept.
        android.view.View root = again.findViewById(R.id.TimeStampRootLayout);
        android.view.View overlay = again.findViewById(R.id.TimeStampLayout);
        // The long click starts the drag; the events below are then dispatched to the window by
        // hand.
        overlay.performLongClick();
        drag(root, android.view.DragEvent.ACTION_DRAG_STARTED, 10, 10, overlay); // the preview is at the window's top left
        // Moves to 10 px inside the root's bottom-right corner, then 50 px below its bottom edge.
        drag(root, android.view.DragEvent.ACTION_DRAG_LOCATION, root.getWidth() - 10, root.getHeight() - 10, overlay);
        drag(root, android.view.DragEvent.ACTION_DRAG_LOCATION, root.getWidth() - 10, root.getHeight() + 50, overlay);
        root.performClick(); // off
        again.findViewById(R.id.TimeStampBtnSubmit).performClick();

        // The third screen reloads the stored position as RelativeLayout rules against the
        // snapshot view, the stamp hidden and the colour still timestamp_color2.
        ActivityTimeStamp third = Robolectric.buildActivity(ActivityTimeStamp.class, started).setup().get();
        android.app.Dialog reloading = ShadowDialog.getLatestDialog();
        waitFor(() -> !reloading.isShowing());
        android.widget.RelativeLayout.LayoutParams at = (android.widget.RelativeLayout.LayoutParams) third.findViewById(R.id.TimeStampLayout).getLayoutParams();
        assertEquals(R.id.TimeStampIvSnapshot, at.getRule(android.widget.RelativeLayout.ALIGN_RIGHT));
        assertEquals(R.id.TimeStampIvSnapshot, at.getRule(android.widget.RelativeLayout.ALIGN_BOTTOM));
        assertEquals(android.view.View.INVISIBLE, third.findViewById(R.id.TimeStampLayout).getVisibility());
        assertEquals(third.getResources().getColor(R.color.timestamp_color2),
                ((android.graphics.drawable.ColorDrawable) third.findViewById(R.id.TimeStampTextView).getBackground()).getColor());
    }

    /** A drag event as the system hands it to the window of the view, at these window coordinates. */
    private static void drag(android.view.View view, int action, float x, float y, Object localState) {
        // Builds the event with a text/plain clip description and the dragged view as local state.
        android.view.DragEvent event = org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                .setLocalState(localState).setClipDescription(new android.content.ClipDescription("", new String[]{"text/plain"})).build();
        // Calls dispatchDragEvent by reflection on the root view's parent, so the event enters the
        // hierarchy at the top as a system event would. The looper is then idled so posted layout
        // changes apply.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(view.getRootView().getParent(), "dispatchDragEvent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.view.DragEvent.class, event));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void schedules_areAddedSwitchedOffAndDeleted() throws Exception {
        ActivitySettingAdvanced screen = openSettings();
        screen.findViewById(R.id.btnSchedule).performClick();
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        ActivitySchedule schedules = Robolectric.buildActivity(ActivitySchedule.class, started).setup().get();
        // The schedule screen fills in later; the add button appearing marks the list as shown.
        waitFor(() -> schedules.findViewById(R.id.btn_add_schedule) != null);
        schedules.findViewById(R.id.btn_add_schedule).performClick();
        waitFor(() -> schedules.findViewById(R.id.btn_schedule_save) != null);
        // The add button opens the item editor. Back then returns to the list without saving,
        // which the visible more-info button confirms.
        backKey(schedules);                             // the item screen's Back: the list again
        assertEquals(android.view.View.VISIBLE, schedules.findViewById(R.id.imgb_more_info).getVisibility());
        schedules.findViewById(R.id.btn_add_schedule).performClick();
        waitFor(() -> schedules.findViewById(R.id.btn_schedule_save) != null);
        android.widget.TimePicker time = schedules.findViewById(R.id.tpk_schedule_time);
        // Sets 7:30, content "Porch" and day box 1. After saving, the new item's enable switch
        // appears, and a click turns it off.
        time.setHour(7);
        time.setMinute(30);
        type(schedules.getWindow().getDecorView(), R.id.edt_schedule_content, "Porch");
        ((android.widget.CheckBox) schedules.findViewById(R.id.ckb_day_1)).setChecked(true);
        schedules.findViewById(R.id.btn_schedule_save).performClick();
        waitFor(() -> schedules.findViewById(R.id.swt_schedule_enable) != null);
        schedules.findViewById(R.id.swt_schedule_enable).performClick(); // off

        // A new screen from the same intent reads the camera again. It must show one item:
        // "Porch", hour 7, weekday mask 1 << 1 = 2 for ckb_day_1, disabled.
        ActivitySchedule reread = Robolectric.buildActivity(ActivitySchedule.class, started).setup().get();
        waitFor(() -> reread.findViewById(R.id.swt_schedule_enable) != null);
        com.lorsatec.sdk.p2p.device.extend.schedule.ScheduleHelper helper = reread.getScheduleHelper();
        assertEquals(1, helper.getScheduleItemSize());
        assertEquals("Porch", helper.getContent(0));
        assertEquals(7, helper.getHour(0));
        assertEquals(1 << 1, helper.getWday(0));
        assertFalse(helper.getEnable(0));

        // More-info enters delete mode, and the Back key below only leaves that mode.
        reread.findViewById(R.id.imgb_more_info).performClick();
        backKey(reread);                                // Back leaves delete mode, not the screen
        assertFalse(reread.isFinishing());
        assertEquals(android.view.View.VISIBLE, reread.findViewById(R.id.imgb_more_info).getVisibility());
        // Enters delete mode again, selects all and deletes. The deleting screen's helper counts
        // down to 0, and a fresh screen confirms the camera holds none.
        reread.findViewById(R.id.imgb_more_info).performClick();
        reread.findViewById(R.id.ckb_delete_all).performClick();
        ShadowLooper.idleMainLooper();
        reread.findViewById(R.id.txv_delete).performClick();
        waitFor(() -> helper.getScheduleItemSize() == 0);
        ActivitySchedule emptied = Robolectric.buildActivity(ActivitySchedule.class, started).setup().get();
        waitFor(() -> emptied.findViewById(R.id.btn_add_schedule) != null);
        assertEquals(0, emptied.getScheduleHelper().getScheduleItemSize());
    }

    private static void backKey(android.app.Activity screen) {
        // Sends a down and an up event so that the activity's key handling runs as it would for a
        // hardware Back; the looper is idled afterwards.
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hubSubCamera_isRenamedAndListedAgain() throws Exception {
        ActivitySettingAdvanced screen = openSettings();
        android.widget.LinearLayout subCameras = screen.findViewById(R.id.subCameraList);
        // The hub's sub-cameras are listed as buttons, and two are expected.
        waitFor(() -> subCameras.getChildCount() == 2);
        subCameras.getChildAt(0).performClick();
        // The sub-camera screen is started for a result, so its intent is taken from the
        // for-result queue.
        Intent started = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivitySettingAdvanced_SubCamera sub = Robolectric.buildActivity(ActivitySettingAdvanced_SubCamera.class, started)
                .setup().get();
        android.widget.EditText name = sub.findViewById(R.id.edit_device_name);
        waitFor(() -> "Camera 1".equals(name.getText().toString()));
        name.setText("Porch");
        // Back finishes the screen with the new name in its result.
        sub.findViewById(R.id.btn_back).performClick();
        assertTrue(sub.isFinishing());

        // The finished screen's result is handed to the settings screen by hand; the first button
        // must then show the new name.
        Shadows.shadowOf(screen).receiveResult(started, android.app.Activity.RESULT_OK, Shadows.shadowOf(sub).getResultIntent());
        waitFor(() -> "Porch".equals(((android.widget.Button) subCameras.getChildAt(0)).getText().toString()));
    }

    @Test
    public void firmwareCheck_fetchesTheServersVersionFile() throws Exception {
        standin.HttpStandIn server = AppLaunch.httpServer();
        // The server offers version 1060 with a small body as the image.
        server.setFirmware("1060", "new firmware".getBytes());
        // Points the LAN search at the cameras, since the upgrade offer below needs the camera
        // found at home; it is cleared in finally.
        System.setProperty("lansearch.address", cameras.searchSetting());
        try {
            ActivitySettingAdvanced screen = openSettings();
            android.view.View list = screen.findViewById(R.id.expandableListView);
            waitFor(() -> list.findViewWithTag(6) != null);
            list.findViewWithTag(6).performClick(); // Check
            // The app writes the server's version file to this path. A non-empty file with no
            // dialog showing marks the download as done.
            java.io.File version = new java.io.File(device.getFirmwareVersionFilePath());
            waitFor(() -> version.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(new String(java.nio.file.Files.readAllBytes(version.toPath())).contains("<version>1060</version>"));
            // the camera is found at home, so the upgrade is offered with the server's version
            String offer = screen.getString(R.string.tips_fw_new_version, "1.0.6.0", "1.0.5.0");
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && AppLaunch.texts(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(offer));
            for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) { // the file was closed again
                // Lists the process's open descriptors and fails if any resolves to the version
                // file.
                assertFalse(version.getCanonicalFile().equals(fd.getCanonicalFile()));
            }
        } finally {
            // Runs even when an assertion fails, so neither the property nor the server reaches
            // later tests.
            System.clearProperty("lansearch.address");
            AppLaunch.stopHttpServer(server);
        }
    }

    @Test
    public void firmwareUpgrade_withoutTheImage_reportsTheFailure() {
        // An array, because the anonymous listener can only capture effectively final locals but
        // may write into one.
        int[] result = {1};
        OTAManager ota = new OTAManager(org.robolectric.RuntimeEnvironment.getApplication(), device);
        // No firmware image is in place, and the test expects onResult to have reported the
        // failure by the time destroy returns.
        ota.startUpgrade(new OTAManager.OnOTAListener() {
            @Override
            public void onResult(int code) {
                result[0] = code;
            }

            @Override
            public void onProgressUpdate(int progress) {
            }
        });
        ota.destroy();
        assertEquals(OTAManager.FAIL_FIRMWARE_UPDATE, result[0]);
    }
}
