/*
 * Sets or checks a four-digit PIN. Digits go into one hidden field, and its watcher fills four
 * display boxes with "0" marks; once four characters are in, a delayed message to stepHandler runs
 * the step held in nextMessage. The steps form a chain: 2 verifies the saved PIN when lock on
 * start is on, 3 takes a new PIN, and 4 confirms it and saves both the PIN and the checkbox state
 * through PinCodeManager. A failed check or a mismatch clears the input and shows a dialog.
 */
package com.velvalia.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.sdk.general.PinCodeManager;
import com.velvalia.app02hd.R;

public class ActivityPasscodeLock extends Activity {
	private EditText[] pinBoxes = new EditText[4];
	private TextView tipsText;
	private EditText hiddenEditText;
	private CheckBox lockCheckBox;
	private Button backButton;
	private int pinIndex = 0;
	/**
	 * Step the next complete entry runs: 2 verifies, 3 takes the first new entry, 4 confirms it.
	 */
	private int nextMessage = 3;
	private String firstPin = "";
	/**
	 * Set by the Delete key, so the watcher skips the shrink it causes instead of filling another
	 * box.
	 */
	private boolean ignoreTextChange = false;
	private PinCodeManager pinCodeManager = null;
	private CustomDialog currentDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcodelock);
		
		findViews();
		setListeners();
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {			
			case KeyEvent.KEYCODE_BACK:
				hideKeyboardAndFinish();
				break;
		}
		return true;
	}

	private void init() {
		pinCodeManager = new PinCodeManager();
		
		initPasscodeState();
		
		// Put a delay to pop out keyboard
		hiddenEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				hiddenEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(hiddenEditText, 0);
			}
		}, 100);
	}
	
	private void initPasscodeState() {
		// Verification comes first only when a PIN is saved and lock on start is on; the checkbox
		// stays hidden until that PIN is verified.
		if (!pinCodeManager.isPinCodeNull(this)) {
			if (pinCodeManager.isLockWhenStarting(this)) {
				nextMessage = 2;
				tipsText.setText(getText(R.string.pin_lock_verify));
				lockCheckBox.setVisibility(View.GONE);
				lockCheckBox.setChecked(pinCodeManager.isLockWhenStarting(this));
				return;
			}
		}

		nextMessage = 3;
		lockCheckBox.setChecked(false);
	}
	
	private void clearInput() {
		pinIndex = 0;
		for (int i = 0; i < 4; i++) {
			pinBoxes[i].setText("");
		}
		// Emptying the hidden field fires the watcher with length 0, which returns early, so no
		// box is filled.
		hiddenEditText.setText("");
	}

	private void hideKeyboardAndFinish() {
		if (hiddenEditText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
		}
		// The keyboard is hidden through the input manager, and the window is set never to show it
		// again before the activity closes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		finish();
	}

	private void findViews() {
		lockCheckBox = (CheckBox) findViewById(R.id.passlock_chk);
		tipsText = (TextView) findViewById(R.id.passlock_tips);
		pinBoxes[0] = (EditText) findViewById(R.id.passlock_editText1);
		pinBoxes[1] = (EditText) findViewById(R.id.passlock_editText2);
		pinBoxes[2] = (EditText) findViewById(R.id.passlock_editText3);
		pinBoxes[3] = (EditText) findViewById(R.id.passlock_editText4);
		hiddenEditText = (EditText) findViewById(R.id.passlock_editTextHide);
		backButton = (Button) findViewById(R.id.passlock_back);
	}

	private void setListeners() {
		backButton.setOnClickListener(backClickListener);
		
		lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// With no saved PIN, a change to the box is not stored right away; step 4 saves
				// its state together with the new PIN.
				if (pinCodeManager.isPinCodeNull(ActivityPasscodeLock.this)) {
					return;
				}

				pinCodeManager.setLockWhenStarting(ActivityPasscodeLock.this, isChecked);
			}
		});

		hiddenEditText.addTextChangedListener(new PinTextWatcher());

		hiddenEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Example: after "123", pinIndex is 3; Delete moves it to 2, blanks box 2 and sets
				// the skip flag, then the field becomes "12" with no box filled. Returning false
				// lets the field remove the character itself.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						pinIndex--;
						// Delete on an empty field keeps the index at 0 and sets no skip, because
						// no text change follows.
						if (pinIndex < 0) {
							ignoreTextChange = false;
							pinIndex = 0;
						} else {
							pinBoxes[pinIndex].setText("");
							ignoreTextChange = true;
						}
					}
				}
				return false;
			}
		});
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboardAndFinish();
		}
	};
	
	public class PinTextWatcher implements TextWatcher {
		public PinTextWatcher() {
			hiddenEditText.requestFocus();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				// A Delete that empties the field also ends the skip it set.
				ignoreTextChange = false;
				return;
			}
			
			if (ignoreTextChange) {
				ignoreTextChange = false;
				return;
			}

			// Example: typing "1234" fills boxes 0 to 3 and leaves pinIndex at 4; characters past
			// the fourth fill nothing.
			int inputLength = s.toString().length();
			if (inputLength <= 4) {
				pinBoxes[pinIndex].setText("0");
				pinIndex++;
			}

			if (inputLength == 4) {
				// The message code is nextMessage at posting time; the handler runs 200 ms later
				// and reads the hidden field then.
				stepHandler.sendEmptyMessageDelayed(nextMessage, 200);
			}
		}
	}
	
	private Handler stepHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String inputPin;
			
			switch (msg.what) {
			// A wrong PIN leaves nextMessage at 2, so the next four characters are checked again,
			// and any open dialog is replaced by the new one.
			case 2:
				inputPin = hiddenEditText.getText().toString();
				if (!pinCodeManager.equalsPinCode(ActivityPasscodeLock.this, inputPin)) {
					// PIN Code error.
					clearInput();
					
					if (currentDialog != null && currentDialog.isDialogShowing()) 
						currentDialog.dismiss();
					CustomDialog dialog = new CustomDialog(ActivityPasscodeLock.this);
					dialog.setTitle(getText(R.string.tips));
					dialog.setContent(getText(R.string.pin_lock_wrong_pin));
					dialog.setTitleIcon(android.R.drawable.ic_dialog_alert);
					dialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentDialog.dismiss();
						}
					});
					dialog.show2();
					currentDialog = dialog;
				} else {
					// PIN Code correct.
					tipsText.setText(getText(R.string.pin_lock_enter1));
					lockCheckBox.setVisibility(View.VISIBLE);
					clearInput();
					nextMessage = 3;
				}
				break;
			case 3:
				tipsText.setText(getText(R.string.pin_lock_enter2));
				// The first entry is read before clearInput empties the field.
				firstPin = hiddenEditText.getText().toString();
				clearInput();
				
				nextMessage = 4;
				break;
			case 4:
				inputPin = hiddenEditText.getText().toString();
				if (inputPin.equals(firstPin)) {
					// The PIN and the lock choice are saved only when both entries match; a
					// mismatch returns to step 3 for a fresh first entry.
					pinCodeManager.setLockWhenStarting(ActivityPasscodeLock.this, lockCheckBox.isChecked());
					pinCodeManager.setPinCode(ActivityPasscodeLock.this, firstPin);
					hideKeyboardAndFinish();
				} else {
					// Two PIN Code doesn't match.
					clearInput();
					tipsText.setText(getText(R.string.pin_lock_enter1));
					nextMessage = 3;
					
					if (currentDialog != null && currentDialog.isDialogShowing())
						currentDialog.dismiss();
					CustomDialog dialog = new CustomDialog(ActivityPasscodeLock.this);
					dialog.setContent(getText(R.string.pin_lock_dont_match));
					dialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentDialog.dismiss();
						}
					});
					dialog.show2();
					currentDialog = dialog;
				}
				break;
			}
		}
	};
}
