/*
 * Scores passwords with four regex tests: uppercase, lowercase, digit and one of ! # $ % *.
 * isStrongPassword passes or fails the password and records the first rule it breaks. The inner
 * TextWatcher scores each edit from 0 to 6 and shows the score as a level on an ImageView. Every
 * test overwrites the shared pattern and matcher fields.
 */
package app.password;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.velvalia.app02hd.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordStrengthChecker {

	Matcher matcher;
	Pattern pattern;
	int strengthLevel = 0;

	private class PasswordStrengthWatcher implements TextWatcher {
		ImageView strengthIcon = null;

		public PasswordStrengthWatcher(Context context, ImageView imageView) {
			this.strengthIcon = imageView;

			// The level drawable is set only when the view has no image, so an image already on
			// the view is kept and the levels apply to it.
			if (imageView.getDrawable() == null) {
				this.strengthIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.level_img_password));
			}
		}

		/**
		 * Adds one point for non-empty, one for 8 or more characters and one for each character
		 * class found; for example "abc1" scores 1+0+0+1+1+0 = 3.
		 */
		public int computeStrength(String s) {
			int strength = 0;

			if (s.length() > 0) {
				strength++;
			}
			if (s.length() >= 8) {
				strength++;
			}

			if (hasUppercase(s)) {
				strength++;
			}

			if (hasLowercase(s)) {
				strength++;
			}

			if (hasDigit(s)) {
				strength++;
			}

			if (hasSpecialChar(s)) {
				strength++;
			}

			return strength;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			int strength = computeStrength(text);

			// A score of 6 gives level 3, 4-5 give 2, 2-3 give 1 and 0-1 give 0, so "abc1" at 3
			// shows level 1.
			if (strength > 5) {
				this.strengthIcon.setImageLevel(3);
			} else if (strength > 3) {
				this.strengthIcon.setImageLevel(2);
			} else if (strength > 1) {
				this.strengthIcon.setImageLevel(1);
			} else {
				this.strengthIcon.setImageLevel(0);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	private boolean hasDigit(String password) {

		pattern = Pattern.compile("[0-9]");
		matcher = pattern.matcher(password);
		return matcher.find();

	}

	private boolean hasLowercase(String password) {

		pattern = Pattern.compile("[a-z]");
		matcher = pattern.matcher(password);
		return matcher.find();

	}

	/**
	 * Only these five symbols count, so a password whose only symbol is '@' or '&' fails this
	 * test.
	 */
	private boolean hasSpecialChar(String password) {

		pattern = Pattern.compile("[!#$%*]");
		matcher = pattern.matcher(password);
		return matcher.find();

	}

	private boolean hasUppercase(String password) {

		pattern = Pattern.compile("[A-Z]");
		matcher = pattern.matcher(password);
		return matcher.find();

	}

	/**
	 * Rules are checked in order and checking stops at the first failure; for example "Password1"
	 * passes length, both cases and digit but has no listed symbol, so strengthLevel becomes 5 and
	 * false is returned.
	 */
	public boolean isStrongPassword(String password) {
		strengthLevel = 0;

		// strengthLevel names the first rule the password fails, 0 when it passes all
		if (password.length() < 8) {
			strengthLevel = 1;
		} else if (!hasUppercase(password)) {
			strengthLevel = 2;
		} else if (!hasLowercase(password)) {
			strengthLevel = 3;
		} else if (!hasDigit(password)) {
			strengthLevel = 4;
		} else if (!hasSpecialChar(password)) {
			strengthLevel = 5;
		}

		return strengthLevel == 0;
	}

	public TextWatcher createStrengthWatcher(Context context,
			ImageView imageView) {
		return new PasswordStrengthWatcher(context, imageView);
	}
}
