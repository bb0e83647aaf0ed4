/*
 * Builds form XObject appearance streams for AcroForm widgets: push buttons, text fields, list
 * boxes and combo boxes. The constructor resolves the document's AcroForm dictionary once and
 * keeps a resource dictionary in defaultResources, which later drives font lookup and is attached
 * as each stream's Resources. getAppearance picks a builder by field type. Each builder floors the
 * border width, takes width and height from the field rect, reads font name and size from the
 * default appearance, and auto-sizes the font when none is given. It then appends background,
 * border and text content to a buffer that becomes a PdfStream with its Length set.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds no state apart from defaultResources, which is set once in the constructor and only read
 * afterwards, so one instance can serve many fields of the same document.
 */
class AcroFormAppearances {

    /**
     * Stays null when the catalog has no AcroForm entry or the lookup resolves to nothing. Null
     * sends font sizing and font selection to the built-in Helvetica path and leaves Resources out
     * of the generated XObject dictionary.
     */
    PdfDict defaultResources = null;

    /**
     * Needs doc.catalog and doc.reader ready. The AcroForm entry may be an indirect reference, so
     * it is resolved before the cast. Both casts are unchecked, so a value of another type raises
     * ClassCastException.
     */
    public AcroFormAppearances(PdfDocument doc) throws IOException, PdfException {

        PdfObject amNode = doc.catalog.dict.getValue(new PdfName("AcroForm"));
        if (amNode != null ) {
            amNode = doc.reader.resolveObject(amNode);
            PdfDict acroForm = (PdfDict)amNode;
            if (acroForm != null) {
		        // put the resources into a dictionary
                PdfObject resourcesObj = acroForm.getValue(new PdfName("")); // NOI18N
                resourcesObj = doc.reader.resolveObject(resourcesObj);
                defaultResources = (PdfDict)resourcesObj;
            }
        }
    }

    /*
     * returns the fontSize for the given field
     */
    private float computeFieldFontSize(final String longestStr, int numLines, String defaultFontName, float fieldWidth, float fieldHeight, PdfFormField field, PdfPage page) throws IOException, PdfException {
        // Sizes text to fit a field. Empty text returns 10, and a missing resource font goes to
        // fitFontSize. Otherwise the size starts one unit below the field height and drops one
        // unit at a time until the longest string's summed glyph widths fit the inner width; it is
        // then divided by the line count and raised to at least 5.
        float defaultFontSize = 10.00f;

        if (longestStr.equals("")) // NOI18N
            return defaultFontSize;

        // The border is taken off both sides: a 100-wide field with border 1 leaves 98 units for
        // text.
        fieldWidth -= 2 * field.borderWidth;

        if (defaultResources == null) {
            // With no AcroForm resources the text is measured with Helvetica instead.
            return fitFontSize(longestStr, numLines, defaultFontName, defaultFontSize, fieldWidth, fieldHeight, field, page);
        } else {
            //get the resource dictionary for the form
            PdfObject fontObj = defaultResources.getValue(new PdfName("Font")); // NOI18N
            // Each step resolves indirect references; a missing Font entry leaves fontDict null
            // and falls through to the Helvetica fitting below.
            fontObj = page.originDoc.reader.resolveObject(fontObj);
            PdfDict fontDict = (PdfDict)fontObj;
            if (fontDict != null) {
                //get the font dictionary for the appearance font name as needed
                fontObj = fontDict.getValue(new PdfName(defaultFontName.substring(1)));
                fontObj = page.originDoc.reader.resolveObject(fontObj);
                PdfDict fontDescDict = (PdfDict)fontObj;
                if (fontDescDict == null)
                    return fitFontSize(longestStr, numLines, defaultFontName, defaultFontSize, fieldWidth, fieldHeight, field, page);
                // The size given here does not change the result, because charWidths returns
                // widths as fractions of the font size and the loop below scales them itself.
                PdfFont2 viewerFont = new ResourceFont(defaultFontName, 10.00f, fontDescDict, page).createViewerFont();
                float[] widths = charWidths(longestStr, viewerFont);
                // start just below the field height and shrink until the text fits
                float fontSize = fieldHeight - 1;
                float textWidth = scaledWidthSum(fontSize, widths);
                while (textWidth > fieldWidth) {
                    fontSize--;
                    textWidth = scaledWidthSum(fontSize, widths);
                }
                // The height is shared by all lines, while only the longest line was fitted
                // across: two lines turn 16 into 8.
                if (numLines > 0) {
                    fontSize = (fontSize) / ((float)numLines);
                }
                // Sizes below 5 are raised to 5, so text in very small fields can still overflow.
                if (fontSize < 5)
                    fontSize = 5;
                return fontSize;
            } else
                return fitFontSize(longestStr, numLines, defaultFontName, defaultFontSize, fieldWidth, fieldHeight, field, page);
        }
    }

    /*
     * returns the fontSize for the given field
     */
    private float fitFontSize(final String longestStr, int numLines, String defaultFontName, float defaultFontSize, float fieldWidth, float fieldHeight, PdfFormField field, PdfPage page) throws IOException, PdfException {
        // Helvetica fallback for computeFieldFontSize. It uses the same shrink loop, line division
        // and lower bound of 5, but measures through PdfFont, whose size is an int.
        float fontSize = 0.00f;

        fieldWidth -= 2 * field.borderWidth;

            fontSize = fieldHeight - 1;
            // The size is truncated to an int each time it is applied, while fontSize keeps its
            // fraction: a height of 20.5 starts at 19.5 and is measured at 19.
            PdfFont font = PdfFont.create("Helvetica", (int)fontSize, 0);
            double longStrWidth = font.getWidth(longestStr, 1);
            while (longStrWidth > fieldWidth) {
                fontSize -= 1;
                font.setSize((int)fontSize);
                longStrWidth = font.getWidth(longestStr, 1);
            }
            if (numLines > 0) {
                fontSize = (fontSize) / ((float)numLines);
            }
            if (fontSize < 5)
                fontSize = 5;
            return fontSize;
    }

