/*
 * Plays one networked camera's live stream and drives its extras: snapshots, sound, push-to-talk
 * or two-way intercom, manual recording, PTZ presets, lights, door locks, arming and hub-camera
 * switching. onCreate runs initLiveView, which resolves the device from the intent, the database
 * or ActivityMain's list and builds the views. onStart's startLiveStream connects, registers this
 * activity for AV and IO-control callbacks, asks the device for its settings and starts AV.
 * onStop's pauseLiveStream tears the session down on a worker thread. Device callbacks are
 * reposted as Messages to msgHandler, whose cases update the views, while the refresh timer
 * started in onResume recomputes frame rate and bandwidth for the status text.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.jcminarro.roundkornerlayout.RoundKornerRelativeLayout;
import com.lorsatec.sdk.activity.helper.LiveViewHelper;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.general.PhoneReceiverManager;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLLightSwitch;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_InstantAlarm;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING_SETTING;
import com.lorsatec.sdk.p2p.device.extend.SensorInfo;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraList;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.HubCameraHelper;
import com.lorsatec.sdk.p2p.device.io.ControlType;
import com.lorsatec.sdk.ui.BatteryView;
import com.lorsatec.sdk.ui.TouchedTextureView;
import com.lorsatec.sdk.ui.TouchedView;
import com.velvalia.app02hd.R;
import com.velvalia.ui.SeekArc;
import com.velvalia.ui.WaveProgressView;
import com.velvalia.ui.WkLightSettingDialog;
import com.velvalia.ui.notice.NoticeBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ui.quickaction.menu.PopupActionItem;
import ui.quickaction.menu.PopupActionMenu;

/**
 * The device listener interfaces are turned into messages for msgHandler, or posted with
 * runOnUiThread for battery reports, so that view changes happen on the main thread.
 */
