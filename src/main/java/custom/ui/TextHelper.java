/*
 * Returns the text unchanged, or an empty string for null, so the result is never null.
 */
package custom.ui;

/**
 * Text for dialog buttons and labels.
 */
public final class TextHelper {

	private TextHelper() {
	}

	/**
	 * The text as given, its styling kept; a missing text becomes empty.
	 */
	public static CharSequence format(CharSequence text) {
		return text == null ? "" : text;
	}
}
