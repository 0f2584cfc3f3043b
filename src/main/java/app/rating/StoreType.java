/*
 * Store for the rating link; RateDialogFactory sends any value other than GOOGLEPLAY to Amazon.
 */
package app.rating;

public enum StoreType {
    GOOGLEPLAY,
    AMAZON;
}
