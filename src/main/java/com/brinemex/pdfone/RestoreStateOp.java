/*
 * A render step that pops the last saved transform onto the graphics, then the saved clip if there
 * is one; with nothing saved it does nothing.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

class RestoreStateOp extends RenderOp {

  public void render(Graphics2D gd, PdfPageRenderer vpr) {
	if(vpr.savedStates.isEmpty()) {
		return;
	}
    gd.setTransform( (AffineTransform) vpr.savedStates.pop());
    if(!vpr.stateStack.empty())
    	gd.setClip( (Shape) vpr.stateStack.pop());
  }
}
