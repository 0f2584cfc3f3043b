/*
 * Checks PasswordStrengthChecker through the TextWatcher it builds, which sets the level of an
 * ImageView's drawable as the text changes, and through isStrongPassword, which leaves a code in
 * strengthLevel.
 */
package app.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordStrengthCheckerTest {
    private final PasswordStrengthChecker checker = new PasswordStrengthChecker();

    @Test
    public void typingMovesTheStrengthIconLevel() {
        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(checker.createStrengthWatcher(RuntimeEnvironment.getApplication(), icon));
        // Setting the text fires the watcher at once; the level reaches 2 only with eight
        // characters of capital, lowercase and digit, 3 with a symbol added, and empty text gives
        // 0.
        field.setText("abc123");
        assertEquals(1, icon.getDrawable().getLevel());
        field.setText("a");
        assertEquals(1, icon.getDrawable().getLevel());
        field.setText("");
        assertEquals(0, icon.getDrawable().getLevel());
        field.setText("Abcdefg1");
        assertEquals(2, icon.getDrawable().getLevel());
        field.setText("Abcdefg1!");
        assertEquals(3, icon.getDrawable().getLevel());
    }

    @Test
    public void strongPasswordRecordsFirstFailedRule() {
        // "Abcdefg1" lacks only a symbol and "abcdefg1!" only a capital, so the codes differ by
        // which rule failed; a pass leaves 0.
        assertFalse(checker.isStrongPassword("Abcdefg1"));
        assertEquals(5, checker.strengthLevel);
        assertFalse(checker.isStrongPassword("abcdefg1!"));
        assertEquals(2, checker.strengthLevel);
        assertTrue(checker.isStrongPassword("Abcdefg1#"));
        assertEquals(0, checker.strengthLevel);
    }
}
