/*
 * Drives ActivityLiveViewQuad against two saved cameras from CameraStandIn: a plain one and an
 * RVDP door camera with its own password. Each test opens the list and waits for both connections.
 * It places both cameras in the first two slots by pressing img_setting, each row's img_segment,
 * img_setting again and img_quad_view, and starts the quad screen with the lifecycle stepped by
 * hand. It then reads or touches the four cells, reusing pick and viewer from
 * ActivityLiveViewJobsTest.
 */
package com.velvalia.main;

import static com.velvalia.main.AppLaunch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.velvalia.app02hd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;

/** ActivityLiveViewQuad's jobs, opened from the camera list's quad slots, on two stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityLiveViewQuadJobsTest {
    /**
     * Each id is saved with its own password, pass1 for FRONT and pass2 for DOOR.
     */
    static final String FRONT = "HDXX-000001-ABCDE", DOOR = "HDXX-000002-ABCDE";
    /**
     * The four cell layouts in slot order; cell and text look views up inside one of them.
     */
    static final int[] CELLS = {R.id.liveViewCell1, R.id.liveViewCell2, R.id.liveViewCell3, R.id.liveViewCell4};
    CameraStandIn cameras;
    CameraStandIn.Camera front, door;
    ActivityController<ActivityMain> mainScreen;
    ActivityLiveViewQuad quad;

    @Before
    public void setUp() throws Exception {
        AppLaunch.freshProcess();
        cameras = AppLaunch.cameras();
        front = cameras.addCamera(FRONT, "pass1");
        door = cameras.addCamera(DOOR, "pass2");
        // launchList waits until the second device reports this model.
        door.model = "IPCAM-RVDP-6";
        AppLaunch.savedCamera("Front", FRONT, "pass1");
        AppLaunch.savedCamera("Door", DOOR, "pass2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        AppLaunch.closeAll();
        cameras.close();
    }

    /** The camera list, connected to both cameras. */
    void launchList() throws Exception {
        mainScreen = AppLaunch.main();
        // devices.get(1) is matched against the door camera's model, so both connections and the
        // door's device info have arrived.
        await("both cameras", () -> ActivityMain.devices.size() == 2
                && ActivityMain.devices.get(1).getModelOfDevInfo().equals(door.model));
    }

    /** The list puts both cameras in the first two slots, then opens the quad view. */
    void openQuad() throws Exception {
        ActivityMain main = mainScreen.get();
        // img_setting is pressed before and after, and the two rows' img_segment taps fall between
        // the presses.
        main.findViewById(R.id.img_setting).performClick();
        ListView list = main.findViewById(R.id.lst_cams);
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.img_segment).performClick();
        }
        main.findViewById(R.id.img_setting).performClick();
        main.findViewById(R.id.img_quad_view).performClick();
        // The same lifecycle order as tapRow in ActivityLiveViewJobsTest: pause the list, create
        // the next screen, stop the list.
        mainScreen.pause();
        quad = AppLaunch.next(main, ActivityLiveViewQuad.class).get();
        mainScreen.stop();
    }

    View cell(int index, int id) {
        return quad.findViewById(CELLS[index]).findViewById(id);
    }

    String text(int index, int id) {
        return ((TextView) cell(index, id)).getText().toString();
    }

    /** A tap on the cell's video: down, up, then the wait that tells it from a double tap. */
    void tap(int index) {
        View video = cell(index, R.id.liveCellTochvLiveView);
        long now = android.os.SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The up comes 50 ms after the down at (10, 10), and a full second of idling lets the
        // double-tap wait run out.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void fourCellsShowTheirCamerasVideoAndSession_emptySlotsStayEmpty() throws Exception {
        launchList();
        openQuad();
        for (int i = 0; i < 2; i++) {
            int index = i;
            // Each filled cell shows 320X240 and a session line starting with direct connection
            // and N=1, and has viewNoFrame hidden.
            await("cell " + i, () -> text(index, R.id.liveCellResolution).equals("320X240")
                    && text(index, R.id.liveCellSessionInfo).startsWith(quad.getString(R.string.Direct_Connection) + ", N=1, ")
                    && cell(index, R.id.viewNoFrame).getVisibility() == View.GONE);
        }
        // Slots 2 and 3 hold no camera, so their texts stay empty and neither the play button nor
        // the loading bar shows.
        for (int i = 2; i < 4; i++) {
            assertEquals("", text(i, R.id.liveCellResolution));
            assertEquals("", text(i, R.id.liveCellSessionInfo));
            assertEquals(View.GONE, cell(i, R.id.imgb_play).getVisibility());
            assertEquals(View.GONE, cell(i, R.id.pb_loading).getVisibility());
        }
    }

    @Test
    public void aTappedCellFillsTheScreenWithItsControls_aSecondTapGivesFourAgain() throws Exception {
        launchList();
        openQuad();
        // The wait on cell 1 ensures both cells are running before cell 0 is enlarged.
        await("video", () -> cell(1, R.id.viewNoFrame).getVisibility() == View.GONE);
        tap(0);
        for (int i = 1; i < 4; i++) assertEquals(View.GONE, quad.findViewById(CELLS[i]).getVisibility());
        assertTrue(cell(0, R.id.btnSnapshot).isShown());
        ActivityLiveViewJobsTest.pick(cell(0, R.id.btnPtzZero), 0, 0);   // record, preset 1
        await("preset 1 stored", () -> front.presets[0]);
        View talk = cell(0, R.id.btnIntercomm);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await("talk audio at the camera", () -> front.talkAudio.size() > 0);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        // A second tap on the enlarged cell restores all four cells and hides the controls again.
        tap(0);
        for (int i = 0; i < 4; i++) assertEquals(View.VISIBLE, quad.findViewById(CELLS[i]).getVisibility());
        assertTrue(!cell(0, R.id.btnSnapshot).isShown());

        // the door camera: its sound comes on, and a remembered admin password opens the door once
        tap(1);
        assertEquals(R.drawable.btn_selor_sound_on,
                shadowOf(((ImageButton) cell(1, R.id.btnSound)).getDrawable()).getCreatedFromResId());
        // The admin password is stored for DOOR before the press, and the door opens with no
        // dialog answered.
        AutoLoginPreferenceHelper.setAutoLogin(quad, DOOR, true, "admin");
        cell(1, R.id.btnDoorLock1).performClick();
        await("the door opened", () -> quad.getString(R.string.toast_rvdp_door_lock_action_granted).equals(ShadowToast.getTextOfLatestToast()));
        // The pause gives a second opening time to arrive, so a count of 1 means the door opened
        // once.
        Thread.sleep(1500);
        assertEquals(1, door.doorOpenings);
    }

    @Test
    public void aFullCameraGivesTheDialog_okDetachesEveryCell() throws Exception {
        launchList();
        // Two viewers join FRONT before the quad opens, so its connection is full when the quad
        // reaches it.
        P2PDev[] others = {ActivityLiveViewJobsTest.viewer(FRONT, "pass1"), ActivityLiveViewJobsTest.viewer(FRONT, "pass1")};
        openQuad();
        await("the full dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(quad.getString(R.string.tips_connection_full), shadowOf(dialog).getMessage().toString());
        await("video in the door cell", () -> cell(1, R.id.viewNoFrame).getVisibility() == View.GONE);
        // DOOR's viewer count while the quad is attached; the check below expects exactly one
        // fewer.
        int before = door.viewers.size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // both cameras are told to stop sending this phone video; the screen stays open
        await("every cell detached", () -> front.viewers.size() == 2 && door.viewers.size() == before - 1);
        assertTrue(!quad.isFinishing());
        // The extra viewers on FRONT are stopped last, after the counts are checked.
        for (P2PDev other : others) other.stopConn(true);
    }
}
