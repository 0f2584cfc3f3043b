/*
 * Turns Wi-Fi on, polls the state every 100 ms until it leaves ENABLING, then sends message 1001
 * to the settings activity's handler. Interrupts are ignored, and the sleep blocks the calling
 * thread.
 */
package com.velvalia.main;

import android.net.wifi.WifiManager;

class WifiEnableRunnable  implements Runnable {
    final ActivitySetting settings_activity;

    WifiEnableRunnable(ActivitySetting act)
    {
        settings_activity = act;
    }
    @Override
    public void run()
    {
        settings_activity.wifiManager.setWifiEnabled(true);
        while(settings_activity.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
        {
            try{
                Thread.currentThread().sleep(100);
            }
            catch (InterruptedException e)
            {

            }
        }

        settings_activity.handler.sendEmptyMessage(1001);
    }
}
