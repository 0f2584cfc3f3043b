/*
 * Replaces the native PPPP library's session info (filled by PPPP_Check). Only the member that the
 * app reads: the connection mode, 0 = P2P, 1 = relay (loopback sessions are always P2P).
 */
package com.p2p.pppp_api;

public class st_PPPP_Session {

    /**
     * The native structure also carries the socket, the local, remote and WAN addresses, the
     * connect time and the DID.
     */
    int mode = 0;

    public int getMode() {
        return mode;
    }
}
