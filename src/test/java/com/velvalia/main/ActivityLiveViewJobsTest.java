/*
 * Drives ActivityLiveView end to end under Robolectric. Each test starts a fresh process, serves
 * one camera from CameraStandIn and saves it, opens the camera list, and waits until the device
 * reports the chosen model. It then taps the row and steps both screens' lifecycles by hand. The
 * tests press buttons and touch the video, then check the result on screen (views, toasts,
 * dialogs, files) and at the camera (moves, presets, talk audio, door openings, users). viewer and
 * pick are static, so the quad tests reuse them.
 */
package com.velvalia.main;

import static com.velvalia.main.AppLaunch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.velvalia.app02hd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;

/** ActivityLiveView's jobs, opened from the camera list as the app opens it, on the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityLiveViewJobsTest {
    /**
     * The same id serves the saved camera, the served camera and every extra viewer.
     */
    static final String DID = "HDXX-000001-ABCDE";
    final Context app = RuntimeEnvironment.getApplication();
    CameraStandIn cameras;
    CameraStandIn.Camera camera;
    ActivityController<ActivityMain> mainScreen;
    ActivityMain main;
    ActivityController<ActivityLiveView> liveScreen;
    ActivityLiveView live;

    @Before
    public void setUp() throws Exception {
        // Each test starts from freshProcess and gets its own cameras; tearDown closes the screens
        // and then the cameras.
        AppLaunch.freshProcess();
        cameras = AppLaunch.cameras();
        // Mounted external storage is where the snapshot test reads its files from.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        AppLaunch.closeAll();
        cameras.close();
    }

    /** A saved camera of the given model, the camera list connected to it, and its row tapped. */
    ActivityLiveView open(String model) throws Exception {
        camera = cameras.addCamera(DID, "pass1");
        // The model is set before the list starts, since the wait below only ends once the device
        // reports this model.
        camera.model = model;
        AppLaunch.savedCamera("Front door", DID, "pass1");
        mainScreen = AppLaunch.main();
        main = mainScreen.get();
        // Waiting for the model, not just for an entry, means the device info reply has arrived
        // before the row is tapped.
        await("the camera list connected", () -> !ActivityMain.devices.isEmpty()
                && ActivityMain.devices.get(0).getModelOfDevInfo().equals(model));
        // the camera list is the task's root, so the live view shares its camera
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, ActivityMain.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        tapRow();
        // viewNoFrame goes GONE once a frame is shown, so open returns with video running.
        await("the first frame", () -> live.findViewById(R.id.viewNoFrame).getVisibility() == View.GONE);
        return live;
    }

    /** Taps the camera's row: the list pauses, the live view it starts comes up, the list stops. */
    void tapRow() throws Exception {
        ListView list = main.findViewById(R.id.lst_cams);
        // The click goes to the row's screenshot image, the view whose click starts the live view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivScreenShot).performClick();
        await("the live view started", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The list is paused before the live view is created and stopped after it, the order
        // Android uses when one activity starts another.
        mainScreen.pause();
        liveScreen = AppLaunch.next(main, ActivityLiveView.class);
        live = liveScreen.get();
        mainScreen.stop();
    }

    /**
     * Asserts that the latest dialog is showing, so it fails if no password was asked for. It then
     * fills the admin password and presses the right button.
     */
    Dialog passwordDialog(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edtAdminPassword)).setText(password);
        dialog.findViewById(R.id.rightButton).performClick();
        return dialog;
    }

    String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    @Test
    public void liveVideo_decodedFramesAndInfoLine_thenTheOfflineImage() throws Exception {
        open("GM8126-3");
        // The info line begins with the resolution, the connection mode and N=1.
        await("the info line", () -> text(R.id.txvSessionInfo).startsWith("CIF, " + live.getString(R.string.Direct_Connection) + ", N=1"));
        assertEquals(live.getString(R.string.info_connected), text(R.id.txvConnectStatus));
        // The decoded frame the video view last drew is 320 pixels wide.
        assertEquals(320, ((com.lorsatec.sdk.ui.TouchedView) live.findViewById(R.id.tochvLiveView)).getLastFrame().getWidth());

        // the camera goes away: the session is lost, the reconnect fails, the offline image shows
        cameras.close();
        TextView offline = live.findViewById(R.id.textViewOfflineTips);
        await("the offline image", () -> offline.getCompoundDrawables()[1] != null
                && live.findViewById(R.id.linoutOffline).getVisibility() == View.VISIBLE
                && live.findViewById(R.id.viewNoFrame).getVisibility() == View.VISIBLE);
        // With the session gone, the info line falls back to the Unknown text.
        assertTrue(text(R.id.txvSessionInfo).startsWith(live.getString(R.string.Unknown)));
    }

    @Test
    public void snapshotIsWrittenByTime_soundAndVideoSwitch() throws Exception {
        open("GM8126-3");
        live.findViewById(R.id.btnSnapshot).performClick();
        File[] shots = new File(Environment.getExternalStorageDirectory(), "snapshot").listFiles();
        assertEquals(1, shots.length);
        // The name is eight digits, an underscore, six digits, an underscore, a number and .jpg,
        // and the file must not be empty.
        assertTrue(shots[0].getName().matches("\\d{8}_\\d{6}_\\d+\\.jpg") && shots[0].length() > 0);
        assertEquals(live.getString(R.string.tips_snapshot1), ShadowToast.getTextOfLatestToast());

        P2PDev device = ActivityMain.devices.get(0);
        live.findViewById(R.id.btnSound).performClick();
        // With sound on, audio packets queue on the device.
        await("audio", () -> device.getFifoAudio() > 0);

        live.findViewById(R.id.btnSound).performClick();
        live.findViewById(R.id.btnVideo).performClick();
        assertTrue(live.findViewById(R.id.btnVideo).isSelected());
        // Sound and video are now off; after a half-second settle, the received total must not
        // move over the next half second.
        Thread.sleep(500);
        long received = device.getTotalReceiveAvData();
        Thread.sleep(500);
        assertEquals(received, device.getTotalReceiveAvData());
    }

    @Test
    public void recordOnTheCard_aSecondPressWhileRecordingIsRefused() throws Exception {
        open("GM8126-3");
        live.findViewById(R.id.btnRec).performClick();
        await("the recording mark", () -> live.findViewById(R.id.linoutRecordingNow).getVisibility() == View.VISIBLE);
        // The first press started a card recording; a second press while the mark shows is refused
        // with a toast.
        live.findViewById(R.id.btnRec).performClick();
        assertEquals(live.getString(R.string.tips_sdcard_recording), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ptz_longPressMovesAndShowsTheArrow_presetRecordedAndRecalled() throws Exception {
        open("GM8126-3");
        View video = live.findViewById(R.id.tochvLiveView);
        long now = SystemClock.uptimeMillis();
        // A down at x = 1 and two fifths of the height lands at the left edge. Idling past the
        // long-press timeout, with no up event, fires the long press.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, video.getHeight() * 2 / 5f, 0));
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, live.findViewById(R.id.pt_arrow_left).getVisibility());
        // The camera counts the move in moves[3].
        await("a move left", () -> camera.moves[3] == 1);

        View ptz = live.findViewById(R.id.btnPtzZero);
        pick(ptz, 0, 1);   // record, preset 2
        await("preset 2 stored", () -> camera.presets[1]);
        pick(ptz, 1, 1);   // go to, preset 2
        await("at preset 2", () -> camera.position == 1);
    }

    /** Another phone watching the camera's live video. */
    static P2PDev viewer(String did, String password) throws InterruptedException {
        // A separate P2PDev with the same id and password connects on its own and starts AV, which
        // adds a user at the camera.
        P2PDev other = new P2PDev();
        other.setDev_id1(did);
        other.assembleUID();
        other.setView_pwd(password);
        other.startConn(0);
        await("another viewer", other::isConnected);
        other.startAV(1, 0, 0, 0L, 0, false);
        return other;
    }

    /** Opens the PTZ menu and picks an item of it, then one of the sub-menu it opens. */
    static void pick(View button, int item, int preset) {
        // Each click opens a popup. The latest popup is looked up again for each position, because
        // the first pick opens a second menu.
        button.performClick();
        for (int position : new int[]{item, preset}) {
            android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((android.view.ViewGroup) menu.getContentView().findViewById(R.id.quick_action_track)).getChildAt(position).performClick();
        }
    }

    @Test
    public void pushToTalk_audioReachesTheCamera() throws Exception {
        open("GM8126-3");
        View talk = live.findViewById(R.id.btnIntercomm);
        // Holding the talk button shows the intercom mark and sends audio until the up event.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, live.findViewById(R.id.imgvUsingIntercom).getVisibility());
        await("talk audio at the camera", () -> camera.talkAudio.size() > 0);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // On release the mark becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, live.findViewById(R.id.imgvUsingIntercom).getVisibility());
    }

    @Test
    public void doorLock_wrongAdminPasswordIsRejectedAndAskedAgain_rightOneOpens() throws Exception {
        // The RVDP model is used here; pressing the door lock asks for the admin password in a
        // dialog.
        open("IPCAM-RVDP-6");
        live.findViewById(R.id.btnDoorLock1).performClick();
        Dialog first = passwordDialog("wrong");
        await("the rejection", () -> live.getString(R.string.toast_rvdp_door_lock_action_rejected).equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password brings up a new dialog instead of reusing the first.
        assertTrue(ShadowDialog.getLatestDialog() != first);
        passwordDialog("admin");
        await("the door opened", () -> live.getString(R.string.toast_rvdp_door_lock_action_granted).equals(ShadowToast.getTextOfLatestToast()));
        // Only the accepted attempt opens the door.
        assertEquals(1, camera.doorOpenings);
    }

    @Test
    public void arm_wrongAdminPasswordIsRefused_rightOneArms() throws Exception {
        open("IPCAM-RVDP-6");
        View arm = live.findViewById(R.id.imageViewArmLiveView);
        // Both waits come before the click, since the button is enabled only by the camera's
        // reply.
        await("the arm state", () -> live.findViewById(R.id.liveViewLlArmDisarm).getVisibility() == View.VISIBLE);
        await("the arm button enabled by the camera's reply", arm::isEnabled);
        arm.performClick();
        passwordDialog("wrong");
        await("the refusal", () -> live.getString(R.string.toast_wrong_admin_passwd).equals(ShadowToast.getTextOfLatestToast()));
        passwordDialog("admin");
        // Once armed, the button shows img_animate_disarm05_setting.
        await("armed", () -> shadowOf(((android.widget.ImageView) arm).getDrawable()).getCreatedFromResId() == R.drawable.img_animate_disarm05_setting);
    }

    @Test
    public void backReturnsTheIndex_andAFullCameraClosesTheScreen() throws Exception {
        open("GM8126-3");
        live.onBackPressed();
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        assertEquals(0, shadowOf(live).getResultIntent().getIntExtra("P2PDev_index", -1));
        liveScreen.pause().stop();
        // The result goes back to the list and resumes it, so tapRow can open the live view again.
        AppLaunch.returnResult(live, mainScreen);

        // two more viewers: the camera reports three users to the live view opened next
        P2PDev[] others = {viewer(DID, "pass1"), viewer(DID, "pass1")};
        tapRow();
        await("the full dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView content = dialog == null ? null : dialog.findViewById(R.id.content);
            return content != null && live.getString(R.string.tips_connection_full).equals(content.getText().toString());
        });
        // OK on the full dialog finishes the live view. The extra viewers are stopped only after
        // that.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        for (P2PDev other : others) {
            other.stopConn(true);
        }
        assertTrue(live.isFinishing());
    }
}