    /**
     * Builds the text field appearance. It normalises the border and the value, sizes the font,
     * and measures the displayed line for alignment. It then writes the XObject dictionary and
     * emits the background, the border, and either one text line or wrapped lines for multiline
     * fields. As side effects it changes field.borderWidth and field.textValue.
     */
    private PdfStream buildTextFieldAppearance(PdfFormTextField field, PdfPage page)
    throws IOException, PdfException {
        StringBuffer appearanceStr = new StringBuffer();
        String lines[] = null, displayString = null, re_1=null; // NOI18N
        int longestLineIndex = 0;
        double xTextOffset=0, yTextOffset=0;
        String fontName = ""; // NOI18N
        float defaultFontSize = 0;
        float fieldWidth = 0, fieldHeight = 0;
        String numeric = null;

        // Negative borders count as none; the floor below then keeps the width a whole number for
        // the offset arithmetic.
        if (field.borderWidth < 0)
            field.borderWidth = 0;

        /*
         * We work with integer border width: the floor of the border width is taken,
         * i.e if the border width is 1.66 we store the width as 1.0 instead of 2.
         */
        field.borderWidth = Math.floor(field.borderWidth);

        //truncate the value to the number of characters allowed
        if (field.getValue() != null) {
            // A maxLength of 0 or less means no limit; otherwise 'abcdef' with maxLength 4 is cut
            // to 'abcd'.
            if (field.maxLength >= 1) {
                if (field.textValue.length() > field.maxLength) {
                    field.textValue = field.textValue.substring(0, field.maxLength);
                }
            }
            String tempStr = field.textValue;
            // Password fields store one masking token per original character, so the masked value
            // has as many tokens as the typed text has characters.
            if(field.isPasswordField()) {
                //mask every character of the value
                field.textValue = "";
                for (int idx=0; idx< tempStr.length(); idx++) {
                    field.textValue += PdfTextFormatter.decryptString("");
                }
            }
        }

        // Rect entries are x1, y1, x2, y2; the absolute differences give a positive size whichever
        // corner comes first.
        fieldWidth = Math.abs((float)((PdfNumber)field.rect.getList().get(2)).getFloat() - ((PdfNumber)field.rect.getList().get(0)).getFloat()) ;
        fieldHeight = Math.abs((float)((PdfNumber)field.rect.getList().get(3)).getFloat() - ((PdfNumber)field.rect.getList().get(1)).getFloat()) ;
        // For quarter-turn rotations the sides swap: a rect 20 wide and 100 tall with rotation 90
        // is laid out as 100 wide and 20 tall, and the Matrix below turns it back.
        if (field.rotation == 270 || field.rotation ==90) {
            float temp = fieldWidth;
            fieldWidth = fieldHeight;
            fieldHeight = temp;
        }

        // Get the default appearance attributes
        displayString = PdfAction.unscrambleString("");
        StringBuffer fName = new StringBuffer();
        float[] fSize = new float[1];
        // fSize[0] stays 0 when the DA has no usable size, which triggers auto-sizing below.
        parseFontAndSize(field.defaultAppearance, fName, fSize);
        if (fName != null)
            fontName = fName.toString();
        if (fontName == null || fontName.trim().equals(""))  // NOI18N
            fontName = PdfTextFormatter.decryptString("");
        defaultFontSize = fSize[0];

        // Integer operands found in the DA are written out again as they stand in the text block.
        // A fallback is used when none are found or when any of them is not an integer.
        numeric = extractNumericField(field.defaultAppearance);
        if (numeric == null)
            numeric = PdfAction.unscrambleString("");


        // From here on textValue is non-null, so the text block further down is written for every
        // text field.
        if(field.textValue == null)
            field.textValue = "";

        // The split yields at least one element, so lines[longestLineIndex] is valid even for
        // empty text.
        lines = splitLines(field.textValue);

        /*
         * Get the Index of the line that is the longest
         */
        if (field.isMultiline()) {
            // The longest line is chosen by character count, not by measured width, so a shorter
            // line of wide glyphs may really be the widest.
            longestLineIndex = indexOfLongest(lines);
        }
        int numLines = 1;
        if ( field.isMultiline() ) {
            numLines = lines.length;
        }
        // Only a DA size of 0 (missing or unparsable) triggers fitting. Single-line fields fit the
        // whole value, with carriage returns shown as spaces.
        if (defaultFontSize == 0) {
            if (field.isMultiline()) {
                defaultFontSize = computeFieldFontSize(lines[longestLineIndex], numLines, fontName, fieldWidth, fieldHeight, field, page);
            } else {
                defaultFontSize = computeFieldFontSize(field.textValue.replace('\r', ' '), 1, fontName, fieldWidth, fieldHeight, field, page);
            }
        }

         /*
          * Get the Text displayed from the value of the widget
          */
        if ( field.isMultiline() ) {
            // Alignment for multiline fields is first measured on the longest line, but each
            // wrapped piece is measured again when it is drawn.
            displayString = lines[longestLineIndex];
        } else {
            displayString = field.textValue.replace('\r', ' ');
        }

        float txt_width = 0.00f;
        // The result is either a resource-based PdfFont2 or a Helvetica PdfFont, depending on
        // whether the DA font is found in the AcroForm resources.
        Object font = resolveFont(fontName, defaultFontSize, page);

        // Resource fonts are measured glyph by glyph. The text is decoded, each width is taken as
        // a fraction of the size and multiplied by the size; for example, widths 0.5 and 0.25 at
        // size 12 give 9.
        if (font instanceof PdfFont2 ) {
            PdfFont2 dvFont = (PdfFont2)font;
            String displayStr = decodeText(displayString, dvFont);
            float[] charWidths = charWidths(displayStr, dvFont);
            txt_width = scaledWidthSum(defaultFontSize, charWidths);
        } else {
            // Get the size of the longest string
            if (field.isMultiline()) {
                defaultFontSize = computeFieldFontSize(lines[longestLineIndex], numLines, fontName, fieldWidth, fieldHeight, field, page);
            } else {
                String tempStr = field.textValue.replace('\r', ' ');
                defaultFontSize = computeFieldFontSize(tempStr, 1, fontName, fieldWidth, fieldHeight, field, page);
            }
            if (font instanceof PdfFont) {
                PdfFont viewerFont = (PdfFont)font;
                txt_width = measureTextWidth(viewerFont, defaultFontSize, displayString);
            } else {
                PdfFont viewerFont = PdfFont.create("Helvetica", (int)defaultFontSize, 0);
                txt_width = measureTextWidth(viewerFont, defaultFontSize, displayString);
            }
        }

        re_1 = fontName + ' ' + defaultFontSize + PdfTextFormatter.decryptString("") + ' ' + numeric;

        // The BBox spans the swapped width and height from the origin, so all offsets below are
        // relative to the lower-left corner of the box.
        ArrayList i_arr = new ArrayList();
        i_arr.add(new PdfInteger(0));
        i_arr.add(new PdfInteger(0));
        i_arr.add(new PdfFloat(fieldWidth));
        i_arr.add(new PdfFloat(fieldHeight));
        Hashtable dict = new Hashtable();
        dict.put(new PdfName("BBox"), new PdfArray(i_arr)); // NOI18N
        PdfArray matrixArray = null;
        // Only 0, 90, 180 and 270 get a Matrix, and each maps the BBox back onto the positive
        // quadrant. For 90, (x, y) becomes (h - y, x), so corner (w, 0) lands at (h, w) and the w
        // by h box covers h by w.
        int angle = field.getRotationForAppearance(page);
        switch(angle) {
            case 0:
            matrixArray = new PdfArray(new double[]{1.0, 0.0, 0.0, 1.0, 0.00, 0.00});
            break;
            case 90:
            matrixArray = new PdfArray(new double[]{0.0, 1.0, -1.0, 0.0, fieldHeight, 0.0});
            break;
            case 270:
            matrixArray = new PdfArray(new double[]{0.0, -1.0, 1.0, 0.0, 0.0, fieldWidth});
            break;
            case 180:
            matrixArray = new PdfArray(new double[]{-1.0, 0.0, 0.0, -1.0, fieldWidth, fieldHeight});
            break;
        }
        // Other angles leave the Matrix out, which PDF treats as the identity.
        if (matrixArray != null)
            dict.put(new PdfName("Matrix"), matrixArray);
        if (defaultResources != null) {
            dict.put(new PdfName("Resources"), defaultResources);
        }
        dict.put(new PdfName("Type"), new PdfName("XObject")); // NOI18N
        dict.put(new PdfName("Subtype"), new PdfName("Form")); // NOI18N


        // Alignment 0 (or any value other than 1 and 2) starts text one unit inside the border; 1
        // centres and 2 right-aligns. Example: width 100, border 1 and text 40 wide give 29 when
        // centred and 59 when right-aligned.
        xTextOffset = field.borderWidth+1.0;
        if(field.alignment == 1)
            xTextOffset =  ((fieldWidth-(field.borderWidth * 2))/2.0)-(txt_width/2.0f);
        else if(field.alignment == 2)
            xTextOffset =  fieldWidth-txt_width - field.borderWidth;

        // The baseline sits a quarter of the font size below the inner vertical centre: height 20,
        // border 1 and size 12 give 9 - 3 = 6. Multiline fields instead put the first baseline one
        // font size below the inner top: 20 - 2 - 12 = 6.
        yTextOffset = ((fieldHeight-(field.borderWidth * 2))/2.0) - ((defaultFontSize)/4.0f);
        if(field.isMultiline()) {
            yTextOffset = fieldHeight-(field.borderWidth*2.0)-((defaultFontSize));
        }

        appearanceStr.append("");

        // With no background colour, white is written in its place, so the background step is
        // never skipped.
        if (field.backgroundColor != null) {
            appearanceStr.append(' ' + colorToString(field.backgroundColor) + PdfAction.unscrambleString(""));
        } else {
            appearanceStr.append(' ' + colorToString(Color.white) + PdfTextFormatter.decryptString(""));
        }
        if (field.borderColor != null) {
            appearanceStr.append(' '+colorToString(field.borderColor)+ PdfAction.unscrambleString(""));
        }

        // The line width comes from the floored border: 1 stays 1, 2 stays 2, 3 becomes 4 and 4
        // becomes 6.
        float lineWidth = (float)field.borderWidth;

        if (lineWidth  > 1) {
            //borders thicker than 1 are widened
            lineWidth = 2*lineWidth -2;
        }

        appearanceStr.append((int)lineWidth + PdfTextFormatter.decryptString(""));

        // The rectangle is inset by the line width on each side: width 100, height 20 and line
        // width 4 give origin 4,4 and a size of 92 by 12.
        appearanceStr.append(""+lineWidth+ ' '+lineWidth+ ' '+(fieldWidth-(lineWidth* 2))+ ' '+(fieldHeight-(lineWidth*2))+PdfAction.unscrambleString("")); // NOI18N


        // The token that closes the rectangle depends on which of the background and border
        // colours are set, giving four cases.
        if(field.backgroundColor == null && field.borderColor == null) {
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        } else if(field.backgroundColor == null) {
            appearanceStr.append(PdfAction.unscrambleString(""));
        } else if(field.borderColor == null) {
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        } else {
            appearanceStr.append(PdfAction.unscrambleString(""));
        }

        // A second rectangle with the same geometry follows the first.
        appearanceStr.append((int)lineWidth + PdfTextFormatter.decryptString(""));
        appearanceStr.append(""+lineWidth+ ' '+lineWidth+ ' '+(fieldWidth-(lineWidth* 2))+ ' '+(fieldHeight-(lineWidth*2))+PdfAction.unscrambleString("")); // NOI18N
        appearanceStr.append(PdfTextFormatter.decryptString(""));

        if(field.textValue != null) {
            //Add the string to the border stream
            appearanceStr.append(PdfAction.unscrambleString(""));
            appearanceStr.append(PdfTextFormatter.decryptString(""));
            appearanceStr.append(' '+fontName);
            appearanceStr.append(" "+defaultFontSize+' '+"");
            appearanceStr.append(' '+numeric);
            appearanceStr.append(" "+defaultFontSize+' '+"");
            appearanceStr.append(" "+0+' '+yTextOffset+' '+"");

            //Add the string(s) to the border stream
            if(field.isMultiline()) {
                // Each source line is wrapped to the inner width. Every wrapped piece gets its own
                // horizontal offset from its own measured width, so centring and right alignment
                // work piece by piece.
                for (int idx=0; idx < lines.length;) {
                    String[] wrappedLines = wrapText(lines[idx], font, defaultFontSize, (float)(fieldWidth - (field.borderWidth*2)));
                    for(int i=0; i<wrappedLines.length;){
                        float lineTextWidth = measureText(wrappedLines[i], font, defaultFontSize);
                        if(field.alignment == 1)
                            xTextOffset =  ((fieldWidth-(field.borderWidth * 2))/2.0)-(lineTextWidth/2.0f);
                        else if(field.alignment == 2) {
                            xTextOffset =  fieldWidth - field.borderWidth - lineTextWidth;
                        } else
                            xTextOffset = field.borderWidth+1.0;
                        appearanceStr.append(" "+xTextOffset+' '+0+' '+"");
                        // Pieces are trimmed before escaping; the loop index advances here, not in
                        // the for header.
                        appearanceStr.append(' '+PdfString.toLiteral(PdfString.escape(wrappedLines[i++].trim())));
                        appearanceStr.append(PdfAction.unscrambleString(""));
                        appearanceStr.append(PdfTextFormatter.decryptString(""));
                        // The horizontal offset is written again, negated, after each piece. Every
                        // shift is paired with an equal opposite one, so offsets do not build up
                        // from piece to piece.
                        appearanceStr.append(" "+(-xTextOffset)+' '+0+' '+"");
                    }
                    idx ++;
                }
            } else {
                // Single-line text uses the offset computed from the whole value's width, with
                // carriage returns shown as spaces.
                appearanceStr.append(" "+xTextOffset+' '+0+' '+"");
                String tempStr = field.textValue;
                tempStr = tempStr.replace('\r', ' ');
                appearanceStr.append(' '+PdfString.toLiteral(PdfString.escape(tempStr)));
                appearanceStr.append(PdfAction.unscrambleString(""));
            }

            appearanceStr.append(PdfTextFormatter.decryptString(""));
        }

        // Only resource fonts are disposed once drawing is done; a PdfFont from the Helvetica
        // fallback is left as is.
        if (font instanceof PdfFont2) {
            PdfFont2 dvFont = (PdfFont2)font;
            dvFont.dispose();
        }

        // getBytes uses the platform default charset, and Length is the resulting byte count, so
        // the two agree whatever that charset is.
        byte[] appearStr = appearanceStr.toString().getBytes();
        ByteBuffer ascii = ByteBuffer.wrap(appearStr);
        dict.put(new PdfName("Length"), new PdfInteger(appearStr.length)); // NOI18N
        PdfStream stream = new PdfStream(new PdfDict(dict),  ascii );
        return stream;

    }

