/*
 * Implements a signature form field, with field type 7 and no flags. fill() attaches a
 * PdfSignature and links it to a document, either one set earlier or, for a loaded field, the form
 * context's origin document. set() writes the value and appearance-characteristics entries and
 * builds a normal appearance listing the signature's details when none exists. It then writes a
 * text string made from the font's name and colour before delegating to updateFieldDict and the
 * base class. write() refreshes the appearance before the base class writes the field.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PdfFormSignatureField extends PdfFormField {

    /**
     * Assigned by fill; null means no signature has been attached to this field object.
     */
    PdfSignature signature;
    /**
     * Holds the document the signature belongs to; fill sets it from the origin document for
     * loaded fields and reuses it on later calls.
     */
    PdfDocument signatureDocument;

    public PdfFormSignatureField(String name) {
        fieldType = 7;
        fieldName = name;
        fieldFlags = 0;//NOFLAG
    }

    public PdfFormSignatureField(PdfRect bounds, String name) {
        fieldName = name;
        fieldFlags = 0;//NOFLAG
        fieldType = 7;
        setRect(bounds);
    }

    public PdfFormSignatureField(PdfRect bounds) {
        fieldType = 7;
        fieldFlags = 0;//NOFLAG
        setRect(bounds);
    }

    PdfFormSignatureField() {
        fieldType = 7;
        fieldFlags = 0; //NOFLAG
    }

    public boolean isUnsigned(){
        // Any attached signature means signed; a loaded field (mode 2) is unsigned only when its
        // stored entry is PdfNull, and a new field without a signature is always unsigned.
        if(signature != null) return false;
        if(fieldMode == 2){
            PdfObject pdfObj =  fieldDict.getValue(new PdfName("")); 
            if( PdfNull.isNull( pdfObj )){
                return true;
            }
            return false;
        }
        return true;
    }
    protected void set(PdfFormContext context, PdfStdDocument doc) throws IOException, PdfException {
        if (signature != null) {    //Set the signature document if needed
            // The signature is linked only on the first call, when it has no document yet; doc
            // must also be a PdfDocument and a PdfProDocument, or the casts throw
            // ClassCastException.
            if (signature.document == null) {
                signature.document = (PdfDocument)doc;
                ((PdfProDocument)doc).signature = signature;
            }
        } else if (fieldMode == 2 && !isDeleted() && doc.mode == 2) {
            // For an unsigned field loaded into a document in mode 2, the indirect references of
            // the stored entry are updated through updateIndirectRefs.
            doc.updateIndirectRefs(doc, fieldDict.getValue(new PdfName("")), true);
        }

        //update the value dictionary
        HashMap entries = (HashMap) fieldDict.getMap();
        entries.put(new PdfName(""), new PdfName(""));
        // Points at the form context's dictionary using its object and generation numbers.
        entries.put(new PdfName(""), new PdfIndirectReference(context.dict.objNumber, context.dict.genNumber));

        //update the appearance characteristics (MK) dictionary
        entries.put(new PdfName(""), new PdfDict(prepareMKDict(context)));

        // createAppearance can still leave the appearance null (no signature, or zero size), hence
        // the second null check.
        if (normalAppearance == null) {
            createAppearance(context, new PdfRect(0, 0, PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.width), PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.height)));
        }
        if (normalAppearance != null) {
            normalAppearance.set(doc);
        }
        if (font != null) {
            String t = PdfTextFormatter.decodeString("") + font.getPDFName();
            Color c = font.getColor();
            // Each colour component is scaled to the range 0 to 1; for example red 255 gives 1 and
            // 128 gives about 0.502.
            String color = (PdfWriter.formatNumber(c.getRed() / 255.0f) + ' ');
            color += (PdfWriter.formatNumber(c.getGreen() / 255.0f) + ' ');
            color += (PdfWriter.formatNumber(c.getBlue() / 255.0f) + PdfFilter.decodeString(""));
            t += (" " + PdfTextFormatter.decodeString("") + " " + "");
            fieldDict.entries.put(new PdfName(""), new PdfString(color + t));
        }
        updateFieldDict(context);
        super.set(context, doc);

    }

    
    void createAppearance(PdfFormContext context, PdfRect rect) throws IOException, PdfException {
        // Builds an appearance only for a signed field without one, and returns early when either
        // side of rect is zero or negative.
        if (normalAppearance == null && signature != null) {
            if (rect.width <= 0 || rect.height <= 0) {
                return;
            }
            //Set up the border and background
            PdfPen p = new PdfPen();
            PdfBrush b = new PdfBrush();
            p.strokeColor = borderColor;
            // The pen is at least 2 wide; the dash entries are guarded, so a short pattern yields
            // 0 for each missing entry.
            p.width = Math.max(2, borderWidth);
            if (borderStyle == 1) {
                int[] dash = getDashPattern();
                if (dash == null) {
                    int[] t = {3, 2, 0};
                    dash = t;
                }
                p.dashLength = (double) (dash.length < 1 ? 0 : dash[0]);
                p.dashGap = (double) (dash.length < 2 ? 0 : dash[1]);
                p.dashPhase = (double) (dash.length < 3 ? 0 : dash[2]);
            }
            //Swap width and height for rotated fields
            if(rotation == 90 || rotation == 270){
                // Swapped in place, so the caller's rect changes for fields rotated by 90 or 270
                // degrees.
                double t = rect.width;
                rect.width = rect.height;
                rect.height = t;
            }
            b.fillColor = backgroundColor;
            // The text area is the rect minus the pen width on each side; for example 100 x 40
            // with pen 2 gives 96 x 36, and the result never goes below 0.
            double fieldWidth = Math.max(0, rect.width - 2 * p.width);
            double fieldHeight = Math.max(0, rect.height - 2 * p.width);
            int[] counts = new int[1];
            StringBuffer longStr = new StringBuffer();
            String signtext = buildSignatureText(counts,longStr);
            String longLine = longStr.toString();
            //No font then use a default one
            PdfFont ft = font == null ? PdfFont.create("", 10, 0) : font;
            font = ft;
            // The size starts at fieldHeight - 1 and is adjusted to the longest line, then shrunk
            // until one line fits. It is then shrunk again until all counts[0] lines fit; for
            // example 5 lines in a height of 36 need a line height of at most 7.2.
            ft.setSize((int) fieldHeight - 1);
            if (longLine != null) {
                PdfFont.adjustFontSize(ft, rect, longLine);
                while (ft.getHeight() > fieldHeight) {
                    ft.setSize(ft.getSize() - 1);
                }
            }
            while (fieldHeight < ft.getHeight() * counts[0]) {
                ft.setSize(ft.getSize() - 1);
            }
            normalAppearance = new PdfAppearanceStream(rect);
            normalAppearance.rotation = getRotationForAppearance(context);
            if (borderColor != null || backgroundColor != null) {
                normalAppearance.drawRect(rect, borderColor == null ? null : p, backgroundColor == null ? null : b);
            }

            PdfTextFormatter tf = new PdfTextFormatter();
            // alignment is forced to 0 just before the switch, so only the default branch,
            // setAlignment(1), is reached.
            alignment = 0;
            tf.setWrap(true);
            switch (alignment) {
                case 1:
                    tf.setAlignment(4);
                    break;
                case 2:
                    tf.setAlignment(2);
                    break;
                default:
                    tf.setAlignment(1);
                    break;
            }
            normalAppearance.inlineText = true;
            // The text box is offset by the pen width, so wrapped text stays inside the border.
            normalAppearance.writeText(signtext, ft, new PdfRect(p.width, p.width, fieldWidth, fieldHeight), tf);

        }
    }
    
    private String buildSignatureText(int[] pcount, StringBuffer longLine) {
        // Missing signature details become empty strings. When the signature has no timestamp, the
        // current time is stored back into it so that later calls show the same time.
        String signedBy = "";
        String reason = "";
        String location = "";
        String data = "";
        Date date = null;
        
        if (signature != null) {
            if (signature.signatureName != null) {
                signedBy = signature.signatureName;
            }
            if (signature.reason != null) {
                reason = signature.reason;
            }
            if (signature.location != null) {
                location = signature.location;
            }
            if (signature.contactInfo != null) {
                data = signature.contactInfo;
            }
            if (signature.timeStamp != null) {
                date = signature.timeStamp;
            } else {
                Calendar cal = Calendar.getInstance();
                date = cal.getTime();
                signature.timeStamp = date;
            }
        }
        String Signed_by = PdfFilter.decodeString("") + signedBy + PdfTextFormatter.decodeString("");
        String Reason = PdfFilter.decodeString("") + reason + PdfTextFormatter.decodeString("");
        String Location = PdfFilter.decodeString("") + location + PdfTextFormatter.decodeString("");
        String Data = PdfFilter.decodeString("") + data + PdfTextFormatter.decodeString("");
        String Date = PdfFilter.decodeString("");
        // date is null only when no signature is attached.
        if (date == null) {
            Date += "";
        } else {
            Date += date.toString();
        }

        ArrayList sb = new ArrayList();

        sb.add(Signed_by);
        sb.add(Reason);
        sb.add(Location);
        sb.add(Data);
        sb.add(Date);
        
        StringBuffer line = new StringBuffer();
        String longestLine = "";
        int length = 0;

        String t = null;
        // Concatenates the five labelled lines and keeps the first longest one (the comparison is
        // strict) for font fitting; pcount[0] receives the line count, which is always 5.
        for (int i = 0; i < sb.size(); i++) {
            t = (String) sb.get(i);
            if (t.length() > length) {
                length = t.length();
                longestLine = t;
            }
            line.append(t);
        }
        pcount[0] = sb.size();
        longLine.append(longestLine);
        return line.toString();
    }
    
    public void fill(PdfSignature signature) throws IOException, PdfException{
        this.signature = signature;
        signature.formField = this;
        // An existing signatureDocument takes precedence; the document's own signature is set only
        // when it has none, so the first attached signature is kept.
        if( signatureDocument != null) {
            signature.document = signatureDocument;
            if(signatureDocument.signature == null) {
                signatureDocument.signature = signature;
            }
            return;
        }
        // Only a loaded field with an origin document adopts that document here. Otherwise
        // signature.document is left as it is for set() to fill in.
        if(fieldMode == 2 && formContext != null && formContext.originDoc != null){
            signatureDocument = (PdfDocument) formContext.originDoc;
            signature.document = signatureDocument;
            if(signatureDocument.signature == null) {
                signatureDocument.signature = signature;
            }            
        }
    }

    public synchronized void setValue(String value) {
    }
    
    void write(PdfStdDocument doc) throws IOException, PdfException { //update the appearance before writing the field to the doc
        updateAppearance(doc);
        super.write(doc);
    }

}
