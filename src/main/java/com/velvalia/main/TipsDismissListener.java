/*
 * Clears searchRunning when the upgrade dialog closes, so the next click on the firmware check
 * button can start a new search.
 */
package com.velvalia.main;

import android.content.DialogInterface;

class TipsDismissListener implements DialogInterface.OnDismissListener
{
	final SearchResultRunnable searchResultRunnable;

	TipsDismissListener(SearchResultRunnable searchResultRunnable)
	{
		this.searchResultRunnable = searchResultRunnable;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.searchResultRunnable.lanSearchListener.firmwareCheckListener.searchRunning = false;
	}
}
