/*
 * Maps Unicode platform encoding IDs 0 to 4 to EncodingType constants and keeps the owning
 * TrueTypeHandler in a final field. Any other ID returns null from get.
 */
package com.brinemex.xtremefontengine;

import java.util.HashMap;

import net.sf.retrotranslator.runtime.java.lang._Integer;

class UnicodeEncodingMap extends HashMap<Integer, EncodingType>
{

    final TrueTypeHandler handler;

    UnicodeEncodingMap(TrueTypeHandler owner)
    {
        super();
        handler = owner;
        put(_Integer.valueOf(0), EncodingType.Unicode_1_0);
        put(_Integer.valueOf(1), EncodingType.Unicode_1_1);
        put(_Integer.valueOf(2), EncodingType.Unicode_ISO_10646_1993);
        put(_Integer.valueOf(3), EncodingType.Unicode_2_0_BMPonly);
        put(_Integer.valueOf(4), EncodingType.Unicode_2_0_Full);
    }
}
