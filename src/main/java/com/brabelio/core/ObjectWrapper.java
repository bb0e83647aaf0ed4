/*
 * Mutable box whose public value field callers may read and replace.
 */
package com.brabelio.core;

public final class ObjectWrapper {

    public Object value;

    public ObjectWrapper(Object value) {
        this.value = value;
    }
}
