/*
 * Loads a text annotation from an XML element and writes it onto a PDF page. load either takes
 * plain text or parses the element's trimmed content as an embedded XML fragment with optional P
 * and FONT tags, collecting alignment, face, size, colour, bold, italic, underline and the joined
 * text of nested tags. draw finds the font by name or through ScanningFontManager, adjusts size
 * and box width for eSign fields and image targets, and writes the text with the chosen alignment,
 * retrying with the full page width if the first write fails.
 */
package com.cylebex.redaction.shape;

import com.cylebex.AppException;
import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Logger;
import com.cylebex.redaction.RedactionProcessor;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPage;
import com.brinemex.pdfone.PdfRect;
import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TextElement extends RedactionShape
{
    /**
     * Upper-cased ALIGN value; draw recognises RIGHT, CENTER and MIDDLE, and anything else aligns
     * left.
     */
    String alignment = null;


    String fontFace = "Arial";
    double fontSize = 20;
    /**
     * Six hex digits without '#'; black unless the FONT tag gives a 7-character colour.
     */
    private String colorHex = "000000";


    String text = null;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    /**
     * Bits from bold (2), italic (4) and underline (8), passed to the font style.
     */
    private int styleFlags = 0;

    private String fontPath = null;
    /**
     * Flags from the converter arguments, used only when the font is loaded from a scanned file
     * path.
     */
    private int fontFlags = 0;

    public TextElement(RedactionProcessor process)
    {
        super(process);
    }

    @Override
    public void load(Element element, DocumentConverter2 converter)
    {
        // A non-null drawType at this point is replaced with text_redact before the shape loads;
        // ESignSignatureElement clears it first to avoid this.
        if (drawType != null) {
            drawType = "text_redact";
        }
        fontFlags = (converter.getContext()).args.fontFlags;

        super.load(element, converter);
        // The trimmed content picks the path: empty means plain child text, otherwise it is tried
        // as an XML fragment.
        String propertiesXml = FileStringUtils.nullToEmpty(element.getTextTrim());
        if (propertiesXml.length() == 0)
        {
            text = FileStringUtils.nullToEmpty(element.getChildText(null));
            return;
        }
        Element customPropertiesElement = null;
        text = "";
        try
        {
            SAXBuilder documentBuilder = new SAXBuilder();
            // A DOCTYPE declaration makes parsing fail, and any parse failure leaves the root
            // null.
            documentBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document propDoc = documentBuilder.build(new StringReader(propertiesXml));
            customPropertiesElement = propDoc.getRootElement();
        }
        catch (Exception ignored) {}
        if (customPropertiesElement == null) {
            // Unparsable content becomes the text only if it has no '<'; otherwise text stays
            // empty.
            if (propertiesXml.indexOf('<') == -1)
                text = propertiesXml;
            return;
        }



        FileStringUtils.parseInt(customPropertiesElement.getAttributeValue("LEADING"));
        // A P wrapper supplies alignment and holds the FONT tag; without P, FONT is looked for
        // directly under the root.
        Element pTag = customPropertiesElement.getChild("P");
        Element fontTag;
        if (pTag != null)
        {
            fontTag = pTag.getChild("FONT");
            alignment = FileStringUtils.nullToEmpty(pTag.getAttributeValue("ALIGN")).toUpperCase();
        }
        else
        {
            fontTag = customPropertiesElement.getChild("FONT");
        }
        // Without FONT, the root's trimmed text is used and every style default is kept.
        if (fontTag == null) {
            text = FileStringUtils.nullToEmpty(customPropertiesElement.getTextTrim());
            return;
        }

        // A blank face and a non-positive size fall back to Arial and 20.
        fontFace = FileStringUtils.nullToEmpty(fontTag.getAttributeValue("FACE")).trim();
        if(fontFace.length() == 0)
        {
            fontFace = "Arial"; }
        fontSize = FileStringUtils.parseDouble(fontTag.getAttributeValue("SIZE"));
        if(fontSize <= 0.0D)
        {
            fontSize = 20.0D;
        }

        colorHex = fontTag.getAttributeValue("COLOR");
        // A colour such as #1A2B3C becomes 1A2B3C; any other length, including six digits without
        // '#', resets to black.
        if ((colorHex != null) && (colorHex.length() == 7)) {
            colorHex = colorHex.substring(1);
        } else {
            colorHex = "000000";
        }
        FileStringUtils.parseInt(fontTag.getAttributeValue("LETTERSPACING"));
        FileStringUtils.parseInt(fontTag.getAttributeValue("KERNING"));
        FileStringUtils.parseInt(fontTag.getAttributeValue("OFFSET"));
        if(fontTag.getChildren() != null)
        {
            // Text from nested tags comes first, then FONT's own text, joined with spaces and
            // trimmed at the end.
            parseChildren(fontTag.getChildren());
            text = (text + " " + FileStringUtils.nullToEmpty(fontTag.getTextTrim()));
        }
        else
        {
            text = FileStringUtils.nullToEmpty(fontTag.getTextTrim());
        }
        // Example: bold and underline give 2 | 8 = 10.
        if (bold) {
            styleFlags |= 2;
        }
        if (italic) {
            styleFlags |= 4;
        }
        if (underline) {
            styleFlags |= 8;
        }

        text = text.trim();
    }


    private void parseChildren(List children)
    {
        if (children == null) {
            return;
        }
        Iterator iter = children.iterator();
        while ((iter != null) && (iter.hasNext())) {
            Element element = (Element)iter.next();
            // A null entry ends the walk for the remaining siblings.
            if (element == null) {
                break;
            }
            List subChildren;
            if ((subChildren = element.getChildren()) != null) {
                if ("B".equalsIgnoreCase(element.getName())) {
                    bold = true;
                }
                if ("I".equalsIgnoreCase(element.getName())) {
                    italic = true;
                }
                if ("U".equalsIgnoreCase(element.getName())) {
                    underline = true;
                }

                parseChildren(subChildren);
            }

            text = (text + " " + FileStringUtils.nullToEmpty(element.getTextTrim()));
        }
        text = text.trim();
    }

    @Override
    public void draw(PdfPage page)
            throws PdfException, IOException
    {
        PdfFont font = null;


        // Null or empty text draws nothing.
        if ((this.text == null) || (this.text.length() == 0))
        {
            return;
        }

        PdfFont tempFont;

        // Tries the face as a font name first with no flags; only if that fails is the file found
        // by ScanningFontManager loaded by path with fontFlags, which triggers a directory scan on
        // first use.
        if ((tempFont = this.redaction.loadFont(this.fontFace, 0)) != null)
        {
            font = tempFont;
        }
        else
        {
            File fontFile = ScanningFontManager.getInstance().getFontFile(this.fontFace);
            if (fontFile != null)
            {
                this.fontPath = fontFile.getAbsolutePath();
                font = this.redaction.loadFont(this.fontPath, this.fontFlags);
            }
        }
        if (font == null) {
            // If neither lookup works the draw fails; the message holds the path from the scan,
            // which may be null.
            throw new AppException("Unable to find font file: " + this.fontPath);
        }

        // eSign fields shrink to 70% only when the source is an image; other fields shrink to 80%
        // for TIFF or image owners.
        if(ESignFields.isESignField(this.drawType))
        {
            if(DocumentConverter2.isImage(this.context.getContext().args.sourceExtension)) {
                this.fontSize *= 0.7D;
            }
        }
        else if ((DocumentConverter2.isTiff(this.ownerName)) || (DocumentConverter2.isImage(this.ownerName)))
        {
            this.fontSize *= 0.8D;
        }

        // The size is cut to an int: 15 * 0.7 = 10.5 becomes 10.
        font.setSize((int)this.fontSize);
        font.setStyle(this.styleFlags);
        page.setPenColor(new Color(0, 0, 0));
        page.setBrushColor(new Color(0, 0, 0));
        font.setColor(parseColor());
        font.setStrokeColor(parseColor());
        page.setMeasurementUnit(1);
        // Wrapping is on for every draw type except signature_text.
        page.getTextFormatter().setWrap(!"signature_text".equals(this.drawType));
        double x = this.pdfX;
        double y = this.pdfY;
        double width = this.pdfWidth;
        double height = this.pdfHeight;
        // Alignment codes passed to the formatter here: 1 left, 2 right, 4 centre.
        int align=1;
        if("RIGHT".equalsIgnoreCase(this.alignment))
            align=2;
        else if("CENTER".equalsIgnoreCase(this.alignment) || "MIDDLE".equalsIgnoreCase(this.alignment))
        {
            align=4;
        }
        page.getTextFormatter().setAlignment(align);
        // For eSign fields and image targets the box is narrowed to the text width plus 10% and
        // shifted right by 2.
        if(ESignFields.isESignField(this.drawType) || (DocumentConverter2.isTiff(this.ownerName)) || (DocumentConverter2.isImage(this.ownerName)))
        {
            double textWidth = font.getWidth(this.text, 1);
            width = textWidth * 1.1D;
            x += 2.0D;
        }
        // signature_text is centred in its box: with height 40 and font height 10, y grows by 15;
        // with width 200 and text width 100, x grows by (200 - 110) / 2 = 45 and width becomes
        // 110.
        if("signature_text".equals(this.drawType))
        {
            y += (height - font.getHeight()) / 2.0D;
            double textWidth = font.getWidth(this.text, 1);
            x += (width - textWidth * 1.1D) / 2.0D;
            width = textWidth * 1.1D;
        }
        try
        {
            // The rectangle is as tall as the page, so only its width limits the text; if writing
            // fails it is retried with the full page width, and a second failure is only logged.
            PdfRect rect = new PdfRect(x, y, width, page.getHeight());
            page.writeText(this.text, font, rect);
        }
        catch (PdfException e)
        {
            try
            {
                PdfRect rect = new PdfRect(x, y, page.getWidth(), page.getHeight());
                page.writeText(this.text, font, rect);
            }
            catch (PdfException e2)
            {
                Logger.logWarn("Unable to draw text on PDF, cause: "  + e2.getMessage());
            }
        }
    }

    @Override
    public String toString()
    {
        return super.toString() + ":" + this.text;
    }

    /**
     * Sets the font size to 8 regardless of the argument.
     */
    public final void setDefaultSize(int defaultSize)
    {
        this.fontSize = 8;
    }

    /**
     * Splits the six hex digits into red, green and blue, so 80FF00 gives (128, 255, 0); a digit
     * parse failure leaves that channel and the later ones at 0, and a positive alpha from the
     * shape adds transparency.
     */
    private Color parseColor() {
        int redValue = 0;int greenValue = 0;int blueValue = 0;
        if (
                ((this.colorHex != null) && (this.colorHex.length() == 6)) || (this.colorHex.length() == 7))
        {
            if (this.colorHex.length() == 7)
                this.colorHex = this.colorHex.substring(1);
            String redHexStr = this.colorHex.substring(0, 2);
            String greenHexStr = this.colorHex.substring(2, 4);
            String blueHexStr = this.colorHex.substring(4, 6);
            try
            {
                redValue = Integer.parseInt(redHexStr, 16);
                greenValue = Integer.parseInt(greenHexStr, 16);
                blueValue = Integer.parseInt(blueHexStr, 16);
            }
            catch (Exception ignored) {}
        }

        Color clr;
        if (this.alpha > 0)
            clr = new Color(redValue, greenValue, blueValue, this.alpha);
        else {
            clr = new Color(redValue, greenValue, blueValue);
        }
        return clr;
    }
    /**
     * A 7-character value loses its first character; any other value is stored unchanged.
     */
    public final void setColor(String colorHex) {
        if (colorHex.length() == 7)
            this.colorHex = colorHex.substring(1);
        else
            this.colorHex = colorHex;
    }

    public final void centerAlign() {
        this.alignment = "CENTER";
    }

    public final void setText(String text)
    {
        this.text = text;
    }
}
