/*
 * Checks where a P2PDev puts its downloads on the phone. Both tests build the device the same way:
 * set the id, then call assembleUID. The first test checks that the storage folder exists on a
 * fresh install. The second checks that a sensor-camera download whose folder cannot be made still
 * clears its thread field, so that another download can start.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Where a device's downloads go on the phone. */
@RunWith(RobolectricTestRunner.class)
public class P2PDevDownloadTest {

    private static P2PDev device(String did) {
        P2PDev device = new P2PDev();
        device.setDev_id1(did);
        device.assembleUID();
        return device;
    }

    @Test
    public void storageFolder_isMadeOnAFreshInstall() {
        assertTrue(new File(device("AHUA-000099-DGCEX").getStoragePath()).isDirectory());
    }

    @Test
    public void sensorCamDownload_thatCannotWriteItsFile_letsTheNextOneStart() throws Exception {
        P2PDev device = device("AHUA-000098-SDFGH");
        File folder = new File(device.getSdFolderPath()); // a file where the folder should be
        // A plain file is created at the folder's path, so the download cannot make its folder
        // there.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        device.startSensorCamDownload(0, 0L, 0, 1, 0);
        // Polls every 20 ms for up to 10 seconds; the assert after the loop fails if the thread
        // field is never cleared.
        long end = System.currentTimeMillis() + 10000;
        while (device.m_threadSensorCamDownload != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull(device.m_threadSensorCamDownload);
    }
}
