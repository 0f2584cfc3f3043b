/*
 * Drives the rating prompt through RateManager as an app launch does, and through
 * RateDialogFactory directly, clicking buttons of the latest dialog. The first test relies on
 * launch counts and choices carrying over between launch calls, so each assertion depends on those
 * before it.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.velvalia.app02hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** One launch as ActivityMain records it; true when the prompt showed. */
    private boolean launch() {
        // Configured on every launch: the prompt first comes at launch 3 and returns every second
        // launch after Later.
        RateManager manager = RateManager.getInstance(activity)
                .setLaunchThreshold(3).setPromptInterval(2).setInstallVersion(78)
                .setTitleResId(R.string.rate_dialog_title).setMessageResId(R.string.rate_dialog_message)
                .setNeutralTextResId(R.string.rate_dialog_later).setPositiveTextResId(R.string.rate_dialog_ok);
        manager.recordLaunch(false);
        // True when the prompt showed on this launch.
        return RateManager.showIfNeeded(activity, false);
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void promptsAtTheThresholdThenAfterTheIntervalWhenLaterAndNeverOnceRated() {
        assertFalse(launch());
        assertFalse(launch());
        assertTrue(launch());                           // third launch
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.leftButton);                         // later: counted again against the interval
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After Later, one launch passes without a prompt and the next brings it back, matching
        // the interval of 2.
        assertFalse(launch());
        assertTrue(launch());

        click(R.id.rightButton);                        // rate: opens the store page
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());
        // Once rated, no launch prompts again, well past the threshold and interval.
        for (int i = 0; i < 5; i++) {
            assertFalse(launch());
        }
    }

    @Test
    public void rate_withNoAppForTheStoreLink_closesTheDialogAndLeavesTheAppUnrated() {
        // With activity checking on, starting an activity that nothing resolves throws, as on a
        // device with no app for the link.
        Shadows.shadowOf(activity.getApplication()).checkActivities(true); // nothing opens the link
        RateDialogConfig config = new RateDialogConfig();
        config.setTitleResId(R.string.rate_dialog_title);
        config.setMessageResId(R.string.rate_dialog_message);
        config.setNeutralTextResId(R.string.rate_dialog_later);
        config.setPositiveTextResId(R.string.rate_dialog_ok);
        RateDialogFactory.buildDialog(activity, config).show2();
        click(R.id.rightButton);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed store launch does not count as rated, so the prompt stays enabled.
        assertFalse(RatePreferences.isPromptDisabled(activity));
    }
}
