/*
 * A single-method contract that maps an SDK tag to an SdkState.
 */
package app.state;

/**
 * Tells, for an SDK tag, whether today's first call for that tag and today's first call at all
 * have happened.
 */
public interface SdkStateProvider {
    SdkState getState(String tag);
}
