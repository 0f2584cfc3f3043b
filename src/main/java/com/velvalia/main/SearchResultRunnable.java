/*
 * Picks the dialog that follows the LAN search and stores it in the activity's confirmDialog. When
 * the device is among the results, or its model value is 3, the dialog shows the upgrade message
 * and its OK button runs TipsOkClickListener. Otherwise a stop warning appears whose OK button has
 * no click listener of its own. Either dialog clears searchRunning through its dismiss listener
 * when it closes.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;

import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.velvalia.app02hd.R;

import java.util.LinkedList;

class SearchResultRunnable implements Runnable
{
	final LanSearchListener lanSearchListener;
	final LinkedList<SearchLAN_Result> results;
	
	SearchResultRunnable(LanSearchListener lanSearchListener, LinkedList<SearchLAN_Result> results)
	{
		this.lanSearchListener = lanSearchListener;
		this.results = results;
	}
	
	@Override
    @SuppressLint("NewApi")
	public void run()
	{
		// Model 3 gets the upgrade dialog even when isDeviceFound finds no match in the results.
		if (lanSearchListener.firmwareCheckListener.activity.isDeviceFound(results) || lanSearchListener.firmwareCheckListener.activity.device.getParam().getModel()==3)
        {
        	lanSearchListener.firmwareCheckListener.activity.confirmDialog = new CustomDialog(lanSearchListener.firmwareCheckListener.activity);
        	
        	CustomDialog dialog = lanSearchListener.firmwareCheckListener.activity.confirmDialog;
        	dialog.setTitle(lanSearchListener.firmwareCheckListener.activity.getString(R.string.tips));
        	dialog.setContent(lanSearchListener.message);
        	dialog.setLeftButton(lanSearchListener.firmwareCheckListener.activity.getString(R.string.btn_cancel), null);
        	dialog.setOnDismissListener(new TipsDismissListener(this));
        	dialog.setRightButton(lanSearchListener.firmwareCheckListener.activity.getString(R.string.btn_ok), new TipsOkClickListener(this));
			dialog.show2();
        }
        else
        {
        	lanSearchListener.firmwareCheckListener.activity.confirmDialog = new CustomDialog(lanSearchListener.firmwareCheckListener.activity);
        	
        	CustomDialog dialog = lanSearchListener.firmwareCheckListener.activity.confirmDialog;
        	dialog.setTitle(lanSearchListener.firmwareCheckListener.activity.getString(R.string.Stop));
        	dialog.setContent(lanSearchListener.firmwareCheckListener.activity.getString(R.string.upgradeInHomeWarning) + "\n\n" + lanSearchListener.firmwareCheckListener.activity.getString(R.string.PressOKToContinue));
        	dialog.setLeftButton(lanSearchListener.firmwareCheckListener.activity.getString(R.string.btn_cancel), null);
        	// OK gets a null listener here, so no upgrade call is attached to it.
        	dialog.setRightButton(lanSearchListener.firmwareCheckListener.activity.getString(R.string.btn_ok), null);
        	dialog.setOnDismissListener(new UpgradeDismissListener(this));
			dialog.show2();
        }
	}
}
