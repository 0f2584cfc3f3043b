/*
 * Replaces the native PPPP P2P library (libPPPP_API, reached through JNI in the original). Only the
 * members that the app calls. A device is reached over loopback TCP: the system property
 * "pppp.devices" lists where devices answer, as host:port[,host:port...] (the camera stand-in
 * prints the value to use). PPPP_Connect asks each address in turn for the DID; the first that
 * knows it opens the session. Sessions carry the channels (0 IO control, 1 AV, 2 talk audio,
 * 3 playback, 4 download) both ways; see PPPP_Link.
 */
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PPPP_APIs {

    public static final int ERROR_PPPP_SUCCESSFUL = 0;
    public static final int ERROR_PPPP_NOT_INITIALIZED = -1;
    public static final int ERROR_PPPP_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPPP_TIME_OUT = -3;
    public static final int ERROR_PPPP_INVALID_ID = -4;
    public static final int ERROR_PPPP_INVALID_PARAMETER = -5;
    public static final int ERROR_PPPP_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPPP_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPPP_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPPP_SESSION_CLOSED_CALLED = -14;
    public static final int ERROR_PPPP_USER_CONNECT_BREAK = -19;

    /** The setting that names where devices answer. */
    public static final String DEVICES_PROPERTY = "pppp.devices";

    private static final int CONNECT_TIMEOUT_MS = 2000;

    private static volatile boolean initialized = false;
    private static final Map<Integer, PPPP_Link> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(0);
    private static final Set<Socket> connecting = ConcurrentHashMap.newKeySet();
    private static volatile int breakCount = 0;

    public static String getApiVersion() {
        return "1.0 (loopback)";
    }

    /** The init string is kept as given: nothing reads it. */
    public static synchronized int PPPP_Initialize(byte[] initString) {
        if (initialized) return ERROR_PPPP_ALREADY_INITIALIZED;
        initialized = true;
        return ERROR_PPPP_SUCCESSFUL;
    }

    public static synchronized int PPPP_DeInitialize() {
        if (!initialized) return ERROR_PPPP_NOT_INITIALIZED;
        for (Integer handle : sessions.keySet()) PPPP_ForceClose(handle);
        initialized = false;
        return ERROR_PPPP_SUCCESSFUL;
    }

    /**
     * Returns a session handle (0 or more); ERROR_PPPP_INVALID_ID when the devices that answered
     * don't know the DID; ERROR_PPPP_DEVICE_NOT_ONLINE when none answered.
     */
    public static int PPPP_Connect(String did, byte enableLanSearch, int udpPort) {
        if (!initialized) return ERROR_PPPP_NOT_INITIALIZED;
        if (did == null || did.trim().isEmpty()) return ERROR_PPPP_INVALID_ID;
        int breaks = breakCount;
        boolean refused = false;
        // enableLanSearch and udpPort are never read, and only the addresses listed in
        // pppp.devices are tried. The native call can search the LAN when enableLanSearch allows
        // it, and it binds udpPort as its local UDP port.
        String where = System.getProperty(DEVICES_PROPERTY, "");
        for (String address : where.split(",")) {
            int colon = address.lastIndexOf(':');
            if (colon <= 0) continue;
            Socket socket = new Socket();
            connecting.add(socket);
            try {
                socket.connect(new InetSocketAddress(address.substring(0, colon).trim(),
                        Integer.parseInt(address.substring(colon + 1).trim())), CONNECT_TIMEOUT_MS);
                socket.setSoTimeout(CONNECT_TIMEOUT_MS);
                new DataOutputStream(socket.getOutputStream()).writeUTF(did.trim());
                int answer = new DataInputStream(socket.getInputStream()).read();
                if (answer == 0) {
                    socket.setSoTimeout(0);
                    int handle = nextHandle.getAndIncrement();
                    sessions.put(handle, new PPPP_Link(socket));
                    return handle;
                }
                refused = true;
                socket.close();
            } catch (IOException | NumberFormatException e) {
                closeQuietly(socket);
            } finally {
                connecting.remove(socket);
            }
            if (breaks != breakCount) return ERROR_PPPP_USER_CONNECT_BREAK;
        }
        if (breaks != breakCount) return ERROR_PPPP_USER_CONNECT_BREAK;
        return refused ? ERROR_PPPP_INVALID_ID : ERROR_PPPP_DEVICE_NOT_ONLINE;
    }

    /** Aborts the connects in progress. */
    public static int PPPP_Connect_Break() {
        breakCount++;
        for (Socket socket : connecting) closeQuietly(socket);
        return ERROR_PPPP_SUCCESSFUL;
    }

    /** 0 while the session is open, with its mode (always 0, P2P) in info. */
    public static int PPPP_Check(int handle, st_PPPP_Session info) {
        PPPP_Link link = sessions.get(handle);
        if (link == null) return ERROR_PPPP_INVALID_SESSION_HANDLE;
        if (link.state() != 0) return link.state();
        if (info != null) info.mode = 0;
        return ERROR_PPPP_SUCCESSFUL;
    }

    public static int PPPP_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        PPPP_Link link = sessions.get(handle);
        if (link == null) {
            size[0] = 0;
            return ERROR_PPPP_INVALID_SESSION_HANDLE;
        }
        return link.read(channel, buf, size, timeoutMs);
    }

    public static int PPPP_Write(int handle, byte channel, byte[] buf, int len) {
        PPPP_Link link = sessions.get(handle);
        if (link == null) return ERROR_PPPP_INVALID_SESSION_HANDLE;
        return link.write(channel, buf, len);
    }

    /** writeSize: bytes not yet sent (writes go out at once, so 0); readSize: bytes to read. */
    public static int PPPP_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
        PPPP_Link link = sessions.get(handle);
        if (link == null) return ERROR_PPPP_INVALID_SESSION_HANDLE;
        if (writeSize != null) writeSize[0] = 0;
        if (readSize != null) readSize[0] = link.available(channel);
        return link.state() == ERROR_PPPP_SESSION_CLOSED_CALLED ? link.state() : ERROR_PPPP_SUCCESSFUL;
    }

    public static int PPPP_Close(int handle) {
        PPPP_Link link = sessions.remove(handle);
        if (link == null) return ERROR_PPPP_INVALID_SESSION_HANDLE;
        link.close();
        return ERROR_PPPP_SUCCESSFUL;
    }

    public static int PPPP_ForceClose(int handle) {
        // This does exactly what PPPP_Close does. In the native library, PPPP_Close ends a session
        // gracefully, while PPPP_ForceClose ends it at once without waiting.
        return PPPP_Close(handle);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
