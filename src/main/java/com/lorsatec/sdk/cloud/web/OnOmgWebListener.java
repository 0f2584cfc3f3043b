/*
 * Callbacks reporting how a cloud login ended: a failure reason, or success.
 */
package com.lorsatec.sdk.cloud.web;

/**
 * Result of JswOmgWebController.login, called on the main thread.
 */
public interface OnOmgWebListener {
    void onLoginFail(JswOmgWebFailEnum failEnum);

    void onLoginSuccess();
}
