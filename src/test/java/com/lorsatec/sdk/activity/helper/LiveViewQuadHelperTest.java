/*
 * Checks two duties of LiveViewQuadHelper, each built on a Screen that wraps the Robolectric
 * application and collects battery callbacks in batteryChannels. One test saves a 4x4 bitmap under
 * a device id and expects the JPEG to exist in external storage, although its folders did not
 * exist beforehand. The other asks the same P2PDev for the battery of channel 3 and then of
 * channel 1, feeds both replies through the device, and expects only the channel asked last to be
 * reported.
 */
package com.lorsatec.sdk.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.CameraBatteryInformation.CameraBatteryInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** What the quad view keeps of a hub camera: its last frame and its battery. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewQuadHelperTest {
    /**
     * Channels passed to updateCameraBattery, in the order the helper reported them; the battery
     * test expects exactly one entry.
     */
    private final List<Integer> batteryChannels = new ArrayList<>();

    /** The quad view as the helper sees it. */
    private class Screen extends ContextWrapper implements LiveViewQuadHelper.OnLiveViewHelperListener {
        Screen() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void updateCameraBattery(int channel, boolean charging, int batteryCapacity) {
            batteryChannels.add(channel);
        }
    }

    @Test
    public void theLastFrameIsSavedInFoldersNotMadeYet() {
        LiveViewQuadHelper helper = new LiveViewQuadHelper(new Screen()) { };
        assertTrue(helper.saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "HDXX-000001-ABCDE"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MyCamera/HubCamera/LastFrame_HDXX-000001-ABCDE.jpg").isFile());
    }

    @Test
    public void onlyTheChannelAskedLastReportsItsBattery() {
        P2PDev dev = new P2PDev();
        dev.setDev_id1("AHUA-000099-DGCEX");
        LiveViewQuadHelper helper = new LiveViewQuadHelper(new Screen()) { };
        helper.getRemoteCameraBatteryInfo(dev, 3, false);
        helper.getRemoteCameraBatteryInfo(dev, 1, false);
        for (int channel : new int[]{3, 1}) {
            // Replies for both channels arrive in the order they were asked for. Byte 0 carries
            // the channel, and the listener records only that byte; byte 2 just gets a nonzero
            // value.
            byte[] reply = new byte[16];
            reply[0] = (byte) channel;
            reply[2] = 80;
            dev.updateRecvIOCtrl(CameraBatteryInfoHelper.REMOTE_CAMERA_BATTERY_INFO, reply);
        }
        assertEquals(List.of(1), batteryChannels);
        helper.finishHelper();
    }
}
