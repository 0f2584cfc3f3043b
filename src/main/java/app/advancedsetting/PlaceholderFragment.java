/*
 * Has no view of its own, so putting it in the operate pane leaves that pane blank.
 */
package app.advancedsetting;

import android.app.Fragment;

/**
 * Empty Fragment.
 */
public class PlaceholderFragment extends Fragment {

    public static PlaceholderFragment newInstance() {
        return new PlaceholderFragment();
    }
}
