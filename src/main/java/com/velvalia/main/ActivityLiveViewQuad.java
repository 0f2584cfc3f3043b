/*
 * Shows up to four camera streams in a grid. Each cell is bound to the entry of
 * ActivityMain.devices chosen by the intent extras "segment0" to "segment3". onResume reads the
 * decode setting, starts every bound cell and a one-second timer. onPause saves hub-camera frames
 * and then detaches every cell. Device callbacks arrive as AV info, frames and IO-control replies,
 * are posted as Messages to messageHandler, and are routed to a cell by device identity. Message
 * code 100, which is handed to each video view, switches between the grid and a single-cell mode.
 * In single-cell mode only one cell plays and shows its control panels.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import custom.ui.TextHelper;
import ui.quickaction.menu.PopupActionItem;
import ui.quickaction.menu.PopupActionMenu;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.lorsatec.sdk.activity.helper.LiveViewQuadHelper;
import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLLightSwitch;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_InstantAlarm;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.SensorInfo;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraList;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.HubCameraHelper;
import com.lorsatec.sdk.p2p.device.io.ControlType;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.lorsatec.sdk.ui.TouchedTextureView;
import com.lorsatec.sdk.ui.TouchedView;
import com.velvalia.app02hd.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ActivityLiveViewQuad extends Activity implements IAVListener, TimerRefresh.IUpdate, IRecvIOCtrlListener, LiveViewQuadHelper.OnLiveViewHelperListener {
    private String TAG = ActivityLiveViewQuad.class.getSimpleName();
    private Context context;
    /**
     * Gates the long-click listener that createCell puts on each session-info area, and the extra
     * debug logging in detachAllCells, the door-lock send and the calibration countdown.
     */
    private boolean debugEnabled = false;
    /**
     * Re-read from the application setting on every onResume. It chooses between the TextureView
     * path and the TouchedView path when attaching, detaching and taking snapshots. It also forces
     * the last startAV flag to true.
     */
    private boolean hardwareDecode = true;
    /**
     * True while one cell fills the screen. It makes startPlayVideo use start mode 0, lets
     * updateLightControls show the light panel, and makes the spherical player use ratio 2 instead
     * of 1.
     */
    private boolean singleCellMode = false;
    /**
     * Counts timer callbacks. onTimerUpdate resets it to 0 on every even count, so its body runs
     * once per two ticks, which is every two seconds with the 1000 ms period.
     */
    private int timerTicks = 0;
    /**
     * Index of the cell last expanded by toggleCellFullscreen, or -1 before any expansion.
     * updateCameraBattery updates only this cell.
     */
    private int selectedCell = -1;

    /**
     * Holds at most one admin-password dialog. showAdminPasswordDialog dismisses any showing one
     * before it replaces it.
     */
    private ConfirmDialog authDialog = null;
    /**
     * The three PTZ popup menus are activity-wide. Every LiveCell.addPtzMenus call rebuilds them,
     * so they belong to whichever basic-PTZ cell ran setupButtons last.
     */
    private PopupActionMenu mainPopupMenu = null;
    private PopupActionMenu ptzPointMenu = null;
    private PopupActionMenu ptzResetMenu = null;
    /**
     * The PTZ button last clicked. The save-point and reset-point menus are shown anchored to it
     * after the main menu closes.
     */
    private View anchorView;

    /**
     * Grid background image. It is hidden in single-cell mode and shown again when the grid
     * returns.
     */
    private ImageView liveViewImage;

    private LiveViewQuadHelper liveViewHelper = null;
    /**
     * Rebuilt for the clicked cell's device on each PTZ button click. The popup menus, the PTZ
     * dialog and gotoPtzPoint all send through whichever instance was built last.
     */
    private EX_IOCTRL_PTAction ptAction;

    /**
     * Always four cells, in the layout order liveViewCell1 to liveViewCell4. A cell's list index
     * is also the i in its "segment"+i extra and the index toggleCellFullscreen receives.
     */
    private final List<LiveCell> cells = new ArrayList<LiveCell>();

    /**
     * Calls onTimerUpdate. It is started with a 1000 ms period in onResume and stopped in onPause.
     */
    protected TimerRefresh timerRefresh = new TimerRefresh(this);

    /**
     * Shared by all cells. setupButtons creates it for models with a light switch, and
     * EXTERN_GPIO_CTRL_RESP parses replies into it.
     */
    private Ex_IOCTRLLightSwitch lightSwitch;

    /**
     * Shared by all cells. setupButtons creates it for alarm-capable models, or EVENT_NOTIFY
     * creates it lazily. SIREN_GET_STATUS_RESP uses its parsed state to choose start or stop.
     */
    private Ex_IOCTRL_InstantAlarm instantAlarm;

    /**
     * Overwritten by each setupButtons call, so it points at the right-side panel of the cell set
     * up most recently.
     */
    private LinearLayout lightControllerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept as a field so the handler, the listeners and the inner cells can build dialogs and
        // toasts with it.
        context = this;
        // Builds the four cells and reads their segment ids. No stream starts here: onResume
        // starts the streams, and it runs after onCreate on every show.
        initViews();
        createHelper();
    }

    @Override
    protected void onDestroy() {
        // The helper is created in onCreate, so it exists by the time the activity is destroyed.
        liveViewHelper.finishHelper();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The tag is the LiveCell that createCell stored on its session-info area. Flipping
     * AppState.enabled affects every cell: updateCellInfo switches between detailed statistics and
     * the signal summary, and startPlayVideo picks a different start mode on the next start. Only
     * the pressed cell is redrawn at once; the others are redrawn on the next timer pass.
     */
    private View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            LiveCell cell = (LiveCell)v.getTag();

            AppState.enabled = !AppState.enabled;

            updateCellInfo(cell);
            return true;
        }
    };

    /**
     * Called once per STATUS_INFO_GET_FRAME message. It is synchronized on the activity, like
     * updateFrameRate, so a frame counted between the read and the reset in that method is not
     * lost.
     */
    private synchronized void incrementFrameCount(LiveCell c) {
        c.frameCount++;
    }

    /**
     * Turns the frames counted since the last call into frames per second over scanPeriod seconds,
     * then restarts the count. Example: 30 frames with scanPeriod 2 gives 15.0, which
     * updateSignalIcon rates as Good. With a scanPeriod of zero or less, the count and the rate
     * are left as they were.
     */
    private synchronized void updateFrameRate(LiveCell c, int scanPeriod) {
        if (scanPeriod <= 0) {
            return;
        }
        c.frameRate =(double) c.frameCount / (double) scanPeriod;
        c.frameCount = 0;
    }

    /**
     * Looks up each view inside the cell's own layout, so the same ids resolve separately for the
     * four cells. A null view gives a cell whose views are all null. The button and panel views
     * are filled later by setupButtons.
     */
    private LiveCell createCell(View view) {
        LiveCell cell = new LiveCell();
        if (view != null) {
            cell.cellView = view;

            cell.intercomIcon = view.findViewById(R.id.liveCellUsingIntercom);
            cell.recordingIcon = view.findViewById(R.id.liveCellRecordingNow);

            cell.offlineLayout = view.findViewById(R.id.liveCellOffline);
            cell.offlineTipsText = view.findViewById(R.id.liveCellTextViewOfflineTips);
            cell.resolutionText = view.findViewById(R.id.liveCellResolution);
            cell.sessionInfoText = view.findViewById(R.id.liveCellSessionInfo);
            cell.touchedView = view.findViewById(R.id.liveCellTochvLiveView);
            cell.touchedTextureView = view.findViewById(R.id.liveCellTochvHwDecodeLiveView);
            cell.sphericalPlayer = view.findViewById(R.id.spherical_video_player);
            cell.bottomStub = view.findViewById(R.id.layout_stub_bottom);
            cell.rightStub = view.findViewById(R.id.layout_stub_right);
            cell.sessionInfoLayout = view.findViewById(R.id.liveCellSessionInfoSet);
            cell.playIcon = view.findViewById(R.id.imgb_play);
            // The tag lets cellLongClickListener recover the cell from the view it was pressed on.
            cell.sessionInfoLayout.setTag(cell);
            cell.loadingBar = view.findViewById(R.id.pb_loading);
            cell.noFrameView = view.findViewById(R.id.viewNoFrame);

            if (debugEnabled) {
                cell.sessionInfoLayout.setOnLongClickListener(cellLongClickListener);
            }
        }
        return cell;
    }

    /**
     * Maps frames per second to a label and an icon level. fps up to 5.0 gives Poor and level 0,
     * more than 5 and under 15 gives Normal and level 1, and 15 or more gives Good and level 2.
     * Example: exactly 5.0 is Poor and 12.5 is Normal. The icon and the status text exist only
     * after setupButtons has run, hence the null checks. The status text shows "live" whenever fps
     * is above zero.
     */
    private String updateSignalIcon(LiveCell c, double fps) {
        String signal = getText(R.string.Poor).toString();

        if (fps > 5.0 && fps < 15.0) {
            signal = getText(R.string.Normal).toString();
            if (c.signalIcon != null) {
                c.signalIcon.setImageLevel(1);
            }
        } else if (fps >= 15.0) {
            signal = getText(R.string.Good).toString();
            if (c.signalIcon != null) {
                c.signalIcon.setImageLevel(2);
            }
        } else {
            if (c.signalIcon != null) {
                c.signalIcon.setImageLevel(0);
            }
        }
        if (c.connectStatusText != null) {
            c.connectStatusText.setText(getText(fps > 0.0 ? R.string.live:R.string.tips_wifi_disconnect));
        }

        return signal;
    }

    private void initViews() {
        // Keeps the screen on and forces fullscreen while the grid is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                                //set Always Screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.liveview_quad);

        liveViewImage = findViewById(R.id.liveview_img_quad);

        // The order of these calls fixes each cell's index, which the segment extras and
        // toggleCellFullscreen rely on.
        cells.add(createCell(findViewById(R.id.liveViewCell1)));
        cells.add(createCell(findViewById(R.id.liveViewCell2)));
        cells.add(createCell(findViewById(R.id.liveViewCell3)));
        cells.add(createCell(findViewById(R.id.liveViewCell4)));

        Intent intent = getIntent();
        for (int i = 0; i < cells.size(); i++) {
            // A missing extra leaves -1. startAllCells treats -1 as an empty slot and never binds
            // it.
            cells.get(i).segmentId = intent.getIntExtra("segment" + i, -1);
        }
    }

    /**
     * Compares references, so only the exact P2PDev bound to a cell matches. Detached cells have a
     * null device and no longer match real devices. A null dev, as in messages without an obj,
     * matches the first cell whose device is null.
     */
    private LiveCell findCellByDevice(P2PDev dev) {
        LiveCell theCell = null;

        for (LiveCell cell : cells) {
            if (cell.device == dev) {
                theCell = cell;
                break;
            }
        }
        return theCell;
    }

    /**
     * Binds one cell to the device at its segmentId and starts streaming. Listeners are registered
     * before binding so that no early event is missed. segment_index only tags the video views.
     * The AV type actually started is cell.avType, which bindDevice sets to 1.
     */
    private void startCellVideo(int segment_index, LiveCell cell) {
        P2PDev camera = ActivityMain.devices.get(cell.segmentId);
        if (camera == null) {
            return;
        }
        camera.regAVListener(this);
        camera.regRecvIOCtrlListener(this);

        cell.bindDevice(camera, segment_index, hardwareDecode);

        // Both covers stay up until the first STATUS_INFO_GET_FRAME message for this device hides
        // them.
        cell.loadingBar.setVisibility(View.VISIBLE);
        cell.noFrameView.setVisibility(View.VISIBLE);

        // For a hub, the switch button is shown but disabled until the sub-camera list arrives.
        // The list reply enables it only when there is more than one sub-camera.
        if (camera.getParam().isCameraHub()) {
            cell.cameraSwitchButton.setVisibility(View.VISIBLE);

            cell.cameraSwitchButton.setVisibility(View.VISIBLE);
            cell.cameraSwitchButton.setEnabled(false);

            // Created once per cell and kept across resumes. Each later start only asks it for the
            // list again.
            if (cell.hubCameraHelper == null) {
                cell.hubCameraHelper = new HubCameraHelper(camera) {
                    @Override
                    public void getSubCameraDataResponse(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> cameraData) {
                        // The list reply may arrive off the main thread, so all view and channel
                        // work is posted to the UI thread.
                        runOnUiThread(() -> {
                            cell.hubCameraList.clear();

                            if (cameraData != null && !cameraData.isEmpty()) {
                                cell.hubCameraList.addAll(cameraData);
                                cell.cameraSwitchButton.setEnabled(cameraData.size() > 1);


                                // The preference file is named after the device id. A stored
                                // default channel is used only if it appears in the returned list.
                                // Example: channels 0 and 1 are returned and 3 is stored, so the
                                // cell falls back to the first entry's channel.
                                SharedPreferences sp = getSharedPreferences(camera.getDev_id1(), MODE_PRIVATE);
                                int defaultIndex = sp.getInt("default_camera_setting", -1);
                                boolean validIndex = false;
                                for (Ex_IOCTRLRemoteCameraList.MultiDeviceInfo remoteCamera : cameraData) {
                                    if (remoteCamera.getChannel() == defaultIndex) {
                                        validIndex = true;
                                        break;
                                    }
                                }
                                if (!validIndex) {
                                    defaultIndex = -1;
                                }

                                if (defaultIndex >= 0) {
                                    cell.cameraChannel = defaultIndex;
                                } else {
                                    cell.cameraChannel = cameraData.get(0).getChannel();
                                }
                            } else {
                                cell.cameraSwitchButton.setEnabled(false);
                                cell.cameraChannel = 0;
                            }

                            cell.updateCameraSwitchIcon(cell.cameraChannel);

                            // For hubs, video starts only inside this reply, so startAV receives
                            // the chosen sub-camera channel rather than the 0 that bindDevice set.
                            startPlayVideo(camera, cell.avType, cell.cameraChannel, cell.playbackTime);
                            liveViewHelper.getRemoteCameraBatteryInfo(camera, cell.cameraChannel);
                        });
                    }
                };
            }
            cell.hubCameraHelper.getHubCameraList();
        } else {
            // Non-hub devices start at once on channel 0, which bindDevice has just set.
            cell.cameraSwitchButton.setVisibility(View.GONE);
            startPlayVideo(camera, cell.avType, cell.cameraChannel, cell.playbackTime);
        }

        cell.playIcon.setVisibility(View.GONE);
        cell.started = true;
    }

    private void startAllCells() {
        // STATUS_INFO_REMOTE_RECORDING messages are handled only while enterMode is 1.
        ActivityMain.enterMode = 1;

        for (int i = 0; i < cells.size(); i++) {
            LiveCell cell = cells.get(i);

            // Clears frames counted before this start, so the first frame-rate window covers only
            // the new stream.
            cell.frameCount = 0;

            // Only a segment id inside the device list binds the cell. Any other id, including the
            // -1 default, leaves the cell empty with its play icon hidden.
            if (cell.segmentId >= 0 && cell.segmentId < ActivityMain.devices.size()) {
                startCellVideo(i, cell);
            } else {
                cell.playIcon.setVisibility(View.GONE);
            }
        }
    }

    private void toggleCellFullscreen(int index, int ctrlEvent) {
        if (index >= 0 && index <= cells.size()) {
            // Only control event 1 toggles. Any other event value is ignored.
            if (ctrlEvent == 1) {

                if (singleCellMode) {
                    singleCellMode = false;

                    if (liveViewImage != null) {
                        liveViewImage.setVisibility(View.VISIBLE);
                    }

                    // Returning to the grid shows every cell, hides all control panels and
                    // restarts video on each bound device. A cell with sound on gets it turned
                    // off, because toggleSound flips the state.
                    for (LiveCell cell : cells) {

                        cell.setViewVisibility(View.VISIBLE);
                        cell.setControlsVisibility(View.GONE);

                        if (cell.device != null) {
                            cell.device.startVideo();
                            cell.started = true;

                            if (cell.soundOn) cell.toggleSound();
                        }
                    }
                } else {
                    // Expanding keeps the chosen cell visible with its panels and hides the other
                    // cells. Only the chosen device keeps its video running; the others get
                    // stopVideo.
                    singleCellMode = true;

                    if (liveViewImage != null) {
                        liveViewImage.setVisibility(View.GONE);
                    }

                    int cellIndex = 0;
                    for (LiveCell cell : cells) {
                        if (index == cellIndex) {
                            // The device for the cell's segment provides the model parameters that
                            // rebuild the cell's buttons.
                            P2PDev camera = ActivityMain.devices.get(cell.segmentId);
                            if (cell.device.mParam.isCameraHub()) {
                                // Restores the sub-camera channel that onPause saved through the
                                // helper. This is the channel the cell showed before the activity
                                // was paused.
                                cell.setCameraChannel(liveViewHelper.getPreviousSubcameraIndex(LiveViewQuadHelper.MY_SUBCAMERA_INDEX));
                                if (hardwareDecode) {
                                    cell.touchedTextureView.setVisibility(View.VISIBLE);
                                    cell.touchedView.setVisibility(View.GONE);
                                }
                                cell.playIcon.setVisibility(View.GONE);
                                cell.started = true;
                            }
                            cell.setupButtons(camera.mParam);
                            cell.setViewVisibility(View.VISIBLE);
                            cell.setControlsVisibility(View.VISIBLE);

                            // Recorded so that updateCameraBattery knows which cell's battery icon
                            // to update.
                            selectedCell = index;
                        } else {
                            cell.setViewVisibility(View.GONE);
                            cell.setControlsVisibility(View.GONE);
                        }

                        // For RVDP models, entering single-cell mode flips the sound. Since
                        // leaving the mode turns sound off, this normally switches audio on.
                        if (index == cellIndex && cell.device.getParam().isRVDP()) {
                            cell.toggleSound();
                        }

                        if (cell.device != null) {
                            if (index == cellIndex) {
                                cell.device.startVideo();
                            } else {
                                cell.device.stopVideo();
                            }
                        }

                        cellIndex++;
                    }
                }
            }
        }
    }

    private void createHelper() {
        // The anonymous subclass overrides nothing. The activity is passed as the helper's
        // listener through the LiveViewQuadHelper.OnLiveViewHelperListener interface it
        // implements.
        liveViewHelper = new LiveViewQuadHelper(this) {

        };
    }

    private void updateCellOffline(LiveCell cell, int status) {
        if (cell.device != null) {
            // Decides from the device's current connection info, not from the status passed in.
            int connInfo = cell.device.getConnInfo();
            // Below CONN_INFO_CONNECTED, the resolution and session text are cleared and the
            // recording and play icons are hidden. The offline layout is then hidden, unless the
            // low-battery offline flag is set. In that case the OFF-LINE image from
            // showStatusImage stays up.
            if (connInfo < P2PDev.CONN_INFO_CONNECTED) {
                cell.resolutionText.setText("");
                cell.sessionInfoText.setText("");
                cell.recordingIcon.setVisibility(View.INVISIBLE);
                cell.playIcon.setVisibility(View.INVISIBLE);

                if (!cell.isOfflineFlag()) {
                    setCellOfflineVisible(cell, false);
                }
            } else {
                // When connected, the offline layout is shown. The next STATUS_INFO_GET_FRAME
                // message for the cell hides it again.
                setCellOfflineVisible(cell, true);
            }
        }
    }

    private void setCellOfflineVisible(LiveCell cell, boolean visible) {
        cell.offlineLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showStatusImage(LiveCell cell, String errorInfo) {

        // Every call covers the video and stops the loading spinner, even when errorInfo is null
        // and nothing else changes.
        cell.noFrameView.setVisibility(View.VISIBLE);
        cell.loadingBar.setVisibility(View.GONE);

        if (errorInfo == null) {
            return;
        }

        int textID = 0;
        int imageID = 0;

        // Only these four keys pick an image, and only OFF-LINE also gets a text. Any other
        // string, such as an unlisted sub-camera model from EVENT_NOTIFY, leaves imageID at 0 and
        // the offline layout untouched.
        switch (errorInfo) {

            case "RVDP-TAS":
                imageID = R.drawable.img_txrx_broken01;
                break;
            case "SAPP-TAS":
                imageID = R.drawable.img_txrx_broken02;
                break;
            case "OFF-LINE":
                imageID = R.drawable.img_electricity;
                textID = R.string.info_offline_tips;
                break;
            case "NO-FRAME":
                imageID = R.drawable.app_offline;
                break;
        }
        if (imageID != 0) {
            cell.offlineTipsText.setText(textID != 0 ? getString(textID):"");
            cell.offlineTipsText.setBackground(null);
            // Draws the chosen image above the text and clears the background, then reveals the
            // offline layout.
            cell.offlineTipsText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, imageID), null, null);
            setCellOfflineVisible(cell, true);
        }
    }

    private void startPlayVideo(P2PDev camera, int avType, int cameraIndex, long playbackTime) {
        if (camera != null) {
            // Start mode is 0 when AppState.enabled is set or one cell is expanded, and 3
            // otherwise.
            int startMode = 0;
            if (AppState.enabled || singleCellMode) {
                startMode = 0;
            } else {
                startMode = 3;
            }

            // The channel is narrowed to a byte for the SDK call. The last flag is true for
            // fish-eye models or when hardware decoding is on.
            camera.startAV(avType, startMode, (byte)cameraIndex,
                    playbackTime, false, camera.mParam.isSupportFishEyeLens() || hardwareDecode);
        } else {
            Log.w(TAG, "startPlayVideo, camera == null");
        }
    }

    /**
     * Runs from onPause and from the connection-full dialog. Cells that are already detached
     * return at once.
     */
    private void detachAllCells() {
        if (debugEnabled) {
            Log.d(TAG, "quit(): ");
        }
        for (LiveCell cell : cells) {
            detachCell(cell, hardwareDecode);
        }
    }

    /**
     * Locale.US keeps the decimal point a '.'. Example: 12.345 gives "12.3".
     */
    private String formatFps(double fps) {
        return String.format(Locale.US, "%.1f", fps);
    }

    /**
     * Detaches the video view first, then unregisters both listeners and stops AV if still
     * connected. A failure to stop is only logged. Setting device to null makes a second call
     * return at once, so detachAllCells can run from both onPause and the connection-full dialog.
     */
    private void detachCell(LiveCell cell, boolean hardwareDecode) {
        if (cell.device == null) {
            return;
        }
        // A fish-eye cell uses only the spherical player, so the touched views are skipped for it.
        if (cell.fishEyeMode) {
            cell.sphericalPlayer.e0();
        } else {
            if (hardwareDecode) {
                if (cell.touchedTextureView != null) {
                    cell.touchedTextureView.detachCamera();
                    // The listener is cleared after detaching, so the surface callbacks stop
                    // reaching this cell's view.
                    cell.touchedTextureView.setSurfaceTextureListener(null);
                }
            } else {
                if (cell.touchedView != null) {
                    cell.touchedView.detachCamera();
                }
            }
        }

        if (cell.device != null) {
            cell.device.unregRecvIOCtrlListener(this);
            cell.device.unregAVListener(this);
            if (cell.device.isConnected()) {
                try {
                    cell.device.stopAV();
                } catch (Exception e) {
                    Log.e(TAG, "Fail to stop AV while Back To Device List");
                }
            }
        }
        cell.device = null;
    }

    private void updateCellInfo(LiveCell cell) {
        if (cell == null) {
            return;
        }

        // Only P2P and relay connections are described. Until STATUS_INFO_AV_ONLINENUM sets
        // connectionType from its initial -1, the method returns and leaves the text unchanged.
        String connMode = "N/A";
        if (cell.connectionType == P2PDev.CONN_MODE_P2P) {
            connMode = getText(R.string.Direct_Connection).toString();
        } else if (cell.connectionType == P2PDev.CONN_MODE_RLY){
            connMode = getText(R.string.Relay_Connection).toString();
        } else {
            return;
        }

        String info;
        if (AppState.enabled) {
            cell.sessionInfoLayout.setVisibility(View.VISIBLE);
            String speed = Packet.humanReadableByteCount(cell.receiveRate, true);
            // Detailed form. Example: a P2P cell with 2 sessions at 14.5 fps reads as the
            // direct-connection label, ", N=2, 14.5FPS, " and the receive rate per second. While a
            // device is bound, lines for the average net speed and the video and audio FIFO
            // follow.
            info = String.format(Locale.US, "%s, N=%d, %sFPS, %s/s", connMode,
                    cell.sessionCount, formatFps(cell.frameRate), speed);
            if (cell.device != null) {
                long avgSpeed = cell.device.getAvgReceiveAvDataBps();
                speed = Packet.humanReadableByteCount(avgSpeed, true);
                info += "\nNet speed:" + speed;
                info += "\nFIFO video:" + cell.device.getFifoVideo() + " audio:" + cell.device.getFifoAudio();
            }
        } else {
            // Summary form: the session area is hidden, and the text becomes the connection label,
            // the session count and the signal label from updateSignalIcon.
            cell.sessionInfoLayout.setVisibility(View.INVISIBLE);

            String signal = updateSignalIcon(cell, cell.frameRate);
            info = String.format(Locale.US, "%s, N=%d, %s", connMode,
                    cell.sessionCount, signal);
        }

        cell.sessionInfoText.setText(info);
    }

    /**
     * The frame and channel are saved before detachAllCells below detaches every cell, since detaching
     * clears each cell's device. The saved channel is what toggleCellFullscreen restores for hub
     * cameras.
     */
    @Override
    protected void onPause() {
        super.onPause();

        for (LiveCell cell : cells) {
            if (cell.device != null && cell.device.getParam().isCameraHub() && cell.started) {
                cell.saveLastFrame();
                // Stores this cell's current sub-camera channel under the helper's
                // MY_SUBCAMERA_INDEX key.
                liveViewHelper.setSubcameraIndex(LiveViewQuadHelper.MY_SUBCAMERA_INDEX, cell.cameraChannel);
            }
        }

        detachAllCells();

        // The timer stops after the cells are detached, so onTimerUpdate finds no bound device
        // after this point.
        timerRefresh.stopTimer();
    }

    @Override
    public void onRecvIOCtrlData(final int nType, Object pDevice, byte[] data) {
        // Runs on the SDK's callback thread. The message carries the IO-control type as what and
        // the device as obj. The payload travels in the bundle under "data", and the handler reads
        // a missing payload as null.
        Message msg = messageHandler.obtainMessage();
        msg.what = nType;
        msg.obj = pDevice;
        if (data != null) {
            Bundle bdata = new Bundle();
            bdata.putByteArray("data", data);
            msg.setData(bdata);
        }
        messageHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a change to the decode setting takes effect the next time this
        // screen comes back. The decoder is told before any cell attaches its video view.
        hardwareDecode = MainApplication.getInstance().isHwDecodeEnabled();
        HwH264Decoder.setHardwareDecode(hardwareDecode);
        startAllCells();
        // A one-second period. onTimerUpdate acts on every second tick, giving the two-second
        // windows it divides by.
        timerRefresh.startTimer(1000);
    }

    @Override
    public void onTimerUpdate() {
        timerTicks++;

        // Each cell's info text is refreshed before its frame rate is recomputed, so the FPS shown
        // is from the previous window.
        if (timerTicks % 2 == 0) {
            timerTicks = 0;
            for (LiveCell cell : cells) {
                if (cell != null) {
                    updateCellInfo(cell);

                    updateFrameRate(cell, 2);
                    if (cell.device != null) {
                        cell.totalReceivedBytes = cell.device.getTotalReceiveAvData();

                        // Bytes per second over the two-second window. Example: a total of
                        // 1,000,000 then 1,400,000 gives 200,000. lastTotalReceived starts at 0,
                        // so the first window spans the device's whole reported total up to then.
                        cell.receiveRate = (cell.totalReceivedBytes - cell.lastTotalReceived) / 2L;
                        cell.lastTotalReceived = cell.totalReceivedBytes;
                    }
                }
            }
        }
    }

    @Override
    public void updateAVInfo(int type, Object camera, int param1, int param2) {
        // arg1 and arg2 depend on type. AV_ONLINENUM carries the session count and the connection
        // type. AV_RESOLUTION carries the width and the height. REMOTE_RECORDING carries the
        // recording state in arg2.
        Message msg = messageHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = param1;
        msg.arg2 = param2;
        msg.obj = camera;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo2(int type, Object camera, int time_lo, int time_hi) {
        // Posted in the same form as updateAVInfo, with the two time halves in arg1 and arg2. It
        // reaches the same switch on type.
        Message msg = messageHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = time_lo;
        msg.arg2 = time_hi;
        msg.obj = camera;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void updateCameraBattery(int cameraIndex, boolean powerDC, int powerPercent) {
        // Posted to the UI thread. Only the cell last expanded receives the reading.
        runOnUiThread(() -> {
            if (selectedCell > -1) {
                LiveCell cell = cells.get(selectedCell);
                // Integer division gives the battery icon step. Example: 0–24 % gives step 0,
                // 25–49 gives 1, 50–74 gives 2, 75–99 gives 3, and 100 gives 4, which
                // updateBatteryIcon draws like step 3.
                cell.updateBatteryIcon(powerDC, powerPercent / 25);
                if (cell.cameraChannel == cameraIndex) {
                    // When the reading belongs to the channel on screen, 0–3 % without DC power
                    // marks the cell offline and shows the OFF-LINE image. The flag then stops
                    // updateCellOffline from hiding that image.
                    if (powerPercent >= 0 && powerPercent <= 3 && !powerDC) {
                        cell.setOfflineFlag(true);
                        showStatusImage(cell, "OFF-LINE");
                    } else {
                        cell.setOfflineFlag(false);
                    }
                }
            }
        });
    }

    @Override
    public void updateVFrame(Bitmap bmp, Object camera) {
        // Neither the bitmap nor the camera is forwarded. obj stays null, so findCellByDevice
        // matches only a cell without a device.
        Message msg = messageHandler.obtainMessage();
        msg.what = P2PDev.OM_SHOW_DEVICE_VIDEO;
        messageHandler.sendMessage(msg);
    }

    /**
     * Created as a field while the activity is constructed on the main thread. Every message
     * posted here is therefore handled on that thread, where views may be changed.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // obj is the P2PDev from the SDK callbacks. It is null for messages that do not set
            // it, and then only a cell without a device can match.
            LiveCell cell = findCellByDevice((P2PDev) msg.obj);
            Bundle data = msg.getData();
            byte[] result = null;
            if (data != null) {
                result = data.getByteArray("data");
            }
            switch(msg.what) {
                // connection state changes
                case P2PDev.CONN_INFO_NO_NETWORK:
                case P2PDev.CONN_INFO_CONNECT_WRONG_DID:
                case P2PDev.CONN_INFO_CONNECT_WRONG_PWD:
                case P2PDev.CONN_INFO_CONNECT_FAIL:
                case P2PDev.CONN_INFO_CONNECTED:
                    // A connection change may show or hide the offline layout, depending on the
                    // device's current connection info.
                    if (cell != null) {
                        updateCellOffline(cell, msg.what);
                    }
                    break;

                case P2PDev.CONN_INFO_SESSION_CLOSED:
                    if (cell != null) {
                        updateCellOffline(cell, msg.what);

                        if (cell.device != null) {
                            // A closed session is also reported back to the device object as an
                            // abnormal disconnect.
                            cell.device.abnormalDisconn();
                        }
                    }
                    break;

                case 100:
                    // 100 is the code attachVideoView hands to every video view. arg1 is the cell
                    // index and arg2 the control event.
                    toggleCellFullscreen(msg.arg1, msg.arg2);
                    break;

                case ControlType.GET_ONET_DEVINFO_RESP: {
                    // A reply shorter than 32 bytes is ignored.
                    if (result != null && result.length >= 32) {
                        Ex_IOCTRLGetOnetDevInfoResp resp = new Ex_IOCTRLGetOnetDevInfoResp(result, 0);

                        // With three or more active users, a dialog reports the connection as
                        // full. It cannot be dismissed by touching outside it, and its OK button
                        // detaches every cell.
                        if (resp.getUser_active() >= 3) {
                            AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                .setMessage(R.string.tips_connection_full)
                                .setPositiveButton(TextHelper.format(getText(R.string.btn_ok)),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                detachAllCells();
                                            }
                                        })
                                .create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                    break;
                }

                // door lock response
                case ControlType.SET_RVDP_GATE_DOOR_RESP: {
                    // Byte 2 of the reply gives the verdict. On 0, auto-login is cancelled first,
                    // so the re-click of the last door-lock button finds no stored login and opens
                    // the password dialog. 1 only shows a toast.
                    if (result[2] == 0) {
                        cell.cancelAutoLogin();
                        if (cell.lastDoorLockButtonId == cell.doorLock1Button.getId())
                            cell.doorLock1Button.performClick();
                        else if (cell.lastDoorLockButtonId == cell.doorLock2Button.getId())
                            cell.doorLock2Button.performClick();
                        Toast.makeText(context, R.string.toast_rvdp_door_lock_action_rejected, Toast.LENGTH_SHORT).show();
                    } else if (result[2] == 1) {
                        Toast.makeText(context, R.string.toast_rvdp_door_lock_action_granted, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

                case ControlType.GET_RF_DEVICE_LIST_RESP:
                    if (result != null) {
                        // The stored positions become the cell's sensorList. showPtzDialog needs
                        // that list before it opens, and uses it to enable the go-to rows.
                        Ex_IOCTRLSensorSetup sensorSetup = new Ex_IOCTRLSensorSetup();
                        cell.sensorList = sensorSetup.getStoredPositionList(result);
                    }
                    break;

                case ControlType.EVENT_NOTIFY:
                    if (result != null) {
                        if (instantAlarm == null) {
                            instantAlarm = new Ex_IOCTRL_InstantAlarm();
                        }
                        // An activated alarm only shows a toast naming its new state. For other
                        // events, a matching type on the hub channel now on screen looks up that
                        // sub-camera's model and hands it to showStatusImage as the key. An
                        // exception in that lookup is printed and skipped.
                        instantAlarm.setData_BeNotified(result);
                        if (instantAlarm.isActivated()) {
                            if (instantAlarm.isAlarming()) {
                                ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtInstantAlarm));
                            } else {
                                ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtReleaseAlarm));
                            }
                        } else {
                            if (instantAlarm.getEventType() == 176
                                    && cell.device.getParam().isCameraHub() && cell.cameraChannel == instantAlarm.getCamIndex()) {
                                try {
                                    String model = cell.hubCameraHelper.getCameraDeviceInfo(cell.cameraChannel).getDeviceModel();
                                    showStatusImage(cell, model);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                case ControlType.GET_LIGHTING_SETTING_RESP:
                    if (result != null) {
                        // Fills the cell's lighting state, then moves the brightness bar and
                        // redraws the lighting icon to match.
                        cell.lightingControl.setData(result);
                        cell.brightnessBar.setProgress(cell.lightingControl.getBrightness());
                        cell.updateLightingIcon();
                    }
                    break;

                case ControlType.EXTERN_GPIO_CTRL_RESP:
                    if (result != null) {
                        // The shared lightSwitch is parsed first. The cell applies the reported
                        // state only while its lightAutoPending flag is set.
                        lightSwitch.setData(result);
                    }
                    if (result != null && cell != null) {
                        cell.setLightStatus(lightSwitch.getLightStatus() == 1);
                    }
                    DebugName.Debug(DebugName.LIGHT_SWITCH, "EXTERN_GPIO_CTRL_RESP", "ActivityLiveView");
                    break;
                case ControlType.SIREN_GET_STATUS_RESP:
                    // The siren button only fetches the status, and this reply completes the
                    // toggle. A sounding siren is sent a stop, a silent one a start, and a toast
                    // names the new state.
                    if (result != null && instantAlarm != null) {
                        instantAlarm.setData(result);
                        if (instantAlarm.isAlarming()) {
                            cell.device.sendIOCtrl_InstantAlarm(instantAlarm.setStop());
                            ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtReleaseAlarm));
                        } else {
                            cell.device.sendIOCtrl_InstantAlarm(instantAlarm.setStart());
                            ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtInstantAlarm));
                        }
                    }
                    break;
                // recording state
                case P2PDev.STATUS_INFO_REMOTE_RECORDING:
                    // Acts only while enterMode is 1, which startAllCells sets. The state is kept
                    // so that onRecordClicked can refuse while recording, formatting or with a bad
                    // card.
                    if (ActivityMain.enterMode == 1 && cell != null) {
                        int curRecordingState = msg.arg2;

                        cell.recordState = curRecordingState;

                        if (cell.recordingIcon != null) {
                            switch (curRecordingState) {
                                case P2PDev.SD_CARD_STATUS_AVAILABLE:
                                    cell.recordingIcon.setVisibility(View.INVISIBLE);
                                    break;
                                case P2PDev.SD_CARD_STATUS_RECORDING:
                                    // While recording, the icon is shown if the model supports
                                    // record-now or the device reports an SD card capacity above
                                    // zero.
                                    if (cell.device != null) {
                                        if (cell.device.mParam.isSupportRecordNow()) {
                                            cell.recordingIcon.setVisibility(View.VISIBLE);
                                        } else if (cell.device.getDeviceInfo().getTotalSDCardCapacity() > 0L) {
                                            cell.recordingIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            cell.recordingIcon.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    break;
                                default:
                                    cell.recordingIcon.setVisibility(View.INVISIBLE);
                                    break;
                            }
                        }
                    }
                    break;

                // video frame received
                case P2PDev.STATUS_INFO_GET_FRAME:
                    if (cell != null) {
                        // The first frame clears the offline layout and the loading spinner. The
                        // no-frame cover stays up while a camera switch is in progress, and
                        // cameraSwitchListener's timer ends that after 5 seconds.
                        if (cell.offlineLayout.getVisibility() == View.VISIBLE) {
                            cell.offlineLayout.setVisibility(View.GONE);
                        }
                        if (!cell.cameraSwitching) {
                            cell.noFrameView.setVisibility(View.GONE);
                        }
                        cell.loadingBar.setVisibility(View.GONE);
                        incrementFrameCount(cell);
                    }
                    break;

                case P2PDev.STATUS_INFO_AV_ONLINENUM:
                    if (cell != null) {
                        // arg1 is the session count and arg2 the connection type, which
                        // updateCellInfo needs before it writes any text.
                        cell.sessionCount = msg.arg1;
                        cell.connectionType = msg.arg2;

                        // A known resolution is shown; otherwise the session info is refreshed.
                        if (cell.videoWidth != 0 && cell.videoHeight != 0) {
                            String resText = String.format(Locale.US, "%dX%d",
                                    cell.videoWidth, cell.videoHeight);
                            cell.resolutionText.setText(resText);
                        } else {
                            updateCellInfo(cell);
                        }
                    }
                    break;
                // video resolution
                case P2PDev.STATUS_INFO_AV_RESOLUTION:
                    if (cell != null) {
                        // A new size is stored only when both dimensions are positive and both
                        // differ from the stored ones. Example: with 1280x720 stored, a report of
                        // 1920x720 is ignored because the height is unchanged.
                        if (msg.arg1 > 0 && msg.arg1 != cell.videoWidth) {
                            if (msg.arg2 > 0 && msg.arg2 != cell.videoHeight) {
                                cell.videoWidth = msg.arg1;
                                cell.videoHeight = msg.arg2;
                            }
                        }

                        if (cell.videoWidth != 0 && cell.videoHeight != 0) {
                            String text = String.format(Locale.US, "%dX%d",
                                    cell.videoWidth, cell.videoHeight);
                            if (text != null) {
                                cell.resolutionText.setText(text);
                            }
                        }
                    }
                    break;
                case P2PDev.OM_SHOW_DEVICE_VIDEO:
                    if (cell != null && cell.device != null) {
                        cell.device.mParam.isSupportRecordNow();
                    }
                    break;
                case P2PDev.OM_SHOW_OFFLINE_PIC:
                    if (cell != null) {
                        cell.isOfflineFlag();
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Per-slot state: the cell's views, the device bound to it and its live statistics. createCell
     * fills the views, bindDevice sets device and the per-bind values, and detachCell clears
     * device. A null device means the slot is empty or detached, and most listeners return early
     * in that case.
     */
    private class LiveCell {
        /**
         * Reset to real-time AV on every bind, and passed to startPlayVideo as the AV type.
         */
        private int avType = P2PDev.AV_TYPE_REALAV;
        private SphericalVideoPlayer sphericalPlayer;
        private HubCameraHelper hubCameraHelper;
        private ProgressBar loadingBar;
        private Ex_IOCTRL_LIGHTING lightingControl;
        private SeekBar brightnessBar;
        private LinearLayout remoteCameraInfoLayout;
        private ViewStub bottomStub = null;
        private ViewStub rightStub = null;
        private View bottomFunctionView = null;
        private View rightFunctionView = null;
        private ImageButton lightControllerButton;
        private View noFrameView;
        /**
         * Refilled with each hub sub-camera list reply.
         */
        private List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> hubCameraList = new ArrayList<>();
        /**
         * The door-lock button whose command was sent last, so that a rejection can click the same
         * button again. Unknown ids store 0.
         */
        private int lastDoorLockButtonId;
        private ProgressDialog progressDialog = null;
        /**
         * -1 until the first STATUS_INFO_AV_ONLINENUM message. updateCellInfo writes nothing while
         * it is -1.
         */
        private int connectionType = -1;
        private int sessionCount = 0;

        private long totalReceivedBytes;
        private int videoWidth = 0;
        private int videoHeight = 0;

        /**
         * Index into ActivityMain.devices, read from the intent. -1 means the slot has no device.
         */
        private int segmentId = -1;
        /**
         * Sub-camera channel for hub devices, and 0 for any other device. It is passed to startAV
         * and compared with battery and event reports.
         */
        private int cameraChannel = 0;

        private int frameCount = 0;
        private double frameRate = 0.0;
        private long receiveRate = 0;
        private long lastTotalReceived = 0L;
        private long playbackTime = 0L;
        /**
         * Last SD-card status reported for the device, one of the P2PDev SD_CARD_STATUS values.
         */
        private int recordState = 0;

        private boolean soundOn = false;
        private boolean lightOn = false;
        /**
         * setLightStatus applies a reported light state only while this is true, and clears it
         * once applied.
         */
        private boolean lightAutoPending = false;
        private boolean fishEyeMode = false;
        /**
         * Set once streaming has been started for the cell. onPause saves a hub cell's frame only
         * when this is set.
         */
        private boolean started = false;
        private List<SensorInfo> sensorList = null;
        private P2PDev device = null;
        private View cellView = null;
        private TouchedView touchedView = null;
        private TouchedTextureView touchedTextureView = null;

        private LinearLayout offlineLayout = null;
        private ImageView intercomIcon = null;
        private ImageView recordingIcon = null;
        private ImageView signalIcon = null;
        private ImageView powerIcon = null;
        private ImageView playIcon = null;
        private TextView resolutionText = null;
        private TextView sessionInfoText = null;
        private TextView connectStatusText = null;
        private TextView offlineTipsText = null;

        // buttons
        private ImageButton snapshotButton = null;
        private ImageButton soundButton = null;
        private ImageButton recordButton = null;
        private ImageButton ptzZeroButton = null;
        private ImageButton intercomButton = null;
        private ImageButton lightSwitchButton = null;
        private ImageButton doorLock1Button = null;
        private ImageButton doorLock2Button = null;
        private ImageButton instantAlarmButton = null;
        private ImageButton cameraSwitchButton = null;

        private LinearLayout sessionInfoLayout = null;

        /**
         * Set by a low battery reading. While it is set, updateCellOffline leaves the offline
         * image on screen.
         */
        private boolean offlineFlag = false;
        /**
         * True for 5 seconds after a camera switch. During that time frames do not remove the
         * no-frame cover.
         */
        private boolean cameraSwitching = false;

        /**
         * Given to the spherical player in setupSphericalPlayer. Message 1 hands the player's
         * decode surface to the bound device.
         */
        private Handler surfaceHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        device.setSurface(sphericalPlayer.getVideoDecodeSurface());
                        break;
                }
                return true;
            }
        });

        public void setViewVisibility(int visibility) {
            if (cellView != null) {
                cellView.setVisibility(visibility);
            }
        }

        public void setCameraChannel(int channel) {
            cameraChannel = channel;
        }

        public void updateBatteryIcon(boolean powerDC, int powerPlan) {
            // On DC power the charging animation is set and started. Otherwise steps 0 to 3 pick
            // the four battery levels from img_power_04 down to img_power_01, and any other step
            // uses img_power_01.
            if (powerDC) {
                powerIcon.setImageDrawable(ContextCompat.getDrawable(ActivityLiveViewQuad.this, R.drawable.animation_battery_charge));
                AnimationDrawable animationBackground = (AnimationDrawable)powerIcon.getDrawable();
                animationBackground.start();
            } else {
                switch (powerPlan) {
                    case 0:
                        powerIcon.setImageDrawable(ContextCompat.getDrawable(ActivityLiveViewQuad.this, R.drawable.img_power_04));
                        break;
                    case 1:
                        powerIcon.setImageDrawable(ContextCompat.getDrawable(ActivityLiveViewQuad.this, R.drawable.img_power_03));
                        break;
                    case 2:
                        powerIcon.setImageDrawable(ContextCompat.getDrawable(ActivityLiveViewQuad.this, R.drawable.img_power_02));
                        break;
                    case 3:
                        powerIcon.setImageDrawable(ContextCompat.getDrawable(ActivityLiveViewQuad.this, R.drawable.img_power_01));
                        break;
                    default:
                        powerIcon.setImageDrawable(ContextCompat.getDrawable(ActivityLiveViewQuad.this, R.drawable.img_power_01));
                }
            }
        }

        protected void dismissProgressDialog() {
            // The field is cleared only when a showing dialog is dismissed. The switch timer and
            // the next switch click both call this.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Builds the three activity-wide menus. The main menu has two items: action 1 opens the
         * save-point menu and action 2 the reset-point menu, each anchored at anchorView. Each
         * point menu has three items.
         */
        public void addPtzMenus() {
            String ptzItemTitle = getText(R.string.tips_record_pt).toString();
            PopupActionItem recordAction = new PopupActionItem(
                    1,
                    ptzItemTitle,
                    getResources().getDrawable(android.R.drawable.ic_menu_save)
            );

            String resetTitle = getText(R.string.tips_reset_pt).toString();
            PopupActionItem resetAction = new PopupActionItem(
                    2,
                    resetTitle,
                    getResources().getDrawable(android.R.drawable.ic_menu_revert)
            );

            mainPopupMenu = new PopupActionMenu(ActivityLiveViewQuad.this, 1);

            mainPopupMenu.addActionItem(recordAction);
            mainPopupMenu.addActionItem(resetAction);

            mainPopupMenu.setOnActionItemClickListener(new PopupActionMenu.OnActionItemClickListener() {
                @Override
                public void onItemClick(PopupActionMenu source, int pos, int actionId) {
                    if (actionId == 1) {
                        if (mainPopupMenu != null) {
                            mainPopupMenu.dismiss();
                        }
                        ptzPointMenu.show(anchorView);
                        ptzPointMenu.setAnimStyle(4);
                    } else if (actionId == 2) {
                        if (mainPopupMenu != null) {
                            mainPopupMenu.dismiss();
                        }
                        ptzResetMenu.show(anchorView);
                        ptzResetMenu.setAnimStyle(4);
                    }
                }
            });

            String ptzItemTitle1 = getText(R.string.tips_record_pt1).toString();
            PopupActionItem recordAction1 = new PopupActionItem(
                    1,
                    ptzItemTitle1,
                    getResources().getDrawable(android.R.drawable.ic_menu_save)
            );

            String resetTitle1 = getText(R.string.tips_reset_pt1).toString();
            PopupActionItem resetAction1 = new PopupActionItem(
                    2,
                    resetTitle1,
                    getResources().getDrawable(android.R.drawable.ic_menu_revert)
            );

            String ptzItemTitle2 = getText(R.string.tips_record_pt2).toString();
            PopupActionItem recordAction2 = new PopupActionItem(
                    3,
                    ptzItemTitle2,
                    getResources().getDrawable(android.R.drawable.ic_menu_save)
            );

            String resetTitle2 = getText(R.string.tips_reset_pt2).toString();
            PopupActionItem resetAction2 = new PopupActionItem(
                    4,
                    resetTitle2,
                    getResources().getDrawable(android.R.drawable.ic_menu_revert)
            );

            String ptzItemTitle3 = getText(R.string.tips_record_pt3).toString();
            PopupActionItem recordAction3 = new PopupActionItem(
                    5,
                    ptzItemTitle3,
                    getResources().getDrawable(android.R.drawable.ic_menu_save)
            );

            String resetTitle3 = getText(R.string.tips_reset_pt3).toString();
            PopupActionItem resetAction3 = new PopupActionItem(
                    6,
                    resetTitle3,
                    getResources().getDrawable(android.R.drawable.ic_menu_revert)
            );

            ptzPointMenu = new PopupActionMenu(ActivityLiveViewQuad.this, 1);

            ptzPointMenu.addActionItem(recordAction1);
            ptzPointMenu.addActionItem(recordAction2);
            ptzPointMenu.addActionItem(recordAction3);

            ptzPointMenu.setOnActionItemClickListener(new PopupActionMenu.OnActionItemClickListener() {
                @Override
                public void onItemClick(PopupActionMenu source, int pos, int actionId) {
                    // Selects by list position, so the action ids 1, 3, 5 and 2, 4, 6 given above
                    // do not affect the sent index. Positions 0 to 2 go out with code 13, the code
                    // recordPtzPoint also sends.
                    switch (pos) {
                        case 0:
                        case 1:
                        case 2:
                            if (device != null) {
                                ptAction.sendIOCtrl_PTAction_new(
                                        13,
                                        pos
                                );
                            }
                            break;
                    }
                }
            });

            ptzResetMenu = new PopupActionMenu(ActivityLiveViewQuad.this, 1);

            ptzResetMenu.addActionItem(resetAction1);
            ptzResetMenu.addActionItem(resetAction2);
            ptzResetMenu.addActionItem(resetAction3);

            ptzResetMenu.setOnActionItemClickListener(new PopupActionMenu.OnActionItemClickListener() {
                @Override
                public void onItemClick(PopupActionMenu source, int pos, int actionId) {
                    // Same position mapping, with code 12, the code gotoPtzPoint also sends.
                    switch (pos) {
                        case 0:
                        case 1:
                        case 2:
                            if (device != null) {
                                ptAction.sendIOCtrl_PTAction_new(
                                        12,
                                        pos
                                );
                            }
                            break;
                    }
                }
            });
        }

        public void updateLightControls(ModelHelperSDK params) {

            // The light panel needs single-cell mode and both light features. The button needs
            // only the two features. The remote-camera info area is always hidden here.
            lightControllerLayout.setVisibility((singleCellMode && params.isSupportLightOnAlways()
                    && params.isSupportLightOnAuto()) ? View.VISIBLE : View.GONE);
            lightControllerButton.setVisibility(params.isSupportLightOnAlways() && params.isSupportLightOnAuto() ? View.VISIBLE : View.GONE);
            remoteCameraInfoLayout.setVisibility(View.GONE);
        }

        public String getAdminPassword(String devID) {
            // All of these helpers read or change the stored login for the given device id.
            // cancelAutoLogin and saveAutoLogin use the bound device and need it to be non-null.
            return AutoLoginPreferenceHelper.getAdminPassword(ActivityLiveViewQuad.this, devID);
        }

        public boolean hasAutoLogin(String deviceID) {
            return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(ActivityLiveViewQuad.this, deviceID);
        }

        public void cancelAutoLogin() {
            Log.d(TAG, "initAutoLoginParameters: ");
            AutoLoginPreferenceHelper.cancelAutoLogin(ActivityLiveViewQuad.this, device.getDev_id1());
        }

        public boolean isOfflineFlag() {
            return offlineFlag;
        }

        public void saveAutoLogin(boolean needSave, String psw) {
            AutoLoginPreferenceHelper.setAutoLogin(ActivityLiveViewQuad.this, device.getDev_id1(), needSave, psw);
        }

        public void setOfflineFlag(boolean offlineFlag) {
            this.offlineFlag = offlineFlag;
        }

        private View.OnClickListener cameraSwitchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns before any change when the cell has no device or the view has no cell
                // tag.
                if (device == null) {
                    return;
                }

                LiveCell liveCell = (LiveCell)v.getTag();
                if (liveCell == null) {
                    return;
                }

                cameraSwitching = true;

                noFrameView.setVisibility(View.VISIBLE);

                // Steps to the next channel and wraps at the length of the device's channel list.
                // Example: with 2 channels, 0 goes to 1 and 1 goes back to 0.
                int channelIndex = cameraChannel + 1;
                if (channelIndex == device.mParam.getCameraChannelList().length) {
                    channelIndex = 0;
                }

                cameraChannel = channelIndex;

                liveCell.updateCameraSwitchIcon(cameraChannel);
                // The sound state goes with the switch request. A battery query for the new
                // channel follows, and any offline image is hidden.
                device.sendIOCtrl_chgCamIndex(channelIndex, soundOn);
                liveViewHelper.getRemoteCameraBatteryInfo(device, cameraChannel, false);
                setCellOfflineVisible(liveCell, false);

                dismissProgressDialog();

                // Channels are shown counted from 1. Example: channel 1 shows as "CH2".
                String title = "CH" + (channelIndex + 1) + " " + context.getString(R.string.info_connecting);
                String text = getString(R.string.tips_waiting);
                progressDialog =
                        ProgressDialog.show(ActivityLiveViewQuad.this, title, text, true);
                progressDialog.setCancelable(false);
                // After 5 seconds the switching flag clears and the progress dialog closes,
                // whether or not frames have arrived.
                new Handler().postDelayed(() -> {
                    cameraSwitching = false;
                    dismissProgressDialog();
                }, 5000);
            }
        };

        private View.OnClickListener snapshotListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the cell that setupButtons stored on the button, so the snapshot
                // comes from that cell's video view.
                LiveCell c = (LiveCell)v.getTag();

                c.takeSnapshot();
            }
        };

        private View.OnClickListener soundListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveCell c = (LiveCell)v.getTag();
                if (c.device == null) {
                    return;
                }
                c.toggleSound();
            }
        };

        private View.OnClickListener recordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveCell c = (LiveCell)v.getTag();
                if (c.device == null) {
                    return;
                }
                c.onRecordClicked();

            }
        };

        private View.OnClickListener ptzDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveCell liveCell = (LiveCell) v.getTag();

                if (liveCell.device == null) {
                    return;
                }
                // A new PTZ action is built for this cell's device first, because the dialog
                // buttons send through it.
                ptAction = new EX_IOCTRL_PTAction(liveCell.device);
                liveCell.showPtzDialog();
            }
        };

        private View.OnClickListener ptzPopupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The anchor and ptAction must be set before the menu opens, because its items
                // show sub-menus at anchorView and send through ptAction.
                anchorView = v;
                ptAction = new EX_IOCTRL_PTAction(device);

                mainPopupMenu.show(v);
                mainPopupMenu.setAnimStyle(4);
            }
        };

        private View.OnTouchListener intercomTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LiveCell c = (LiveCell)v.getTag();

                if (c.device == null) {
                    return false;
                }

                // Push-to-talk: pressing starts the intercom and lifting stops it. The touch is
                // consumed and reported as a click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    c.startIntercomPress();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    c.stopIntercomRelease();
                }

                v.performClick();

                return true;
            }
        };

        private View.OnClickListener lightToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null) {
                    return;
                }

                // The local state and the icon change only when the send returns zero or more.
                boolean desiredState = !lightOn;
                int rc = device.sendIOCtrl_LightControl(desiredState);
                if (rc >= 0) {
                    lightOn = desiredState;
                    updateLightSwitchIcon();
                }
            }
        };

        private void updateLightSwitchIcon() {
            if (lightOn) {
                lightSwitchButton.setImageResource(R.drawable.btn_lighton_liveview);
            } else {
                lightSwitchButton.setImageResource(R.drawable.btn_lightoff_liveview);
            }
        }

        private View.OnClickListener doorLock1Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveCell c = (LiveCell)v.getTag();

                if (c.device == null) {
                    return;
                }

                c.onDoorLock1Click(v);
            }
        };

        private View.OnClickListener doorLock2Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveCell c = (LiveCell)v.getTag();

                if (c.device == null) {
                    return;
                }

                c.onDoorLock2Click(v);
            }
        };

        private View.OnClickListener instantAlarmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveCell c = (LiveCell)v.getTag();

                if (c.device == null) {
                    return;
                }

                // Only asks for the siren status. The start or stop is sent when
                // SIREN_GET_STATUS_RESP arrives.
                device.sendIOCtrl_fetchInstantAlarmStatus();
            }
        };

        private View.OnClickListener lightControllerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cycle the lighting status 0 -> 1 -> 2 -> 0
                int state = lightingControl.getStatus();
                switch (state) {
                    case 0:
                        state = 1;
                        break;
                    case 1:
                        state = 2;
                        break;
                    case 2:
                        state = 0;
                        break;
                }
                // Any status outside 0 to 2 is sent back unchanged.
                lightingControl.setStatus(state);
                sendLightingSetting();
            }
        };

        private void sendLightingSetting() {
            if (device != null) {
                // Sends the whole lighting state, including the brightness the seek bar set, then
                // redraws the icon.
                device.sendIOCtrl_LightingControl(lightingControl.getBytes());
                updateLightingIcon();
            }
        }

        private void updateLightingIcon() {
            // Status 2 and status 0 each have their own icon, and every other status uses
            // light_power.
            if (lightingControl.getStatus() == 2) {
                lightControllerButton.setImageResource(R.drawable.light_a);
            } else if (lightingControl.getStatus() == 0) {
                lightControllerButton.setImageResource(R.drawable.light_power_off);
            } else {
                lightControllerButton.setImageResource(R.drawable.light_power);
            }
        }

        private void updateCameraSwitchIcon(int cameraIndex) {

            int imageRes = 0;
            // Only channels 0 and 1 have icons. Any other channel passes resource id 0.
            switch (cameraIndex) {
                case 0:
                    imageRes = R.drawable.btn_selor_video_switch;
                    break;
                case 1:
                    imageRes = R.drawable.btn_selor_video_switch_2;
                    break;
            }
            cameraSwitchButton.setImageResource(imageRes);
        }

        private void dismissAuthDialog() {
            if (authDialog != null && authDialog.isDialogShowing()) {
                authDialog.dismiss();
                authDialog = null;
            }
        }

        private void performDoorLockAuth(View v) {
            boolean autoLoginAvailable = false;
            // The stored password is used only when the build supports auto-login and this device
            // has it saved. Otherwise the password dialog asks, and saves the password when the
            // user ticks its box.
            autoLoginAvailable = getResources().getBoolean(R.bool.support_auto_login);
            boolean hasAutoLogin = hasAutoLogin(device.getDev_id1());

            if (autoLoginAvailable && hasAutoLogin) {
                sendDoorLockCommand(getAdminPassword(device.getDev_id1()).getBytes(), v.getId());
            } else {
                showAdminPasswordDialog(autoLoginAvailable, (psw, needSave) -> {
                    if (needSave) {
                        saveAutoLogin(true, psw);
                    }
                    sendDoorLockCommand(psw.getBytes(), v.getId());
                });
            }
        }

        private void showAdminPasswordDialog(boolean hasCheckBox, AdminPasswordDialog.OnPasswordListener listener) {
            dismissAuthDialog();
            AdminPasswordDialog dialog = new AdminPasswordDialog(ActivityLiveViewQuad.this);

            // Pre-filled with the default admin password from resources. The auto-login box
            // appears only when the build supports auto-login.
            dialog.setDefaultPassword(getString(R.string.device_default_admin_psw));
            dialog.setShowAutoLogin(hasCheckBox);
            dialog.setListener(listener);

            authDialog = dialog;
            authDialog.setTitle(getString(R.string.dialog_AuthAdminPasswd));
            authDialog.show2();
        }

        private void setupModelFeatures(ModelHelperSDK params) {

            // The spherical player is set up here, after attachVideoView has chosen the fish-eye
            // view.
            if (fishEyeMode) {
                setupSphericalPlayer();
            }

            // Models with both real multi-channel and PTZ ask for their stored positions. The
            // reply fills sensorList for the PTZ dialog.
            if (params.isSupportRealMultiChannel() && params.isSupportPTZ()) {
                device.sendIOCtrl_fetchSensorList();
            }
        }

        private void gotoPtzPoint(int pointID) {
            if (device != null) {
                // Sends through the ptAction built by the last PTZ button click, with the point
                // index chosen in the dialog.
                ptAction.sendIOCtrl_PTAction(
                        12,
                        pointID
                );
            }
        }

        private void setupSphericalPlayer() {
            // Player parameters come from a raw resource. A read failure is only printed and setup
            // continues.
            InputStream is = ActivityLiveViewQuad.this.getApplicationContext().getResources().openRawResource(R.raw.setting_single);
            try {
                sphericalPlayer.setParameter(is);
            } catch (IOException e) {
                e.printStackTrace();
            }

            sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    sphericalPlayer.c0(surface, width, height, surfaceHandler);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    sphericalPlayer.e0();
                    // Returning false leaves releasing the SurfaceTexture to the listener rather
                    // than to the TextureView.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });

            sphericalPlayer.setVisibility(View.VISIBLE);

            cellView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    //  Check whether the layout change is affecting our size
                    if (sphericalPlayer != null && v.getWidth() > 0 && v.getHeight() > 0) {
                        // Acts only when both the width and the height changed. Example: going
                        // from a 540x300 grid cell to 1080x600 full screen passes, so the player
                        // gets the new size and the ratio matching the mode.
                        if (v.getWidth() != (oldRight - oldLeft) && v.getHeight() != (oldBottom - oldTop)) {
                            sphericalPlayer.f0(v.getWidth(), v.getHeight());
                            sphericalPlayer.setRatio(singleCellMode ? 2 : 1);
                        }
                    }
                }
            });
        }

        /**
         * Resets avType, channel and playback time on every bind. fishEyeMode needs API 22 or
         * newer. The order matters: attachVideoView reads fishEyeMode, and setupModelFeatures may
         * call setupSphericalPlayer, which uses the views attached just before.
         */
        private void bindDevice(P2PDev camera, int segment_index, boolean useHwDecode)  {
            this.device = camera;
            if (!camera.isConnected()) {
                // Connection is started only for a device that is not yet connected, and always
                // with argument 0.
                camera.startConn(0);
            }

            this.avType = P2PDev.AV_TYPE_REALAV;
            this.cameraChannel = 0;
            this.playbackTime = 0;
            ModelHelperSDK params = this.device.mParam;
            boolean supportFishEyeLens = this.device.mParam.isSupportFishEyeLens();
            // Example: a fish-eye model on API 21 is still shown through the touched views.
            this.fishEyeMode = supportFishEyeLens && (Build.VERSION.SDK_INT > 21);
            attachVideoView(camera, segment_index, useHwDecode);
            setupButtons(params);
            setupModelFeatures(params);
        }

        private void setupButtons(ModelHelperSDK params) {
            bottomStub.setLayoutResource(R.layout.quadview_function_set_bottom);
            // Each stub is inflated once and the view is kept, so later calls only rebind the
            // buttons. The bottom panel starts hidden and only setControlsVisibility shows it; the
            // right panel starts visible.
            if (bottomFunctionView == null) {
                bottomFunctionView = bottomStub.inflate();
            }
            bottomFunctionView.setVisibility(View.GONE);
            rightStub.setLayoutResource(R.layout.quadview_function_set_right);
            if (rightFunctionView == null) {
                rightFunctionView = rightStub.inflate();
            }
            rightFunctionView.setVisibility(View.VISIBLE);


            // 截圖按鈕
            snapshotButton = bottomFunctionView.findViewById(R.id.btnSnapshot);
            if (snapshotButton != null) {
                snapshotButton.setTag(this);
                snapshotButton.setOnClickListener(snapshotListener);
                snapshotButton.setVisibility(params.isSupportCaptureLiveVideo() ? View.VISIBLE : View.GONE);
            }

            // 聲音開關按鈕
            soundButton = bottomFunctionView.findViewById(R.id.btnSound);
            if (soundButton != null) {
                soundButton.setTag(this);
                soundButton.setOnClickListener(soundListener);
                soundButton.setVisibility(params.isSupportAudio() ? View.VISIBLE : View.GONE);
            }

            // 錄影按鈕
            recordButton = bottomFunctionView.findViewById(R.id.btnRec);
            if (recordButton != null) {
                recordButton.setTag(this);
                recordButton.setOnClickListener(recordListener);
                recordButton.setVisibility(params.isSupportRecordNow() ? View.VISIBLE : View.GONE);
            }

            // PTZ 按鈕
            ptzZeroButton = bottomFunctionView.findViewById(R.id.btnPtzZero);
            if (ptzZeroButton != null) {
                ptzZeroButton.setTag(this);

                // Advanced PTZ opens the full dialog. Basic PTZ opens the popup menus, which are
                // rebuilt here.
                if (device != null && device.getParam().isSupportPTZ_Advanced()) {
                    ptzZeroButton.setOnClickListener(ptzDialogListener);
                } else if (device != null && device.getParam().isSupportPTZ()) {
                    ptzZeroButton.setOnClickListener(ptzPopupListener);
                    addPtzMenus();
                }

                ptzZeroButton.setVisibility(params.isSupportPTZ() ? View.VISIBLE : View.GONE);
            }

            // 雙向語音按鈕
            intercomButton = bottomFunctionView.findViewById(R.id.btnIntercomm);
            if (intercomButton != null) {
                intercomButton.setTag(this);
                intercomButton.setOnTouchListener(intercomTouchListener);
                intercomButton.setVisibility(params.isSupportIntercom() ? View.VISIBLE : View.GONE);
            }

            // 開燈泡按鈕
            lightSwitchButton = bottomFunctionView.findViewById(R.id.btnLightSwitch);
            if (lightSwitchButton != null) {
                lightSwitchButton.setTag(this);
                lightSwitchButton.setOnClickListener(lightToggleListener);
                lightSwitchButton.setVisibility(params.isSupportLightSwitch() ? View.VISIBLE : View.GONE);

                if (params.isSupportLightSwitch()) {
                    // Replaces the shared lightSwitch for this device and asks for its current
                    // setting. The reply arrives as EXTERN_GPIO_CTRL_RESP.
                    lightSwitch = new Ex_IOCTRLLightSwitch(device);
                    lightSwitch.sendIOCtrl_fetchLightSetting();
                    updateLightSwitchIcon();
                }
            }

            // 門鎖1按鈕
            doorLock1Button = bottomFunctionView.findViewById(R.id.btnDoorLock1);
            if (doorLock1Button != null) {
                doorLock1Button.setTag(this);
                doorLock1Button.setOnClickListener(doorLock1Listener);
                doorLock1Button.setVisibility(params.isSupportDoorLock1() ? View.VISIBLE : View.GONE);
            }

            // 門鎖2按鈕
            doorLock2Button = bottomFunctionView.findViewById(R.id.btnDoorLock2);
            if (doorLock2Button != null) {
                doorLock2Button.setTag(this);
                doorLock2Button.setOnClickListener(doorLock2Listener);
                doorLock2Button.setVisibility(params.isSupportDoorLock2() ? View.VISIBLE : View.GONE);
            }

            // 警笛按鈕
            instantAlarmButton = bottomFunctionView.findViewById(R.id.btnInstantAlarm);
            if (instantAlarmButton != null) {
                instantAlarmButton.setTag(this);
                instantAlarmButton.setOnClickListener(instantAlarmListener);
                instantAlarmButton.setVisibility(params.isSupportInstantAlarm() ? View.VISIBLE : View.GONE);
                if (params.isSupportInstantAlarm()) {
                    // Replaces the shared alarm state on each setup of an alarm-capable model.
                    instantAlarm = new Ex_IOCTRL_InstantAlarm();
                }
            }

            //camera switch button
            cameraSwitchButton = bottomFunctionView.findViewById(R.id.btnCameraSwitch);
            if (cameraSwitchButton != null) {
                cameraSwitchButton.setTag(this);
                cameraSwitchButton.setOnClickListener(cameraSwitchListener);
            }

            //light controller button
            lightControllerButton = bottomFunctionView.findViewById(R.id.imgbLightController);
            if (lightControllerButton != null) {
                lightControllerButton.setTag(this);
                lightControllerButton.setOnClickListener(lightControllerListener);
                if (params.isSupportLightOnAlways() && params.isSupportLightOnAuto()) {
                    // Asks for the current lighting setting. GET_LIGHTING_SETTING_RESP fills
                    // lightingControl and the brightness bar.
                    lightingControl = new Ex_IOCTRL_LIGHTING(device);
                    device.sendIOCtrl_fetchLightingSetting();
                }
            }

            lightControllerLayout = rightFunctionView.findViewById(R.id.linoutLightController);
            brightnessBar = rightFunctionView.findViewById(R.id.sb_brightness_controller);
            remoteCameraInfoLayout = rightFunctionView.findViewById(R.id.linoutRemoteCameraInfoSet);
            signalIcon = rightFunctionView.findViewById(R.id.ivWiFiStrength);
            connectStatusText = rightFunctionView.findViewById(R.id.tvConnectStatus);
            powerIcon = rightFunctionView.findViewById(R.id.ivPowerMode);
            if (brightnessBar != null) {
                brightnessBar.setTag(this);
                brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The brightness changes only locally while dragging. It is sent once,
                        // when the user releases the bar.
                        lightingControl.setBrightness(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        sendLightingSetting();
                    }
                });
            }
            updateLightControls(params);
        }

        private void attachVideoView(P2PDev camera, int segment_index, boolean useHwDecode) {
            // One of three view paths is made visible for the cell. Each gets messageHandler, code
            // 100 and the segment index; the handler maps code 100 to toggleCellFullscreen.
            if (fishEyeMode) {
                sphericalPlayer.Y(messageHandler, 100, segment_index);
                sphericalPlayer.setVisibility(View.VISIBLE);

                touchedView.setVisibility(View.GONE);
                touchedTextureView.setVisibility(View.GONE);
            } else {
                sphericalPlayer.setVisibility(View.GONE);

                if (useHwDecode) {
                    if (touchedView != null) {
                        touchedView.setVisibility(View.GONE);
                    }

                    if (touchedTextureView != null) {
                        touchedTextureView.setVisibility(View.VISIBLE);
                        touchedTextureView.setSurfaceTextureListener(
                                new TouchedTextureView.TouchedSurfaceTextureListener(touchedTextureView));
                        touchedTextureView.attachCamera(camera, messageHandler, 100, segment_index);
                    }
                } else {
                    if (touchedView != null) {
                        touchedView.setVisibility(View.VISIBLE);
                        touchedView.attachCamera(camera, messageHandler, 100, segment_index);
                    }
                    if (touchedTextureView != null) {
                        touchedTextureView.setVisibility(View.GONE);
                        touchedTextureView.setSurfaceTextureListener(null);
                    }
                }
            }
        }

        private void showPtzDialog() {
            if (sensorList == null) {
                return;
            }

            final int enabledColor = getResources().getColor(R.color.black);

            final Dialog dialog = new Dialog(context, R.style.ptzDialog);
            dialog.setContentView(R.layout.ptz_control);

            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog height is 80 % of the display height. Example: a 1920-pixel display gives
            // 1536.
            params.height = (int) (display.getHeight() * 0.8);
            dialog.getWindow().setAttributes(params);

            // The three record buttons are always active. A go-to row is coloured and wired only
            // when its stored position is enabled.
            dialog.findViewById(R.id.btnRecordPoint1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    recordPtzPoint(0);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btnRecordPoint2).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    recordPtzPoint(1);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btnRecordPoint3).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    recordPtzPoint(2);
                    dialog.dismiss();
                }
            });

            if (sensorList.size() > 0 && sensorList.get(0).isEnable()) {
                ((ImageView) dialog.findViewById(R.id.ivPtzPoint1)).setImageResource(R.drawable.btn_selor_point1);
                ((TextView) dialog.findViewById(R.id.tvPtzPoint1)).setTextColor(enabledColor);
                dialog.findViewById(R.id.ptzLlGoToPoint1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gotoPtzPoint(0);
                        dialog.dismiss();
                    }
                });
            }
            if (sensorList.size() > 1 && sensorList.get(1).isEnable()) {
                ((ImageView) dialog.findViewById(R.id.ivPtzPoint2)).setImageResource(R.drawable.btn_selor_point2);
                ((TextView) dialog.findViewById(R.id.tvPtzPoint2)).setTextColor(enabledColor);
                dialog.findViewById(R.id.ptzLlGoToPoint2).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gotoPtzPoint(1);
                        dialog.dismiss();
                    }
                });
            }
            if (sensorList.size() > 2 && sensorList.get(2).isEnable()) {
                ((ImageView) dialog.findViewById(R.id.ivPtzPoint3)).setImageResource(R.drawable.btn_selor_point3);
                ((TextView) dialog.findViewById(R.id.tvPtzPoint3)).setTextColor(enabledColor);
                dialog.findViewById(R.id.ptzLlGoToPoint3).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gotoPtzPoint(2);
                        dialog.dismiss();
                    }
                });
            }
            dialog.findViewById(R.id.btnCalibration).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    if (device != null) {
                        // Sends code 16, then shows a non-cancelable progress bar for ten seconds.
                        ptAction.sendIOCtrl_PTAction(
                                16,
                                0
                        );

                        final int maxTick = 10;
                        final ProgressDialog progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
                        progressDialog.setMessage(getText(R.string.please_wait_a_moment));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(maxTick);
                        progressDialog.setProgress(1);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setProgressPercentFormat(null);
                        progressDialog.show();

                        // The timer runs for 10 × 1000 ms with one tick per second. Each tick
                        // moves the bar one step up from 1, and the dialog closes when it
                        // finishes.
                        new CountDownTimer(maxTick * 1000, 1000) {
                            int tick = 1;
                            @Override
                            public void onTick(long millis) {
                                tick++;

                                if (debugEnabled) {
                                    Log.v(TAG, "Calibration countdown " + (maxTick * 1000 - (int)millis) + " " + tick);
                                }
                                progressDialog.setProgress(tick);
                            }

                            @Override
                            public void onFinish() {
                                progressDialog.dismiss();
                            }
                        }.start();
                    }
                }
            });
            dialog.findViewById(R.id.btnCancelPtzSetting).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        private void onDoorLock1Click(View v) {
            boolean autoLoginAvailable = false;
            autoLoginAvailable = getResources().getBoolean(R.bool.support_auto_login);

            // The stored password is sent only when the build supports auto-login and this device
            // has it saved. Any other case goes through performDoorLockAuth, which shows the
            // password dialog.
            if (autoLoginAvailable && hasAutoLogin(device.getDev_id1())) {
                if (device != null) {
                    sendDoorLockCommand(getAdminPassword(device.getDev_id1()).getBytes(), v.getId());
                }
            } else {
                performDoorLockAuth(v);
            }
        }

        private void onDoorLock2Click(View v) {
            // Door lock 2 always goes through performDoorLockAuth, which still uses the stored
            // password when one exists.
            performDoorLockAuth(v);
        }

        private void setLightStatus(final boolean lightOn) {
            // A reported light state is applied only while a pending request exists. The pending
            // flag is cleared and the toggle listener rebound in the same step.
            if (lightAutoPending) {
                lightAutoPending = false;
                this.lightOn = lightOn;
                lightSwitchButton.setOnClickListener(lightToggleListener);
                updateLightSwitchIcon();
            }
        }

        private void startIntercomPress() {
            int rc = device.startIntercom();
            // When the device reports busy, a toast is shown and the intercom icon stays hidden.
            if (rc == P2PDev.ER_ANDROID_CMD_WAS_BUSY) {
                Toast.makeText(context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
            } else {
                intercomIcon.setVisibility(View.VISIBLE);
            }
            DebugName.Debug(DebugName.INTERCOM, "onIntercomPress",
                    "ActivityLiveViewQuad", "intercomStart");
        }

        private void stopIntercomRelease() {
            // The icon is hidden before the stop call, on every release.
            intercomIcon.setVisibility(View.INVISIBLE);
            device.stopIntercom(true);
            DebugName.Debug(DebugName.INTERCOM, "onIntercomRelease",
                    "ActivityLiveViewQuad", "intercomStop");
        }

        private void onRecordClicked() {
            if (device == null) {
                return;
            }

            // Recording, formatting, missing-card and fault states each show a tip instead of
            // recording. Any other state starts a manual recording.
            if (recordState == P2PDev.SD_CARD_STATUS_RECORDING) {
                ToastHelper.showToast(context, getText(
                        R.string.tips_sdcard_recording).toString());
            } else if (recordState == P2PDev.SD_CARD_STATUS_FORMATING) {
                ToastHelper.showToast(context,
                        getText(R.string.tips_sdcard_formating)
                                .toString());
            } else if (recordState == P2PDev.SD_CARD_STATUS_NO_CARD) {
                ToastHelper.showToast(context, getText(
                        R.string.tips_format_no_sdcard).toString());
            } else if (recordState == P2PDev.SD_CARD_STATUS_FAULT) {
                ToastHelper.showToast(context, getText(
                        R.string.evttype_sd_fault).toString());
            } else {
                if (device != null) {
                    device.manualRecord();
                }
            }
        }

        private void takeSnapshot() {
            // Nothing is written without a mounted SD card.
            if (!ActivityLiveView.isSdCardMounted()) {
                ToastHelper.showToast(context, getText(R.string.tips_save1).toString());
                return;
            }

            File filePath = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/snapshot");

            if (!filePath.exists()) {
                try {
                    filePath.mkdir();
                } catch (SecurityException se) {
                    return;
                }
            }

            // Files go into a "snapshot" folder under external storage, with a name from
            // ActivityLiveView.createSnapshotFileName.
            String photoFileName = filePath.getAbsoluteFile().toString() + "/" +
                    ActivityLiveView.createSnapshotFileName();
            boolean success = false;

            Bitmap liveFrame = null;

            // The frame comes from the same view path attachVideoView chose: the spherical player,
            // the TextureView, or the touched view's last frame.
            if (fishEyeMode) {
                if (sphericalPlayer != null) {
                    liveFrame = sphericalPlayer.getBitmap();
                }
            } else {
                if (hardwareDecode) {
                    if (touchedTextureView != null) {
                        liveFrame = touchedTextureView.getBitmap();
                    }
                } else {
                    if (touchedView != null) {
                        liveFrame = touchedView.getLastFrame();
                    }
                }
            }

            if (liveFrame != null) {
                success = ActivityLiveView.saveBitmap(photoFileName, liveFrame);
            }

            if (success) {
                // A saved file is passed to the media scanner so other apps can find it.
                MediaScannerConnection.scanFile(context,
                        new String[]{photoFileName}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                ToastHelper.showToast(context, getText(
                        R.string.tips_snapshot1).toString());
            } else {
                ToastHelper.showToast(context, getText(
                        R.string.tips_snapshot0).toString());
            }
        }

        private void toggleSound() {
            // Does nothing before setupButtons has found the sound button.
            if (soundButton == null) {
                return;
            }

            soundOn = !soundOn;

            if (soundOn) {
                soundButton.setImageResource(R.drawable.btn_selor_sound_on);
                if (device != null) {
                    // Audio is started or stopped on a new thread, off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            device.startAudio();
                        }
                    }).start();
                }
            } else {
                soundButton.setImageResource(R.drawable.btn_selor_sound_off);
                if (device != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            device.stopAudio();
                        }
                    }).start();
                }
            }
        }

        private void sendDoorLockCommand(byte[] byAdminPsw, int btnID) {
            Log.d("Robin", "openDoorLock: inputPSW = " + byAdminPsw.toString());
            byte[] byAdminPassword = new byte[16];
            byte[] byData = new byte[24];
            Arrays.fill(byAdminPassword, (byte) 0);
            Arrays.fill(byData, (byte) 0);

            // The payload is 24 bytes. Byte 0 is the lock number, 1 or 2, and the password sits
            // from byte 8, at most 16 bytes, with the rest zero. Example: "1234" fills bytes 8 to
            // 11. An unknown button id stores 0 and sends nothing.
            switch (btnID) {
                case R.id.btnDoorLock1:
                    byData[0] = 0x01;
                    lastDoorLockButtonId = btnID;
                    break;
                case R.id.btnDoorLock2:
                    byData[0] = 0x02;
                    lastDoorLockButtonId = btnID;
                    break;
                default:
                    lastDoorLockButtonId = 0;
                    return;
            }

            int bytePswLen = (byAdminPsw.length > byAdminPassword.length) ?
                    byAdminPassword.length : byAdminPsw.length;

            System.arraycopy(byAdminPsw, 0, byAdminPassword, 0, bytePswLen);
            System.arraycopy(byAdminPassword, 0, byData, 8, bytePswLen);

            if (device != null) {
                int rc = device.sendIOCtrl_outer(ControlType.SET_RVDP_GATE_DOOR_REQ, byData, byData.length);
                if (debugEnabled) {
                    Log.d(TAG, "onClick(): retCode=" + rc);
                }
            }
        }

        private void recordPtzPoint(int id) {

            if (device != null) {
                int result = ptAction.sendIOCtrl_PTAction(
                        13,
                        id
                );
                // The point is marked enabled locally only when the send returns above zero and
                // the index fits the list. The next PTZ dialog then offers it as a go-to row.
                if (sensorList != null && id < sensorList.size() && result > 0) {
                    sensorList.get(id).enablePosition(true);
                }
            }
        }

        /**
         * Chooses the frame source by the decoder's current setting rather than by the
         * hardwareDecode field. It runs from onPause, and only logs a failure.
         */
        private void saveLastFrame() {
            Bitmap liveFrame = null;

            if (fishEyeMode) {
                if (sphericalPlayer != null) {
                    liveFrame = sphericalPlayer.getBitmap();
                }
            } else {
                if (HwH264Decoder.isUseHardwareDecoer()) {
                    if (touchedTextureView != null) {
                        liveFrame = touchedTextureView.getBitmap();
                    }
                } else {
                    if (touchedView != null) {
                        liveFrame = touchedView.getLastFrame();
                    }
                }
            }

            boolean result = false;
            if (liveFrame != null && device != null) {
                result = liveViewHelper.saveImage(liveFrame, device.getDev_id1());
            }
            if (!result) {
                Log.e(TAG, "**saveLastFrame: save fail");
            }
        }

        public void setControlsVisibility(int visibility) {
            // The bottom panel follows the request for every cell. The right panel changes only
            // while a device is bound.
            if (bottomFunctionView != null) {
                bottomFunctionView.setVisibility(visibility);
            }

            if (device != null) {
                if (rightFunctionView != null) {
                    rightFunctionView.setVisibility(visibility);
                }
            }
        }
    }
}
