/*
 * Supplies JavaBeans introspection metadata for a document class that is resolved by name when
 * this class initializes: an icon, a bean descriptor with a display name, and a fixed array of
 * property descriptors. Almost every property name, display name and attribute key comes from the
 * decodeString helpers of PdfTable and PdfSearchElement, so each call depends on them. Some
 * descriptors carry Object arrays laid out as repeating groups of three, attached through
 * setValue. Introspection failures are rethrown as unchecked errors, so a missing class or
 * accessor appears at first use instead of being returned.
 */
package com.brinemex.pdfone;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PdfDocumentBeanInfo
  extends SimpleBeanInfo
{
  /**
   * Left without an initializer, so it is still null when documentClass is computed just below,
   * and loadClass runs exactly once during static initialization.
   */
  static Class documentClassCache;
  // Resolved once and cached in documentClassCache
  private static final Class documentClass = documentClassCache == null ? (documentClassCache = loadClass("")) : documentClassCache;
  
  /**
   * iconKind is ignored, so every requested kind gets the same image; SimpleBeanInfo.loadImage
   * reads it as a resource next to this class and returns null if the resource is absent.
   */
  public Image getIcon(int iconKind)
  {
    return loadImage(PdfTable.decodeString(""));
  }
  
  public BeanDescriptor getBeanDescriptor()
  {
    // Built from the bean class alone, so no customizer class is registered.
    BeanDescriptor bd = new BeanDescriptor(documentClass);
    
    bd.setDisplayName(PdfSearchElement.decodeString(""));
    return bd;
  }
  
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original chained
   * as cause; initCause returns Throwable, hence the cast. A failure here, during static
   * initialization, leaves the whole class unusable.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  /**
   * Builds new descriptors on every call; nothing is cached between calls.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      // Five groups of (decoded string, Integer 0 to 4, decoded string), attached to keywordsInfo
      // below.
      Object[] weight = { PdfTable.decodeString(""), new Integer(0), PdfSearchElement.decodeString(""), PdfTable.decodeString(""), new Integer(1), PdfSearchElement.decodeString(""), PdfTable.decodeString(""), new Integer(2), PdfSearchElement.decodeString(""), PdfTable.decodeString(""), new Integer(3), PdfSearchElement.decodeString(""), PdfTable.decodeString(""), new Integer(4), PdfSearchElement.decodeString("") };
      
      // Six groups with a literal first entry, Integer 0 to 5 in the middle and a decoded string
      // last; attached to pageFormat.
      Object[] style = { "", new Integer(0), PdfTable.decodeString(""), "", new Integer(1), PdfSearchElement.decodeString(""), "", new Integer(2), PdfTable.decodeString(""), "", new Integer(3), PdfSearchElement.decodeString(""), "", new Integer(4), PdfTable.decodeString(""), "", new Integer(5), PdfSearchElement.decodeString("") };
      
      // Same shape as style, six groups numbered 0 to 5; attached to pageSize.
      Object[] letterCase = { "", new Integer(0), PdfTable.decodeString(""), "", new Integer(1), PdfSearchElement.decodeString(""), "", new Integer(2), PdfTable.decodeString(""), "", new Integer(3), PdfSearchElement.decodeString(""), "", new Integer(4), PdfTable.decodeString(""), "", new Integer(5), PdfSearchElement.decodeString("") };
      
      // Three groups whose middle entry is a String rather than an Integer; attached to
      // rightMargin.
      Object[] format = { PdfTable.decodeString(""), new String(""), PdfSearchElement.decodeString(""), PdfTable.decodeString(""), new String(""), PdfSearchElement.decodeString(""), PdfTable.decodeString(""), new String(""), PdfSearchElement.decodeString("") };
      
      // The (name, class) constructor looks for the conventional get/is and set accessors on
      // documentClass and throws IntrospectionException if they are missing, which ends in the
      // catch below.
      PropertyDescriptor pageNumberFormat = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      
      pageNumberFormat.setDisplayName(PdfSearchElement.decodeString(""));
      // The two page number format descriptors get the same attribute key family with values 0 and
      // 1 respectively.
      pageNumberFormat.setValue(PdfTable.decodeString(""), new Integer(0));
      
      PropertyDescriptor finalPageNumberFormat = new PropertyDescriptor(PdfSearchElement.decodeString(""), documentClass);
      
      finalPageNumberFormat.setDisplayName(PdfTable.decodeString(""));
      finalPageNumberFormat.setValue(PdfSearchElement.decodeString(""), new Integer(1));
      
      PropertyDescriptor packedPDFFileName = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      
      packedPDFFileName.setDisplayName(PdfSearchElement.decodeString(""));
      packedPDFFileName.setValue(PdfTable.decodeString(""), PdfSearchElement.decodeString(""));
      
      PropertyDescriptor stampInfo = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      
      stampInfo.setDisplayName(PdfSearchElement.decodeString(""));
      stampInfo.setValue(PdfTable.decodeString(""), PdfSearchElement.decodeString(""));
      
      PropertyDescriptor bookmarkInfo = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      
      bookmarkInfo.setDisplayName(PdfSearchElement.decodeString(""));
      bookmarkInfo.setValue(PdfTable.decodeString(""), PdfSearchElement.decodeString(""));
      
      PropertyDescriptor containerTableInfo = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      
      containerTableInfo.setDisplayName(PdfSearchElement.decodeString(""));
      containerTableInfo.setValue(PdfTable.decodeString(""), PdfSearchElement.decodeString(""));
      
      PropertyDescriptor userPrivilegesInfo = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      
      userPrivilegesInfo.setDisplayName(PdfSearchElement.decodeString(""));
      userPrivilegesInfo.setValue(PdfTable.decodeString(""), PdfSearchElement.decodeString(""));
      
      // creator, producer and title receive only a display name and no extra attribute.
      PropertyDescriptor creator = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      creator.setDisplayName(PdfSearchElement.decodeString(""));
      PropertyDescriptor producer = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      producer.setDisplayName(PdfSearchElement.decodeString(""));
      PropertyDescriptor title = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      title.setDisplayName(PdfSearchElement.decodeString(""));
      PropertyDescriptor keywordsInfo = new PropertyDescriptor(PdfTable.decodeString(""), documentClass);
      
      keywordsInfo.setDisplayName(PdfSearchElement.decodeString(""));
      keywordsInfo.setValue(PdfTable.decodeString(""), weight);
      
      PropertyDescriptor pageFormat = new PropertyDescriptor(PdfSearchElement.decodeString(""), documentClass);
      
      // Display names for pageFormat and pageSize are literal strings rather than decoded ones.
      pageFormat.setDisplayName("");
      pageFormat.setValue(PdfTable.decodeString(""), style);
      
      PropertyDescriptor pageSize = new PropertyDescriptor(PdfSearchElement.decodeString(""), documentClass);
      
      pageSize.setDisplayName("");
      pageSize.setValue(PdfTable.decodeString(""), letterCase);
      
      // Unlike rightMargin, leftMargin gets no attribute array.
      PropertyDescriptor leftMargin = new PropertyDescriptor(PdfSearchElement.decodeString(""), documentClass);
      
      leftMargin.setDisplayName(PdfTable.decodeString(""));
      
      PropertyDescriptor rightMargin = new PropertyDescriptor(PdfSearchElement.decodeString(""), documentClass);
      
      rightMargin.setDisplayName(PdfTable.decodeString(""));
      rightMargin.setValue(PdfSearchElement.decodeString(""), format);
      
      // Array order is the order in which bean tools list the properties.
      PropertyDescriptor[] rv = { pageNumberFormat, finalPageNumberFormat, packedPDFFileName, stampInfo, bookmarkInfo, containerTableInfo, userPrivilegesInfo, creator, producer, title, keywordsInfo, pageFormat, pageSize, leftMargin, rightMargin };
      
      return rv;
    }
    catch (IntrospectionException ex)
    {
      // Only ex.toString() survives; the original exception is not chained as the cause, so its
      // stack trace is lost.
      throw new Error(ex.toString());
    }
  }
}
