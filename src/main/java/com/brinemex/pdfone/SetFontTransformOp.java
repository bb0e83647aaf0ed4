/*
 * A render step that replaces the graphics font with a copy derived through the stored
 * AffineTransform, applying the transform to glyph drawing.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

class SetFontTransformOp extends RenderOp {

  private AffineTransform fontTransform;


  public SetFontTransformOp (AffineTransform __font2Graphics) {
    this.fontTransform = __font2Graphics;
  }

  public void render(Graphics2D gd, PdfPageRenderer vpr) {
      gd.setFont(gd.getFont().deriveFont(this.fontTransform));
  }
}
