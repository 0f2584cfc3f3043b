/*
 * Receives the LAN search results and posts them, with the upgrade message it was built with, to
 * the activity's UI thread as a SearchResultRunnable, since the dialogs that follow are views.
 */
package com.velvalia.main;

import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

class LanSearchListener implements LanSearchManager.OnSearchListener
{
	final FirmwareCheckListener firmwareCheckListener;
	final CharSequence message;

	LanSearchListener(FirmwareCheckListener firmwareCheckListener, CharSequence message)
	{
		this.firmwareCheckListener = firmwareCheckListener;
		this.message = message;
	}

	@Override
	public void onSearch(LinkedList<SearchLAN_Result> results)
	{
		this.firmwareCheckListener.activity.runOnUiThread(new SearchResultRunnable(this, results));
	}

}
