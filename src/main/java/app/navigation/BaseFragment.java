/*
 * Base for fragments hosted by BaseActivity. It inflates getLayoutId, and once the activity exists
 * it configures the host's action bar and options menu from overridable hooks. Loading and
 * keyboard requests are forwarded to the host, and the calls become silent no-ops when the host is
 * not a BaseActivity. isHandled hides the loading view and returns true, so a back press on the
 * host pops one back stack entry. The navigator is fetched from the host once and reused for the
 * fragment's lifetime.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements BackHandler {

	public final String tag = getClass().getSimpleName();

	private Navigator activityNavigator = null;
	
	/**
	 * Passed to setHomeUpState in onActivityCreated.
	 */
	public boolean shouldShowUpButton() {
		return false;
	}
	
	/**
	 * Passed to setBackArrow in onActivityCreated.
	 */
	public boolean isBackArrowEnabled() {
		return false;
	}
	
	/**
	 * Acts as a veto: when false, the bar is hidden, home-up is off and no options menu is
	 * enabled, whatever the other hooks return.
	 */
	public boolean allowsHomeUp() {
		return true;
	}
	
	/**
	 * 0 means no menu; onActivityCreated then disables options menu handling.
	 */
	public int getMenuResId() {
		return 0;
	}

	/**
	 * Inflated by onCreateView without attaching it to the container.
	 */
	public abstract int getLayoutId();
	/**
	 * String resource shown in both the action bar and the host's custom title view when the back
	 * arrow is enabled.
	 */
	public abstract int getTitleResId();
	
	/**
	 * Caches the navigator after the first success, so builder state persists across calls. Throws
	 * ActivityIsNull or ActivityIsIllegal when getActivity() is unusable.
	 */
	protected Navigator getNavigator() throws NavigationException {
		
		if (activityNavigator == null) {
			
			if (getActivity() == null) {
				throw new NavigationException(NavigationError.ActivityIsNull);
			}
			
			if (!(getActivity() instanceof BaseActivity)) {
				throw new NavigationException(NavigationError.ActivityIsIllegal);
			}
			
			BaseActivity base = (BaseActivity) getActivity();
			
			activityNavigator = base.getNavigator();
		}
		
		return activityNavigator;
	}
	
	protected void hideActivityKeyboard() {
		// Silently does nothing when the fragment is detached or hosted elsewhere.
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity)getActivity()).hideKeyboardFromFocus();
		}
	}
	
	protected void setHomeUpState(boolean enable) throws NavigationException {
		
		if (getActivity() == null) {
			throw new NavigationException(
				NavigationError.ActivityIsNull);
		}
		
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		
		if (actionBar == null) {
			throw new NavigationException(
				NavigationError.ActionBarIsNull);
		}

		// Both home-display flags are set together, and they are enabled only when the caller asks
		// and allowsHomeUp agrees.
		if (enable && allowsHomeUp()) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

		} else {

			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}
	
	protected void showLoading(boolean show) {
		// Always leaves back enabled, so a loading view shown through here never blocks back
		// presses.
		setLoadingState(show, true);
	}
	
	protected void setLoadingState(boolean show, boolean backEnabled) {
		
		try {
			if (getActivity() != null && getActivity() instanceof BaseActivity) {
				((BaseActivity)getActivity()).setLoading(show, backEnabled);
			}
		} catch (Exception e) {
			// Any failure, including the NullPointerException from a layout without a loading
			// view, is printed and never reaches the caller.
			e.printStackTrace();
		}
	}
	
	protected void setBackArrow(boolean enable) throws NavigationException {
		
		if (getActivity() == null) {
			throw new NavigationException(
				NavigationError.ActivityIsNull);
		}
		
		if (!(getActivity() instanceof BaseActivity)) {
			throw new NavigationException(NavigationError.ActivityIsIllegal);
		}
		
		BaseActivity activity = (BaseActivity) getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		
		if (actionBar == null) {
			throw new NavigationException(
				NavigationError.ActionBarIsNull);
		}
		
		// Showing the bar also refreshes its title, so switching fragments updates the title
		// shown.
		if (allowsHomeUp() && enable) {
			actionBar.show();
			
			actionBar.setTitle(getTitleResId());
			
			// Also written to the custom title view, because BaseActivity turns off the action
			// bar's own title display.
			activity.setToolbarTitle(getTitleResId());
			
		} else {
			
			actionBar.hide();
		}
	}
	
	/**
	 * Hides the keyboard and loading view, then pops one entry. On an empty stack it calls the
	 * activity's onBackPressed. For a BaseFragment that path runs isHandled, the pop again throws
	 * StackIsEmpty, and the framework default runs.
	 */
	protected void popBackStack()  {
        hideActivityKeyboard();
		showLoading(false);
        try {
            getNavigator().pop();
        } catch (NavigationException e) {
            Log.d(tag, e.getMessage());
            // A failure from getNavigator, such as ActivityIsNull, is only logged, because it does
            // not match StackIsEmpty.
            if (e.matches(NavigationError.StackIsEmpty) && getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The menu does not depend on the action bar, so it is enabled before the bar is set up.
		setHasOptionsMenu(getMenuResId() != 0);

        // If setBackArrow throws, the exception skips setHomeUpState as well.
        try {
            setBackArrow(isBackArrowEnabled());
            setHomeUpState(shouldShowUpButton());

        } catch (NavigationException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setHasOptionsMenu(boolean hasMenu) {
		// Every caller, subclasses included, gets a menu only when allowsHomeUp is also true.
		super.setHasOptionsMenu(hasMenu && allowsHomeUp());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes items already in the menu, including any added by the activity or other
		// fragments, so only this fragment's items remain.
		menu.clear();
		
		if (getMenuResId() != 0) {
			inflater.inflate(getMenuResId(), menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(getLayoutId(), container, false);
	}
	
	@Override
	public boolean isHandled() {

		// Always returns true after hiding the loading view, so the host always attempts a pop.
		showLoading(false);
		
		return true;
	}
}
