/*
 * Shared helpers for tests that start the whole app under Robolectric. cameras and httpServer
 * redirect the P2P library, the LAN search and the server URLs through system properties, and
 * savedCamera seeds the database. launcher, main and next build activities and record each
 * controller in a static list. closeAll destroys those controllers and freshProcess resets static
 * singletons, so a test runs both between cases. stopHttpServer must follow httpServer, because it
 * restores the URL saved there.
 */
package com.velvalia.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.velvalia.app02hd.NotificationHelper;
import com.p2p.pppp_api.PPPP_APIs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.rating.RateManager;
import standin.CameraStandIn;
import standin.HttpStandIn;

/** Starts the app as its users do: the manifest's launcher activity, against the camera stand-in. */
final class AppLaunch {

    /**
     * Granted by launcher(true) before the launcher activity is built.
     */
    static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    /** The activities opened in this test, closed at its end as the process would close them. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppLaunch() {
    }

    /**
     * Destroys the newest first, so a child goes before the activity that started it. A
     * RuntimeException from one already destroyed is ignored, and the rest are still closed.
     */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        opened.clear();
    }

    /**
     * Each test is a new process: the singletons that keep the first Application they were given
     * forget the one of the test before.
     */
    static void freshProcess() throws Exception {
        // Nulls each singleton's static instance field by reflection, so the next use builds one
        // holding this test's Application.
        for (Class<?> type : new Class<?>[]{RateManager.class, NotificationHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ActivityMain.devices.clear();
        // Empties JswOmgWebController's static controllers map, which would otherwise keep entries
        // from an earlier test.
        Field controllers = JswOmgWebController.class.getDeclaredField("controllers");
        controllers.setAccessible(true);
        ((java.util.Map<?, ?>) controllers.get(null)).clear();
    }

    /** Points the P2P library and the LAN search at the cameras. */
    static CameraStandIn cameras(String... didAndPassword) throws Exception {
        CameraStandIn cameras = new CameraStandIn();
        // Arguments come in pairs, DID then security code. With none, it returns an instance
        // without cameras to which the caller adds them, as AppStart does.
        for (int i = 0; i < didAndPassword.length; i += 2) {
            cameras.addCamera(didAndPassword[i], didAndPassword[i + 1]);
        }
        System.setProperty(PPPP_APIs.DEVICES_PROPERTY, cameras.devicesSetting());
        System.setProperty("lansearch.address", cameras.searchSetting());
        return cameras;
    }

    /** The server URL setting from before httpServer, which stopHttpServer gives back. */
    private static String serverUrl;

    /** The HTTP stand-in on a free port; the app's server URLs go to it until stopHttpServer. */
    static HttpStandIn httpServer() throws java.io.IOException {
        HttpStandIn server = new HttpStandIn(0).start();
        // Saves the old value before overwriting it. A second call before stopHttpServer would
        // save the first server's URL instead.
        serverUrl = System.getProperty("sdk.server.url");
        System.setProperty("sdk.server.url", server.getUrl());
        return server;
    }

    static void stopHttpServer(HttpStandIn server) {
        server.stop();
        // A null saved value means the property was unset, so it is removed rather than set.
        if (serverUrl == null) System.clearProperty("sdk.server.url");
        else System.setProperty("sdk.server.url", serverUrl);
    }

    /** A camera saved in an earlier run of the app. */
    static void savedCamera(String name, String did, String password) {
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        // The DID and password are stored through DatabaseHelper.encodeString in TabCameras, so
        // the camera list loads them as a camera saved earlier.
        values.put("dev_id1", DatabaseHelper.encodeString(did));
        values.put("view_pwd", DatabaseHelper.encodeString(password));
        DatabaseHelper.insert(RuntimeEnvironment.getApplication(), "TabCameras", values);
    }

    /** The launcher activity, created and resumed; the permissions are granted first if asked. */
    static ActivityController<? extends Activity> launcher(boolean grant) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // The launch intent comes from the manifest's launcher entry. Its component's class name
        // is loaded by reflection, since the type is not known here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create through visible; the controller is recorded so that closeAll
        // destroys it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        opened.add(controller);
        return controller;
    }

    /** Launcher to the camera list: the splash's wait, then the activity it starts. */
    static ActivityController<ActivityMain> main() throws Exception {
        Activity splash = launcher(true).get();
        // Advances the main looper's clock 3 seconds so the splash's delayed work runs; the splash
        // must then have started ActivityMain.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return next(splash, ActivityMain.class);
    }

    /** Builds and resumes the activity that `from` started last, which must be of the given type. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the next started intent off the shadow's queue and fails unless it names the given
        // class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Back from the finished child: its result to the activity that started it, which resumes. */
    static void returnResult(Activity child, ActivityController<? extends Activity> parent) {
        assertTrue(child.isFinishing());
        // The parent goes through pause, stop, restart and start as when it was covered. It then
        // gets the child's code and data, matched on the child's intent, and resumes last, so the
        // result arrives before onResume.
        parent.pause().stop().restart().start();
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
    }

    /** Runs the main looper until the condition holds; background threads (P2P sessions) post to it. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms, so delayed posts also run. It
        // fails after 60 s, naming what it waited for.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree. Buttons count too, being TextViews.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
