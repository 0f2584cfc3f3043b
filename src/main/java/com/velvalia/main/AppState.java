/*
 * Holds one static flag shared by every part of the process.
 */
package com.velvalia.main;

public class AppState {
    public static boolean enabled;
}
