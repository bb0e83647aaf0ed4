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
    public void render(Graphics2D gd, ViewerPageRenderer vpr) {
    	
    	vpr.inPattern = true;
    	vpr.pushGraphics(vpr.currentGraphics);
    	Color strokeColor = patternCell.strokeColor;
    	Color fillColor = patternCell.fillColor;
    	double width = patternCell.width;
    	double height = patternCell.height;
    	if(width < 1) width = 1;
    	if(height < 1) height= 1;
    	vpr.patternImage = new BufferedImage((int)width,(int)height,BufferedImage.TYPE_3BYTE_BGR);
    	vpr.currentGraphics = vpr.patternImage.createGraphics();
    	if(vpr.mainGraphics.getRenderingHints() != null && vpr.mainGraphics.getRenderingHints().size() > 0) {
    		vpr.currentGraphics.setRenderingHints(vpr.mainGraphics.getRenderingHints());
    	}
    	vpr.currentGraphics.setColor(Color.WHITE);
    	vpr.currentGraphics.fillRect(0, 0,(int)vpr.patternImage.getWidth(), (int)vpr.patternImage.getHeight());
    	vpr.currentGraphics.setTransform(patternCell.matrix);
    	vpr.resetGraphicsState();
    	vpr.patternTransform = patternCell.matrix;    	
    	if(strokeColor != null)
    		vpr.currentGraphics.setColor(strokeColor);
    	else if(fillColor != null)
    		vpr.currentGraphics.setColor(fillColor);
        else 
        	vpr.currentGraphics.setColor(Color.black);

    }
}
