/*
 * Receives Firebase messages and, for data messages, decides whether to show an event
 * notification, a calling notification or a full-screen dialog. onMessageReceived gates on the app
 * preference and on system notification permission, then handleMessage builds a PushMessage, keeps
 * it in the pushMessage field and routes by event type, device model support, message age and
 * whether the app is in the foreground. The dialog and notification builders read that field, so
 * handleMessage must set it before either runs. A static counter supplies both the notification id
 * and the PendingIntent request code.
 */
package com.velvalia.app02hd;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.device.DeviceModel;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.velvalia.main.ActivityLiveView;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivityNotificationDialog;
import com.velvalia.main.AppState;
import com.velvalia.main.MainApplication;
import com.velvalia.main.PushMessage;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FcmService extends FirebaseMessagingService {
    private static final String TAG = FcmService.class.getSimpleName();

    /**
     * Static, so all service instances share it; it cycles from 101 to 150, so at most 50
     * notifications stay distinct before an id, and its PendingIntent, is reused.
     */
    private static int notificationId = 101;

    private NotificationHelper notificationHelper;
    /**
     * Set by handleMessage and read by startNotificationDialog and showLiveViewNotification when
     * they pack their intents.
     */
    private PushMessage pushMessage;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so it is ready before onMessageReceived checks notification permission.
        notificationHelper = NotificationHelper.getInstance(getApplication());
    }

    @Override
    public void onNewToken(String token) {
        debugLog("onNewToken", "token=" + token);
    }

    private void debugLog(String event, String extra) {
        DebugName.Debug(DebugName.PUSH_NOTIFICATION, event, TAG, extra, AppState.enabled);
    }

    private void startNotificationDialog(String sysDID, String sysName, String notifyMessage) {
        debugLog("showGettingNotificationActivity", "");

        Intent notificationDialog = new Intent(this, ActivityNotificationDialog.class);
        // NEW_TASK is needed because a service, not an activity, starts this; CLEAR_TOP brings an
        // existing dialog forward instead of stacking a second one.
        notificationDialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        // Extras are looked up by these keys, so renaming one here means renaming it where it is
        // read.
        bundle.putSerializable("ProcessServerMessage", pushMessage);
        bundle.putString("sysName", sysName);
        bundle.putString("notifyMessage", notifyMessage);
        bundle.putString("sysDID", sysDID);

        notificationDialog.putExtras(bundle);
        startActivity(notificationDialog);
    }

    private void showLiveViewNotification(String str, String deviceId, boolean isEvent) {
        debugLog("showMessageOnNotificationBar", "str=" + str + ", deviceId=" + deviceId + ", isEvent=" + isEvent);

        Intent intent = new Intent(this, ActivityLiveView.class);

        Bundle bundle = new Bundle();
        bundle.putString("sysDID", deviceId);
        bundle.putSerializable("ProcessServerMessage", pushMessage);
        intent.putExtras(bundle);

        // The request code keeps each notification's intent separate; FLAG_UPDATE_CURRENT makes a
        // reused code carry the newest extras.
        PendingIntent resultIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper helper = NotificationHelper.getInstance(getApplication());

        if (isEvent) {
            helper.showEventNotification(str, resultIntent, notificationId);
        } else {
            helper.showCallingNotification(str, resultIntent, notificationId);
        }

        // After id 150 is used the counter becomes 151, which wraps it back to 101.
        if (++notificationId > 150) {
            notificationId = 101;
        }
    }

    private void handleMessage(Context context, Bundle data) {
        try {
            // Any exception from parsing or routing is caught at the end and printed, and the
            // message is dropped without a notification.
            pushMessage = new PushMessage(context, data);
            String str = pushMessage.getDisplayText();
            final String deviceType = pushMessage.getDeviceType();
            final String sysName = pushMessage.getSystemName();
            final String sysDID = pushMessage.getDeviceId();
            final String eventType = pushMessage.getEventType();

            pushMessage.getCamIndex();
            // A null event type throws here and the catch drops the message.
            boolean cancelAudioNotification = eventType.equals("94");
            boolean enterAudioNotification = eventType.equals("44");
            debugLog("generateNotification", "cancelAudioNotification=" + cancelAudioNotification + ", enterAudioNotification=" + enterAudioNotification);
            // Without a system name nothing is shown at all.
            if (sysName == null) {
                return;
            }

            // Event type "94" only hands the device id and text to the open dialog; no
            // notification is posted, and this happens before any model or channel check.
            if (cancelAudioNotification) {
                ActivityNotificationDialog.notifyReply(sysDID, str);
                return;
            }

            ModelHelperSDK model = new DeviceModel(deviceType);
            long sentTime = pushMessage.getSentTime();
            // The text gets a suffix in the form "(sent time: yyyy-MM-dd HH:mm:ss)" only when a
            // record file exists and the sent time is positive.
            if (ActivityMain.hasRecordFile() && sentTime > 0) {
                String date = dateFormat.format(sentTime);
                str = str + "(sent time: " + date + ")";
            }

            boolean supportAudioNotificationChannel = getResources().getBoolean(R.bool.support_notify_channel_calling);
            // All four conditions are needed for the calling path; a message 60 s old or more, or
            // one from a model without support, falls through to an ordinary event notification.
            if (model.isSupportAudioNotification() && supportAudioNotificationChannel && enterAudioNotification && !isStale(sentTime)) {
                String channelName = getString(R.string.notify_channel_calling);
                boolean isCallingEnabled = notificationHelper.isChannelEnabled(channelName);
                debugLog("generateNotification", ", isCallingEnabled=" + isCallingEnabled);
                // A disabled calling channel ends here with nothing shown; the message does not
                // fall back to an event notification.
                if (!isCallingEnabled) {
                    return;
                }

                // In the background the dialog is started directly; in the foreground a calling
                // notification leading to the live view is posted instead.
                if (!isAppInForeground(context)) {
                    ActivityNotificationDialog.activateDialog(sysDID);
                    startNotificationDialog(sysDID, sysName, str);

                } else {
                    showLiveViewNotification(str, sysDID, false);
                }

            } else {
                showLiveViewNotification(str, sysDID, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the absolute difference, so a sent time in the future also counts; e.g. 59 999 ms apart
     * is fresh, 60 000 ms is stale, and a sent time of 0 is always stale.
     */
    private boolean isStale(long sentTime) {
        long diff = System.currentTimeMillis() - sentTime;
        return (Math.abs(diff) >= 60 * 1000);
    }

    /**
     * True only when a process named like the package has foreground importance; a missing manager
     * or process list counts as background, which sends calls to the dialog.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == manager) {
            return false;
        }

        List<RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }

        String packageName = context.getPackageName();
        for (RunningAppProcessInfo process : processes) {
            if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        debugLog("onMessageReceived", "from=" + message.getFrom());

        // Only data payloads are acted on; a notification payload is merely logged below.
        if (message.getData().size() > 0) {
            Bundle extras = message.toIntent().getExtras();
            debugLog("onMessageReceived", "message=" + extras);

            boolean isGcmNotificationOn = MainApplication.getInstance().getPreference("key_gcm_notification_switch")
                    .equals("value_on");
            boolean areSystemNotificationsEnabled = notificationHelper.areNotificationsEnabled();

            debugLog("onMessageReceived", "isAppNotificationEnabled=" + isGcmNotificationOn + ", areSystemNotificationsEnabled=" + areSystemNotificationsEnabled);
            // Both the in-app switch and the system permission must be on, otherwise the message
            // is ignored.
            if (isGcmNotificationOn && areSystemNotificationsEnabled) {
                handleMessage(getApplicationContext(), extras);
            }
        }

        if (message.getNotification() != null) {
            debugLog("onMessageReceived", "message notification body=" + message.getNotification().getBody());
        }
    }
}
