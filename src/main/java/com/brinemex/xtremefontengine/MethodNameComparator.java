/*
 * Orders reflected Method objects alphabetically by name, ignoring leading and trailing spaces.
 */
package com.brinemex.xtremefontengine;

import java.lang.reflect.Method;
import java.util.Comparator;

class MethodNameComparator
    implements Comparator<Object>
{

    final TrueTypeHandler handler;

    MethodNameComparator(TrueTypeHandler owner)
    {
        super();
        handler = owner;
    }

    public int compare(Object first, Object second)
    {
        // Both arguments are cast to Method, so any other object throws ClassCastException;
        // String.compareTo makes the order case-sensitive, with upper case before lower case.
        return ((Method)first).getName().trim().compareTo(((Method)second).getName().trim());
    }
}
