/*
 * Looks up print dialog label text in a resource bundle that is loaded once, when the class
 * initializes. A missing key returns the key wrapped in exclamation marks instead of throwing.
 */
package com.brinemex.pdfone;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class PrintDialogLabels{

  private static final String BUNDLE_NAME = 
    "com.brinemex.pdfone.PdfPrintDialogLabelResources";

  private static final ResourceBundle bundle = 
      ResourceBundle.getBundle(BUNDLE_NAME);
 
  protected static String getString(String key) {
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
  
  private PrintDialogLabels() {
  }
    
}
