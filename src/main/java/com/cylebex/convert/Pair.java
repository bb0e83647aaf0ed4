package com.cylebex.convert;

/**
 * Simple pair of two values
 */
public final class Pair {
    /**
     * Fields are public and mutable; HtmlTable reads both as strings.
     */
    public Object first;
    public Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

}
