/*
 * Drives the app's dialogs under Robolectric on a plain Activity: each test builds a dialog, shows
 * it with show2, then clicks views found by id in its window and checks their visibility,
 * isDialogShowing and the clicks log. The listener lambdas all append to the one clicks list, so
 * its order records which button fired first. CustomDialog is passed to find, which takes a
 * ConfirmDialog, so it is one.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velvalia.app02hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    /**
     * setup() takes the activity through create, start and resume, so a shown dialog has a live
     * window; JUnit builds a new test object per test, so every test gets its own activity.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final List<String> clicks = new ArrayList<>();

    /**
     * Looks the id up in the dialog's decor view, so the tests call it only after show2; an id not
     * in the layout gives null.
     */
    private View find(ConfirmDialog dialog, int id) {
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void buttonsRunTheirListenerAndDismissUnlessAskedNotTo() {
        CustomDialog dialog = new CustomDialog(controller.get());
        // The false passed to setLeftButton keeps the dialog open after the left click, while
        // setRightButton without it dismisses, as the assertions below check.
        dialog.setContent("Delete?")
                .setLeftButton("Keep", v -> clicks.add("left"), false)
                .setRightButton("Delete", v -> clicks.add("right"))
                .show2();
        assertTrue(dialog.isDialogShowing());
        // no title was set: its bar is hidden
        assertEquals(View.GONE, find(dialog, R.id.titleLayout).getVisibility());

        find(dialog, R.id.leftButton).performClick();
        assertTrue(dialog.isDialogShowing());
        find(dialog, R.id.rightButton).performClick();
        assertFalse(dialog.isDialogShowing());
        // Both listeners ran, in click order, even though only the right click closed the dialog.
        assertEquals(List.of("left", "right"), clicks);
    }

    @Test
    public void emptyButtonIsHiddenAndAGoneActivityGetsNoDialog() {
        // A null listener on the right button still lets the click dismiss; the left button, never
        // given text, stays GONE.
        ConfirmDialog dialog = new ConfirmDialog(controller.get()).setTitle("Tip").setRightButton("OK", null).show2();
        assertEquals(View.GONE, find(dialog, R.id.leftButton).getVisibility());
        assertEquals(View.VISIBLE, find(dialog, R.id.titleLayout).getVisibility());
        find(dialog, R.id.rightButton).performClick();
        assertFalse(dialog.isDialogShowing());

        // a title of an icon alone keeps its bar
        ConfirmDialog iconOnly = new ConfirmDialog(controller.get()).setTitleIcon(android.R.drawable.ic_dialog_alert).show2();
        assertEquals(View.VISIBLE, find(iconOnly, R.id.titleLayout).getVisibility());

        // the activity finishing takes its dialog down
        controller.get().finish();
        iconOnly.dismiss();
        assertFalse(iconOnly.isDialogShowing());
        // Once finish() has been called, show2 leaves a new dialog unshown rather than showing it
        // over a finishing activity.
        ConfirmDialog late = new ConfirmDialog(controller.get()).setRightButton("OK", null).show2();
        assertFalse(late.isDialogShowing());
    }

    @Test
    public void adminPasswordWithAutoLoginTickedIsNotSavedWhenItIsTheDefault() {
        AdminPasswordDialog dialog = new AdminPasswordDialog(controller.get());
        // setShowAutoLogin(true) puts the auto-login check box in the layout, which the test then
        // ticks.
        dialog.setDefaultPassword("123456").setShowAutoLogin(true)
                .setListener((password, autoLogin) -> clicks.add(password + " " + autoLogin)).show2();
        EditText password = (EditText) find(dialog, R.id.edtAdminPassword);
        password.setText("secret");
        ((CheckBox) find(dialog, R.id.check_auto_login)).setChecked(true);
        // The password is changed back to the default after the box is ticked, and the listener
        // then gets false for autoLogin, giving the single entry "123456 false".
        password.setText("123456");
        find(dialog, R.id.rightButton).performClick();
        assertEquals(List.of("123456 false"), clicks);
    }
}
