/*
 * Pins the device id format: formatDeviceId turns raw bytes into upper-case text split into parts
 * of 4, 6 and 5 characters joined by dashes, and gives an empty string for null; both checks
 * accept only four letters, six digits and five letters.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdValidatorTest {
    private final DeviceIdValidator validator = new DeviceIdValidator();

    @Test
    public void formatsRawIdIntoThreeParts() {
        // The bytes after the NUL are dropped, leaving 15 characters that split 4, 6, 5.
        assertEquals("ABCD-123456-EFGHI", validator.formatDeviceId("abcd123456efghi\0xx".getBytes()));
        assertEquals("", validator.formatDeviceId(null));
    }

    @Test
    public void acceptsOnlyFourLettersSixDigitsFiveLetters() {
        assertTrue(validator.isValidDeviceId("CGSN-123456-ABCDE"));
        assertTrue(validator.isAllowedDeviceId("CGSN-123456-ABCDE"));
        assertFalse(validator.isValidDeviceId("CGSN-12345-ABCDEF"));
        assertFalse(validator.isValidDeviceId("1GSN-123456-ABCDE"));
        assertFalse(validator.isAllowedDeviceId("CGSN-123456"));
    }
}
