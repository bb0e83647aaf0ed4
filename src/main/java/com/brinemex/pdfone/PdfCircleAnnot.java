/*
 * Builds a circle annotation by reusing the square annotation for all construction and encoding.
 * Every constructor passes its arguments to the matching parent constructor and then stores kind
 * 8192. When encoded, the Subtype entry in the painter's map is set to Circle.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;

public class PdfCircleAnnot extends PdfSquareAnnot {

  public PdfCircleAnnot(PdfRect rect, String subject, String contents,
      String title) throws IOException, PdfException {
    super(rect, subject, contents, title);
    // The kind can only be set after the super call returns. Each of the eight constructors stores
    // 8192, so any new overload must do the same.
    this.annotKind = 8192;
  }

  public PdfCircleAnnot(PdfRect rect, Color color) throws IOException,
      PdfException {
    super(rect, color);
    this.annotKind = 8192;
  }

  public PdfCircleAnnot(PdfRect rect, String subject, String contents,
      String title, Color color) throws IOException, PdfException {
    super(rect, subject, contents, title, color);
    this.annotKind = 8192;

  }

  public PdfCircleAnnot(PdfRect rect, String subject, String contents,
      String title, int printAndHiddenSetting, Color color) throws IOException,
      PdfException {
    super(rect, subject, contents, title, printAndHiddenSetting, color);
    this.annotKind = 8192;

  }

  public PdfCircleAnnot(PdfRect rect, String subject, String contents,
      String title, int printAndHiddenSetting) throws IOException,
      PdfException {
    super(rect, subject, contents, title, printAndHiddenSetting);
    this.annotKind = 8192;

  }

  public Object clone() {
    return (PdfCircleAnnot) super.clone();
  }

  public PdfCircleAnnot(PdfRect rect, int printAndHiddenSetting, Color color)
      throws IOException, PdfException {
    super(rect, printAndHiddenSetting, color);
    this.annotKind = 8192;

  }

  protected PdfAnnot encode(PdfFormContext context) throws PdfException {
    // The parent encode runs first, so the Circle Subtype is written last and replaces any equal
    // key the parent put.
    super.encode(context);
    ((HashMap) shapePainter.getMap()).put(new PdfName("Subtype"),
        new PdfName("Circle"));
    return this;
  }

  public PdfCircleAnnot() {
    // Only the kind is set here. All other state is what the implicit parent no-argument
    // constructor leaves.
    this.annotKind = 8192;
  }

  public PdfCircleAnnot(PdfRect rect, int printAndHiddenSetting) throws IOException, PdfException {
	super(rect, printAndHiddenSetting);
    this.annotKind = 8192;
  }
}
