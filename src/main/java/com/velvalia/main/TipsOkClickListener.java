package com.velvalia.main;

import android.view.View;

class TipsOkClickListener implements View.OnClickListener
{
	final SearchResultRunnable searchResultRunnable;

	TipsOkClickListener(SearchResultRunnable searchResultRunnable)
	{
		this.searchResultRunnable = searchResultRunnable;
	}

	@Override
	public void onClick(View v) {
		// The device can be gone by the time OK is pressed; the tap then does nothing.
		if (this.searchResultRunnable.lanSearchListener.firmwareCheckListener.activity.device != null)
		{
			int model = this.searchResultRunnable.lanSearchListener.firmwareCheckListener.activity.device.getParam().getModel();
			// Model 3 fetches the new firmware itself. Any other model reads the image name first,
			// then the image is downloaded and announced to the camera.
			if (model == 3)
			{
				this.searchResultRunnable.lanSearchListener.firmwareCheckListener.activity.upgradeFromServer();
			}
			else
			{
				this.searchResultRunnable.lanSearchListener.firmwareCheckListener.activity.readFirmwareImageName();
				this.searchResultRunnable.lanSearchListener.firmwareCheckListener.activity.downloadFirmwareImage();
			}
		}
	}
}
