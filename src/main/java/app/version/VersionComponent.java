/*
 * Gives a Firebase ComponentFactory that hands the creation of VersionRegistry to
 * VersionRegistryImpl.create, and cannot itself be instantiated.
 */
package app.version;

import com.google.firebase.components.ComponentFactory;

/**
 * The factory of VersionRegistryImpl's component.
 */
public final class VersionComponent {

    private VersionComponent() {
    }

    public static ComponentFactory<VersionRegistry> getComponent() {
        return VersionRegistryImpl::create;
    }
}
