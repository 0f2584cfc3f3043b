/*
 * Lets the user preview and change a camera's on-screen timestamp over a still snapshot, then
 * write the settings to the device. onCreate finds the device through the "P2PDev_index" extra and
 * registers this activity for its AV and IO-control callbacks. It then shows the cached snapshot
 * or requests a new one, and asks the device for its current timestamp settings. The callbacks are
 * repacked as Messages for handler, which fills the preview fields alignLeft, alignBottom,
 * boardColor and osdFormat and sets the overlay visibility. Taps, colour buttons and dragging edit
 * those same fields, and Submit sends them and closes the screen 500 ms later through message
 * 2001.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.os.CountDownTimer;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.lorsatec.sdk.p2p.device.io.ControlType;
import com.velvalia.app02hd.R;

public class ActivityTimeStamp extends Activity implements IAVListener, IRecvIOCtrlListener {
    private static final String TAG = ActivityTimeStamp.class.getSimpleName();
    /**
     * With alignLeft, picks the overlay corner; both true means bottom-left, which osdPosition
     * sends as position 3.
     */
    private boolean alignBottom = true;
    private boolean alignLeft = true;
    /**
     * Device colour code, either as reported by the device or one of 1, 12, 6, 2 or 13 from the
     * colour buttons; setBoardColor turns it into a preview colour.
     */
    private int boardColor = 1;
    private Button colorButton0;
    private Button colorButton1;
    private Button colorButton2;
    private Button colorButton3;
    private Button colorButton4;
    private CountDownTimer countDownTimer;
    /**
     * Stays -1 when the intent has no index, and then device stays null.
     */
    private int deviceIndex = -1;
    private P2PDev device = null;
    /**
     * No code here changes it, so Submit always sends 14 unless the field's initial value is
     * edited.
     */
    private int fontColor = 14;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            byte[] payload = null;
            if (data != null) {
                payload = data.getByteArray("data");
            }
            switch (message.what) {
                case ControlType.GET_TIMESTAMP_SWITCH_RESP: // time stamp status response
                    // A payload shorter than 8 bytes, or none at all, is ignored and leaves the
                    // progress dialog on screen.
                    if (payload != null && payload.length >= 8) {
                        dismissProgress();
                        Ex_IOCTRLTimestamp ex_IOCTRLTimestamp = new Ex_IOCTRLTimestamp();
                        ex_IOCTRLTimestamp.setData(payload);
                        // Stored so that a later Submit sends the device's own colour back unless
                        // a colour button changes it.
                        boardColor = ex_IOCTRLTimestamp.getBoardColor();
                        setBoardColor(boardColor);
                        applyPosition(ex_IOCTRLTimestamp.getPosition());
                        setOsdText(ex_IOCTRLTimestamp.getOsdFormatString());
                        setOsdVisible(ex_IOCTRLTimestamp.getOsdEnable());
                        // Nothing on this screen edits the format, so it is kept only to be sent
                        // back unchanged on Submit.
                        osdFormat = ex_IOCTRLTimestamp.getOsdFormat();
                        Log.v(ActivityTimeStamp.TAG, "GET_TIMESTAMP_RESP, pos:" + ex_IOCTRLTimestamp.getPosition() + " color board:" + ex_IOCTRLTimestamp.getBoardColor() + " font:" + ex_IOCTRLTimestamp.getFontColor());
                        DebugName.Debug(DebugName.TIMESTAMP, "GET_TIMESTAMP_RESP", "ActivityTimeStamp", "\n enable = " + ex_IOCTRLTimestamp.getOsdEnable() + "\n position = " + ex_IOCTRLTimestamp.getPosition() + "\n background color = " + ex_IOCTRLTimestamp.getBoardColor() + "\n font color = " + ex_IOCTRLTimestamp.getFontColor() + "\n OSD format = " + ex_IOCTRLTimestamp.getOsdFormatString() + " (" + ex_IOCTRLTimestamp.getOsdFormat() + ")");
                        return;
                    }
                    return;
                case P2PDev.OM_GET_ONE_PIC_FROM_STREAM: // snapshot received
                    if (ActivityTimeStamp.this.device != null) {
                        showSnapshot(ActivityTimeStamp.this.device.getSnapshot());
                        return;
                    }
                    return;
                case P2PDev.OM_GET_ONE_PIC_TIMEOUT: // snapshot timeout, retry while attempts remain
                    // Post-decrement: starting at 3, the first three timeouts each request another
                    // snapshot and the fourth gives up; later timeouts give up at once.
                    if (ActivityTimeStamp.this.snapshotRetries-- > 0) {
                        ActivityTimeStamp.this.requestSnapshot();
                        Log.d(ActivityTimeStamp.TAG, "GET_ONE_PIC_TIMEOUT, STARTGetSnapShot() loadPicRetry:" + ActivityTimeStamp.this.snapshotRetries);
                        return;
                    }
                    // No attempts are left, so the waiting indicator is hidden before the
                    // countdown timer would hide it.
                    ActivityTimeStamp.this.waitingLayout.setVisibility(View.INVISIBLE);
                    Log.d(ActivityTimeStamp.TAG, "GET_ONE_PIC_TIMEOUT, STOPGetSnapshot( loadPicRetry:" + ActivityTimeStamp.this.snapshotRetries);
                    Toast.makeText(ActivityTimeStamp.this, ActivityTimeStamp.this.getString(R.string.tips_snapshot_timeout), Toast.LENGTH_LONG).show();
                    return;
                default:
                    return;
                // Local code with no SDK meaning; both the session-closed case and a successful
                // Submit post it with a 500 ms delay.
                case 2001: // close this screen
                    ActivityTimeStamp.this.finish();
                    return;
                case P2PDev.CONN_INFO_SESSION_CLOSED: // session closed
                    // A session-closed event whose obj is null is ignored and the screen stays
                    // open.
                    if (message.obj != null) {
                        Toast.makeText(ActivityTimeStamp.this, ActivityTimeStamp.this.getText(R.string.info_session_closed), Toast.LENGTH_LONG).show();
                        sendEmptyMessageDelayed(2001, 500L);
                        Log.e(ActivityTimeStamp.TAG, "CONN_INFO_SESSION_CLOSED");
                        return;
                    }
                    return;
            }
        }
    };
    private int osdFormat = 0;
    private ProgressDialog progressDialog;
    private Button refreshButton;
    private RelativeLayout rootLayout;
    private ImageView snapshotView;
    /**
     * Nothing resets this counter, so the retries are shared by every snapshot request made while
     * the screen is alive, including Refresh.
     */
    private int snapshotRetries = 3;
    private Button submitButton;
    private LinearLayout timeStampLayout;
    private TextView timeStampText;
    private LinearLayout waitingLayout;
    /**
     * Set on the root layout, so a tap anywhere in the preview area toggles whether the overlay is
     * shown.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This changes only the preview; Submit reads the visibility as the enable flag.
            if (ActivityTimeStamp.this.timeStampLayout.getVisibility() == View.VISIBLE) {
                setOsdVisible(false);
                Toast.makeText(ActivityTimeStamp.this, ActivityTimeStamp.this.getString(R.string.txtTimeStampDisable), Toast.LENGTH_SHORT).show();
            } else {
                setOsdVisible(true);
                Toast.makeText(ActivityTimeStamp.this, ActivityTimeStamp.this.getString(R.string.txtTimeStampEnable), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Maps each colour button to a device colour code; an id that matches no button keeps the
     * previous code but still repaints it.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.TimeStampButton0) {
                ActivityTimeStamp.this.boardColor = 1;
            } else if (view.getId() == R.id.TimeStampButton1) {
                ActivityTimeStamp.this.boardColor = 12;
            } else if (view.getId() == R.id.TimeStampButton2) {
                ActivityTimeStamp.this.boardColor = 6;
            } else if (view.getId() == R.id.TimeStampButton3) {
                ActivityTimeStamp.this.boardColor = 2;
            } else if (view.getId() == R.id.TimeStampButton4) {
                ActivityTimeStamp.this.boardColor = 13;
            }
            ActivityTimeStamp.this.setBoardColor(ActivityTimeStamp.this.boardColor);
        }
    };
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityTimeStamp.this.requestSnapshot();
        }
    };
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        // Reverse of applyPosition: left+bottom gives 3, left+top 0, right+top 2, and right+bottom
        // falls through to 5.
        private int osdPosition() {
            if (ActivityTimeStamp.this.alignLeft && ActivityTimeStamp.this.alignBottom) {
                return 3;
            }
            if (ActivityTimeStamp.this.alignLeft && !ActivityTimeStamp.this.alignBottom) {
                return 0;
            }
            if (!ActivityTimeStamp.this.alignLeft && !ActivityTimeStamp.this.alignBottom) {
                return 2;
            }
            return 5;
        }

        @Override
        public void onClick(View view) {
            boolean enabled = ActivityTimeStamp.this.timeStampLayout.getVisibility() == View.VISIBLE;
            int position = osdPosition();
            // A negative result counts as a failed write, and the screen stays open so the user
            // can try again; otherwise a toast is shown and message 2001 closes the screen.
            if (ActivityTimeStamp.this.sendTimeStampSettings(enabled, position, ActivityTimeStamp.this.boardColor, ActivityTimeStamp.this.fontColor, ActivityTimeStamp.this.osdFormat) < 0) {
                Log.w(ActivityTimeStamp.TAG, "onSubmitClickListener, time stamp write failure.");
            } else {
                Toast.makeText(ActivityTimeStamp.this, ActivityTimeStamp.this.getString(R.string.tips_save8), Toast.LENGTH_LONG).show();
                ActivityTimeStamp.this.handler.sendEmptyMessageDelayed(2001, 500L);
            }
        }
    };

    private void dismissProgress() {
        // Does nothing if no dialog has been shown yet; because showProgress replaces the field,
        // only the newest dialog is dismissed.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * With no device, neither the dialog nor the request happens, so nothing is left waiting for a
     * reply.
     */
    private void requestTimeStampStatus() {
        if (this.device != null) {
            showProgress(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
            this.device.sendIOCtrl_fetchTimeStampStatus();
        }
    }

    private void setOsdText(String text) {
        this.timeStampText.setText(text);
    }

    /**
     * Codes other than 3, 5, 0 and 2 leave both flags as they were, but the layout rules are still
     * applied again.
     */
    private void applyPosition(int position) {
        if (position == 3) {
            this.alignLeft = true;
            this.alignBottom = true;
        } else if (position == 5) {
            this.alignLeft = false;
            this.alignBottom = true;
        } else if (position == 0) {
            this.alignLeft = true;
            this.alignBottom = false;
        } else if (position == 2) {
            this.alignLeft = false;
            this.alignBottom = false;
        }
        updateLayoutRules();
    }

    /**
     * Returns the device call's result without change; Submit treats a negative value as failure.
     */
    private int sendTimeStampSettings(boolean enable, int position, int boardColor, int fontColor, int osdFormat) {
        Log.v(TAG, "SET_TIMESTAMP, enable:" + enable + " pos:" + position + " color board:" + boardColor + " font:" + fontColor);
        DebugName.Debug(DebugName.TIMESTAMP, "setTimeStampToDevice", "ActivityTimeStamp", "\n enable = " + enable + "\n position = " + position + "\n background color = " + boardColor + "\n font color = " + fontColor + "\n OSD format = " + osdFormat);
        return this.device.sendIOCtrl_setTimeStampFeatures(enable, position, boardColor, fontColor, osdFormat);
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay in the layout, with its size and alignment
     * rules unchanged, while it is hidden.
     */
    private void setOsdVisible(boolean visible) {
        if (visible) {
            this.timeStampLayout.setVisibility(View.VISIBLE);
        } else {
            this.timeStampLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a new dialog on every call and overwrites the field, so only the most recent one can
     * be dismissed later.
     */
    private void showProgress(String title, String message) {
        this.progressDialog = new ProgressDialog(this);
        if (title != null) {
            this.progressDialog.setTitle(title);
        }
        if (message != null) {
            this.progressDialog.setMessage(message);
        }
        this.progressDialog.show();
    }

    /**
     * Only asks for a snapshot while the device is connected and not in live view; otherwise it
     * only logs a warning.
     */
    private void requestSnapshot() {
        if (this.device.isConnected() && !this.device.getEnterLiveView()) {
            this.waitingLayout.setVisibility(View.VISIBLE);
            // Cancelling the previous timer ensures that only the newest request's 11-second
            // fallback hides the waiting indicator.
            if (this.countDownTimer != null) {
                this.countDownTimer.cancel();
            }
            // Fallback that hides the indicator after 11 s even if no snapshot or timeout message
            // arrives; the 1 s ticks do nothing.
            this.countDownTimer = new CountDownTimer(11000L, 1000L) {
                @Override
                public void onFinish() {
                    ActivityTimeStamp.this.waitingLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
            if (this.device != null) {
                this.device.startGetOnePicFromRealStream();
                return;
            }
            return;
        }
        Log.w(TAG, "startGetSnapShot, camera not connected or bEnterLiveview");
    }

    /**
     * Sizes the image to ActivityMain.itemWidth with a 16:9 height for wide-screen devices and 4:3
     * otherwise; for example, an itemWidth of 640 gives a height of 360 or 480.
     */
    private void showSnapshot(Bitmap bitmap) {
        this.snapshotView.setImageBitmap(bitmap);
        ViewGroup.LayoutParams layoutParams = this.snapshotView.getLayoutParams();
        layoutParams.width = ActivityMain.itemWidth;
        if (this.device != null && this.device.getParam().isSupportWideScreen()) {
            layoutParams.height = (ActivityMain.itemWidth * 9) / 16;
        } else {
            layoutParams.height = (ActivityMain.itemWidth * 3) / 4;
        }
        this.waitingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps a device colour code to one of five palette resources: 1 to timestamp_color0, 12 to
     * color1, 6 to color2, 2 to color3 and 13 to color4. Any other code keeps paletteEntry at 1
     * and falls back to timestamp_color0; for example, 6 sets entry 3 and loads timestamp_color2.
     */
    private void setBoardColor(int colorCode) {
        int color = getResources().getColor(R.color.timestamp_color0);
        int paletteEntry = 1;
        if (colorCode != 1) {
            if (colorCode == 12) {
                paletteEntry = 2;
            } else if (colorCode == 6) {
                paletteEntry = 3;
            } else if (colorCode == 2) {
                paletteEntry = 4;
            } else if (colorCode == 13) {
                paletteEntry = 5;
            }
        }
        if (paletteEntry == 1) {
            color = getResources().getColor(R.color.timestamp_color0);
        } else if (paletteEntry == 2) {
            color = getResources().getColor(R.color.timestamp_color1);
        } else if (paletteEntry == 3) {
            color = getResources().getColor(R.color.timestamp_color2);
        } else if (paletteEntry == 4) {
            color = getResources().getColor(R.color.timestamp_color3);
        } else if (paletteEntry == 5) {
            color = getResources().getColor(R.color.timestamp_color4);
        }
        this.timeStampText.setBackgroundColor(color);
    }

    /**
     * Long-pressing the overlay starts a drag that carries the view itself as local state and
     * hides the original so that only the drag shadow moves. TimeStampDragListener makes the view
     * visible again on drop or exit.
     */
    private final class DragStarter implements View.OnLongClickListener {
        private DragStarter() {
        }

        @Override
        public boolean onLongClick(View view) {
            // The tag is cast to CharSequence, which works with the String tag that onCreate sets.
            ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());
            String[] mimeTypes = {"text/plain"};
            view.startDrag(new ClipData(view.getTag().toString(), mimeTypes, item), new View.DragShadowBuilder(view), view, 0);
            view.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * An anchor of 0 clears a rule, so exactly one horizontal and one vertical rule is active.
     */
    private void updateLayoutRules() {
        // The cast needs the overlay's parent to be a RelativeLayout, as set up in the layout
        // file.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.timeStampLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, this.alignLeft ? R.id.TimeStampIvSnapshot : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, this.alignLeft ? 0 : R.id.TimeStampIvSnapshot);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, this.alignBottom ? 0 : R.id.TimeStampIvSnapshot);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, !this.alignBottom ? 0 : R.id.TimeStampIvSnapshot);
        this.timeStampLayout.setLayoutParams(layoutParams);
    }

    /**
     * Set on the root layout; it turns the last point of the drag into alignLeft and alignBottom
     * and then applies the layout rules.
     */
    class TimeStampDragListener implements View.OnDragListener {
        // The last point of the drag: ACTION_DRAG_EXITED carries no position (0, 0).
        private float dragX, dragY;

        TimeStampDragListener() {
        }

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            int action = dragEvent.getAction();
            // Only location and drop events carry coordinates, so the stored point is the last one
            // seen inside the root.
            if (action == DragEvent.ACTION_DRAG_LOCATION || action == DragEvent.ACTION_DROP) {
                dragX = dragEvent.getX();
                dragY = dragEvent.getY();
            }
            // Leaving the area also snaps the overlay, by the last point inside. The nearest corner
            // is chosen by halves. For example, in a 1080×608 root, a drop at (700, 200) gives
            // right+top, which is position 2.
            if (action == DragEvent.ACTION_DROP || action == DragEvent.ACTION_DRAG_EXITED) {
                int measuredWidth = ActivityTimeStamp.this.rootLayout.getMeasuredWidth();
                int measuredHeight = ActivityTimeStamp.this.rootLayout.getMeasuredHeight();
                ActivityTimeStamp.this.alignLeft = dragX < measuredWidth * 0.5f;
                ActivityTimeStamp.this.alignBottom = dragY > measuredHeight * 0.5f;
                // This is the overlay passed to startDrag by DragStarter, which hid it when the
                // drag began.
                View draggedView = (View) dragEvent.getLocalState();
                ActivityTimeStamp.this.updateLayoutRules();
                draggedView.setVisibility(View.VISIBLE);
                Log.v(ActivityTimeStamp.TAG, "DragEvent.ACTION_DROP, view w:" + measuredWidth + " h:" + measuredHeight + " x:" + dragEvent.getX() + " y:" + dragEvent.getY());
                return true;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this listener
            // receiving the later location, exit and drop events.
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting_advanced_timestamp);
        this.rootLayout = (RelativeLayout) findViewById(R.id.TimeStampRootLayout);
        this.timeStampLayout = (LinearLayout) findViewById(R.id.TimeStampLayout);
        this.waitingLayout = (LinearLayout) findViewById(R.id.tsWaitingSnapsoht);
        this.snapshotView = (ImageView) findViewById(R.id.TimeStampIvSnapshot);
        this.timeStampText = (TextView) findViewById(R.id.TimeStampTextView);
        this.colorButton0 = (Button) findViewById(R.id.TimeStampButton0);
        this.colorButton1 = (Button) findViewById(R.id.TimeStampButton1);
        this.colorButton2 = (Button) findViewById(R.id.TimeStampButton2);
        this.colorButton3 = (Button) findViewById(R.id.TimeStampButton3);
        this.colorButton4 = (Button) findViewById(R.id.TimeStampButton4);
        this.refreshButton = (Button) findViewById(R.id.TimeStampBtnRefresh);
        this.submitButton = (Button) findViewById(R.id.TimeStampBtnSubmit);
        this.timeStampLayout.setTag("The TimeStamp Tag");
        // The root gets the full screen width and a height of 9/16 of ActivityMain.itemWidth, so
        // the drag halves use this size.
        ViewGroup.LayoutParams layoutParams = this.rootLayout.getLayoutParams();
        layoutParams.width = DisplayInformation.getWidthPixels(this);
        layoutParams.height = (ActivityMain.itemWidth * 9) / 16;
        this.rootLayout.setLayoutParams(layoutParams);
        this.rootLayout.invalidate();
        this.rootLayout.setOnClickListener(this.toggleClickListener);
        this.rootLayout.setOnDragListener(new TimeStampDragListener());
        this.timeStampLayout.setOnLongClickListener(new DragStarter());
        this.colorButton0.setOnClickListener(this.colorClickListener);
        this.colorButton1.setOnClickListener(this.colorClickListener);
        this.colorButton2.setOnClickListener(this.colorClickListener);
        this.colorButton3.setOnClickListener(this.colorClickListener);
        this.colorButton4.setOnClickListener(this.colorClickListener);
        this.refreshButton.setOnClickListener(this.refreshClickListener);
        this.submitButton.setOnClickListener(this.submitClickListener);
        // The index selects an entry in ActivityMain.devices; without it the device stays null and
        // no snapshot request or listener registration happens.
        this.deviceIndex = getIntent().getIntExtra("P2PDev_index", -1);
        if (this.deviceIndex >= 0) {
            this.device = ActivityMain.devices.get(this.deviceIndex);
            this.device.regAVListener(this);
            this.device.regRecvIOCtrlListener(this);
            // A snapshot the device already holds is reused; only when none is cached is a new one
            // fetched from the stream.
            if (this.device.getSnapshot() == null) {
                requestSnapshot();
            } else {
                showSnapshot(this.device.getSnapshot());
            }
        }
        // Runs whether or not a device was found; requestTimeStampStatus itself does nothing
        // without one.
        requestTimeStampStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners so that the device stops delivering callbacks to this
        // finished activity.
        if (this.device != null) {
            this.device.unregRecvIOCtrlListener(this);
            this.device.unregAVListener(this);
        }
    }

    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
        // Repacks the reply as a handler message, with the byte data under "data" where
        // handleMessage reads it.
        Message message = this.handler.obtainMessage();
        message.what = type;
        message.obj = obj;
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            message.setData(bundle);
        }
        this.handler.sendMessage(message);
    }

    @Override
    public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {
    }

    @Override
    public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
        // AV events reach the same handler switch as IO-control replies, with arg1 and arg2 copied
        // into the message.
        Message message = this.handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        this.handler.sendMessage(message);
    }

    @Override
    public void updateVFrame(Bitmap bitmap, Object obj) {
    }
}
