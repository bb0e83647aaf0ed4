package com.cylebex.redaction;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.PDFStreamEngine;
import org.apache.pdfbox.util.ResourceLoader;

/**
 * Records, per image XObject name, the inverse of the transform in effect when that image was
 * drawn, so page coordinates can be mapped back into image pixel space.
 */
public final class ImageTransformTracker extends PDFStreamEngine
{
    /**
     * Keyed by XObject resource name; a later Do of the same name overwrites the earlier entry, so
     * only the last placement is kept.
     */
    private final Map imageTransforms = new HashMap();

    public ImageTransformTracker() throws IOException {
        // Reuses the text-stripper operator table so ordinary graphics-state operators are still
        // handled by the engine.
        super(ResourceLoader.loadProperties("org/apache/pdfbox/resources/PDFTextStripper.properties", true));
    }

    /**
     * Returns null for a name never drawn, and also when the stored transform could not be
     * inverted.
     */
    public final AffineTransform getImageTransform(String imageName) {
        return (AffineTransform)this.imageTransforms.get(imageName);
    }

    /**
     * Builds the pixel-to-page transform from the current CTM and returns its inverse, or null if
     * it is singular.
     */
    private AffineTransform computeImageTransform(PDXObjectImage image) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        Matrix ctm = this.getGraphicsState().getCurrentTransformationMatrix();
        AffineTransform at = ctm.createAffineTransform();

          // At this point in the proceedings, the CTM specifies a transform that will map the unit
          // square into the coordinate space that bounds the image.
          // But we need transform that will map a square that is (0,0) to (imageWidth, imageHeight).

        // scale by image dimensions (unit square -> user space coordinates)
        at.scale(1.0 / imageWidth, -1.0 / imageHeight);

        // translate from bottom left to top left
        at.translate(0.0, -imageHeight);

        // convert top-left origin
        at.translate(0.0, -1.0f * this.getCurrentPage().findCropBox().getHeight() / at.getScaleY());

        // flip from Y to quadrant 3/4
        at.scale(1.0, -1.0);

        // move up to sit on origin
        at.translate(0.0, -2.0 * at.getTranslateY() / at.getScaleY());

        try
        {
            // The inverse maps page coordinates to image pixels; a zero-width or zero-height
            // placement makes it singular.
            return at.createInverse();
        }
        catch (NoninvertibleTransformException e)
        {
            return null;
        }
    }

    @Override
    protected final void processOperator(PDFOperator operator, List arguments) throws IOException {
        String op = operator.getOperation();

        // Only image XObjects are recorded; Do is not passed to the engine, so form XObjects are
        // never descended into.
        if ("Do".equals(op)) {
            COSName objectName = (COSName)arguments.get(0);

            Map xobjects = this.getResources().getXObjects();
            PDXObject xobject = (PDXObject)xobjects.get(objectName.getName());

            if (xobject instanceof PDXObjectImage) {
                PDXObjectImage imageXObject = (PDXObjectImage)xobject;
                AffineTransform transform = this.computeImageTransform(imageXObject);
                this.imageTransforms.put(objectName.getName(), transform);
            }
        }
        else {
            // Every other operator must reach the engine, or the CTM read in computeImageTransform
            // would go stale.
            super.processOperator(operator, arguments);
        }
    }
}