    /**
     * Finds the font for drawing. The DA name, minus its leading slash, is looked up in the Font
     * dictionary of the AcroForm resources and wrapped as a PdfFont2. When the resources, the Font
     * dictionary or the entry is missing, Helvetica is created at the size truncated to an int.
     * Callers here dispose a returned PdfFont2.
     */
    private Object resolveFont(String fontName, float defaultFontSize, PdfPage page) throws IOException, PdfException {
        if (defaultResources == null) {
            return PdfFont.create("Helvetica", (int)defaultFontSize, 0);
        }

        PdfObject fontObj = defaultResources.getValue(new PdfName("Font"));
        fontObj = page.originDoc.reader.resolveObject(fontObj);
        PdfDict fontDict = (PdfDict)fontObj;
        if (fontDict != null) {
            fontObj = page.originDoc.reader.resolveObject(fontDict.getValue(new PdfName(fontName.substring(1))));
            PdfDict fontDescDict = (PdfDict)fontObj;
            if (fontDescDict == null)
                return PdfFont.create("Helvetica", (int)defaultFontSize, 0);
            PdfFont2 dvFont = new ResourceFont(fontName, defaultFontSize, fontDescDict, page).createViewerFont();
            return dvFont;
        } else
            return PdfFont.create("Helvetica", (int)defaultFontSize, 0);

    }

    /**
     * Measures at a requested size without leaving it changed. The current size is saved, replaced
     * by the truncated request (11.7 measures as 11) and then restored, so a font used elsewhere
     * keeps its size.
     */
    private float measureTextWidth(PdfFont viewerFont, float fontSize, String str) {
        float actualFontSize = viewerFont.getSize();
        viewerFont.setSize((int)fontSize);
        float txt_width = (float)viewerFont.getWidth(str, 1);
        viewerFont.setSize((int)actualFontSize);

        return txt_width;
    }

    /*
     * Returns the width of each character in thousandths of the font size
     */
    private float[] charWidths(String str, PdfFont2 dvFont) throws PdfException {
        // Returns one width per character as a fraction of the font size. Type 4 fonts index
        // widths directly by character code. Qualifying non-embedded type 1 fonts with a 315-entry
        // table starting at 32 ask NonEmbeddedFontMetrics first. All other fonts index widths
        // relative to firstChar.
        int firstChar = dvFont.firstChar;
        float[] result = new float[str.length()];
        for (int i = 0; i < str.length(); i++) {
            int code = str.charAt(i);
            float width;
            if (dvFont.fontType == 4) {
                char chr = str.charAt(i);
                // Codes beyond the table, or a font with no table, use defaultWidth; so do entries
                // holding the sentinel value tested next.
                if (dvFont.widths == null || chr < '\0' || chr >= dvFont.widths.length) {
                    width = dvFont.defaultWidth;
                } else if ((width = dvFont.widths[chr]) == -2.1474836E9f) {
                    width = dvFont.defaultWidth;
                }
            } else if (dvFont.fontType == 1 && !dvFont.isEmbedded()
                    && !dvFont.baseFontName.equalsIgnoreCase(PdfTextFormatter.decryptString(""))
                    && !dvFont.baseFontName.equalsIgnoreCase("Symbol") && dvFont.firstChar == 32
                    && dvFont.widths.length == 315) {
                // A result of -1 means there is no metric for this character, and the
                // firstChar-based table is used instead.
                int nonEmbWidth = ((NonEmbeddedFontMetrics)dvFont).getWidthForForNonEmbChar(str.charAt(i));
                if (nonEmbWidth != -1) {
                    width = nonEmbWidth;
                } else {
                    if (code < 0) {
                        code = 129 - Math.abs(code) + 127;
                    }
                    int widthIndex;
                    // Codes below firstChar get an index no table can reach, so they fall to
                    // missingWidth. Example: firstChar 32 and 'A' (65) read widths[33].
                    if (code >= firstChar) {
                        widthIndex = code - firstChar;
                    } else {
                        widthIndex = Integer.MAX_VALUE;
                    }
                    if (dvFont.widths != null && widthIndex < dvFont.widths.length) {
                        width = dvFont.widths[widthIndex];
                    } else {
                        width = dvFont.missingWidth;
                    }
                }
            } else {
                if (code < 0) {
                    code = 129 - Math.abs(code) + 127;
                }
                int widthIndex;
                if (code >= firstChar) {
                    widthIndex = code - firstChar;
                } else {
                    widthIndex = Integer.MAX_VALUE;
                }
                if (dvFont.widths != null && widthIndex < dvFont.widths.length) {
                    width = dvFont.widths[widthIndex];
                } else {
                    width = dvFont.missingWidth;
                }
            }
            // Widths are in thousandths of the font size; dividing by 1000 lets scaledWidthSum
            // multiply by any size, so 722 becomes 0.722.
            result[i] = width / 1000.0f;
        }
        return result;
    }

