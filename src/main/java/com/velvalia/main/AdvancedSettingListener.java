package com.velvalia.main;

/**
 * The screen that opens an AdvancedSettingItemDialog (its first argument).
 */
public interface AdvancedSettingListener {
}
