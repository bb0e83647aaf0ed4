/*
 * A render step that redirects drawing into a new off-screen image sized to a pattern cell. It
 * pushes the renderer's current graphics, fills the image white, applies the cell's matrix and
 * picks a drawing colour, so that the ops that follow paint into the cell image.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

class PatternStartOp extends RenderOp {
    private PatternCell patternCell;
    private ArrayList shapes;

    public PatternStartOp(PatternCell pattern, ArrayList __shapes) {
    	this.patternCell = pattern;
        this.shapes = __shapes;
    }
    public void render(Graphics2D gd, PdfPageRenderer vpr) {
    	
    	vpr.objectsLoaded = true;
    	vpr.pushGraphics(vpr.graphics2d);
    	Color strokeColor = patternCell.fillColor;
    	Color fillColor = patternCell.colour;
    	double width = patternCell.width;
    	double height = patternCell.height;
    	// Sizes below 1 are raised to 1 because BufferedImage rejects a zero width or height;
    	// fractional sizes are truncated by the int cast.
    	if(width < 1) width = 1;
    	if(height < 1) height= 1;
    	vpr.image = new BufferedImage((int)width,(int)height,BufferedImage.TYPE_3BYTE_BGR);
    	vpr.graphics2d = vpr.image.createGraphics();
    	if(gd.getRenderingHints() != null && gd.getRenderingHints().size() > 0) {
    		vpr.graphics2d.setRenderingHints(gd.getRenderingHints());
    	}
    	vpr.graphics2d.setColor(Color.WHITE);
    	vpr.graphics2d.fillRect(0, 0,(int)vpr.image.getWidth(), (int)vpr.image.getHeight());
    	vpr.graphics2d.setTransform(patternCell.matrix);
    	vpr.saveTransform();
    	vpr.currentTransform = patternCell.matrix;    	
    	// The cell's fillColor is preferred, then colour, with black as the last resort.
    	if(strokeColor != null)
    		vpr.graphics2d.setColor(strokeColor);
    	else if(fillColor != null)
    		vpr.graphics2d.setColor(fillColor);
        else 
        	vpr.graphics2d.setColor(Color.black);

    }
}
