package com.cylebex.utils;

/**
 * String searcher used when the native search is not available. It converts
 * the strings to char arrays and lets the given StringSearch do the search.
 *
 */
public class FallbackSearcher {
    /**
     *  Default constructor for FallbackSearcher, only used within this package.
     */
    FallbackSearcher() {
    }

    /**
     *  Search method that converts the strings to char arrays and searches
     * them with the given StringSearch.
     * @param src The source string in which pattern will be searched for.
     * @param offset The offset for the source string for where the searching will occur.
     * @param end The end place for the searching within source string.
     * @param pattern The pattern to be searched within source.
     * @param search A String searcher object that uses an algorithm to perform
     * a string search.
     * @return Index of the first occurance of pattern within source or -1 if
     * there is no such pattern.
     */
    protected int search(String src, int offset, int end, String pattern,
            StringSearch search) {
        // The given StringSearch does the actual search on char copies of both strings; offset and
        // end are passed through unchanged.
        return search.search(src.toCharArray(), offset, end, pattern.toCharArray());
    }

    /**
     * Converts a string to an array of characters.
     * @param text The source string that needs to be converted.
     * @return The character array of the provided string.
     */
    protected char[] toChars(String text) {
        // Returns a fresh char copy of the string, so changing the array does not affect the
        // string.
        return text.toCharArray();

    }
}
