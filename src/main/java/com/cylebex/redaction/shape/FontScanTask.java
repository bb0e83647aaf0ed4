/*
 * Runnable that reads one font file on its own thread through a FontLoader.
 */
package com.cylebex.redaction.shape;

import com.brinemex.pdfone.PdfException;

import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;

final class FontScanTask implements Runnable
{
    private FontLoader loader;
    private File file;

    FontScanTask(ScanningFontManager owner, FontLoader loader, File file)
    {
        this.loader = loader;
        this.file = file;
    }

    @Override
    public final void run()
    {
        try
        {
            // Read errors are only printed; the task still counts as completed because loadFile
            // increments the counter in a finally block.
            this.loader.loadFile(this.file);
        }
        catch(FontFormatException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(PdfException e)
        {
            e.printStackTrace();
        }
    }
}
