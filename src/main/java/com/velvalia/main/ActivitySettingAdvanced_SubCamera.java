/*
 * Settings screen for one sub camera of a hub device, chosen by a device index and a sub-channel
 * passed in the starting intent. onCreate binds the views with the three spinners disabled, reads
 * the intent, asks the helper for the sub camera's parameters and shows a loading dialog the user
 * cannot cancel. The helper's callbacks fill the views on the UI thread and close that dialog.
 * Only then are the spinners enabled and given their shared listener, which sends each change back
 * through the helper. Leaving through the save button or after a delete returns RESULT_OK with a
 * flag for reloading the hub camera list.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import common.util.ActivityTracker;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper_SubCamera;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraParameters;
import com.velvalia.app02hd.R;

import java.util.Locale;

public class ActivitySettingAdvanced_SubCamera extends Activity
{
	private String tag = ActivitySettingAdvanced_SubCamera.class.getSimpleName();

	/**
	 * Null whenever no loading dialog is held, because dismissProgress resets it every time.
	 */
	private ProgressDialog progressDialog = null;
	private P2PDev p2pDevice = null;
	/**
	 * Both indexes stay -1 until getDataFromPreviousActivity reads the intent extras.
	 */
	private int cameraIndex = -1;
	private int mSubChannel = -1;
	/**
	 * Built once in requestSubCameraParameters and reused after that; onDestroy hands it to
	 * finishHelper.
	 */
	private SettingAdvancedHelper_SubCamera helper = null;

	private TextView title;

	private void dismissProgress()
	{
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		// Cleared even when the dialog was already hidden, so showLoading can call this first
		// without keeping a stale reference.
		progressDialog = null;
	}

	/**
	 * 显示电池剩余电量百分比
	 * 
	 * @param batteryCapacity 电池剩余电量百分比
	 */
	private void showBatteryPercent(int batteryCapacity)
	{
		// Formats in the default locale with a literal percent sign, so 75 becomes "75%".
		String percent = String.format(Locale.getDefault(), "%d%%", batteryCapacity);
		txtRemainingBattery.setText(percent);
	}

	/**
	 * 更新前端设备参数信息
	 * 
	 * @param parameter 从后台获取的camera参数
	 */
	private void updateParameters(Ex_IOCTRLRemoteCameraParameters parameter)
	{
		// 更新设备名称
		editDeviceName.setText(parameter.getName());
		// 更新pir sensitivity
		sbarPirSensitivity.setProgress(parameter.getPirSensitivityDay());
		// 更新分辨率
		spinResolution.setSelection(helper.getVideoQualitySelection((byte) parameter.getResolutionIndex()), false);
		// The LED level goes through the helper to find its spinner position, as the resolution
		// index does above after a cast to byte; the environment mode below is used as the
		// position directly.
		spinLedIntensity.setSelection(helper.getLedAdjustmentPosition(parameter.getLedLevel()), false);
		// 更新环境
		spinEnvironment.setSelection(parameter.getEnvironmentMode(), false);
		// 更新FW版本
		txtFwVersion.setText(helper.getFWVersion(parameter.getChannel()));
		// 更新wifi版本
		txtWifiVersion.setText(helper.getWIFIVersion(parameter.getChannel()));
		// 更新标题
		title.setText(mSubChannel == 0 ? R.string.channel_1_setting : R.string.channel_2_setting);


		// 以上参数加载完毕后，enable此三个参数的修改权限
		spinResolution.setEnabled(true);
		spinLedIntensity.setEnabled(true);
		spinEnvironment.setEnabled(true);

		// 设置三个参数修改完毕之后如果的监听
		spinResolution.setOnItemSelectedListener(spinOnItemSelectedListener);
		// All three spinners share spinOnItemSelectedListener, which tells them apart by view id;
		// before this point none had a listener, so nothing from them reached the helper while the
		// values were loading.
		spinLedIntensity.setOnItemSelectedListener(spinOnItemSelectedListener);
		spinEnvironment.setOnItemSelectedListener(spinOnItemSelectedListener);
	}

	/**
	 * 先把当前设备信息取出
	 */
	private void getDataFromPreviousActivity()
	{
		Intent intent = getIntent();

		// Both extras fall back to -1 when missing; the caller sets "P2PDev_index" to a position
		// in ActivityMain.devices and "SubChannel" to the sub camera's channel.
		cameraIndex = intent.getIntExtra("P2PDev_index", -1);
		mSubChannel = intent.getIntExtra("SubChannel", -1);
		// The device is taken from the main screen's static devices collection at that index.
		p2pDevice = ActivityMain.devices.get(cameraIndex);

		Log.d(tag, "getDataFromPreviousActivity: mSubChannel = " + mSubChannel + " mCameraIndex = " + cameraIndex);
	}

	private boolean isAbusApp()
	{
		// True only when the running package name equals one fixed package id; the result picks
		// the back button's visibility and the LED intensity list.
		return getPackageName().equals("com.abus.app2camplus.gcm");
	}

	/**
	 * 请求后台获取当前配置
	 */
	private void requestSubCameraParameters()
	{
		// A negative sub-channel, such as the -1 default, makes finish() close the screen.
		if (mSubChannel < 0)
		{
			finish();
		}

		// Only the first call builds the helper; later calls reuse it and just repeat the request.
		if (helper == null)
		{

			// The anonymous subclass overrides the helper's two result callbacks; each logs, then
			// uses runOnUiThread to change views and close the loading dialog, since Android views
			// may only be changed on the UI thread.
			helper = new SettingAdvancedHelper_SubCamera(ActivitySettingAdvanced_SubCamera.this, p2pDevice, mSubChannel)
			{
				@Override
				public void HubCamera_getBatteryCapacity(final int batteryCapacity)
				{
					Log.d(tag, "HubCamera_getBatteryCapacity: batteryCapacity = " + batteryCapacity);

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Whichever callback runs first closes the loading dialog; the later
							// one finds progressDialog null and its dismissProgress does nothing.
							showBatteryPercent(batteryCapacity);
							dismissProgress();
						}
					});
				}

				@Override
				public void HubCamera_getSubCameraParametersResponse(final Ex_IOCTRLRemoteCameraParameters parameter)
				{
					Log.d(tag, "HubCamera_getSubCameraParametersResponse: resolution = " + parameter.getResolutionIndex()
							+ "\n  led Intensity = " + parameter.getLedLevel()
							+ "\n  environment = " + parameter.getEnvironmentMode()
							+ "\n  FWVersion = " + helper.getFWVersion(parameter.getChannel())
							+ "\n  WIFI version = " + helper.getWIFIVersion(parameter.getChannel()));

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updateParameters(parameter);
							dismissProgress();
						}
					});
				}
			};
		}

		// Results come back through the two overridden callbacks above.
		helper.getSubCameraParameters(mSubChannel);
	}

	private void returnWithHubCameraList()
	{
		Intent intent = new Intent();
		// RESULT_OK goes back with this flag set to true; the finish() that follows also reports
		// the close to ActivityTracker.
		intent.putExtra("getCurrentHubCameraList", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 初始化view相关
	 */
	private void bindViews()
	{
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.tvTitle);

		editDeviceName = (EditText) findViewById(R.id.edit_device_name);

		sbarPirSensitivity = (SeekBar) findViewById(R.id.sbar_pir_sensitivity);

		spinResolution = (Spinner) findViewById(R.id.spin_resolution);

		spinLedIntensity = (Spinner) findViewById(R.id.spin_led_intensity);

		spinEnvironment = (Spinner) findViewById(R.id.spin_environment);

		txtFwVersion = (TextView) findViewById(R.id.txt_fw_version);

		txtWifiVersion = (TextView) findViewById(R.id.txt_wifi_version);

		txtRemainingBattery = (TextView) findViewById(R.id.txt_remaining_battery);

		btnDeleteDevice = (Button) findViewById(R.id.btn_delete_device);

		// 如果是ABUS版
		btnBack.setVisibility(isAbusApp() ? View.VISIBLE : View.GONE);

		// btnBack is shown only when isAbusApp() is true and leaves through onBackPressed, which
		// neither saves the name nor sets a result.
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		btnDeleteDevice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmRemoveDevice();
			}
		});

		// Progress is only recorded while it changes, including the setProgress call in
		// updateParameters; the helper gets a new PIR sensitivity only when the user lifts the
		// finger, using the last recorded value.
		sbarPirSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// Last value seen by onProgressChanged, kept for onStopTrackingTouch.
			private int progress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				Log.d(tag, "sbarPirSensitivity onStopTrackingTouch: ");
				helper.updatePirSensitivy(mSubChannel, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				Log.d(tag, "sbarPirSensitivity onProgressChanged: progress = " + progress);

				this.progress = progress;
			}
		});

		// This save button is a different view from btnBack: it sends the edited name to the
		// helper, even if unchanged, before returning with the camera list flag.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String cameraName = editDeviceName.getText().toString();
				helper.updateCameraName(mSubChannel, cameraName);
				returnWithHubCameraList();
			}
		});

		// Each spinner is filled from a string array resource, and its positions are the values
		// the shared listener later sends to the helper.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.video_resolution,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinResolution.setAdapter(adapter);
		// 设置监听之前先disable掉，以便获取数据更新显示之后再enable
		spinResolution.setEnabled(false);

		// isAbusApp() picks which of two string arrays fills the LED intensity list.
		adapter = ArrayAdapter.createFromResource(this, isAbusApp() ? R.array.led_intensity_abus : R.array.led_intensity,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinLedIntensity.setAdapter(adapter);
		// 设置监听之前先disable掉，以便获取数据更新显示之后再enable
		spinLedIntensity.setEnabled(false);

		adapter = ArrayAdapter.createFromResource(this, R.array.environment_mode, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinEnvironment.setAdapter(adapter);
		// 设置监听之前先disable掉，以便获取数据更新显示之后再enable
		spinEnvironment.setEnabled(false);
	}

	private Button btnDeleteDevice;

	/**
	 * 确认删除camera设备提示dialog
	 */
	private void confirmRemoveDevice()
	{
		// With zero or fewer remote cameras there is nothing to delete, so no dialog appears. With
		// exactly one, a blank line and the last-device note are appended; with three, only the
		// base text is shown.
		int remoteCameraCount = helper.getRemoteCameraCount();
		if (remoteCameraCount <= 0)
		{
			return;
		}

		String message = getString(R.string.txtRemoveDevice);

		if (remoteCameraCount == 1)
		{
			message += "\n\n" + getString(R.string.txtRemoveLastDevice);
		}

		// 出现dialog, 确认是否删除camera设备
		CustomDialog deleteDialog = new CustomDialog(ActivitySettingAdvanced_SubCamera.this);
		deleteDialog.setContent(message);
		deleteDialog.setRightButton(getText(R.string.btn_delete), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Removes the sub camera through the helper, then returns with the flag so the
				// caller can reload its list.
				helper.removeSubCamera(mSubChannel);
				returnWithHubCameraList();
			}
		});
		deleteDialog.setLeftButton(getText(R.string.btn_cancel), null);
		deleteDialog.show2();
	}

	private EditText editDeviceName;

	private SeekBar sbarPirSensitivity;
	private Spinner spinResolution;
	private Spinner spinLedIntensity;
	private Spinner spinEnvironment;
	private TextView txtFwVersion;
	private TextView txtWifiVersion;
	private TextView txtRemainingBattery;

	private void showLoading()
	{
		dismissProgress();
		// Indeterminate and not cancelable by the user, so it closes through dismissProgress;
		// title and message use the same string, the message with "..." appended.
		progressDialog = ProgressDialog.show(this, getString(R.string.btn_load),
				getString(R.string.btn_load) + "...", true, false);
	}

	/**
	 * spin事件监听
	 */
	private AdapterView.OnItemSelectedListener spinOnItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
		{
			Log.d(tag, "spinOnItemSelectedListener: ");
			// Branches on the spinner's view id and sends the selected position unchanged, with
			// mSubChannel, to the matching helper update.
			switch (parentView.getId())
			{
				case R.id.spin_resolution:
					Log.d(tag, "spinOnItemSelectedListener: spin_resolution position = " + position);
					helper.updateVideoQuality(mSubChannel, position);
					break;
				case R.id.spin_led_intensity:
					Log.d(tag, "spinOnItemSelectedListener: spin_led_intensity position = " + position);
					helper.updateLedAdjustment(mSubChannel, position);
					break;
				case R.id.spin_environment:
					Log.d(tag, "spinOnItemSelectedListener: spin_environment position = " + position);
					helper.updateEnvironment(mSubChannel, position);
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView)
		{
		}
	};

	@Override
	public void finish()
	{
		// Every finish() call on this screen, including the save and delete returns, reports the
		// close to ActivityTracker here before finishing.
		ActivityTracker.onActivityClosed(this);
		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Reported already when super finished this screen through finish().
		if (!isFinishing()) ActivityTracker.onActivityClosed(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views are bound first because updateParameters and the helper callbacks write to them;
		// showLoading comes after the request and replaces any earlier dialog.
		setContentView(R.layout.setting_advanced_sub_camera);

		// 初始化view
		bindViews();

		// 先把当前设备信息取出
		getDataFromPreviousActivity();

		// 请求后台获取当前配置
		requestSubCameraParameters();

		// 显示loading动画
		showLoading();
	}

	@Override
	protected void onDestroy()
	{
		// helper stays null only if requestSubCameraParameters never built it, so the guard skips
		// finishHelper then.
		if (helper != null)
		{
			helper.finishHelper();
		}
		super.onDestroy();
	}
}