    /**
     * Dispatches by field type code: 1 push button, 2 text field, 5 list box, 6 combo box; every
     * other code gets null. It is synchronized because the builders change the field passed in.
     */
    protected synchronized PdfStream getAppearance(PdfFormField field, PdfPage page)
                throws IOException, PdfException {
        switch(field.getType()) {
            case 1:
                PdfFormPushButton pushBtn = (PdfFormPushButton)field;
                return buildPushButtonAppearance(pushBtn, page);
            case 2:
                PdfFormTextField txtField = (PdfFormTextField)field;
                return buildTextFieldAppearance(txtField, page);
            case 5:
                PdfFormListBox listBox = (PdfFormListBox)field;
                return buildListBoxAppearance(listBox, page);
            case 6:
                PdfFormComboBox comboBox = (PdfFormComboBox)field;
                return buildComboBoxAppearance(comboBox, page);
            default:
                return null;
        }
    }

    /*
     * Returns text display strings of list box passed
     */
    private String[] getDisplayStrings(PdfFormListBox listBox) {
        // Empty or missing display values yield one empty string, so callers can index element 0.
        // Entries are either plain strings or lists whose second element is the shown text.
        if(listBox.getDisplayValues() == null
                    || listBox.getDisplayValues().size() == 0)
        {
            return new String[] {""};
        }

        String displayStrings[] = new String[listBox.getDisplayValues().size()];
        for(int i = 0; i < listBox.getDisplayValues().size(); i++)
        {
            if(listBox.getDisplayValues().get(i) instanceof String)
                displayStrings[i] = (String)listBox.getDisplayValues().get(i);
            else {
                ArrayList options = (ArrayList)listBox.getDisplayValues().get(i);
                if(options == null || options.size() <= 1)
                {
                    continue;
                }
                displayStrings[i] = (String)options.get(1);
            }
        }
        return displayStrings;
    }

    /**
     * Builds a combo box appearance. It draws the same box as a text field but only a single line
     * of text, left-aligned one unit inside the border and vertically centred. The line shows the
     * selected option's display text or the raw value.
     */
    private PdfStream buildComboBoxAppearance(PdfFormComboBox field, PdfPage page) throws IOException, PdfException {
        StringBuffer appearanceStr = new StringBuffer();
        double xTextOffset=0, yTextOffset=0;
        String fontName = ""; // NOI18N
        float defaultFontSize = 0.00f;
        float fieldWidth = 0, fieldHeight = 0;
        String numeric = null;

        if (field.borderWidth < 0)
            field.borderWidth = 0;

        /*
         * We work with integer border width: the floor of the border width is taken,
         * i.e if the border width is 1.66 we store the width as 1.0 instead of 2.
         */
        field.borderWidth = Math.floor(field.borderWidth);

        fieldWidth = Math.abs((float)((PdfNumber)field.rect.getList().get(2)).getFloat() - ((PdfNumber)field.rect.getList().get(0)).getFloat()) ;
        fieldHeight = Math.abs((float)((PdfNumber)field.rect.getList().get(3)).getFloat() - ((PdfNumber)field.rect.getList().get(1)).getFloat()) ;
        if (field.rotation == 270 || field.rotation ==90) {
            float temp = fieldWidth;
            fieldWidth = fieldHeight;
            fieldHeight = temp;
        }
        // Get the default appearance attributes
        PdfAction.unscrambleString("");
        StringBuffer fName = new StringBuffer();
        float[] fSize = new float[1];
        parseFontAndSize(field.defaultAppearance, fName, fSize);
        if (fName != null)
            fontName = fName.toString();
        if (fontName == null || fontName.trim().equals(""))  // NOI18N
            fontName = PdfTextFormatter.decryptString("");
        defaultFontSize = fSize[0];

        numeric = extractNumericField(field.defaultAppearance);
        if (numeric == null)
            numeric = PdfAction.unscrambleString("");


        String displayValue = ""; // NOI18N
        int index = -1;
        // The first selected index is used only when the selection list is non-empty and shorter
        // than the option list; otherwise the raw value is shown. Example: three options with
        // selection [1] show option 1's display text.
        if (field.getDisplayValues()!= null && field.getDisplayValues().size() > 0) {
            if (field.getSelectedIndexList().size() > 0 && field.getSelectedIndexList().size() < field.getDisplayValues().size()) {
                index = ((PdfInteger)field.getSelectedIndexList().get(0)).getInt();
            } else {
                //use the raw value
                displayValue = field.getValue();
            }

            if (index != -1) {
                if (field.getDisplayValues().get(index) instanceof String) {
                    displayValue = (String)field.getDisplayValues().get(index);
                } else {
                    // Option entries that are lists show their second element; a list with fewer
                    // than two elements leaves displayValue empty.
                    ArrayList options = (ArrayList)field.getDisplayValues().get(index);
                    if(options != null && options.size() > 1) {
                        displayValue = (String)options.get(1);
                    }
                }
            }
        } else {
            displayValue = field.getValue();
        }
        // No auto-sizing happens when getValue returned null, and the text block is then skipped
        // too.
        if (defaultFontSize == 0 && displayValue != null) {
            defaultFontSize = computeFieldFontSize(displayValue, 1, fontName, fieldWidth, fieldHeight, field, page);
        }

        ArrayList i_arr = new ArrayList();
        i_arr.add(new PdfInteger(0));
        i_arr.add(new PdfInteger(0));
        i_arr.add(new PdfFloat(fieldWidth));
        i_arr.add(new PdfFloat(fieldHeight));
        Hashtable dict = new Hashtable();
        dict.put(new PdfName("BBox"), new PdfArray(i_arr)); // NOI18N
        PdfArray matrixArray = null;
        int angle = field.getRotationForAppearance(page);
        switch(angle) {
            case 0:
            matrixArray = new PdfArray(new double[]{1.0, 0.0, 0.0, 1.0, 0.00, 0.00});
            break;
            case 90:
            matrixArray = new PdfArray(new double[]{0.0, 1.0, -1.0, 0.0, fieldHeight, 0.0});
            break;
            case 270:
            matrixArray = new PdfArray(new double[]{0.0, -1.0, 1.0, 0.0, 0.0, fieldWidth});
            break;
            case 180:
            matrixArray = new PdfArray(new double[]{-1.0, 0.0, 0.0, -1.0, fieldWidth, fieldHeight});
            break;
        }
        if (matrixArray != null)
            dict.put(new PdfName("Matrix"), matrixArray);
        if (defaultResources != null) {
            dict.put(new PdfName("Resources"), defaultResources);
        }
        dict.put(new PdfName("Type"), new PdfName("XObject")); // NOI18N
        dict.put(new PdfName("Subtype"), new PdfName("Form")); // NOI18N


        // Text starts one unit inside the border. The baseline formula matches the single-line
        // text field: height 20, border 1 and size 12 give 6.
        xTextOffset = field.borderWidth+1.0;
        yTextOffset = ((fieldHeight-(field.borderWidth * 2))/2.0) - ((defaultFontSize)/4.0f);

        appearanceStr.append("");

        if (field.backgroundColor != null) {
            appearanceStr.append(' ' + colorToString(field.backgroundColor) + PdfTextFormatter.decryptString(""));
        } else {
            appearanceStr.append(' ' + colorToString(Color.white) + PdfAction.unscrambleString(""));
        }
        if (field.borderColor != null) {
            appearanceStr.append(' '+colorToString(field.borderColor)+ PdfTextFormatter.decryptString(""));
        }

        // The line width is widened the same way as in the other builders: border 3 draws with 4.
        float lineWidth = (float)field.borderWidth;

        if (lineWidth  > 1) {
            //borders thicker than 1 are widened
            lineWidth = 2*lineWidth -2;
        }

        appearanceStr.append((int)lineWidth+PdfAction.unscrambleString(""));

        appearanceStr.append(""+lineWidth+ ' '+lineWidth+ ' '+(fieldWidth-(lineWidth* 2))+ ' '+(fieldHeight-(lineWidth*2)+PdfTextFormatter.decryptString(""))); // NOI18N


        if(field.backgroundColor == null && field.borderColor == null) {
            appearanceStr.append(PdfAction.unscrambleString(""));
        } else if(field.backgroundColor == null) {
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        } else if(field.borderColor == null) {
            appearanceStr.append(PdfAction.unscrambleString(""));
        } else {
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        }

        appearanceStr.append((int)lineWidth + PdfAction.unscrambleString(""));
        appearanceStr.append(""+lineWidth+ ' '+lineWidth+ ' '+(fieldWidth-(lineWidth* 2))+ ' '+(fieldHeight-(lineWidth*2))+PdfTextFormatter.decryptString("")); // NOI18N
        appearanceStr.append(PdfAction.unscrambleString(""));

        // Nothing is drawn for a null value, leaving just the background and the border.
        if(displayValue != null) {
            //Add the string to the border stream
            appearanceStr.append(PdfTextFormatter.decryptString(""));
            appearanceStr.append(PdfAction.unscrambleString(""));
            appearanceStr.append(' '+fontName);
            appearanceStr.append(" "+defaultFontSize+' '+"");
            appearanceStr.append(' '+numeric);
            appearanceStr.append(" "+defaultFontSize+' '+"");
            appearanceStr.append(" "+xTextOffset+' '+yTextOffset+' '+"");

            String tempStr = displayValue;
            tempStr = tempStr.replace('\r', ' ');
            appearanceStr.append(' '+PdfString.toLiteral(PdfString.escape(tempStr)));
            appearanceStr.append(PdfTextFormatter.decryptString(""));
            appearanceStr.append(PdfAction.unscrambleString(""));
        }

        byte[] appearStr = appearanceStr.toString().getBytes();
        ByteBuffer ascii = ByteBuffer.wrap(appearStr);
        dict.put(new PdfName("Length"), new PdfInteger(appearStr.length)); // NOI18N
        PdfStream stream = new PdfStream(new PdfDict(dict),  ascii );
        return stream;
    }

