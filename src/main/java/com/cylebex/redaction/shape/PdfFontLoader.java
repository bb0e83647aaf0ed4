/*
 * Reads a font file through the PdfFont library, used for OTF files, and reports its base font
 * name, name and PDF name as lookup keys.
 */
package com.cylebex.redaction.shape;

import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.fonts.PdfFont;

import java.io.File;
import java.io.IOException;

final class PdfFontLoader extends FontLoader
{
    PdfFontLoader(ScanningFontManager owner)
    {
        super(owner);
    }

    @Override
    final String[] readFontNames(File file) throws PdfException, IOException
    {
        PdfFont font = PdfFont.create(file.getAbsolutePath(), 20, 0);
        return new String[] {font.getBaseFontName(), font.getName(), font.getPDFName()};
    }
}
