/*
 * One process-wide set of LibraryVersionInfo entries, guarded by the instance's monitor.
 * registerVersion adds entries, and getLibraries returns a read-only snapshot taken under the same
 * lock.
 */
package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Libraries registered at run time, outside the component set; VersionRegistryImpl adds them to
 * its string on every call.
 */
public class VersionSource {
    private static final VersionSource INSTANCE = new VersionSource();

    private final Set<LibraryVersionInfo> libraries = new HashSet<>();

    public static VersionSource getInstance() {
        return INSTANCE;
    }

    /**
     * The lock is shared with getLibraries, so a snapshot never copies a set that is halfway
     * through an add.
     */
    public synchronized void registerVersion(String libraryName, String version) {
        libraries.add(LibraryVersionInfo.create(libraryName, version));
    }

    /** A copy, so callers iterate while others register. */
    public synchronized Set<LibraryVersionInfo> getLibraries() {
        return Collections.unmodifiableSet(new HashSet<>(libraries));
    }
}
