/*
 * When a scan result is tapped, builds a WPA-PSK configuration for that network's SSID and tries
 * to update an existing network, adding it otherwise. It then enables the network exclusively and
 * reconnects. The settings activity's dialog is dismissed afterward whatever the outcome.
 */
package com.velvalia.main;

import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.AdapterView;

class WifiItemClickListener  implements AdapterView.OnItemClickListener {

    final ActivitySetting settings_activity;
    WifiItemClickListener(ActivitySetting activitySetting)
    {
        settings_activity = activitySetting;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // The SSID is wrapped in double quotes, the form WifiConfiguration expects for a
        // plain-text network name.
        wifiConfig.SSID = "\"" + settings_activity.scanResults.get(which).SSID + "\"";

        // hardcoded password
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        String passwordText = "12345678";
        String newPassword = null;
        // A passphrase of 64 or more hex digits is passed raw as a key; anything else is quoted as
        // ASCII, so 12345678 is stored with surrounding double quotes.
        if (passwordText.matches("[0-9A-Fa-f]{64,}")) {
            newPassword = passwordText;
        } else {
            newPassword = "\"" + passwordText + "\"";
        }

        wifiConfig.preSharedKey = newPassword;

        // Tries updateNetwork first and falls back to addNetwork when it fails (-1).
        int netId = settings_activity.wifiManager.updateNetwork(wifiConfig);
        if (netId >= 0) {
            settings_activity.wifiManager.disconnect();
            // Passing true disables other networks, so reconnect is only requested once this
            // network is the selected one.
            if (settings_activity.wifiManager.enableNetwork(netId, true)) {
                settings_activity.wifiManager.reconnect();
            }
        } else {
            netId = settings_activity.wifiManager.addNetwork(wifiConfig);
            settings_activity.wifiManager.disconnect();
            if ((netId < 0) || (settings_activity.wifiManager.enableNetwork(netId, true) == false)) {
                // connection failed
            } else {
                settings_activity.wifiManager.reconnect();
            }
        }

        if (settings_activity.dialog != null && settings_activity.dialog.isDialogShowing()) {
            settings_activity.dialog.dismiss();
        }
    }
}
