/*
 * Collects an admin password in a custom dialog and hands it, with an auto-login choice, to an
 * OnPasswordListener. Callers chain the setters and then call show2, which inflates the layout,
 * wires the optional auto-login checkbox and the OK and Cancel buttons, and shows the dialog. The
 * checkbox listener and the OK handler both read the trimmed field text into the shared password
 * field, but only OK reports it, and only when it is non-empty.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.velvalia.app02hd.R;

/** 输入摄像头超级用户(admin)密码对话框 */
public class AdminPasswordDialog extends CustomDialog {

    public interface OnPasswordListener {
        void onPasswordEntered(String password, boolean autoLogin);
    }

    /**
     * Controls the checkbox visibility set in show2, and OK can report autoLogin as true only
     * while it is true.
     */
    private boolean showAutoLogin = false;
    private OnPasswordListener listener;
    /**
     * Compared with the trimmed entry to refuse auto-login; matching it does not stop the password
     * itself from being submitted.
     */
    private String defaultPassword = "";
    private String password = "";

    public AdminPasswordDialog(Activity contextActivity) {
        super(contextActivity);
    }

    /** 设置是否显示“自动登录”选项, 默认不显示。 */
    public AdminPasswordDialog setShowAutoLogin(boolean showAutoLog) {
        this.showAutoLogin = showAutoLog;
        return this;
    }

    /** 设置默认密码, 使用默认密码时不能选择“自动登录”。 */
    public AdminPasswordDialog setDefaultPassword(String defaultPasswd) {
        this.defaultPassword = defaultPasswd;
        return this;
    }

    public AdminPasswordDialog setListener(OnPasswordListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressLint("InflateParams")
    @Override
    public AdminPasswordDialog show2() {
        // When isActivityGone reports true, returns without inflating or showing anything.
        if (isActivityGone()) {
            return this;
        }

        @SuppressLint("InflateParams") View customView = getLayoutInflater().inflate(R.layout.auth_admin_passwd, null);
        EditText edtAdminPassword = (EditText) customView.findViewById(R.id.edtAdminPassword);
        CheckBox checkAutoLogin = (CheckBox) customView.findViewById(R.id.check_auto_login);
        checkAutoLogin.setVisibility(showAutoLogin ? View.VISIBLE : View.GONE);
        if (showAutoLogin) {
            // Runs only when the box is ticked. An empty entry, or one equal to defaultPassword,
            // gets a toast and toggle() unticks the box. That re-enters this listener with
            // isChecked false, which does nothing more.
            checkAutoLogin.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    password = edtAdminPassword.getText().toString().trim();
                    if (password.isEmpty()) {
                        Toast.makeText(activity,
                                activity.getString(R.string.toast_all_field_can_not_empty),
                                Toast.LENGTH_SHORT).show();
                        checkAutoLogin.toggle();
                    } else if (password.equals(defaultPassword)) {
                        Toast.makeText(activity,
                                activity.getString(R.string.cannot_use_default_password_for_auto_login),
                                Toast.LENGTH_SHORT).show();
                        checkAutoLogin.toggle();
                    }
                }
            });
        }
        setCustomContent(customView);

        // An empty entry shows a toast and returns before dismiss, so the dialog stays open for
        // another try. Otherwise the listener, if set, gets the password and the dialog closes.
        setRightButton(activity.getString(R.string.btn_ok), (View v) -> {
            password = edtAdminPassword.getText().toString().trim();
            if (password.isEmpty()) {
                Toast.makeText(activity,
                        activity.getString(R.string.toast_all_field_can_not_empty),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // 回调
            if (listener != null) {
                // autoLogin is true only when the checkbox is visible and checked, and never for
                // defaultPassword.
                listener.onPasswordEntered(password, showAutoLogin && checkAutoLogin.isChecked() && !password.equals(defaultPassword));
            }
            dismiss();
        }, false);

        // Cancel dismisses without calling the listener.
        setLeftButton(activity.getString(R.string.btn_cancel), (View v) -> dismiss());

        super.show2();
        return this;
    }
}
