/*
 * Registers the phone with a push server in two steps and keeps the outcome in static fields for
 * later reads. register posts the token, client id and os to /reg_client, then posts one
 * token-and-DID pair per device to /reg_mapping, stopping at the first answer whose code is not
 * 200. The shared instance comes from getInstance, and register is synchronized on it, so
 * registrations made through it run one at a time.
 */
package com.lorsatec.sdk.push;

import android.content.ContentValues;

import com.lorsatec.sdk.utils.ConnectionHelper;

import java.util.List;

/**
 * Registration with the push server: the app's push token as a client, then one mapping from
 * each device id to that token, so that the server sends the device's events to this phone. The
 * answers are kept for the push status dialog.
 */
public class ServerUtilities {

    /** The push token last sent to the server. */
    public static String regId;

    private static ServerUtilities instance;
    /**
     * Set only by register: "OK", an HTTP failure text or the exception's text.
     */
    private static String serverRegistrationResult;
    /**
     * Overwritten by every answer, so after a failed mapping it holds that mapping's body, not the
     * client answer.
     */
    private static String pushMessage;

    /** The server's answer to the client registration. */
    public String reg_client;
    /** The server's answers to the device id mappings, one line each. */
    public String reg_mapping;

    public static synchronized ServerUtilities getInstance() {
        if (instance == null) {
            instance = new ServerUtilities();
        }
        return instance;
    }

    /** "OK" after a full registration, else what went wrong; null before any attempt. */
    public static String getServerRegistrationResult() {
        return serverRegistrationResult;
    }

    /** The server's last answer as it came. */
    public static String getPushMessage() {
        return pushMessage;
    }

    /**
     * Registers token for the phone clientId with the push server at serverUrl, then maps each
     * device id to it. Runs the requests on the calling thread; true when every step succeeded.
     */
    public synchronized boolean register(String serverUrl, String token, String clientId, List<String> dids) {
        // Stored before any request, so regId holds the new token even when the registration then
        // fails.
        regId = token;
        // Cleared so that a failed attempt never shows the previous attempt's answers.
        reg_client = null;
        reg_mapping = null;
        try {
            ContentValues client = new ContentValues();
            client.put("token", token);
            client.put("client_id", clientId);
            client.put("os", "android");
            ConnectionHelper.Answer answer = ConnectionHelper.exchange(serverUrl + "/reg_client", client, null);
            pushMessage = answer.body;
            reg_client = answer.body;
            // Any other code, other 2xx codes included, ends the attempt before a mapping is sent.
            if (answer.code != 200) {
                serverRegistrationResult = "client registration failed (HTTP " + answer.code + ")";
                return false;
            }
            // For dids [A, B] with B answered 500, this yields "A: <body>\nB: <body>\n" and the
            // result "mapping of B failed (HTTP 500)"; an empty list gives "" and "OK".
            StringBuilder mapping = new StringBuilder();
            for (String did : dids) {
                ContentValues map = new ContentValues();
                map.put("token", token);
                map.put("did", did);
                answer = ConnectionHelper.exchange(serverUrl + "/reg_mapping", map, null);
                pushMessage = answer.body;
                mapping.append(did).append(": ").append(answer.body).append('\n');
                if (answer.code != 200) {
                    reg_mapping = mapping.toString();
                    serverRegistrationResult = "mapping of " + did + " failed (HTTP " + answer.code + ")";
                    return false;
                }
            }
            reg_mapping = mapping.toString();
            serverRegistrationResult = "OK";
            return true;
        } catch (Exception e) {
            serverRegistrationResult = "failed: " + e;
            return false;
        }
    }
}
