package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Hands the current fill color to the renderer, for the image mask drawn next.
 */
class FillColorOp extends RenderOp {

	private Color color;

	FillColorOp(Color color) {
		this.color = color;
	}

	protected void render(Graphics2D g2, PdfPageRenderer renderer) {
		// The color only goes to the renderer; the Graphics2D is left as it is.
		renderer.backgroundColor = color;
	}
}
