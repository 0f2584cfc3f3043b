/*
 * A single-method contract that returns the joined library version string.
 */
package app.version;

/**
 * Provides the "name/version name/version" string of the registered libraries.
 */
public interface VersionRegistry {
    String getVersionString();
}
