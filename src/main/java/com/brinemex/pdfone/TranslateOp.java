package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Concatenates an affine transform onto the graphics context when rendered.
 *
 */
class TranslateOp extends PdfRenderable {

    private AffineTransform transform;

    /**
     * Constructor for the class.
     *
     * @param transform Transform to be applied to the graphics context.
     */
    public TranslateOp(AffineTransform transform) {
        this.transform = transform;        
    }

    public void render(Graphics2D g2D, PdfPageRenderer renderer) {
        g2D.transform(transform);

    }

}
