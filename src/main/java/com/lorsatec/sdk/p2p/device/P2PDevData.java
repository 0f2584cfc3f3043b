/*
 * Holder that pairs a code with an optional payload. P2PDevHandler.handleMessage builds one on the
 * main thread for each queued message.
 */
package com.lorsatec.sdk.p2p.device;

/**
 * What a P2PDevHandler hands to its onCallback: a reply type or a connection code, with the reply
 * payload (null for connection codes).
 */
public class P2PDevData {

    public static class Callback {
        private final int code;
        private final byte[] data;

        public Callback(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the stored array itself, so changes made by the receiver are visible to every
         * other holder of the same array.
         */
        public byte[] getData() {
            return data;
        }
    }
}
