/*
 * Builds, once when the class is initialized, a table from the ordinal of each AFMFontLoader.Token
 * constant to a fixed case number from 1 to 65. Code can then branch on
 * ordinalMap[token.ordinal()] instead of on the ordinal itself. The numbers come only from the
 * assignments below, not from the order in which the enum declares its constants. Any constant not
 * assigned here reads as 0, the default for an int array.
 */
package com.brinemex.xtremefontengine;

class AFMTokenCases {
    /**
     * Indexed by Token ordinal. Each slot holds that token's case number, or 0 when the token has
     * none, so a lookup never needs a bounds or null check beyond the ordinal itself.
     */
    static final int[] ordinalMap;

    static {
        // Sized from values() so every ordinal of the loaded enum is a valid index. If Token has
        // more constants than the 65 listed, the extra slots stay 0 rather than overflowing the
        // array.
        ordinalMap = new int[AFMFontLoader.Token.values().length];
        // Each assignment has its own try. If a named constant does not exist in the Token class
        // loaded at run time, the field access throws NoSuchFieldError, and only that one entry is
        // skipped. The other entries are still filled, and class initialization does not fail.
        try {
            // Worked case: whatever position FontName has in the enum,
            // ordinalMap[FontName.ordinal()] ends up as 1.
            ordinalMap[AFMFontLoader.Token.FontName.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.FullName.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            // NULL is an ordinary constant of Token here. It gets case number 3 like any other,
            // and it is distinct from a Java null reference.
            ordinalMap[AFMFontLoader.Token.NULL.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.FamilyName.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.Weight.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.FontBBox.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.Version.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.Notice.ordinal()] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.EncodingScheme.ordinal()] = 9;
        } catch (NoSuchFieldError e9) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.MappingScheme.ordinal()] = 10;
        } catch (NoSuchFieldError e10) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.StdHW.ordinal()] = 11;
        } catch (NoSuchFieldError e11) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.StdVW.ordinal()] = 12;
        } catch (NoSuchFieldError e12) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.BlendAxisType.ordinal()] = 13;
        } catch (NoSuchFieldError e13) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.BlendDesignPositions.ordinal()] = 14;
        } catch (NoSuchFieldError e14) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.BlendDesignMap.ordinal()] = 15;
        } catch (NoSuchFieldError e15) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.WeightVector.ordinal()] = 16;
        } catch (NoSuchFieldError e16) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.EscChar.ordinal()] = 17;
        } catch (NoSuchFieldError e17) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.CharacterSet.ordinal()] = 18;
        } catch (NoSuchFieldError e18) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.Characters.ordinal()] = 19;
        } catch (NoSuchFieldError e19) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.IsBaseFont.ordinal()] = 20;
        } catch (NoSuchFieldError e20) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.VVector.ordinal()] = 21;
        } catch (NoSuchFieldError e21) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.IsFixedV.ordinal()] = 22;
        } catch (NoSuchFieldError e22) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.CapHeight.ordinal()] = 23;
        } catch (NoSuchFieldError e23) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.XHeight.ordinal()] = 24;
        } catch (NoSuchFieldError e24) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.Ascender.ordinal()] = 25;
        } catch (NoSuchFieldError e25) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.Descender.ordinal()] = 26;
        } catch (NoSuchFieldError e26) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.UnderlinePosition.ordinal()] = 27;
        } catch (NoSuchFieldError e27) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.UnderlineThickness.ordinal()] = 28;
        } catch (NoSuchFieldError e28) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.ItalicAngle.ordinal()] = 29;
        } catch (NoSuchFieldError e29) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.CharWidth.ordinal()] = 30;
        } catch (NoSuchFieldError e30) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.IsFixedPitch.ordinal()] = 31;
        } catch (NoSuchFieldError e31) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.StartDirection.ordinal()] = 32;
        } catch (NoSuchFieldError e32) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.StartCharMetrics.ordinal()] = 33;
        } catch (NoSuchFieldError e33) {
        }
        // Numbers keep rising by one in the order listed, and no two tokens share one. A looked-up
        // case number therefore identifies exactly one token.
        try {
            ordinalMap[AFMFontLoader.Token.C.ordinal()] = 34;
        } catch (NoSuchFieldError e34) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.CH.ordinal()] = 35;
        } catch (NoSuchFieldError e35) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.WX.ordinal()] = 36;
        } catch (NoSuchFieldError e36) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.W0X.ordinal()] = 37;
        } catch (NoSuchFieldError e37) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.W1X.ordinal()] = 38;
        } catch (NoSuchFieldError e38) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.WY.ordinal()] = 39;
        } catch (NoSuchFieldError e39) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.W0Y.ordinal()] = 40;
        } catch (NoSuchFieldError e40) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.W1Y.ordinal()] = 41;
        } catch (NoSuchFieldError e41) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.W.ordinal()] = 42;
        } catch (NoSuchFieldError e42) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.W0.ordinal()] = 43;
        } catch (NoSuchFieldError e43) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.W1.ordinal()] = 44;
        } catch (NoSuchFieldError e44) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.VV.ordinal()] = 45;
        } catch (NoSuchFieldError e45) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.N.ordinal()] = 46;
        } catch (NoSuchFieldError e46) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.B.ordinal()] = 47;
        } catch (NoSuchFieldError e47) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.L.ordinal()] = 48;
        } catch (NoSuchFieldError e48) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.EndCharMetrics.ordinal()] = 49;
        } catch (NoSuchFieldError e49) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.StartTrackKern.ordinal()] = 50;
        } catch (NoSuchFieldError e50) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.TrackKern.ordinal()] = 51;
        } catch (NoSuchFieldError e51) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.EndTrackKern.ordinal()] = 52;
        } catch (NoSuchFieldError e52) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.StartKernPairs.ordinal()] = 53;
        } catch (NoSuchFieldError e53) {
        }
        // StartKernPairs, StartKernPairs0 and StartKernPairs1 receive separate numbers (53, 54,
        // 55), so branches on the table can treat the three forms differently.
        try {
            ordinalMap[AFMFontLoader.Token.StartKernPairs0.ordinal()] = 54;
        } catch (NoSuchFieldError e54) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.StartKernPairs1.ordinal()] = 55;
        } catch (NoSuchFieldError e55) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.KP.ordinal()] = 56;
        } catch (NoSuchFieldError e56) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.KPH.ordinal()] = 57;
        } catch (NoSuchFieldError e57) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.KPX.ordinal()] = 58;
        } catch (NoSuchFieldError e58) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.KPY.ordinal()] = 59;
        } catch (NoSuchFieldError e59) {
        }
        // EndKernData gets 60 and EndKernPairs 61 because of their place in this list. The enum's
        // own order plays no part.
        try {
            ordinalMap[AFMFontLoader.Token.EndKernData.ordinal()] = 60;
        } catch (NoSuchFieldError e60) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.EndKernPairs.ordinal()] = 61;
        } catch (NoSuchFieldError e61) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.StartComposites.ordinal()] = 62;
        } catch (NoSuchFieldError e62) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.CC.ordinal()] = 63;
        } catch (NoSuchFieldError e63) {
        }
        try {
            ordinalMap[AFMFontLoader.Token.PCC.ordinal()] = 64;
        } catch (NoSuchFieldError e64) {
        }
        // EndComposites takes the highest number, 65, which equals the count of tokens listed. A 0
        // read from the table means the token was not listed or was absent at initialization.
        try {
            ordinalMap[AFMFontLoader.Token.EndComposites.ordinal()] = 65;
        } catch (NoSuchFieldError e65) {
        }
    }
}
