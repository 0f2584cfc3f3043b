/*
 * Runs the home screen. It loads stored cameras from the database into the shared static device
 * list, shows each one in a list with a snapshot and connection status, and starts or restarts
 * their peer-to-peer connections. Device callbacks can arrive off the UI thread through
 * updateAVInfo and onRecvIOCtrlData; both post Messages to eventHandler, so status, password and
 * arm updates run on the UI thread. Row positions are stored in view tags and used as indexes into
 * devices by click handlers, updateConnectStatus and returned activity results, so list order must
 * stay stable. onCreate either shows a PIN lock, whose check is message 6000, or calls
 * startMainFlow directly.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.rating.RateManager;
import app.rating.StoreType;

import com.widget.quickaction.QuickActionDialog;
import com.widget.quickaction.QuickActionItem;

import com.pelvavik.wizard.ActivityWizard;
import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.cloud.web.JswOmgWebFailEnum;
import com.lorsatec.sdk.cloud.web.OnOmgWebListener;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.general.NetworkInformation;
import com.lorsatec.sdk.general.PinCodeManager;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.push.ServerUtilities;
import com.velvalia.app02hd.NotificationHelper;
import com.velvalia.app02hd.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements both device listener interfaces, so every P2PDev registered to it reports stream
 * events and IO control data here. onPause removes only the AV listener; onDestroy removes both.
 */
public class ActivityMain extends BaseActivity implements IAVListener, IRecvIOCtrlListener {

	/**
	 * WebView that sorts each scroll change into near the bottom, at the top, or in between, and
	 * reports it to one WebScrollListener. setScrollListener must be called before the user can
	 * scroll, because onScrollChanged uses the listener without a null check.
	 */
	private static class ScrollAwareWebView extends WebView {

		private WebScrollListener scrollListener;
		/**
		 * Maximum vertical scroll offset, filled in 500 ms after a page finishes loading as the
		 * scroll range minus the visible extent.
		 */
		int scrollRange;
		private String logTag = ScrollAwareWebView.class.getSimpleName() + " in ActivityMain";

		public ScrollAwareWebView(Context context) {
			super(context);
		}

		public void setScrollListener(WebScrollListener listener) {
			this.scrollListener = listener;
		}

