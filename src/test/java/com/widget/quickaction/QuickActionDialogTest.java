/*
 * Checks that a vertical QuickActionDialog opens as a popup as soon as its anchor is set. Clicking
 * its second item must report position 1 with action id 6 before the popup closes and the dismiss
 * listener runs. The popup is found through Robolectric's record of the latest one shown.
 */
package com.widget.quickaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.PopupWindow;

import com.velvalia.app02hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickActionDialogTest {
    /**
     * setup() takes the activity through create, start and resume, so the anchor sits in a visible
     * window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Returns the newest popup shown anywhere in the application, so the dialog's popup must be
     * the last one opened.
     */
    private PopupWindow shownWindow() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void settingTheAnchorShowsTheMenuAndAChoiceReportsItsIdThenCloses() {
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        QuickActionDialog menu = new QuickActionDialog(activity, QuickActionDialog.VERTICAL);
        menu.addItem(new QuickActionItem(1, "Lock", null));
        menu.addItem(new QuickActionItem(6, "Rate", null));
        menu.setOnItemClickListener((source, pos, actionId) -> events.add(pos + ":" + actionId));
        menu.setOnDismissListener(() -> events.add("dismissed"));

        menu.setAnchorView(anchor);
        PopupWindow window = shownWindow();
        assertTrue(window.isShowing());

        ((android.view.ViewGroup) window.getContentView().findViewById(R.id.quick_action_track)).getChildAt(1).performClick();
        // The item callback must come before the dismiss callback; a reversed order or a missing
        // dismissal fails this list.
        assertEquals(List.of("1:6", "dismissed"), events);
        assertFalse(window.isShowing());
    }
}
