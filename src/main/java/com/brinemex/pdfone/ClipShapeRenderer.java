/*
 * Intersects the Graphics2D's current clip with the stored shape, so later drawing on that
 * graphics stays inside both.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.Shape;

class ClipShapeRenderer extends PdfRenderable {
    private Shape clipShape;

    public ClipShapeRenderer(final Shape clipShape) {
        super();
        this.clipShape = clipShape;
    }

    @Override
    public void render(final Graphics2D g2, final PdfPageRenderer viewerPage) {
        g2.clip(clipShape);
    }
}
