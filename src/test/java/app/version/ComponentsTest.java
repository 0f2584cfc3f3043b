/*
 * Builds a firebase-components ComponentRuntime by hand from a Context, one library version and
 * the two implementations' components, then gets the version registry and the state provider from
 * it as an app would.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.state.SdkState;
import app.state.SdkStateProvider;
import app.state.SdkStateProviderImpl;
import app.state.StateChecker;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The version and state components, resolved by firebase-components as an app would register them. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Runnable::run runs any background work inline, and the empty registrar list means only the
     * components passed here exist.
     */
    private final ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
            Component.of(context, Context.class),
            Component.intoSet(LibraryVersionInfo.create("app", "2.2.2"), LibraryVersionInfo.class),
            VersionRegistryImpl.getComponent(),
            SdkStateProviderImpl.getComponent());

    @Test
    public void versionStringJoinsTheRegisteredLibrariesAndLaterOnes() {
        VersionRegistry registry = runtime.get(VersionRegistry.class);
        assertEquals("app/2.2.2", registry.getVersionString());
        VersionSource.getInstance().registerVersion("sdk", "1.0");
        // A version registered after the registry was built still appears, appended after a space.
        assertEquals("app/2.2.2 sdk/1.0", registry.getVersionString());
    }

    @Test
    public void stateOfATagIsNewOncePerDayForItAndForAll() {
        SdkStateProvider provider = runtime.get(SdkStateProvider.class);
        // The first query for a tag is new both for it and for the day overall; a second one the
        // same day is neither; a new tag that day is new only for itself.
        assertEquals(SdkState.COMBINED, provider.getState("a"));
        assertEquals(SdkState.NONE, provider.getState("a"));
        assertEquals(SdkState.SDK, provider.getState("b"));

        // One day ahead: 24 * 60 * 60 * 1000 = 86,400,000 ms.
        long tomorrow = System.currentTimeMillis() + 24L * 60 * 60 * 1000;
        assertTrue(StateChecker.create(context).checkGlobal(tomorrow));
        assertEquals(SdkState.GLOBAL, provider.getState("a"));   // a new global day; tag a done today
    }
}
