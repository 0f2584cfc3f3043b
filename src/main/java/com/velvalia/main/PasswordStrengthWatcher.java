/*
 * Rates a password as the user types and shows the rating as a label and a progress bar colour.
 * afterTextChanged scores the full text with scoreStrength and maps the score to one of four
 * label, progress and colour states. applyStrengthColor tints the bar in a way that depends on the
 * API level. The other two TextWatcher callbacks do nothing.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalia.app02hd.R;

public class PasswordStrengthWatcher implements TextWatcher {
    ProgressBar strengthBar = null;
    TextView strengthLabel = null;
    Context context = null;

    public PasswordStrengthWatcher(Context context, TextView label, ProgressBar bar) {
        this.context       = context;
        this.strengthLabel = label;
        this.strengthBar   = bar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @SuppressLint("NewApi")
    private void applyStrengthColor(int color) {
        // Lollipop and later tint the existing progress drawable. Older versions swap in a
        // coloured drawable and copy over the old bounds, so the replacement is drawn at the same
        // size.
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            strengthBar.setProgressTintList(ColorStateList.valueOf(context.getResources().getColor(color)));
        } else {
            Resources res = context.getResources();
            Rect rect = strengthBar.getProgressDrawable().getBounds();
            // Only green, orange and red are mapped; on older versions any other colour id leaves
            // the drawable unchanged.
            if        (color == R.color.green) {
                strengthBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_green));
            } else if (color == R.color.orange) {
                strengthBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_orange));
            } else if (color == R.color.red) {
                strengthBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_red));
            }
            strengthBar.getProgressDrawable().setBounds(rect);
        }
    }

    /**
     * The score runs from 0 to 5, with one point each for being non-empty, having at least 8
     * characters, and containing a digit, an uppercase letter and a lowercase letter. Each loop
     * stops at its first match, so repeats add nothing. For example, "abc12345" scores 4 and
     * "Abc12345" scores 5.
     */
    public int scoreStrength(final String password) {
        // Calculate the strength of the password
        int score = (password.length()>0 ? 1 : 0) +
                (password.length()>=8 ? 1 : 0);
        for (int i = password.length() - 1; i >= 0; i--) {
            if (Character.isDigit(password.charAt(i))) {
                score++;
                break;
            }
        }
        for (int i = password.length() - 1; i >= 0; i--) {
            if (Character.isUpperCase(password.charAt(i))) {
                score++;
                break;
            }
        }
        for (int i = password.length() - 1; i >= 0; i--) {
            if (Character.isLowerCase(password.charAt(i))) {
                score++;
                break;
            }
        }
        return score;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        final int strengthScore = scoreStrength(s.toString());
        if (strengthScore == 5) {
            strengthLabel.setText(R.string.strong);
            strengthLabel.setTextColor(Color.BLACK);
            strengthBar.setProgress(3);
            applyStrengthColor(R.color.green);
        } else if (strengthScore == 4) {
            strengthLabel.setText(R.string.reasonable);
            strengthLabel.setTextColor(Color.BLACK);
            strengthBar.setProgress(2);
            applyStrengthColor(R.color.orange);
        } else if ((strengthScore > 0) && (strengthScore < 4)) {
            strengthLabel.setText(R.string.weak);
            strengthLabel.setTextColor(Color.BLACK);
            strengthBar.setProgress(1);
            applyStrengthColor(R.color.red);
        } else if (strengthScore == 0) {
            strengthLabel.setText(R.string.invalid);
            strengthLabel.setTextColor(context.getResources().getColor(R.color.red));
            strengthBar.setProgress(0);
        }
    }
}
