/*
 * Draws a text stamp by rendering the text, centred inside a rounded black frame, to a temporary
 * PNG sized from the element box, then placing that image on the PDF page over the same box. load
 * reads the stamp font size, converting it to pixels for TIFF and image owners, and draw renders a
 * new image on each call.
 */
package com.cylebex.redaction.shape;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Logger;
import com.cylebex.redaction.RedactionProcessor;
import com.cylebex.redaction.Scaling;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfImage;
import com.brinemex.pdfone.PdfPage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jdom.Element;

public final class StampElement extends TextElement
{
    private String stampPath = null;
    /**
     * Font size of the stamp text; 20 when the attribute is missing or not positive.
     */
    private int stampSize = 20;

    private static int textColor = Integer.parseInt("808080", 16);
    private static int fillColor = Integer.parseInt("D3D3D3", 16);

    public StampElement(RedactionProcessor process)
    {
        super(process);
    }

    @Override
    public final void load(Element element, DocumentConverter2 converter)
    {
        super.load(element, converter);

        this.stampSize = (FileStringUtils.parseInt(element.getAttributeValue("stampSize")));
        if(this.stampSize <= 0)
            this.stampSize = 20;
        if(DocumentConverter2.isTiff(this.ownerName) || DocumentConverter2.isImage(this.ownerName))
        {
            // TIFF and image targets are measured in pixels, so the size is converted from points.
            this.stampSize = Scaling.pointsToPixels(this.stampSize, 2);
        }
        this.lineWidth = 4;
    }

    // Renders the stamp text in a rounded frame to a temporary PNG file.
    private boolean createStampImage() {
        this.stampPath = FileStringUtils.createTempPath("stamp", ".png");
        try
        {
            Font font = new Font(this.fontFace, Font.PLAIN, this.stampSize);
            BufferedImage scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            Graphics2D scratchGraphics = scratchImage.createGraphics();
            scratchGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            scratchGraphics.setBackground(new Color(3));
            // The box size is cut to whole pixels; a zero height falls back to the font size plus
            // 10, for example 30 at the default size.
            int width = (int)this.pdfWidth;
            int height = (int)this.pdfHeight;
            if (height == 0) {
                height = this.stampSize + 10;
            }
            BufferedImage image = new BufferedImage(width + 1, height + 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));


            g.setFont(font);
            FontMetrics fontMetrics = g.getFontMetrics(font);
            Rectangle2D textMetrics = fontMetrics.getStringBounds(this.text, g);
            int textHeight = (int)textMetrics.getHeight();
            int textWidth = (int)textMetrics.getWidth();
            // Centres the text: a 200 by 40 box with 120 by 20 text bounds and ascent 16 gives x
            // 40 and baseline y 26.
            int xPos = (width - textWidth) / 2;
            int yPos = (height - textHeight) / 2 + fontMetrics.getAscent();


            g.setColor(Color.black);
            g.drawString(this.text, xPos, yPos);

            g.setColor(Color.black);
            g.setPaint(Color.black);
            g.setStroke(new BasicStroke(4.0F));
            // The 4-pixel stroke is centred on a frame inset by 2, so its outer edge meets the
            // image border; corners are rounded by 10.
            g.drawRoundRect(2, 2, width - 4, height - 4, 10, 10);
            g.dispose();
            ImageIO.write(image, "png", new File(this.stampPath));
        } catch (Exception e) {
            // Failures are only logged; the result then rests on whether a non-empty file exists
            // at the path.
            Logger.logError("Error creating stamp image: " + this.stampPath + " reason: " + e.toString());
        }

        return FileStringUtils.isNonEmptyFileOrUrl(this.stampPath);
    }

    @Override
    public final void draw(PdfPage page)
            throws PdfException, IOException
    {
        if((page == null) || (FileStringUtils.nullToEmpty(this.text).length() == 0))
        {
            return;
        }
        if (!createStampImage()) {
            return;
        }
        // The PNG is read back from disk and stretched to pdfWidth by pdfHeight, even when it was
        // rendered with the fallback height.
        BufferedImage bufferedImage = ImageIO.read(new File(this.stampPath));
        PdfImage image = PdfImage.create(bufferedImage);
        page.setMeasurementUnit(1);
        page.drawImage(image, this.pdfX, this.pdfY, this.pdfWidth, this.pdfHeight);
    }
}
