/*
 * Switches an EditText between readable and masked text, puts the cursor after the last character,
 * and sets the toggle icon: a shown password gets hidePswImage and a masked one showPswImage, so
 * the icon offers the opposite action.
 */
package app.password;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class PasswordVisibility {
    public static void setPasswordVisible(Context ctx, boolean isShow, EditText edit, ImageView imgView, int hidePswImage, int showPswImage) {
        if (isShow) {
            edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        edit.setSelection(edit.getText().length());
        imgView.setImageDrawable(ContextCompat.getDrawable(ctx, isShow ? hidePswImage : showPswImage));
    }
}
