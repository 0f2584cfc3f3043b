/*
 * Clears searchRunning when the stop warning dialog closes, so the next firmware check click can
 * search the LAN again.
 */
package com.velvalia.main;

import android.content.DialogInterface;

class UpgradeDismissListener implements DialogInterface.OnDismissListener
{
	final SearchResultRunnable searchResultRunnable;

	UpgradeDismissListener(SearchResultRunnable searchResultRunnable)
	{
		this.searchResultRunnable = searchResultRunnable;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.searchResultRunnable.lanSearchListener.firmwareCheckListener.searchRunning = false;
	}
}
