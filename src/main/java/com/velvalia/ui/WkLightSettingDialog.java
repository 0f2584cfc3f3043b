/*
 * Builds the layout anew on each showDialog call, fills it from the setting this dialog holds, and
 * wires the controls to write back into that object. The mode button cycles modes and the seek bar
 * maps positions 0..9 to brightness 10..100. showDialog reads the setting at once, so
 * setLightingSetting comes before it.
 */
package com.velvalia.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING_SETTING;
import com.velvalia.app02hd.R;

/**
 * Edits a copy of a wake-up light setting: its mode and brightness (10 to 100 in steps of 10); the
 * on time, colour temperature, light threshold and sensitivity are shown as the camera sent them.
 * OK hands the edited copy to the listener; Cancel drops it.
 */
public class WkLightSettingDialog extends Dialog {

	public interface OnSettingChangeListener {
		void onSettingChanged(Ex_IOCTRL_LIGHTING_SETTING setting);
	}

	/**
	 * The one object the controls edit and OK passes on, so the listener gets this dialog's
	 * object, not the one given to setLightingSetting.
	 */
	private final Ex_IOCTRL_LIGHTING_SETTING setting = new Ex_IOCTRL_LIGHTING_SETTING();
	private OnSettingChangeListener listener;

	public WkLightSettingDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public void setLightingSetting(Ex_IOCTRL_LIGHTING_SETTING source) {
		setting.setData(source.getBytes());
	}

	public void setOnSettingChangeListener(OnSettingChangeListener listener) {
		this.listener = listener;
	}

	public void showDialog() {
		setContentView(R.layout.ui_wk_light_setting);
		Button mode = findViewById(R.id.ui_wk_light_mode);
		TextView brightness = findViewById(R.id.ui_wk_light_brightness);
		SeekBar dimmer = findViewById(R.id.ui_wk_light_dimmer);
		String[] modes = getContext().getResources().getStringArray(R.array.ui_wk_light_modes);

		((TextView) findViewById(R.id.ui_wk_light_info)).setText(getContext().getString(R.string.ui_wk_light_info,
				setting.getTime_hour(), setting.getTime_minute(), setting.getTime_sec(),
				setting.getColorTemp(), setting.getLux(), setting.getSensitivity()));
		// The modulo keeps the index inside the labels array for mode values beyond its length.
		mode.setText(modes[setting.getMode() % modes.length]);
		mode.setOnClickListener(v -> {
			setting.changeToNextMode();
			mode.setText(modes[setting.getMode() % modes.length]);
		});
		dimmer.setMax(9);
		// Brightness to position: 70 and 75 both give 6, and anything under 20 gives 0.
		dimmer.setProgress(Math.max(0, setting.getDimmer() / 10 - 1));
		// The label is taken from the bar because its listener is attached only afterwards, so
		// this setProgress leaves a brightness of, say, 75 untouched until the user moves the bar.
		brightness.setText(getContext().getString(R.string.ui_wk_light_brightness, (dimmer.getProgress() + 1) * 10));
		dimmer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Position to brightness: 6 gives 70.
				setting.setDimmer((progress + 1) * 10);
				brightness.setText(getContext().getString(R.string.ui_wk_light_brightness, setting.getDimmer()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		findViewById(R.id.ui_wk_light_cancel).setOnClickListener(v -> dismiss());
		findViewById(R.id.ui_wk_light_ok).setOnClickListener(v -> {
			if (listener != null) {
				listener.onSettingChanged(setting);
			}
			dismiss();
		});
		show();
	}
}
