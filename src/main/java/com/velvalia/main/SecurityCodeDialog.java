/*
 * Extends ConfirmDialog into a password change form with old, new and confirm fields. show2 picks
 * a layout, title and hints by PasswordType and wires strength indicators and show or hide
 * toggles. It then installs an OK button that validates the entries and reports them through
 * OnPasswordChangeListener before dismissing. The flags set through the chainable setters are read
 * only inside show2, so they must be set before it. Cancel and every other dismissal trigger the
 * listener's onDismiss.
 */
package com.velvalia.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.password.PasswordStrengthChecker;
import app.password.PasswordVisibility;

import com.velvalia.app02hd.R;

public class SecurityCodeDialog
    extends ConfirmDialog {
    /**
     * When true, the old field is filled with the default password resource and disabled, and the
     * DEFAULT types also remove its row.
     */
    private boolean hideDefaultOldPassword = true;

    private PasswordType passwordType;
    private OnPasswordChangeListener listener;
    /**
     * Toggled by the eye icons in the JUDGMENT2 layout and kept on the instance, so the state
     * persists between show2 calls.
     */
    private boolean showNewPassword = false;
    private boolean showOldPasswordLayout = true;
    private boolean showConfirmPassword = false;
    /**
     * Read by the two DEFAULT branches to show or hide the password rules row; false leaves it
     * hidden.
     */
    private boolean showPasswordRules = false;

    public SecurityCodeDialog(Activity activity, PasswordType passwordType) {
        super(activity);
        this.passwordType = passwordType;
    }

    /**
     * Passes this dialog's two eye drawables, one for each state, along with the field and its
     * icon.
     */
    private void setPasswordVisibility(Context context, boolean isVisible, EditText passwordEdit, ImageView passwordImageView) {

        PasswordVisibility.setPasswordVisible(
                context,
                isVisible,
                passwordEdit,
                passwordImageView,
                R.drawable.btn_show_wizard,
                R.drawable.btn_unshow_wizard
        );
    }


    public SecurityCodeDialog setHideDefaultOldPassword(boolean hideDefaultOldPassword) {
        this.hideDefaultOldPassword = hideDefaultOldPassword;
        return this;
    }

    public SecurityCodeDialog setShowOldPasswordLayout(boolean showOldPasswordLayout){
        this.showOldPasswordLayout = showOldPasswordLayout;
        return this;
    }

    public SecurityCodeDialog setOnPasswordChangeListener(OnPasswordChangeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SecurityCodeDialog show2() {
        if (isActivityGone()) {
            return this;
        }

        // Assigned in whichever branch runs, then copied to final locals before the OK handler
        // captures them.
        View view = null;
        EditText oldPswEdit2 = null;
        EditText newPswEdit2 = null;
        EditText confirmPswEdit2 = null;

        // Its watchers are used only in the JUDGMENT2 branch.
        PasswordStrengthChecker checker = new PasswordStrengthChecker();

        // Both DEFAULT types follow the same steps and differ only in layout and title.
        if (this.passwordType == PasswordType.ADMIN_DEFAULT) {
            view = View.inflate(this.activity, R.layout.modify_admin_passwd, null);

            oldPswEdit2 = (EditText) view.findViewById(R.id.edtOldPassword);

            newPswEdit2 = (EditText) view.findViewById(R.id.edtNewPassword);

            confirmPswEdit2 = (EditText) view.findViewById(R.id.edtConfirmPassword);

            ViewGroup oldLayout = (ViewGroup)view.findViewById(R.id.layoutOldPassword);
            setTitle(this.activity.getString(R.string.dialog_ModifyAdminPasswd));
            // With the row gone the user types only the new and confirm passwords, while the
            // prefilled old value still passes the admin rule that all three fields are non-empty.
            if(hideDefaultOldPassword){
                oldPswEdit2.setText(R.string.device_default_security_psw);
                oldPswEdit2.setEnabled(false);
                oldLayout.setVisibility(View.GONE);
            }

            view.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(showPasswordRules ? View.VISIBLE: View.GONE);

            setLeftButton(this.activity.getString(R.string.btn_cancel), null);
        } else if (this.passwordType == PasswordType.SECURITY_CODE_DEFAULT) {
            view = View.inflate(this.activity, R.layout.modify_dev_passwd, null);

            oldPswEdit2 = (EditText) view.findViewById(R.id.edtOldPassword);

            newPswEdit2 = (EditText) view.findViewById(R.id.edtNewPassword);

            confirmPswEdit2 = (EditText) view.findViewById(R.id.edtConfirmPassword);

            ViewGroup oldLayout = (ViewGroup)view.findViewById(R.id.layoutOldPassword);
            setTitle(this.activity.getString(R.string.dialog_ModifyDevPasswd));
            if(hideDefaultOldPassword) {
                oldPswEdit2.setText(R.string.device_default_security_psw);
                oldPswEdit2.setEnabled(false);
                oldLayout.setVisibility(View.GONE);
            }
            view.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(showPasswordRules ? View.VISIBLE: View.GONE);

            setLeftButton(this.activity.getString(R.string.btn_cancel), null);
        } else if ((this.passwordType == PasswordType.ADMIN_JUDGMENT1) || (this.passwordType == PasswordType.SECURITY_CODE_JUDGMENT1)) {
            view = View.inflate(this.activity, R.layout.modify_dev_passwd, null);

            oldPswEdit2 = (EditText) view.findViewById(R.id.edtOldPassword);

            newPswEdit2 = (EditText) view.findViewById(R.id.edtNewPassword);

            confirmPswEdit2 = (EditText) view.findViewById(R.id.edtConfirmPassword);

            final ProgressBar pgbPasswordSafety = (ProgressBar) view.findViewById(R.id.pgbPasswordSafety);

            TextView txvPswStatus = (TextView) view.findViewById(R.id.txvPasswordStatus);

            if (this.passwordType == PasswordType.ADMIN_JUDGMENT1) {
                setTitle(this.activity.getString(R.string.setup_new_admin_password_now));

                oldPswEdit2.setHint(R.string.txtAdminOldPassword);

                newPswEdit2.setHint(R.string.txtAdminNewPassword);

                confirmPswEdit2.setHint(R.string.txtAdminConfirmPassword);
            } else {
                setTitle(this.activity.getString(R.string.setup_new_security_code_now));

                oldPswEdit2.setHint(R.string.old_security_code);

                newPswEdit2.setHint(R.string.new_security_code);

                confirmPswEdit2.setHint(R.string.confirm_security_code);
            }

            // The strength bar runs from 0 to 3, and ProgressBar clamps higher values to a full
            // bar.
            pgbPasswordSafety.setMax(3);

            newPswEdit2.addTextChangedListener(new PasswordStrengthWatcher(getLayoutInflater().getContext(), txvPswStatus, pgbPasswordSafety));

            // Clearing these window flags lets the dialog window take focus and bring up the soft
            // keyboard for the text fields.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }else if ((this.passwordType == PasswordType.ADMIN_JUDGMENT2) || (this.passwordType == PasswordType.SECURITY_CODE_JUDGMENT2)){
            view = View.inflate(this.activity, R.layout.view_modify_password, null);

            oldPswEdit2 = (EditText) view.findViewById(R.id.edtOldPassword);
            EditText newPswEdit = (EditText) view.findViewById(R.id.edtNewPassword);
            EditText confirmPswEdit = (EditText) view.findViewById(R.id.edtConfirmPassword);
            final ImageView ivNewPwdVisible = (ImageView) view.findViewById(R.id.ivNewPassword);
            ImageView ivNewPwdStreangth = (ImageView) view.findViewById(R.id.ivNewPasswordStrength);
            final ImageView ivConfirmPwdVisible = (ImageView) view.findViewById(R.id.ivConfirmPassword);
            ImageView ivConfirmPwdStreangth = (ImageView) view.findViewById(R.id.ivConfirmPasswordStrength);

            // 设置标题
            if (this.passwordType == PasswordType.ADMIN_JUDGMENT2){
                setTitle(this.activity.getString(R.string.dialog_ModifyAdminPasswd));
            }else {
                setTitle(this.activity.getString(R.string.dialog_ModifyDevPasswd));
            }

            // Strength icons start hidden. The old password row is shown or removed by
            // showOldPasswordLayout alone; here hideDefaultOldPassword only prefills and locks the
            // field.
            ivNewPwdStreangth.setVisibility(View.GONE);
            ivConfirmPwdStreangth.setVisibility(View.GONE);
            view.findViewById(R.id.layoutOldPassword).setVisibility(showOldPasswordLayout ? View.VISIBLE: View.GONE);
            // 如果隐藏原来的密码
            if (hideDefaultOldPassword) {
                oldPswEdit2.setText(R.string.device_default_security_psw);
                oldPswEdit2.setEnabled(false);
            }

            // 实现newPwd的文字变化就修改密码强度的图标
            newPswEdit.addTextChangedListener(checker.createStrengthWatcher(activity,ivNewPwdStreangth));
            confirmPswEdit.addTextChangedListener(checker.createStrengthWatcher(activity,ivConfirmPwdStreangth));
            // 实现newPwd的文字变化就修改密码强度的图标
            newPswEdit.addTextChangedListener(checker.createStrengthWatcher(activity,ivNewPwdStreangth));
            confirmPswEdit.addTextChangedListener(checker.createStrengthWatcher(activity,ivConfirmPwdStreangth));
            // 初始化密码可见性
            setPasswordVisibility(activity,showNewPassword,newPswEdit,ivNewPwdVisible);
            setPasswordVisibility(activity,showConfirmPassword,confirmPswEdit,ivConfirmPwdVisible);
            // 点击显隐图标根据可见性设置密码显隐：newPwd
            ivNewPwdVisible.setOnClickListener(v -> {
                // Each tap flips the flag and reapplies it to the field and its icon.
                showNewPassword = !showNewPassword;
                setPasswordVisibility(activity,showNewPassword,newPswEdit,ivNewPwdVisible);
            });
            // 点击显隐图标根据可见性设置密码显隐：reNewPwd
            ivConfirmPwdVisible.setOnClickListener(v -> {
                showConfirmPassword = !showConfirmPassword;
                setPasswordVisibility(activity,showConfirmPassword,confirmPswEdit,ivConfirmPwdVisible);
            });
            newPswEdit2 = newPswEdit;
            confirmPswEdit2 = confirmPswEdit;
        } else {
            super.show2();
            return this;
        }

        // The chosen form replaces the default content area.
        setCustomContent(view);

        final EditText oldPswEdit = oldPswEdit2;

        final EditText newPswEdit = newPswEdit2;
        final EditText confirmPswEdit = confirmPswEdit2;
        // dismiss false keeps the dialog open when a check fails and shows a toast; only entries
        // that pass every check reach the explicit dismiss. Checks stop at the first failure.
        setRightButton(this.activity.getString(R.string.btn_ok), v -> {
            String oldPassword = oldPswEdit.getText().toString();
            String newPassword = newPswEdit.getText().toString();
            String confirmPassword = confirmPswEdit.getText().toString();

            // Validation splits three ways. Security code DEFAULT and JUDGMENT1 require new and
            // confirm, and reject a new password equal to the old one, a mismatch, or one under
            // the minimum. Both JUDGMENT2 types also require the old field. Admin DEFAULT and
            // JUDGMENT1 require all three fields but allow new to equal old, so old "abc123" with
            // new "abc123" passes there and fails elsewhere.
            if ((passwordType != PasswordType.ADMIN_DEFAULT) && (passwordType != PasswordType.ADMIN_JUDGMENT1)) {
                if ((passwordType == PasswordType.SECURITY_CODE_DEFAULT) || (passwordType == PasswordType.SECURITY_CODE_JUDGMENT1)) {
                    if ((newPassword.length() == 0) || (confirmPassword.length() == 0)) {
                        ToastHelper.showToast(activity, activity.getString(R.string.tips_all_field_can_not_empty));
                        return;
                    }
                    if (newPassword.equals(oldPassword)) {
                        ToastHelper.showToast(activity, activity.getString(R.string.tips_fail_set_password));
                        return;
                    }
                    if (!newPassword.equals(confirmPassword)) {
                        ToastHelper.showToast(activity, activity.getString(R.string.tips_new_passwords_do_not_match));
                        return;

                    }
                    // The minimum comes from an integer resource; if it held 6, "abc12" (5
                    // characters) would be rejected here.
                    int minLength = activity.getResources().getInteger(R.integer.rule_password_length_min);
                    if (newPassword.length() < minLength){
                        // 校验密码失败，不满足规则
                        ToastHelper.showToast(activity,activity.getString(R.string.setting_wizard_password_rule_tips));
                        return;
                    }
                }
                else {
                    if ((oldPassword.length() == 0) || (newPassword.length() == 0) || (confirmPassword.length() == 0)) {
                        Toast.makeText(activity, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (newPassword.equals(oldPassword)) {
                        Toast.makeText(activity, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!newPassword.equals(confirmPassword)) {
                        Toast.makeText(activity, R.string.toast_new_and_confirm_psw_not_match, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int minLength = activity.getResources().getInteger(R.integer.rule_password_length_min);
                    // 校验密码失败
                    if (newPassword.length() < minLength){
                        ToastHelper.showToast(activity,activity.getString(R.string.setting_wizard_password_rule_tips));
                        return;
                    }

                }
            } else {
                if ((oldPassword.length() <= 0) || (newPassword.length() <= 0) || (confirmPassword.length() <= 0)) {
                    Toast.makeText(activity, R.string.toast_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(activity, R.string.toast_new_and_confirm_psw_not_match, Toast.LENGTH_SHORT).show();
                    return;
                }
                int minLength = activity.getResources().getInteger(R.integer.rule_password_length_min);
                // 校验密码失败
                if (newPassword.length() < minLength){
                    Toast.makeText(activity,R.string.setting_wizard_password_rule_tips,Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The listener receives the entered strings as typed and runs before the dialog
            // closes.
            if (this.listener != null) {
                this.listener.onPasswordChanged(oldPassword, newPassword);
            }

            // Dismissing triggers the dismiss listener below, so onDismiss follows
            // onPasswordChanged.
            dismiss();

        }, false);
        // A null listener makes Cancel always dismiss.
        setLeftButton(this.activity.getString(R.string.btn_cancel), null);

        // Fires for every dismissal, whether from OK, Cancel or the back key, so onDismiss alone
        // cannot tell whether a password was submitted.
        setOnDismissListener(dialog -> {
            if (this.listener != null) {
                this.listener.onDismiss();
            }
        });

        // The parent hides the empty title row and empty buttons, attaches the layout and shows
        // it; a gone activity was already rejected at the start.
        super.show2();

        return this;
    }

    /**
     * The prefix selects admin or security code titles, hints and rules; the suffix selects the
     * layout and which checks run.
     */
    public static enum PasswordType{
        ADMIN_DEFAULT,
        ADMIN_JUDGMENT1,
        ADMIN_JUDGMENT2,
        SECURITY_CODE_DEFAULT,
        SECURITY_CODE_JUDGMENT1,
        SECURITY_CODE_JUDGMENT2
    }

    /**
     * onPasswordChanged follows a passed check; onDismiss follows every close.
     */
    public static interface OnPasswordChangeListener {
        public void onPasswordChanged(String oldPassword, String newPassword);

        public void onDismiss();
    }

}
