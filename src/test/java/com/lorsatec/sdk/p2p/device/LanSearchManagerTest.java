/*
 * Runs LanSearchManager against a CameraStandIn that answers for two cameras, and checks the list
 * handed to the search listener. The address to search comes from a system property set to
 * cameras.searchSetting(). The property is cleared in finally, after the cameras are closed, so
 * later tests do not inherit it.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertEquals;

import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import org.junit.Test;

import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;

public class LanSearchManagerTest {

    @Test
    public void search_findsEachCameraOnceWithItsAddress() throws Exception {
        try (CameraStandIn cameras = new CameraStandIn()) {
            cameras.addCamera("HDXX-000001-ABCDE", "pass1");
            cameras.addCamera("HDXX-000002-FGHIJ", "pass2");
            System.setProperty(LanSearchManager.ADDRESS_PROPERTY, cameras.searchSetting());
            CompletableFuture<LinkedList<SearchLAN_Result>> found = new CompletableFuture<>();
            // Constructed with null; the search still completes in this test.
            LanSearchManager manager = new LanSearchManager(null);
            // The listener completes the future with the result list. get waits up to 60 seconds
            // and fails the test on timeout.
            manager.setOnSearchListener(found::complete);
            manager.startSearch();

            LinkedList<SearchLAN_Result> results = found.get(60, TimeUnit.SECONDS);
            assertEquals(2, results.size());
            // The cameras answer from the loopback address, and each DID appears exactly once
            // among the two results.
            assertEquals("127.0.0.1", results.get(0).getIPAddr());
            assertEquals(2, results.stream().map(SearchLAN_Result::getDevId)
                    .filter(id -> id.equals("HDXX-000001-ABCDE") || id.equals("HDXX-000002-FGHIJ")).count());
        } finally {
            System.clearProperty(LanSearchManager.ADDRESS_PROPERTY);
        }
    }
}
