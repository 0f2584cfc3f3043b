/*
 * Runs BaseActivity and BaseFragment under Robolectric with small fragments that give a layout, a
 * title and a back arrow. One test puts a fragment with a menu into a plain AppCompat activity;
 * the other walks a BaseActivity forward through fragments, through both kinds of loading, and
 * back until it closes.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvalia.app02hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * The first fragment is set in onCreate, so it is in place once setup has created and resumed
     * the screen; a NavigationException fails the test.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                getNavigator().setFragment(new First()).commit();
            } catch (NavigationException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class First extends BaseFragment {
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        public int getTitleResId() {
            return R.string.app_name;
        }

        public boolean isBackArrowEnabled() {
            return true;
        }
    }

    /**
     * Differs from First only in its title, so the bar's title text shows which fragment is
     * current.
     */
    public static class Second extends First {
        public int getTitleResId() {
            return R.string.btn_ok;
        }
    }

    /** An ordinary AppCompat screen of the app's theme, which has no action bar. */
    public static class Plain extends androidx.appcompat.app.AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WithMenu()).commitNow();
        }
    }

    /**
     * Returns a menu id, which the test checks is enough for the page to report an options menu
     * even without an action bar.
     */
    public static class WithMenu extends First {
        public int getMenuResId() {
            return 1; // the app has no menu resource; the menu is not opened here
        }
    }

    @Test
    public void aPageInAnOrdinaryScreenWithoutActionBar_keepsItsMenu() {
        Plain screen = Robolectric.buildActivity(Plain.class).setup().get();
        // The page was added with commitNow, so it is in the fragment manager as soon as setup
        // returns.
        assertTrue(((WithMenu) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).hasOptionsMenu());
    }

    @Test
    public void showsFragmentsWithTheirTitlesAndLoadingAndGoesBackThroughThem() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        TextView title = screen.findViewById(R.id.main_bar_title);
        View loading = screen.findViewById(R.id.main_loading);
        assertTrue(screen.getCurrentFragment() instanceof First);
        assertEquals("App02HD", title.getText().toString());
        assertTrue(screen.getSupportActionBar().isShowing());

        Second second = new Second();
        screen.getNavigator().setFragment(second).addToBackStack(null).commit();
        // The commit is posted, so the main looper is idled before the current fragment is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(second, screen.getCurrentFragment());
        assertEquals("OK", title.getText().toString());

        screen.setLoading(true, false);                 // loading that blocks back
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Back is swallowed while the screen's own loading shows, and Second stays current.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(second, screen.getCurrentFragment());

        second.showLoading(true);                       // the fragment's loading lets back through
        screen.onBackPressed();                         // the fragment hides it and is popped
        ShadowLooper.idleMainLooper();
        // After idling, the pop has run: the loading is gone, First is current again and the
        // activity stays open.
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(screen.getCurrentFragment() instanceof First);
        assertFalse(screen.isFinishing());

        screen.onBackPressed();                         // empty stack: the screen closes
        assertTrue(screen.isFinishing());
    }
}
