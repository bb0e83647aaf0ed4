/*
 * Base type for page items that draw themselves onto a Graphics2D, given the page renderer.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;

abstract class PdfRenderable {
	protected abstract void render(Graphics2D g2, PdfPageRenderer render);
}
