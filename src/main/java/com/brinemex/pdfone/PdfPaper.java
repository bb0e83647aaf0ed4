/*
 * Paper whose size comes from a printer's settings once that printer has applied the given paper
 * index.
 */
package com.brinemex.pdfone;

import java.awt.print.Paper;

class PdfPaper extends Paper {
    PdfPaper(int paperIndex, PdfPrinter printer) throws PdfException {
        this.paperIndex = paperIndex;
        // This must run before setSize, which reads the settings it updates.
        printer.applyPaperSize(paperIndex);
        this.setSize(printer.settings.width, printer.settings.height);
    }

    protected int getPaperIndex() {
        return this.paperIndex;
    }

    /**
     * Changes only the stored index; the paper size stays as it is.
     */
    protected void setPaperIndex(int paperIndex) {
        this.paperIndex = paperIndex;
    }

    private int paperIndex = 0;
}
