/*
 * Models the four font kinds as fixed instances of an enum-like class built on a library Enum_
 * base. Each is made once with a name and an ordinal from 0 to 3, and all are kept in a private
 * array in ordinal order for values().
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.util._Arrays;

/**
Represents the type of font.
 */
public final class FontType extends net.sf.retrotranslator.runtime.java.lang.Enum_<com.brinemex.xtremefontengine.FontType> {

    /**
    TrueType
     */
    public static final FontType TrueType = new FontType("TrueType", 0);
    /**
    TrueType Collections
     */
    public static final FontType TrueTypeCollection = new FontType(FontPropertyInfo.decodeString(""), 1);
    /**
    PostScript Type1
     */
    public static final FontType Type1 = new FontType("Type1", 2);
    /**
    PostScript Type2 (CFF)
     */
    public static final FontType CFF = new FontType(_Arrays.g(""), 3);

    // All constants in ordinal order
    private static final FontType[] VALUES = new FontType[]{TrueType, TrueTypeCollection, Type1, CFF};

    private FontType(String s, int i) {
        super(s, i);
    }

    /**
     * Hands out a clone, so a caller that edits the returned array cannot change the shared order.
     */
    public static FontType[] values() throws CloneNotSupportedException {
        return (FontType[]) VALUES.clone();
    }

    public static FontType valueOf(String name) {
        return (FontType) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(FontType.class, name);
    }
}
