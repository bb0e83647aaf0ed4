/*
 * Places an eSign text field slightly offset from the position that TextElement loads, and for
 * signature fields draws an extra line holding an ID label, the element's uuid and a date, built
 * as a second TextElement from the same XML element.
 */
package com.cylebex.redaction.shape;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Logger;
import com.cylebex.redaction.RedactionProcessor;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPage;

import java.io.IOException;

import org.jdom.Element;

public final class ESignSignatureElement extends TextElement
{
    public ESignSignatureElement(RedactionProcessor process)
    {
        super(process);
    }

    @Override
    public final void load(Element element, DocumentConverter2 converter)
    {
        // Clearing drawType first makes TextElement.load skip its replacement with text_redact, so
        // the type read from the element survives.
        this.drawType = null;

        super.load(element, converter);

        // Shifts pdfY by a share of the box height: 1% for fonts up to 20, else 10%; with height
        // 50 and size 24 that is 5 points.
        if(this.fontSize <= 20.0D)
        {
            this.pdfY -= this.pdfHeight * 0.01D;
        }
        else
        {
            this.pdfY -= this.pdfHeight * 0.1D;
        }

        this.pdfX += 2.0D;


        // Signature and initials fields get a further shift of a quarter of the box height.
        if(("eSignSignature".equals(this.drawType)) || ("eSignInitials".equals(this.drawType)))
        {
            this.pdfY -= this.pdfHeight * 0.25D;
        }
    }

    @Override
    public final void draw(PdfPage page)
            throws PdfException, IOException
    {
        super.draw(page);

        if("eSignSignature".equals(this.drawType))
        {
            TextElement eSignId = new TextElement(this.redaction);
            eSignId.setDocument(this.document);
            eSignId.setPageIndex(this.pageIndex);
            try
            {
                eSignId.load(this.element, this.context);
            }
            catch(Exception e)
            {
                Logger.logErrorException("Error initializing ESignId object", e);
            }

            eSignId.setDrawType("eSignESignId");
            // Unset or non-positive eSign settings fall back to a box 280 wide, a gap of 10 and 8
            // point Tahoma.
            eSignId.pdfWidth = (eSignId.eSignWidth <= 0 ? 280.0D : eSignId.eSignWidth);
            int eSignIdHeight = eSignId.eSignHeight <= 0 ? 10 : eSignId.eSignHeight;

            eSignId.text = " ";
            eSignId.text += (eSignId.eSignIdLabel.length() == 0 ? "eSign ID:" : eSignId.eSignIdLabel);

            eSignId.text += " ";
            eSignId.text += eSignId.uuid;
            eSignId.text += " ";
            // Without a configured date, today's date is formatted with the full month name, day
            // and year and wrapped in parentheses.
            eSignId.text += (eSignId.eSignDate.length() == 0 ? "("+FileStringUtils.getFormattedTimestamp("MMMM d, yyyy") + ")" : eSignId.eSignDate);
            eSignId.fontFace = (eSignId.eSignFontFace.length() == 0 ? "Tahoma" : eSignId.eSignFontFace);
            eSignId.fontSize = (eSignId.eSignFontSize <= 0 ? 8.0D : eSignId.eSignFontSize);

            // Offsets the ID line by the box height less the gap and font size: height 60 with the
            // defaults adds 42 to pdfY.
            eSignId.pdfY += eSignId.pdfHeight - (eSignIdHeight + eSignId.fontSize);

            eSignId.draw(page);
        }
    }
}
