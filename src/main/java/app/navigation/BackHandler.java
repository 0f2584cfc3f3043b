/*
 * Fragment hook that BaseActivity consults on back press; it pops the back stack only when
 * isHandled returns true.
 */
package app.navigation;

public interface BackHandler {
	public boolean isHandled();
}
