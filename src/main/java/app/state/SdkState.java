/*
 * Four outcomes of the two daily checks, running from neither check new to both new.
 */
package app.state;

/**
 * The result of SdkStateProvider.getState: NONE when both checks were already done today, SDK when
 * only the tag's is new today, GLOBAL when only the global one is, COMBINED when both are.
 */
public enum SdkState {
    NONE,
    SDK,
    GLOBAL,
    COMBINED
}
