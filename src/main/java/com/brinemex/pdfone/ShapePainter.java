/*
 * Draws one recorded shape onto a Java2D Graphics2D. render can switch to the page painter's base
 * transform combined with the shape's own matrix, then fills and strokes as the two flags say, and
 * finally restores the caller's transform. While pagePainter.objectsLoaded is false, a pattern
 * cell can turn pagePainter.image into a TexturePaint for either the fill or the stroke. Otherwise
 * brush and pen colours are used.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

class ShapePainter extends PdfRenderable 
{
  Shape shape;
  /**
   * Matrix applied on top of pagePainter.currentTransform; null leaves whatever transform g2d
   * already has.
   */
  AffineTransform transform;
  boolean clipEnabled;
  PdfPen pen;
  PdfBrush brush;
  boolean fill;
  boolean stroke;
  /**
   * When isFillPattern is set, the texture paints fills; otherwise it paints strokes. Null means
   * solid colours only.
   */
  PatternCell pattern;

  void setPattern(PatternCell p)
  {
    this.pattern = p;
  }
  
  /**
   * Keeps references to pen and brush rather than copies, so the stroke clamping in render changes
   * the caller's pen as well.
   */
  public ShapePainter(Shape shape, AffineTransform currCM, PdfPen pen, PdfBrush brush, 
                      boolean isFill, boolean isStroke)
  {
    this.shape = shape;
    this.transform = currCM;
    this.pen = pen;
    this.brush = brush;
    this.fill = isFill;
    this.stroke = isStroke;
  }

  public void render(Graphics2D g2d, PdfPageRenderer pagePainter)
  {
    // Saved so that every branch leaves g2d's transform as it found it.
    AffineTransform saveTransform = g2d.getTransform();
    
    if (transform!=null) 
    {     
      // set PDF canvas cm without any user transforms
      g2d.setTransform(pagePainter.currentTransform);
      // Graphics2D.transform concatenates on the right, so shape coordinates pass through this
      // matrix first and the page transform second.
      g2d.transform(transform); 
    }
    
    if (!pagePainter.objectsLoaded)	  
    {
      if ((pattern!=null)&&(pattern.isFillPattern))
      {
        // pattern texture fills, pen color strokes
        if (fill)
        {
          Rectangle2D bounds = shape.getBounds2D();
            
          double spanX = pattern.width;
          double spanY = pattern.height;
          // The tile is anchored at the origin with the cell's size, so pagePainter.image is
          // scaled into repeating tiles. With a 10 by 20 cell, the tiles are 10 by 20 units
          // starting at (0,0) in user space.
          Rectangle2D texrect = new Rectangle2D.Double(0,0,
                                                       spanX, spanY);
          // texture based on pattern cell
          TexturePaint texture = new TexturePaint(pagePainter.image, texrect);
          g2d.setPaint(texture);                                                           

          g2d.fill(shape);
        }
        
        if (stroke)
        {
          g2d.setColor(pen.strokeColor);
          Stroke g2Stroke = new java.awt.BasicStroke((float)pen.width,
                                                     pen.capStyle,
                                                     pen.joinStyle,
                                                     (float)pen.miterLimit,
                                                     (float[])pen.dashArray,
                                                     (float)pen.dashPhase
                                                   );
          g2d.setStroke(g2Stroke);
          g2d.draw(shape);
        }
      }
      else
      {
        if (fill)
        {
          // Without a fill pattern, fills use the brush colour, and any pattern only affects the
          // stroke below.
          g2d.setColor(brush.fillColor);
          g2d.fill(shape);
        }
        
        if (stroke)
        {
          if ((pattern!=null))
          {
            // brush color fills, pattern texture strokes
            shape.getBounds2D();
            double spanX = pattern.width;
            double spanY = pattern.height;
            Rectangle2D texrect = new Rectangle2D.Double(0,0,
                                                         pattern.width, pattern.height);
            TexturePaint texture = new TexturePaint(pagePainter.image, texrect);
            g2d.setPaint(texture);
            
          
            Stroke g2Stroke = new java.awt.BasicStroke((float)pen.width,
                                                       pen.capStyle,
                                                       pen.joinStyle,
                                                       (float)pen.miterLimit,
                                                       (float[])pen.dashArray,
                                                       (float)pen.dashPhase
                                                      );
            g2d.setStroke(g2Stroke);                                                           
            g2d.draw(shape);
          }
          else
          {
            g2d.setColor(pen.strokeColor);
          
            // keep pen values within what BasicStroke accepts
            if (pen.width < 0.0) pen.width = 0.0;
            // BasicStroke rejects a miter limit below 1 only with JOIN_MITER, which is 0. A
            // negative phase is rejected only when a dash array is set, so it becomes 1.0 then.
            // These assignments change the shared pen for later uses.
            if ((pen.miterLimit < 1.0)&&(pen.joinStyle==0)) pen.miterLimit = 1.0; 
            if ((pen.dashPhase < 0) && (pen.dashArray != null)) pen.dashPhase = 1.0;
            
            Stroke g2Stroke = new java.awt.BasicStroke((float)pen.width,
                                                       pen.capStyle,
                                                       pen.joinStyle,
                                                       (float)pen.miterLimit,
                                                       (float[])pen.dashArray,
                                                       (float)pen.dashPhase
                                                      );
            g2d.setStroke(g2Stroke);                                                           
            g2d.draw(shape);
          }
        }     
      }	  
    }
    else
    {
      // After loading, patterns are ignored and only the brush and pen colours are used.
      if (fill)
      {
        g2d.setColor(brush.fillColor);
        g2d.fill(shape);
      }
      
      if (stroke)
      {
        g2d.setColor(pen.strokeColor);

        Stroke g2Stroke = new java.awt.BasicStroke((float)pen.width,
                                                   pen.capStyle,
                                                   pen.joinStyle,
                                                   (float)pen.miterLimit,
                                                   (float[])pen.dashArray,
                                                   (float)pen.dashPhase
                                                  );
        g2d.setStroke(g2Stroke);                                                           
        g2d.draw(shape);
      }
    }
    
    // restore the saved transform
    g2d.setTransform(saveTransform);	  
  }
}
