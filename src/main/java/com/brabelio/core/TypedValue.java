/*
 * Pairs a ValueTag number with a value that can be printed as text and cloned.
 */
package com.brabelio.core;

final class TypedValue implements java.lang.Cloneable {

    public int tag;
    public Object value;

    TypedValue() {
        // do nothing
    }

    @Override
    public TypedValue clone() {
        TypedValue cloned;
        try {
            cloned = (TypedValue) super.clone();
        } catch (CloneNotSupportedException e) {
            cloned = new TypedValue();
        }
        cloned.tag = this.tag;

        // Byte arrays are mutable, so they are copied for the clone. An INTL Integer is immutable,
        // and values under any other tag remain the reference that super.clone already copied.
        if (this.tag == ValueTag.IDENL.getValue() || this.tag == ValueTag.STRINGL.getValue()) {
            cloned.value = ((byte[]) this.value).clone();
        } else if (this.tag == ValueTag.INTL.getValue()) {
            assert this.value instanceof Integer;
            cloned.value = this.value;
        }

        return cloned;
    }

    @Override
    public String toString() {
        // Byte arrays are printed by decoding them in the default charset.
        return this.value instanceof byte[] ? new String((byte[]) value) : this.value.toString();
    }
}
