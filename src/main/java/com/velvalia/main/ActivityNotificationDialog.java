/*
 * Shows a full-screen incoming call for one device over the lock screen, with the device name, a
 * looping animation, the default ringtone and vibration, and keeps the screen on while it waits.
 * The static fields link the activity to two static entry points: activateDialog must set
 * dialogVisible before the activity starts, or onStart sends the user to ActivityMain instead, and
 * notifyReply flags a reply for the DID that readIntentData stored. A timer started in onResume
 * drives onTimerUpdate, which closes the screen after 60 ticks with a missed-call notice, or
 * sooner when a reply arrives. Open goes to ActivityLiveView, while Close, Back, or leaving an
 * unlocked phone ends the screen.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.velvalia.app02hd.R;
import com.velvalia.app02hd.NotificationHelper;

public class ActivityNotificationDialog extends Activity implements TimerRefresh.IUpdate {
	private static final String TAG = ActivityNotificationDialog.class.getSimpleName();
	/**
	 * Set by activateDialog and cleared on close and in onDestroy; onStart redirects to
	 * ActivityMain whenever it is false.
	 */
	public static boolean dialogVisible = false;

	private Button closeButton;
	private Button openButton;
	private TextView deviceNameView;
	private ImageView callingImage;

	private TimerRefresh refreshTimer = new TimerRefresh(this);
	private int timeoutCounter = 0;
	private AnimationDrawable callingAnimation;
	private Ringtone ringtone;
	/**
	 * Cleared by any answer, close or reply; while it stays true, the 60th tick posts the
	 * missed-call notice.
	 */
	private boolean unanswered = true;
	private PowerManager.WakeLock screenWakeLock;
	private String deviceName, deviceDid;
	private Vibrator vibrator; // 震動

	/**
	 * These static fields carry state between notifyReply, activateDialog and the instance on
	 * screen, so they outlive any single activity.
	 */
	private static boolean replyReceived = false;
	private static boolean newIntentPending = false;
	/**
	 * DID of the call on screen; notifyReply accepts replies only for this value, which is nulled
	 * on the 60th tick and in onDestroy.
	 */
	private static String currentDid = null;
	private static String replyMessage = null;

	private PushMessage serverMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate", "");
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate", "ActivityNotificationDialog");

		setContentView(R.layout.activity_get_notification_ver2);
		findViews();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		log("onStart", "");
		// Reached without a preceding activateDialog, or after onRestart cleared the flag, this
		// screen finishes and opens ActivityMain instead.
		if (!dialogVisible) {
			gotoMain();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		log("onRestart", "");
		// Returning to an unlocked phone with no new call pending clears dialogVisible, so the
		// onStart that follows redirects to ActivityMain.
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km != null) {
			boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();

			Log.v(TAG, "isPhoneLocked = " + isPhoneLocked);

			if (!isPhoneLocked) {
				if ( !newIntentPending ) {
					dialogVisible = false;
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back acts like the close button, which marks the call answered and finishes; the event
		// is still passed on to super.
		case KeyEvent.KEYCODE_BACK:
			if ( closeButton != null ) {
				closeButton.callOnClick();
			}
			break;
		}			
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		log("onResume", "");
		// The timer, animation, ringtone and vibration run only between onResume and onPause,
		// where stopAlerts undoes the last three.
		refreshTimer.startTimer(1000);
		startCallingAnimation();
		playRingTone();
		startVibration();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		log("onNewIntent", "");
		// setIntent makes readIntentData in init read the new call's extras rather than those of
		// the first intent.
		setIntent(intent);
		newIntentPending = true;
		// The new call gets its own 60 ticks.
		timeoutCounter = 0;
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		log("onSaveInstanceState", "");
		// On an unlocked phone, saving state counts as leaving: the call is marked answered, so no
		// missed notice is posted, and the task goes to the back.
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km != null) {
			boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();
			if (!isPhoneLocked) {
				unanswered = false;
				dialogVisible = false;
				moveTaskToBack(true);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		log("onPause", "");
		refreshTimer.stopTimer();
		if(screenWakeLock.isHeld()) {
			screenWakeLock.release();
		}
		stopAlerts();
	}

	@Override
	protected void onStop() {
		super.onStop();
		log("onStop", "");
		// A pending new call only protects dialogVisible until the next stop; on a locked phone
		// the activity is not finished here.
		newIntentPending = false;
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km != null) {
			boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();
			if ( !isPhoneLocked ) {
				dialogVisible = false;
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		log("onDestroy", "");
		// With currentDid nulled, later notifyReply calls ignore replies meant for this call.
		currentDid = null;
		dialogVisible = false;
		// A start that onStart redirects never pauses, so the lock is released here too.
		if(screenWakeLock.isHeld()) {
			screenWakeLock.release();
		}
	}

	@Override
	public void onTimerUpdate() {
		// Only a new call's intent resets the counter, so it counts ticks across pause and resume.
		// It only matches 60 once per call. After that, only the reply branch can close the screen.
		timeoutCounter++;
		if ( timeoutCounter == 60 ) {
			currentDid = null;
			if ( unanswered ) {
				// Example: with deviceName "Door" the notice reads "Door - " followed by the
				// no_one_answered_the_doorbell text, and tapping it opens live view for deviceDid.
				String message = deviceName + " - " + getString(R.string.no_one_answered_the_doorbell);
				showMissedNotification(message);
				dialogVisible = false;
				moveTaskToBack(true);
				finish();
			}
		} else {
			// replyReceived is set from outside by notifyReply; the notice shows replyMessage
			// instead of the missed-call text.
			if ( replyReceived ) {
				unanswered = false;
				showMissedNotification(replyMessage);
				moveTaskToBack(true);
				finish();
			}
		}
	}
	
	private void log(String functionName, String additionalInformation) {
		DebugName.Debug(
                DebugName.ACTIVITY_LIFE_CYCLE,
                functionName,
                TAG,
                additionalInformation,
                false);
	}
	
	private void findViews() {
		deviceNameView = (TextView) findViewById(R.id.txvDeviceName);
		callingImage = (ImageView) findViewById(R.id.imgvCalling);

		openButton = (Button) findViewById(R.id.btnOpen);
		openButton.setOnClickListener(openClickListener);
		closeButton = (Button) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(closeClickListener);
	}
	
	private void init() {
		acquireScreenWakeLock();
		readIntentData();
	}
	
	/** Acquires screen wake lock. */
	@SuppressLint("InvalidWakeLockTag")
    private void acquireScreenWakeLock() {
		final Window window = getWindow();
		// These flags show the window above the keyguard and wake the display; the wake lock
		// carries a 600000 ms timeout, ten minutes, after which it is released on its own.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		if (pm != null) {
			screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenOn"); 
			screenWakeLock.acquire(600000);
		}
	}

	private void showMissedNotification(String message) {
        Intent intent = new Intent(this, ActivityLiveView.class);

        Bundle bundle = new Bundle();
		bundle.putString("sysDID", deviceDid);
		intent.putExtras(bundle);

		// FLAG_CANCEL_CURRENT drops an earlier pending intent with request code 101, so the notice
		// opens live view with the current deviceDid.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationHelper.getInstance(getApplication()).showCallingNotification(message, contentIntent, 102);
	}
	
	private void readIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
		    // Without extras the fields keep their earlier values; copying the DID into currentDid
		    // lets notifyReply match replies to this call.
		    serverMessage = (PushMessage) bundle.getSerializable("ProcessServerMessage");
		    deviceName = bundle.getString("sysName", null);
			deviceDid = bundle.getString("sysDID", null);
			currentDid = deviceDid;
			deviceNameView.setText(deviceName);
		}
	}

	private View.OnClickListener  openClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing unanswered before switching means no later tick posts a missed notice.
			unanswered = false;
			gotoLiveView();
		}
	};
	
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			unanswered = false;
			dialogVisible = false;
			moveTaskToBack(true);
			finish();
		}
	};
	
	private void gotoMain() {
		finish();

        DebugName.Debug(DebugName.PUSH_NOTIFICATION, "gotoActivityMain", "ActivityNotificationDialog");
		// when phone unlocked, go to main directly.
		Intent it = new Intent(ActivityNotificationDialog.this, ActivityMain.class);
		startActivity(it);
	}
	
	private void gotoLiveView() {
        DebugName.Debug(DebugName.PUSH_NOTIFICATION, "gotoSpecificLiveView",
                "ActivityNotificationDialog");

        Intent intent = new Intent(this, ActivityLiveView.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an ActivityLiveView already in the task and drops the
		// activities above it; the extras hand over the DID, entry type 1 and the push message.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Bundle bundle = new Bundle();
		bundle.putString("sysDID", deviceDid);
		bundle.putInt("EnterLiveViewType", 1);
		bundle.putSerializable("ProcessServerMessage", serverMessage);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	private void startCallingAnimation() {
		// The drawable is loaded and started again on each resume, so the animation restarts from
		// its first frame.
		callingAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.audio_notification_calling_ver2);
		callingImage.setImageDrawable(callingAnimation);
		callingAnimation.start();
	}
	
	private void playRingTone() {
		Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(this, notificationSoundUri);
		ringtone.play();
	}
	
	private void startVibration() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The pattern alternates off and on times: wait 1000 ms, buzz 10 ms, pause 100 ms,
			// buzz 100 ms; repeat index 0 loops it until cancel.
			vibrator.vibrate(new long[]{1000, 10, 100, 100}, 0);
		}
	}
	
	private void stopAlerts() {
		if (callingAnimation.isRunning()) {
			callingAnimation.stop();
		}
		
		if (ringtone.isPlaying()) {
			ringtone.stop();
		}
		
		if (vibrator.hasVibrator()) {
			vibrator.cancel();
		}
	}
	
	/**
	 * A null DID, or one that differs from the call on screen, is ignored; otherwise the next
	 * non-60th tick of the live instance shows replyMessage and closes.
	 */
	public static void notifyReply(String did, String message) {
		if ( did != null ) {
			if ( did.equals(currentDid) ) {
				replyReceived = true;
				replyMessage = message;
			}
		}
	}
	
	/**
	 * Prepares for a new call before the activity starts: onStart then keeps the screen, any reply
	 * left from an earlier call is dropped, and onRestart will not clear dialogVisible.
	 */
	public static void activateDialog(String did) {
		dialogVisible = true;
		replyReceived = false;
		newIntentPending = true;
	}
}
