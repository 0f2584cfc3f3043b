/*
 * Splits the advanced settings screen into two child fragments: a setting list pane and an operate
 * pane. Taps in the list arrive here as SimpleCommandEvents and decide which fragment fills the
 * operate pane. The admin password form is shown first. That matches the list's starting highlight
 * on its first row, which is the admin password item. The subscription lasts from onResume to
 * onPause.
 */
package app.advancedsetting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvalia.app02hd.R;

import app.event.SimpleCommandEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Advanced setting in landscape mode
 */
public class AdvancedSettingLandscapeFragment extends Fragment {
    /**
     * The fragment last committed to the operate zone. replaceOperateFragment compares against it
     * before starting a transaction.
     */
    private Fragment operateFragment = null;
    private AdvancedSettingListFragment settingListFragment = null;

    public static AdvancedSettingLandscapeFragment newInstance() {
        return new AdvancedSettingLandscapeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("hsc","FragmentScAdvancedSettingLandscape - onCreateView");
        View view = inflater.inflate(R.layout.fragment_sc_advanced_setting_landscape,
                container, false);
        // A re-created screen gets its child fragments back from the saved state, so they are
        // added only on the first creation.
        if (savedInstanceState == null) {
            initFragments(view);
        }
        return view;
    }

    /**
     * A tap on a setting row: the admin password row shows its form in the operate pane, every
     * other row empties the pane while the hosting screen handles the setting.
     */
    @Subscribe
    public void onSettingSelected(SimpleCommandEvent event) {
        if (event.getType() == 1) {
            replaceOperateFragment(AdminPasswordFragment.newInstance());
        } else {
            replaceOperateFragment(PlaceholderFragment.newInstance());
        }
    }

    /**
     * Both panes go through the child fragment manager, so they belong to this fragment and are
     * saved and restored with it.
     */
    private void addSettingListFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        settingListFragment = AdvancedSettingListFragment.newInstance();
        fragmentManager.beginTransaction().add(R.id.fragmentSettingList, settingListFragment).commit();
    }

    private void showDefaultOperateFragment() {
        Fragment fragment = AdminPasswordFragment.newInstance();
        replaceOperateFragment(fragment);
    }

    private void replaceOperateFragment(Fragment fragment) {
        // A fragment that equals the one already held is not committed again. Any other fragment
        // goes in with replace, which removes whatever the zone held, so the pane holds one
        // fragment at a time.
        if (!fragment.equals(operateFragment)) {
            operateFragment = fragment;
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragmentOperateZone, operateFragment).commit();
        } else {
            Log.v("hsc", "same fragment");
        }
    }

    /**
     * The list and the default form go in as two separate transactions, and each commit runs
     * asynchronously.
     */
    private void initFragments(View view) {
        addSettingListFragment();
        showDefaultOperateFragment();
    }

    @Override
    public void onDestroyView() {
        Log.v("hsc","FragmentScAdvancedSettingLandscape - onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.v("hsc","FragmentScAdvancedSettingLandscape - onPause");
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        Log.v("hsc","FragmentScAdvancedSettingLandscape - onResume");
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
