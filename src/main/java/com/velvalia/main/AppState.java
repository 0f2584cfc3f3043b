package com.velvalia.main;

/**
 * The hidden debug mode the live views toggle: session details shown, device IDs not filtered,
 * push events logged. It starts as false each time the process starts.
 */
public class AppState {
    public static boolean debugMode;
}
