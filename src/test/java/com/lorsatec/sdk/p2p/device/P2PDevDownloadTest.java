package com.lorsatec.sdk.p2p.device;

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

}
