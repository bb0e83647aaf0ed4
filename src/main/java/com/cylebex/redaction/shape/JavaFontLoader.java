/*
 * Reads a TrueType file through java.awt.Font and reports its face name, logical name and family,
 * so the file can be found under any of them.
 */
package com.cylebex.redaction.shape;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

final class JavaFontLoader extends FontLoader
{
    JavaFontLoader(ScanningFontManager owner)
    {
        super(owner);
    }

    @Override
    final String[] readFontNames(File file) throws FontFormatException, IOException
    {
        Font font = Font.createFont(Font.TRUETYPE_FONT, file);
        return new String[] {font.getFontName(Locale.US), font.getName(), font.getFamily(Locale.US)};
    }
}