		public void enableScrollTracking() {
			// setWebViewClient replaces any client set earlier, so anything else that installs a
			// client has to run before this.
			super.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// Measured after a 500 ms delay, on a Handler bound to the calling thread's
					// looper, rather than at the moment the page finishes. Example: range 3000 px
					// and extent 1200 px give 1800.
					new Handler().postDelayed(() -> scrollRange = computeVerticalScrollRange() - computeVerticalScrollExtent(), 500);

					super.onPageFinished(view, url);
				}
			});
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// getContentHeight is in CSS pixels, so it is scaled by display density to compare
			// with view pixels. Example: 1000 at density 2.0 is 2000 px.
			float webViewContentHeight = this.getContentHeight() * getResources().getDisplayMetrics().density;
			// Bottom edge of the visible area in content coordinates: view height plus the current
			// vertical scroll.
			float webViewCurrentHeight = this.getHeight() + this.getScrollY();
			float distanceAwayFromBottom = webViewContentHeight - webViewCurrentHeight;

			Log.d(logTag, "webcontent: " + webViewContentHeight
					+ ", webnow: " + webViewCurrentHeight
					+ ", bottomDistance: " + distanceAwayFromBottom
			);
			// The bottom test comes first, so a page no more than 100 px taller than the view
			// reports onAtBottom even at scroll 0. Example: content 2000, height 1200, scrollY 750
			// gives a distance of 50, so onAtBottom is called.
			if (distanceAwayFromBottom < 100)
				this.scrollListener.onAtBottom(l, t, oldl, oldt);
			else if (this.getScrollY() == 0)
				this.scrollListener.onAtTop(l, t, oldl, oldt);
			else
				this.scrollListener.onScrolledAway(l, t, oldl, oldt, distanceAwayFromBottom);
		}
	}

	/**
	 * Receives the three scroll states from ScrollAwareWebView. The agreement dialog uses them to
	 * show its buttons near the end of the page and hide them again when the user scrolls back up.
	 */
	public interface WebScrollListener {
		void onAtTop(int x, int y, int oldX, int oldY);

		void onAtBottom(int x, int y, int oldX, int oldY);

		void onScrolledAway(int x, int y, int oldX, int oldY, float distanceAwayFromBottom);
	}

	/**
	 * Path under external storage whose existence hasRecordFile reports. It is computed once, when
	 * the class is loaded.
	 */
	private static final String RECORD_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record/jsw.txt";

	/**
	 * Used for arm status requests, quad slot persistence, the unique id check and push
	 * registration. It is assigned in onCreate before the PIN lock or startMainFlow runs, and both
	 * of those paths depend on it.
	 */
	private MainHelper mainHelper;

	/**
	 * The list is static and shared. Other screens receive positions in it ("P2PDev_index",
	 * "index"), so positions must match between them. The reconnect sweep walks it on its own
	 * thread while the UI thread adds and deletes devices.
	 */
	public static List<P2PDev> devices = new CopyOnWriteArrayList<>();
	/**
	 * Created in bindViews and still null while only the empty layout has been shown, which is why
	 * refreshList checks it.
	 */
	private DeviceListAdapter deviceAdapter;

	/**
	 * updateConnectStatus scans its visible child rows and reads each row's position from the
	 * R.id.layout_cam1 tag.
	 */
	private ListView deviceList;

	private ImageButton btnAddDevice;
	private TextView tvAddDevice;

	private ImageButton btnSetting;
	private ImageButton btnReconnect;
	private ImageButton btnInfo;
	private ImageButton btnQuadView;
	private TextView tvQuadView;

	/**
	 * Holds only the most recent access-point countdown. A CONNECTED message for a waiting device
	 * cancels it and clears the field.
	 */
	private CountDownTimer connectCountdown;

	private MainApplication app;
	private SharedPreferences prefs;
	/**
	 * The most recent confirm dialog. The delete, password change, PIN lock, agreement and notice
	 * dialogs each replace it, so opening a new one drops the reference to the older one.
	 */
	private ConfirmDialog dialog;
	/**
	 * Maps quad slot numbers 0 to 3 to device ids. It is a TreeMap so keySet iterates slots in
	 * ascending order, which findQuadSlot and the quad launch depend on.
	 */
	private Map<Integer, String> quadSlots = new TreeMap<>();
	/**
	 * Hidden field that receives the typed PIN digits. pinBoxes are the four visible boxes, and
	 * each one shows a placeholder as a digit is counted.
	 */
	private EditText pinInput = null;
	private EditText[] pinBoxes = new EditText[4];
	private QuickActionDialog quickActionMenu = null;
	private View anchorView;
	private ProgressDialog loadingDialog = null;
	private ProgressDialog cloudLoadingDialog = null;
	/**
	 * Number of visible PIN boxes filled, from 0 to 4. It is the index into pinBoxes for the next
	 * digit, and one below that index is the box a Delete blanks.
	 */
	private int pinEntered = 0;
	/**
	 * Set by a Delete key so that the next non-empty afterTextChanged call, caused by that
	 * deletion, is not counted as a new digit.
	 */
	private boolean pinAutoFilling = false;
	/**
	 * Set to 1 before single or quad live view opens. It is volatile because openLiveView writes
	 * it from a worker thread.
	 */
	public static volatile int enterMode = 1;
	/** AV type the live view starts on sensor cameras (P2PDev.startAV: 1 live, 2 and 3 playback). */
	public static int sensorCamStreamType = P2PDev.AV_TYPE_REALAV;
	/**
	 * Password sent in the last change request. It is applied to the device and the database only
	 * when message 22 reports success with a first byte of 0.
	 */
	private String newViewPassword = "";

	/**
	 * When true, rows show their edit, delete, event list and quad buttons, and tapping a snapshot
	 * does nothing. The setting button toggles it.
	 */
	private boolean editMode = false;
	/**
	 * True when at least one device is stored. It chooses between the list layout and the empty
	 * layout, and onResume reconnects only when it is set.
	 */
	private boolean devicesLoaded = false;
	/**
	 * Mirrors the key_gcm_notification_switch preference. When it is on and devices exist, Back
	 * moves the task to the background instead of closing the activity.
	 */
	private boolean backgroundNotify = false;
	/**
	 * Width of each row image in pixels. onCreate sets it to the screen width minus 12, and
	 * getView derives row heights from it.
	 */
	public static int itemWidth = 1;
	/**
	 * False between onPause and onResume. Several eventHandler cases skip UI work while it is
	 * false.
	 */
	private boolean resumed = true;

	private PinCodeManager pinCodeManager;

	private TextView tvReconnect;
	private TextView tvInfo;
	private TextView txvAddNewSystem;

	/**
	 * Rebuilds the shared list from the database so that positions follow database order. Existing
	 * devices are torn down and cleared first. For each row, the DID (column 2) and view password
	 * (column 5) are decoded, the UID is built, and this activity is registered for both
	 * callbacks. An exception stops the loop, and devices already added stay in the list.
	 */
	private void loadDevices() {
		if(!devices.isEmpty()){
			for (P2PDev dev : devices) {
				// Each old device is disconnected before the list is cleared; new P2PDev objects
				// replace them rather than reusing them.
				dev.breakAllConnect();
				dev.stopConn(true);
			}
			devices.clear();
		}
		DatabaseHelper database = new DatabaseHelper(this);
		try {
			Cursor cursor = database.loadAll();

			while (cursor.moveToNext()) {
				// set P2PDev content
				String did = DatabaseHelper.decodeString(cursor.getString(2));
				P2PDev dev = new P2PDev();

				dev.set_id(cursor.getLong(0));
				dev.setCam_name(cursor.getString(1));
				dev.setDev_id1(did);
				// Must follow setDev_id1, because the UID is assembled from the DID that was just
				// set.
				dev.assembleUID();
				dev.setView_pwd(DatabaseHelper.decodeString(cursor.getString(5)));
				dev.setModelOfDevInfo(cursor.getString(7));
				dev.regAVListener(this);
				dev.regRecvIOCtrlListener(this);
				// Every device starts outside live view, which is the condition connectAllDevices
				// checks before fetching a snapshot.
				dev.setEnterLiveView(false);
				if(dev.isOvSerial()) {
					// Only OV serial devices get background disconnect enabled, with the activity
					// manager, this package name and the value 6.
					dev.enableDisconnectInBackground((ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE), getPackageName(), 6);
				}
				devices.add(dev);
			}

			cursor.close();
			database.close();

			// refreshList posts to the UI thread, so this works whichever thread calls
			// loadDevices.
			refreshList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches to the list layout. Order matters: bindViews creates the adapter before loadDevices
	 * fills the list, and initQuadViewIndex needs the loaded devices to map slots.
	 */
	private void showMainLayout() {
		setContentView(R.layout.main);

		bindViews();

		loadDevices();

		if (this.getBooleanRes(R.bool.support_4_quads)) {
			initQuadViewIndex();
		}

		// Shows the setting and reconnect buttons again, which the delete handler hides when the
		// last device goes.
		setQuadViewLayoutVisibility(View.VISIBLE);
	}

	/**
	 * Highlights the success portion of the push status message
	 *
	 * @param rawMessage The raw push status message
	 * @return A {@link CharSequence} that has been styled or the original {@code rawMessage} if it couldn't be styled
	 */
	private CharSequence highlightSuccess(String rawMessage) {
		// Example: "reg_mapping = mapping is OK" finds the phrase at index 14, so characters 14 to
		// 27 are coloured green and enlarged 1.5 times.
		int successTagIndex = rawMessage.indexOf("mapping is OK");
		// The test is > 0, so a message that begins with the phrase (index 0) is returned
		// unstyled, the same as one without it (-1).
		if (successTagIndex > 0) {
			SpannableStringBuilder styledMessage = new SpannableStringBuilder(rawMessage);
			ForegroundColorSpan greenColor = new ForegroundColorSpan(Color.GREEN);
			RelativeSizeSpan largerSizeSpan = new RelativeSizeSpan(1.5f);

			styledMessage.setSpan(greenColor, successTagIndex, successTagIndex + "mapping is OK".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			styledMessage.setSpan(largerSizeSpan, successTagIndex, successTagIndex + "mapping is OK".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			return styledMessage;
		}
		else {
			return rawMessage;
		}
	}

	/**
	 * Function to count devices
	 */
	private int getDeviceCount() {
		// Returns 0 when the database cannot be opened or counted, so callers treat that failure
		// as having no devices.
		int n = 0;
		try {
			DatabaseHelper database = new DatabaseHelper(this);
			n = database.getCount();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * Function to connect devices
	 */
	private boolean isConnectingAll = false;
	/**
	 * Starts or restarts every device's connection on one background thread, spacing them 50 ms
	 * apart by position. It also requests a snapshot from each device that is already connected,
	 * is not in live view and is not a camera hub. Example: the fourth device (index 3) gets a 150
	 * ms delay.
	 */
	private void connectAllDevices(boolean reconnect) {
		if (isConnectingAll)
			return;

		isConnectingAll = true;
		boolean hasNetwork = NetworkInformation.Companion.isNetworkAvailable(this);
		// The network state is pushed into P2PDev before any connection starts.
		P2PDev.setNetworkAvailable(hasNetwork);
		if (hasNetwork) {
			new Thread(() -> {
				int index = 0;
				for (P2PDev device : devices) {
					// Each sweep resets the automatic retry budget that updateConnectStatus uses
					// up on closed sessions.
					reconnectCounts.put(device, 0); //Reset the reconnect count
					int delay = index * 50;
					if (reconnect) {
						device.reconnect(delay);
					} else {
						device.startConn(delay);
					}
					if ((device.isConnected()) && !device.getEnterLiveView() && !device.mParam.isCameraHub()) {
						device.startGetOnePicFromRealStream();
						try {
							// A 15 ms pause follows each snapshot request.
							Thread.sleep(15L);
						} catch (InterruptedException e) {
						}
					}
					index++;
				}
				// One refresh after all devices are handled; the guard is cleared only after it.
				refreshList();
				isConnectingAll = false;
			}).start();
		} else {
			ToastHelper.showToast(this, getString(R.string.tips_no_network));
			isConnectingAll = false;
		}
	}

	/**
	 * Function to refresh list
	 */
	private void refreshList() {
		// Posts to the UI thread because worker threads and handler callbacks both call it. It
		// does nothing before bindViews has created the adapter.
		runOnUiThread(() -> {
			if (deviceAdapter != null) {
				deviceAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void updateAVInfo(int type, Object ob, int arg1, int arg2) {
		Message message = eventHandler.obtainMessage();
		message.what = type;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = ob;
		eventHandler.sendMessage(message);
	}

	@Override
	public void updateAVInfo2(int cmd, Object obj, int arg1, int arg2) {
	}

	@Override
	public void updateVFrame(Bitmap frame, Object ob) {

	}

	// Handles connection states and IO control responses reported by the devices
	private Handler eventHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
            // Cast without a type check. Message 6000 carries no object, so device is null in that
            // case.
            P2PDev device = (P2PDev) msg.obj;

            // get only the bytedata
            Bundle bd = msg.getData();
            // Only IO control messages carry a byte payload under "data"; connection messages
            // leave bytedata null.
            byte[] bytedata = null;
            if (bd != null) {
                bytedata = bd.getByteArray("data");
            }

            switch (msg.what) {
                case 6:
                    // Stores the model, system type and MAC the device reported. saveDeviceInfo
                    // ignores a null device or an empty model.
                    saveDeviceInfo(device);
                    if (resumed) {
                        refreshList();
                    }
                    // For OV serial devices that support the cloud, also asks the cloud server
                    // whether the DID is bound.
                    if (device != null && device.isOvSerial() && device.isCloudSupported()) {
                        checkCloudBind(device);
                    }
                    break;

                case 22:
                    // Reply to the set-password request sent from the change dialog. A first byte
                    // of 0 means success, 1 shows the wrong security password toast, and any other
                    // value shows a generic failure. Nothing happens while paused.
                    if (null != bytedata && resumed) {
                        if (bytedata[0] == 0 && device != null) {
                            // Only at this point is the new password copied into the device and
                            // the database, encoded the same way loadDevices decodes it.
                            device.setView_pwd(newViewPassword);
                            ContentValues values = new ContentValues();
                            values.put("view_pwd", DatabaseHelper.encodeString(newViewPassword));
                            try {
                                DatabaseHelper.update(ActivityMain.this, "TabCameras", values, (int) device.get_id());
                                Toast.makeText(ActivityMain.this, R.string.toast_change_success, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (bytedata[0] == 1) {
                            Toast.makeText(ActivityMain.this, R.string.toast_wrong_security_passwd, Toast.LENGTH_SHORT).show();
                        } else {
                            ToastHelper.showToast(ActivityMain.this, getString(R.string.tips_fail_set_password));
                        }
                    }
                    break;

                case 189:
                    if (resumed) {
						// Passes the payload to MainHelper as this device's arm setting status,
						// then rebinds rows so the arm icons follow isArmEnable.
						mainHelper.setArmSettingStatus(mainHelper.getEx_IOCTRL_ArmSetting(device), bytedata);
                        refreshList();
                    }
                    break;

                case 225:
                    if (resumed) {
                        refreshList();
                    }
                    break;

                // These three states update the row text only when the device is not waiting for
                // the access point, so a running countdown text is kept.
                case P2PDev.CONN_INFO_CONNECTING:
                case P2PDev.CONN_INFO_CONNECT_WRONG_DID:
                case P2PDev.CONN_INFO_CONNECT_FAIL:
                    if (device != null) {
                        if (!device.getWaitApConnected()) {
                            updateConnectStatus(device, msg.what, 0);
                        }
                        refreshList();
                    }
                    break;

                case P2PDev.CONN_INFO_CONNECT_WRONG_PWD:
                    if (device != null) {
                        // A wrong password stops the connection instead of retrying;
                        // stopConn(true) runs off the UI thread.
                        new Thread(() -> device.stopConn(true)).start();
                        if (!device.getWaitApConnected()) {
                            updateConnectStatus(device, msg.what, 0);
                        }
                        refreshList();
                    }
                    break;

                case P2PDev.CONN_INFO_SESSION_CLOSED:
                    if (device != null) {
                        System.out.println("ActivityMain, will abnormalDisconn, " + device.getDev_id1());
                        // After a wrong password, the session close that follows is ignored. The
                        // row keeps its wrong-password text, and updateConnectStatus does not
                        // schedule a retry.
                        if (device.getConnInfo() == P2PDev.CONN_INFO_CONNECT_WRONG_PWD) {
                            return true;
                        }
                        if (!device.getWaitApConnected()) {
                            updateConnectStatus(device, msg.what, 0);
                        }
                        refreshList();
                    }
                    break;

                case P2PDev.CONN_INFO_CONNECTE_COUNTDOWN:
                    // wait for the device to join the access point, then connect
                    if (device != null) {
                        // arg1 is the wait in seconds, for example 120 after a camera is added.
                        int countdown = msg.arg1;
                        if (device.isConnected()) {
                            device.stopConn(true);
                        }
                        // While this flag is set, the state cases above and getView leave the
                        // countdown text alone.
                        device.setWaitApConnected(true);
                        // Ticks once per second for countdown seconds. The shown number starts at
                        // countdown - 2, so 120 shows 118, then 117, and so on. onFinish clears
                        // the wait and connects. A tick that finds the flag already cleared, as
                        // CONNECTED does, cancels the timer and refreshes.
                        connectCountdown = new CountDownTimer(countdown * 1000, 1000L) {
                            int remaining = countdown - 2;

                            @Override
                            public void onFinish() {
                                device.setWaitApConnected(false);
                                device.startConn(0);
                                refreshList();
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (device.getWaitApConnected()) {
                                    updateConnectStatus(device, P2PDev.CONN_INFO_CONNECTE_COUNTDOWN, remaining);
                                } else {
                                    cancel();
                                    refreshList();
                                }
                                remaining--;
                            }
                        }.start();
                        // A separate connect attempt 50 s after the message, whatever state the
                        // timer is in.
                        new Handler().postDelayed(() -> device.startConn(0), 50000L);
                    }
                    break;

                case P2PDev.CONN_INFO_CONNECTED:
                    // device is used without a null check here, so CONNECTED messages must carry
                    // their P2PDev.
                    if (device.getWaitApConnected()) {
                        device.setWaitApConnected(false);
                        if (connectCountdown != null) {
                            connectCountdown.cancel();
                            connectCountdown = null;
                        }
                    }
                    updateConnectStatus(device, msg.what, 0);
                    // OV serial devices sync the time, wait 500 ms and take a snapshot on a worker
                    // thread, then return early. They skip the arm status request that other
                    // devices get.
                    if (device.isOvSerial()) {
                        new Thread(() -> {
                            device.syncDateTime();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            device.startGetOnePicFromRealStream();
                        }).start();
                        return true;
                    }
                    // Other devices sync the time on the UI thread and, unless they are camera
                    // hubs, fetch a snapshot on a new thread.
                    device.syncDateTime();
                    if (!device.mParam.isCameraHub()) {
                        new Thread(device::startGetOnePicFromRealStream).start();
                    }
                    requestArmStatus(device);
                    break;

                case P2PDev.OM_GET_ONE_PIC_FROM_STREAM:
                    // A snapshot arrived; rebinding rows shows the new bitmap.
                    refreshList();
                    break;

                case 6000: {
                    // verify the entered PIN
                    String pin = pinInput.getText().toString();
                    if (!pinCodeManager.equalsPinCode(ActivityMain.this, pin)) {
                        // Reset before the text is cleared so the next digit fills the first box;
                        // clearing the hidden field gives empty text, which the watcher ignores.
                        pinEntered = 0;
                        for (int i = 0; i < 4; i++) {
                            pinBoxes[i].setText("");
                        }
                        pinInput.setText("");
                        ToastHelper.showToast(ActivityMain.this, getString(R.string.pin_lock_wrong_pin));
                        return true;
                    }
                    if (pinInput != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(pinInput.getWindowToken(), 0);
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (dialog != null || dialog.isDialogShowing()) {
                        dialog.dismiss();
                    }
                    // When the lock is shown at launch, onCreate skips startMainFlow, so the list
                    // is only built after a correct PIN.
                    startMainFlow();
                    connectAllDevices(true);
                }
                break;

                default:
                    break;
            }
            return true;
        }
    });

	@Override
	public void onRecvIOCtrlData(int channel, Object obj, byte[] data) {
		Message message = eventHandler.obtainMessage();
		message.what = channel;// User IOCTRL type.
		message.obj = obj;
		if (data != null) {
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			message.setData(bd);
		}
		eventHandler.sendMessage(message);
	}

	/**
	 * Starts the access-point countdown for device through eventHandler, the same path a countdown
	 * reported by the device takes. countDown is in seconds.
	 */
	private void sendCountdownMessage(P2PDev device, int countDown){
		Message msg = new Message();
		msg.obj = device;
		msg.what = P2PDev.CONN_INFO_CONNECTE_COUNTDOWN;
		msg.arg1 = countDown;
		eventHandler.sendMessage(msg);
	}

	/**
	 * Automatic reconnect attempts per device since its last connect or sweep. It is concurrent
	 * because the sweep thread resets entries while the UI thread reads and increments them.
	 */
	private Map<P2PDev, Integer> reconnectCounts = new ConcurrentHashMap<>();

	@SuppressLint("SetTextI18n")
	private void updateConnectStatus(P2PDev device, int status, int countdown) {
		if (devices == null
				|| devices.size() == 0
				|| deviceList == null) {
			return;
		}
		for (int i = 0; i < deviceList.getChildCount(); i++) {
			View childView = deviceList.getChildAt(i);
			LinearLayout lay = childView.findViewById(R.id.layout_cam1);
			// The tag holds the adapter position set in getView and indexes devices directly.
			int index = (int)lay.getTag();
			if (index < 0) {
				continue;
			}
			if (devices.get(index) == device) {
				TextView textView = childView.findViewById(R.id.cam_status1);

				if (status == P2PDev.CONN_INFO_CONNECTE_COUNTDOWN) {
					textView.setTextColor(getResources().getColor(R.color.status_text));
					textView.setText(getString(R.string.info_connect_countdown) + " " + countdown + " " + getString(R.string.info_second));
					return;
				}  else if (status >= P2PDev.CONN_INFO_CONNECTED) {
					textView.setTextColor(getResources().getColor(R.color.connect_status_connected));
					textView.setText(getString(R.string.info_connected));
					reconnectCounts.put(device, 0); //Reset count
					return;
				} else if (status == P2PDev.CONN_INFO_CONNECTING) {
					textView.setTextColor(getResources().getColor(R.color.connect_status_connecting));
					textView.setText(getString(R.string.info_connecting));
					return;
				} else {
					textView.setTextColor(getResources().getColor(R.color.connect_status_failed));
					if (status == P2PDev.CONN_INFO_CONNECT_WRONG_DID) {
						textView.setText(getString(R.string.info_connect_wrong_did));
					} else if (status == P2PDev.CONN_INFO_CONNECT_WRONG_PWD) {
						textView.setText(getString(R.string.info_connect_wrong_pwd));
					} else {
						textView.setText(getString(R.string.info_session_closed));
						// Retries happen only when this resource is positive and the device
						// already has an entry, which a sweep or a CONNECTED status creates.
						int reconnectCount = getIntegerRes(R.integer.camera_reconnect_count);
					    if (reconnectCount > 0) {
							Integer count = reconnectCounts.get(device);
							if (count != null) {
								// Example with a limit of 3: counts 0, 1 and 2 each schedule a
								// connect 1 s later and store count + 1. A further closed session
								// at count 3 stops the connection.
								if (count < reconnectCount) {
									new Handler().postDelayed(() -> {
                                        device.startConn(0);
                                        reconnectCounts.put(device, count + 1);
                                    }, 1000);
								} else {
									device.stopConn(true);
									textView.setText(getString(R.string.info_session_closed));
								}
							}
						}
					}
				}
				// A positive isViewPwdOK replaces the failure text with the wrong-password
				// message, the same override getView applies.
				if (device.isViewPwdOK() > 0) {
					textView.setText(getString(R.string.info_connect_wrong_pwd));
				}
				break;
			}
		}
	}

	/**
     * Function to save device information
     */
    private void saveDeviceInfo(P2PDev device) {
		// Skips a null device and an empty model string. It writes the model, the system type
		// number from getParam and getLowerMac into reserv1, system_type_num and wakeup_pattern.
		// Update failures are ignored.
		if (device != null && device.getModelOfDevInfo().length() != 0) {
            ContentValues values = new ContentValues();
			values.put("reserv1", device.getModelOfDevInfo());
            values.put("system_type_num", device.getParam().getModel());
            values.put("wakeup_pattern", device.getLowerMac());
			try {
                DatabaseHelper.update(ActivityMain.this, "TabCameras", values, (int) device.get_id());
            } catch(Exception e) {
            }
		}
	}

	/**
	 * Rebuilds quadSlots from the slot MainHelper saved for each device. A device whose saved slot
	 * is outside 0 to 3 gets none, and when two devices saved the same slot the later one in the
	 * list keeps it.
	 */
	private void initQuadViewIndex() {
		DebugName.Debug(DebugName.FOUR_QUADS, "initQuadViewIndex", "ActivityMain","support 4 quads = " + getBooleanRes(R.bool.support_4_quads));

		quadSlots.clear();
		if (devices.size() > 0) {
			for (int i = 0; i < devices.size(); i++) {
				String deviceId = devices.get(i).getDev_id1();
				for (int index = 0; index < 4; index++) {
					if (mainHelper.getFourQuadIndex(deviceId) == index) {
						quadSlots.put(index, deviceId);
					}
				}
			}
		}
	}

	/**
	 * Asks the cloud server for the bind status of the device's DID. A result of -1 marks it
	 * unbound, any higher result marks it bound, and results below -1 leave the flag as it was.
	 */
	private void checkCloudBind(P2PDev device) {
		JswOmgWebController webController = JswOmgWebController.getWebController(this, getString(R.string.config_cloud_server_domain));
		webController.setDid(device.getDev_id1());
		webController.getDIDStatus((result, status) -> {
			if (result >= -1) {
				boolean binded = result != -1;
				Log.v("JswMain", "DID BIND = " + binded);
				device.setCloudBinded(binded);
			}
		});
	}

	private void requestArmStatus(P2PDev device) {
		// Requests arm status only for devices where MainHelper shows the arm function.
		if (mainHelper.isShowArmFunction(device)) {
			mainHelper.getArmSettingStatus(mainHelper.getEx_IOCTRL_ArmSetting(device));
		}
	}

	/**
	 * Adapter over the static devices list. A row's position equals its index in devices and is
	 * stored in the tag of each clickable view, and the click listeners read it back from there.
	 */
	private class DeviceListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        DeviceListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

        @Override
        public int getCount() {
			return devices.size();
		}

        @Override
        public Object getItem(int position) {
			return devices.get(position);
		}

        @Override
        public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

        /**
         * Cached child views of one row, kept in the row's root tag so recycled rows skip
         * findViewById.
         */
        final class DeviceViewHolder {
            LinearLayout layoutCam;
            LinearLayout layoutCamSetting;
            ImageView screenShot;
            TextView camName;
            TextView camStatus;
            ImageView editButton;
            ImageView deleteButton;
            ImageView eventListButton;
            ImageView armStatus;
            ImageView segmentButton;
        }

		@SuppressLint("InflateParams")
		@Override
        public View getView(final int position, View srcView, ViewGroup parent) {
            P2PDev connPara = (P2PDev) getItem(position);

            DeviceViewHolder holder;

			if (srcView == null) {
                srcView = inflater.inflate(R.layout.dev_list, null);

                holder = new DeviceViewHolder();
                holder.layoutCam = srcView.findViewById(R.id.layout_cam1);
				holder.layoutCamSetting = srcView.findViewById(R.id.layout_cam_setting);
				holder.screenShot = srcView.findViewById(R.id.ivScreenShot);

				holder.camName = srcView.findViewById(R.id.cam_name1);
				holder.camStatus = srcView.findViewById(R.id.cam_status1);

                holder.editButton = srcView.findViewById(R.id.img_edit1);
                holder.deleteButton = srcView.findViewById(R.id.img_del1);
                holder.eventListButton = srcView.findViewById(R.id.img_eventlist);
                holder.armStatus = srcView.findViewById(R.id.dev_list_ArmStatus);
                holder.segmentButton = srcView.findViewById(R.id.img_segment);

                srcView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) srcView.getTag();
			}

			ViewGroup.LayoutParams lp = holder.screenShot.getLayoutParams();
			lp.width = itemWidth;
			ViewGroup.LayoutParams lp2 = holder.layoutCamSetting.getLayoutParams();
			lp2.width = itemWidth;
			// Height is 9/16 of the width for wide-screen devices and 3/4 otherwise. Example: a
			// width of 1068 gives 600 or 801 in integer arithmetic.
			if (connPara != null && connPara.getParam().isSupportWideScreen()) {
				lp.height = itemWidth * 9 / 16;
				lp2.height = itemWidth * 9 / 16;
			} else {
				lp.height = itemWidth * 3 / 4;
				lp2.height = itemWidth * 3 / 4;
			}
			holder.screenShot.setLayoutParams(lp);
			holder.screenShot.invalidate();
			holder.layoutCamSetting.setLayoutParams(lp2);
			holder.layoutCamSetting.invalidate();

			// Positions are written on every bind because a recycled row may now show a different
			// device.
			holder.layoutCam.setTag(position);
			holder.screenShot.setTag(position);
			holder.editButton.setTag(position);
			holder.deleteButton.setTag(position);
			holder.eventListButton.setTag(position);
			holder.segmentButton.setTag(position);

			// A connected device shows its last snapshot stretched to fit, or the connected
			// placeholder until one arrives; otherwise the no-video image is shown.
			if (connPara.isConnected()) {
                if (connPara.getSnapshot() == null) {
					holder.screenShot.setScaleType(ImageView.ScaleType.CENTER);
					holder.screenShot.setImageResource(R.drawable.connected);
				} else {
					holder.screenShot.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.screenShot.setImageBitmap(connPara.getSnapshot());
				}
			} else {
				holder.screenShot.setScaleType(ImageView.ScaleType.CENTER);
				holder.screenShot.setImageResource(R.drawable.no_video1);
			}

			String cam_name = connPara.getCam_name();
			// Battery mode 1 reads as AC/DC on DDV devices and USB on others, and 0 as battery
			// mode. Other values add no suffix.
			if(connPara.isBatterySupported() && connPara.isConnected()) {
				if(connPara.getBatteryMode() == 1){
					if(connPara.isDdv()){
						cam_name += (" ( " + getString(R.string.info_ac_dc_mode) + " )");
					}else {
						cam_name += (" ( " + getString(R.string.info_usb_mode) + " )");
					}
				}else if(connPara.getBatteryMode() == 0) {
					cam_name += (" ( " + getString(R.string.info_battery_mode) + " )");
				}
			}

			if (getBooleanRes(R.bool.support_show_camera_type)) {
				if (connPara.getParam().isCameraHub()) {
					cam_name += " (" + getString(R.string.battery_camera) + ")";
				} else {
					cam_name += " (" + getString(R.string.wifi_camera) + ")";
				}
			}

			holder.camName.setText(cam_name);

			boolean waitApConnected = connPara.getWaitApConnected();
			// While waiting for the access point, the countdown text is kept
			if (!waitApConnected) {
				// A countdown state leaves the current text, but the wrong-password override below
				// still applies.
				if (connPara.getConnInfo() != P2PDev.CONN_INFO_CONNECTE_COUNTDOWN) {
					if (connPara.getConnInfo() >= P2PDev.CONN_INFO_CONNECTED) {
						holder.camStatus.setTextColor(getResources().getColor(R.color.connect_status_connected));
						holder.camStatus.setText(getString(R.string.info_connected));
						if(mainHelper.isShowArmFunction(connPara)) {
	                        if (mainHelper.isArmEnable(mainHelper.getEx_IOCTRL_ArmSetting(connPara))) {
								holder.armStatus.setImageResource(R.drawable.img_arm_devicelist);
							} else {
								holder.armStatus.setImageResource(R.drawable.img_disarm_devicelist);
							}
							holder.armStatus.setVisibility(View.VISIBLE);
						}else{
							holder.armStatus.setVisibility(View.GONE);
						}
					} else if(connPara.getConnInfo() == P2PDev.CONN_INFO_CONNECTING) {
						holder.camStatus.setTextColor(getResources().getColor(R.color.connect_status_connecting));
						holder.camStatus.setText(getString(R.string.info_connecting));
						holder.armStatus.setVisibility(View.GONE);
					}else {
						holder.camStatus.setTextColor(getResources().getColor(R.color.connect_status_failed));
						holder.armStatus.setVisibility(View.GONE);
						if (connPara.getConnInfo() == P2PDev.CONN_INFO_CONNECT_WRONG_DID) {
							holder.camStatus.setText(getString(R.string.info_connect_wrong_did));
						} else if (connPara.getConnInfo() == P2PDev.CONN_INFO_CONNECT_WRONG_PWD) {
							holder.camStatus.setText(getString(R.string.info_connect_wrong_pwd));
						} else {
							// A closed session on a battery device is shown as power-saving mode
							// instead of closed.
							if(connPara.isBatterySupported()){
								holder.camStatus.setText(getString(R.string.info_power_saving_mode));
							}else {
								holder.camStatus.setText(getString(R.string.info_session_closed));
							}
						}
					}
				}
				if (connPara.isViewPwdOK() > 0) {
					holder.camStatus.setText(getString(R.string.info_connect_wrong_pwd));
				}
			}

			// Edit mode turns off snapshot taps and wires the row's edit buttons; normal mode does
			// the reverse.
			if (editMode) {
				holder.screenShot.setOnClickListener(null);
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				if(connPara.isEventListSupported()){
					holder.eventListButton.setVisibility(View.VISIBLE);
				}else {
					holder.eventListButton.setVisibility(View.GONE);
				}
				holder.editButton.setOnClickListener(onEditClick);
				holder.deleteButton.setOnClickListener(onDeleteClick);
				holder.eventListButton.setOnClickListener(onEventListClick);
				holder.segmentButton.setOnClickListener(onQuadSlotClick);
				// The quad button is shown only for devices that support quad live view and are
				// not sensor cameras, but its icon is set for every row.
				if (getBooleanRes(R.bool.support_4_quads)) {
					if (connPara.getParam().isSupportQuadLiveView() && !connPara.isSensorCam()) {
						holder.segmentButton.setVisibility(View.VISIBLE);
					} else {
						holder.segmentButton.setVisibility(View.GONE);
					}
					// Reads back the position tag set above, so this is the row's own device.
					setQuadIcon(holder.segmentButton, devices.get((Integer) holder.segmentButton.getTag()).getDev_id1());
				}
			} else {
				holder.screenShot.setOnClickListener(onDeviceClick);
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.eventListButton.setVisibility(View.GONE);
				holder.segmentButton.setVisibility(View.GONE);
				holder.editButton.setOnClickListener(null);
				holder.deleteButton.setOnClickListener(null);
				holder.eventListButton.setOnClickListener(null);
				holder.segmentButton.setOnClickListener(null);
			}

			return srcView;
		}

		/**
		 * Opens ActivitySetting to edit the device at the tagged position. The result comes back
		 * as request 3 with the same index.
		 */
		private View.OnClickListener onEditClick = view -> {
            Integer tag = (Integer) view.getTag();
            int idx = tag != null ? tag : -1;
            if (idx < 0) // para error
                return;

            Intent intent = new Intent(ActivityMain.this, ActivitySetting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", "edit_device");
            intent.putExtra("P2PDev_index", idx);
            startActivityForResult(intent, 3);
        };

        @SuppressLint("SetTextI18n")
		private View.OnClickListener onDeleteClick = view -> {
            Integer tag = (Integer) view.getTag();
            int idx = tag != null ? tag : -1;
            if (idx < 0) // para error
                return;

            final P2PDev device = devices.get(idx);

            @SuppressLint("InflateParams")
			View layout = View.inflate(ActivityMain.this, R.layout.dlg_del_devices, null);

            TextView deviceName = layout.findViewById(R.id.dlg_del_msg);
            final CheckBox preserve = layout.findViewById(R.id.dlg_del_checkBox);

            deviceName.setText(getString(R.string.tips_del2) + " '" + device.getCam_name() + "' ?");
            preserve.setText(R.string.tips_del4);

            dialog = new ConfirmDialog(ActivityMain.this);
            dialog.setTitle(getString(R.string.tips_del1)).
				setCancelable(true).
				setCustomContent(layout).
				setRightButton(getString(R.string.btn_yes), view2 -> {
                // Uses the index captured when the dialog opened, so the list must not change
                // while the dialog is open.
                P2PDev target = devices.get(idx);
                target.unregAVListener(ActivityMain.this);
                target.unregRecvIOCtrlListener(ActivityMain.this);
                target.stopConn(true);
                try {
                    DatabaseHelper.delete(ActivityMain.this, (int) target.get_id());
                    if(!preserve.isChecked()){
						target.deleteAllDownloadFiles();
                    }
                    devices.remove(idx);
					// Frees any quad slot the device held; when it had none, findQuadSlot gives -1
					// and the remove changes nothing.
					quadSlots.remove(findQuadSlot(target.getDev_id1()));
					// Removing the last device leaves edit mode, hides the setting and reconnect
					// buttons, and switches to the empty layout after 400 ms.
					if (devices.size() <= 0) {
						editMode = false;
						devicesLoaded = false;

						setQuadViewLayoutVisibility(View.INVISIBLE);
						showNoDeviceLayoutDelayed(400L);
					}

					refreshList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not the deletion succeeded. Besides channels, this starts push
				// registration or, with no unique id type, opens Wi-Fi settings.
				setupNotificationChannels();
			}).setLeftButton(getString(R.string.btn_no), null).show2();
		};

        /**
         * Cloud devices first fetch their drive object from the cloud server behind a
         * non-cancelable progress dialog and pass it to ActivityEventList. Local devices open the
         * list directly with only the index.
         */
        private View.OnClickListener onEventListClick = view -> {
            Integer tag = (Integer) view.getTag();
            int idx = tag != null ? tag : -1;
            if (idx < 0) // para error
                return;

            P2PDev device = devices.get(idx);

            if (device.isCloudSupported()) { // Cloud mode
				// Kept in a field so dismissProgressDialogs can close it if the screen is paused
				// during loading.
				cloudLoadingDialog = ProgressDialog.show(ActivityMain.this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true, true);
				cloudLoadingDialog.setCancelable(false);
				JswOmgWebController omgWebController = JswOmgWebController.getWebController(ActivityMain.this, getString(R.string.config_cloud_server_domain));
				omgWebController.setDid(device.getDev_id1());
				omgWebController.getDriveObject(object -> {
					Intent intent = new Intent(ActivityMain.this, ActivityEventList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("P2PDev_index", idx);
					intent.putExtra("DriveObject", object);
					if (cloudLoadingDialog != null && cloudLoadingDialog.isShowing())
						cloudLoadingDialog.dismiss();
					startActivity(intent);
				});
            } else { // Local mode
	            Intent intent = new Intent(ActivityMain.this, ActivityEventList.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra("P2PDev_index", idx);
	            startActivity(intent);
            }
        };

        /**
         * Puts the device in the first free quad slot or frees its slot, then rebinds rows to
         * update the icons.
         */
        private View.OnClickListener onQuadSlotClick = view -> {
            Integer tag = (Integer) view.getTag();
            int idx = tag != null ? tag : -1;
            if (idx < 0) // para error
                return;

            P2PDev device = devices.get(idx);

            toggleQuadSlot(device.getDev_id1());
            refreshList();
        };

        /**
         * Registers this activity on the device again because onPause removed the AV listener. A
         * connected device that still has view password 123456 and supports changing it gets the
         * change dialog instead of live view.
         */
        private View.OnClickListener onDeviceClick = view -> {
			Integer tag = (Integer) view.getTag();
			int idx = tag != null ? tag : -1;
			if (idx < 0) // para error
				return;

			P2PDev device = devices.get(idx);
			device.regAVListener(ActivityMain.this);
			device.regRecvIOCtrlListener(ActivityMain.this);

			if (null != device) {
				if (device.getView_pwd().equalsIgnoreCase("123456")
						&& (device.isChangePasswordSupported())) {
					if (device.isConnected()) {
						showPasswordChangeDialog(device);
						return;
					}
                }
				openLiveView(idx);
			}
		};

		/**
		 * Picks the password rule set: the enhance_password_rule resource comes first, then DIDs
		 * with the listed prefixes, otherwise the default. The old-password field is hidden before
		 * the dialog is shown.
		 */
		private void showPasswordChangeDialog(P2PDev device) {
			if (dialog != null && dialog.isDialogShowing()) {
				dialog.dismiss();
			}

			SecurityCodeDialog.PasswordType type = SecurityCodeDialog.PasswordType.SECURITY_CODE_DEFAULT;
			if (getBooleanRes(R.bool.enhance_password_rule)) {
				type = SecurityCodeDialog.PasswordType.SECURITY_CODE_JUDGMENT2;
			} else if (needsJudgmentCode(device.getDev_id1())) {
				type = SecurityCodeDialog.PasswordType.SECURITY_CODE_JUDGMENT1;
			}
			SecurityCodeDialog changePasswordDialog = new SecurityCodeDialog(ActivityMain.this, type);
			changePasswordDialog.setOnPasswordChangeListener(new SecurityCodeDialog.OnPasswordChangeListener() {

				@Override
				public void onPasswordChanged(String oldPassword, String newPassword) {
					byte[] bytes = new byte[64];
					Arrays.fill(bytes, (byte) 0);

					byte[] oldPB = oldPassword.getBytes();
					// The 64-byte request holds the old password from offset 0 and the new one
					// from offset 32, each as at most its first 32 bytes. The zero fill leaves the
					// unused tail of each half as 0.
					System.arraycopy(oldPassword.getBytes(), 0, bytes, 0, oldPB.length > 32 ? 32 : oldPB.length);

					byte[] newPB = newPassword.getBytes();
					System.arraycopy(newPassword.getBytes(), 0, bytes, 32, newPB.length > 32 ? 32 : newPB.length);
					// 21: set password request, answered with message 22
					int result = device.sendIOCtrl_outer(21, bytes, 64);
					// A positive result only means the request was sent. The password is applied
					// when the reply arrives as message 22; otherwise a connection-full toast is
					// shown.
					if (result > 0) {
						newViewPassword = newPassword;
					} else {
						ToastHelper.showToast(ActivityMain.this, getString(R.string.tips_connection_full));
					}
				}

				@Override
				public void onDismiss() {
				}
			});
			changePasswordDialog.setHideDefaultOldPassword(true);
			changePasswordDialog.setShowOldPasswordLayout(false);
			dialog = changePasswordDialog.show2();
		}

		/**
		 * True for DIDs that start with one of six listed prefixes; such devices use the JUDGMENT1
		 * password rule unless the enhanced rule applies.
		 */
		private boolean needsJudgmentCode(String did) {
			return did.startsWith("CGSN") || did.startsWith("DGSN")
					|| did.startsWith("CGLE") || did.startsWith("DGLE")
					|| did.startsWith("CGLA") || did.startsWith("DGLA");
		}

		/**
		 * Shows the numbered icon for slots 0 to 3, or the plain icon when the device has no slot.
		 * It also shows the quad-view button when any slot is taken and disables it when none is.
		 */
		private void setQuadIcon(ImageView view, String devId) {
		    switch (findQuadSlot(devId)) {
				case 0:
					view.setImageResource(R.drawable.btn_four_division_select_01);
					break;
				case 1:
					view.setImageResource(R.drawable.btn_four_division_select_02);
					break;
				case 2:
					view.setImageResource(R.drawable.btn_four_division_select_03);
					break;
				case 3:
					view.setImageResource(R.drawable.btn_four_division_select_04);
					break;
				default:
					view.setImageResource(R.drawable.btn_four_division_select);
					break;
			}
			if (quadSlots.size() > 0) {
				btnQuadView.setVisibility(View.VISIBLE);
			} else {
				btnQuadView.setEnabled(false);
			}
		}
	}

	/**
	 * Applies the given visibility to the setting and reconnect buttons only.
	 */
	void setQuadViewLayoutVisibility(int quadViewLayoutVisibility) {
		btnSetting.setVisibility(quadViewLayoutVisibility);
		btnReconnect.setVisibility(quadViewLayoutVisibility);
	}

	/**
	 * Adding fills the lowest free slot and does nothing when all four are taken. Removing frees
	 * the slot and saves -1 for the device at once, while added slots are saved only in onPause.
	 */
	private void toggleQuadSlot(String devId) {
		if (!quadSlots.containsValue(devId)) {
			for (int index = 0; index < 4; index++) {
				if (quadSlots.get(index) == null) {
					quadSlots.put(index, devId);
					return;
				}
			}
		} else {
			quadSlots.remove(findQuadSlot(devId));
            mainHelper.saveFourQuadIndexStatus(devId, -1, getDeviceId(devId));
		}
	}

	/**
	 * Database id of the device with this DID, or -1 if none matches. With duplicate DIDs the last
	 * match wins.
	 */
	private int getDeviceId(String devId) {
		int id = -1;
		for (int i = 0; i < devices.size(); i++) {
            if (devId.equals(devices.get(i).getDev_id1())) {
                id = (int)devices.get(i).get_id();
            }
        }

        return id;
    }

	/**
	 * Lowest slot holding devId, or -1.
	 */
	private int findQuadSlot(String devId) {
		for (int index : quadSlots.keySet()) {
			if (quadSlots.get(index) != null && quadSlots.get(index).equals(devId)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Ignored in edit mode. Opens the wizard, or ActivitySetting in add mode when the wizard is
	 * not supported; both report back as request 0 with the new device's index.
	 */
	private View.OnClickListener addDeviceClick = view -> {
		if (editMode) {
			return;
		}
		Intent intent = new Intent();
		if (!getBooleanRes(R.bool.support_wizard)) {
			intent.setClass(ActivityMain.this, ActivitySetting.class);
			intent.putExtra("action", "add_device");

			startActivityForResult(intent, 0);
			return;
		}

		intent.setClass(ActivityMain.this, ActivityWizard.class);
		startActivityForResult(intent, 0);
	};

	/**
	 * Consumes long presses so they have no effect.
	 */
	private View.OnLongClickListener addDeviceLongClick = view -> {
		return true;
	};

	/**
	 * Toggles edit mode and disables the other toolbar buttons and labels while editing. It does
	 * nothing with an empty list. onBackPressed calls it to leave edit mode.
	 */
	private View.OnClickListener settingClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (devices.size() <= 0) {
				return;
			}
			editMode = !editMode;
			btnAddDevice.setEnabled(!editMode);
			tvAddDevice.setEnabled(!editMode);
			btnQuadView.setEnabled(!editMode);
			tvQuadView.setEnabled(!editMode);
			btnReconnect.setEnabled(!editMode);
			tvReconnect.setEnabled(!editMode);
			btnInfo.setEnabled(!editMode);
			tvInfo.setEnabled(!editMode);
			refreshList();
		}
	};

	private View.OnClickListener reconnectClick = view -> {
		connectAllDevices(true);
	};

	/**
	 * Stops snapshot streaming on every device, then opens ActivityLiveViewQuad as request 4.
	 * Extras segment0 to segment3 hold the list index of each slotted device, and empty slots add
	 * no extra. Example: slot 2 holding the third device adds segment2 = 2. With no slots a notice
	 * dialog is shown.
	 */
	private View.OnClickListener quadViewClick = view -> {
	    if (quadSlots.size() > 0) {
	    	enterMode = 1;
	    	new Thread(() -> {
				for (int i = 0; i < devices.size(); i++) {
					devices.get(i).stopGetOnePicFromRealStream();
				}
			}).start();

			Intent intent = new Intent(this, ActivityLiveViewQuad.class);
			for (int index : quadSlots.keySet()) {
				for (int i = 0; i < devices.size(); i++) {
					if (quadSlots.get(index) != null && quadSlots.get(index).equals(devices.get(i).getDev_id1())) {
                        intent.putExtra("segment" + index, i);
						break;
					}
				}
			}

			ActivityMain.this.startActivityForResult(intent, 4);
		} else {
	        ConfirmDialog dialog = new ConfirmDialog(this);
	        dialog.setContent(getString(R.string.tip_no_select_camera_before_open_quad_view));
	        this.dialog = dialog.setRightButton(getString(R.string.btn_ok), null).show2();
	    }
	};

	/**
	 * Rebuilds the quick action menu on every tap and anchors it to the tapped button. anchorView
	 * is kept so the manual submenu opens at the same place.
	 */
	private View.OnClickListener infoClick = view -> {
		buildQuickActionMenu();
		anchorView = view;
		quickActionMenu.setAnchorView(view);
		quickActionMenu.setPosition(4);
	};

	/**
	 * Empty-state layout. Only the add button and its label are bound; the list fields keep
	 * whatever values they had.
	 */
	void showNoDeviceLayout() {
    	setContentView(R.layout.main_0dev);
	    btnAddDevice = findViewById(R.id.img_add_device);
		txvAddNewSystem = findViewById(R.id.txv_add_new_system);
		if(!getBooleanRes(R.bool.show_add_new_system)){
			txvAddNewSystem.setVisibility(View.GONE);
		}
	    btnAddDevice.setOnClickListener(addDeviceClick);
	    btnAddDevice.setOnLongClickListener(addDeviceLongClick);
	}

	@SuppressLint("ClickableViewAccessibility")
	protected void showPasscodeLock() {
		@SuppressLint("InflateParams")
		View layout = View.inflate(this, R.layout.passcodelock, null);

    	dialog = new ConfirmDialog(this);
    	dialog.setTitle(getString(R.string.pin_lock_verify_title));

	    TextView tips;
	    Button backButton;
	    CheckBox enable;

	    enable = layout.findViewById(R.id.passlock_chk);
	    tips = layout.findViewById(R.id.passlock_tips);
	    pinInput = layout.findViewById(R.id.passlock_editTextHide);
	    pinBoxes[0] = layout.findViewById(R.id.passlock_editText1);
	    pinBoxes[1] = layout.findViewById(R.id.passlock_editText2);
	    pinBoxes[2] = layout.findViewById(R.id.passlock_editText3);
	    pinBoxes[3] = layout.findViewById(R.id.passlock_editText4);
	    backButton = layout.findViewById(R.id.passlock_back);

	    tips.setText(getText(R.string.pin_lock_verify));

	    dialog.setCustomContent(layout);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.setLeftButtonEnabled(false);
	    dialog.setRightButtonEnabled(false);
	    dialog.show2();

	    enable.setVisibility(View.GONE);
	    backButton.setVisibility(View.GONE);

    	pinInput.addTextChangedListener(new PinTextWatcher());
    	pinInput.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Example: with three digits, Delete sets pinEntered to 2, blanks the third box
                // and flags the coming text change to be skipped. At 0 it stays 0 and no box
                // changes.
                pinEntered -= 1;

                if (pinEntered < 0) {
					pinAutoFilling = false;
                    pinEntered = 0;
                } else {
					pinBoxes[pinEntered].setText("");
					pinAutoFilling = true;
	            }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
			}
            // Returns false so the hidden field still handles the key and removes its own
            // character.
            return false;
        });

    	for (int i = 0; i < 4; i++) {
    		// Each listener returns false, so touches on the boxes go on to normal handling.
    		pinBoxes[i].setOnTouchListener((v, event) -> false);
    	}

    	// Focus and the keyboard are requested 100 ms later, after the dialog has been shown.
    	pinInput.postDelayed(() -> {
            pinInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(pinInput, 0);
        }, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume", "ActivityMain");
		resumed = true;
		HwH264Decoder.setHardwareDecode(app.getPreference("key_liveview_hw_decode_switch").equals("value_on"));
		if (devicesLoaded) {
			for (P2PDev device : devices) {
                device.regAVListener(this);
                device.regRecvIOCtrlListener(this);
			}

			// false makes the sweep call startConn rather than reconnect.
			connectAllDevices(false);

			new CountDownTimer(3000, 100) {

				@Override
				public void onFinish() {
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			}.start();
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("add_camera", false)
				&& getDeviceCount() <= 1) {
			devicesLoaded = true;
			showMainLayout();
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onActivityResult", "ActivityMain");

		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				devicesLoaded = true;
				int index = data.getIntExtra("P2PDev_index", -1);
                if (index >= 0) {
                    P2PDev device;
                    // With at most one stored device, showMainLayout reloads devices from the
                    // database before the index is read.
                    if (getDeviceCount() <= 1) {
                        showMainLayout();

                        device = devices.get(index);
                    } else {
                        device = devices.get(index);
                        device.regAVListener(this);
                        device.regRecvIOCtrlListener(this);
                        if (device.isConnected()) {
                            device.stopConn(false);
                        }

                        refreshList();
                    }

				    if (data.getBooleanExtra("needToCountdown", false)) {
					    sendCountdownMessage(device, 120);
				    }
				}
			} else if (resultCode == Activity.RESULT_CANCELED && getBooleanRes(R.bool.support_wizard_back_failed_message)
				&& (data != null && data.getBooleanExtra("back_to_main", false))) {
				// Shown only when the resource enables it and the wizard returned back_to_main.
				showAddCameraFailDialog();
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				int index = data.getIntExtra("P2PDev_index", -1);
				boolean restart = data.getBooleanExtra("needReconnect", false);

                if (index >= 0) {
                    P2PDev device = devices.get(index);
                    device.regAVListener(this);
                    device.regRecvIOCtrlListener(this);
                    // needReconnect stops a connected device, waits 600 ms on the UI thread and
                    // connects again; a disconnected device just connects.
                    if (restart) {
                        if (device.isConnected()) {
                            device.stopConn(false);
                            try {
                                Thread.sleep(600);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
						}
						device.startConn(0);
					}
					refreshList();
				}
			} else if (resultCode == 10) {
                if (data != null && data.getIntExtra("P2PDev_index", -1) >= 0) {
                    sendCountdownMessage(devices.get(data.getIntExtra("P2PDev_index", -1)),
                        data.getIntExtra("countdown", 200));
                }
            }
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				// After live view, arm status is requested again for the device that was shown, if
				// the index is in range.
				int index = data.getIntExtra("P2PDev_index", -1);
				if (index >= 0 && index < devices.size()) {
					P2PDev device = devices.get(index);
					mainHelper.getArmSettingStatus(mainHelper.getEx_IOCTRL_ArmSetting(device));
				}
			}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (editMode) {
			btnSetting.callOnClick();
			return;
		}

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy", "ActivityMain");
        cancelNotifications();

		if (devices != null && devices.isEmpty() == false) {
			for (P2PDev dev : devices) {
				dev.unregAVListener(this);
				dev.unregRecvIOCtrlListener(this);
				dev.breakAllConnect();
				dev.stopConn(true);
			}
		}
		P2PDev.deinitAll();

		super.onDestroy();
	}

	private void cancelNotifications() {
        // Notification id 1 is the version notice posted by showNotification.
        NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager != null) {
            notifyManager.cancel(0);
            notifyManager.cancel(1);
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (devices.size() > 0 && backgroundNotify) { // keep running in background while event notification is on
				moveTaskToBack(true);
				return true;
			}
			this.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivityMain");
		resumed = false;
		dismissProgressDialogs();
        if (this.getBooleanRes(R.bool.support_4_quads)) {
            for (int i : quadSlots.keySet()) {
                mainHelper.saveFourQuadIndexStatus(quadSlots.get(i), i, getDeviceId(quadSlots.get(i)));
            }
        }
		for (P2PDev dev : devices) {
			dev.unregAVListener(this);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Adds the exit item only on the first preparation. Item id 1 is handled in
		// onOptionsItemSelected.
		if (menu.size() == 0) {
            menu.add(0, 1, 1, getString(R.string.opt_menuItem_exit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == 1) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStart", "ActivityMain");
		setupNotificationChannels();
		loginCloudWeb();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStop", "ActivityMain");
	}

	/**
	 * Counts digits typed into the hidden PIN field and fills one more box with "0" for each. At
	 * four digits it posts 6000 to eventHandler after 200 ms. The constructor focuses pinInput, so
	 * it must be built after pinInput is bound.
	 */
	private class PinTextWatcher implements TextWatcher {

        PinTextWatcher() {
        	pinInput.requestFocus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        	if(s.length() == 0) {
        		return;
        	}

        	// Skips the text change caused by a Delete key and clears the flag once used.
        	if (pinAutoFilling) {
				pinAutoFilling = false;
				return;
			}

            String pin = s.toString();
        	// Example: the third digit gives length 3, so box 2 shows "0" and pinEntered becomes
        	// 3. Text longer than four characters fills no box.
        	if (pin.length() <= 4) {
				pinBoxes[pinEntered].setText("0");
				pinEntered += 1;
			}

        	if (pin.length() == 4) {
                // verify the PIN once all four digits are entered
                eventHandler.sendEmptyMessageDelayed(6000, 200);
            }
        }
    }

	/**
	 * Only logs the result of the cloud login.
	 */
	private OnOmgWebListener omgWebListener = new OnOmgWebListener() {
	    @Override
	    public void onLoginFail(JswOmgWebFailEnum failEnum) {
		    TagFilteredLog.logDebug("JswMain", "Login Fail, e = " + failEnum.toString());
	    }

	    @Override
	    public void onLoginSuccess() {
		    TagFilteredLog.logDebug("JswMain", "Login Success");
	    }
    };

	/**
	 * Uses the shared web controller for the configured domain and logs in only when it is not
	 * already logged in.
	 */
	private void loginCloudWeb() {
		JswOmgWebController webController = JswOmgWebController.getWebController(ActivityMain.this, getString(R.string.config_cloud_server_domain));
		if (!webController.isLogined()) {
            webController.setListener(omgWebListener);
		    TagFilteredLog.logDebug("JswMain", "Try to Login Web");
			webController.login();
		}
	}

	/**
	 * Configures the rating manager from resource thresholds and the app version code, records a
	 * launch and shows the prompt when its rules allow. preview is true from the menu item and
	 * false on a normal start.
	 */
	private void showRateDialog(boolean preview) {
		RateManager rateManager = RateManager.getInstance(ActivityMain.this);
		rateManager.setStoreType(StoreType.GOOGLEPLAY);
		rateManager.setLaunchThreshold(getIntegerRes(R.integer.app_rate_launch_times));
		rateManager.setPromptInterval(getIntegerRes(R.integer.app_rate_interval_times));
		rateManager.setInstallVersion(getVersionCode(this));
		rateManager.setForceShow(false);
		rateManager.setCancelable(false);
		rateManager.setTitleResId(R.string.rate_dialog_title);
		rateManager.setMessageResId(R.string.rate_dialog_message);
		rateManager.setNeutralTextResId(R.string.rate_dialog_later);
		rateManager.setNegativeTextResId(R.string.rate_dialog_never);
		rateManager.setPositiveTextResId(R.string.rate_dialog_ok);
		rateManager.recordLaunch(preview);
		RateManager.showIfNeeded(ActivityMain.this, preview);
	}

	/**
	 * Closes the two progress dialogs if they are showing; onPause calls this.
	 */
	private void dismissProgressDialogs() {
		if (loadingDialog != null
			&& loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		if (cloudLoadingDialog != null
				&& cloudLoadingDialog.isShowing()) {
			cloudLoadingDialog.dismiss();
		}
	}

	/**
	 * Closes the current confirm dialog if it is showing and drops the reference.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isDialogShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	@SuppressLint("ApplySharedPref")
	   private void showGdprDialog(boolean isTOS){

      if (isTOS) {
          dialog = new ConfirmDialog(this);
          if(this.isSupportedFeature()) {
             View announcementView = View.inflate(this, R.layout.gdpr_announcement, null);

             dialog.setCustomContent(announcementView);

             TextView gdprLinkTextView = announcementView.findViewById(R.id.tev_gdpr_link);
             gdprLinkTextView.setOnClickListener(view->{
                    // Opens the announcement in an outside viewer as a new task.
                    Uri uri = Uri.parse("https://www.vendor.example/gdpr");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
             });
          } else {
              ScrollAwareWebView wevAnnouncement = new ScrollAwareWebView(this);
              String lang = Locale.getDefault().getLanguage();
              dialog.setButtonLayoutVisible(false);
              // Default page; the zh and de pages apply only to the com.velvalia.app02hd package.
              String link = getString(R.string.gdpr_announcement_us);

              String packagename = this.getPackageName();
              if (packagename.equals("com.velvalia.app02hd")) {
                  if (lang.equals("zh")) {
                      link = getString(R.string.gdpr_announcement_zh);
                  } else if (lang.equals("de")) {
                      link = getString(R.string.gdpr_announcement_de);
                  }
              }
              wevAnnouncement.loadUrl(link);
              dialog.setCustomContent(wevAnnouncement);
              // Installs the client that measures the scroll range. The scroll listener is set
              // right after, before the user can scroll.
              wevAnnouncement.enableScrollTracking();
              // show the buttons only once the announcement was scrolled to its end
              wevAnnouncement.setScrollListener(new WebScrollListener() {
                  @Override
                  public void onAtTop(int x, int y, int oldX, int oldY) {
                  }

                  @Override
                  public void onAtBottom(int x, int y, int oldX, int oldY) {
                      dialog.setButtonLayoutVisible(true);
                  }

                  @Override
                  public void onScrolledAway(int x, int y, int oldX, int oldY, float distanceAwayFromBottom) {
                      // Buttons appear within 100 px of the end and hide again only beyond 300 px,
                      // so small scrolls near the end do not toggle them.
                      if (distanceAwayFromBottom > 300) {
                          dialog.setButtonLayoutVisible(false);
                      }
                  }
              });
          }
          dialog.setCancelable(false);
          dialog.setLeftButtonEnabled(false);
          dialog.setRightButton(getString(R.string.agree_and_proceed), v -> {
            // commit writes synchronously, so both values are stored before the dialog closes.
            prefs.edit().putBoolean("Agree GDPR Announcement", true).commit();
            prefs.edit().putInt("Previous Version Code", getVersionCode(this)).commit();
            dialog.dismiss();
          }).show2();

        } else {
            WebView wevAnnouncement = new WebView(this);
            String lang = Locale.getDefault().getLanguage();

            DebugName.Debug(DebugName.GPL_Announcement, "showGPLAnnouncement", "DlgGPLAnnouncement", "package name =" + this.getPackageName() + "\n" + "is Language Chinese = " + lang.equals("zh"));
            String link = lang.equals("zh") ? getString(R.string.gdpr_announcement_zh):getString(R.string.gdpr_announcement_us);
            wevAnnouncement.loadUrl(link);

            ConfirmDialog announcementDialog = new ConfirmDialog(this);
            announcementDialog.setCustomContent(wevAnnouncement);
            announcementDialog.setCancelable(true);
            announcementDialog.setRightButtonEnabled(false);
            // The OK button dismisses through the dialog field, which the next line points at this
            // dialog.
            announcementDialog.setLeftButton(getString(R.string.btn_ok), v-> dialog.dismiss()).show2();
            dialog = announcementDialog;
        }
	}

    /**
     * Returns 0 when the package info cannot be read.
     */
    private int getVersionCode(Context context) {
	    int versionCode = 0;
	    try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

	private String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return versionName;
	}

	/**
	 * Every other device is handled on its own thread: connected ones stop snapshot streaming and
	 * disconnected ones are stopped. The chosen device stops its snapshot stream and enters live
	 * view mode; a battery device whose mode is still -1 requests device info. ActivityLiveView
	 * then opens from that worker thread as request 4, with the index passed both as "index" and
	 * as "sysIndex".
	 */
	private void openLiveView(final int idx) {
		if (idx < 0) {
			return;
		}
		final P2PDev device = devices.get(idx);
		for (int i = 0; i < devices.size(); i++) {
			if (!devices.get(i).equals(device)) {
				final P2PDev local = devices.get(i);
				new Thread(() -> {
					if (local.isConnected()) {
						local.stopGetOnePicFromRealStream();
					} else {
						local.stopConn(true);
					}
				}).start();
			}
		}

		new Thread(() -> {
			if (null != device) {
				device.stopGetOnePicFromRealStream();
				device.setEnterLiveView(true);
				if (device.isBatterySupported()
						&& device.isConnected()
						&& device.getBatteryMode() == -1){
					device.requestDeviceInfo();
				}
			}
			enterMode = 1;
			Intent intent = new Intent();
			intent.putExtra("index", idx);
			intent.setClass(ActivityMain.this, ActivityLiveView.class);

			Bundle bd = new Bundle();
			bd.putInt("sysIndex", idx);
			bd.putString("sysDID", device.getDev_id1());
			bd.putInt("EnterLiveViewType", 0);
			intent.putExtras(bd);
			ActivityMain.this.startActivityForResult(intent, 4);
		}).start();
	}

	@SuppressWarnings("unchecked")
	private void showManualDialog() {
		QuickActionProvider manualHelper = new QuickActionProvider();
		Object object = manualHelper.getExtraItems();
		if (object instanceof ArrayList<?>) {
			ArrayList<QuickActionItem> extraItems = (ArrayList<QuickActionItem>)object;
			ListIterator<QuickActionItem> iterator = extraItems.listIterator();
			QuickActionDialog menu = new QuickActionDialog(ActivityMain.this);
			while(iterator.hasNext()) {
				menu.addItem(iterator.next());
			}
			menu.setOnItemClickListener((quickActionDialog, position, actionId) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, manualHelper.getItemUri(actionId));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
			menu.setAnchorView(anchorView);
		}
	}

	/**
	 * Builds the info menu in this order: pin lock 1, event notify 2 and hardware decode 4; then
	 * GDPR 8, GPL 7 and manual 5 when their resources allow; then rate 6 and about 3. The click
	 * handler dispatches on these action ids.
	 */
	void buildQuickActionMenu() {
		QuickActionItem itemPinLock = new QuickActionItem(1,
				getString(R.string.menu_title_pin_lock), getDrawable(R.drawable.menu_pin_lock));
		QuickActionItem itemEventNotify = new QuickActionItem(2,
				getString(R.string.optEventNotify), getDrawable(R.drawable.menu_about));
		QuickActionItem itemHwDecode = new QuickActionItem(4,
				getString(R.string.txtVideoHwDecodeEnable), getDrawable(R.drawable.menu_about));
		QuickActionItem itemRate = new QuickActionItem(6, getString(R.string.rate_dialog_title), getDrawable(R.drawable.menu_about));

		QuickActionItem itemAbout = new QuickActionItem(3,
				getString(R.string.optAbout), getDrawable(R.drawable.menu_about));

		quickActionMenu = new QuickActionDialog(this, QuickActionDialog.VERTICAL);
		quickActionMenu.addItem(itemPinLock);
		quickActionMenu.addItem(itemEventNotify);
		quickActionMenu.addItem(itemHwDecode);

		if(this.getBooleanRes(R.bool.support_gdpr_in_quick_action)){
		QuickActionItem itemGdpr = new QuickActionItem(8,
		getString(R.string.optGDPR), getDrawable(R.drawable.menu_about));
		quickActionMenu.addItem(itemGdpr);
		}

		DebugName.Debug(DebugName.GPL_Announcement, "initQAction", "ActivityMain", "is GPL in quick action = " + this.getBooleanRes(R.bool.support_gpl_announcement_in_quick_action));
		if(this.getBooleanRes(R.bool.support_gpl_announcement_in_quick_action)){
		QuickActionItem itemGPL = new QuickActionItem(7,
				getString(R.string.customized_quick_action_item_text), getDrawable(R.drawable.menu_about));
		quickActionMenu.addItem(itemGPL);
		}

        DebugName.Debug(DebugName.QUICK_ACTION, "initQAction", "ActivityMain", "customize manual support ? " + this.getBooleanRes(R.bool.support_manual_selector));
		if(this.getBooleanRes(R.bool.support_manual_selector)){
		QuickActionItem itemManual = new QuickActionItem(5,
				getString(R.string.Manual), getDrawable(R.drawable.menu_about));
		quickActionMenu.addItem(itemManual);
		}

		quickActionMenu.addItem(itemRate);
		quickActionMenu.addItem(itemAbout);

		quickActionMenu.setOnItemClickListener((source, menuId, actionId) -> {

            if (actionId == 1) {
                Intent intent = new Intent();
                intent.setClass(ActivityMain.this, ActivityPasscodeLock.class);
                startActivity(intent);
            } else if (actionId == 2) {
                // The preference is read again before the dialog opens so the checkbox shows the
                // stored value.
                backgroundNotify = app.getPreference("key_gcm_notification_switch").equals("value_on");

                @SuppressLint("InflateParams")
				View notify = View.inflate(ActivityMain.this, R.layout.check_box_text_left, null);
                CheckBox chkContent = notify.findViewById(R.id.ckbContent);
                chkContent.setText(getString(R.string.enable_event_nofity2));
                chkContent.setChecked(backgroundNotify);

                ConfirmDialog dialog = new ConfirmDialog(ActivityMain.this);
                dialog.setTitle(getString(R.string.notify_setting))
                        .setCustomContent(notify)
                        .setLeftButton(getString(R.string.btn_cancel), null)
                        .setRightButton(getString(R.string.btn_ok), v -> {
                            // Saved only on OK; Cancel leaves both the preference and the flag
                            // unchanged.
                            if (chkContent.isChecked()) {
                                backgroundNotify = true;
                                app.setPreference("key_gcm_notification_switch", "value_on");
                            } else {
                                backgroundNotify = false;
                                app.setPreference("key_gcm_notification_switch", "value_off");
                            }
                        })
                        .show2();
            } else if (actionId == 4) {
                boolean hwDecode = app.getPreference("key_liveview_hw_decode_switch").equals("value_on");
                @SuppressLint("InflateParams")
                View hw_decode = View.inflate(ActivityMain.this, R.layout.check_box_text_left, null);
                CheckBox chk_hw_decode = hw_decode.findViewById(R.id.ckbContent);
                chk_hw_decode.setText(getString(R.string.txtVideoHwDecodeEnable));
                chk_hw_decode.setChecked(hwDecode);

                ConfirmDialog dialog = new ConfirmDialog(ActivityMain.this);
                dialog.setTitle(getString(R.string.txtVideoHwDecodeEnable))
                        .setCustomContent(hw_decode)
                        .setLeftButton(getString(R.string.btn_cancel), null)
                        .setRightButton(getString(R.string.btn_ok), v -> {
                            int checked = (chk_hw_decode.isChecked() ? 1 : 0);
                            // The decoder is switched only when the preference was stored.
                            boolean isSuccess = app.setPreference("key_liveview_hw_decode_switch", (checked == 1) ? "value_on" : "value_off");
                            if (isSuccess) {
                                HwH264Decoder.setHardwareDecode((checked == 1));
                            }
                        })
                        .show2();
            } else if (actionId == 3) {
                new AboutDialog(ActivityMain.this, getString(R.string.app_name), getVersionName(ActivityMain.this));
            } else if (actionId == 5) {
                showManualDialog();
            } else if (actionId == 8){
            	showGdprDialog(false);
			} else if (actionId == 7) {
                showGplDialog();
            } else if (actionId == 7) {
                String regID = "regId = " + ServerUtilities.regId + "\n\n"
                        + "reg_client = " + ServerUtilities.getInstance().reg_client + "\n\n"
                        + "reg_mapping = " + ServerUtilities.getInstance().reg_mapping + "\n"
                        + " ------------------------------\n"
                        + "Push server registration result = " + ServerUtilities.getServerRegistrationResult() + "\n"
                        + " ------------------------------\n"
                        + "Original server message = " + ServerUtilities.getPushMessage();

                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle("Push Status");
                dialog.setContent(highlightSuccess(regID));
                this.dialog = dialog.show2();
			} else if (actionId == 6) {
				// true marks this as a request from the menu.
				showRateDialog(true);
			}
		});

		quickActionMenu.setOnDismissListener(() -> {
        });
	}

	/**
	 * Static check that RECORD_FILE exists.
	 */
	public static boolean hasRecordFile() {
		File f = new File(RECORD_FILE);
		return f.exists();
	}

    void showNoDeviceLayoutDelayed(long delay) {
        // Posts the switch to the empty layout on a Handler of the calling thread after the delay.
        new Handler().postDelayed(this::showNoDeviceLayout, delay);
    }

    protected void startMainFlow(){
		// GDPR announcement
		if (getBooleanRes(R.bool.support_gdpr)) {
			prefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
			if (!prefs.getBoolean("Agree GDPR Announcement", false) || getVersionCode(this) > prefs.getInt("Previous Version Code", getVersionCode(this) + 1)) {
				showGdprDialog(true);
			}
		}
		showNotification(getString(R.string.notify_current_version, getVersionName(this)));

		if (!devicesLoaded) {
			showNoDeviceLayout();
		} else {
			showMainLayout();
			showRateDialog(false);
		}
	}

	/**
	 * Posts notification id 1 on the common channel only when that channel is enabled. It is not
	 * auto-cancelled. A tap with CLEAR_TOP and SINGLE_TOP returns to the existing instance through
	 * onNewIntent.
	 */
	private void showNotification(String message) {
        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(null == notifyManager) {
            return;
        }
        try {
            String channelId = getString(R.string.notify_channel_common);
            boolean isCannelEnable = NotificationHelper.getInstance(getApplication()).isChannelEnabled(channelId);
            if(!isCannelEnable){
                return;
            }

            // Tapping the notification opens this activity
            Intent intent = new Intent(this, ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 with FLAG_UPDATE_CURRENT replaces the extras of an existing pending
            // intent rather than adding a second one.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notifyBuilder;
            notifyBuilder = new NotificationCompat.Builder(this, channelId);
            notifyBuilder.setContentTitle(getString(R.string.app_name));
            notifyBuilder.setContentText(message);
            notifyBuilder.setSmallIcon(R.drawable.ntf_alert);
            notifyBuilder.setContentIntent(contentIntent);
            notifyBuilder.setWhen(System.currentTimeMillis());             // sets the time to display
            notifyBuilder.setAutoCancel(false);
            notifyManager.notify(1 /* Request Code */, notifyBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * On Android 8 and later, creates any missing common, event or calling channel whose resource
     * enables it, deletes those that are disabled, and deletes the fcm_default_channel. Then, with
     * no unique id type, it opens Wi-Fi settings after 1 s and finishes; otherwise it registers
     * with the push server on a worker thread.
     */
    public void setupNotificationChannels() {
        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyManager = getSystemService(NotificationManager.class);
            if (null != notifyManager) {
                String channelCommon = getString(R.string.notify_channel_common);
                if (getBooleanRes(R.bool.support_notify_channel_common)) {
                    NotificationChannel channel = notifyManager.getNotificationChannel(channelCommon);
                    if (channel == null) {
                        channel = new NotificationChannel(channelCommon,
                            getString(R.string.common_notification_channel), NotificationManager.IMPORTANCE_LOW);
                        notifyManager.createNotificationChannel(channel);
                    }
                }else{
                    notifyManager.deleteNotificationChannel(channelCommon);
                }

                String channelEvent = getString(R.string.notify_channel_event);
                if (getBooleanRes(R.bool.support_notify_channel_event)) {
                    NotificationChannel channel = notifyManager.getNotificationChannel(channelEvent);
                    if (channel == null) {
                        channel = new NotificationChannel(channelEvent,
                            getString(R.string.event_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
                        notifyManager.createNotificationChannel(channel);
                    }
                }else{
                    notifyManager.deleteNotificationChannel(channelEvent);
                }

                String channelCall = getString(R.string.notify_channel_calling);
                if (getBooleanRes(R.bool.support_notify_channel_calling)) {
                    NotificationChannel channel = notifyManager.getNotificationChannel(channelCall);
                    if (channel == null) {
                        channel = new NotificationChannel(channelCall,
                            getString(R.string.calling_notification_channel), NotificationManager.IMPORTANCE_HIGH);
                        notifyManager.createNotificationChannel(channel);
                    }
                }else{
                    notifyManager.deleteNotificationChannel(channelCall);
                }

                // remove the Firebase default channel
                String channelFirebase = "fcm_default_channel";
                notifyManager.deleteNotificationChannel(channelFirebase);
            }
        }

        if(mainHelper.getUniqueIdType() == null){
            new Handler().postDelayed(()->{
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                finish();

            }, 1000);
        }else { // register with the push server
            new Thread(() -> mainHelper.regGCM("https://apns01.maker.example")).start();
        }
    }

    /**
     * Replaces any open dialog with the failure layout and closes it 5 s later through
     * dismissDialog.
     */
    protected void showAddCameraFailDialog() {
		dismissDialog();

		@SuppressLint("InflateParams")
		View failDialog = getLayoutInflater().inflate(R.layout.dialog_add_camera_fail, null);
		dialog = new ConfirmDialog(this);
		dialog.setContentView(failDialog);
		dialog.show2();

		new Handler().postDelayed(() -> dismissDialog(), 5000);
	}

    /**
     * Shows the GPL page built by HtmlViewFactory with an OK button that closes it through the
     * dialog field.
     */
    private void showGplDialog() {

		WebView wevGpl = new HtmlViewFactory().createView();

		ConfirmDialog gplDialog = new ConfirmDialog(this);
		gplDialog.setCustomContent(wevGpl);
		gplDialog.setCancelable(true);
		gplDialog.setRightButtonEnabled(false);
		gplDialog.setLeftButton(getString(R.string.btn_ok), v-> dialog.dismiss()).show2();
		dialog = gplDialog;
	}

	/**
	 * Binds the list layout's toolbar and list, so it must run after
	 * setContentView(R.layout.main). The quad button is shown only when four-quad support is on.
	 */
	private void bindViews(){
		btnAddDevice = findViewById(R.id.img_add_device);
		btnAddDevice.setOnClickListener(addDeviceClick);
		btnAddDevice.setOnLongClickListener(addDeviceLongClick);
		tvAddDevice = findViewById(R.id.tvAddDevice);

		btnSetting = findViewById(R.id.img_setting);
		btnSetting.setOnClickListener(settingClick);

		btnReconnect = findViewById(R.id.img_reconn);
		btnReconnect.setOnClickListener(reconnectClick);
		tvReconnect = findViewById(R.id.tvReconn);

		btnInfo = findViewById(R.id.img_info);
		btnInfo.setOnClickListener(infoClick);
		tvInfo = findViewById(R.id.tvInfo);

		btnQuadView = findViewById(R.id.img_quad_view);
		btnQuadView.setVisibility((getBooleanRes(R.bool.support_4_quads)) ? View.VISIBLE : View.GONE);
		btnQuadView.setOnClickListener(quadViewClick);
		tvQuadView = findViewById(R.id.tvQuadView);

		deviceAdapter = new DeviceListAdapter(this);
		deviceList = findViewById(R.id.lst_cams);
		deviceList.setAdapter(deviceAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath(), null));

		this.app = (MainApplication)this.getApplication();
		backgroundNotify = app.getPreference("key_gcm_notification_switch").equals("value_on");

		P2PDev.initAll();
		boolean connected = NetworkInformation.Companion.isNetworkAvailable(ActivityMain.this);
		P2PDev.setNetworkAvailable(connected);
		if (!connected) {
			ToastHelper.showToast(this, getString(R.string.tips_no_network));
		}

		// Example: a 1080 px wide screen gives 1068.
		itemWidth = DisplayInformation.geDisplayMetrics(this).widthPixels - 12;

		devicesLoaded = getDeviceCount() > 0;
		mainHelper = new MainHelper(this);
		pinCodeManager = new PinCodeManager();
		if (devicesLoaded && pinCodeManager.isLockWhenStarting(this)) {
			showPasscodeLock();
		} else {
			startMainFlow();
		}

		checkOverlayPermission();
	}

    /**
     * Above Android 9, reads the overlay permission, falling back to AppOpsManager.checkOp through
     * reflection if canDrawOverlays is missing; a failing fallback ends the check silently. When
     * event notification is on and overlays are not allowed, a non-cancelable dialog opens the
     * overlay settings for this package.
     */
    private void checkOverlayPermission() {
        // Ask for the overlay permission when event notification is on
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            boolean bOverlayEnable = false;
            try {
                bOverlayEnable = Settings.canDrawOverlays(this);
            } catch (NoSuchMethodError e) {
                AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
                try {
                    Method checkOpMethod = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                    // 24: hidden op code of the system alert window
                    Integer result = (Integer) checkOpMethod.invoke(appOps, 24, Binder.getCallingUid(), getApplicationContext().getPackageName());
                    bOverlayEnable = (result == AppOpsManager.MODE_ALLOWED);
                } catch (Exception er) {
                    er.printStackTrace();
                    return;
                }
            }
            // The prompt depends on the stored notification preference, not on backgroundNotify.
            if (app.getPreference("key_gcm_notification_switch").equals("value_on")
                    && !bOverlayEnable) {

                ConfirmDialog dlg = new ConfirmDialog(this);
                dlg.setTitle(getString(R.string.tips));
                dlg.setContent(getString(R.string.appDrawOverlayTips));
                dlg.setRightButton(getString(R.string.btn_ok), v -> startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))));
                dlg.setCancelable(false);
                dlg.show2();
            }
        }
    }
}
