/*
 * Holds the old, new and confirm password strings exactly as given, fixed at construction and read
 * back through plain getters. It makes no checks: nulls, empty strings and a confirm value that
 * differs from the new one are all kept as they are.
 */
package app.device.info;

/**
 * The three fields of the admin password form, as entered.
 */
public class PasswordChangeInfo {
    private final String oldPassword;
    private final String newPassword;
    private final String confirmPassword;

    public PasswordChangeInfo(String oldPassword, String newPassword, String confirmPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