    /**
     * Builds a list box appearance. Every option is drawn as one row, each row as tall as the font
     * size, and selected rows get a highlight rectangle. When the options are taller than the box,
     * the text is shifted up so the first selected option starts at the top.
     */
    private PdfStream buildListBoxAppearance(PdfFormListBox field, PdfPage page) throws IOException, PdfException {
        StringBuffer appearanceStr = new StringBuffer();
        String displayString = null;
        int longestLineIndex = 0;
        double xTextOffset=0, yTextOffset=0;
        String fontName = ""; // NOI18N
        float defaultFontSize = 0.00f;
        float fieldWidth = 0, fieldHeight = 0;
        String numeric = null;


        if (field.borderWidth < 0)
            field.borderWidth = 0;

            /*
             * We work with integer border width: the floor of the border width is taken,
             * i.e if the border width is 1.66 we store the width as 1.0 instead of 2.
             */
            field.borderWidth = Math.floor(field.borderWidth);


        fieldWidth = Math.abs((float)((PdfNumber)field.rect.getList().get(2)).getFloat() - ((PdfNumber)field.rect.getList().get(0)).getFloat()) ;
        fieldHeight = Math.abs((float)((PdfNumber)field.rect.getList().get(3)).getFloat() - ((PdfNumber)field.rect.getList().get(1)).getFloat()) ;
        if (field.rotation == 270 || field.rotation ==90) {
            float temp = fieldWidth;
            fieldWidth = fieldHeight;
            fieldHeight = temp;
        }
        // Get the default appearance attributes
        displayString = PdfAction.unscrambleString("");
        StringBuffer fName = new StringBuffer();
        float[] fSize = new float[1];
        parseFontAndSize(field.defaultAppearance, fName, fSize);
        if (fName != null)
            fontName = fName.toString();
        if (fontName == null || fontName.trim().equals(""))  // NOI18N
            fontName = PdfTextFormatter.decryptString("");
        defaultFontSize = fSize[0];

        numeric = extractNumericField(field.defaultAppearance);
        if (numeric == null)
            numeric = PdfAction.unscrambleString("");

        // The clone leaves displayStrings untouched. All options count as lines for auto-sizing,
        // so five options get a fifth of the size fitted for one line.
        String[] displayStrings = getDisplayStrings(field);
        String[] samplestrings = (String[])displayStrings.clone();
        longestLineIndex = indexOfLongest(samplestrings);
        int numLines = samplestrings.length;
        if (defaultFontSize == 0) {
            defaultFontSize = computeFieldFontSize(samplestrings[longestLineIndex], numLines, fontName, fieldWidth, fieldHeight, field, page);
        }


        // List box text is capped at 12 even when the DA or the fitting asked for more.
        if(defaultFontSize > 12)
            defaultFontSize = 12;

        /*
         * If the colour of the option selection is the same as LightBlue,
         * we change it to LightGray
         */
        Color optionBkgroundColor = new Color(173, 216, 230); //light blue
        // Light blue marks selected rows unless the background is exactly that colour, in which
        // case light gray keeps the highlight visible.
        if(field.backgroundColor != null && optionBkgroundColor.getRGB() == field.backgroundColor.getRGB())
        {
            optionBkgroundColor = Color.lightGray;
        }

        /*
         * Get the indexes of the selected entries
         */
        int[] _selectedIndecies = null;
        int fromIndex = 0;
        // Selected indices are copied into an array in both branches; a scroll start is computed
        // only when the rows are taller than the box.
        if (field.getSelectedIndexList().size() > 0)
        {
            //number of items > number of visible items
            if(samplestrings.length * defaultFontSize > fieldHeight )
            {
                // Visible rows are the floor of the height over the font size: height 50 at size
                // 12 shows 4 rows.
                int NO_items = (int)(fieldHeight / defaultFontSize);
                if (field.getSelectedIndexList() != null && field.getSelectedIndexList().size() > 0) {
                    _selectedIndecies = new int[field.getSelectedIndexList().size()];
                    for (int idx = 0; idx < field.getSelectedIndexList().size(); idx++) {
                        List indexList = field.getSelectedIndexList();
                        _selectedIndecies[idx] = ((PdfNumber)indexList.get(idx)).getInt();
                    }
                } else
                    _selectedIndecies = new int[0];

                Arrays.sort(_selectedIndecies);
                // Scrolls so the first selected row is at the top when a full window fits from
                // there, otherwise to the last full window. Example with 10 options and 4 visible
                // rows: selection [2] starts at 2 (2 + 3 < 10), and selection [7] starts at 6 (10
                // - 4).
                if (_selectedIndecies[0] + NO_items - 1 < displayStrings.length)
                    fromIndex = _selectedIndecies[0];
                else if (displayStrings.length - NO_items < 0)
                    fromIndex = 0;
                else
                    fromIndex = displayStrings.length - NO_items;

            }else
            {
                if (field.getSelectedIndexList() != null && field.getSelectedIndexList().size() > 0) {
                    _selectedIndecies = new int[field.getSelectedIndexList().size()];
                    for (int idx = 0; idx < field.getSelectedIndexList().size(); idx++) {
                        List indexList = field.getSelectedIndexList();
                        _selectedIndecies[idx] = ((PdfNumber)indexList.get(idx)).getInt();
                    }
                } else
                    _selectedIndecies = new int[0];
            }
        }

        ArrayList i_arr = new ArrayList();
        i_arr.add(new PdfInteger(0));
        i_arr.add(new PdfInteger(0));
        i_arr.add(new PdfFloat(fieldWidth));
        i_arr.add(new PdfFloat(fieldHeight));
        Hashtable dict = new Hashtable();
        dict.put(new PdfName("BBox"), new PdfArray(i_arr)); // NOI18N
        PdfArray matrixArray = null;
        int angle = field.getRotationForAppearance(page);
        switch(angle) {
            case 0:
            matrixArray = new PdfArray(new double[]{1.0, 0.0, 0.0, 1.0, 0.00, 0.00});
            break;
            case 90:
            matrixArray = new PdfArray(new double[]{0.0, 1.0, -1.0, 0.0, fieldHeight, 0.0});
            break;
            case 270:
            matrixArray = new PdfArray(new double[]{0.0, -1.0, 1.0, 0.0, 0.0, fieldWidth});
            break;
            case 180:
            matrixArray = new PdfArray(new double[]{-1.0, 0.0, 0.0, -1.0, fieldWidth, fieldHeight});
            break;
        }
        if (matrixArray != null)
            dict.put(new PdfName("Matrix"), matrixArray);
        if (defaultResources != null) {
            dict.put(new PdfName("Resources"), defaultResources);
        }
        dict.put(new PdfName("Type"), new PdfName("XObject")); // NOI18N
        dict.put(new PdfName("Subtype"), new PdfName("Form")); // NOI18N


        xTextOffset = field.borderWidth+1.0;
        yTextOffset = ((fieldHeight-(field.borderWidth * 2))/2.0) - ((defaultFontSize)/4.0f);
        // With more than one option, the first baseline is one font size below the inner top and
        // is then raised by one row per scrolled item. Example: height 50, border 1 and size 12
        // give 36; fromIndex 6 raises it to 108, so option 6 sits at 108 - 72 = 36.
        if(samplestrings.length > 1) {
            yTextOffset = fieldHeight-(field.borderWidth * 2.0)-(defaultFontSize);
            if (fromIndex>0) {
                yTextOffset += defaultFontSize*fromIndex;
            }
        }

        appearanceStr.append("");

        if (field.backgroundColor != null) {
            appearanceStr.append(' ' + colorToString(field.backgroundColor) + PdfTextFormatter.decryptString(""));
        } else {
            appearanceStr.append(' ' + colorToString(Color.white) + PdfAction.unscrambleString(""));
        }
        if (field.borderColor != null) {
            appearanceStr.append(' '+colorToString(field.borderColor)+ PdfTextFormatter.decryptString(""));
        }

        float lineWidth = (float)field.borderWidth;

        if (lineWidth  > 1) {
            //borders thicker than 1 are widened
            lineWidth = 2*lineWidth -2;
        }

        appearanceStr.append((int)lineWidth + PdfAction.unscrambleString(""));

        appearanceStr.append(""+lineWidth+ ' '+lineWidth+ ' '+(fieldWidth-(lineWidth* 2))+ ' '+(fieldHeight-(lineWidth*2))+PdfTextFormatter.decryptString("")); // NOI18N


        if(field.backgroundColor == null && field.borderColor == null) {
            appearanceStr.append(PdfAction.unscrambleString(""));
        } else if(field.backgroundColor == null) {
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        } else if(field.borderColor == null) {
            appearanceStr.append(PdfAction.unscrambleString(""));
        } else {
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        }

        appearanceStr.append((int)lineWidth + PdfAction.unscrambleString(""));
        appearanceStr.append(""+lineWidth+ ' '+lineWidth+ ' '+(fieldWidth-(lineWidth* 2))+ ' '+(fieldHeight-(lineWidth*2))+PdfTextFormatter.decryptString("")); // NOI18N
        appearanceStr.append(PdfAction.unscrambleString(""));

        /*
         * Draw the selection rectangles
         */
        if(_selectedIndecies != null && _selectedIndecies.length > 0)
        {
            // Each highlight is one row tall and as wide as the inner box, placed at the baseline
            // of its option: with yTextOffset 36 and size 12, index 1 gives y 24.
            Arrays.sort(_selectedIndecies);
            String str_contentStream = "" + PdfTextFormatter.decryptString("");
            str_contentStream = str_contentStream + ' ' + colorToString(optionBkgroundColor) + PdfAction.unscrambleString("");
            double xAxisCoordinate = field.borderWidth + 1.0;
            double selectionWidth = fieldWidth-(field.borderWidth * 2);
            double selectionHeight = defaultFontSize;
            int k = 0;
            for (int count = 0; count < _selectedIndecies.length; count++) {
                // k advances together with count, so each sorted index gets exactly one rectangle.
                double yAxisCoordinate = yTextOffset - (_selectedIndecies[k++] * defaultFontSize);
                str_contentStream = str_contentStream + ' ' + xAxisCoordinate + ' ' + yAxisCoordinate + ' ' + selectionWidth + ' ' + selectionHeight + PdfTextFormatter.decryptString("");
            }
            appearanceStr.append(str_contentStream+PdfAction.unscrambleString(""));
        }

        // Text is drawn only when the field has a value, although the lines drawn are the option
        // strings rather than the value.
        if(field.getValue() != null) {
            //Add the string to the border stream
            appearanceStr.append(PdfTextFormatter.decryptString(""));
            appearanceStr.append(PdfAction.unscrambleString(""));
            appearanceStr.append(' '+fontName);
            appearanceStr.append(" "+defaultFontSize+' '+"");
            appearanceStr.append(' '+numeric);
            appearanceStr.append(" "+defaultFontSize+' '+"");
            appearanceStr.append(" "+xTextOffset+' '+yTextOffset+' '+"");

            //Add the string(s) to the border stream
            if(samplestrings.length > 1) {
                for (int idx=0; idx < samplestrings.length; idx++) {
                    appearanceStr.append(' '+PdfString.toLiteral(PdfString.escape(samplestrings[idx])));
                    appearanceStr.append(PdfTextFormatter.decryptString(""));
                    if(idx + 1 < samplestrings.length)
                        appearanceStr.append(PdfAction.unscrambleString(""));
                }
            } else if(samplestrings.length == 1 ){
                displayString = samplestrings[0];
                appearanceStr.append(' '+PdfString.toLiteral(PdfString.escape(displayString)));
                appearanceStr.append(PdfTextFormatter.decryptString(""));
            } else {
                String tempStr = field.getValue().replace('\r', ' ');
                appearanceStr.append(' '+PdfString.toLiteral(PdfString.escape(tempStr)));
                appearanceStr.append(PdfAction.unscrambleString(""));
            }
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        }
        byte[] appearStr = appearanceStr.toString().getBytes();
        ByteBuffer ascii = ByteBuffer.wrap(appearStr);
        dict.put(new PdfName("Length"), new PdfInteger(appearStr.length)); // NOI18N
        PdfStream stream = new PdfStream(new PdfDict(dict),  ascii );
        return stream;
    }


