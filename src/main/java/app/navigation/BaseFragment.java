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

/**
 * Base screen that links into BaseActivity for navigation, the toolbar, the menu and the loading
 * view.
 */
public abstract class BaseFragment extends Fragment implements BackHandler {

	public final String tag = getClass().getSimpleName();

	private Navigator activityNavigator = null;
	
	public boolean shouldShowUpButton() {
		return false;
	}
	
	public boolean isBackArrowEnabled() {
		return false;
	}
	
	public boolean allowsHomeUp() {
		return true;
	}
	
	public int getMenuResId() {
		return 0;
	}

	public abstract int getLayoutId();
	public abstract int getTitleResId();
	
	/**
	 * Caches the navigator after the first success, so builder state persists across calls. Throws
	 * ActivityIsNull or ActivityIsIllegal when i() is unusable.
	 */
	protected Navigator getNavigator() throws NavigationException {
		
		if (activityNavigator == null) {
			
			if (i() == null) {
				throw new NavigationException(NavigationError.ActivityIsNull);
			}
			
			if (!(i() instanceof BaseActivity)) {
				throw new NavigationException(NavigationError.ActivityIsIllegal);
			}
			
			BaseActivity base = (BaseActivity) i();
			
			activityNavigator = base.getNavigator();
		}
		
		return activityNavigator;
	}
	
	protected void hideActivityKeyboard() {
		if (i() != null && i() instanceof BaseActivity) {
			((BaseActivity)i()).hideKeyboardFromFocus();
		}
	}
	
	protected void setHomeUpState(boolean enable) throws NavigationException {
		
		if (i() == null) {
			throw new NavigationException(
				NavigationError.ActivityIsNull);
		}
		
		AppCompatActivity activity = (AppCompatActivity) i();
		ActionBar actionBar = activity.H();
		
		if (actionBar == null) {
			throw new NavigationException(
				NavigationError.ActionBarIsNull);
		}

		// allowsHomeUp returning false forces the up state off whatever enable is.
		if (enable && allowsHomeUp()) {
			actionBar.u(true);
			actionBar.t(true);

		} else {

			actionBar.u(false);
			actionBar.t(false);
		}
	}
	
	protected void showLoading(boolean show) {
		setLoadingState(show, true);
	}
	
	protected void setLoadingState(boolean show, boolean backEnabled) {
		
		try {
			// Exceptions from setLoading, such as a missing loading view, are printed and not
			// rethrown.
			if (i() != null && i() instanceof BaseActivity) {
				((BaseActivity)i()).setLoading(show, backEnabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setBackArrow(boolean enable) throws NavigationException {
		
		if (i() == null) {
			throw new NavigationException(
				NavigationError.ActivityIsNull);
		}
		
		// Only a null host is rejected; the host must be a BaseActivity for this cast.
		BaseActivity activity = (BaseActivity) i();
		ActionBar actionBar = activity.H();
		
		if (actionBar == null) {
			throw new NavigationException(
				NavigationError.ActionBarIsNull);
		}
		
		if (allowsHomeUp() && enable) {
			actionBar.A();
			
			actionBar.y(getTitleResId());
			
			activity.setToolbarTitle(getTitleResId());
			
		} else {
			
			actionBar.l();
		}
	}
	
	protected void popBackStack()  {
        hideActivityKeyboard();
		// The loading view is hidden before popping, which also re-enables back.
		showLoading(false);
        try {
            getNavigator().pop();
        } catch (NavigationException e) {
            Log.d(tag, e.getMessage());
            // On an empty stack, the press is handed to the host's own back handling.
            if (e.matches(NavigationError.StackIsEmpty) && i() != null) {
                i().onBackPressed();
            }
        }
    }
	
	@Override
	public void Z(Bundle savedInstanceState) {
		super.Z(savedInstanceState);

        try {
            setBackArrow(isBackArrowEnabled());
            setHomeUpState(shouldShowUpButton());

			n1(getMenuResId() != 0);

        } catch (NavigationException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void c0(Context context) {
		super.c0(context);
	}
	
	@Override
	public void f0(Bundle savedInstanceState) {
		super.f0(savedInstanceState);
	}
	
	@Override
	public void n1(boolean hasMenu) {
		// The menu is enabled only when allowsHomeUp also allows it.
		super.n1(hasMenu && allowsHomeUp());
	}
	
	@Override
	public void i0(Menu menu, MenuInflater inflater) {

		// Cleared first so items from earlier inflations do not pile up. A menu id of 0 leaves the
		// menu empty.
		menu.clear();
		
		if (getMenuResId() != 0) {
			inflater.inflate(getMenuResId(), menu);
		}

		super.i0(menu, inflater);
	}

	@Override
	public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false, so the returned view is not added to container here.
		return inflater.inflate(getLayoutId(), container, false);
	}
	
	@Override
	public boolean isHandled() {

		// Always hides the loading view and returns true, so back always pops for these fragments.
		showLoading(false);
		
		return true;
	}
}
