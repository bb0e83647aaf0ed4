package com.cylebex.redaction.shape;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Logger;
import com.cylebex.redaction.ImageRegistry;
import com.cylebex.redaction.RedactionProcessor;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfImage;
import com.brinemex.pdfone.PdfPage;
import com.brinemex.pdfone.PdfRect;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.jdom.Element;

/**
 * Draws a registered image fitted inside the shape's rectangle with its aspect ratio kept.
 */
public final class ImageStampShape extends RedactionShape {

	private String imageStampId;
	private ImageRegistry imageSource;
	
	/**
	 * The position arguments are not used; position comes from load.
	 */
	public ImageStampShape(RedactionProcessor redaction, double xPos, double yPos){
		super(redaction);
	}
	
	@Override
	public final void load(Element e, DocumentConverter2 context){
		super.load(e, context);
		
		this.imageStampId = e.getAttributeValue("imageStampId");
	}
	
	public final void setImageSource(ImageRegistry imageSource) {
		this.imageSource = imageSource;
	}

	@Override
	public final void draw(PdfPage p) throws PdfException, IOException{
		// setImageSource must be called before draw.
		BufferedImage img = imageSource.getStampImage(imageStampId);
		if (img == null) {
			//cannot find the image in the retrieve image map.
			Logger.logWarn("No image defined in a redaction xml for an image id=" + imageStampId);
			return;
		}
		
		// resize the image
		double imgWidth = img.getWidth();
		double imgHeight = img.getHeight();
		double imgAspectRatio = imgWidth / imgHeight;
		
		double shapeAspectRatio = pdfWidth / pdfHeight;
		
		double scaleFactor;
		
		// check the orientation
		// and get the scale corresponding (proportional scaling)
		if (imgAspectRatio >= shapeAspectRatio) {
			// image is wider, then scale the width to the width of shape
			scaleFactor = pdfWidth / imgWidth;
		}
		else {
			// image is taller, then scale the height to height of shape
			scaleFactor = pdfHeight / imgHeight;
		}

		// resize with the scaling factor
		double newWidth = imgWidth * scaleFactor;
		double newHeight = imgHeight * scaleFactor;

		// center both horizontally and vertically
		double newX = pdfX + ((pdfWidth - newWidth) / 2);
		// The spare space is split evenly; in that example 25 above and 25 below.
		double newY = pdfY + ((pdfHeight - newHeight) / 2);
		
		p.drawImage(PdfImage.create(img), new PdfRect(newX, newY, newWidth,
				newHeight), true);
	}
}