    /**
     * Builds a push button appearance. The caption is split into lines and sized from its longest
     * line. It is centred horizontally by that line's width and vertically around the inner
     * middle.
     */
    private PdfStream buildPushButtonAppearance(PdfFormPushButton field, PdfPage page) throws IOException, PdfException {
        StringBuffer appearanceStr = new StringBuffer();
        String lines[] = null, displayString = null;
        int longestLineIndex = 0;
        double xTextOffset=0, yTextOffset=0;
        String fontName = ""; // NOI18N
        float defaultFontSize = 0.00f;
        float fieldWidth = 0, fieldHeight = 0;


        if (field.borderWidth < 0)
            field.borderWidth = 0;

            /*
             * We work with integer border width: the floor of the border width is taken,
             * i.e if the border width is 1.66 we store the width as 1.0 instead of 2.
             */
            field.borderWidth = Math.floor(field.borderWidth);

        fieldWidth = Math.abs((float)((PdfNumber)field.rect.getList().get(2)).getFloat() - ((PdfNumber)field.rect.getList().get(0)).getFloat()) ;
        fieldHeight = Math.abs((float)((PdfNumber)field.rect.getList().get(3)).getFloat() - ((PdfNumber)field.rect.getList().get(1)).getFloat()) ;
        if (field.rotation == 270 || field.rotation ==90) {
            float temp = fieldWidth;
            fieldWidth = fieldHeight;
            fieldHeight = temp;
        }
        displayString = PdfTextFormatter.decryptString("");
        StringBuffer fName = new StringBuffer();
        float[] fSize = new float[1];
        parseFontAndSize(field.defaultAppearance, fName, fSize);
        if (fName != null)
            fontName = fName.toString();
        if (fontName == null || fontName.trim().equals(""))  // NOI18N
            fontName = PdfAction.unscrambleString("");
        defaultFontSize = fSize[0];

        String numeric = extractNumericField(field.defaultAppearance);
        if (numeric == null)
            numeric = PdfTextFormatter.decryptString("");
        // A null or blank caption becomes one empty line, so sizing still works; the text block
        // below runs only for a non-null caption.
        lines = splitLines(field.caption);
        longestLineIndex = indexOfLongest(lines);
        int numLines = lines.length;
        if (defaultFontSize == 0) {
            defaultFontSize = computeFieldFontSize(lines[longestLineIndex], numLines, fontName, fieldWidth, fieldHeight, field, page);
        }

        float txt_width = 0.00f;
        Object font = resolveFont(fontName, defaultFontSize, page);
        if (font instanceof PdfFont2 ) {
            PdfFont2 dvFont = (PdfFont2)font;
            String displayStr =lines[longestLineIndex];
            displayStr = decodeText(displayStr, dvFont);
            float[] charWidths = charWidths(displayStr, dvFont);
            txt_width = scaledWidthSum(defaultFontSize, charWidths);
        } else {
                // Get the size of the longest string
            defaultFontSize = computeFieldFontSize(lines[longestLineIndex], numLines, fontName, fieldWidth, fieldHeight, field, page);
            if (font instanceof PdfFont) {
                PdfFont viewerFont = (PdfFont) font;
                // The size is truncated before measuring, and measureTextWidth truncates it again,
                // which gives the same value.
                txt_width = measureTextWidth(viewerFont, (int)defaultFontSize, lines[longestLineIndex]);
            } else {
                PdfFont viewerFont = PdfFont.create("Helvetica", (int)defaultFontSize, 0);
                txt_width = measureTextWidth(viewerFont, defaultFontSize, lines[longestLineIndex]);
            }
        }

        ArrayList i_arr = new ArrayList();
        i_arr.add(new PdfInteger(0));
        i_arr.add(new PdfInteger(0));
        i_arr.add(new PdfFloat(fieldWidth));
        i_arr.add(new PdfFloat(fieldHeight));
        Hashtable dict = new Hashtable();
        dict.put(new PdfName("BBox"), new PdfArray(i_arr)); // NOI18N
        PdfArray matrixArray = null;
        int angle = field.getRotationForAppearance(page);
        switch(angle) {
            case 0:
            matrixArray = new PdfArray(new double[]{1.0, 0.0, 0.0, 1.0, 0.00, 0.00});
            break;
            case 90:
            matrixArray = new PdfArray(new double[]{0.0, 1.0, -1.0, 0.0, fieldHeight, 0.0});
            break;
            case 270:
            matrixArray = new PdfArray(new double[]{0.0, -1.0, 1.0, 0.0, 0.0, fieldWidth});
            break;
            case 180:
            matrixArray = new PdfArray(new double[]{-1.0, 0.0, 0.0, -1.0, fieldWidth, fieldHeight});
            break;
        }
        if (matrixArray != null)
            dict.put(new PdfName("Matrix"), matrixArray);
        if (defaultResources != null) {
            dict.put(new PdfName("Resources"), defaultResources);
        }
        dict.put(new PdfName("Type"), new PdfName("XObject")); // NOI18N
        dict.put(new PdfName("Subtype"), new PdfName("Form")); // NOI18N

        // the caption is centred horizontally and vertically
        xTextOffset = ((fieldWidth-(field.borderWidth * 2))/2.0)-(txt_width/2.0f);

        // Example: width 100, border 1 and a caption 40 wide give x 29; height 30 and size 12 give
        // y 14 - 3 = 11.
        yTextOffset = ((fieldHeight-(field.borderWidth *2))/2.0) - ((defaultFontSize)/4.0f);

        appearanceStr.append("");

        if (field.backgroundColor != null) {
            appearanceStr.append(' ' + colorToString(field.backgroundColor) + PdfAction.unscrambleString(""));
        } else {
            appearanceStr.append(' ' + colorToString(Color.white) + PdfTextFormatter.decryptString(""));
        }
        if (field.borderColor != null) {
            appearanceStr.append(' '+colorToString(field.borderColor)+ PdfAction.unscrambleString(""));
        }


        float lineWidth = (float)field.borderWidth;

        if (lineWidth  > 1) {
            //borders thicker than 1 are widened
            lineWidth = 2*lineWidth -2;
        }

        appearanceStr.append((int)lineWidth+PdfTextFormatter.decryptString(""));


        appearanceStr.append(""+lineWidth+ ' '+lineWidth+ ' '+(fieldWidth-(lineWidth* 2))+ ' '+(fieldHeight-(lineWidth*2))+PdfAction.unscrambleString("")); // NOI18N

        if(field.backgroundColor == null && field.borderColor == null) {
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        } else if(field.backgroundColor == null) {
            appearanceStr.append(PdfAction.unscrambleString(""));
        } else if(field.borderColor == null) {
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        } else {
            appearanceStr.append(PdfAction.unscrambleString(""));
        }

        appearanceStr.append((int)lineWidth + PdfTextFormatter.decryptString(""));

        appearanceStr.append(""+lineWidth+ ' '+lineWidth+ ' '+(fieldWidth-(lineWidth* 2))+ ' '+(fieldHeight-(lineWidth*2))+PdfAction.unscrambleString("")); // NOI18N

        appearanceStr.append(PdfTextFormatter.decryptString(""));

        if(field.caption != null) {
            appearanceStr.append(PdfAction.unscrambleString(""));
            appearanceStr.append(PdfTextFormatter.decryptString(""));
            appearanceStr.append(' '+fontName);
            appearanceStr.append(" "+defaultFontSize+' '+"");

            appearanceStr.append(' '+numeric);
            appearanceStr.append(" "+defaultFontSize+' '+"");
            appearanceStr.append(" "+xTextOffset+' '+yTextOffset+' '+"");

            //Add the string(s) to the border stream
            if(lines.length > 1) {
                for (int idx=0; idx < lines.length; idx++) {
                    appearanceStr.append(' '+PdfString.toLiteral(PdfString.escape(lines[idx])));
                    appearanceStr.append(PdfAction.unscrambleString(""));
                    if(idx + 1 < lines.length)
                        appearanceStr.append(PdfTextFormatter.decryptString(""));
                }
            } else {
                appearanceStr.append(' '+PdfString.toLiteral(PdfString.escape(field.caption)));
                appearanceStr.append(PdfAction.unscrambleString(""));
            }
            appearanceStr.append(PdfTextFormatter.decryptString(""));
        }

        if (font instanceof PdfFont2) {
            PdfFont2 dvFont = (PdfFont2)font;
            dvFont.dispose();
        }

        byte[] appearStr = appearanceStr.toString().getBytes();
        ByteBuffer ascii = ByteBuffer.wrap(appearStr);
        dict.put(new PdfName("Length"), new PdfInteger(appearStr.length)); // NOI18N
        PdfStream stream = new PdfStream(new PdfDict(dict),  ascii );
       return stream;

    }


