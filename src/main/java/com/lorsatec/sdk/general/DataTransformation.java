/*
 * Converts in both directions between a list position and an entry of a string array. One
 * direction reads the entry at a shifted index, with a fallback. The other searches for the entry
 * whose trimmed text parses to a given number.
 */
package com.lorsatec.sdk.general;

/**
 * Maps between a spinner position and the numeric value that a string-array resource holds for it.
 */
public class DataTransformation {

    /**
     * The entry at index + offset; out of range, the entry at defaultIndex.
     */
    public static String getResourceDataFromIndex(String[] resource, int index, int defaultIndex, int offset) {
        int i = index + offset;
        // For example, index 2 with offset -1 reads entry 1, while index 0 with offset -1 gives -1
        // and falls back. defaultIndex must itself be a valid index.
        return (i >= 0 && i < resource.length) ? resource[i] : resource[defaultIndex];
    }

    /**
     * The position of the entry whose number equals value, or 0 when none does.
     */
    public static int getIndexFromResource(String[] resource, int value) {
        for (int i = 0; resource != null && i < resource.length; i++) {
            try {
                if (Integer.parseInt(resource[i].trim()) == value) {
                    return i;
                }
            } catch (NumberFormatException e) {
                // not a number: no match
            }
        }
        return 0;
    }
}
