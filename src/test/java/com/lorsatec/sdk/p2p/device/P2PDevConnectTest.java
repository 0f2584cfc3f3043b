/*
 * Connects P2PDev instances to a CameraStandIn through PPPP_APIs. Its device list is set once for
 * the whole class, after which P2PDev.initAll and setNetworkAvailable(true) run. Each test builds
 * a device with connect() and waits on its Listener for the first connection state in 5002-5009:
 * 5009 after the right password, 5004 after a wrong one and 5003 for an unknown DID. Native
 * graphics mode gives the decoded frames real pixels to check. Every test stops its connection in
 * finally, so a failed assertion does not leave a session open for the next test.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.p2p.pppp_api.PPPP_APIs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;

/** A P2PDev configured as the app does it, connected to the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P2PDevConnectTest {

    private static final String DID = "HDXX-000001-ABCDE";
    /**
     * Shared by all tests; the OV test adds a second camera to it.
     */
    private static CameraStandIn cameras;

    private static class Listener implements IAVListener {
        /**
         * Every what value passed to updateAVInfo, including values outside 5002-5009 that state()
         * skips.
         */
        final BlockingQueue<Integer> infos = new LinkedBlockingQueue<>();
        /**
         * Decoded video frames; null bitmaps are dropped.
         */
        final BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();

        @Override
        public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
            infos.add(what);
        }

        @Override
        public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {
        }

        @Override
        public void updateVFrame(Bitmap bitmap, Object obj) {
            if (bitmap != null) frames.add(bitmap);
        }

        /** Waits for a connection state other than 5001 (connecting); 0 when none came. */
        int state() throws InterruptedException {
            // Returns the first value in 5002-5009 that is read within 60 seconds of the call,
            // taking values out of the queue as it goes. Values queued earlier and not yet read
            // count too.
            long end = System.currentTimeMillis() + 60000;
            for (Integer what; System.currentTimeMillis() < end; ) {
                what = infos.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (what != null && what >= 5002 && what <= 5009) return what;
            }
            return 0;
        }
    }

    @BeforeClass
    public static void startCameras() throws Exception {
        cameras = new CameraStandIn();
        cameras.addCamera(DID, "pass1");
        System.setProperty(PPPP_APIs.DEVICES_PROPERTY, cameras.devicesSetting());
        P2PDev.initAll();
        P2PDev.setNetworkAvailable(true);
    }

    @AfterClass
    public static void stopCameras() {
        cameras.close();
        System.clearProperty(PPPP_APIs.DEVICES_PROPERTY);
    }

    /**
     * The UID is assembled from the DID before the password and listener are set and startConn(0)
     * begins connecting. The outcome is reported only through the listener.
     */
    private static P2PDev connect(String did, String password, Listener listener) {
        P2PDev device = new P2PDev();
        device.setDev_id1(did);
        device.assembleUID();
        device.setView_pwd(password);
        device.regAVListener(listener);
        device.startConn(0);
        return device;
    }

    @Test
    public void rightPassword_connects_andLiveVideoArrivesDecoded() throws Exception {
        Listener listener = new Listener();
        P2PDev device = connect(DID, "pass1", listener);
        try {
            assertEquals(5009, listener.state());
            // Video is requested only after the state has reached 5009.
            device.startAV(1, 0, 0, 0L, 0, false);
            Bitmap frame = listener.frames.poll(60, TimeUnit.SECONDS);
            assertNotNull(frame);
            // Frames are 320x240, and row 120 is the middle row, sampled near the left and right
            // edges.
            assertEquals(320, frame.getWidth());
            assertEquals(240, frame.getHeight());
            // the test picture's bars: white at the left, blue-ish at the right end
            int left = frame.getPixel(10, 120);
            assertTrue(Color.red(left) > 200 && Color.green(left) > 200 && Color.blue(left) > 200);
            int right = frame.getPixel(310, 120);
            // The right-end sample must be dark, below 60 in each of the three channels.
            assertTrue(Color.red(right) < 60 && Color.green(right) < 60 && Color.blue(right) < 60);
        } finally {
            device.stopConn(true);
        }
    }

    /** The threads named HandlerThread started since before, but the device's own. */
    private static java.util.List<Thread> retryThreads(Set<Thread> before, P2PDev device) {
        // getAllStackTraces lists only live threads, so threads that have ended drop out of the
        // result.
        Thread own = device.handler.getLooper().getThread();
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t != own
                && t.getName().equals("HandlerThread")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void anOvDevicesRetryThread_endsWithItsConnection_andComesBackWithTheNext() throws Exception {
        cameras.addCamera("DOXX-000002-ABCDE", "pass1");
        // The snapshot is taken before the first connection, so every HandlerThread that this
        // device's connections start counts as new.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Listener listener = new Listener();
        P2PDev device = connect("DOXX-000002-ABCDE", "pass1", listener);
        assertEquals(5009, listener.state());
        device.stopConn(true);
        // Each retry thread of the first connection must end within 5 seconds of stopConn.
        for (Thread thread : retryThreads(before, device)) {
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
        // The same device object reconnects after being stopped.
        device.startConn(0);
        try {
            int state = listener.state();
            // the IO thread of the connection before may report its close (5006) after the stop
            assertEquals(5009, state == 5006 ? listener.state() : state);
            // Exactly one new retry thread is alive, the second connection's, because those of the
            // first connection have ended.
            assertEquals(1, retryThreads(before, device).size());
        } finally {
            device.stopConn(true);
        }
    }

    @Test
    public void wrongPassword_isRefused() throws Exception {
        Listener listener = new Listener();
        P2PDev device = connect(DID, "wrong", listener);
        try {
            assertEquals(5004, listener.state());
        } finally {
            device.stopConn(true);
        }
    }

    @Test
    public void unknownDid_isWrongDid() throws Exception {
        Listener listener = new Listener();
        P2PDev device = connect("HDXX-000009-ZZZZZ", "pass1", listener);
        try {
            assertEquals(5003, listener.state());
        } finally {
            device.stopConn(true);
        }
    }
}
