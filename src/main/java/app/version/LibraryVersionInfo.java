/*
 * Abstract name and version pair. create hands both strings to LibraryVersion without checking
 * them, although both getters are marked non-null.
 */
package app.version;

import javax.annotation.Nonnull;

/**
 * A library's name and version, as registered into the set that VersionRegistryImpl joins.
 */
public abstract class LibraryVersionInfo {

    public static LibraryVersionInfo create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }

    @Nonnull
    public abstract String getLibraryName();

    @Nonnull
    public abstract String getVersion();
}