    /**
     * Adds up each fractional width times the font size: [0.5, 0.25] at size 12 gives 9.
     */
    private float scaledWidthSum(float fontSize, float[] charWidths) {
        float width = 0;
        for (int i=0; i<charWidths.length;i++) {
            width += charWidths[i]*fontSize;
        }
        return width;
    }

    /**
     * Greedily breaks text into lines no wider than fieldWidth. A prefix grows one character at a
     * time until its measured width reaches the limit, and then the break moves back to the
     * nearest space if one exists. Strings of zero or one character come back unchanged. Example
     * with 10-unit glyphs and width 30: 'aa bb' gives 'aa' and 'bb'.
     */
    String[] wrapText(String displayString, Object dvFont, float defaultFontSize, float fieldWidth) throws PdfException, IOException {
        if (displayString.length() <= 1) {
            String[] lines = {displayString};
            return lines;
        }
        ArrayList lines = new ArrayList();
        String str = displayString;
        while (str.length() > 0) {
            int normalIndex = 0;
            float widthAtIndex = 0.0f;
            //grow the prefix until it reaches the available width
            while ((normalIndex <= str.length()) && ((widthAtIndex = measureText(str.substring(0, normalIndex), dvFont, defaultFontSize)) < fieldWidth)) {
                normalIndex++;
            }
            // A remainder that fits is taken whole: normalIndex went one past the end and is
            // pulled back to the length.
            if (normalIndex > str.length())
                normalIndex= str.length();
            // At least one character is consumed on each pass, so the outer loop cannot stall on a
            // glyph wider than the field.
            int normalWidth = Math.max(normalIndex, 1);
            int index = normalIndex;

            // When the whole remainder exactly reaches the limit, the space search starts from its
            // last character instead of from the end.
            if ((index >= str.length()) && (widthAtIndex >= fieldWidth)) {
                index = str.length() -1;
            }
            //step back to the last space
            while ((index > 0) && (index < str.length()) && (str.charAt(index) != ' ')) {
                index--;
            }
            if (index > 0)
                normalWidth = index;
            String newStr = str.substring(0, normalWidth);
            lines.add(newStr);
            str = str.substring(normalWidth);
        }
        String[] arr = new String[lines.size()];
        for (int i=0; i < lines.size();) {
            // Trimming drops the space left at the start of each piece after a break.
            arr[i] = ((String)lines.get(i++)).trim();
        }
        return arr;
    }

