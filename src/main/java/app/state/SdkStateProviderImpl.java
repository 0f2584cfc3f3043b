/*
 * Provides SdkStateProvider as a Firebase component that needs a Context, with the factory
 * supplied by StateRegistrar. getState folds two independent checks into one of four states.
 */
package app.state;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class SdkStateProviderImpl implements SdkStateProvider {

    private StateChecker checker;

    SdkStateProviderImpl(Context context) {
        this.checker = StateChecker.create(context);
    }

    /**
     * @return component definition that provides the state provider
     */
    public static Component<SdkStateProvider> getComponent() {
        return Component.builder(SdkStateProvider.class)
                .add(Dependency.required(Context.class))
                .factory(StateRegistrar.getComponent())
                .build();
    }

    static SdkStateProvider create(ComponentContainer container) {
        return new SdkStateProviderImpl(container.get(Context.class));
    }

    @Override
    public SdkState getState(String tag) {

        // Both checks are given one timestamp, so they judge the same moment.
        final long fetchTimeMs = System.currentTimeMillis();
        final boolean sdkState = checker.checkSdk(tag, fetchTimeMs);
        final boolean globalState = checker.checkGlobal(fetchTimeMs);

        // Example: sdkState true and globalState false gives SDK, while both true gives COMBINED.
        if (sdkState && globalState) {
            return SdkState.COMBINED;
        } else if (globalState) {
            return SdkState.GLOBAL;
        } else if (sdkState) {
            return SdkState.SDK;
        }

        return SdkState.NONE;
    }
}
