package com.cylebex.utils;

import java.util.ArrayList;

/**
 * Collects strings, starting from a first one, into a string array.
 *
 */
public final class StringListBuilder {
	/** Local storage of arguments. */
    private ArrayList parts = new ArrayList();

    private StringListBuilder(String first) {
        // The first element may be null and is still stored.
        parts.add(first);
    }

    public static StringListBuilder of(String first) {
        return new StringListBuilder(first);
    }

    public final StringListBuilder add(String part) {
        parts.add(part);
        return this;
    }

    public final String[] toArray() {
        String result[] = new String[parts.size()];
        // Returns a new array each call, in insertion order.
        parts.toArray(result);
        return result;
    }

}