    /**
     * Decodes hex text. Type 4 fonts with an encoding hand the string to CIDViewerFont. Other
     * fonts read digit pairs after the first character, up to '>', and an odd final digit is
     * padded with 0. Example: '<41 42>' gives 'AB' and '<414>' gives 'A@'.
     */
    protected String getTextFromAngle(String str, PdfFont2 dvFont) throws PdfException {
        String note = "", hexPrefix = "", displayString = "";
        int idx = str.length()-1, textIdx = 1;
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i < str.length();) {
            char chr = str.charAt(i++);
            // Spaces, tabs and line feeds are removed before decoding; carriage returns are kept.
            if (chr != ' ' && chr != '\t' && chr != '\n') {
                buffer.append(chr);
            }
        }
        note = buffer.toString();
        if(dvFont.hasEncoding && dvFont.fontType == 4) {
            if (dvFont.isEmbedded()) {
                displayString = ((CIDViewerFont)dvFont).getCIDTextForEmbFont(note, true, null);
            } else {
                displayString = ((CIDViewerFont)dvFont).getCIDTextForNonEmbFont(note, true, null);
            }
        } else {
            //decode pairs of hex digits up to the closing '>'
            while (textIdx < idx && note.charAt(textIdx) != '>') {
                String s_Tj = hexPrefix + note.charAt(textIdx);
                textIdx++;
                if (note.charAt(textIdx) != '>')
                    s_Tj += note.charAt(textIdx);
                else
                    s_Tj += '0';
                // Each pair is parsed in base 16 into a char code; a non-hex digit throws
                // NumberFormatException.
                int intValue = Integer.parseInt(s_Tj, 16);
                textIdx++;
                displayString += (char)intValue;
                hexPrefix = "";
            }
        }
        return displayString;
    }

    /**
     * Drops the first and last characters and returns the inner text; type 4 fonts with an
     * encoding have CIDViewerFont convert it instead. The input needs at least two characters.
     */
    protected String getTextFromCurly(String str, PdfFont2 dvFont) throws PdfException {
        String note = "", displayString = "";
        int idx = str.length()-1;
        note = str.substring(1, idx);
        if(dvFont.hasEncoding && dvFont.fontType == 4) {
            if (dvFont.isEmbedded()) {
                return ((CIDViewerFont)dvFont).getCIDTextForEmbFont(note, false, null);
            } else {
                return ((CIDViewerFont)dvFont).getCIDTextForNonEmbFont(note, false, null);
            }
        } else {
            displayString = note;
        }
        return displayString;
    }

    /**
     * Returns the width of str at fontSize. Resource fonts are measured through their glyph tables
     * and PdfFont through its own metrics; any other object is measured with a new Helvetica font.
     */
    float measureText(String str, Object dvFont, float fontSize) throws PdfException, IOException {
        float width = 0.0f;
        if (dvFont instanceof PdfFont2) {
            PdfFont2 resourceFont = (PdfFont2)dvFont;
            String asciistr = decodeText(str, resourceFont);
            float[] charWidths = charWidths(asciistr, resourceFont);
            width = scaledWidthSum(fontSize, charWidths);
        } else if (dvFont instanceof PdfFont) {
            PdfFont viewerFont = (PdfFont)dvFont;
            width = measureTextWidth(viewerFont, fontSize, str);
        } else {
            PdfFont viewerFont = PdfFont.create("Helvetica", (int)fontSize, 0);
            width = measureTextWidth(viewerFont, fontSize, str);
        }
        return width;
    }

    /**
     * Sends the text to hex decoding when its trimmed form starts and ends with the tokens tested
     * first. Otherwise the text is wrapped in tokens, unless it already starts with the opening
     * one, and passed to getTextFromCurly.
     */
    private String decodeText(String str, PdfFont2 dvFont) throws PdfException {
        String returnStr = null;
        if (str.trim().startsWith(PdfAction.unscrambleString("")) && str.trim().endsWith(PdfTextFormatter.decryptString(""))) {
            returnStr = getTextFromAngle(str, dvFont);
        } else {
            if (!str.startsWith(PdfAction.unscrambleString(""))) {
                str = PdfTextFormatter.decryptString("") + str + PdfAction.unscrambleString("");
            }
            returnStr = getTextFromCurly(str, dvFont);
        }
        return returnStr;
    }

    /**
     * Scans DA tokens for three marker tokens, remembering the last position of each. It returns
     * the three, four or one integer operands before the matched marker, joined with separator
     * tokens. The three-operand form is tried first, then four, then one. A non-integer operand
     * such as 0.5 makes the result null, and the callers then use their default.
     */
    private String extractNumericField(String str) {
        if (str == null || str.trim().equals(""))
            return null;

        String setValStr = null;
        StringTokenizer st = new StringTokenizer(str);
        String[] arr = new String[st.countTokens()];
        int cntr = 0;
        int threeOperandIdx = -1;
        int fourOperandIdx = -1;
        int oneOperandIdx = -1;

        while (st.hasMoreTokens()) {
            arr[cntr] = st.nextToken();
            if (arr[cntr].equals("")) {
                threeOperandIdx = cntr;
            } else if (arr[cntr].equals("")) {
                fourOperandIdx = cntr;
            } else if (arr[cntr].equals("")) {
                oneOperandIdx = cntr;
            }
            cntr++;
        }

        StringBuffer ret = new StringBuffer();
        // The marker must have room for three operands before it; a marker at position 1 or 2 is
        // ignored.
        if (threeOperandIdx != -1 && threeOperandIdx-3 > -1) {
            String first = arr[threeOperandIdx-3];
            String second = arr[threeOperandIdx-2];
            String third = arr[threeOperandIdx-1];

            try {
                // Parsing only checks the operands; the original token text is what gets appended.
                Integer.parseInt(first);
                Integer.parseInt(second);
                Integer.parseInt(third);
                ret.append(first);
                ret.append(PdfAction.unscrambleString(""));
                ret.append(second);
                ret.append(PdfTextFormatter.decryptString(""));
                ret.append(third);
                ret.append(PdfAction.unscrambleString(""));
                setValStr  = ret.toString();
            } catch (NumberFormatException err) {
                setValStr = null;
            }
        } else if (fourOperandIdx != -1 && fourOperandIdx-4 > -1) {
            String first = arr[fourOperandIdx-4];
            String second = arr[fourOperandIdx-3];
            String third = arr[fourOperandIdx-2];
            String fourth = arr[fourOperandIdx-1];

            try {
                Integer.parseInt(first);
                Integer.parseInt(second);
                Integer.parseInt(third);
                Integer.parseInt(fourth);

                ret.append(first);
                ret.append(PdfTextFormatter.decryptString(""));
                ret.append(second);
                ret.append(PdfAction.unscrambleString(""));
                ret.append(third);
                ret.append(PdfTextFormatter.decryptString(""));
                ret.append(fourth);
                ret.append(PdfAction.unscrambleString(""));
                setValStr  = ret.toString();
            } catch (NumberFormatException err) {
                setValStr = null;
            }
        } else if (oneOperandIdx != -1 && oneOperandIdx > -1) {
            String first = arr[oneOperandIdx-1];
            try {
                Integer.parseInt(first);
                ret.append(first);
                ret.append(PdfTextFormatter.decryptString(""));
                setValStr  = ret.toString();
            } catch (NumberFormatException err) {
                setValStr = null;
            }
        }
        return setValStr;
    }

    /**
     * Null or blank text becomes empty, giving one empty line. Line feeds are turned into carriage
     * returns so that one separator splits both kinds.
     */
    private String[] splitLines(String str) {
        if(str == null || str.trim().equals("")) // NOI18N
            str = ""; // NOI18N
        str = str.replace('\n', '\r');
        return (str.split(PdfTextFormatter.decryptString("")));
    }


    /**
     * Writes the colour as red, green and blue fractions of 255: Color(255, 128, 0) gives 1.0,
     * about 0.502 and 0.0. Alpha is dropped.
     */
    private String colorToString(Color color) {
        if(color == null || color.equals("")) // NOI18N
            return PdfAction.unscrambleString("");
        return (""+color.getRed()/255.0f + PdfTextFormatter.decryptString("") + color.getGreen()/255.0f + PdfAction.unscrambleString("")+color.getBlue()/255.0f); // NOI18N
    }


    /**
     * Returns the index of the longest string by character count. The first one wins ties, and an
     * empty array gives 0. Example: ['ab', 'abcd', 'wxyz'] gives 1.
     */
    private int indexOfLongest(String[] lines) {
        int longestIndex = 0;
        int longestLen = 0;

        for(int i = 0; i < lines.length; i++) {
            if (longestLen < lines[i].length()) {
                longestLen = lines[i].length();
                longestIndex = i;
            }
        }
        return longestIndex;
    }

    /**
     * Reads the font name and size from the two tokens before the last marker token in a DA
     * string, appending the name to fontName and storing the size in fontSize[0]. The size must be
     * an integer: '10.5' stores 0, which callers treat as auto-size. Nothing is written when the
     * DA is blank or when the marker has fewer than two tokens before it.
     */
    private void parseFontAndSize(String value, StringBuffer fontName, float[] fontSize) {
        if (value == null || value.trim().equals("")) // NOI18N
            return;
        StringTokenizer st = new StringTokenizer(value);

        String[] arr = new String[st.countTokens()];
        int cntr = 0;
        int tfCntr = -1;
        while (st.hasMoreTokens()) {
            arr[cntr] = st.nextToken();
            if (arr[cntr].trim().equals("")) { // NOI18N
                tfCntr = cntr;
            }
            cntr++;
        }
        if (tfCntr != -1) {
            if ((tfCntr - 2) > -1) {
                fontName.append(arr[tfCntr-2]);
                try {
                    fontSize[0] = (float)Integer.parseInt(arr[tfCntr-1]);
                } catch (NumberFormatException err) {
                    fontSize[0] = 0;
                }
            }
        }

    }
}
