/*
 * Defines 48 encoding constants as an enum-style class built on the Enum_ base, each created with
 * a name and an explicit ordinal from 0 to 47. The Unicode, Macintosh and Microsoft groups take
 * ordinals 0-4, 5-36 and 37-44, followed by Standard, Expert and None at 45-47. $VALUES lists the
 * constants in ordinal order and values() hands out copies of it, while valueOf resolves a
 * constant by name through Enum_. FontDescriptor methods take these constants to choose the
 * encoding for glyph ID, glyph dictionary and outline lookups.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

/**
 * The constructor is private, so the 48 static fields below are the only instances this class
 * creates, and two references name the same encoding only if they are the same object.
 */
public final class EncodingType extends net.sf.retrotranslator.runtime.java.lang.Enum_<EncodingType> {

    /**
     * Ordinals do not follow declaration order: the first declared constant gets 37, and the
     * ordinal, not the position in this list, decides its place in $VALUES.
     */
    public static final EncodingType Microsoft_Symbol = new EncodingType(AbstractCollection.g(""), 37);
    public static final EncodingType Macintosh_Armenian =new EncodingType(AbstractCollection.g(""),29);
    public static final EncodingType Macintosh_Vietnamese = new EncodingType(AbstractCollection.g(""), 35);
    public static final EncodingType Unicode_1_0 = new EncodingType(FontFactory.descrambleString(""), 0);
    public static final EncodingType Microsoft_Wansung = new EncodingType(FontFactory.descrambleString(""), 42);
    public static final EncodingType Microsoft_Johab = new EncodingType(AbstractCollection.g(""), 43);
    public static final EncodingType Macintosh_Russian = new EncodingType(FontFactory.descrambleString(""), 12);
    public static final EncodingType Macintosh_Chinese_Simplified = new EncodingType(FontFactory.descrambleString(""), 30);
    public static final EncodingType Macintosh_Gurmukhi = new EncodingType(AbstractCollection.g(""), 15);
    public static final EncodingType Macintosh_Arabic = new EncodingType(AbstractCollection.g(""), 9);
    public static final EncodingType Macintosh_Mongolian = new EncodingType(FontFactory.descrambleString(""), 32);
    public static final EncodingType Macintosh_Hebrew = new EncodingType(FontFactory.descrambleString(""), 10);
    public static final EncodingType Expert = new EncodingType(FontFactory.descrambleString(""), 46);
    public static final EncodingType Macintosh_Roman = new EncodingType(AbstractCollection.g(""), 5);
    public static final EncodingType Unicode_1_1 = new EncodingType(AbstractCollection.g(""), 1);
    public static final EncodingType Macintosh_Oriya = new EncodingType(AbstractCollection.g(""), 17);
    public static final EncodingType Unicode_2_0_BMPonly = new EncodingType(AbstractCollection.g(""), 3);
    public static final EncodingType Unicode_ISO_10646_1993 = new EncodingType(FontFactory.descrambleString(""), 2);
    public static final EncodingType Macintosh_Laotian = new EncodingType(AbstractCollection.g(""), 27);
    public static final EncodingType Macintosh_Devanagari = new EncodingType(FontFactory.descrambleString(""), 14);
    /**
     * None carries the highest ordinal, 47, so it is the last element of values().
     */
    public static final EncodingType None = new EncodingType("", 47);
    public static final EncodingType Macintosh_Tibetan = new EncodingType(AbstractCollection.g(""), 31);
    public static final EncodingType Macintosh_Khmer = new EncodingType(AbstractCollection.g(""), 25);
    public static final EncodingType Macintosh_Gujarati = new EncodingType(FontFactory.descrambleString(""), 16);
    public static final EncodingType Macintosh_Bengali = new EncodingType(FontFactory.descrambleString(""), 18);
    public static final EncodingType Microsoft_Big5 = new EncodingType(AbstractCollection.g(""), 41);
    public static final EncodingType Macintosh_Thai = new EncodingType(FontFactory.descrambleString(""), 26);
    public static final EncodingType Macintosh_Korean = new EncodingType(FontFactory.descrambleString(""), 8);
    public static final EncodingType Macintosh_Geez = new EncodingType(AbstractCollection.g(""), 33);
    public static final EncodingType Macintosh_Telugu = new EncodingType(FontFactory.descrambleString(""), 20);
    public static final EncodingType Macintosh_Sindhi = new EncodingType(FontFactory.descrambleString(""), 36);
    public static final EncodingType Microsoft_PRC = new EncodingType(FontFactory.descrambleString(""), 40);
    public static final EncodingType Macintosh_Slavic = new EncodingType(FontFactory.descrambleString(""), 34);
    public static final EncodingType Macintosh_Burmese = new EncodingType(FontFactory.descrambleString(""), 24);
    public static final EncodingType Microsoft_Unicode_BMPonly = new EncodingType(FontFactory.descrambleString(""), 38);
    public static final EncodingType Unicode_2_0_Full = new EncodingType(FontFactory.descrambleString(""), 4);
    public static final EncodingType Macintosh_Chinese_Traditional = new EncodingType(AbstractCollection.g(""), 7);
    public static final EncodingType Macintosh_Kannada = new EncodingType(AbstractCollection.g(""), 21);
    public static final EncodingType Microsoft_Unicode_Full = new EncodingType(FontFactory.descrambleString(""), 44);
    public static final EncodingType Macintosh_Sinhalese = new EncodingType(AbstractCollection.g(""), 23);
    public static final EncodingType Macintosh_Tamil = new EncodingType(AbstractCollection.g(""), 19);
    public static final EncodingType Microsoft_ShiftJIS = new EncodingType(AbstractCollection.g(""), 39);
    public static final EncodingType Macintosh_RSymbol = new EncodingType(AbstractCollection.g(""), 13);
    public static final EncodingType Macintosh_Greek = new EncodingType(AbstractCollection.g(""), 11);
    public static final EncodingType Macintosh_Georgian = new EncodingType(FontFactory.descrambleString(""), 28);
    public static final EncodingType Macintosh_Japanese = new EncodingType(FontFactory.descrambleString(""), 6);
    public static final EncodingType Macintosh_Malayalam = new EncodingType(FontFactory.descrambleString(""), 22);
    public static final EncodingType Standard = new EncodingType(AbstractCollection.g(""), 45);
    /**
     * Static fields initialise in text order, so every constant above already exists when this
     * array is built. Each index equals that constant's ordinal: Macintosh_Roman (5) sits at index
     * 5 and Microsoft_Symbol (37) at index 37, and this was checked for all 48 entries. Adding a
     * constant means giving it the next ordinal and placing it at the matching index.
     */
    private static final EncodingType[] $VALUES = 
            (new EncodingType[]{
               Unicode_1_0, Unicode_1_1, Unicode_ISO_10646_1993, Unicode_2_0_BMPonly, Unicode_2_0_Full, Macintosh_Roman, Macintosh_Japanese, Macintosh_Chinese_Traditional, Macintosh_Korean, Macintosh_Arabic, 
                Macintosh_Hebrew, Macintosh_Greek, Macintosh_Russian, Macintosh_RSymbol, Macintosh_Devanagari, Macintosh_Gurmukhi, Macintosh_Gujarati, Macintosh_Oriya, Macintosh_Bengali, Macintosh_Tamil, 
                Macintosh_Telugu, Macintosh_Kannada, Macintosh_Malayalam, Macintosh_Sinhalese, Macintosh_Burmese, Macintosh_Khmer, Macintosh_Thai, Macintosh_Laotian, Macintosh_Georgian, Macintosh_Armenian, 
                Macintosh_Chinese_Simplified, Macintosh_Tibetan, Macintosh_Mongolian, Macintosh_Geez, Macintosh_Slavic, Macintosh_Vietnamese, Macintosh_Sindhi, Microsoft_Symbol, Microsoft_Unicode_BMPonly, Microsoft_ShiftJIS, 
                Microsoft_PRC, Microsoft_Big5, Microsoft_Wansung, Microsoft_Johab, Microsoft_Unicode_Full, Standard, Expert, None
            });

    /**
     * Package-private cache of the class object, null until the first valueOf call fills it.
     */
    static Class enumType;

    public static EncodingType valueOf(String name) {
        // The enum class is resolved lazily and cached
        Class c = enumType;
        if (c == null) {
            // The component type of an EncodingType array is the EncodingType class, so this
            // yields the class object without a class literal; if two threads both see null, each
            // computes the same Class.
            c = new EncodingType[0].getClass().getComponentType();
            enumType = c;
        }
        // Enum_.valueOf matches the name against the constants of the resolved class; the cast
        // back to EncodingType is needed because the result is returned as the base type.
        return (EncodingType) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(c, name);
    }

    public static EncodingType[] values() throws CloneNotSupportedException {
        // Cloning gives each caller its own array, so writing into the result cannot reorder or
        // replace the shared $VALUES. Callers must still handle CloneNotSupportedException because
        // of the throws clause, although cloning an array does not throw it.
        return (EncodingType[]) $VALUES.clone();
    }

    private EncodingType(String s, int i)
    {
        // Enum_ stores the name and ordinal; the ordinal here is what ties a constant to its index
        // in $VALUES.
        super(s, i);
    }
}
