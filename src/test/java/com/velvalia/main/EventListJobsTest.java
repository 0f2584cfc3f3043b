/*
 * Runs the event list screen end to end: each test starts a fresh process and a CameraStandIn
 * serving two cameras, saves one camera, opens the list from the camera list's row button in edit
 * mode, then picks a day through the date picker and checks the rows, playback, download and
 * delete. The helpers use the device and events fields that openEventList sets, so it must run
 * first in every test. Background work is waited for through AppLaunch.await on a named condition
 * rather than by fixed sleeps, except for the pause check.
 */
package com.velvalia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.velvalia.app02hd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;

import standin.CameraStandIn;
import standin.HttpStandIn;

/** Issue 11: the event list, from the camera list's row button, against the camera stand-in's recordings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventListJobsTest {
    /**
     * Both ids have the four-six-five form the validator accepts; the second is the camera the
     * cloud tests bind.
     */
    private static final String DID = "HDXX-000001-ABCDE";
    private static final String CLOUD_DID = "COXX-000002-ABCDE";

    private CameraStandIn cameras;
    /** The stand-in holds recordings from one, two and three hours before it started. */
    private long newestEvent;
    private P2PDev device;
    private ActivityEventList events;

    @Before
    public void start() throws Exception {
        AppLaunch.freshProcess();
        // Rounds down to whole seconds and goes back one hour: for example 12345 ms becomes 12000
        // ms before the hour is taken off, so it lines up with a recording time kept at second
        // resolution.
        newestEvent = System.currentTimeMillis() / 1000 * 1000 - 3600_000L;
        cameras = AppLaunch.cameras(DID, "pass1", CLOUD_DID, "pass2");
    }

    @After
    public void stop() {
        // Runs after every test, failing or not, so the next test starts with no open screens and
        // no camera server.
        AppLaunch.closeAll();
        cameras.close();
    }

    /** The camera list's row button, in edit mode, for the saved camera with this DID. */
    private void openEventList(String did, String password) throws Exception {
        // Saved before the main screen opens, so the list loads it as its only camera, at index 0.
        AppLaunch.savedCamera("Porch", did, password);
        ActivityMain main = AppLaunch.main().get();
        device = ActivityMain.devices.get(0);
        // The row button is tapped only once the device reports event-list support, has a snapshot
        // and is no longer fetching a live picture.
        AppLaunch.await("the camera's snapshot", () -> device.isEventListSupported() && device.getSnapshot() != null && !device.isGetRealPic());
        // img_setting switches the list into edit mode, where each row shows its event-list
        // button.
        main.findViewById(R.id.img_setting).performClick();
        ListView list = main.findViewById(R.id.lst_cams);
        // getView builds a fresh row for position 0, so the click goes through the adapter's own
        // listener even before the list is laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_eventlist).performClick();
        AppLaunch.await("the event list", () -> shadowOf(main).peekNextStartedActivity() != null);
        events = AppLaunch.next(main, ActivityEventList.class).get();
        // The loading spinner going GONE marks the first load, for today, as done.
        AppLaunch.await("today's list", () -> events.findViewById(R.id.pgbEventListLoading).getVisibility() == View.GONE);
    }

    private ListView rows() {
        return events.findViewById(R.id.lstEventList);
    }

    private void chooseDay(long time) throws InterruptedException {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        events.findViewById(R.id.btnEventListDay).performClick();
        // Runs the click's posted work so the picker dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppLaunch.await("the day's list", () -> events.findViewById(R.id.pgbEventListLoading).getVisibility() == View.GONE);
    }

    /** Lists the day of the newest recording; its row. */
    private View newestRow() throws InterruptedException {
        chooseDay(newestEvent);
        // Rows can appear after loading ends, so the child count is awaited as well.
        AppLaunch.await("the rows", () -> rows().getChildCount() > 0);
        return rows().getChildAt(0);
    }

    /** How many of the stand-in's recordings are on the day of the newest. */
    private int recordingsOnTheNewestDay() {
        Calendar newest = Calendar.getInstance();
        newest.setTimeInMillis(newestEvent);
        Calendar event = Calendar.getInstance();
        int count = 0;
        // The recordings sit at newestEvent and one and two hours before it; if newestEvent is
        // 00:30 the other two fall on the day before and the count is 1, at 05:00 it is 3. Only
        // DAY_OF_YEAR is compared, which is enough across a year's end because 1 never equals the
        // last day's number.
        for (int hours = 0; hours < 3; hours++) {
            event.setTimeInMillis(newestEvent - hours * 3600_000L);
            count += newest.get(Calendar.DAY_OF_YEAR) == event.get(Calendar.DAY_OF_YEAR) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void job1_listsTheRecordingsOfADay_anEmptyDayShowsSo() throws Exception {
        openEventList(DID, "pass1");
        newestRow();
        assertEquals(recordingsOnTheNewestDay(), rows().getAdapter().getCount());
        assertEquals(View.GONE, events.findViewById(R.id.txvEventListEmpty).getVisibility());

        // 400 days back holds none of the recordings, so the adapter is empty and the empty label
        // shows.
        chooseDay(newestEvent - 400L * 24 * 3600_000L);
        assertEquals(0, rows().getAdapter().getCount());
        assertEquals(View.VISIBLE, events.findViewById(R.id.txvEventListEmpty).getVisibility());
    }

    @Test
    public void ovCameraWithoutCloudBinding_pagesItsCardByTheHour_eachRecordingOnce() throws Exception {
        // No HTTP server is started here, so this camera's day comes from the camera itself, and
        // the count must match with no recording listed twice.
        openEventList(CLOUD_DID, "pass2");
        newestRow();
        assertEquals(recordingsOnTheNewestDay(), rows().getAdapter().getCount());
    }

    @Test
    public void job2_playsARecordingBack_pauseHoldsIt_untilItsEnd() throws Exception {
        openEventList(DID, "pass1");
        newestRow().findViewById(R.id.btnEventPlay).performClick();
        ImageView picture = events.findViewById(R.id.ivEventListPlayback);
        TextView status = events.findViewById(R.id.txvEventListPlaybackStatus);
        // Waits for the first decoded frame; the width check below ties the picture to that frame.
        AppLaunch.await("a frame", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        events.findViewById(R.id.btnEventListPause).performClick();
        // The pause must last 2.5 s of wall time without the end text appearing; the second press
        // resumes playback until the end string shows.
        long pausedUntil = System.currentTimeMillis() + 2500;
        AppLaunch.await("the pause", () -> System.currentTimeMillis() > pausedUntil);
        assertNotEquals(events.getString(R.string.event_list_end), status.getText().toString());

        events.findViewById(R.id.btnEventListPause).performClick();
        AppLaunch.await("the recording's end", () -> events.getString(R.string.event_list_end).equals(status.getText().toString()));
    }

    @Test
    public void job3_downloadsARecordingUnderItsName_andDeletesItAgain() throws Exception {
        openEventList(DID, "pass1");
        // The expected path is the device's storage path plus parseVideoName of the newest
        // recording's time, with .avi added.
        File file = new File(device.getStoragePath(), device.parseVideoName(newestEvent) + ".avi");
        TextView download = events.findViewById(R.id.txvEventListDownload);
        newestRow().findViewById(R.id.btnEventDownload).performClick();
        assertEquals(View.VISIBLE, events.findViewById(R.id.linoutEventListDownload).getVisibility());
        AppLaunch.await("the download", () -> events.getString(R.string.event_list_downloaded, file.getName())
                .equals(download.getText().toString()));
        byte[] start = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            assertEquals(4, in.read(start));
        }
        // The first four bytes 0, 0, 0, 1 show the file holds the recording's data, not just a
        // created name.
        assertArrayEquals(new byte[]{0, 0, 0, 1}, start);

        // Lets the list redraw so the row's button shows its new Delete text.
        ShadowLooper.idleMainLooper();
        TextView button = rows().getChildAt(0).findViewById(R.id.btnEventDownload);
        assertEquals(events.getString(R.string.btn_delete), button.getText().toString());
        button.performClick();
        // The file is gone straight after the click, so the delete runs before performClick
        // returns.
        assertFalse(file.exists());
    }

    @Test
    public void cloudCamera_listsWhatItsDriveHolds_andDownloadsIt() throws Exception {
        // Stopped in finally so a failing test does not leave the server running for the next.
        HttpStandIn server = AppLaunch.httpServer();
        try {
            server.bindDid(CLOUD_DID);
            // An 8-byte drive item: the download wait below checks that the local file reaches
            // exactly 8 bytes.
            server.addDriveItem(CLOUD_DID, "event1.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            openEventList(CLOUD_DID, "pass2");
            AppLaunch.await("the rows", () -> rows().getChildCount() == 1);
            // Cloud rows hide the play button and offer download only.
            assertEquals(View.GONE, rows().getChildAt(0).findViewById(R.id.btnEventPlay).getVisibility());
            rows().getChildAt(0).findViewById(R.id.btnEventDownload).performClick();
            // The local path comes from getCloudFilePath with the row's Long item and two zeros.
            File file = new File(device.getCloudFilePath((Long) rows().getAdapter().getItem(0), 0, 0));
            AppLaunch.await("the download", () -> file.length() == 8);
            AppLaunch.await("the end of the download", () -> events.getString(R.string.event_list_downloaded, file.getName())
                    .equals(((TextView) events.findViewById(R.id.txvEventListDownload)).getText().toString()));
        } finally {
            AppLaunch.stopHttpServer(server);
        }
    }
}
