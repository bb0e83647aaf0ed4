package com.cylebex.convert;

import com.cylebex.utils.ConverterArgs;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfSaveAsImageHandler;

/**
 * Removes the page numbering suffix of the image pages output by PDFOne.
 */
public final class PageSuffixStripper implements PdfSaveAsImageHandler {

    public boolean keepPageSuffix = true;

    @Override
    public final void onSaveAsImage(PdfDocument pdfDocument, int fileNo,
                                    StringBuffer fileName, StringBuffer resType) {
        // Names of two characters or fewer are left alone, so the delete below has some text to
        // work on.
        if (!keepPageSuffix && fileName.length() > 2) {
            // strip the separator and page number from the end of the name
            String docNo = ConverterArgs.underscoreSeparator
                + String.valueOf(fileNo);
            // This assumes the name ends with the separator and fileNo. For fileNo 12 and a
            // one-character separator, the last 3 characters are removed whatever they are.
            fileName.delete(fileName.length() - docNo.length(),
                    fileName.length());
        }
    }
}
