/*
 * Splash screen that checks six runtime permissions through the EasyPermissions library and opens
 * ActivityMain once all are granted. The static firstLaunch flag, shared by every instance in the
 * process, sets the delay before ActivityMain starts (3000 ms, later 500 ms) and whether the image
 * and version text are shown. A denial either asks again after 3000 ms or, if a permission was
 * permanently denied, opens the app settings dialog; returning from settings checks again.
 */
package com.velvalia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalia.app02hd.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivitySplash extends Activity implements EasyPermissions.PermissionCallbacks
{
	/**
	 * hasPermissions is true only when all six are granted.
	 */
	private static final String[] permissions = { "android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"};

	private Handler handler = new Handler();

	private static boolean firstLaunch = true;

	private void requestPermissionsIfNeeded()
	{
		// Below Android 6.0 (M) permissions are granted at install, so the main screen is
		// scheduled at once.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || EasyPermissions.hasPermissions(this, permissions))
		{
			startMainDelayed();
		}
		else {
			// Uses request code 100; results reach onRequestPermissionsResult, which forwards them
			// to EasyPermissions to call the two callbacks below.
			EasyPermissions.requestPermissions(this, "This app may not work correctly with out the requested permissions.", 100, permissions);
		}
	}

	private void startMainDelayed()
	{
		Runnable runnable = () -> {
			startActivity(new Intent(ActivitySplash.this, ActivityMain.class));
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		};

		// The first scheduling waits 3000 ms; firstLaunch is then cleared, so later ones in the
		// same process wait 500 ms.
		handler.postDelayed(runnable, firstLaunch ? 3000 : 500);
		firstLaunch = false;
	}

	private void initViews()
	{
		setContentView(R.layout.activity_splash);
		// Later launches show neither the image nor the version text.
		int visibility = firstLaunch ? View.VISIBLE : View.GONE;

		ImageView imageViewScreen = ((ImageView) findViewById(R.id.imageViewScreen));

		imageViewScreen.setVisibility(visibility);

		TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);

		textViewVersion.setVisibility(visibility);

		textViewVersion.setText(getVersionName());
	}

	@Override
	public void finish()
	{
		// Drops any queued start or permission retry so none runs after the screen closes.
		handler.removeCallbacksAndMessages(null);
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Destroyed without finish (a rotation), the same: the new splash schedules its own start.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms)
	{
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
		{
			// A permanently denied permission cannot be asked for again, so the user is sent to
			// settings; the return comes through onActivityResult.
			AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(this);
			builder.build().show();
		}
		else
		{
			Runnable runnable = () -> requestPermissionsIfNeeded();
			handler.postDelayed(runnable, 3000);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// After a grant, the main screen opens with the short delay. After a partial grant,
		// onPermissionsDenied follows and asks again.
		firstLaunch = false;
		// Opens the main screen only when all six are now granted, with the 500 ms delay.
		if (EasyPermissions.hasPermissions(this, permissions)) requestPermissionsIfNeeded();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从系统设置页返回后重新检查权限
		if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
		{
			firstLaunch = false;
			requestPermissionsIfNeeded();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Window window = getWindow();
		if (window != null)
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		initViews();

		requestPermissionsIfNeeded();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	private String getVersionName()
	{
		return "2.2.2.78";
	}
}
