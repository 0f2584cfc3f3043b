/*
 * Checks two settings stores that are reached through the application context rather than held in
 * objects. PinCodeManager keeps the PIN and the lock-at-start flag beyond its instance, so a
 * second PinCodeManager reads what the first wrote. With nothing set, the PIN counts as null, the
 * empty string does not match it and the lock is off. AutoLoginPreferenceHelper keeps an
 * auto-login flag and an admin password per DID, and cancelling clears both.
 */
package com.lorsatec.sdk.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pinCodeRules() {
        PinCodeManager pins = new PinCodeManager();
        assertTrue(pins.isPinCodeNull(context));
        assertFalse(pins.equalsPinCode(context, ""));
        assertFalse(pins.isLockWhenStarting(context));

        pins.setLockWhenStarting(context, true);
        pins.setPinCode(context, "1234");
        PinCodeManager later = new PinCodeManager();
        assertFalse(later.isPinCodeNull(context));
        assertTrue(later.isLockWhenStarting(context));
        assertTrue(later.equalsPinCode(context, "1234"));
        // A PIN that differs only in its last digit must be rejected.
        assertFalse(later.equalsPinCode(context, "1235"));
    }

    @Test
    public void autoLoginIsKeptPerDeviceUntilCancelled() {
        String did = "ABCD-123456-EFGHI";
        assertFalse(AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, did));
        AutoLoginPreferenceHelper.setAutoLogin(context, did, true, "admin1");
        assertTrue(AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, did));
        assertEquals("admin1", AutoLoginPreferenceHelper.getAdminPassword(context, did));
        // Another DID keeps its own flag, which is still false.
        assertFalse(AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, "ABCD-000000-EFGHI"));

        AutoLoginPreferenceHelper.cancelAutoLogin(context, did);
        assertFalse(AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, did));
        // After cancelling, the password reads back as the empty string, not null.
        assertEquals("", AutoLoginPreferenceHelper.getAdminPassword(context, did));
    }
}
