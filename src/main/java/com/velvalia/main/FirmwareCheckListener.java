/*
 * Click handler that decides whether to offer a firmware upgrade for the settings screen's device.
 * It stops with a toast when no firmware version is known, and silently when the upgrade message
 * equals the already-up-to-date text, no device is set or a search is already running. Otherwise
 * it sets searchRunning and starts a LAN search whose listener carries the message; the dialogs'
 * dismiss listeners clear the flag again.
 */
package com.velvalia.main;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.velvalia.app02hd.R;

class FirmwareCheckListener implements View.OnClickListener
{
	final ActivitySettingAdvanced activity;
	boolean searchRunning;

    FirmwareCheckListener(ActivitySettingAdvanced mActivity)
	{
		this.activity = mActivity;
    	this.searchRunning = false;
    }
    
    @Override
	public void onClick(View v)
	{
    	Log.d("fw_check_debug", "click button, old device");
    	
    	if (this.activity.deviceFwVersion == null)
    	{
    		Toast.makeText(this.activity, R.string.tips_fw_has_no_data, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	CharSequence message = this.activity.buildFwUpgradeMessage();
    	if (message.equals(this.activity.getString(R.string.tips_fw_is_new_already)))
    	{
    		return;
    	}
    	
		if (this.activity.device == null)
		{
			return;
		}
		if (this.searchRunning)
		{
			return;
		}
		this.searchRunning = true;
		LanSearchManager manager = new LanSearchManager(this.activity.getApplicationContext());
		manager.setOnSearchListener(new LanSearchListener(this, message));
		manager.startSearch();
    }
}
