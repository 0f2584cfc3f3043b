/*
 * Drives the cloud login, the DID status query, push registration and device wake-up against a
 * local HttpStandIn server that each test starts fresh. The server's URL reaches the client code
 * through the sdk.server.url system property: startServer sets it, and stopServer restores the
 * earlier value or removes the property. The server knows one account, garden with password
 * secret, and one bound DID. Asynchronous callbacks are caught in an AtomicReference and waited
 * for by await, which also runs the main looper so that callbacks posted there are delivered.
 */
package com.lorsatec.sdk.cloud.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.push.ServerUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.HttpStandIn;

/** The cloud and push clients against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JswOmgWebControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpStandIn server;
    /**
     * Value of sdk.server.url before the test, or null if it was unset; kept so stopServer does
     * not leave this test's URL behind for later tests.
     */
    private String savedUrl;

    @Before
    public void startServer() throws Exception {
        server = new HttpStandIn(0).start();
        savedUrl = System.getProperty("sdk.server.url");
        System.setProperty("sdk.server.url", server.getUrl());
        server.addAccount("garden", "secret");
        server.bindDid("ABCD-123456-EFGHI");
    }

    @After
    public void stopServer() {
        server.stop();
        if (savedUrl == null) {
            System.clearProperty("sdk.server.url");
        } else {
            System.setProperty("sdk.server.url", savedUrl);
        }
    }

    /**
     * Polls up to 6000 times, 10 ms apart, so it waits about 60 seconds at most. Each round idles
     * the main looper so that callbacks posted to it run. If nothing arrives it returns null, and
     * the test then fails instead of hanging.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 6000 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result.get();
    }

    /**
     * Logs in as garden with the given password through the controller for the given domain.
     * Returns either the JswOmgWebFailEnum passed to onLoginFail or the string ok.
     */
    private Object login(String domain, String password) throws InterruptedException {
        JswOmgWebController controller = JswOmgWebController.getWebController(context, domain);
        AtomicReference<Object> result = new AtomicReference<>();
        controller.setListener(new OnOmgWebListener() {
            @Override
            public void onLoginFail(JswOmgWebFailEnum failEnum) {
                result.set(failEnum);
            }

            @Override
            public void onLoginSuccess() {
                result.set("ok");
            }
        });
        controller.setName("garden");
        controller.setPassword(password);
        controller.login();
        return await(result);
    }

    @Test
    public void loginSucceedsOnlyWithTheAccountsPassword() throws Exception {
        // Each check uses its own domain, and a later getWebController call with that domain
        // reports whether its login succeeded.
        assertEquals(JswOmgWebFailEnum.WRONG_PASSWORD, login("fail.example", "guess"));
        assertFalse(JswOmgWebController.getWebController(context, "fail.example").isLogined());
        assertEquals("ok", login("ok.example", "secret"));
        assertTrue(JswOmgWebController.getWebController(context, "ok.example").isLogined());
    }

    @Test
    public void didStatusTellsBoundFromUnbound() throws Exception {
        JswOmgWebController controller = JswOmgWebController.getWebController(context, "status.example");
        // One controller is reused for both DIDs: the bound one must report code 0 and the unbound
        // one -1.
        for (String did : Arrays.asList("ABCD-123456-EFGHI", "ABCD-000000-EFGHI")) {
            AtomicReference<Integer> result = new AtomicReference<>();
            controller.setDid(did);
            controller.getDIDStatus((code, status) -> result.set(code));
            assertEquals(did.contains("123456") ? 0 : -1, (int) await(result));
        }
    }

    @Test
    public void pushRegistrationMapsEachDeviceToTheToken() {
        ServerUtilities push = ServerUtilities.getInstance();
        assertTrue(push.register("https://push.example", "token-1", "phone", Collections.singletonList("ABCD-123456-EFGHI")));
        assertEquals(Collections.singleton("token-1"), server.getPushTokens("ABCD-123456-EFGHI"));
        // After a successful register, reg_mapping must hold the server's confirmation text.
        assertNotNull(push.reg_mapping);
        assertTrue(push.reg_mapping.contains("mapping is OK"));
        // An empty token makes register return false.
        assertFalse(push.register("https://push.example", "", "phone", Collections.singletonList("ABCD-123456-EFGHI")));
    }

    @Test
    public void wakeUpPostsTheDeviceIdPartsAndMacToTheGateway() throws Exception {
        P2PDev device = new P2PDev();
        device.setDev_id1("ABCD-123456-EFGHI");
        device.wakeUp("00:11:22:33:44:55");
        List<Map<String, String>> wakeUps = server.getWakeUps();
        // The request can reach the server after wakeUp returns, so the server's record is polled
        // for up to about 60 seconds.
        for (int i = 0; i < 6000 && wakeUps.isEmpty(); i++) {
            Thread.sleep(10);
            wakeUps = server.getWakeUps();
        }
        assertEquals(1, wakeUps.size());
        // The DID ABCD-123456-EFGHI is sent split at its dashes, as prefix ABCD and sn 123456, and
        // the MAC is passed unchanged.
        assertEquals("ABCD", wakeUps.get(0).get("prefix"));
        assertEquals("123456", wakeUps.get(0).get("sn"));
        assertEquals("00:11:22:33:44:55", wakeUps.get(0).get("mac"));
    }
}
