/*
 * Lists the ways a navigation step can fail, each with a number and a readable description that
 * callers can log or show.
 */
package app.navigation;

/**
 * Why a navigation step failed; each error has its own code.
 */
public enum NavigationError {
	StackIsEmpty(1, "The back stack is empty"),
	FragmentIsNull(2, "No fragment to show"),
	FragmentTransactionFailed(3, "The fragment transaction failed"),
	ActivityIsNull(4, "The fragment has no activity"),
	ActivityIsIllegal(5, "The fragment's activity is not a BaseActivity"),
	ActionBarIsNull(6, "The activity has no action bar"),
	/**
	 * Unknown takes code 0, so the specific failures are numbered 1 to 6.
	 */
	Unknown(0, "Unknown error");

	private final int code;
	private final String description;

	NavigationError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
