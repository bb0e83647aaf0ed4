/*
 * Supplies a printer's stored password when a document asks for one, returning an empty string
 * when none is stored.
 */
package com.brinemex.pdfone;

class PrinterPasswordHandler implements PdfPasswordHandler {
    
    private PdfPrinter printer;
    
    public PrinterPasswordHandler(PdfPrinter printer) {
        this.printer = printer;
    }
    
    private PrinterPasswordHandler() {}

    /**
     * The retry array is left untouched, so the answer is the same on each request.
     */
    public String onPassword(PdfDocument doc, boolean[] retry) {
        if (printer.internalPassword == null) {
            return "";
        } else {
            return printer.internalPassword; 
        }
    }
}
