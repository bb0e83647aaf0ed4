package com.brinemex.pdfone;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Sets the font the following text runs are drawn with.
 */
class FontOp extends RenderOp {

	private Font font;

	FontOp(Font font) {
		this.font = font;
	}

	protected void render(Graphics2D g2, PdfPageRenderer renderer) {
		// The font stays on the graphics until a later font op replaces it.
		g2.setFont(font);
	}
}
