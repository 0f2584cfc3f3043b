/*
 * Gives a Firebase ComponentFactory that hands the creation of SdkStateProvider to
 * SdkStateProviderImpl.create, and cannot itself be instantiated.
 */
package app.state;

import com.google.firebase.components.ComponentFactory;

/**
 * The factory of SdkStateProviderImpl's component.
 */
public final class StateRegistrar {

    private StateRegistrar() {
    }

    public static ComponentFactory<SdkStateProvider> getComponent() {
        return SdkStateProviderImpl::create;
    }
}
