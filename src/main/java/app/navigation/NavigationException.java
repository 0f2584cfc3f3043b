/*
 * Carries a NavigationError. matches compares numeric codes, not constants, and getMessage
 * prefixes the error's description.
 */
package app.navigation;

public class NavigationException extends Exception {
	
	private NavigationError error;
	
	public NavigationException(NavigationError error) {
		super(error.getDescription());
		this.error = error;
	}
	
	public boolean matches(NavigationError anotherError) {
		return anotherError.getCode() == error.getCode();
	}
	
	@Override
	public String getMessage() {
		return "Exception: " + error.getDescription();
	}
}
