/*
 * A render step that resets the graphics to the renderer's current transform and then concatenates
 * its stored matrix, so earlier transforms on the graphics are discarded.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

class MatrixOp extends PdfRenderable 
{
  private AffineTransform transform;

  public void render(Graphics2D graphics2d, PdfPageRenderer renderer)
  {
    graphics2d.setTransform(renderer.currentTransform);
    graphics2d.transform(transform);
  }

  public MatrixOp(AffineTransform transform) 
  {
    this.transform = transform;
  }

}

// End of File
