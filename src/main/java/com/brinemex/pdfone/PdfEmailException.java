/*
 * Signals email failures, optionally chaining an underlying cause through initCause after
 * construction.
 */
package com.brinemex.pdfone;

public class PdfEmailException
  extends PdfException
{
  private static final long SERIAL_VERSION = -1866247833989350256L;
  
  public PdfEmailException(String message, Throwable cause)
  {
    super(message);
    initCause(cause);
  }
  
  public PdfEmailException(String message)
  {
    super(message);
  }
}
