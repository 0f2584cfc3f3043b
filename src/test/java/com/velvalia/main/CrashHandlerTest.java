/*
 * Checks that CrashHandler, given a folder path and a next handler, writes one file holding the
 * uncaught exception's stack trace into that folder and then passes the same Throwable on to the
 * next handler. The TemporaryFolder rule gives each run an empty directory, so exactly one file is
 * expected.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheTraceToTheFolderThenHandsOn() throws Exception {
        // A one-element array lets the lambda record the exception, since a captured local must be
        // effectively final.
        Throwable[] handedOn = new Throwable[1];
        CrashHandler handler = new CrashHandler(RuntimeEnvironment.getApplication(),
                folder.getRoot().getAbsolutePath(), (t, e) -> handedOn[0] = e);
        IllegalStateException crash = new IllegalStateException("boom");

        // Called directly on the test thread; the handler is never installed as the thread's
        // default handler.
        handler.uncaughtException(Thread.currentThread(), crash);

        File[] files = folder.getRoot().listFiles();
        assertEquals(1, files.length);
        String trace = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(trace.contains("IllegalStateException: boom"));
        // The trace holds this method's frame because the exception was created here.
        assertTrue(trace.contains("CrashHandlerTest.writesTheTraceToTheFolderThenHandsOn"));
        assertSame(crash, handedOn[0]);
    }
}
