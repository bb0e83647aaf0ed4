/*
 * Holds a tag and a value; clone builds a new instance directly, so the copy shares the same value
 * object as the original.
 */
package com.brabelio.core;

final class ValueCopy {

    public int tag;
    public Object value;

    ValueCopy() {
        // do nothing
    }

    @Override
    public Object clone() {
        ValueCopy cloned = this;
        ValueCopy clone = new ValueCopy();
        clone.tag = cloned.tag;
        clone.value = cloned.value;
        return clone;
    }
}
