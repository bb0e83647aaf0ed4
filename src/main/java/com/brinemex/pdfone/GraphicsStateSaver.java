/*
 * Pushes the graphics' current transform and clip onto two separate stacks held by the page
 * renderer, transform first.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;

class GraphicsStateSaver extends PdfRenderable
{
    public void render(Graphics2D graphics2D, PdfPageRenderer pageRenderer)
    {
        pageRenderer.savedStates.push(graphics2D.getTransform());
        pageRenderer.stateStack.push(graphics2D.getClip());
    }
}
