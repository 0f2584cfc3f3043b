/*
 * Hosts fragments in one container view, sets up a toolbar with a custom title view, and manages a
 * loading view that can block back presses. onCreate must run first, because it sets the layout,
 * the fragment manager and the toolbar, and later calls depend on all three. Back presses from the
 * hardware key and from the toolbar icon both go through onBackPressed. It hides the keyboard and
 * stops if loading has disabled back. Otherwise it lets a BackHandler fragment decide whether one
 * back stack entry is popped. ActivityNavigator is a builder whose settings are applied to the
 * shared fragment manager in a single transaction by commit.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Simple name of the runtime class, so each subclass logs under its own name.
	 */
	public final String tag = getClass().getSimpleName();

	/**
	 * Assigned in onCreate; null before then, so getCurrentFragment and every navigator call need
	 * onCreate to have run.
	 */
	private FragmentManager fragmentManager;

	private Toolbar toolbar = null;
	private TextView titleView = null;
	/**
	 * False only while the loading view is shown with back disabled; onBackPressed then returns
	 * early.
	 */
	private boolean backEnabled = true;

	/**
	 * Used both for adding or replacing fragments and for finding the current fragment, so
	 * overriding it moves both together.
	 */
	protected int getContainerId() {
		return ResourceIds.main_container;
	}
    
    protected Fragment getCurrentFragment() {
		// Returns null when the container holds no fragment; onBackPressed then treats this like
		// any non-BackHandler case.
		return fragmentManager.findFragmentById(getContainerId());
	}
	
	protected int getLayoutId() {
		return R.layout.activity_base;
	}
	
	protected int getToolbarId() {
		return ResourceIds.main_bar;
	}
	
	protected int getToolbarTitleId() {
		return ResourceIds.main_bar_title;
	}
	
	protected int getLoadingId() {
		return ResourceIds.main_loading;
	}
	
	protected void hideKeyboardFromFocus() {
		hideKeyboard(getCurrentFocus());
	}
	
	protected void hideKeyboard(View v) {
		
		// Nothing has focus when getCurrentFocus() returns null, so hideKeyboardFromFocus is then
		// a no-op.
		if (v == null) return;
		
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    if (imm != null) {
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
	    }
	}
	
	/**
	 * Each call builds a fresh navigator, so setFragment, addToBackStack and commit must be
	 * chained on the same returned instance.
	 */
	public Navigator getNavigator() {
		return new ActivityNavigator();
	}
	
	public void setToolbarTitle(int id) {
		// Ignored until setupToolbar has found the title view.
		if (titleView != null) {
			titleView.setText(id);
		}
	}

	private void setupToolbar() {

		// The view with this id must be a Toolbar, and the title id must resolve to a TextView;
		// otherwise the cast or the setText below throws.
		toolbar = (Toolbar)findViewById(getToolbarId());
        setSupportActionBar(toolbar);

        titleView = (TextView)findViewById(getToolbarTitleId());
        // Copies the toolbar's own title into the custom view, because the built-in title display
        // is turned off below.
        titleView.setText(toolbar.getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // The bar starts hidden; BaseFragment.setBackArrow shows it again when a fragment
            // enables the back arrow.
            actionBar.hide();
        }
	}
	
	/**
	 * Visibility is changed only when it differs. Showing stores the caller's backEnabled, and
	 * hiding always restores it to true. Example: setLoading(true, false) makes back presses only
	 * hide the keyboard; a later setLoading(false, false) re-enables back anyway.
	 */
	protected void setLoading(boolean show, boolean backEnabled) {

		View loading = findViewById(getLoadingId());

		if (loading != null) {
			
			int visibility = loading.getVisibility();
			
			if (show) {
				if (visibility != View.VISIBLE) {
					loading.setVisibility(View.VISIBLE);
				}
				
				this.backEnabled = backEnabled;
			} else {
				if (visibility != View.GONE) {
					loading.setVisibility(View.GONE);
				}
				this.backEnabled = true;
			}
			
		} else {
			
			// A layout without the loading view fails here with the resource entry name in the
			// message, rather than silently doing nothing.
			String name = getResources().getResourceEntryName(getLoadingId());
			throw new NullPointerException("No get main activity loading view id: '" + name + "'!"); 
		}
	}
	
	@Override
	public void onBackPressed() {

		// The keyboard is hidden even when back is blocked by loading.
		hideKeyboardFromFocus();
		
		if (!backEnabled) {
			return;
		}
		
		final Fragment fragment = getCurrentFragment();
		
		// A fragment that handles back navigation decides whether its back stack gets popped.
		if (fragment instanceof BackHandler) {
			
			final BackHandler handler = (BackHandler) fragment;
			
			// When isHandled returns false, the fragment has consumed the press: nothing is popped
			// and the default behaviour does not run.
			if (handler.isHandled()) {
				try {
					getNavigator().pop();
				} catch (NavigationException e) {
					// An empty stack falls through to the framework's default back handling; any
					// other error code is dropped without action.
					if (e.matches(NavigationError.StackIsEmpty)) {
                        Log.d(tag, e.getMessage());
						super.onBackPressed();
					}
				}
			}
			
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupToolbar, which looks up the toolbar and title views
		// in it.
		setContentView(getLayoutId());
		fragmentManager = getSupportFragmentManager();
        setupToolbar();
	}

	/**
	 * Builder whose fields accumulate through the setters until commit. It reads the outer
	 * activity's fragmentManager and getContainerId.
	 */
	protected class ActivityNavigator implements Navigator {

		private Fragment fragment = null;
		/**
		 * Becomes the fragment's class simple name, so two instances of one class share the same
		 * transaction tag.
		 */
		private String tagName = "";
		
		/**
		 * While false, commit adds the fragment on top of what the container already holds instead
		 * of replacing it.
		 */
		private boolean useReplace = false;
		private boolean addToBackStackEnabled = false;
        private boolean clearStack = false;
        
        private String backStackName = null;

		private int animationType = 0;
		private int[] enterExitAnim = new int[2];
		private int[] popEnterExitAnim = new int[2];
		
		public ActivityNavigator() {
			
		}

        @Override
        public void pop() throws NavigationException {
        	
            // popBackStack on an empty stack does nothing. The count check turns that case into
            // StackIsEmpty so callers such as onBackPressed can fall back.
            final int stackSize = fragmentManager.getBackStackEntryCount();

            if (stackSize <= 0) {
                throw new NavigationException(NavigationError.StackIsEmpty);
            }

            // The pop is queued rather than run at once, so the current fragment changes only
            // after the fragment manager executes it.
            fragmentManager.popBackStack();
        }
		
		@Override
        public Navigator addToBackStack(String name) {
			// The name may be null; it becomes the back stack entry name that popTo matches
			// against, which is separate from the fragment tag.
			addToBackStackEnabled = true;
			backStackName = name;
            return this;
        }
		
        @Override
        public Navigator setFragment(Fragment fragment) {
        	
        	if (fragment != null) {
        		tagName = fragment.getClass().getSimpleName();
        	}
        	
        	this.fragment = fragment;
        	return this;
        }
        
        @Override
		public void popTo(String tag) throws NavigationException {

            // The tag here is a back stack entry name given to addToBackStack, not the fragment
            // tag from setFragment. The pop removes that entry together with everything above it.
            final int stackSize = fragmentManager.getBackStackEntryCount();

            if (stackSize <= 0) {
                throw new NavigationException(NavigationError.StackIsEmpty);
            }

			fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
        
        @Override
		public void commit() throws NavigationException {

			// The check runs before any transaction is started, so a missing fragment leaves the
			// fragment manager untouched.
			if (fragment == null) {
				throw new NavigationException(NavigationError.FragmentIsNull);
			}

			final FragmentTransaction transaction = fragmentManager.beginTransaction();

            // These pops are queued on the fragment manager ahead of this transaction's commit;
            // the entry count is read once, before the loop.
            if (clearStack) {
                final int stackSize = fragmentManager.getBackStackEntryCount();
                for (int i = 0; i < stackSize; i++) {
                    final int stackId = fragmentManager.getBackStackEntryAt(i).getId();
                    fragmentManager.popBackStack(stackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
			
			if (addToBackStackEnabled) {
				transaction.addToBackStack(backStackName);
			}
			
			// A value of 0 means no animation and 1 sets only the enter and exit pair. Any larger
			// value, such as 2, also sets the pop pair from popEnterExitAnim.
			if (animationType > 0) {
				if (animationType == 1) {
					transaction.setCustomAnimations(enterExitAnim[0], enterExitAnim[1]);
				} else {
					transaction.setCustomAnimations(enterExitAnim[0], enterExitAnim[1], 
						popEnterExitAnim[0], popEnterExitAnim[1]);
				}
			}
			
			// commit throws IllegalStateException after the activity's state has been saved; that
			// case is reported to callers as FragmentTransactionFailed.
			try {
				if (useReplace) {
					transaction.replace(getContainerId(), fragment, tagName);
					transaction.commit();
				} else {
					transaction.add(getContainerId(), fragment, tagName);
					transaction.commit();
				}
			} catch (IllegalStateException e) {
				throw new NavigationException(NavigationError.FragmentTransactionFailed);
			}
		}
	}
}
