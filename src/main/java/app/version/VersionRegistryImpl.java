/*
 * Exposes one version string for a set of libraries. The string is built once from the component
 * set of LibraryVersionInfo at construction, and each call to getVersionString appends whatever
 * VersionSource holds at that moment. Entries are written as name/version and separated by single
 * spaces, in set iteration order.
 */
package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionRegistryImpl implements VersionRegistry {

    private final String versionString;
    private final VersionSource source;

    VersionRegistryImpl(Set<LibraryVersionInfo> libraries, VersionSource source) {
        this.versionString = buildVersionString(libraries);
        this.source = source;
    }

    /**
     * @return component definition that provides the version registry
     */
    public static Component<VersionRegistry> getComponent() {
        return Component.builder(VersionRegistry.class)
                .add(Dependency.setOf(LibraryVersionInfo.class))
                .factory(VersionComponent.getComponent())
                .build();
    }

    static VersionRegistry create(ComponentContainer container) {
        return new VersionRegistryImpl(container.setOf(LibraryVersionInfo.class), VersionSource.getInstance());
    }

    @Override
    public String getVersionString() {
        // The source is read on every call, so libraries it gains later still appear.
        if (source.getLibraries().isEmpty()) {
            return versionString;
        } else {
            // Example: component set {a/1, b/2} and source {c/3} give "a/1 b/2 c/3". An empty
            // component set gives " c/3", with a leading space.
            return this.versionString + " " + buildVersionString(source.getLibraries());
        }
    }

    // Joins entries as "name/version", separated by spaces.
    private static String buildVersionString(Set<LibraryVersionInfo> libraries) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<LibraryVersionInfo> iterator = libraries.iterator(); iterator.hasNext(); ) {
            LibraryVersionInfo lib = iterator.next();
            builder.append(lib.getLibraryName())
                    .append('/')
                    .append(lib.getVersion());
            // The separator is added only when another entry follows, so there is no trailing
            // space; an empty set yields an empty string.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }
}
