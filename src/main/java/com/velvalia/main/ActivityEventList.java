/*
 * Lists one camera's recordings for a chosen day and drives their playback and download through
 * the device's callbacks. search() fixes the day's local start and either filters the
 * DriveObject's items at once or asks the camera. The camera's replies come to onRecvIOCtrlData
 * and are moved onto the UI thread, where onEventList appends records until the last reply.
 * playing and downloading hold the start time being played or downloaded, -1 when idle, and decide
 * which replies are acted on, so one download runs at a time. Callbacks are registered in onCreate
 * and removed in onDestroy.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.general.DownloadFileAsyncTask;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_DayTime_t;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.lorsatec.sdk.p2p.device.io.ControlType;
import com.lorsatec.sdk.p2p.device.io.EventList;
import com.velvalia.app02hd.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A camera's recordings of one day (extra P2PDev_index), listed from the camera's SD card
 * (fetchEventList, reply IO 11), or from its cloud drive when the extra DriveObject is given.
 * A recording from the SD card plays back here (AV type 2: frames, pause, end 5211); any
 * recording downloads to the phone (AV type 3 or the OV download, progress and end on IO 8; a
 * cloud file over HTTP) and its downloaded file can be deleted again.
 */
public class ActivityEventList extends Activity implements IAVListener, IRecvIOCtrlListener {
    /** IO 8 commands: a recording's end in playback, a download's end, a failed download. */
    private static final int CMD_RECORD_END = 4;
    private static final int CMD_DOWNLOAD_END = 20;
    private static final int CMD_DOWNLOAD_BAD = 22;

    private P2PDev device;
    private JswOmgWebController.DriveObject drive;
    /** Start times (ms) of the day's recordings, and for cloud recordings their URLs. */
    private final ArrayList<Long> times = new ArrayList<>();
    private final ArrayList<String> urls = new ArrayList<>();
    private final Calendar day = Calendar.getInstance();
    /**
     * Local midnight of the chosen day in ms, set by search; both the request window and isOnDay
     * start here.
     */
    private long dayBegin;
    /**
     * Start time of the recording being played, or -1; frames and end signals are ignored while it
     * is -1.
     */
    private long playing = -1;
    /**
     * Start time of the recording being downloaded, or -1; a second download is refused until it
     * returns to -1.
     */
    private long downloading = -1;
    private boolean paused = false;
    /**
     * The camera has sent the whole recording. The player is told once it is not paused and has
     * shown the frames queued: about 2 s after the end is set, P2PDev stops the player, queued
     * frames or not.
     */
    private boolean recordEnded = false;
    private final Runnable endWhenShown = new Runnable() {
        @Override
        public void run() {
            // This runs again whenever pause toggles or the end arrives, so a drain cut short by a
            // pause resumes on Resume.
            if (playing < 0 || paused || !recordEnded) {
                return;
            }
            // While frames are still queued, e.g. 3, it checks again every 100 ms until the queue
            // is empty.
            if (device.getFifoVideo() > 0) {
                ivPlayback.postDelayed(this, 100);
            } else {
                device.setPlaybackEnd(true);
            }
        }
    };

