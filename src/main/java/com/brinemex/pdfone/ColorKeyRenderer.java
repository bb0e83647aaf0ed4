/*
 * Makes the white pixels of the page renderer's current image transparent, then returns the
 * renderer to its saved drawing state. render disposes the active graphics and flushes the image,
 * then passes the image through an RGBImageFilter. It draws the filtered result into a new ARGB
 * image that replaces parentObj.image. Finally it calls restoreTransform and takes back the
 * graphics from popGraphics when that returns one.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

class ColorKeyRenderer extends PdfRenderable
{
    private PatternCell context;
    
    public ColorKeyRenderer(PatternCell cxt)
    {
        context = cxt;
    }
    
    public void render(Graphics2D gr, PdfPageRenderer parentObj) 
    {   
        parentObj.objectsLoaded = false;
        parentObj.graphics2d.dispose();

        parentObj.image.flush();
        
        // Set pixel transparent
		Image keyImage = filterColor(parentObj.image, new Color(255,
                255, 255));
		
		BufferedImage newImg = new BufferedImage(parentObj.image.getWidth(null),
                parentObj.image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		
		java.awt.Graphics2D g2 = newImg.createGraphics();
		
		g2.drawImage(keyImage, 0, 0, null);
		
		g2.dispose();
        parentObj.image = newImg;
		
        parentObj.restoreTransform();
        
        Object obj = parentObj.popGraphics();
        if (obj != null)
        {
            parentObj.graphics2d = (Graphics2D) obj;
        }           
    }
    
    Image filterColor(BufferedImage imageIn, Color maskColor) {
		java.awt.image.ImageFilter colorFilter = new java.awt.image.RGBImageFilter()
        {
			public int markerRGB = maskColor.getRGB() | 0xFF000000;

			public final int filterRGB(int x, int y, int rgb) {
				// Both sides are forced to full alpha before comparing, so a white pixel matches
				// whatever its alpha is. A match keeps its RGB bits and gets alpha 0; for example
				// 0xFFFFFFFF becomes 0x00FFFFFF.
				if ((rgb | 0xFF000000) == markerRGB) {
					// Mark the alpha bits as zero - transparent
					return 0x00FFFFFF & rgb;
				} else {
					return rgb;
				}
			}
		};

		ImageProducer ip = new FilteredImageSource(imageIn.getSource(), colorFilter);
		return Toolkit.getDefaultToolkit().createImage(ip);
	}

    public ColorKeyRenderer() {}

}