public class ActivityLiveView extends BaseActivity implements
  IAVListener, TimerRefresh.IUpdate, IRecvIOCtrlListener, LiveViewHelper.OnLiveViewHelperListener {
  private final static String TAG = ActivityLiveView.class.getSimpleName();
  // view的更新時間
  private static final int TIME_REFRESH1 = 1;

  private TextView txvTitle;
  private TextView tvOfflineTips;
  // 螢幕的長寬
  private int screenWidth, screenHeight;
  private ImageView battery_full;
  private ImageView imageViewArmLiveView;
  private ImageView ivWiFiStrength;
  private String strDeviceModel;
  private LinearLayout linoutArmDisarm;
  private LinearLayout linoutRemoteCameraInfo;
  private View lastPtzView;
  /**
   * Rebuilt in initDeviceControllers on every connect. The EXTERN_GPIO_CTRL_RESP case writes the
   * device's reply into it and reads the light status back from it.
   */
  private Ex_IOCTRLLightSwitch mLightResp;
  /**
   * PT command sender, built in initDeviceControllers. The preset dialog, the popup menus and
   * checkHomePositionAndExit all send through it, using command codes 12, 13 and 16.
   */
  private EX_IOCTRL_PTAction m_ptaction;
  /**
   * Lighting state for lamps without the WK module. GET_LIGHTING_SETTING_RESP fills it,
   * lightingControlListener cycles its mode, and setLightingBrightness sends its bytes.
   */
  private Ex_IOCTRL_LIGHTING mLighting;
  /**
   * Stays null until GET_WK_LIGHTING_SETTING_RESP arrives. Until then isWkLightControllable is
   * false, so the lighting controls fall back to mLighting and the WK settings button does
   * nothing.
   */
  private Ex_IOCTRL_LIGHTING_SETTING mWkLightResp;
  private TouchedTextureView mHwDecodeLiveView;
  /**
   * Non-null only when initDeviceControllers finds instant-alarm support, or after an EVENT_NOTIFY
   * creates it. SIREN_GET_STATUS_RESP is ignored while it is null.
   */
  private Ex_IOCTRL_InstantAlarm mInstantAlarm;
  private SphericalVideoPlayer mSphericalVideoPlayer;
  /**
   * Chosen in initialSetup. When true, the spherical player renders the video, snapshots come from
   * it, and hardware decoding is forced on.
   */
  private boolean mUseFishEyeLens;
  private int stoppedFlag;
  private BatteryView mBatteryView;
  private View noFrameView;
  private ProgressBar loadingPb;
  private SeekBar mVSeekbar;
  private RelativeLayout viewParentReLayout;
  /**
   * View id of the door-lock button whose request awaits SET_RVDP_GATE_DOOR_RESP, or 0 when the
   * last request named no known button. A rejection clicks this button again.
   */
  private int pendingDoorLockId;
  private ImageButton btnLightingController;
  private Spinner spnCameraIndex;
  private Dialog ptzDialog = null;

  private ImageButton btnSnapshot = null, btnSound = null, btnRecord = null, btnPtz = null,
                      btnLightSwitch = null, btnWkLightSetting = null, btnIntercomm = null;
  private ImageButton btnDoorLock1 = null, btnDoorLock2 = null, btnBack = null,
                      btnInstantAlarm = null, btnSpeaker = null;
  private ImageButton imgbtnBack = null, btnIntercommBig = null, btnTalkingVolumeClose = null,
                      btnTalkingVolumeOpen = null, btnCameraSwitch = null;
  private Button videoButton = null;
  private TextView txvCameraName = null, txvConnectStatus = null, txvSessionInfo = null,
                   txvSessionInfo2 = null, tvConnectStatus = null;
  private ImageView pt_arrow_up = null, pt_arrow_down = null, pt_arrow_left = null, pt_arrow_right = null,
                    usingIntercomIcon = null;
  private PopupActionMenu mPtzPopupMenu = null, mPtzPopupMenuRecord = null, mPtzPopupMenuSetting = null;
  private TouchedView glLiveView = null;
  private CustomDialog dialog = null;
  private LinearLayout linoutViewArea = null, linoutOffline = null, linoutCameraIndex = null,
                       linoutCameraInfoSet = null, linoutFunctionsSet = null, linoutRecordingNow = null;
  private View linoutTitle = null;

  private RelativeLayout relaoutViewParent = null, relayoutConversation = null,
                         relativeLayoutSpeaker = null, autoRegulationLayout = null;
  private ProgressDialog proDialog = null;
  private RelativeLayout relayoutLightController = null;
  private WaveProgressView mWaveProgressView = null;
  private SeekArc mSeekArc = null;
  private RoundKornerRelativeLayout talkingVolumeLayout = null;

  /**
   * Frames seen since the last frame-rate window. incrementFrameCount raises it on each
   * STATUS_INFO_GET_FRAME, and computeFrameRate reads and zeroes it under the activity's lock.
   */
  private volatile int mFrameCount = 0;
  /**
   * Channel currently streamed. It is set from a push message in readIntentExtras, from the saved
   * default or the first hub camera in the hub-list callback, or by cameraSwitchListener.
   */
  private int mCamIndex = 0;
  // 記錄計時器的tick
  private int iTimerTick = 0;
  // 記錄目前畫面的index
  private int m_curIndex = -1;
  // 記錄PTZ方向
  private int mPtzDirection = 0;
  // 連線的狀態
  private int mConnType = -1;
  /**
   * Viewer count N, taken from arg1 of STATUS_INFO_AV_ONLINENUM and shown in the session text.
   * arg2 of the same message sets mConnType.
   */
  private int mSessionCount = 0;
  // 視訊解析度長跟寬
  private int mVideoWidth = 0, mVideoHeight = 0;
  /**
   * Display sides captured once in loadDeviceData. mShortSide takes heightPixels in portrait and
   * widthPixels otherwise, and mLongSide takes the other one. The landscape sizes in
   * updateLayoutForOrientation come from these, not from the current metrics.
   */
  private int mShortSide = 0, mLongSide = 0;
  /**
   * Last SD-card status, taken from arg2 of STATUS_INFO_REMOTE_RECORDING. recordListener requests
   * a manual recording only when this is none of recording, formatting, no card or fault.
   */
  private int sdcard_recording_flag = 0;
  private int clickCount = 0;
  /**
   * Counts consecutive frame-rate windows under 5 fps, only for models 0x12 and 0x11. Once it
   * passes 5, onTimerUpdate runs the low-bandwidth check.
   */
  private int cameraLowFrameCount = 0;
  private int checkBandwidthCount = 0;
  /**
   * Portrait video-area size from updateDisplayMetrics: the full screen width, with a 16:9 or 4:3
   * height.
   */
  private int mWidth = 0, mHeight = 0;
  private int mEnterLiveViewType = 0;
  /**
   * Passed to startAV as the start time. Nothing in this class changes it from 0.
   */
  private long mPlaybackTime = 0;
  /**
   * Bytes received during the last timer tick, set by updateBandwidthStats and shown as a
   * per-second speed in the session text.
   */
  private long mReceiveSize = 0;
  private long mLastTotalReceiveAvData = 0;
  private float mFrameRate = 0;
  /**
   * camName, viewPassword and the model come from the database row for devId. viewPassword is kept
   * encoded and is decoded only when initP2PDevice builds a new device.
   */
  private String camName = null, devId = null, viewPassword = null;
  private P2PDev p2pDevice = null;
  // 定義記錄聲音開關的變數
  private boolean bSoundOn = false;
  /**
   * Set true by stopAVSession's worker thread and reset to false by startLiveStream. onNewIntent
   * spins on it from the main thread, which is why it is volatile.
   */
  private volatile boolean bDisconnect = false;
  /**
   * Limits the low-bandwidth prompt to once per stream. A reported resolution above 640x480 arms
   * the check again.
   */
  private boolean bLowBandwidthChecked = false;
  /**
   * True while the user has stopped the video. While it is set, an OM_SHOW_OFFLINE_PIC does not
   * count as a disconnect in updateConnectionStatus.
   */
  private boolean bVideoTurnOff = false;
  // 燈是否亮
  private boolean bLightTurnOn = true;
  // 是否已武裝
  private boolean bIsArmed = false;
  /**
   * Mirrors the video button's selection and is passed to startAV for sensor cameras. Selected
   * means the video was turned off.
   */
  private boolean bVideoButtonSelected = true;
  /**
   * Toggle state of the big intercom button on bi-directional devices. startLiveStream restarts
   * the intercom while it is set, and CONN_INFO_SESSION_CLOSED clears it.
   */
  private boolean bIntercommStartByTouch = false;
  /**
   * Set by pauseLiveStream when the proximity sensor blanked the screen, in place of stopping the
   * session. The next startLiveStream then skips reconnecting and clears the flag.
   */
  private boolean bDisableConnectionDuringBlankScreen = false;
  private TimerRefresh refreshTimer = new TimerRefresh(this);
  /**
   * Stored PTZ presets from GET_RF_DEVICE_LIST_RESP. It is null until that reply arrives, and both
   * the preset dialog and checkHomePositionAndExit handle the null case.
   */
  private List<SensorInfo> sensorList = null;
  /**
   * Intercom gain in the range 2.0 to 5.0. volumeToProgress maps it to seek-bar progress 0 to 100
   * and setIntercomVolume maps it back; the value is saved per camera.
   */
  private float mIntercomAmp = 2.0f;
  /**
   * Resolution label set by updateResolutionLabel from the reported video width.
   */
  private String mResolution = " - ";
  private PhoneReceiverManager mAudioPhoneMgr = null;
  /**
   * Whether the talking-volume panel opens together with the intercom. It is loaded from and saved
   * to this camera's database row.
   */
  private boolean m_bTalkingVolumeSwitch = true;
  private LiveViewHelper liveViewHelper = null;
  /**
   * True while the current camera reports 20% charge or less and is not charging. isOffline
   * returns it.
   */
  private boolean bOffLine = false;
  private HubCameraHelper mHubCameraHelper = null;
  /**
   * True for 5 s after a camera switch, so STATUS_INFO_GET_FRAME does not hide noFrameView during
   * the switch.
   */
  private boolean bIsSwitchingCamera = false;
  /**
   * Set when the activity was opened from a push message. The hub-list callback then keeps the
   * message's camera index in place of the saved default.
   */
  private boolean bFromProcessMessage = false;

  /**
   * Builds the advanced PTZ preset dialog anew on every click. It has three record buttons, go-to
   * rows wired only for presets marked enabled, a calibration button and a cancel button; every
   * action dismisses the dialog.
   */
  private View.OnClickListener ptzDialogListener = new View.OnClickListener() {
    // Sends command 12 with the preset index. No local state changes here.
    private void goToPosition(int position) {
      if (p2pDevice != null) {
        m_ptaction.sendIOCtrl_PTAction(12, position);
      }
    }

    // Sends command 13, and on a positive return marks the local preset enabled. The next dialog
    // then shows the preset as stored without fetching the list again.
    private void recordPosition(int position) {
      if (p2pDevice != null) {
        int ret = m_ptaction.sendIOCtrl_PTAction(13, position);
        if (sensorList != null && ret > 0 && position < sensorList.size()) {
          sensorList.get(position).enablePosition(true);
        }
      }
    }

    @Override
    public void onClick(View v) {

      // The list arrives with GET_RF_DEVICE_LIST_RESP after startAV, so no dialog opens before
      // that.
      if(sensorList == null) {
        Log.w(TAG, "btnPtzOnClickListener, sensor list not ready.");
        return;
      }

      // Text colour for the names of stored presets. Rows of unstored presets keep the layout's
      // colours and get no click listener.
      int mStoredNameTextColor = ActivityLiveView.this.getResources().getColor(R.color.black);

      ptzDialog = new Dialog(ActivityLiveView.this, R.style.ptzDialog);
      ptzDialog.setContentView(R.layout.ptz_control);

      ptzDialog.findViewById(R.id.btnRecordPoint1).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          recordPosition(0);
          if (ptzDialog != null && ptzDialog.isShowing()) {
            ptzDialog.dismiss();
          }
        }
      });

      ptzDialog.findViewById(R.id.btnRecordPoint2).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          recordPosition(1);
          if (ptzDialog != null && ptzDialog.isShowing()) {
            ptzDialog.dismiss();
          }
        }
      });

      ptzDialog.findViewById(R.id.btnRecordPoint3).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          recordPosition(2);
          if (ptzDialog != null && ptzDialog.isShowing()) {
            ptzDialog.dismiss();
          }
        }
      });

      // The size checks cover devices that report fewer than three presets. For example, a list of
      // 2 can enable at most points 1 and 2.
      if (sensorList.size() > 0 && sensorList.get(0).isEnable()) {
        ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint1)).setImageResource(R.drawable.btn_selor_point1);
        ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint1)).setTextColor(mStoredNameTextColor);

        ptzDialog.findViewById(R.id.ptzLlGoToPoint1).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            goToPosition(0);
            if (ptzDialog != null && ptzDialog.isShowing()) {
              ptzDialog.dismiss();
            }
          }
        });
      }

      if (sensorList.size() > 1 && sensorList.get(1).isEnable()) {
        ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint2)).setImageResource(R.drawable.btn_selor_point2);
        ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint2)).setTextColor(mStoredNameTextColor);

        ptzDialog.findViewById(R.id.ptzLlGoToPoint2).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            goToPosition(1);
            if (ptzDialog != null && ptzDialog.isShowing()) {
              ptzDialog.dismiss();
            }
          }
        });
      }

      if (sensorList.size() > 2 && sensorList.get(2).isEnable()) {
        ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint3)).setImageResource(R.drawable.btn_selor_point3);
        ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint3)).setTextColor(mStoredNameTextColor);

        ptzDialog.findViewById(R.id.ptzLlGoToPoint3).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            goToPosition(2);
            if (ptzDialog != null && ptzDialog.isShowing()) {
              ptzDialog.dismiss();
            }
          }
        });
      }

      ptzDialog.findViewById(R.id.btnCalibration).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ptzDialog != null && ptzDialog.isShowing()) {
            ptzDialog.dismiss();
          }
          // No reply to calibration (command 16) is handled here, so a fixed 10 s progress dialog
          // blocks input in its place.
          if (p2pDevice != null) {
            m_ptaction.sendIOCtrl_PTAction(16, 0);

            final ProgressDialog diag = new ProgressDialog(ActivityLiveView.this, ProgressDialog.THEME_HOLO_LIGHT);
            diag.setMessage(getText(R.string.please_wait_a_moment));
            diag.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            diag.setMax(10);
            diag.setProgress(1);
            diag.setCancelable(false);
            diag.setProgressNumberFormat(null);
            diag.setProgressPercentFormat(null);
            diag.show();

            // Ticks about every second for 10 s. second starts at 1, so the bar moves from 1
            // toward its maximum of 10, and the dialog closes in onFinish.
            new CountDownTimer(10000, 1000) {

              int second = 1;

              public void onTick(long millisUntilFinished) {
                second++;
                diag.setProgress(second);
              }

              public void onFinish() {
                if (diag != null && diag.isShowing()) {
                  diag.dismiss();
                }
              }

            }.start();
          }
        }
      });

      ptzDialog.findViewById(R.id.btnCancelPtzSetting).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ptzDialog != null && ptzDialog.isShowing()) {
            ptzDialog.dismiss();
          }
        }
      });

      ptzDialog.show();
    }
  };

  private View.OnClickListener videoToggleListener = new View.OnClickListener() {

    // A selected button stops the video and sets bVideoTurnOff. A deselected button clears the
    // flag and restarts the video.
    public void onClick(View v) {
      v.setSelected(!v.isSelected());
      bVideoButtonSelected = v.isSelected();
      if (v.isSelected()) {

        if (p2pDevice != null) {
          bVideoTurnOff = true;
          p2pDevice.stopVideo();
        }
      } else {

        if (p2pDevice != null) {
          bVideoTurnOff = false;
          p2pDevice.startVideo();
        }

      }
    }
  };

  private View.OnClickListener snapshotListener = new View.OnClickListener() {
    public void onClick(View v) {
      // Saves the current frame as a JPEG under snapshot in the external storage root, then asks
      // the media scanner to index the file.
      if (isSdCardMounted()) {
        final String SDCARD_ROOT = Environment
          .getExternalStorageDirectory().getAbsolutePath();
        String strDirName = SDCARD_ROOT + "/snapshot";
        File dirFile = new File(strDirName);
        // mkdir creates only the last directory level, and its result is only logged. A failed
        // mkdir therefore shows up later as a failed save and the failure toast.
        if (!dirFile.exists()) {
          try {
            boolean isMakeSuccess = dirFile.mkdir();
            Log.d(TAG, "isMakeSuccess: " + isMakeSuccess);
          } catch (SecurityException se) {
            se.printStackTrace();
            return;
          }

        }

        String strPicPath = dirFile.getAbsoluteFile().getPath();
        Log.d(TAG, "strPicPath: " + strPicPath);

        String filename;

        // 儲存圖片
        filename = strPicPath + "/" + createSnapshotFileName();
        Bitmap bitmap = null;
        // The frame source follows the renderer chosen in registerListeners: the spherical player,
        // the hardware-decoded texture view, or the GL view's last frame.
        if (mUseFishEyeLens) {
          if (mSphericalVideoPlayer != null) {
            bitmap = mSphericalVideoPlayer.getBitmap();
          }
        } else if (HwH264Decoder.isUseHardwareDecoer()) {
          if (mHwDecodeLiveView != null) {
            bitmap = mHwDecodeLiveView.getBitmap();
          }
        } else {
          if (glLiveView != null) {
            bitmap = glLiveView.getLastFrame();
          }
        }

        // A missing bitmap and a failed write both lead to the same failure toast.
        if (bitmap != null && saveBitmap(filename, bitmap)) {
          MediaScannerConnection.scanFile(ActivityLiveView.this,
            new String[]{filename}, null,
            new MediaScannerConnection.OnScanCompletedListener() {
              public void onScanCompleted(String path,
                                          Uri uri) {

              }
            });
          ToastHelper.showToast(ActivityLiveView.this, getString(R.string.tips_snapshot1));
        } else {
          ToastHelper.showToast(ActivityLiveView.this, getString(R.string.tips_snapshot0));
        }

      } else {
        ToastHelper.showToast(ActivityLiveView.this, getString(R.string.tips_save1));
      }
    }
  };

  private View.OnClickListener soundToggleListener = new View.OnClickListener() {
    public void onClick(View v) {
      // bSoundOn flips first, so the icon and setSound agree. Audio start and stop run on new
      // threads, which keeps those device calls off the UI thread.
      if (p2pDevice == null) return;
      bSoundOn = !bSoundOn;
      if (p2pDevice != null) {
        p2pDevice.setSound(bSoundOn);
      }
      if (bSoundOn) {
        btnSound.setImageResource(R.drawable.btn_selor_sound_on);

        if (p2pDevice != null) {
          new Thread(new Runnable() {
            public void run() {
              p2pDevice.startAudio();
            }

          }).start();
        }

      } else {
        btnSound.setImageResource(R.drawable.btn_selor_sound_off);
        if (p2pDevice != null) {
          new Thread(new Runnable() {
            public void run() {
              p2pDevice.stopAudio();
            }

          }).start();
        }
      }
    }
  };

  private View.OnClickListener recordListener = new View.OnClickListener() {
    public void onClick(View v) {

      // A device that reports zero SD capacity is refused before the recording status is even
      // checked.
      if (p2pDevice == null) return;
      if (p2pDevice != null) {
        if (p2pDevice.getDeviceInfo().getTotalSDCardCapacity() <= 0) {
          ToastHelper.showToast(ActivityLiveView.this, getText(R.string.tips_format_no_sdcard).toString());
          return;
        }
      }
      if (sdcard_recording_flag == P2PDev.SD_CARD_STATUS_RECORDING) {

        ToastHelper.showToast(ActivityLiveView.this, getText(R.string.tips_sdcard_recording).toString());

      } else if (sdcard_recording_flag == P2PDev.SD_CARD_STATUS_FORMATING) {

        ToastHelper.showToast(ActivityLiveView.this, getText(R.string.tips_sdcard_formating).toString());

      } else if (sdcard_recording_flag == P2PDev.SD_CARD_STATUS_NO_CARD) // 沒有sd卡
      {

        ToastHelper.showToast(ActivityLiveView.this,
          getText(R.string.tips_format_no_sdcard).toString());

      } else if (sdcard_recording_flag == P2PDev.SD_CARD_STATUS_FAULT) {

        ToastHelper.showToast(ActivityLiveView.this, getText(R.string.evttype_sd_fault).toString());
        return;

      } else {
        // The request goes out only for an available or unlisted status. The resulting recording
        // state comes back later through STATUS_INFO_REMOTE_RECORDING.
        if (p2pDevice != null) {
          p2pDevice.manualRecord();
        }
      }
    }
  };

  private View.OnClickListener ptzPopupListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Remembered so that the second-level preset menus in setupPtzMenu open anchored to the same
      // button.
      lastPtzView = view;
      mPtzPopupMenu.show(view);
      mPtzPopupMenu.setAnimStyle(4);
    }
  };

  private View.OnClickListener intercomToggleListener = new View.OnClickListener() {
    public void onClick(View v) {
      // Used on bi-directional devices, where each click toggles talking. Starting also reopens
      // the volume panel as last saved; stopping hides it.
      bIntercommStartByTouch = !bIntercommStartByTouch;
      if (bIntercommStartByTouch) {
        btnIntercommBig.setSelected(true);
        if (p2pDevice != null) {
          new Thread(new Runnable() {
            public void run() {
              p2pDevice.startIntercom();
            }

          }).start();
        }
        setTalkingVolumeMode(m_bTalkingVolumeSwitch);

      } else {
        btnIntercommBig.setSelected(false);
        if (p2pDevice != null) {
          new Thread(new Runnable() {
            public void run() {
              p2pDevice.stopIntercom(true);
            }

          }).start();
        }
        setTalkingVolumeVisibility(false, false);
      }
    }
  };

  private View.OnTouchListener intercomTouchListener = new View.OnTouchListener() {

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public boolean onTouch(View v, MotionEvent event) {
      // Push-to-talk: pressing starts the intercom and releasing stops it, each on its own thread.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (p2pDevice != null) {

          // Pins the current orientation while the button is held, so the screen does not rotate
          // mid-press. ACTION_UP releases the pin.
          if (!isPortraitMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }

          // RVDP devices show the talk state on the big button; other devices show it with
          // usingIntercomIcon.
          if (p2pDevice.getParam().isRVDP()) {
            btnIntercommBig.setSelected(true);
          } else {
            usingIntercomIcon.setVisibility(View.VISIBLE);
          }
          new Thread(() -> {
            p2pDevice.startIntercom();
          }).start();
        }

      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        if (p2pDevice != null) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

          if (p2pDevice.getParam().isRVDP()) {
            btnIntercommBig.setSelected(false);
          } else {
            usingIntercomIcon.setVisibility(View.INVISIBLE);
          }

          new Thread(() -> {
            p2pDevice.stopIntercom(true);
          }).start();
        }
      }
      // Returning false leaves the event unconsumed, so the view's own press handling still runs.
      return false;
    }

  };

  private View.OnClickListener speakerToggleListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      // Selected means audio goes to the receiver. The PhoneReceiverManager callback in
      // startLiveStream keeps the selection in step when the route changes by other means.
      btnSpeaker.setSelected(!btnSpeaker.isSelected());
      if (btnSpeaker.isSelected()){
        mAudioPhoneMgr.setAudioOutputState(PhoneReceiverManager.AUDIO_OUTPUT_RECEIVER);
      } else{
        mAudioPhoneMgr.setAudioOutputState(PhoneReceiverManager.AUDIO_OUTPUT_SPEAKER);
      }
    }
  };

  private View.OnClickListener doorLockListener = new View.OnClickListener() {
    // Builds the 24-byte gate-door request. Byte 0 selects lock 1 or 2, and bytes 8 to 23 hold the
    // admin password, zero-padded and cut to 16 bytes. For example, a 20-byte password keeps its
    // first 16 bytes, while a 4-byte one fills bytes 8 to 11.
    private void sendDoorLockCommand(byte[] adminPassword, int nDoorLockId) {

      byte[] tmp = new byte[16];
      byte[] data = new byte[24];
      Arrays.fill(tmp, (byte) 0);
      Arrays.fill(data, (byte) 0);

      switch (nDoorLockId) {
        case R.id.btnDoorLock1:
          data[0] = 0x01;
          pendingDoorLockId = nDoorLockId;
          break;
        case R.id.btnDoorLock2:
          data[0] = 0x02;
          pendingDoorLockId = nDoorLockId;
          break;
        // An unknown button id clears pendingDoorLockId and sends nothing.
        default:
          pendingDoorLockId = 0;
          return;
      }

      // the password (at most 16 bytes) is placed at offset 8
      int length = (adminPassword.length > tmp.length) ? tmp.length
        : adminPassword.length;
      System.arraycopy(adminPassword, 0, tmp, 0, length);
      System.arraycopy(tmp, 0, data, 8, length);

      if (p2pDevice != null) {
        p2pDevice.sendIOCtrl_outer(ControlType.SET_RVDP_GATE_DOOR_REQ, data, 24);
      }
    }

    @Override
    public void onClick(View v) {
      // When auto-login is configured and active, the stored password is used without asking.
      // Otherwise the password dialog asks for it and can save it.
      boolean useHarcodeAdminPw = getResources().getBoolean(R.bool.support_auto_login);
      boolean autoLoginStatus = liveViewHelper.getFlagAutoLoginStatus();
      final int doorLockId = v.getId();
      if (useHarcodeAdminPw && autoLoginStatus) {

        sendDoorLockCommand(liveViewHelper.getAdminPassword().getBytes(), doorLockId);

      } else {

        showAdminPasswordDialog(useHarcodeAdminPw, (pw, remember) -> {
          if (remember) {
            liveViewHelper.setAdminPassword(true, pw);
          }
          sendDoorLockCommand(pw.getBytes(), doorLockId);
        });
      }
    }
  };

  private View.OnClickListener mWkLightSettingListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Log.d(TAG, "WkLightSettingClick, mWkLightResp is null?" + (mWkLightResp == null));
      // The dialog needs the device's WK settings, which arrive with GET_WK_LIGHTING_SETTING_RESP.
      // Before that reply the click does nothing.
      if(mWkLightResp == null) return;
      WkLightSettingDialog mWakeUpDialog = new WkLightSettingDialog(ActivityLiveView.this, android.R.style.Theme);
      mWakeUpDialog.setLightingSetting(mWkLightResp);
      Log.d(TAG, "Get WK light, mode=" + mWkLightResp.getMode() + " time="
        + mWkLightResp.getTime_hour() +":"+mWkLightResp.getTime_minute()+":"+mWkLightResp.getTime_sec()
        + " color="+mWkLightResp.getColorTemp()
        + " lux="+mWkLightResp.getLux() + " sensitivity="+mWkLightResp.getSensitivity()
        + " dimmer="+mWkLightResp.getDimmer());

      mWakeUpDialog.setOnSettingChangeListener(new WkLightSettingDialog.OnSettingChangeListener() {
        @Override
        public void onSettingChanged(Ex_IOCTRL_LIGHTING_SETTING resp) {
          // Keeps the local copy in step, sends the new bytes, and maps the dimmer back to arc
          // steps. For example, dimmer 50 gives progress 4.
          mWkLightResp.setData(resp.getBytes());
          Log.d(TAG, "Set WK light, mode=" + resp.getMode() + " time="
            + resp.getTime_hour() +":"+resp.getTime_minute()+":"+resp.getTime_sec()
            + " color="+resp.getColorTemp()
            + " lux="+resp.getLux() + " sensitivity="+resp.getSensitivity()
            + " dimmer="+resp.getDimmer());
          p2pDevice.sendIOCtrl_WkLightingSetting(resp.getBytes());
          mSeekArc.setProgress((resp.getDimmer() / 10) - 1);
          updateLightingDrawable(resp.getMode(), resp.getDimmer());
        }
      });
      mWakeUpDialog.showDialog();
    }
  };

  private View.OnClickListener lightToggleListener = new View.OnClickListener() {
    public void onClick(View v) {
      // The icon is not changed here. updateLightSwitchIcon runs only when EXTERN_GPIO_CTRL_RESP
      // reports the light status.
      bLightTurnOn = !bLightTurnOn;
      p2pDevice.sendIOCtrl_LightControl(bLightTurnOn);
    }
  };

  private View.OnClickListener cameraSwitchListener = new View.OnClickListener() {
    public void onClick(View v) {

      // Steps to the next hub channel and wraps around; with 2 channels, index 1 goes to 0.
      // noFrameView stays up and a progress dialog blocks input, and both the switching flag and
      // the dialog are cleared after 5 s whether or not frames arrive.
      if (p2pDevice == null) return;

      bIsSwitchingCamera = true;
      noFrameView.setVisibility(View.VISIBLE);
      mCamIndex += 1;

      int cameraCount = p2pDevice.mParam.getCameraChannelList().length;
      if(mCamIndex == cameraCount ) {
        mCamIndex = 0;
      }
      p2pDevice.sendIOCtrl_chgCamIndex(mCamIndex, bSoundOn);
      liveViewHelper.getRemoteCameraBatteryInfo(mCamIndex, false);
      updateVideoSwitchIcon(mCamIndex);
      setSessionInfoVisible(false);
      dismissPendingDialog();
      dismissLoadingDialog();

      String str = "CH" + (mCamIndex + 1) + " " + getString(R.string.info_connecting);

      proDialog = ProgressDialog.show(ActivityLiveView.this, str, getString(R.string.tips_waiting), true);
      proDialog.setCancelable(false);
      new Handler().postDelayed(()->{
                  bIsSwitchingCamera = false;
                  dismissLoadingDialog();
            }, 5000);
      Log.d(TAG,
              "btnCameraSwitchOnClickListener onClick: camIndex = " + mCamIndex
                      + " bSoundOn = " + bSoundOn);
    }
  };

  private View.OnClickListener backListener = new View.OnClickListener() {

    public void onClick(View v) {
      onBackPressed();
    }

  };

  private View.OnClickListener instantAlarmListener = new View.OnClickListener() {

    public void onClick(View v) {
      if (p2pDevice != null) {
        p2pDevice
          .sendIOCtrl_fetchInstantAlarmStatus();
      }
    }

  };

  /**
   * Cycles the lamp mode, then resends the current arc brightness through setLightingBrightness.
   * That call sends the whole settings object, so the changed mode goes out too and the drawable
   * refreshes.
   */
  private View.OnClickListener lightingControlListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if(isWkLightControllable()) {
        mWkLightResp.changeToNextMode();
      } else {
        mLighting.changeToNextMode();
      }
      setLightingBrightness(mSeekArc.getProgress());
    }
  };

  /**
   * Dragging only redraws; the override onStopTrackingTouch sends the brightness.
   */
  private SeekArc.OnSeekArcChangeListener mSeekArcListener = new SeekArc.OnSeekArcChangeListener() {
    @Override
    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
      updateLightingLevel(progress);
    }

    @Override
    public void onStopTrackingTouch(SeekArc seekArc) {
      setLightingBrightness(seekArc.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekArc seekArc) {

    }
  };

  /**
   * Toggles the debug session info and refreshes it at once. Returning true keeps the short-click
   * counter from also counting this press.
   */
  private View.OnLongClickListener sessionInfoLongClickListener = new View.OnLongClickListener() {
    public boolean onLongClick(View v) {

      AppState.enabled = (AppState.enabled ? false : true);
      updateSessionInfo();
      return true;
    }

  };

  /**
   * Ten taps toggle the same debug flag without refreshing; the next timer tick shows the change.
   */
  private View.OnClickListener clickCounterListener = new View.OnClickListener() {

    public void onClick(View v) {
      clickCount += 1;
      if (clickCount == 10) {
        clickCount = 0;
        AppState.enabled = (AppState.enabled ? false : true);
      }
    }
  };

  /**
   * Created while the activity is being constructed, so it runs on the main looper. Every device
   * callback in this class posts here, and each case updates the views. Payload bytes travel in
   * the bundle under the key data.
   */
  private Handler msgHandler = new Handler(new Handler.Callback() {
    public boolean handleMessage(Message msg) {
      byte[] data = null;

      if (msg.getData() != null)
        data = msg.getData().getByteArray("data");

      switch (msg.what) {

        case 1:
          // decode surface of the spherical player is ready
          p2pDevice.setSurface(mSphericalVideoPlayer.getVideoDecodeSurface());
          return true;

        // Device info decides the follow-up requests: lock-mode devices get a doorbell
        // switch-status request, and hub cameras get a camera-list request.
        case ControlType.GET_DEVINFO_RESP:
          if (p2pDevice.getParam().isSupportLockMode()) {
            requestDoorbellSetting();
          }
          if (p2pDevice.getParam().isCameraHub() && mHubCameraHelper != null) {
            mHubCameraHelper.getHubCameraList();
          }
          return true;

        case P2PDev.OM_SHOW_DEVICE_VIDEO:
          if (p2pDevice != null && p2pDevice.getParam().isSupportRecordManually()) {
            btnRecord.setEnabled(true);
          }
          // The GL view is shown only for software decoding; registerListeners manages the other
          // renderers.
          if (!HwH264Decoder.isUseHardwareDecoer()) {
            glLiveView.setVisibility(View.VISIBLE);
          }
          return true;

        case P2PDev.OM_SHOW_OFFLINE_PIC:
          if (!bVideoTurnOff) {
            isOffline();
          }
          updateConnectionStatus(msg.what);
          return true;

        // data[0] is the direction code 1 to 4, which showDirectionArrow maps to an arrow.
        case ControlType.PTZ_COMMAND:
          mPtzDirection = data[0];
          showDirectionArrow();
          return true;

        case ControlType.EVENT_NOTIFY:
          if (data != null) {
            // An activated alarm shows an alarm or release toast. Otherwise, event type 176 for
            // the hub camera on screen refreshes the status image from that camera's model.
            if (mInstantAlarm == null) {
              mInstantAlarm = new Ex_IOCTRL_InstantAlarm();
            }
            mInstantAlarm.setData_BeNotified(data);

            if (mInstantAlarm.isActivated()) {
              if (mInstantAlarm.isAlarming()) {
                ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtInstantAlarm));
              } else {
                ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtReleaseAlarm));
              }
            } else if ((mInstantAlarm.getEventType() == 176) &&
              p2pDevice.getParam().isCameraHub() &&
              (mCamIndex == mInstantAlarm.getCamIndex()) &&
              (mHubCameraHelper != null)) {
              try {
                String deviceModel = mHubCameraHelper.getCameraDeviceInfo(mCamIndex).getDeviceModel();
                showStatusImage(deviceModel);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
          return true;

        case ControlType.GET_ONET_DEVINFO_RESP:
          // The reply needs at least 32 bytes. With 3 or more active users the stream is stopped,
          // and a dialog closes the activity on OK.
          if (data != null && data.length >= 32
            && new Ex_IOCTRLGetOnetDevInfoResp(data, 0).getUser_active() >= 3) {
            stopAVSession(p2pDevice);
            dialog = new CustomDialog(ActivityLiveView.this);
            dialog.setContent(getText(R.string.tips_connection_full));
            dialog.setRightButton(
              getText(R.string.btn_ok), new View.OnClickListener() {

                public void onClick(View v) {
                  finish();
                }

              });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show2();
          }
          return true;

        // data[2] is the result: 0 means rejected and 1 means granted. On rejection the auto-login
        // state is reinitialised and the pending lock button is clicked again, so doorLockListener
        // runs once more with that state.
        case ControlType.SET_RVDP_GATE_DOOR_RESP:
          if (data[2] == 0) {
            liveViewHelper.initAutoLoginParameters();
            if (pendingDoorLockId == btnDoorLock1.getId()) {
              btnDoorLock1.performClick();
            } else if (pendingDoorLockId == btnDoorLock2.getId()) {
              btnDoorLock2.performClick();
            }
            Toast.makeText(ActivityLiveView.this,
              R.string.toast_rvdp_door_lock_action_rejected, Toast.LENGTH_SHORT).show();
            return true;
          }
          if (data[2] == 1) {
            Toast.makeText(ActivityLiveView.this,
              R.string.toast_rvdp_door_lock_action_granted, Toast.LENGTH_SHORT).show();
          }
          return true;

        case ControlType.GET_RVDP_SWITCH_STATUS_RESP:
          updateLockStatus(data);
          return true;

        case ControlType.GET_RF_DEVICE_LIST_RESP:
          if (data != null) {
            Ex_IOCTRLSensorSetup esc = new Ex_IOCTRLSensorSetup();
            // Replaces any earlier list; the preset dialog reads the new one the next time it
            // opens.
            sensorList = esc.getStoredPositionList(data);
            Log.d(TAG, "GET_RF_DEVICE_LIST_RESP:, data length:"
                + data.length + " list size:"
                + sensorList.size());
          }
          return true;

        // If the helper finds the reply authorised, the local arm state flips and the icon
        // follows. Otherwise the auto-login state is reset and the arm icon is clicked again, so
        // adminPasswordListener runs once more.
        case ControlType.SET_ARM_RESP:
          if (data != null) {
            liveViewHelper.setArmSettingStatus(data);
            if (liveViewHelper.isPasswordAuthorized()) {
              bIsArmed = !bIsArmed;
              updateArmIcon(bIsArmed, false);
              dismissPendingDialog();
              return true;
            }
            liveViewHelper.initAutoLoginParameters();
            ToastHelper.showToast(ActivityLiveView.this, getText(R.string.toast_wrong_admin_passwd).toString());
            imageViewArmLiveView.performClick();
          }
          return true;

        // Shows the arm row and takes the device's arm state only when the arm function is
        // configured for this build and device.
        case ControlType.GET_ARM_RESP:
          Log.d(TAG, "GET_ARM_RESP, data:" + data);
          if (data != null && isArmFunctionSupported()) {
            Ex_IOCTRL_ArmSetting armSetting = new Ex_IOCTRL_ArmSetting();
            armSetting.setData(data);
            linoutArmDisarm.setVisibility(View.VISIBLE);
            bIsArmed = armSetting.isArmEnable();
            updateArmIcon(bIsArmed, false);
          }
          return true;

        case ControlType.EXTERN_GPIO_CTRL_RESP:
          mLightResp.setData(data);
          if (data != null) {
            bLightTurnOn = (mLightResp.getLightStatus() == 1) ? true
              : false;
            updateLightSwitchIcon();
            DebugName.Debug(DebugName.LIGHT_SWITCH,
              "EXTERN_GPIO_CTRL_RESP",
              "ActivityLiveView bLightTurnOn ="
                + bLightTurnOn);
          }
          return true;

        case ControlType.GET_LIGHTING_SETTING_RESP:
          if (data != null) {
            // Both the vertical bar and the arc receive the raw brightness. The vertical bar's
            // listener also copies its progress to the arc.
            mLighting.setData(data);
            final int level = mLighting.getBrightness();
            if (mVSeekbar != null) {
              mVSeekbar.setProgress(level);
            }

            if (mSeekArc != null) {
              mSeekArc.setProgress(level);
            }
            updateLightingDrawable(mLighting.getStatus(), level);
          }
          return true;

        case ControlType.SIREN_GET_STATUS_RESP:
          if (data != null && mInstantAlarm != null) {
            mInstantAlarm.setData(data);
            if (mInstantAlarm.isAlarming()) {
              p2pDevice
                .sendIOCtrl_InstantAlarm(mInstantAlarm
                  .setStop());
              ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtReleaseAlarm));
            } else {
              p2pDevice
                .sendIOCtrl_InstantAlarm(mInstantAlarm
                  .setStart());
              ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtInstantAlarm));
            }
          }
          return true;

        case ControlType.GET_WK_LIGHTING_SETTING_RESP:
          if (data != null) {
            // A new object is built for each reply. Dimmer 10 to 100 maps to arc steps 0 to 9; for
            // example, 70 gives 6.
            mWkLightResp = new Ex_IOCTRL_LIGHTING_SETTING();
            mWkLightResp.setData(data);
            int level = mWkLightResp.getDimmer();
            if (mSeekArc != null) {
              mSeekArc.setProgress(level / 10 - 1);
            }
            updateLightingDrawable(mWkLightResp.getMode(), level);
          }
          return true;

        // Hubs first need their camera list, whose callback starts AV; other devices start AV now.
        // Controllers are rebuilt on every connect, so their requests go to the new session.
        case P2PDev.CONN_INFO_CONNECTED:
          if (p2pDevice.mParam.isCameraHub()) {
            if (mHubCameraHelper != null) {
              mHubCameraHelper.getHubCameraList();
            }
          } else {
            startAV();
          }
          initDeviceControllers();
          updateConnectionStatus(msg.what);
          return true;

        case P2PDev.CONN_INFO_SESSION_TIMEOUT:
          showStatusImage("NO-FRAME");
          return true;

        case P2PDev.CONN_INFO_NO_NETWORK:
          txvConnectStatus.setText(getText(R.string.tips_no_network));
          updateConnectionStatus(msg.what);
          return true;

        case P2PDev.CONN_INFO_CONNECT_WRONG_DID:
          txvConnectStatus.setText(getText(R.string.info_connect_wrong_did));
          updateConnectionStatus(msg.what);
          return true;

        case P2PDev.CONN_INFO_CONNECT_WRONG_PWD: {
          String wrongPwdTip = getString(R.string.info_connect_wrong_pwd);
          txvConnectStatus.setText(wrongPwdTip);
          if (p2pDevice.getParam().isRVDP()) {
            Toast.makeText(ActivityLiveView.this, wrongPwdTip, Toast.LENGTH_LONG).show();
          }
          updateConnectionStatus(msg.what);
          return true;
        }

        case P2PDev.CONN_INFO_CONNECT_FAIL:
          txvConnectStatus.setText(R.string.info_session_closed);
          updateConnectionStatus(msg.what);
          return true;

        case P2PDev.CONN_INFO_SESSION_CLOSED: {
          // msg.obj carries the device whose session closed. A touch-started intercom on that
          // device is stopped off the UI thread, and the button is deselected.
          final P2PDev dev = (P2PDev) msg.obj;
          if (bIntercommStartByTouch) {
            if (dev != null) {
              new Thread(() -> dev.stopIntercom(false)).start();
            }
            bIntercommStartByTouch = false;
            btnIntercommBig.setSelected(false);
          }
          updateConnectionStatus(msg.what);
          return true;
        }

        // arg1 is the viewer count and arg2 the connection mode, which updateConnectionStatus
        // compares with CONN_MODE_P2P and CONN_MODE_RLY.
        case P2PDev.STATUS_INFO_AV_ONLINENUM:
          mSessionCount = msg.arg1;
          mConnType = msg.arg2;

          updateResolutionLabel();
          updateSessionInfo();
          updateConnectionStatus(msg.what);
          return true;

        case P2PDev.STATUS_INFO_AV_RESOLUTION:
          // arg1 and arg2 are the width and height, and a zero height is ignored. A size above
          // 640x480 arms the low-bandwidth check again: 1280x720 does, 640x480 does not.
          if (msg.arg1 != 0) {
            if (msg.arg2 == 0) {
              return true;
            }
            if (msg.arg1 > 640 && msg.arg2 > 480) {
              bLowBandwidthChecked = false;
            }
            mVideoWidth = msg.arg1;
            mVideoHeight = msg.arg2;
            updateResolutionLabel();
          }
          return true;

        case P2PDev.STATUS_INFO_CAM_INDEX_FROM_DEV:
          // Follows a camera-index change reported by the device. setSelection fires the spinner
          // listener, which sends sendIOCtrl_chgCamIndex for that index.
          if (spnCameraIndex != null && spnCameraIndex.getSelectedItemPosition() != msg.arg2) {
            spnCameraIndex.setSelection(msg.arg2);
          }
          return true;

        case P2PDev.STATUS_INFO_REMOTE_RECORDING: {
          sdcard_recording_flag = msg.arg2;
          if (linoutRecordingNow == null) {
            return true;
          }

          // The recording badge shows while recording. Devices without record-now support also
          // need an SD capacity above 0 for it to show.
          if (sdcard_recording_flag == P2PDev.SD_CARD_STATUS_AVAILABLE) {
            linoutRecordingNow.setVisibility(View.INVISIBLE);
          } else if (sdcard_recording_flag == P2PDev.SD_CARD_STATUS_RECORDING) {

            if (p2pDevice != null) {
              if (!p2pDevice.getParam().isSupportRecordNow()) {
                if (p2pDevice.getDeviceInfo().getTotalSDCardCapacity() > 0) {
                  linoutRecordingNow.setVisibility(View.VISIBLE);
                } else {
                  linoutRecordingNow.setVisibility(View.INVISIBLE);
                }
              } else {
                linoutRecordingNow.setVisibility(View.VISIBLE);
              }
            }
          } else {
            linoutRecordingNow.setVisibility(View.INVISIBLE);
          }
          return true;
        }

        case P2PDev.STATUS_INFO_GET_FRAME:
          // Each frame hides the loading spinner, and hides noFrameView too unless a camera switch
          // is running. It then counts toward the frame rate.
          if (!bIsSwitchingCamera) {
            noFrameView.setVisibility(View.GONE);
          }
          loadingPb.setVisibility(View.GONE);

          incrementFrameCount();
          return true;

        default:
          return true;
      }
    }
  });

  /**
   * Sends the opposite of bIsArmed with the stored or the entered admin password; the result comes
   * back as SET_ARM_RESP. After a password comes from the dialog, the arm status is fetched again.
   */
  private View.OnClickListener adminPasswordListener = new View.OnClickListener() {
    public void onClick(View v) {
      boolean useHarcodeAdminPw = getResources().getBoolean(R.bool.support_auto_login);
      boolean autoLoginStatus = liveViewHelper.getFlagAutoLoginStatus();
      if (useHarcodeAdminPw && autoLoginStatus) {

        changeArmSetting(liveViewHelper.getAdminPassword());

      } else {

        showAdminPasswordDialog(useHarcodeAdminPw, (pw, remember) -> {
          if (remember) {
            liveViewHelper.setAdminPassword(true, pw);
          }
          changeArmSetting(pw);
          initSecurityState();
        });
      }
    }
  };

  /**
   * Sends an 8-byte GET_RVDP_SWITCH_STATUS_REQ filled with zero bytes. The reply goes to
   * updateLockStatus.
   */
  private void requestDoorbellSetting() {
    if (p2pDevice != null) {
      byte[] data = new byte[8];
      Arrays.fill(data, (byte) 0x00);
      p2pDevice.sendIOCtrl_outer(ControlType.GET_RVDP_SWITCH_STATUS_REQ, data, 8);
    }
  }

  /**
   * Closes any pending custom dialog first, then puts the new progress dialog in proDialog.
   * Callers schedule dismissLoadingDialog themselves.
   */
  private void showLoadingDialog() {
    dismissPendingDialog();
    proDialog = ProgressDialog.show(this, getString(R.string.btn_load),
      getString(R.string.btn_load) + "...", true);
  }

  /**
   * Inverse of setIntercomVolume: gain 2.0 gives 0, 3.5 gives 50 and 5.0 gives 100.
   */
  private int volumeToProgress(float volumeValue){
    Log.v("hsc", "volumeValue = " + volumeValue);
    int progress = (int)((volumeValue - 2) * 100 / 3);
    return progress;
  }

  /**
   * Called with false from initViews and on every status from updateConnectionStatus. The WK light
   * button also needs module support to be enabled.
   */
  private void setControlsEnabled(boolean bEnable) {
    btnSnapshot.setEnabled(bEnable);
    btnSound.setEnabled(bEnable);
    btnRecord.setEnabled(bEnable);
    btnPtz.setEnabled(bEnable);
    btnLightSwitch.setEnabled(bEnable);
    btnWkLightSetting.setEnabled(bEnable && p2pDevice.mParam.isSupportWkLightModule());
    btnIntercomm.setEnabled(bEnable);
    btnDoorLock1.setEnabled(bEnable);
    btnDoorLock2.setEnabled(bEnable);
    videoButton.setEnabled(bEnable);
    btnIntercommBig.setEnabled(bEnable);
    spnCameraIndex.setEnabled(bEnable);
    btnSpeaker.setEnabled(bEnable);
  }

  /**
   * Reads the saved switch for this device's id and closes the helper straight after.
   */
  private boolean loadTalkingVolumeSwitch() {
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    boolean bTalkingVolumeSwitch = dbHelper.queryTalkingVolumeSwitch(p2pDevice
      .getDev_id1());
    dbHelper.close();
    return bTalkingVolumeSwitch;
  }

  private void updateLightSwitchIcon() {
    if (bLightTurnOn) {
      btnLightSwitch.setImageResource(R.drawable.btn_lighton_liveview);
    } else {
      btnLightSwitch.setImageResource(R.drawable.btn_lightoff_liveview);
    }
  }

  /**
   * A stored 1.0 is read as 2.0, the bottom of the 2.0 to 5.0 range that the seek bar covers.
   */
  private float loadIntercomAmp() {
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    float amp = dbHelper.queryIntercomAmp(p2pDevice.getDev_id1());
    dbHelper.close();
    return amp == 1.0f ? 2.0f : amp;
  }

  /**
   * value is the arc or bar progress. For WK lamps it becomes dimmer (value+1)*10, so 0 to 9 gives
   * 10 to 100; other lamps take value as the brightness directly. Nothing is sent or redrawn
   * without a device.
   */
  private void setLightingBrightness(int value) {
    if (p2pDevice != null) {
      if(isWkLightControllable()) {
        mWkLightResp.setDimmer((value + 1) * 10);
        p2pDevice.sendIOCtrl_WkLightingSetting(mWkLightResp.getBytes());
      } else {
        mLighting.setBrightness(value);
        p2pDevice.sendIOCtrl_LightingControl(mLighting.getBytes());
      }
      updateLightingLevel(value);
    }
  }

  /**
   * Redraws only, using the same mapping as setLightingBrightness but without sending anything.
   */
  private void updateLightingLevel(int level) {
    if(isWkLightControllable()) {
      updateLightingDrawable(mWkLightResp.getMode(), (level + 1) * 10);
    } else {
      updateLightingDrawable(mLighting.getStatus(), level);
    }
  }

  /**
   * Human-readable size with one decimal: 1000-based with k/M prefixes when si is set, 1024-based
   * with Ki/Mi otherwise. Values below the unit print as plain bytes, for example 999 B.
   */
  public static String formatBytes(long bytes, boolean si) {
    int unit = si ? 1000 : 1024;
    if (bytes < unit) return bytes + " B";
    // exp is the largest power of unit that fits. For example, 1500 with si gives exp 1, so 1.5
    // kB; 3000000 gives exp 2, so 3.0 MB.
    int exp = (int) (Math.log(bytes) / Math.log(unit));
    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
    return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
  }

  /**
   * Draws the lamp state: status 3 and unlisted statuses show a level, 2 shows auto and 0 shows
   * off. Levels outside 0 to 100 draw nothing.
   */
  private void updateLightingDrawable(int status, int level) {
    DebugName.Debug(DebugName.LIGHTING, "updateLightingDrawable", TAG, "getStatus="+mLighting.getStatus()+" level="+level);
    if (mWaveProgressView != null && level >= 0 && level <= 100) {
      if(status == 3) {
        mWaveProgressView.setWaveBackground(ContextCompat.getDrawable(
          getApplicationContext(), R.drawable.bg_light_level));
        btnLightingController.setImageResource(R.drawable.light_power);
        mWaveProgressView.setWave(0.f, 30.f);
        mWaveProgressView.setWaveColor("#FFFFDF3F");
        // Status 3 shows the brightness with a floor of 5; for example, level 2 draws as 5.
        level = (level <= 5) ? 5 : level;
        mWaveProgressView.setCurrent(level, getString(R.string.light_status_dd));

      } else if (status == 2) {
        mWaveProgressView.setWaveBackground(ContextCompat.getDrawable(
          getApplicationContext(), R.drawable.bg_light_level));
        btnLightingController.setImageResource(R.drawable.light_a);
        mWaveProgressView.setWaveColor("#FFFF4019");
        mWaveProgressView.setWave(0.f, 30.f);
        mWaveProgressView.setTextStyle("#FFFF4019", 40);
        mWaveProgressView.setCurrent(100, getString(R.string.light_status_auto));

      } else if (status == 0) {
        mWaveProgressView.setWaveBackground(ContextCompat.getDrawable(
          getApplicationContext(), R.drawable.btn_light_line_off));
        btnLightingController.setImageResource(R.drawable.light_power_off);
        mWaveProgressView.setWaveColor("#FFFFDF3F");
        mWaveProgressView.setWave(0.f, 30.f);
        mWaveProgressView.setTextStyle("#FFFFFFFF", 40);
        mWaveProgressView.setCurrent(0, "");

      } else {
        mWaveProgressView.setWaveBackground(ContextCompat.getDrawable(
          getApplicationContext(), R.drawable.bg_light_level));
        btnLightingController.setImageResource(R.drawable.light_power);
        mWaveProgressView.setWave(0.f, 30.f);
        mWaveProgressView.setWaveColor("#FFFFDF3F");
        // Other statuses label the level as a percentage with the same floor: 42 shows 42%, and 3
        // shows 5%.
        level = (level > 5) ? level : 5;
        mWaveProgressView.setCurrent(level, ((level>5)?(level+"%") : "5%"));
      }

      // The controller row shows only in landscape with the function set enabled and a lamp that
      // supports both always-on and auto. Status 0 always hides it.
      if (status == 0) {
        findViewById(R.id.linoutLightController).setVisibility(View.GONE);
      } else if (!isPortraitMode() && getResources().getBoolean(R.bool.support_function_set_in_landscape)) {
        if (p2pDevice.mParam.isSupportLightOnAlways() && p2pDevice.mParam.isSupportLightOnAuto()) {
          findViewById(R.id.linoutLightController).setVisibility(View.VISIBLE);
        }
      } else {
        findViewById(R.id.linoutLightController).setVisibility(View.GONE);
      }

    }
  }

  /**
   * Marks the device as in live view, subscribes this activity to AV and IO-control callbacks, and
   * makes one renderer visible. That is the spherical player for fish-eye, otherwise the hardware
   * texture view or the GL view according to the global decoder flag.
   */
  private void registerListeners() {
    p2pDevice.setEnterLiveView(true);
    p2pDevice.regAVListener(this);
    p2pDevice.regRecvIOCtrlListener(this);

    if (mUseFishEyeLens) {
      // Fish-eye rendering needs the hardware decoder. The decoder surface is handed to the device
      // later, in message 1 of msgHandler.
      HwH264Decoder.setHardwareDecode(true);
      mSphericalVideoPlayer.setVisibility(View.VISIBLE);
      glLiveView.setVisibility(View.GONE);
      mHwDecodeLiveView.setVisibility(View.GONE);
    } else {

      mSphericalVideoPlayer.setVisibility(View.GONE);
      if (HwH264Decoder.isUseHardwareDecoer()) {
        glLiveView.setVisibility(View.GONE);
        mHwDecodeLiveView.setVisibility(View.VISIBLE);

        mHwDecodeLiveView
          .setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(
            mHwDecodeLiveView));
        mHwDecodeLiveView.attachCamera(p2pDevice, 0);
      } else {
        glLiveView.setVisibility(View.VISIBLE);
        glLiveView.attachCamera(p2pDevice, 0);
        mHwDecodeLiveView.setVisibility(View.GONE);
        mHwDecodeLiveView.setSurfaceTextureListener(null);
      }
    }
  }

  /**
   * Fills the debug text with net speed and FIFO sizes while AppState.enabled is set, and blanks
   * it otherwise.
   */
  private void updateSessionInfo() {
    String sessionInfo;

    if (AppState.enabled) {
      findViewById(R.id.linoutSessionInfoSet).setVisibility(View.VISIBLE);
      long mBandwidth = p2pDevice.getAvgReceiveAvDataBps();
      sessionInfo = "Net speed:" + formatBytes(mBandwidth, true);
      sessionInfo += "\nFIFO video:" + p2pDevice.getFifoVideo() + " audio:" + p2pDevice.getFifoAudio();

    } else {
      findViewById(R.id.linoutSessionInfoSet).setVisibility(View.INVISIBLE);
      sessionInfo = "";
    }
    txvSessionInfo2.setText(sessionInfo);

    // 更新連線狀態敘述
    if(p2pDevice.mParam.isCameraHub()){
      // Hub cameras rate Wi-Fi by frame rate: 10 fps gives level 1, 15 or more gives level 2, and
      // 5 or less gives level 0.
      if(mFrameRate > 5 && mFrameRate < 15){
        ivWiFiStrength.setImageLevel(1);
      }else if(mFrameRate >= 15){
        ivWiFiStrength.setImageLevel(2);
      }else{
        ivWiFiStrength.setImageLevel(0);
      }
      tvConnectStatus.setText(getText(mFrameRate > 0 ? R.string.live : R.string.tips_wifi_disconnect));
    }
  }

  /**
   * Loads the player parameters from a raw resource. Once the surface is available, it passes that
   * surface, its size and msgHandler to the player.
   */
  private void initSphericalPlayer() {
    InputStream stream = getApplicationContext().getResources()
      .openRawResource(R.raw.setting_single);
    try {
      mSphericalVideoPlayer.setParameter(stream);
    } catch (IOException e) {
      e.printStackTrace();
    }
    mSphericalVideoPlayer
      .setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(
          final SurfaceTexture surface, final int width, final int height) {
          mSphericalVideoPlayer.c0(surface, width, height,
            msgHandler);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
          mSphericalVideoPlayer.e0();
          return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
      });
    mSphericalVideoPlayer.setVisibility(View.VISIBLE);
    mSphericalVideoPlayer.setRatio(2);
  }

  /**
   * Only asks for the arm status; the reply updates the icon in the GET_ARM_RESP case.
   */
  private void initSecurityState() {
    Log.d(TAG, "initSecurityDisable isSupportSecurityDisable = "
      + p2pDevice.getParam().isSupportSecurityDisable()
      + "\n  customized support = "
      + getResources().getBoolean(R.bool.support_security_disable));
    liveViewHelper.getArmSettingStatus();
  }

  /**
   * Wires the close and open buttons to setTalkingVolumeMode and the seek bar to the gain. The
   * panel starts hidden.
   */
  private void initTalkingVolume() {
    Log.d(TAG, "initTalkingVolume");
    if (btnTalkingVolumeClose != null) {
      btnTalkingVolumeClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setTalkingVolumeMode(false);
        }
      });
    }

    SeekBar mSeekBarTalkingVolume = findViewById(R.id.seekBarTalkingVolume);
    if (mSeekBarTalkingVolume != null) {
      // The seek bar starts from the saved gain; for example, 3.5 gives 50. Each change is saved
      // and pushed to the device immediately.
      mSeekBarTalkingVolume.setProgress(volumeToProgress(mIntercomAmp));
      mSeekBarTalkingVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          setIntercomVolume(progress);
          if(p2pDevice!=null)
            p2pDevice.setIntercomAmp(mIntercomAmp);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
      });
    }

    if (btnTalkingVolumeOpen != null) {
      btnTalkingVolumeOpen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setTalkingVolumeMode(true);
        }
      });
    }

    setTalkingVolumeVisibility(false, false);
  }

  /**
   * Chooses the renderer flags before registerListeners reads them, and sets the default sound
   * state and the title.
   */
  private void initialSetup() {
    Log.d(TAG, "initialSetup(): ");
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    // Fish-eye needs device support and an Android version above Lollipop. Otherwise the hardware
    // decoder follows the key_liveview_hw_decode_switch preference.
    mUseFishEyeLens = p2pDevice.mParam.isSupportFishEyeLens()
      && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    // RVDP devices start with sound on, and updateDeviceViews shows the matching icon.
    bSoundOn = p2pDevice.getParam().isRVDP();

    if (mUseFishEyeLens) {
      initSphericalPlayer();
      HwH264Decoder.setHardwareDecode(true);
    } else {
      HwH264Decoder.setHardwareDecode(((MainApplication) getApplication())
        .getPreference("key_liveview_hw_decode_switch").equals("value_on"));
    }

    txvTitle.setText(String.format("%s(%s)", getText(
      R.string.app_name).toString(), getText(R.string.liveview_type_realav).toString()));
  }

  /**
   * Rebuilds the IO-control helpers for the current session, sets the feature views, and sends the
   * setting requests whose replies msgHandler handles.
   */
  private void initDeviceControllers() {
    mLightResp = new Ex_IOCTRLLightSwitch(p2pDevice);
    m_ptaction = new EX_IOCTRL_PTAction(p2pDevice);
    mLighting = new Ex_IOCTRL_LIGHTING(p2pDevice);

    if (p2pDevice.getParam().isSupportLightSwitch()) {
      mLightResp.sendIOCtrl_fetchLightSetting();
    }

    // Long-click centring is enabled only when the build allows it and the device supports
    // multi-HD.
    if (getResources().getBoolean(R.bool.support_long_click_to_center) && p2pDevice.getParam().isSupportMultiHD()) {
      glLiveView.setLongClickToCenterEnable(true);
      mHwDecodeLiveView.setLongClickToCenterEnable(true);
    } else {
      glLiveView.setLongClickToCenterEnable(false);
      mHwDecodeLiveView.setLongClickToCenterEnable(false);
    }

    // The light controller appears for lamps with both always-on and auto, or with the WK module.
    // The arc shows when brightness can be controlled, and the controller is drawn as off until a
    // settings reply arrives.
    if ((p2pDevice.mParam.isSupportLightOnAlways() && p2pDevice.mParam.isSupportLightOnAuto())||
            p2pDevice.mParam.isSupportWkLightModule()) {
      relayoutLightController.setVisibility(View.VISIBLE);
      mSeekArc.setVisibility(p2pDevice.mParam.isSupportLightBrightnessController() ||
              p2pDevice.mParam.isSupportWkLightModule() ?	View.VISIBLE: View.GONE);
      updateLightingDrawable(0, 0);

    } else {
      relayoutLightController.setVisibility(View.GONE);
    }

    if (p2pDevice.mParam.isSupportInstantAlarm()) {
      mInstantAlarm = new Ex_IOCTRL_InstantAlarm();
      btnInstantAlarm.setVisibility(View.VISIBLE);
      btnInstantAlarm.setOnClickListener(instantAlarmListener);
    } else {
      mInstantAlarm = null;
      btnInstantAlarm.setVisibility(View.GONE);
    }

    DebugName.Debug(DebugName.LIGHTING, "initializateFunctionSetStatus", "ActivityLiveview",
            "isSupportLightOnAlways="+p2pDevice.mParam.isSupportLightOnAlways()
              +" isSupportLightOnAuto="+p2pDevice.mParam.isSupportLightOnAuto()
              +" isSupportLightBrightnessController="+p2pDevice.mParam.isSupportLightBrightnessController());

    if ((p2pDevice.mParam.isSupportLightOnAlways() && p2pDevice.mParam.isSupportLightOnAuto())) {
        p2pDevice.sendIOCtrl_fetchLightingSetting();
    }

    if (p2pDevice.getParam().isSupportWkLightModule()) {
      p2pDevice.sendIOCtrl_fetchWkLightingSetting();
    }

    if (isArmFunctionSupported()) {
      initSecurityState();
    }
  }

  /**
   * Looks through the running tasks for one whose base activity is ActivityMain. The answer
   * decides whether the shared device list can be used and whether stopping closes the connection.
   */
  private Boolean isActivityMainRunning(){
    ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> l = activityManager.getRunningTasks(Integer.MAX_VALUE);
    for (ActivityManager.RunningTaskInfo info : l) {
      if (info.baseActivity.getClassName().equalsIgnoreCase(ActivityMain.class.getCanonicalName())) {
        return Boolean.TRUE;
      }
    }
    return Boolean.FALSE;
  }

  /**
   * True when any active network exists. The optional array receives that network's type.
   */
  private boolean isNetworkConnected(int[] networkType) {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info != null && networkType != null) {
      networkType[0] = info.getType();
    }
    return info != null;
  }

  /**
   * Also refreshes screenWidth, screenHeight, mWidth and mHeight, so layout code can use them
   * after this call.
   */
  private boolean isPortraitMode() {
    updateDisplayMetrics();
    return DisplayInformation.isPortrait(this);
  }

  public static boolean isSdCardMounted() {
    String state = Environment.getExternalStorageState();

    return (state.equals(Environment.MEDIA_MOUNTED));
  }

  /**
   * Needs both the device and the helper. The configured support type decides whether the arm
   * feature shows.
   */
  private boolean isArmFunctionSupported() {
    if (p2pDevice != null && liveViewHelper != null) {
      int showArmFunctionID = getResources().getInteger(R.integer.cfg_int_arm_support_type);
      return liveViewHelper.isShowArmFunction(showArmFunctionID);
    }
    return false;
  }

  private boolean isWkLightControllable(){
    return p2pDevice != null && p2pDevice.mParam.isSupportWkLightModule() && mWkLightResp != null;
  }

  /**
   * The order matters. The device must exist before LiveViewHelper and initViews use it, and the
   * views must exist before initialSetup touches them. The loading dialog closes after 1 s
   * whatever the state.
   */
  private void initLiveView() {
    showLoadingDialog();
    new Handler().postDelayed(this::dismissLoadingDialog, 1000);
    loadDeviceData();
    liveViewHelper = new LiveViewHelper(this, p2pDevice);
    initViews();
    initialSetup();
    // The full-screen tip shows once per install and only for PTZ devices. commit writes the flag
    // synchronously.
    SharedPreferences mPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    boolean enableFullScreenTip = mPreferences.getBoolean("FirstInstallApp", true);
    if (enableFullScreenTip && p2pDevice.getParam().isSupportPTZ()) {
      showFullScreenTip();
      mPreferences.edit().putBoolean("FirstInstallApp", false).commit();
    }
    if(p2pDevice!=null)
      p2pDevice.setAudioOutputMode(P2PDev.AUDIO_OUTPUT_MODE_SPEAKER);
  }

  /**
   * Runs on every onResume. It reapplies the layout and device views, binds the PTZ button to the
   * advanced dialog or the plain popup menu, and restarts the refresh timer that onPause stops.
   */
  private void resumeLiveView() {
    updateLayoutForOrientation();
    updateDeviceViews();
    spnCameraIndex.setEnabled(true);
    spnCameraIndex.setSelection(mCamIndex);

    if (p2pDevice != null && p2pDevice.getParam().isSupportPTZ_Advanced()) {
      btnPtz.setOnClickListener(ptzDialogListener);
    } else if (p2pDevice != null && p2pDevice.getParam().isSupportPTZ()) {
      btnPtz.setOnClickListener(ptzPopupListener);
      setupPtzMenu();
    }

    refreshTimer.startTimer(1000);
  }

  /**
   * Starts the session for onStart and onNewIntent: audio routing, connection, listeners,
   * controllers, then AV, either directly or through the hub camera list.
   */
  private void startLiveStream() {
    bDisconnect = false;

    if (p2pDevice == null) {
      Log.e(TAG, "P2P camera is null!!");
      return;
    }

    if (!bDisableConnectionDuringBlankScreen) {
      if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
        btnSpeaker.setOnClickListener(speakerToggleListener);
        mAudioPhoneMgr.start(btnSpeaker.isSelected(), new PhoneReceiverManager.OnAudioOutputChangeListener() {
          @Override
          public void onChange(int type) {
            Log.v("hsc", "state = " + type);
            switch (type) {
              case PhoneReceiverManager.AUDIO_OUTPUT_SPEAKER:
                btnSpeaker.setSelected(false);
                break;
              case PhoneReceiverManager.AUDIO_OUTPUT_RECEIVER:
                btnSpeaker.setSelected(true);
                break;
              case PhoneReceiverManager.AUDIO_OUTPUT_HEADSET:
                btnSpeaker.setSelected(true);
                break;
            }
          }
        });
        p2pDevice.setIntercomAmp(mIntercomAmp);
      }
      // An open connection is reused. Otherwise a new one starts, and CONN_INFO_CONNECTED later
      // starts AV.
      if (p2pDevice.isConnected() == false) {
        p2pDevice.startConn(0);
      }

      registerListeners();
      // The device controllers' requests go out once their replies have a listener.
      initDeviceControllers();

      // Hub cameras start with the switch button disabled. The list callback enables it when there
      // is more than one camera, then starts AV.
      if(p2pDevice.getParam().isCameraHub()){
        btnCameraSwitch.setVisibility(View.VISIBLE);
        btnCameraSwitch.setEnabled(false);

        if (mHubCameraHelper == null) {
          mHubCameraHelper = new HubCameraHelper(p2pDevice) {
            @Override
            public void getSubCameraDataResponse(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> mCameraList) {
              ActivityLiveView.this.runOnUiThread(() -> {
                  if (p2pDevice == null) {
                      return;
                  }

                  if ((mCameraList != null) && (mCameraList.isEmpty() == false)) {
                      btnCameraSwitch.setEnabled(mCameraList.size() > 1);
                      if (!bFromProcessMessage) {
                          // update camera selection
                          final int DEFAULT_CAMERA_INDEX = -1;
                          SharedPreferences mSharedPreferences = ActivityLiveView.this
                                  .getSharedPreferences(p2pDevice.getDev_id1(), MODE_PRIVATE);
                          // The default channel comes from preferences named by the device id and
                          // is used only if a camera in the list has that channel. For example, a
                          // saved 2 with channels 0 and 1 falls back to the first camera's
                          // channel, 0.
                          int channel = mSharedPreferences.getInt(
                                  "default_camera_setting", DEFAULT_CAMERA_INDEX);
                          boolean haveSameChannel = false;
                          for (Ex_IOCTRLRemoteCameraList.MultiDeviceInfo d : mCameraList) {
                              if (d.getChannel() == channel) {
                                  haveSameChannel = true;
                                  break;
                              }
                          }

                          channel = (haveSameChannel) ? channel : DEFAULT_CAMERA_INDEX;
                          if (channel >= 0) {
                              mCamIndex = channel;
                          } else {
                              mCamIndex = mCameraList.get(0).getChannel();
                          }
                      }
                      liveViewHelper.getRemoteCameraBatteryInfo(mCamIndex, true);
                      updateVideoSwitchIcon(mCamIndex);
                      p2pDevice.sendIOCtrl_chgCamIndex(mCamIndex, bSoundOn);
                      startAV();
                  } else {
                      btnCameraSwitch.setEnabled(false);
                      showNoCameraFound();
                  }
              });
            }
          };
        }

        // When not yet connected, CONN_INFO_CONNECTED asks for the list instead.
        if(p2pDevice.isConnected()){
          mHubCameraHelper.getHubCameraList();
        }
      }else{
        btnCameraSwitch.setVisibility(View.GONE);
        startAV();
      }
      if (p2pDevice != null) {
        // Restores a touch-toggled intercom that was running when the stream was paused.
        if (p2pDevice.getParam().isSupportBiDirectionalIntercom() && bIntercommStartByTouch == true) {
          new Thread(() -> {
            p2pDevice.startIntercom();
          }).start();
        }
      }

    }
    // Cleared after the skip, so the blank-screen flag affects a single start.
    bDisableConnectionDuringBlankScreen = false;
  }

  /**
   * Marks the stop for onNewIntent. A screen blanked by the proximity sensor keeps the session
   * alive in place of stopping it.
   */
  private void pauseLiveStream() {
    stoppedFlag = 1;
    if (!mAudioPhoneMgr.isScreenOffViaProximity()) {
      stopAVSession(p2pDevice);
    } else {
      bDisableConnectionDuringBlankScreen = true;
    }
  }

  /**
   * Classifies by width alone: 1280 gives HD, 800 gives VGA and 300 gives not standard size.
   * Nothing changes until a width is known.
   */
  private void updateResolutionLabel() {
    if (!(mVideoWidth > 0 && mVideoHeight >= 0)) return;
    if (mVideoWidth >= 1920)
      mResolution = "FHD";
    else if (mVideoWidth >= 1280)
      mResolution = "HD";
    else if (mVideoWidth >= 640)
      mResolution = "VGA";
    else if (mVideoWidth >= 320)
      mResolution = "CIF";
    else
      mResolution = "not standard size";
  }

  /**
   * Tears down on a new thread: it stops phone audio routing, detaches the active renderer, sets
   * bDisconnect, then unregisters, stops the intercom and stops AV. The connection is closed only
   * when ActivityMain is not running to reuse it, and a call made after bDisconnect is set returns
   * at once.
   */
  private void stopAVSession(final P2PDev p2pDevice) {
    new Thread(new Runnable() {
      public void run() {
        if (bDisconnect) return;

        if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
          mAudioPhoneMgr.stop();
        }

        if (!mUseFishEyeLens) {
          if (HwH264Decoder.isUseHardwareDecoer()) {
            if (mHwDecodeLiveView != null) {
              mHwDecodeLiveView.detachCamera();

              mHwDecodeLiveView.setSurfaceTextureListener(null);
            }
          } else {
            if (glLiveView != null) {
              glLiveView.detachCamera();
            }
          }
        }

        // Set before the device calls below. onNewIntent waits on this flag, so moving it later
        // makes that wait longer, and removing it makes the wait endless.
        bDisconnect = true;

        try {
          if (p2pDevice != null) {

            p2pDevice.unregRecvIOCtrlListener(ActivityLiveView.this);
            p2pDevice.unregAVListener(ActivityLiveView.this);
            p2pDevice.stopIntercom(false);
            p2pDevice.stopAV();

          }
        } catch (Exception e) {
          Log.e("LiveView", "Fail to stop AV while Back To Device List");
        } finally {
          if (p2pDevice != null) {
            p2pDevice.setEnterLiveView(false);
            if (!isActivityMainRunning())
              p2pDevice.stopConn(true);
          }
        }

      }
    }).start();
  }

  /**
   * Reuses ActivityMain's device object when that activity runs and the intent index is valid.
   * Otherwise it builds a standalone device from the database fields, after initialising the P2P
   * layer with the current network state.
   */
  private void initP2PDevice() {
    if (!ActivityMain.devices.isEmpty() && isActivityMainRunning() && (m_curIndex >= 0)
      && (ActivityMain.devices.size() > m_curIndex)) {
      p2pDevice = ActivityMain.devices.get(m_curIndex);
    } else {
      P2PDev.setNetworkAvailable(isNetworkConnected(null));
      P2PDev.initAll();
      p2pDevice = new P2PDev();
      p2pDevice.setCam_name(camName);
      p2pDevice.setDev_id1(devId);
      p2pDevice.setView_pwd(DatabaseHelper.decodeString(viewPassword));
      p2pDevice.setModelOfDevInfo(strDeviceModel);
      p2pDevice.assembleUID();
    }
  }

  /**
   * Writes a JPEG at quality 80 and returns false for a null or empty path or on any exception.
   * The finally block also closes the stream on the failure path.
   */
  public static boolean saveBitmap(String filePath, Bitmap sourceBitmap) {
    boolean result = false;

    FileOutputStream fs = null;

    if (filePath == null || filePath.length() <= 0) {
      return result;
    }

    try {
      fs = new FileOutputStream(filePath);
      sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fs);
      fs.flush();
      fs.close();
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fs != null) {
        try {
          fs.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Uses static frames for each state unless animation is requested, in which case the animated
   * drawable is started after being set. It also enables the icon, which initViews disables until
   * an arm state is known.
   */
  private void updateArmIcon(boolean bArm, boolean bEnableAnim) {
    imageViewArmLiveView.setEnabled(true);
    int resId;
    if (bArm == true) {
      resId = bEnableAnim ? R.drawable.animation_arm : R.drawable.img_animate_disarm05_setting;
    } else {
      resId = bEnableAnim ? R.drawable.animation_disarm : R.drawable.img_animate_disarm01_setting;
    }

    imageViewArmLiveView.setImageResource(resId);
    if (bEnableAnim) {
      ((Animatable) imageViewArmLiveView.getDrawable()).start();
    }
  }

  /**
   * Derives the portrait video area from the width. For example, 1080 gives 1080x607 on
   * wide-screen devices and 1080x810 otherwise.
   */
  private void updateDisplayMetrics() {
    DisplayMetrics dm = DisplayInformation
      .geDisplayMetrics(this);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    mWidth = screenWidth;
    if (p2pDevice!=null && p2pDevice.getParam().isSupportWideScreen()) {
      mHeight = mWidth * 9 / 16;
    } else {
      mHeight = mWidth * 3 / 4;
    }
  }

  /**
   * Bi-directional devices toggle talking on click and show the speaker switch; other devices use
   * push-to-talk through intercomTouchListener.
   */
  private void setupIntercomButton() {
    if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
      btnIntercommBig.setOnClickListener(intercomToggleListener);
      relativeLayoutSpeaker.setVisibility(View.VISIBLE);
    } else {
      btnIntercommBig.setImageResource(R.drawable.btn_selor_intercom_big);
      btnIntercommBig.setOnTouchListener(intercomTouchListener);
      relativeLayoutSpeaker.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the device index to the caller only when the activity was opened with one.
   */
  private void backToMain() {
    Log.d(TAG, "backToMain: m_curIndex = " + m_curIndex);
    if (m_curIndex >= 0) {
      Intent intent = new Intent();
      intent.putExtra("P2PDev_index", m_curIndex);
      setResult(Activity.RESULT_OK, intent);
    }
    finish();
  }

  /**
   * opCode 0 shows lock 2 and opCode 1 hides it; any other value leaves it as it was.
   */
  private void updateLockStatus(byte[] data) {
    Log.d(TAG, "setLockMode");
    if (data == null) {
      return;
    }

    int opCode = data[0];

    if (opCode == 0) {
      btnDoorLock2.setVisibility(View.VISIBLE);
    } else if (opCode == 1) {
      btnDoorLock2.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Difference in the device's total received bytes since the previous tick. For example, 5000000
   * then 5300000 gives 300000.
   */
  private void updateBandwidthStats() {
    if (p2pDevice != null) {
      long totalReceiveSize = p2pDevice.getTotalReceiveAvData();
      mReceiveSize = totalReceiveSize - mLastTotalReceiveAvData;
      mLastTotalReceiveAvData = totalReceiveSize;
    }
  }

  /**
   * Shows or hides linoutOffline, the panel that showStatusImage fills.
   */
  private void setSessionInfoVisible(boolean bSessionInfoVisibility) {
    linoutOffline.setVisibility(bSessionInfoVisibility ? View.VISIBLE : View.GONE);
  }

  /**
   * Turns the frames counted over duration ticks into mFrameRate. The counter is read and zeroed
   * together under the activity's lock.
   */
  private void computeFrameRate(int duration) {
    if (duration <= 0) return;

    int lastFrameCount;
    synchronized (this) {
      lastFrameCount = mFrameCount;
      mFrameCount = 0;
    }

    // For example, 50 frames over 2 ticks gives 1.2*50/2 = 30. OV-serial devices and models 0x12
    // and 0x11 drop the 1.2 factor and get 25, and a non-zero device frame-rate setting then caps
    // the result, for example at 15.
    float frameRate = 1.2f * lastFrameCount / (float) duration;
    if (p2pDevice != null && (p2pDevice.isOvSerial() || (p2pDevice.getParam().getModel() == 0x12) || (p2pDevice.getParam().getModel() == 0x11))) {
      frameRate = lastFrameCount / (float) duration;
    }

    if (p2pDevice != null && p2pDevice.getFrameRateSetting() != 0x00) {
      frameRate = Math.min(frameRate, p2pDevice.getFrameRateSetting());
    }

    mFrameRate = frameRate;
  }

  /**
   * Maps progress 0 to 100 linearly onto gain 2.0 to 5.0; for example, 50 gives 3.5. The value is
   * saved at once.
   */
  private void setIntercomVolume(int progress) {
    mIntercomAmp = progress * 3.0f / 100.0f + 2.0f;
    saveIntercomAmp(mIntercomAmp);
  }

  /**
   * Asks for the opposite of bIsArmed. The loading dialog closes after 1 s whether or not
   * SET_ARM_RESP has arrived.
   */
  private void changeArmSetting(String strAdminPw) {
    Log.d(TAG, "changeArmSettingStatusToDevice:\n  bArmed = " + bIsArmed);
    if (p2pDevice != null) {
      showLoadingDialog();
      liveViewHelper.setArmSetting(!bIsArmed, strAdminPw);
      new Handler().postDelayed(this::dismissLoadingDialog, 1000);
    }
  }

  /**
   * Stored as 1 or 0 in this device's TabCameras row. Failures are only logged.
   */
  private void saveTalkingVolumeSwitch(boolean bTalkingVolumeSwitch) {
    ContentValues cv = new ContentValues();
    cv.put("talking_volume_switch", bTalkingVolumeSwitch ? 1 : 0);
    try {
      DatabaseHelper.update(this, "TabCameras", cv, (int) p2pDevice.get_id());
    } catch (Exception e) {
      Log.d("hsc", "Exception: " + e.getMessage());
    }
  }

  /**
   * Channel 0 and channel 1 each have their own icon.
   */
  private void updateVideoSwitchIcon(int select) {
    int btnResId = 0;

    switch (select) {
      case 0:
        btnResId = R.drawable.btn_selor_video_switch;
        break;
      case 1:
        btnResId = R.drawable.btn_selor_video_switch_2;
        break;
    }

    btnCameraSwitch.setImageResource(btnResId);
  }

  /**
   * Hides with INVISIBLE, so the panel and the open button keep their layout space.
   */
  private void setTalkingVolumeVisibility(boolean bTalkingVolumeLayoutVisible, boolean bTalkingVolumeOpenButtonVisible) {
    if (talkingVolumeLayout != null) {
      talkingVolumeLayout.setVisibility(bTalkingVolumeLayoutVisible ? View.VISIBLE : View.INVISIBLE);
    }
    if (btnTalkingVolumeOpen != null) {
      btnTalkingVolumeOpen.setVisibility(bTalkingVolumeOpenButtonVisible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Lets a tap on the video in landscape show or hide the function set.
   */
  private void toggleFunctionsLayout() {
    if (linoutFunctionsSet.getVisibility() == View.VISIBLE) {
      linoutFunctionsSet.setVisibility(View.GONE);
    } else {
      linoutFunctionsSet.setVisibility(View.VISIBLE);
    }
  }

  private void saveIntercomAmp(float amp){
    ContentValues cv = new ContentValues();
    cv.put("intercom_amp", amp);
    try {
      DatabaseHelper.update(this, "TabCameras", cv, (int)p2pDevice.get_id());
    } catch (Exception e) {
      Log.d("hsc", "Exception: " + e.getMessage());
    }
  }

  /**
   * Shows either the panel or its open button, never both, and saves the choice.
   */
  private void setTalkingVolumeMode(boolean bTalkingVolumeOn) {
    m_bTalkingVolumeSwitch = bTalkingVolumeOn;
    saveTalkingVolumeSwitch(bTalkingVolumeOn);
    setTalkingVolumeVisibility(bTalkingVolumeOn, !bTalkingVolumeOn);
  }

  /**
   * The order matters: readIntentExtras sets devId and m_curIndex, loadDeviceFromDb reads by
   * devId, and initP2PDevice uses both. The gain and the panel switch load last because they query
   * by the device's id.
   */
  private void loadDeviceData() {
    readIntentExtras();
    loadDeviceFromDb();
    initP2PDevice();

    boolean bIsPortraitMode = DisplayInformation.isPortrait(this);
    DisplayMetrics dm = DisplayInformation.geDisplayMetrics(this);
    this.mShortSide = bIsPortraitMode ? dm.heightPixels : dm.widthPixels;
    this.mLongSide = bIsPortraitMode ? dm.widthPixels : dm.heightPixels;

    mAudioPhoneMgr = new PhoneReceiverManager(this);
    mIntercomAmp = loadIntercomAmp();
    m_bTalkingVolumeSwitch = loadTalkingVolumeSwitch();
  }

  /**
   * With no preset list, an empty one, or a stored first preset, the activity just exits. Otherwise
   * the user is offered to save the current position as preset 0 first.
   */
  private void checkHomePositionAndExit(){
    if(sensorList == null || sensorList.isEmpty() || sensorList.get(0).isEnable()) {
      backToMain();
    } else {
      View dialogView = View.inflate(this, R.layout.dlg_no_home_position, null);
      dialog = new CustomDialog(this);
      dialog.setCustomContent(dialogView);
      dialog.setLeftButton(getText(R.string.btn_cancel), new View.OnClickListener() {

        public void onClick(View v) {
          backToMain();
        }
      });
      dialog.setRightButton(getText(R.string.btn_save), new View.OnClickListener() {

        public void onClick(View v) {
          m_ptaction.sendIOCtrl_PTAction(13, 0);
          backToMain();
        }
      });
      dialog.show2();
    }
  }

  /**
   * Inflates the portrait layout, looks up every view and attaches the listeners defined above.
   * The device must already exist, because several views read its parameters here.
   */
  private void initViews() {
    setContentView(R.layout.liveview_portrait);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    relaoutViewParent = findViewById(R.id.relaoutViewParent);
    relayoutLightController = findViewById(R.id.relayoutLightController);
    relayoutConversation = findViewById(R.id.relayoutConversation);
    relativeLayoutSpeaker = findViewById(R.id.relativeLayoutSpeaker);
    linoutViewArea = findViewById(R.id.linoutViewArea);
    linoutOffline = findViewById(R.id.linoutOffline);
    linoutFunctionsSet = findViewById(R.id.linoutFunctionsSet);
    linoutCameraIndex = findViewById(R.id.linoutCameraIndex);
    linoutArmDisarm = findViewById(R.id.liveViewLlArmDisarm);
    txvCameraName = findViewById(R.id.txvCameraName);
    txvConnectStatus = findViewById(R.id.txvConnectStatus);
    txvSessionInfo = findViewById(R.id.txvSessionInfo);
    txvSessionInfo2 = findViewById(R.id.txvSessionInfo2);
    btnSound = findViewById(R.id.btnSound);
    btnRecord = findViewById(R.id.btnRec);
    btnPtz = findViewById(R.id.btnPtzZero);
    btnLightSwitch = findViewById(R.id.btnLightSwitch);
    btnWkLightSetting = findViewById(R.id.btnWkLightModuleSetting);
    btnIntercomm = findViewById(R.id.btnIntercomm);
    btnDoorLock1 = findViewById(R.id.btnDoorLock1);
    btnDoorLock2 = findViewById(R.id.btnDoorLock2);
    btnBack = findViewById(R.id.btnBack);
    btnSnapshot = findViewById(R.id.btnSnapshot);
    imgbtnBack = findViewById(R.id.imgBack);
    btnInstantAlarm = findViewById(R.id.btnInstantAlarm);
    videoButton = findViewById(R.id.btnVideo);
    btnTalkingVolumeOpen = findViewById(R.id.btnTalkingVolumeOpen);
    btnCameraSwitch = findViewById(R.id.btnCameraSwitch);
    talkingVolumeLayout = findViewById(R.id.layoutTalkingVolume);
    btnTalkingVolumeClose = findViewById(R.id.btnTalkingVolumeClose);
    btnIntercommBig = findViewById(R.id.btnIntercommBig);
    pt_arrow_up = findViewById(R.id.pt_arrow_up);
    pt_arrow_down = findViewById(R.id.pt_arrow_down);
    pt_arrow_left = findViewById(R.id.pt_arrow_left);
    pt_arrow_right = findViewById(R.id.pt_arrow_right);
    autoRegulationLayout = findViewById(R.id.autoregulation);
    usingIntercomIcon = findViewById(R.id.imgvUsingIntercom);

    tvOfflineTips = findViewById(R.id.textViewOfflineTips);

    mBatteryView = findViewById(R.id.batteryView);
    mBatteryView.setSingleColor(ContextCompat.getColor(this, R.color.abus_blue));

    battery_full = findViewById(R.id.ivBatteryFull);
    tvConnectStatus = findViewById(R.id.tvConnectStatus);
    ivWiFiStrength = findViewById(R.id.ivWiFiStrength);

    imageViewArmLiveView = findViewById(R.id.imageViewArmLiveView);
    imageViewArmLiveView.setEnabled(false);

    spnCameraIndex = findViewById(R.id.spnCameraIndex);

    linoutTitle = findViewById(R.id.linoutTitle);
    txvTitle = findViewById(R.id.tvTitle);
    glLiveView = findViewById(R.id.tochvLiveView);
    mHwDecodeLiveView = findViewById(R.id.tochvHwDecodeLiveView);
    linoutCameraInfoSet = findViewById(R.id.linoutCameraInfoSet);
    linoutRemoteCameraInfo = findViewById(R.id.linoutRemoteCameraInfoSet);

    linoutCameraInfoSet.setOnClickListener(clickCounterListener);
    linoutCameraInfoSet.setOnLongClickListener(sessionInfoLongClickListener);
    linoutFunctionsSet = findViewById(R.id.linoutFunctionsSet);
    linoutRecordingNow = findViewById(R.id.linoutRecordingNow);

    videoButton.setOnClickListener(videoToggleListener);
    btnSound.setOnClickListener(soundToggleListener);
    btnRecord.setOnClickListener(recordListener);
    btnIntercomm.setOnTouchListener(intercomTouchListener);
    btnDoorLock1.setOnClickListener(doorLockListener);
    btnDoorLock2.setOnClickListener(doorLockListener);
    btnBack.setOnClickListener(backListener);
    btnSnapshot.setOnClickListener(snapshotListener);
    imgbtnBack.setOnClickListener(backListener);
    btnLightSwitch.setOnClickListener(lightToggleListener);
    btnWkLightSetting.setOnClickListener(mWkLightSettingListener);
    btnCameraSwitch.setOnClickListener(cameraSwitchListener);

    btnSpeaker = findViewById(R.id.btnSpeaker);

    pt_arrow_up.setVisibility(View.INVISIBLE);
    pt_arrow_down.setVisibility(View.INVISIBLE);
    pt_arrow_left.setVisibility(View.INVISIBLE);
    pt_arrow_right.setVisibility(View.INVISIBLE);

    imageViewArmLiveView.setOnClickListener(adminPasswordListener);

    mWaveProgressView = findViewById(R.id.wpvLightingLevel);
    mWaveProgressView.setOnClickListener(lightingControlListener);

    mSeekArc = findViewById(R.id.seekArc);
    mSeekArc.setOnSeekArcChangeListener(mSeekArcListener);
    // The WK dimmer has ten steps, so the arc maximum is 9, giving progress 0 to 9.
    if(p2pDevice.mParam.isSupportWkLightModule()) {
      mSeekArc.setMax(9);
    }

    btnLightingController = findViewById(R.id.imgbLightController);
    btnLightingController.setOnClickListener(lightingControlListener);

    mVSeekbar = findViewById(R.id.vSeekbar);
    // The vertical bar mirrors into the arc while dragging and sends brightness only on release,
    // as mSeekArcListener does.
    mVSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
        Log.d(TAG, "onProgressChanged: ");
        mSeekArc.setProgress(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch: ");
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch: ");
        setLightingBrightness(seekBar.getProgress());
      }
    });

    mSphericalVideoPlayer = findViewById(R.id.spherical_video_player);

    if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
      initTalkingVolume();
    } else {
      talkingVolumeLayout.setVisibility(View.GONE);
      btnTalkingVolumeOpen.setVisibility(View.GONE);
    }

    viewParentReLayout = findViewById(R.id.view_re_layout_parent);

    noFrameView = findViewById(R.id.viewNoFrame);
    loadingPb = findViewById(R.id.pb_loading);
    // All controls start disabled; updateConnectionStatus enables them once the device is
    // connected.
    setControlsEnabled(false);
  }

  /**
   * Shows or hides each control according to the device's capabilities. RVDP devices get door
   * locks and the intercom button, hubs get the intercom without the video button, and other
   * devices lose the conversation bar.
   */
  private void updateDeviceViews() {
    if (p2pDevice != null) {
      if (p2pDevice.getParam().isCameraHub()) {
        txvCameraName.setText(p2pDevice.getCam_name() + " (" + getText(R.string.battery_camera) + ")");
      } else {
        txvCameraName.setText(p2pDevice.getCam_name());
      }
      linoutCameraIndex.setVisibility(p2pDevice.getParam().isSupportMultiCamera() ? View.VISIBLE : View.GONE);
      spnCameraIndex.setVisibility(p2pDevice.getParam().isSupportMultiCamera() ? View.VISIBLE : View.GONE);
      btnSnapshot.setVisibility(p2pDevice.getParam().isSupportCaptureLiveVideo() ? View.VISIBLE : View.GONE);
      btnRecord.setVisibility(p2pDevice.getParam().isSupportRecordManually() ? View.VISIBLE : View.GONE);
      btnSound.setVisibility(p2pDevice.getParam().isSupportAudio() ? View.VISIBLE : View.GONE);
      autoRegulationLayout.setVisibility(View.GONE);
      btnPtz.setVisibility(p2pDevice.getParam().isSupportPTZ() ? View.VISIBLE : View.GONE);
      btnLightSwitch.setVisibility(p2pDevice.getParam().isSupportLightSwitch() ? View.VISIBLE : View.GONE);
      btnWkLightSetting.setVisibility(p2pDevice.mParam.isSupportWkLightModule()?View.VISIBLE:View.GONE);
      linoutRemoteCameraInfo.setVisibility(p2pDevice.getParam().isSupportDeviceBatteryInfo() ? View.VISIBLE : View.GONE);

      if (p2pDevice.getParam().isRVDP()) {
        if (bSoundOn)
          btnSound.setImageResource(R.drawable.btn_selor_sound_on);
        btnDoorLock1.setVisibility(View.VISIBLE);
        if (p2pDevice.getParam().isSupportDoorLock2()) {
          btnDoorLock2.setVisibility(View.VISIBLE);
        } else {
          btnDoorLock2.setVisibility(View.GONE);
        }

        setupIntercomButton();
      } else if(p2pDevice.getParam().isCameraHub()) {
        btnDoorLock1.setVisibility(View.GONE);
        btnDoorLock2.setVisibility(View.GONE);
        videoButton.setVisibility(View.GONE);
        setupIntercomButton();
      } else {
        btnDoorLock1.setVisibility(View.GONE);
        btnDoorLock2.setVisibility(View.GONE);
        relayoutConversation.setVisibility(View.GONE);
      }

      if (p2pDevice.getParam().isSupportLockMode()) {
        requestDoorbellSetting();
      }
    }

    // The camera spinner always offers four fixed labels, and a selection sends
    // sendIOCtrl_chgCamIndex with that position. setSelection in resumeLiveView and in
    // STATUS_INFO_CAM_INDEX_FROM_DEV also reach this listener.
    String[] mCamList = {"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
    ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, R.layout.simple_spinner_item,mCamList);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spnCameraIndex.setAdapter(adapter);
    spnCameraIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (p2pDevice != null) {
          p2pDevice.sendIOCtrl_chgCamIndex(i, bSoundOn);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  /**
   * Reapplies window flags, control visibility and view-area sizes for the current orientation. It
   * runs on every resume and on every configuration change.
   */
  private void updateLayoutForOrientation(){
    final boolean isPortrait = isPortraitMode();

    if (isPortrait) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

      relaoutViewParent.setBackgroundColor(Color.WHITE);

      btnBack.setVisibility(View.GONE);

    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

      relaoutViewParent.setBackgroundColor(Color.BLACK);

      btnBack.setVisibility(View.VISIBLE);

    }

    final int portraitVisibility = isPortrait ? View.VISIBLE : View.GONE;
    linoutTitle.setVisibility(portraitVisibility);
    // 設置按鈕的顯示與隱藏
    if (!isPortrait && getResources().getBoolean(R.bool.support_function_set_in_landscape)){
      // Landscape with the function set enabled keeps the controls over the video, and a tap on
      // any renderer toggles them.
      linoutFunctionsSet.setVisibility(View.VISIBLE);
      if (p2pDevice.mParam.isSupportLightOnAlways() && p2pDevice.mParam.isSupportLightOnAuto()) {
        btnLightingController.setVisibility(View.VISIBLE);
      }
      btnIntercomm.setVisibility(p2pDevice.mParam.isSupportIntercom() == true ?
        View.VISIBLE : View.GONE);
      btnBack.getBackground().setAlpha(70);

      glLiveView.setOnClickListener(view -> toggleFunctionsLayout());
      mHwDecodeLiveView.setOnClickListener(view -> toggleFunctionsLayout());
      mSphericalVideoPlayer.setOnClickListener(view -> toggleFunctionsLayout());

    }else{
      // Otherwise the lighting controller is hidden and the tap listeners are removed.
      findViewById(R.id.linoutLightController).setVisibility(View.GONE);
      btnLightingController.setVisibility(View.GONE);

      linoutFunctionsSet.setVisibility(portraitVisibility);
      // In portrait the small intercom button is hidden for RVDP and hub devices, which use the
      // big intercom button.
      btnIntercomm.setVisibility((p2pDevice.mParam.isSupportIntercom() == true) &&
              (p2pDevice.mParam.isRVDP() == false) && (p2pDevice.mParam.isCameraHub() == false)
              ? View.VISIBLE : View.GONE);
      btnBack.getBackground().setAlpha(255);

      glLiveView.setOnClickListener(null);
      mHwDecodeLiveView.setOnClickListener(null);
      mSphericalVideoPlayer.setOnClickListener(null);

    }
    linoutArmDisarm.setVisibility(isArmFunctionSupported() ? View.VISIBLE : View.GONE);

    if (p2pDevice != null) {
      linoutCameraInfoSet.setVisibility(portraitVisibility);
      if (p2pDevice.getParam().isRVDP()) {
        relayoutConversation.setVisibility(portraitVisibility);
        if(!isSupportedFeature()){
          btnBack.setVisibility(View.VISIBLE);
        }
        btnBack.setImageResource(R.drawable.btn_selor_hangup);
      } else if(p2pDevice.getParam().isCameraHub()){
        relayoutConversation.setVisibility(portraitVisibility);
      }
    }

    // Portrait uses mWidth by mHeight. Landscape on wide-screen devices derives from mLongSide, so
    // 1080 gives 1920 by 1080; other devices fill the screen.
    ViewGroup.LayoutParams vl = linoutViewArea.getLayoutParams();

    if (p2pDevice != null && p2pDevice.getParam().isSupportWideScreen()) {
      vl.width = isPortrait ? mWidth : mLongSide * 16 / 9;
      vl.height = isPortrait ? mHeight : mLongSide;
    } else {
      vl.width = isPortrait ? mWidth : screenWidth;
      vl.height = isPortrait ? mHeight : screenHeight;
    }

    linoutViewArea.setLayoutParams(vl);
    linoutViewArea.invalidate();

    if (mUseFishEyeLens) {
      if (mSphericalVideoPlayer != null) {
        mSphericalVideoPlayer.f0(vl.width, vl.height);
      }
    }

    // 設置長跟寬
    ViewGroup.LayoutParams vl2 = viewParentReLayout.getLayoutParams();
    vl2.width = isPortrait ? mWidth : mShortSide;
    vl2.height = isPortrait ? mHeight : mLongSide;

    viewParentReLayout.setLayoutParams(vl2);
    viewParentReLayout.invalidate();
  }

  /**
   * Drops the reference only when the dialog was showing. A hidden dialog stays referenced until
   * the next one replaces it.
   */
  private void dismissPendingDialog() {
    if (dialog != null && dialog.isDialogShowing()) {
      dialog.dismiss();
      dialog = null;
    }
  }

  /**
   * Shows a notice bar that stays until tapped. Tapping opens a dialog offering a lower stream,
   * and the auto-regulation indicator blinks meanwhile.
   */
  private void showLowBandwidthDialog() {
    NoticeBar noticeBar = NoticeBar.make(this);
    noticeBar.setTitle(getString(R.string.tips_low_bandwidth));
    noticeBar.setMessage(getString(R.string.tips_low_bandwidth_liveview));
    noticeBar.useDefaultIcon();
    noticeBar.enableClick(true);
    noticeBar.enableAutoHide(false);
    noticeBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NoticeBar.dismissCurrent();
        dialog = new CustomDialog(ActivityLiveView.this);
        dialog.setContent(getString(R.string.tips_adjust_video_msg));
        dialog.setLeftButton(getText(R.string.btn_cancel), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            checkBandwidthCount = 0;
          }
        });
        dialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only widths of 1920 and 1280 send a change request; other widths just reset the
            // counter.
            if (mVideoWidth == 1920) {
              p2pDevice.sendIOCtrl_PlayVideo(0, 2, 0);
            } else if (mVideoWidth == 1280) {
              p2pDevice.sendIOCtrl_PlayVideo(0, 3, 0);
            }
            checkBandwidthCount = 0;
          }
        });
        dialog.show2();
      }
    });
    noticeBar.show();
    autoRegulationLayout.setVisibility(View.INVISIBLE);
    // blink the auto-regulation indicator for a short while
    new CountDownTimer(2100, 400) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (autoRegulationLayout.getVisibility() == View.VISIBLE) {
          autoRegulationLayout.setVisibility(View.INVISIBLE);
        } else if (autoRegulationLayout.getVisibility() == View.INVISIBLE) {
          autoRegulationLayout.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFinish() {
        // Ends as GONE, whatever state the blinking left.
        autoRegulationLayout.setVisibility(View.GONE);
        cancel();
      }
    }.start();
  }

  /**
   * Stored in dialog so dismissPendingDialog can close it. The default password and the auto-login
   * option come from resources.
   */
  private void showAdminPasswordDialog(boolean useHarcodeAdminPw, AdminPasswordDialog.OnPasswordListener listener) {
    dismissPendingDialog();
    AdminPasswordDialog adminPwdDialog = new AdminPasswordDialog(this);
    adminPwdDialog.setDefaultPassword(getString(R.string.device_default_admin_psw));
    adminPwdDialog.setShowAutoLogin(useHarcodeAdminPw);
    adminPwdDialog.setListener(listener);

    this.dialog = adminPwdDialog;

    adminPwdDialog.setTitle(getString(R.string.dialog_AuthAdminPasswd));
    dialog.show2();
  }

  /**
   * Always shows the loading views, but the stream starts only when connected and the index is not
   * negative. Sensor cameras use ActivityMain's stream type and the video flag, other devices the
   * real-AV type and the entry type, and PTZ devices also fetch their presets here.
   */
  private void startAV() {
    noFrameView.setVisibility(View.VISIBLE);
    loadingPb.setVisibility(View.VISIBLE);
    if (mCamIndex >= 0 && p2pDevice.isConnected()) {
      mFrameCount = 0;
      spnCameraIndex.setEnabled(true);
      if (P2PDev.checkSensorCam(devId)) {
        p2pDevice.startAV(ActivityMain.sensorCamStreamType, (byte) mCamIndex, mPlaybackTime, bVideoButtonSelected, bSoundOn);
      } else {
        p2pDevice.startAV(P2PDev.AV_TYPE_REALAV, 0, (byte) mCamIndex, mPlaybackTime, mEnterLiveViewType, bSoundOn);
      }
      if (p2pDevice.getParam().isSupportPTZ()) {
        p2pDevice.sendIOCtrl_fetchSensorList();
      }
    }
  }

  /**
   * Closes the activity once the user confirms. The dialog is skipped when the activity is already
   * finishing.
   */
  private void showNoCameraFound() {
    dismissLoadingDialog();
    noFrameView.setVisibility(View.VISIBLE);
    loadingPb.setVisibility(View.GONE);
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
      .setMessage(R.string.tip_no_paired_camera_found)
      .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
        dialog.dismiss();
        finish();
      })
      .setCancelable(false);
    if (!isFinishing()) {
      builder.create().show();
    }
  }

  /**
   * Columns 1, 5 and 7 of the row for devId give the name, the encoded view password and the
   * model. The fields stay null when there is no row or an error occurs.
   */
  private void loadDeviceFromDb() {
    camName = null;
    viewPassword = null;
    strDeviceModel = null;
    DatabaseHelper dbhelper = new DatabaseHelper(this);
    try {
      Cursor c = dbhelper.loadSpecificDivice(devId);
      if (c.moveToFirst()) {
        camName = c.getString(1);
        viewPassword = c.getString(5);
        strDeviceModel = c.getString(7);
      }
      c.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    dbhelper.close();
  }

  /**
   * Always shows noFrameView and hides the spinner. Only the four known keys set an image and open
   * the offline panel, and OFF-LINE also adds a text tip.
   */
  private void showStatusImage(String strDeviceModel) {
    noFrameView.setVisibility(View.VISIBLE);
    loadingPb.setVisibility(View.GONE);
    if (strDeviceModel == null) return;

    int msgId = 0;
    int imgId = 0;
    switch (strDeviceModel) {
      case "RVDP-TAS":
        imgId = R.drawable.img_txrx_broken01;
        break;
      case "SAPP-TAS":
        imgId = R.drawable.img_txrx_broken02;
        break;
      case "OFF-LINE":
        imgId = R.drawable.img_electricity;
        msgId = R.string.info_offline_tips;
        break;
      case "NO-FRAME":
        imgId = R.drawable.app_offline;
        break;
    }
    if (imgId != 0) {
      tvOfflineTips.setText((msgId != 0) ? getString(msgId) : "");
      tvOfflineTips.setBackground(null);
      tvOfflineTips.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, imgId), null, null);

      dismissLoadingDialog();
      setSessionInfoVisible(true);
    }
  }

  /**
   * Missing extras leave devId null and keep m_curIndex at -1. A push message fixes the camera
   * index before the device is built.
   */
  private void readIntentExtras() {
    Bundle extras = this.getIntent().getExtras();
    if (extras != null) {
      devId = extras.getString("sysDID", null);
      m_curIndex = extras.getInt("sysIndex", -1);
      mEnterLiveViewType = extras.getInt("EnterLiveViewType", 0);

      PushMessage msg = (PushMessage) extras.getSerializable("ProcessServerMessage");
      if (msg != null) {
        mCamIndex = msg.getCamIndex();
        bFromProcessMessage = true;
      }

    }
    ActivityNotificationDialog.dialogVisible = false;
    DebugName.Debug(DebugName.PUSH_NOTIFICATION, "getDataFromPreviousActivity", TAG,
      "mRVDP_CancelOthersAudioNotication=" + mEnterLiveViewType);
  }

  /**
   * Local time as year, two-digit month and day, then _HHmmss, then _ and the unpadded
   * millisecond. For example, a time of 09:05:03.007 ends in _090503_7.jpg.
   */
  public static String createSnapshotFileName() {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);
    int millisecond = calendar.get(Calendar.MILLISECOND);
    StringBuffer buffer = new StringBuffer();
    buffer.append(year);
    if (month < 10) {
      buffer.append('0');
    }
    buffer.append(month);
    if (day < 10) {
      buffer.append('0');
    }
    buffer.append(day);
    buffer.append('_');
    if (hour < 10) {
      buffer.append('0');
    }
    buffer.append(hour);
    if (minute < 10) {
      buffer.append('0');
    }
    buffer.append(minute);
    if (second < 10) {
      buffer.append('0');
    }
    return buffer.append(second).append("_").append(millisecond).append(".jpg").toString();
  }

  private void showFullScreenTip() {
    CustomFullScreenTipDialog dialog = new CustomFullScreenTipDialog(this, R.style.FullScreenDialog);
    dialog.setCancelable(true);
    dialog.show();
  }

  public void hideDirectionArrows() {
    pt_arrow_up.setVisibility(View.GONE);
    pt_arrow_down.setVisibility(View.GONE);
    pt_arrow_left.setVisibility(View.GONE);
    pt_arrow_right.setVisibility(View.GONE);
  }

  public boolean isOffline() {
    return bOffLine;
  }

  /**
   * Builds three popup menus: the top menu opens a record submenu or a reset submenu, each with
   * three presets.
   */
  public void setupPtzMenu() {

    PopupActionItem preset_save = new PopupActionItem(1,
      getText(R.string.tips_record_pt).toString(),
      getResources().getDrawable(android.R.drawable.ic_menu_save));

    PopupActionItem preset_reset = new PopupActionItem(2,
      getText(R.string.tips_reset_pt).toString(),
      getResources().getDrawable(android.R.drawable.ic_menu_revert));

    mPtzPopupMenu = new PopupActionMenu(this, 1);
    mPtzPopupMenu.addActionItem(preset_save);
    mPtzPopupMenu.addActionItem(preset_reset);

    mPtzPopupMenu.setOnActionItemClickListener(new PopupActionMenu.OnActionItemClickListener() {

      @Override
      public void onItemClick(PopupActionMenu source,
                              int position, int menuId) {
        // menuId 1 opens the record submenu and 2 the reset submenu, both anchored at the button
        // stored in lastPtzView.
        if (menuId == 1) {
          if (mPtzPopupMenu != null) {
            mPtzPopupMenu.dismiss();
          }
          mPtzPopupMenuRecord.show(lastPtzView);
          mPtzPopupMenuRecord.setAnimStyle(4);
        } else if (menuId == 2) {
          if (mPtzPopupMenu != null) {
            mPtzPopupMenu.dismiss();
          }
          mPtzPopupMenuSetting.show(lastPtzView);
          mPtzPopupMenuSetting.setAnimStyle(4);
        }
      }

    });

    PopupActionItem ptz1_save = new PopupActionItem(1,
      getText(R.string.tips_record_pt1).toString(),
      getResources().getDrawable(android.R.drawable.ic_menu_save));

    PopupActionItem ptz1_reset = new PopupActionItem(2,
      getText(R.string.tips_reset_pt1).toString(),
      getResources().getDrawable(android.R.drawable.ic_menu_revert));

    PopupActionItem ptz2_save = new PopupActionItem(3,
      getText(R.string.tips_record_pt2).toString(),
      getResources().getDrawable(android.R.drawable.ic_menu_save));

    PopupActionItem ptz2_reset = new PopupActionItem(4,
      getText(R.string.tips_reset_pt2).toString(),
      getResources().getDrawable(android.R.drawable.ic_menu_revert));

    PopupActionItem ptz3_save = new PopupActionItem(5,
      getText(R.string.tips_record_pt3).toString(),
      getResources().getDrawable(android.R.drawable.ic_menu_save));

    PopupActionItem ptz3_reset = new PopupActionItem(6,
      getText(R.string.tips_reset_pt3).toString(),
      getResources().getDrawable(android.R.drawable.ic_menu_revert));

    mPtzPopupMenuRecord = new PopupActionMenu(this, 1);
    mPtzPopupMenuRecord.addActionItem(ptz1_save);
    mPtzPopupMenuRecord.addActionItem(ptz2_save);
    mPtzPopupMenuRecord.addActionItem(ptz3_save);

    mPtzPopupMenuRecord.setOnActionItemClickListener(new PopupActionMenu.OnActionItemClickListener() {

      @Override
      public void onItemClick(PopupActionMenu source,
                              int position, int menuId) {
        // Positions 0 to 2 map to presets 1 to 3 and are sent with code 13, the code
        // recordPosition also uses.
        if (position >= 0 && position <= 2 && p2pDevice != null) {
          m_ptaction.sendIOCtrl_PTAction_new(13, position);
        }
      }
    });

    mPtzPopupMenuSetting = new PopupActionMenu(this, 1);
    mPtzPopupMenuSetting.addActionItem(ptz1_reset);
    mPtzPopupMenuSetting.addActionItem(ptz2_reset);
    mPtzPopupMenuSetting.addActionItem(ptz3_reset);
    mPtzPopupMenuSetting.setOnActionItemClickListener(new PopupActionMenu.OnActionItemClickListener() {

      @Override
      public void onItemClick(PopupActionMenu source,
                              int position, int menuId) {
        // Sent with code 12, the code goToPosition also uses.
        if (position >= 0 && position <= 2 && p2pDevice != null) {
          m_ptaction.sendIOCtrl_PTAction_new(12, position);
        }
      }

    });
  }

  /**
   * Recomputes the connected state from the device's connection info, enables or disables the
   * controls, and rewrites the session and status texts.
   */
  public void updateConnectionStatus(int status) {
    if (p2pDevice == null)
      return;
    int connInfo = p2pDevice.getConnInfo();

    // Connecting, failed, closed, wrong DID or wrong password all count as disconnected, and so
    // does an offline picture while the video is on.
    boolean bDisconnected = connInfo == P2PDev.CONN_INFO_CONNECTING || connInfo == P2PDev.CONN_INFO_CONNECT_FAIL || connInfo == P2PDev.CONN_INFO_SESSION_CLOSED
      || connInfo == P2PDev.CONN_INFO_CONNECT_WRONG_DID || connInfo == P2PDev.CONN_INFO_CONNECT_WRONG_PWD
      || (status == P2PDev.OM_SHOW_OFFLINE_PIC && !bVideoTurnOff);

    setControlsEnabled(!bDisconnected);

    if (bDisconnected) {
      String tip = getString(R.string.Unknown) + ", " + getString(R.string.Unknown) + ", N=0, 0.00FPS";
      txvSessionInfo.setText(tip);

      linoutRecordingNow.setVisibility(View.INVISIBLE);

      if (connInfo == P2PDev.CONN_INFO_CONNECT_FAIL)
        showStatusImage("NO-FRAME");

    } else {
      String channelTip;
      if (mConnType == P2PDev.CONN_MODE_P2P) {
        channelTip = getString(R.string.Direct_Connection);
      } else if (mConnType == P2PDev.CONN_MODE_RLY) {
        channelTip = getString(R.string.Relay_Connection);
      } else {
        channelTip = "";
      }

      // Frame-rate bands: 0 to 5 reads as connecting and Poor, above 5 up to 15 as Normal, and
      // above 15 as Good. For example, 12 fps gives Normal.
      if (mFrameRate >= 0 && mFrameRate <= 5) {
        txvConnectStatus.setText(R.string.info_connecting);
      } else if (mFrameRate > 5 && mFrameRate <= 15) {
        txvConnectStatus.setText(R.string.info_connected);
      } else if (mFrameRate > 15) {
        txvConnectStatus.setText(R.string.info_connected);
      }

      String speed = formatBytes(mReceiveSize, true);
      String tip;
      if (AppState.enabled) {
        tip = String.format(Locale.getDefault(), "%s, %s, N=%d, %.2fFPS,  %s/s", mResolution, channelTip,
          mSessionCount, mFrameRate, speed);
      } else {
        String quality = getText(R.string.Poor).toString();
        if (mFrameRate >= 0 && mFrameRate <= 5) {
          quality = getText(R.string.Poor).toString();
        } else if (mFrameRate > 5 && mFrameRate <= 15) {
          quality = getText(R.string.Normal).toString();
        } else if (mFrameRate > 15) {
          quality = getText(R.string.Good).toString();
        }
        tip = String.format(Locale.getDefault(), "%s, %s, N=%d, %s,  %s/s", mResolution, channelTip,
          mSessionCount, quality, speed);
      }
      txvSessionInfo.setText(tip);
    }

    // While disconnected, hub cameras keep the offline panel as showStatusImage left it.
    if (!p2pDevice.getParam().isCameraHub()) {
      setSessionInfoVisible(bDisconnected);
    } else if (!bDisconnected) {
      setSessionInfoVisible(false);
    } else {
      isOffline();
    }

    int drawID;
    // States at or above CONN_INFO_CONNECTED always read as connected and override the text set
    // above.
    if (connInfo >= P2PDev.CONN_INFO_CONNECTED) {
      txvConnectStatus.setText(R.string.info_connected);
      drawID = R.color.connect_status_connected;
    } else if (connInfo != P2PDev.CONN_INFO_CONNECTING && connInfo != P2PDev.CONN_INFO_SESSION_CLOSED) {
      drawID = R.color.connect_status_failed;
    } else {
      txvConnectStatus.setText(R.string.info_connecting);
      drawID = R.color.connect_status_connecting;
    }
    txvConnectStatus.setTextColor(getResources().getColor(drawID));
  }

  /**
   * Synchronised on the activity, the same lock computeFrameRate uses to read and zero the count.
   */
  public synchronized void incrementFrameCount() {
    mFrameCount++;
  }

  /**
   * Advanced-PTZ devices may first offer to save a home position; other devices return at once.
   */
  @Override
  public void onBackPressed() {
    if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
      mAudioPhoneMgr.stop();
    }

    if(p2pDevice.getParam().isSupportPTZ_Advanced()){
      checkHomePositionAndExit();
    }else{
      backToMain();
    }
  }

  /**
   * Closes popups anchored to the old layout, then recomputes the layout. The activity handles
   * this change itself and is not recreated.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (p2pDevice.getParam().isSupportPTZ()) {
      if (mPtzPopupMenu != null) {
        mPtzPopupMenu.dismiss();
      }
      if (mPtzPopupMenuRecord != null) {
        mPtzPopupMenuRecord.dismiss();
      }
      if (mPtzPopupMenuSetting != null) {
        mPtzPopupMenuSetting.dismiss();
      }

      if (p2pDevice.getParam().isSupportPTZ_Advanced()
        && ptzDialog != null && ptzDialog.isShowing()) {
        ptzDialog.dismiss();
      }
    }

    if (mUseFishEyeLens) {
      mSphericalVideoPlayer.setRatio(2);
    }
    updateLayoutForOrientation();
  }

  /**
   * Keeps the screen on for the whole live view before building it.
   */
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // 控制螢幕一直亮著
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate", "ActivityLiveView");
    initLiveView();
  }

  /**
   * Detaches the decode surface from the device, which may outlive this activity in ActivityMain's
   * list.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy", "ActivityLiveView");
    if (p2pDevice != null) p2pDevice.setSurface(null);
  }

  /**
   * An intent for the device already shown changes nothing. Any other device replaces the current
   * one.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onNewIntent", "ActivityLiveView");
    Log.v(TAG, "onNewIntent");

    if (p2pDevice != null) {
      String newDevId = intent.getExtras().getString("sysDID", null);
      if (newDevId != null && newDevId.equalsIgnoreCase(p2pDevice.getDev_id1())) {
        return;
      }
    }

    // stoppedFlag is set to 0 by onPause and to 1 by pauseLiveStream. bNotStopped is true when a pause
    // has not been followed by a stop; the field also starts at 0, so it is true before the first
    // stop.
    boolean bNotStopped = stoppedFlag == 0;

    // The current session is torn down on stopAVSession's thread, and the main thread waits for
    // the volatile bDisconnect. initLiveView below must not rebind the views and the device while
    // the old ones are still being detached. The session is stopped even while the screen is
    // blanked by the proximity sensor, since it belongs to the old device.
    if (bNotStopped) {
      stopAVSession(p2pDevice);
      // wait until the previous session has been stopped
      while (bDisconnect == false) {
        try {
          Thread.sleep(5);
        } catch (InterruptedException e) {
        }
      }
    }

    // The new intent must be set before initLiveView, which reads its extras.
    setIntent(intent);
    initLiveView();

    if (bNotStopped) {
      startLiveStream();
    }
  }

  /**
   * Stops only the refresh timer; the stream keeps running until onStop.
   */
  @Override
  protected void onPause() {
    super.onPause();
    DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivityLiveView");
    btnBack.getBackground().setAlpha(255);

    stoppedFlag = 0;

    refreshTimer.stopTimer();
  }

  /**
   * Reposts IO-control replies to msgHandler: what is the type, obj the parameter, and the bytes
   * go under data.
   */
  @Override
  public void onRecvIOCtrlData(int nType, Object param2, byte[] data) {
    Message msg = msgHandler.obtainMessage();
    msg.what = nType;
    msg.obj = param2;
    if (data != null) {
      Bundle bundle = new Bundle();
      bundle.putByteArray("data", data);
      msg.setData(bundle);
    }

    msgHandler.sendMessage(msg);
  }

  /**
   * Each resume reapplies the layout and restarts the timer.
   */
  @Override
  protected void onResume() {
    super.onResume();
    DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume", "ActivityLiveView");
    resumeLiveView();
  }

  /**
   * Starts or resumes the stream each time the activity becomes visible, paired with
   * pauseLiveStream in onStop.
   */
  @Override
  protected void onStart() {
    DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStart", "ActivityLiveView");
    super.onStart();
    startLiveStream();
  }

  @Override
  protected void onStop() {
    super.onStop();
    DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStop", "ActivityLiveView");
    pauseLiveStream();
  }

  /**
   * Runs on every refresh-timer tick: session text, bandwidth, frame-rate window and low-bandwidth
   * check.
   */
  @Override
  public void onTimerUpdate() {
    updateSessionInfo();
    updateBandwidthStats();
    iTimerTick += 1;
    // Every second tick, since TIME_REFRESH1 is 1, the frame rate is recomputed over that two-tick
    // window.
    if (iTimerTick * TIME_REFRESH1 >= 2) {
      computeFrameRate(iTimerTick * TIME_REFRESH1);
      iTimerTick = 0;

      if (p2pDevice.getParam().getModel() == 0x12
        || p2pDevice.getParam().getModel() == 0x11) {
        if (mFrameRate < 5)
          cameraLowFrameCount++;
        else
          cameraLowFrameCount = 0;
      }
    }

    checkBandwidthCount += 1;
    checkBandwidthCount = 0;
    // Once more than 5 low windows are counted on a connected stream above 640x480, the check
    // fires once, and only real multi-channel devices get the prompt. While a low count is
    // pending, the method returns before the notice-bar cleanup.
    if (!bLowBandwidthChecked) {
      if (p2pDevice != null && p2pDevice.isConnected() && cameraLowFrameCount > 5) {
        if (mVideoWidth > 640 && mVideoHeight > 480) {
          cameraLowFrameCount = 0;
          bLowBandwidthChecked = true;
          if (p2pDevice.getParam().isSupportRealMultiChannel()) {
            showLowBandwidthDialog();
            return;
          }
        }
        return;
      }
    }

    if (NoticeBar.isCurrentShowing()) {
      NoticeBar.dismissCurrent();
    }
  }

  /**
   * Both AV callbacks repost to msgHandler unchanged, with nValue1 and nValue2 as arg1 and arg2.
   */
  @Override
  public void updateAVInfo(final int nType, final Object param2,
                           final int nValue1, final int nValue2) {
    Message msg = msgHandler.obtainMessage();
    msg.what = nType;
    msg.arg1 = nValue1;
    msg.arg2 = nValue2;
    msg.obj = param2;
    msgHandler.sendMessage(msg);
  }

  @Override
  public void updateAVInfo2(final int nType, final Object param2,
                            final int nValue1, final int nValue2) {
    Message msg = msgHandler.obtainMessage();
    msg.what = nType;
    msg.arg1 = nValue1;
    msg.arg2 = nValue2;
    msg.obj = param2;
    msgHandler.sendMessage(msg);
  }

  /**
   * Reports for other channels are ignored. Charging at 100 shows the full icon, and 20 or below
   * while not charging marks the camera offline and shows the OFF-LINE image; for example, 15
   * while not charging does.
   */
  @Override
  public void updateCameraBattery(final int channel, final boolean isCharging, final int capacity) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(mCamIndex == channel) {
          Log.i(TAG, "Battery update - channel:" + channel + ", isCharging:" + isCharging + ", battery capacity:" + capacity);
          mBatteryView.setPercent(capacity);
          if(isCharging) {
            if(capacity == 100) {
              battery_full.setVisibility(View.VISIBLE);
              mBatteryView.setVisibility(View.INVISIBLE);
            } else {
              battery_full.setVisibility(View.INVISIBLE);
              mBatteryView.setVisibility(View.VISIBLE);
              mBatteryView.charge();
            }

          }else {
            battery_full.setVisibility(View.INVISIBLE);
            mBatteryView.setVisibility(View.VISIBLE);
            mBatteryView.unCharge();
          }
          if (capacity >= 0 && capacity <= 20 && !isCharging) {
            bOffLine = true;
            showStatusImage("OFF-LINE");
          } else {
            bOffLine = false;
          }
        } else {
          Log.w(TAG, "Battery update - not current channel:" + channel);
        }
      }
    });
  }

  /**
   * The bitmap is not used. Each frame only posts OM_SHOW_DEVICE_VIDEO, so the record button and
   * the GL view are shown.
   */
  @Override
  public void updateVFrame(Bitmap bmpvideoframe, Object userData) {
    Message msg = msgHandler.obtainMessage();
    msg.what = P2PDev.OM_SHOW_DEVICE_VIDEO;
    msgHandler.sendMessage(msg);
  }

  /**
   * Clears proDialog even when dismiss throws, for example after the window is gone.
   */
  protected void dismissLoadingDialog() {
    try {
      if (proDialog != null && proDialog.isShowing()) {
        proDialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    proDialog = null;
  }

  /**
   * Shows the arrow for mPtzDirection 1 up, 2 down, 3 left or 4 right, then hides all arrows after
   * 300 ms. Other values show none.
   */
  public void showDirectionArrow() {

    hideDirectionArrows();

    if (mPtzDirection == 1) {
      pt_arrow_up.setVisibility(View.VISIBLE);
    } else if (mPtzDirection == 2) {
      pt_arrow_down.setVisibility(View.VISIBLE);
    } else if (mPtzDirection == 3) {
      pt_arrow_left.setVisibility(View.VISIBLE);
    } else if (mPtzDirection == 4) {
      pt_arrow_right.setVisibility(View.VISIBLE);
    }

    new CountDownTimer(300, 100) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        hideDirectionArrows();
      }

    }.start();
  }
}