    private ArrayAdapter<Long> adapter;
    private Button btnDay, btnPause;
    private ImageView ivPlayback;
    private TextView txvPlaybackStatus, txvDownload;
    private ProgressBar pgbDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list);
        // Without the extra, the first camera of the list is used.
        device = ActivityMain.devices.get(getIntent().getIntExtra("P2PDev_index", 0));
        // Null means the SD card source; the rows' play buttons and the handling of list replies
        // depend on it.
        drive = (JswOmgWebController.DriveObject) getIntent().getSerializableExtra("DriveObject");
        device.regAVListener(this);
        device.regRecvIOCtrlListener(this);
        // The camera list's snapshot stream gives way, as it does for the live view.
        device.stopGetOnePicFromRealStream();

        ((TextView) findViewById(R.id.txvEventListTitle)).setText(device.getCam_name());
        btnDay = findViewById(R.id.btnEventListDay);
        btnPause = findViewById(R.id.btnEventListPause);
        ivPlayback = findViewById(R.id.ivEventListPlayback);
        txvPlaybackStatus = findViewById(R.id.txvEventListPlaybackStatus);
        txvDownload = findViewById(R.id.txvEventListDownload);
        pgbDownload = findViewById(R.id.pgbEventListDownload);

        findViewById(R.id.btnEventListBack).setOnClickListener(v -> finish());
        // DatePickerDialog's month is 0-based like Calendar's, so it is passed on as it is.
        btnDay.setOnClickListener(v -> new DatePickerDialog(this, (picker, y, m, d) -> {
            day.set(y, m, d);
            search();
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show());
        btnPause.setOnClickListener(v -> {
            paused = !paused;
            device.setPlaybackPause(paused);
            // Every toggle clears the end flag, so a pause after the end was set keeps the player
            // going; endWhenShown sets the flag again once playback is unpaused and drained.
            device.setPlaybackEnd(false);
            endWhenShown.run();
            btnPause.setText(paused ? R.string.event_list_resume : R.string.event_list_pause);
        });
        findViewById(R.id.btnEventListStop).setOnClickListener(v -> stopPlayback(true));

        // Backed by times itself, so changing times and calling notifyDataSetChanged refreshes the
        // rows.
        adapter = new ArrayAdapter<Long>(this, R.layout.event_list_item, R.id.txvEventTime, times) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.txvEventTime)).setText(
                        DateFormat.getTimeInstance().format(times.get(position)));
                row.findViewById(R.id.btnEventPlay).setVisibility(drive == null ? View.VISIBLE : View.GONE);
                row.findViewById(R.id.btnEventPlay).setOnClickListener(v -> play(times.get(position)));
                Button download = row.findViewById(R.id.btnEventDownload);
                // Checked when the row is drawn; the captured value decides whether a tap
                // downloads or deletes.
                boolean saved = localFile(position).exists();
                download.setText(saved ? R.string.btn_delete : R.string.event_list_download);
                download.setOnClickListener(v -> {
                    if (saved) {
                        deleteDownload(position);
                    } else {
                        download(position);
                    }
                });
                return row;
            }
        };
        ((ListView) findViewById(R.id.lstEventList)).setAdapter(adapter);
        search();
    }

    @Override
    protected void onDestroy() {
        // Stops the camera's playback stream before the callbacks are removed.
        stopPlayback(false);
        device.unregAVListener(this);
        device.unregRecvIOCtrlListener(this);
        super.onDestroy();
    }

    /** Lists the recordings of the chosen day. */
    private void search() {
        // A clone, so the chosen time of day stays in day while begin is moved to midnight.
        Calendar begin = (Calendar) day.clone();
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        // For a day chosen at 14:30, dayBegin is that day's 00:00:00.000, and the camera is asked
        // for recordings up to 23:59:59.999.
        dayBegin = begin.getTimeInMillis();
        btnDay.setText(DateFormat.getDateInstance().format(dayBegin));
        times.clear();
        urls.clear();
        // Emptied before any reply arrives, so the list shows only the new day.
        adapter.notifyDataSetChanged();
        findViewById(R.id.txvEventListEmpty).setVisibility(View.GONE);
        findViewById(R.id.pgbEventListLoading).setVisibility(View.VISIBLE);
        if (drive != null) {
            for (JswOmgWebController.DriveItem item : drive.getItems()) {
                if (isOnDay(item.getTime())) {
                    times.add(item.getTime());
                    urls.add(item.getUrl());
                }
            }
            listDone();
        } else if (device.fetchEventList(0, dayBegin, dayBegin + 24 * 3600 * 1000L - 1, EventList.EVENT_ALL) < 0) {
            // fetchEventList returned a negative value, so no request went out and the empty list
            // is finished now; otherwise onEventList finishes it when the last reply comes.
            listDone();
        }
    }

    private boolean isOnDay(long time) {
        // Half-open: a recording at the next midnight belongs to the next day.
        return time >= dayBegin && time < dayBegin + 24 * 3600 * 1000L;
    }

    private void listDone() {
        adapter.notifyDataSetChanged();
        findViewById(R.id.pgbEventListLoading).setVisibility(View.GONE);
        findViewById(R.id.txvEventListEmpty).setVisibility(times.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * An event list reply: a 12-byte head (byte 9 set on the last reply) and 12-byte records, each
     * starting with the recording's date and time (Ex_DayTime_t; local time on OV models, UTC on
     * the others, as their requests give it).
     */
    private void onEventList(byte[] data) {
        TimeZone zone = device.isOvSerial() ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC");
        // For 36 bytes the records start at 12 and 24; a trailing partial record is skipped.
        for (int offset = 12; offset + 12 <= data.length; offset += 12) {
            byte[] record = new byte[Ex_DayTime_t.LENGTH];
            System.arraycopy(data, offset, record, 0, record.length);
            Ex_DayTime_t t = new Ex_DayTime_t(record);
            Calendar c = Calendar.getInstance(zone);
            // clear() drops fields of the current time such as milliseconds; the record's month is
            // 1-based, Calendar's is 0-based.
            c.clear();
            c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
            // Records outside the day are dropped.
            if (isOnDay(c.getTimeInMillis())) {
                times.add(c.getTimeInMillis());
            }
        }
        // A reply shorter than the head also ends the list; with byte 9 zero more replies follow,
        // and the rows are shown as they come.
        if (data.length < 12 || data[9] != 0) {
            listDone();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void play(long time) {
        // Any earlier playback stops first, so only one recording plays at a time.
        stopPlayback(false);
        playing = time;
        paused = false;
        recordEnded = false;
        btnPause.setText(R.string.event_list_pause);
        ivPlayback.setImageDrawable(null);
        txvPlaybackStatus.setText(getString(R.string.event_list_playing, DateFormat.getTimeInstance().format(time)));
        findViewById(R.id.linoutEventListPlayback).setVisibility(View.VISIBLE);
        // Both flags start cleared so that an earlier pause or end does not carry over.
        device.setPlaybackEnd(false);
        device.setPlaybackPause(false);
        device.startAV(P2PDev.AV_TYPE_PLAYBACK, 0, time);
    }

    private void stopPlayback(boolean hide) {
        if (playing >= 0) {
            playing = -1;
            // playing is cleared before stopAV, so frames still in flight are dropped by
            // updateVFrame.
            device.stopAV();
        }
        if (hide) {
            findViewById(R.id.linoutEventListPlayback).setVisibility(View.GONE);
        }
    }

    /** The file a recording is (or would be) downloaded to. */
    private File localFile(int position) {
        long time = times.get(position);
        // There are three naming schemes: a cloud path, an OV SD path, or the storage folder with
        // the parsed video name and suffix. deleteDownload tells the storage-folder case from the
        // other two in the same way.
        if (drive != null) {
            return new File(device.getCloudFilePath(time, 0, 0));
        } else if (device.isOvSerial()) {
            return new File(device.getSdFilePath(time, 0, 0));
        }
        return new File(device.getStoragePath(), device.parseVideoName(time) + device.getVideoSubName());
    }

    private void download(int position) {
        if (downloading >= 0) {
            return;
        }
        stopPlayback(true);
        downloading = times.get(position);
        showProgress(0);
        File file = localFile(position);
        file.getParentFile().mkdirs();
        if (drive != null) {
            new DownloadFileAsyncTask(this, file.getPath()) {
                @Override
                protected void onProgressUpdate(Integer... values) {
                    showProgress(values[0]);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // A result of 0 counts as success; any other value reports failure.
                    downloadDone(result == 0 ? file : null);
                }
            }.execute(urls.get(position));
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(downloading);
            // Date and time go as decimal numbers in local time: day 7 of month 3 ends in 0307,
            // and 14:05:09 becomes 140509.
            device.requestDownloadEvent(0, downloading,
                    c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND));
        }
    }

    private void showProgress(int percent) {
        findViewById(R.id.linoutEventListDownload).setVisibility(View.VISIBLE);
        pgbDownload.setProgress(percent);
        txvDownload.setText(getString(R.string.event_list_downloading, percent));
    }

    private void downloadDone(File file) {
        downloading = -1;
        // A failure leaves the bar at 0 with a failure text.
        pgbDownload.setProgress(file != null ? 100 : 0);
        txvDownload.setText(file != null ? getString(R.string.event_list_downloaded, file.getName())
                : getString(R.string.event_list_download_failed));
        // Rows are redrawn so the button flips between download and delete.
        adapter.notifyDataSetChanged();
    }

    private void deleteDownload(int position) {
        File file = localFile(position);
        // Storage-folder files are removed through the device by name; cloud and OV files are
        // deleted directly.
        if (drive == null && !device.isOvSerial()) {
            device.deleteDownloadVideo(file.getName());
        } else {
            file.delete();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecvIOCtrlData(int ioCtrlType, Object obj, byte[] data) {
        // Callbacks come on the device's thread; the UI and these fields are touched on the UI
        // thread.
        runOnUiThread(() -> {
            // With a drive the list is already complete, so list replies are ignored.
            if (ioCtrlType == ControlType.LIST_EVENT_RESP && drive == null) {
                onEventList(data);
            } else if (ioCtrlType == ControlType.PLAYBACK_CONTROL_RESP && data != null && data.length >= 3) {
                // The reply has at least 3 bytes because progress is read from data[2]; & 0xFF
                // reads that byte as 0..255, not -128..127.
                if (data[0] == Ex_IOCTRLPlayRecordResp.CMD_PROGRESS && downloading >= 0) {
                    showProgress(data[2] & 0xFF);
                } else if (data[0] == CMD_DOWNLOAD_END && downloading >= 0) {
                    // Found by start time, since the list may have changed; if the recording is
                    // gone (another day chosen) or its file is missing, the download is reported
                    // as failed.
                    int position = times.indexOf(downloading);
                    File file = position >= 0 ? localFile(position) : null;
                    downloadDone(file != null && file.exists() ? file : null);
                } else if (data[0] == CMD_DOWNLOAD_BAD && downloading >= 0) {
                    downloadDone(null);
                } else if (data[0] == CMD_RECORD_END && playing >= 0) {
                    // The end only marks the recording; endWhenShown stops the player once the
                    // queued frames have been shown.
                    recordEnded = true;
                    endWhenShown.run();
                }
            } else if (ioCtrlType == P2PDev.OM_RECV_DOWNLOAD_RESP_TIMEOUT && downloading >= 0) {
                downloadDone(null);
            }
        });
    }

    @Override
    public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
        // The player has ended: the playback state clears and the status shows the end, with the
        // last frame left in view.
        if (what == P2PDev.OM_IOCTRL_RECORD_PLAY_END) {
            runOnUiThread(() -> {
                stopPlayback(false);
                txvPlaybackStatus.setText(R.string.event_list_end);
            });
        }
    }

    @Override
    public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {
    }

    @Override
    public void updateVFrame(Bitmap bitmap, Object obj) {
        runOnUiThread(() -> {
            // Frames arriving after a stop are dropped.
            if (playing >= 0) {
                ivPlayback.setImageBitmap(bitmap);
            }
        });
    }
}
