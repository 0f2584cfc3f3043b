package com.velvalia.main;

/**
 * The screen that opens an AdvancedSettingValueDialog (its first argument).
 */
public interface AdvancedSettingCallback {
}
