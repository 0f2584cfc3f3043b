/*
 * Both callbacks pass the reporting P2PDev and its id, a code, and an Object payload whose type
 * depends on that code.
 */
package com.lorsatec.sdk.p2p.device;

/**
 * Receives a device's command results (COMMAND_RESP_* codes) and status changes.
 */
public interface P2PListener {
    void onCommandReceived(long id, int cmd, Object param, P2PDev dev);

    void onStatusUpdated(long id, int status, Object param, P2PDev dev);
}
