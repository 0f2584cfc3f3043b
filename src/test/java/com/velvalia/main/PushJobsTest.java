/*
 * Feeds data messages straight into FcmService.onMessageReceived and checks what follows: posted
 * notifications with their channel, text and tap intent, the doorbell call screen
 * ActivityNotificationDialog with its vibration, buttons and timeout, and the channels and token
 * registration made at start. Each test begins with a fresh process, a CameraStandIn serving DID
 * and that camera saved as Front door, so pushes for DID carry its name and pushes for other ids
 * post nothing. Call tests first make the app look backgrounded through inBackground, then ring to
 * start the call screen from the intent the push produced.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.velvalia.app02hd.FcmService;
import com.velvalia.app02hd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;
import standin.HttpStandIn;

/** Issue 12's jobs: push messages handed to FcmService as the push service hands them. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String DID = "HDXX-000001-ABCDE";
    private CameraStandIn cameras;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        AppLaunch.freshProcess();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        cameras = AppLaunch.cameras(DID, "pass1");
        AppLaunch.savedCamera("Front door", DID, "pass1");
    }

    @After
    public void stop() {
        AppLaunch.closeAll();
        cameras.close();
    }

    /** A data message as the push service delivers it to the app's messaging service. */
    private static void push(String did, String eventType, String deviceType, String msg) {
        // did, event_type, device_type and msg are the payload; from and google.sent_time fill the
        // fields a delivered RemoteMessage carries.
        Bundle data = new Bundle();
        data.putString("did", did);
        data.putString("event_type", eventType);
        data.putString("device_type", deviceType);
        data.putString("msg", msg);
        data.putString("from", "100000000000");
        data.putLong("google.sent_time", System.currentTimeMillis());
        // A fresh service per push, built through Robolectric so its onCreate runs before the
        // message is handed over.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private Notification latest() {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The last in the shadow's list is the newest; null when nothing has been posted.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    private void inBackground() {
        // The phone has a ringtone to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));

        // Gives the ringtone media info so ShadowMediaPlayer can play it, then reports this
        // package's only process as CACHED, so code reading the running processes sees the app in
        // the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void eventOfAKnownCameraIsNotifiedAndOpensItsLiveView() throws Exception {
        AppLaunch.main();
        push(DID, "1", "GM8126-3", "Motion detected");
        Notification event = latest();
        // An event goes on the event channel, with text made of the camera's saved name, a dash
        // and the message.
        assertEquals(app.getString(R.string.notify_channel_event), event.getChannelId());
        assertEquals("Front door - Motion detected", event.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap opens the live view for DID and also carries the parsed PushMessage.
        Intent tap = shadowOf(event.contentIntent).getSavedIntent();
        assertEquals(ActivityLiveView.class.getName(), tap.getComponent().getClassName());
        assertEquals(DID, tap.getStringExtra("sysDID"));
        assertEquals(DID, ((PushMessage) tap.getSerializableExtra("ProcessServerMessage")).getDeviceId());

        int count = shadowOf(notifications).size();
        push("HDXX-000009-ABCDE", "1", "GM8126-3", "Motion detected");
        MainApplication.getInstance().setPreference("key_gcm_notification_switch", "value_off");
        push(DID, "1", "GM8126-3", "Motion detected");
        // Neither a push for an unsaved id nor one after the notification switch is set to
        // value_off posts anything, so the count is unchanged.
        assertEquals(count, shadowOf(notifications).size());
    }

    @Test
    public void doorbellCallRingsOpensClosesTimesOutOrIsAnsweredElsewhere() throws Exception {
        AppLaunch.main();
        // Must come before ring, so the push starts the call screen instead of only notifying.
        inBackground();

        // Open: the camera's live view.
        ActivityController<ActivityNotificationDialog> call = ring();
        assertEquals("Front door", ((TextView) call.get().findViewById(R.id.txvDeviceName)).getText().toString());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        call.get().findViewById(R.id.btnOpen).performClick();
        Intent live = shadowOf(call.get()).getNextStartedActivity();
        assertEquals(ActivityLiveView.class.getName(), live.getComponent().getClassName());
        assertEquals(DID, live.getStringExtra("sysDID"));
        // Expects 1, against the default of 0 when the extra is missing.
        assertEquals(1, live.getIntExtra("EnterLiveViewType", 0));
        assertTrue(call.get().isFinishing());

        // Close: gone, nothing more.
        call = ring();
        call.get().findViewById(R.id.btnClose).performClick();
        assertTrue(call.get().isFinishing());
        // Each call screen is taken down before the next ring, so only one is alive at a time.
        call.pause().stop().destroy();

        // No answer in 60 s: the missed call.
        call = ring();
        int count = shadowOf(notifications).size();
        // Advances the main looper's clock by 60 s so the call's timeout fires.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(call.get().isFinishing());
        // Exactly one more notification: the missed call, on the calling channel, checked below.
        assertEquals(count + 1, shadowOf(notifications).size());
        assertEquals("Front door - " + app.getString(R.string.no_one_answered_the_doorbell),
                latest().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.notify_channel_calling), latest().getChannelId());
        call.pause().stop().destroy();

        // Answered on another phone ("94"): the screen closes at the next tick.
        call = ring();
        push(DID, "94", "RVDP-2", "Answered");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(call.get().isFinishing());
    }

    @Test
    public void aSecondCallOnTheCallScreenGetsItsOwnMinute() throws Exception {
        AppLaunch.main();
        inBackground();
        ActivityController<ActivityNotificationDialog> call = ring();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        push(DID, "44", "RVDP-2", "Doorbell");
        // The second push starts the call screen again; its intent is handed to the running screen
        // through newIntent.
        call.newIntent(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertFalse(call.get().isFinishing());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // 30 s in, the second call restarts the minute: at 70 s the screen is still open, and at
        // 90 s, 60 s after the second call, it finishes.
        assertTrue(call.get().isFinishing());
    }

    @Test
    public void theCallScreenStartedWithoutACallOpensTheListAndLetsTheScreenSleep() {
        // e.g. from the recent apps: it finishes in onStart, so it is never resumed nor paused
        ActivityController<ActivityNotificationDialog> screen = Robolectric.buildActivity(ActivityNotificationDialog.class).create().start();
        assertTrue(screen.get().isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // The wake lock is taken even though the screen finishes in onStart, and stop and destroy
        // must release it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        screen.stop().destroy();
        assertFalse(lock.isHeld());
    }

    /** A fresh doorbell call ("44") while the app is in the background: the call screen. */
    private ActivityController<ActivityNotificationDialog> ring() {
        // Fails at once if the push did not start ActivityNotificationDialog, then builds that
        // screen from the intent and takes it through resume.
        push(DID, "44", "RVDP-2", "Doorbell");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ActivityNotificationDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityNotificationDialog.class, intent).setup();
    }

    @Test
    public void startCreatesTheChannelsAndRegistersThePushToken() throws Exception {
        HttpStandIn server = AppLaunch.httpServer();
        try {
            // The platform starts the provider the manifest declares; the push service has issued
            // this installation its token before.
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
            // Seeds the stored token token-1, which the registration check below expects to reach
            // the server.
            app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*",
                    "{\"token\":\"token-1\",\"appVersion\":\"78\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
            AppLaunch.main();

            assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(app.getString(R.string.notify_channel_common)).getImportance());
            assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel(app.getString(R.string.notify_channel_event)).getImportance());
            assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(app.getString(R.string.notify_channel_calling)).getImportance());
            // Three app channels with low, default and high importance, and the library's default
            // channel is never created.
            assertNull(notifications.getNotificationChannel("fcm_default_channel"));
            // The app sends token-1 to the HttpStandIn for the saved camera's DID after start.
            AppLaunch.await("the push registration", () -> server.getPushTokens(DID).contains("token-1"));
        } finally {
            AppLaunch.stopHttpServer(server);
        }
    }
}
