/*
 * Base for loaders that read the names a font file declares and record the file under each name in
 * a map shared by all loaders of one ScanningFontManager; setFontMap must be called before
 * loadFile.
 */
package com.cylebex.redaction.shape;

import com.brinemex.pdfone.PdfException;

import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.Map;

abstract class FontLoader
{
    private Map fontMap;
    final ScanningFontManager owner;

    FontLoader(ScanningFontManager owner)
    {
        this.owner = owner;
    }

    public final FontLoader setFontMap(Map fontMap)
    {
        this.fontMap = fontMap;
        return this;
    }

    abstract String[] readFontNames(File file)
            throws PdfException, FontFormatException, IOException;

    final void loadFile(File file) throws PdfException, FontFormatException, IOException {
        try {
            String[] names;
            int count = (names = readFontNames(file)).length;
            for(int i = 0; i < count; i++) { String name = names[i];
                // The first file recorded for a name keeps it; later files declaring the same name
                // are ignored.
                if(!this.fontMap.containsKey(name))
                    this.fontMap.put(name, file);
            }
        } finally {
            // Counted as completed even when reading fails, so the wait loop in
            // ScanningFontManager.scanDirectories can end.
            ScanningFontManager.completedTasks.incrementAndGet();
        }
    }
}
