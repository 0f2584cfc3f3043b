/*
 * Builder-style fragment navigation: setFragment and addToBackStack configure a transaction,
 * commit applies it, and pop and popTo unwind the back stack.
 */
package app.navigation;

import androidx.fragment.app.Fragment;

public interface Navigator {

	public void pop() throws NavigationException;

	public Navigator addToBackStack(String name);

	public Navigator setFragment(Fragment fragment);

	public void popTo(String tag) throws NavigationException;

	public void commit() throws NavigationException;
}
