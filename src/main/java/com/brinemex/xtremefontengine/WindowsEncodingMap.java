/*
 * Maps Windows platform encoding IDs to EncodingType constants and keeps the owning
 * TrueTypeHandler in a final field.
 */
package com.brinemex.xtremefontengine;

import java.util.HashMap;

import net.sf.retrotranslator.runtime.java.lang._Integer;

class WindowsEncodingMap extends HashMap<Integer, EncodingType>
{

    final TrueTypeHandler handler;

    WindowsEncodingMap(TrueTypeHandler owner)
    {
        super();
        handler = owner;
        put(_Integer.valueOf(0), EncodingType.Microsoft_Symbol);
        put(_Integer.valueOf(1), EncodingType.Microsoft_Unicode_BMPonly);
        put(_Integer.valueOf(2), EncodingType.Microsoft_ShiftJIS);
        put(_Integer.valueOf(3), EncodingType.Microsoft_PRC);
        put(_Integer.valueOf(4), EncodingType.Microsoft_Big5);
        put(_Integer.valueOf(5), EncodingType.Microsoft_Wansung);
        put(_Integer.valueOf(6), EncodingType.Microsoft_Johab);
        // IDs 7 to 9 are skipped, so get returns null for them, as for any other key not put here.
        put(_Integer.valueOf(10), EncodingType.Microsoft_Unicode_Full);
    }
}
