/*
 * Turns the operator callbacks of a PDF page content stream into Java2D drawing state: a current
 * transform, pen, brush, path, font and fill/stroke colour spaces. Path operators build
 * generalPath in a y-down space by negating every y value. Each paint operator wraps the path, the
 * last cm matrix and clones of pen and brush in a ShapePainter stored in currPdfViewerShape, and
 * the clip operator stores a ClipShapeRenderer in currPdfViewerClip; each new operator replaces
 * the previous one. The constructors resolve the page, copy its resources and compute page bounds,
 * but initRenderState must run before any path, colour or state callback, because only it creates
 * the pen, brush, path and state stacks. Named resources are found through getResourceDict, which
 * searches pushed resource dictionaries before the page resources, and fonts are cached per
 * document in renderResources.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfAscii85Filter;
import com.brinemex.pdfone.filters.PdfAsciiHexFilter;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.filters.PdfFlateFilter;
import com.brinemex.pdfone.filters.PdfLZWDecoder;
import com.brinemex.pdfone.filters.PdfRunLengthFilter;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.util.JBIG2Exception;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.color.ICC_ProfileGray;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.StringTokenizer;

abstract class PdfContentStreamRenderer implements PdfContentHandler {

    public static final int JAVA_DPI = 72;
    protected String fontName;
    protected int fontStyle;
    protected float fontSize;
    /**
     * Stroke and fill alpha in the range 0..1. initRenderState sets both to 1,
     * updateFromExtGraphicsStateDict clamps new values into range, and q/Q save and restore them.
     */
    protected float CAPenValue;
    protected float caBrushValue;
    /**
     * Text state values (character spacing, word spacing, leading and rise) stored as given by the
     * operators and saved and restored with each graphics state snapshot.
     */
    protected float TcCharSpace;
    protected float wordSpace;
    protected float textLead;
    protected float textRise;
    /**
     * Horizontal scale as a fraction, not a percentage: updateTextHorizontalScale divides the
     * operand by 100, so Tz 150 becomes 1.5. It only affects jFont when a font is next loaded.
     */
    protected float TzHorizontalScale = 1f;

    /**
     * Both constructors start this at -1.
     */
    protected int currentType3CharCode;

    /**
     * Installed font family names, fetched from the graphics environment on the first
     * getSimilarFont call and reused afterwards.
     */
    protected String[] availableFontFamilyNames;

    /**
     * Font resource name including its leading slash, as readFont strips the first character
     * before the lookup; saved in snapshots so Q can reload the font.
     */
    protected String fontResourceName;

    /**
     * Page origin computed by initPageBounds and subtracted by initRenderState when it builds the
     * base matrix.
     */
    private double originX;
    private double originY;

    /**
     * Page size in whole units, rounded up from the page size or taken from the crop box, and
     * swapped for pages rotated by 90 or 270 degrees.
     */
    private int pageWidth;

    private int pageHeight;

    protected double penWidth; //line width for drawing

    /**
     * Set by every cm and cleared by q and Q. The next cm starts again from this matrix, so text
     * positioning done in between does not leak into later cm results, and every paint operator
     * passes a copy of it to ShapePainter.
     */
    protected AffineTransform lastCM_GState = null; // matrix for keeping track of the last concatenation
    protected double flatness;

    protected PatternCell patternCell;
    /**
     * Matrix at the start of the current text line. Td, TD, T* and cm restart from it, so
     * successive line moves add up from line starts rather than from wherever glyph drawing left
     * the matrix.
     */
    protected AffineTransform lastTd_GState = null; // matrix for keeping track of the last concatenation
    /**
     * Path under construction, in coordinates whose y has already been negated. Every paint and
     * clip operator hands it off and replaces it with an empty path.
     */
    protected GeneralPath generalPath;

    /**
     * Stack of GraphicsStateSnapshot objects pushed by q and popped by Q.
     */
    protected Stack graphicalState;
    /**
     * Stack of matrices saved by BT and popped by ET, so text matrix changes are undone at the end
     * of each text object.
     */
    protected Stack FGStateBT_stack;
    /**
     * Current transform: page rotation and offset from initRenderState combined with the cm, Td,
     * TD, T* and Tm operators.
     */
    protected AffineTransform matrix;
    protected AffineTransform transformForTm; //matrix for keeping track of the matrix before a BT for the Tm operator.
    protected AffineTransform lastCM_GState_After_BT = null;
    /**
     * Copy of matrix refreshed after every cm and text positioning call.
     */
    protected AffineTransform FTRmMatrix;
    /**
     * True between BT and ET; while it holds, cm also records lastCM_GState_After_BT so Tm can
     * start from it.
     */
    protected boolean isTextBegun;
    protected boolean is_cm_after_BT;

    /**
     * Starts true in the constructors and is set false by every text positioning operator.
     */
    protected boolean isTd_used;

    protected PdfPen pdfPen;
    protected PdfBrush pdfBrush;

    /**
     * Set by updateFromExtGraphicsStateDict only when its dictionary supplied a new alpha, and
     * then used to rebuild the current colour with that alpha.
     */
    protected boolean isCAPenValueChanged;
    protected boolean iscaBrushValueChanged;

    /**
     * Clone of the page resource map, or null when the page has no resources; getResourceDict
     * falls back to it.
     */
    protected HashMap pageResources;
    /**
     * Stack of PdfDict resource dictionaries pushed through pushToMiscResourceStack. While it is
     * empty, fonts come from the cached page font dictionary.
     */
    protected Stack miscResourceStack;
    protected Stack patternObjectsListStack;
    protected Stack patternCellStack;
    /**
     * Page-level Font dictionary, resolved once by readFont or createFontProcessorFont and reused
     * while no other resources are pushed.
     */
    protected PdfDict pageFontDict;

    /**
     * Flags set by W* and W. Only clipPath turns them into a clip and resets them.
     */
    protected boolean isClippingEvenOdd;
    protected boolean isClippingNonZero;
    /**
     * True once the path has been handed to a painter or clip; closing operators skip closePath
     * while it is set.
     */
    protected boolean isPathReset;

    protected PdfPage page;
    protected PdfDocument document;
    protected int pageNum;

    protected FontProcessorFont fontProcessorFont;
    /**
     * Font selected by the last Tf or Q. fontProcessorFont holds its glyph source when it wraps
     * one, and jFont holds its AWT font otherwise.
     */
    protected PdfFont2 pdfViewerFont;

    /**
     * One slot more than the characters of the last shown string, holding the positioning numbers
     * of a TJ array (zero elsewhere).
     */
    protected float[] TJWidthArray;
    /**
     * Latest clip built by clipPath; set to null when a clip is requested on a non-empty path that
     * has neither clip flag set.
     */
    protected ClipShapeRenderer currPdfViewerClip;
    /**
     * Latest painter built by a fill or stroke operator; replaced on each such call.
     */
    protected ShapePainter currPdfViewerShape;
    /**
     * True when the font size given to Tf or restored by Q was negative; the size itself is then
     * stored as its absolute value.
     */
    protected boolean isRotatedText;

    /**
     * Null while the current font draws through fontProcessorFont or has fontType 3; otherwise
     * derived at fontSize and, when Tz is not 100, scaled horizontally.
     */
    protected Font jFont; //AWT font

    /**
     * Dash settings as text, rebuilt from the pen after Q and re-applied to the pen before every
     * stroking operator; null means a solid line.
     */
    protected String dashPattern;
    protected String dashPhase;

    /**
     * Colour spaces chosen by cs and CS. A null colour space makes processFillandStroke pick the
     * model from the operand count.
     */
    ColorSpace2 fillColorSpace;
    ColorSpace2 strokeColorSpace;
    Stack charProcStack;
    protected int numOfType3StreamsOccurred;
    protected int numOfBI_InsideType3CharStream;
    protected boolean patternProcessing;
    /**
     * Set by getTextFromSqrCurly when a TJ array has numbers before a string.
     */
    protected boolean firstTJCharWidthBeforeParan;
    protected int textRenderMode;
    /**
     * Reset to 0 at BT and at ET.
     */
    protected float textWidth = 0;

    /**
     * Cache of colour spaces built from arrays, keyed by the array's object number and created on
     * first use in getViewerColorspace.
     */
    Map colorSpaceCache;

    /**
     * The d0 and d1 glyph metric operators are accepted here and change no state.
     */
    public void setCharWidth_d0(float wx, float wy) {
    }

    public void setChachedevice_d1(float wx, float wy, float llx, float lly, float urx, float ury) {
    }
            
    public void updateTextRenderMode(int mode) {
        textRenderMode = mode;
    }

    /**
     * Maps a colour space name to a ColorSpace2. Device names map to fixed type codes, which
     * processFillandStroke reads as 1 gray, 2 RGB, 3 CMYK and 27 pattern. Any other name is looked
     * up in the ColorSpace entry of the resource dictionary found by getResourceDict, references
     * are followed until a direct object is reached, and the named entry is handed to
     * getViewerColorspace. The result is null when no dictionary entry is found, and the caller
     * then uses the operand-count rules.
     */
    protected ColorSpace2 readColorSpace(String colorResName) throws PdfException,
            IOException {

        ColorSpace2 colorSpace = null;

        if (colorResName.equals("DeviceRGB") || colorResName.equals(JBIG2Exception.g(""))
                || colorResName.equals(PdfSearchElement.decodeString(""))) {
            colorSpace = new ColorSpace2(2);
        } else if (colorResName.equals("DeviceGray") || colorResName.equals(JBIG2Exception.g("")) || colorResName.equals("")) {
            colorSpace = new ColorSpace2(1);
        } else if (colorResName.equals("DeviceCMYK") || colorResName.equals(PdfSearchElement.decodeString(""))
                || colorResName.equals(JBIG2Exception.g(""))) {
            colorSpace = new ColorSpace2(3);
        } else if (colorResName.equals("Pattern")) {
            colorSpace = new ColorSpace2(27);
        } else {
            // getResourceDict returns the whole resource dictionary holding the name, so its
            // ColorSpace entry is read again here.
            PdfDict resDict = getResourceDict(new PdfName("ColorSpace"), new PdfName(colorResName));
            HashMap res = (HashMap) resDict.getMap();

            if (res.containsKey(new PdfName("ColorSpace"))) {
                PdfObject colorSpaceObj = (PdfObject) res.get(new PdfName("ColorSpace"));
                PdfObject newObj = colorSpaceObj;
                // Follows a chain of indirect references, for example a reference to a reference
                // to the dictionary.
                while (newObj instanceof PdfIndirectReference) {
                    colorSpaceObj = getObject(newObj);
                    newObj = colorSpaceObj;
                }
                if (newObj instanceof PdfDict) {
                    PdfDict csDict = (PdfDict) newObj;
                    if (csDict.dictMap.containsKey(new PdfName(colorResName))) {
                        PdfObject csObj = (PdfObject) csDict.dictMap.get(new PdfName(colorResName));
                        PdfObject csNewObj = csObj;
                        while (csObj instanceof PdfIndirectReference) {
                            csObj = getObject(csNewObj);
                            csNewObj = csObj;
                        }

                        // create ColorSpace Object for the csNewObj
                        colorSpace = getViewerColorspace(csNewObj);

                    }

                } else if (newObj instanceof PdfName) {

                }

            }

        }

        return colorSpace;
    }

    /**
     * Every resolution goes through the reader of the page's origin document, which also serves
     * pages taken from other documents.
     */
    protected PdfObject getObject(PdfObject obj) throws IOException, PdfException {
        return page.originDoc.reader.resolve(obj);
    }

    /**
     * Draws a named XObject: the leading slash of the name is stripped, the XObject category is
     * read either directly or through a reference, and the named entry must be an indirect
     * reference to a stream, which createImage then routes by subtype. A direct entry draws
     * nothing, and any failure while resolving or drawing becomes a PdfException with a fixed
     * message.
     */
    public void drawXObject(String xObjectResName) throws IOException, PdfException {

        PdfDict resDict = getResourceDict(new PdfName("XObject"), new PdfName(xObjectResName.substring(1)));
        Map res = resDict.getMap();
        Object value = null;
        Object refLabel = null;

        if ((value = res.get(new PdfName("XObject"))) != null) {
            if (value instanceof PdfDict) {
                PdfDict xObjDict = (PdfDict) value;
                refLabel = xObjDict.dictMap.get(new PdfName(xObjectResName.substring(1)));
            } else if (value instanceof PdfIndirectReference) {
                PdfObject xObject = page.originDoc.reader.resolveReference((PdfIndirectReference) value);
                refLabel = ((PdfDict) xObject).getValue(new PdfName(xObjectResName.substring(1)));
            }

            if (refLabel instanceof PdfIndirectReference) {
                try {
                    PdfObject xObject = page.originDoc.reader.resolveReference((PdfIndirectReference) refLabel);
                    PdfStream xObjStream = (PdfStream) xObject;
                    createImage(xObjStream);
                } catch (Exception e) {
                    throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
                }

            }
        }
    }

    public void updateTextRise(float riseValue) {
        this.textRise = riseValue;
    }

    /**
     * Performs decompression is necessary of the given parameters.
     *
     * @param filterArray - Decimal values of the filters.
     * @param stream      - A PdfStream
     * @throws PdfException - Thrown in the case of errors in filters.
     * @throws IOException  - Thrown by FlateFilter when trying to read the
     *                      content stream.
     */
    protected void decompByFilters(int[] filterArray, PdfStream stream)
            throws IOException, PdfException {
        // Applies the filter codes from getDecompFilterType in array order, each one replacing the
        // stream buffer, so {5, 1} first hex-decodes and then inflates. Codes 6 to 9 leave the
        // buffer as it is and the loop goes on to the next entry.
        int level = 0;
        while (level < filterArray.length) {
            switch (filterArray[level]) {
            case 0:
                // Code 0 stands for an unknown filter and stops the chain: for {1, 0, 5} only the
                // flate step runs.
                return;
            case 1:
                PdfFlateFilter.decompress(stream);
                break;
            case 2:
                ByteBuffer stBuff = stream.getBuffer();
                stream.setBuffer(PdfAscii85Filter.decode(stBuff));
                break;
            case 3:
                PdfLZWDecoder lzwDecompress = new PdfLZWDecoder(stream);
                lzwDecompress.decompress();
                break;
            case 4:
                stream.setBuffer(PdfRunLengthFilter.decode(stream.streamBuffer));
                break;
            case 5:
                stream.setBuffer(PdfAsciiHexFilter.decode(stream.getBuffer()));
                break;
            default:
                break;
            }
            level++;
        }
    }

    /**
     * Sets the fill colour (isFill) or the stroke colour from sc/scn style operands, decided by
     * the type code and the subtype code of the active colour space; isStroke is only forwarded to
     * processPattern. A number that fails to parse falls back to light gray for fill and black for
     * stroke. Any other exception, including IllegalArgumentException from Color for components
     * outside 0..1, goes to sendRenderError and leaves the colour unchanged.
     */
    protected void processFillandStroke(String[] operands, boolean isFill, boolean isStroke) {
        float red = 0f, green = 0f, blue = 0f;
        float c = 0f, m = 0f, y = 0f, k = 0f;

        // Operands are taken from the front with poll, so the first operand is read first.
        Queue lifo = new LinkedList(Arrays.asList(operands));
        try {
            ColorSpace2 cs = null;
            if (isFill)
                cs = fillColorSpace;
            else
                cs = strokeColorSpace;

            if (cs != null) {
                int cType = cs.colorSpaceType;
                int gSubtype = cs.colorCode;

                switch (cType) {
                // Gray values are not clamped here, so 1.2 makes Color throw and the colour stays
                // as it was.
                case (1): {// gray
                    float gray = Float.parseFloat((String) lifo.poll());
                    if (isFill) {
                        pdfBrush.fillColor = new Color(gray, gray, gray);
                    } else {
                        pdfPen.strokeColor = new Color(gray, gray, gray);
                    }
                    break;
                }
                case (2): {// rgb
                    // A single operand is read as gray, three go through rgbFillnStroke, which
                    // clamps them, and any other count leaves the colour unchanged.
                    if (operands.length == 1) {
                        float gray = Float.parseFloat((String) lifo.poll());
                        if (isFill) {
                            pdfBrush.fillColor = new Color(gray, gray, gray);
                        } else {
                            pdfPen.strokeColor = new Color(gray, gray, gray);
                        }
                    } else if (operands.length == 3) {
                        rgbFillnStroke(isFill, operands);
                    }
                    break;
                }
                case (3): {// cmyk
                    // A single operand is used for all four inks, so 0.5 becomes c = m = y = k =
                    // 0.5 before the conversion.
                    if (operands.length == 1) {
                        float gray = Float.parseFloat((String) lifo.poll());
                        m = y = k = gray;
                        c = gray;
                        if (isFill) {
                            pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
                        } else {
                            pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
                        }
                    } else if (operands.length == 4) {
                        c = Float.parseFloat((String) lifo.poll());
                        m = Float.parseFloat((String) lifo.poll());
                        y = Float.parseFloat((String) lifo.poll());
                        k = Float.parseFloat((String) lifo.poll());
                        if (isFill) {
                            pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
                        } else {
                            pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
                        }
                    }
                    break;
                }
                case (4):
                case (5):
                case (6): {
                    // Indexed colour: the operand is an index into the lookup bytes of the colour
                    // space, with numComponents bytes per entry. It is clamped into range, the
                    // bytes are read and scaled by 1/255. For example, with 3 components and a
                    // 12-byte table, maxIndex is 3, so index 7 becomes 3 and bytes 9 to 11 give
                    // red, green and blue.
                    if (operands.length == 1) {
                        float indexValue = Float.parseFloat((String) lifo.poll());
                        IndexedColorSpace indexedColorSpace = (IndexedColorSpace) cs;
                        ByteBuffer buff = indexedColorSpace.stream.streamBuffer;
                        buff.position(0);
                        // The array is sized by the buffer capacity, but only bytes up to the
                        // limit are copied; the slots after that stay 0 and still count towards
                        // maxIndex.
                        int[] streamBuffer = new int[buff.capacity()];
                        int i = 0;
                        while (buff.limit() > i) {
                            streamBuffer[i++] = (buff.get() & 0xFF);
                        }

                        int numComponents = indexedColorSpace.numComponents;
                        int index = (int) indexValue;
                        int maxIndex = numComponents > 0 ? streamBuffer.length / numComponents - 1 : 0;
                        if (index > maxIndex) {
                            index = maxIndex;
                        }
                        if (index < 0) {
                            index = 0;
                        }
                        int retrieve = numComponents * index;
                        int[] componentArray = new int[numComponents];
                        int j = 0;
                        while (j < componentArray.length && retrieve + j < streamBuffer.length) {
                            componentArray[j] = streamBuffer[retrieve + j];
                            j++;
                        }

                        // Component counts other than 1, 3 or 4 leave red, green and blue at 0.
                        if (componentArray.length == 1) {
                            float gray = (float) (componentArray[0] / 255.0f);
                            red = gray;
                            green = gray;
                            blue = gray;
                        } else if (componentArray.length == 3) {
                            red = componentArray[0] / 255f;
                            green = componentArray[1] / 255f;
                            blue = componentArray[2] / 255f;
                        } else if (componentArray.length == 4) {
                            Color rgb = convertCMYK2RGB(componentArray[0] / 255f, componentArray[1] / 255f, componentArray[2] / 255f,
                                    componentArray[3] / 255f);
                            red = rgb.getRed() / 255f;
                            green = rgb.getGreen() / 255f;
                            blue = rgb.getBlue() / 255f;
                        }
                        if (isFill) {
                            pdfBrush.fillColor = new Color(red, green, blue);
                        } else {
                            pdfPen.strokeColor = new Color(red, green, blue);
                        }
                    }
                    break;
                }
                case (16): {
                    float gray = Float.parseFloat((String) lifo.poll());
                    grayFillandStroke(isFill, gray);
                    break;
                }
                case (17): {
                    rgbFillnStroke(isFill, operands);
                    break;
                }
                // For these types the subtype code picks the alternate model. Codes 7, 12, 13, 18
                // and 20 take one gray value, codes 8, 11, 14, 19 and 21 take RGB, codes 9, 10, 15
                // and 22 take CMYK, and code 26 converts Lab output to RGB.
                case (23):
                case (25): {
                    switch (gSubtype) {
                    case (7):
                    case (12):
                    case (13):
                    case (18):
                    case (20): {
                        // When validColors is set, each name in rgbList that matches a channel
                        // takes the next operand for that channel, in list order; channels with no
                        // matching name stay 0.
                        if (cs.validColors) {

                            ArrayList colorsList = cs.rgbList;
                            int z = 0;

                            while (z < colorsList.size()) {
                                if (colorsList.get(z).equals(JBIG2Exception.g(""))) {
                                    red = Float.parseFloat((String) lifo.poll());
                                } else if (colorsList.get(z).equals(PdfSearchElement.decodeString(""))) {
                                    green = Float.parseFloat((String) lifo.poll());
                                } else if (colorsList.get(z).equals(JBIG2Exception.g(""))) {
                                    blue = Float.parseFloat((String) lifo.poll());
                                }
                                z++;
                            }
                            if (isFill) {
                                pdfBrush.fillColor = new Color(red, green, blue);
                            } else {
                                pdfPen.strokeColor = new Color(red, green, blue);
                            }
                            return;
                        }
                        float fillColorValues[] = null;

                        // Operands are mapped through the colour space function; with no operands
                        // or no function the colour stays unchanged.
                        if (operands.length > 0) {
                            float[] coords = new float[operands.length];
                            int i = 0;

                            while (i < operands.length) {
                                coords[i] = Float.parseFloat(operands[i++]);
                            }

                            if (cs.function != null) {
                                if (cs.function instanceof SampledFunction) {
                                    SampledFunction pdfSamplefn = (SampledFunction) cs.function;
                                    fillColorValues = pdfSamplefn.getAlternateColorValues(coords);
                                } else if (cs.function instanceof AlternateColorProvider) {
                                    AlternateColorProvider altColorProv = (AlternateColorProvider) cs.function;
                                    fillColorValues = altColorProv.getAlternateColorValues(coords);
                                }
                                Color col = null;
                                if (fillColorValues != null) //gray color corresponding to the first value is used
                                    col = new Color(fillColorValues[0], fillColorValues[0], fillColorValues[0]);
                                else {
                                    // Without function output, fill falls back to white and stroke
                                    // to black.
                                    col = (isFill) ? Color.WHITE : Color.BLACK;
                                }
                                if (isFill) {
                                    pdfBrush.fillColor = col;
                                } else {
                                    pdfPen.strokeColor = col;
                                }
                            }
                        }
                        return;
                    }
                    case (8):
                    case (11):
                    case (14):
                    case (19):
                    case (21): {
                        if (cs.validColors) {
                            ArrayList colorsList = cs.rgbList;
                            int z = 0;

                            while (z < colorsList.size()) {
                                if (colorsList.get(z).equals(PdfSearchElement.decodeString(""))) {
                                    red = Float.parseFloat((String) lifo.poll());
                                } else if (colorsList.get(z).equals(JBIG2Exception.g(""))) {
                                    green = Float.parseFloat((String) lifo.poll());
                                } else if (colorsList.get(z).equals(PdfSearchElement.decodeString(""))) {
                                    blue = Float.parseFloat((String) lifo.poll());
                                }
                                z++;
                            }
                            if (isFill) {
                                pdfBrush.fillColor = new Color(red, green, blue);
                            } else {
                                pdfPen.strokeColor = new Color(red, green, blue);
                            }
                            return;
                        } else if (!cs.validColors) {
                            float fillColorValues[] = null;

                            if (operands.length > 0) {
                                float[] coords = new float[operands.length];

                                if (cs.function != null) {
                                    int i = 0;

                                    while (i < operands.length) {
                                        coords[i] = Float.parseFloat(operands[i++]);
                                    }

                                    if (cs.function instanceof SampledFunction) {
                                        SampledFunction pdfSamplefn = (SampledFunction) cs.function;
                                        fillColorValues = pdfSamplefn.getAlternateColorValues(coords);
                                    } else if (cs.function instanceof AlternateColorProvider) {
                                        AlternateColorProvider altColorProv = (AlternateColorProvider) cs.function;
                                        fillColorValues = altColorProv.getAlternateColorValues(coords);
                                    }
                                    // The first three function outputs are used as red, green and
                                    // blue.
                                    Color col = new Color(fillColorValues[0], fillColorValues[1], fillColorValues[2]);

                                    if (isFill) {
                                        pdfBrush.fillColor = col;
                                    } else {
                                        pdfPen.strokeColor = col;
                                    }
                                } else {
                                    // With no function, the operands are still parsed, so a bad
                                    // number still leads to the NumberFormatException defaults;
                                    // otherwise fill becomes gray and stroke black.
                                    int j = 0;

                                    while (j < operands.length) {
                                        coords[j] = Float.parseFloat(operands[j++]);
                                    }

                                    Color col = Color.GRAY;
                                    if (isFill) {
                                        pdfBrush.fillColor = col;
                                    } else {
                                        pdfPen.strokeColor = Color.BLACK;
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                        break;
                    }
                    case (9):
                    case (10):
                    case (15):
                    case (22): {
                        if (cs.validColors) {
                            ArrayList colorsList = cs.cmykList;
                            Object[] vals = lifo.toArray();
                            int z = 0;
                            // When there are more operands than names in cmykList, a new queue is
                            // built by picking operands by the position each name refers to. For
                            // example, two names and four operands give a queue of the two picked
                            // operands, which the next loop then polls in name order.
                            if (lifo.size() > colorsList.size()) {
                                Queue lifo1 = new LinkedList();
                                z = 0;
                                while (z < colorsList.size()) {
                                    if (colorsList.get(z).equals(JBIG2Exception.g(""))) {
                                        lifo1.add(vals[0]);
                                    } else if (colorsList.get(z).equals(PdfSearchElement.decodeString(""))) {
                                        lifo1.add(vals[1]);
                                    } else if (colorsList.get(z).equals(JBIG2Exception.g(""))) {
                                        lifo1.add(vals[2]);
                                    } else if (colorsList.get(z).equals(PdfSearchElement.decodeString(""))) {
                                        lifo1.add(vals[3]);
                                    }
                                    z++;
                                }
                                lifo = lifo1;
                            }
                            z = 0;
                            while (z < colorsList.size()) {
                                if (colorsList.get(z).equals(JBIG2Exception.g(""))) {
                                    c = Float.parseFloat((String) lifo.poll());
                                } else if (colorsList.get(z).equals(PdfSearchElement.decodeString(""))) {
                                    m = Float.parseFloat((String) lifo.poll());
                                } else if (colorsList.get(z).equals(JBIG2Exception.g(""))) {
                                    y = Float.parseFloat((String) lifo.poll());
                                } else if (colorsList.get(z).equals(PdfSearchElement.decodeString(""))) {
                                    k = Float.parseFloat((String) lifo.poll());
                                }
                                z++;
                            }
                            // Inks not named in cmykList stay 0 before the conversion.
                            if (isFill) {
                                pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
                            } else {
                                pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
                            }
                            return;
                        } else if (!cs.validColors) {
                            float fillColorValues[] = null;

                            if (operands.length > 0) {
                                float[] coords = new float[operands.length];
                                int i = 0;

                                while (i < operands.length) {
                                    coords[i] = Float.parseFloat(operands[i++]);
                                }

                                if (cs.function instanceof SampledFunction) {
                                    SampledFunction pdfSamplefn = (SampledFunction) cs.function;
                                    fillColorValues = pdfSamplefn.getAlternateColorValues(coords);
                                } else if (cs.function instanceof AlternateColorProvider) {
                                    AlternateColorProvider altColorProv = (AlternateColorProvider) cs.function;
                                    fillColorValues = altColorProv.getAlternateColorValues(coords);
                                }
                                Color col = null;
                                // Four function outputs are read as cyan, magenta, yellow and
                                // black.
                                if (fillColorValues != null)
                                    col = convertCMYK2RGB(fillColorValues[0], fillColorValues[1], fillColorValues[2], fillColorValues[3]);
                                else {
                                    col = (isFill) ? Color.WHITE : Color.BLACK;
                                }

                                if (isFill) {
                                    pdfBrush.fillColor = col;
                                } else {
                                    pdfPen.strokeColor = col;
                                }
                            } else {
                                return;
                            }
                        }
                        break;
                    }
                    // Lab alternate: the function output goes through labToRGB of the base space.
                    // If there is no function, null is passed to labToRGB.
                    case (26): {
                        float[] coords = null;

                        if (operands.length > 0) {
                            coords = new float[operands.length];
                            int i = 0;

                            while (i < operands.length) {
                                coords[i] = Float.parseFloat(operands[i++]);
                            }
                            float[] vals = null;
                            if (cs.function != null) {
                                if (cs.function instanceof SampledFunction) {
                                    SampledFunction pdfSamplefn = (SampledFunction) cs.function;
                                    vals = pdfSamplefn.getAlternateColorValues(coords);
                                } else if (cs.function instanceof AlternateColorProvider) {
                                    AlternateColorProvider altColorProv = (AlternateColorProvider) cs.function;
                                    vals = altColorProv.getAlternateColorValues(coords);
                                }
                            }
                            LabColorSpace lab = (LabColorSpace) cs.baseSpace;
                            vals = lab.labToRGB(vals);
                            if (isFill) {
                                pdfBrush.fillColor = new Color(vals[0], vals[1], vals[2]);
                            } else {
                                pdfPen.strokeColor = new Color(vals[0], vals[1], vals[2]);
                            }
                        } else {
                            return;
                        }
                        break;
                    }
                    default: {
                        if (isFill) {
                            pdfBrush.fillColor = Color.LIGHT_GRAY;
                        } else {
                            pdfPen.strokeColor = Color.BLACK;
                        }
                        return;
                    }
                    }
                    break;
                }
                // ICC-based spaces use the subtype to pick gray (7, 20), RGB (8, 21) or CMYK (9,
                // 10, 22); the CMYK branch follows the same operand rules as device CMYK.
                case (24): { //icc
                    switch (gSubtype) {
                    case (7):
                    case (20): {
                        iccGrayFillandStroke(isFill, operands);
                        break;
                    }
                    case (8):
                    case (21): {
                        iccRGBFillandStroke(isFill, operands);
                        break;
                    }
                    case (9):
                    case (10):
                    case (22): {
                        if (operands.length == 1) {
                            float gray = Float.parseFloat((String) lifo.poll());
                            m = y = k = gray;
                            c = gray;
                            if (isFill) {
                                pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
                            } else {
                                pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
                            }
                        } else if (operands.length == 4) {
                            c = Float.parseFloat((String) lifo.poll());
                            m = Float.parseFloat((String) lifo.poll());
                            y = Float.parseFloat((String) lifo.poll());
                            k = Float.parseFloat((String) lifo.poll());
                            if (isFill) {
                                pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
                            } else {
                                pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
                            }
                        }
                        break;
                    }
                    default: {
                        if (isFill) {
                            pdfBrush.fillColor = Color.LIGHT_GRAY;
                        } else {
                            pdfPen.strokeColor = Color.BLACK;
                        }
                        break;
                    }
                    }
                    break;
                }
                // Lab space: one operand is repeated three times, three or more give L, a and b
                // from the first three, and any other count passes null to labToRGB.
                case (26): {
                    float[] coords = null;
                    if (operands.length == 1) {
                        float gray = Float.parseFloat((String) lifo.poll());
                        coords = new float[] { gray, gray, gray };
                    } else if (operands.length >= 3) {
                        coords = new float[3];
                        coords[0] = Float.parseFloat((String) lifo.poll());
                        coords[1] = Float.parseFloat((String) lifo.poll());
                        coords[2] = Float.parseFloat((String) lifo.poll());
                    }
                    float[] vals;
                    if (cs.colorSpaceType == 26) {
                        LabColorSpace lab = (LabColorSpace) cs;
                        vals = lab.labToRGB(coords);
                        if (isFill) {
                            pdfBrush.fillColor = new Color(vals[0], vals[1], vals[2]);
                        } else {
                            pdfPen.strokeColor = new Color(vals[0], vals[1], vals[2]);
                        }
                    }
                    break;
                }
                case (27): { //pattern
                    // The queue still holds every operand, including the pattern name at its end,
                    // so processPattern polls the tint values from the front.
                    processPattern(operands, isFill, isStroke, cs, gSubtype, lifo);
                    break;
                }
                default: {
                    if (isFill) {
                        pdfBrush.fillColor = Color.LIGHT_GRAY;
                    } else {
                        pdfPen.strokeColor = Color.BLACK;
                    }
                    break;
                }
                }
            } else {
                // With no colour space set, the operand count picks the model: 3 is RGB, 4 is
                // CMYK, 1 is gray, and anything else uses the defaults.
                if (operands.length == 3) {
                    rgbFillnStroke(isFill, operands);
                } else if (operands.length == 4) {
                    c = Float.parseFloat((String) lifo.poll());
                    m = Float.parseFloat((String) lifo.poll());
                    y = Float.parseFloat((String) lifo.poll());
                    k = Float.parseFloat((String) lifo.poll());
                    if (isFill) {
                        pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
                    } else {
                        pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
                    }
                } else if (operands.length == 1) {
                    grayFillandStroke(isFill, Float.parseFloat((String) lifo.poll()));
                } else {
                    if (isFill) {
                        pdfBrush.fillColor = Color.LIGHT_GRAY;
                    } else {
                        pdfPen.strokeColor = Color.BLACK;
                    }
                }

            }
        } catch (NumberFormatException ne) {
            if (isFill) {
                pdfBrush.fillColor = Color.LIGHT_GRAY;
            } else {
                pdfPen.strokeColor = Color.BLACK;
            }
        } catch (Exception e) {
            sendRenderError(e);
        }

    }

    /**
     * A plain fill colour ends any fill pattern before the operands are processed, so a pattern
     * operand can install a new cell while number operands leave none.
     */
    public void updateColorSpaceForFill_sc(String[] values) {
        if (patternCell != null && patternCell.isFillPattern) {
            patternCell = null;
        }
        processFillandStroke(values, true, false);

    }

    protected void pushToPatternCellStack(Object patternCell) {
        patternCellStack.push(patternCell);
    }

    /**
     * Restores the matrix saved by beginText, so Td, TD and Tm changes do not reach later path
     * drawing; an empty stack keeps the current matrix. The line start, the width and the markers
     * inside the text object are also reset.
     */
    public void endText() {
        lastTd_GState = null;
        if (FGStateBT_stack != null && !FGStateBT_stack.isEmpty())
            matrix = (AffineTransform) FGStateBT_stack.pop();
        textWidth = 0;
        isTextBegun = false;
        is_cm_after_BT = false;
        lastCM_GState_After_BT = null;
    }

    /**
     * Converts cm into y-down space by negating b, c and f, which equals flipping y before and
     * after the PDF matrix. For example, cm 1 0 0 1 10 20 becomes a translation of (10, -20). The
     * product starts again from the previous cm result when there is one, and it becomes the new
     * line start and, inside BT, the base for Tm.
     */
    public void updateCM(float m11, float m12, float m21, float m22, float m13, float m23) {
        m23 = -m23;
        m21 = -m21;
        m12 = -m12;
        AffineTransform cmTransform = new AffineTransform(m11, m12, m21, m22, m13, m23);
        if (lastCM_GState != null) {
            matrix = (AffineTransform) lastCM_GState.clone();
        }
        matrix.concatenate(cmTransform);
        lastCM_GState = (AffineTransform) matrix.clone();
        lastTd_GState = (AffineTransform) matrix.clone();
        if (isTextBegun) {
            lastCM_GState_After_BT = (AffineTransform) matrix.clone();
            is_cm_after_BT = true;
        }
        FTRmMatrix = (AffineTransform) matrix.clone();
    }

    /**
     * Blends the 16 corners of the CMYK unit cube, each corner carrying a fixed RGB colour, with
     * weights that multiply c or 1-c for each ink, the same way for m, y and k. A corner that adds
     * no term to a channel gives 0 there; the all-ink corner gives black. For example, k = 1 with
     * no other ink gives about (35, 31, 32), and c = 1 alone gives (0, 173, 239). Inputs are not
     * clamped, but each channel is clipped to 0..1 by Clip01.
     */
    protected Color convertCMYK2RGB(float c, float m, float y, float k) {
        float vals[] = new float[3];
        double red = 1.0f;
        double green = 1.0f;
        double blue = 1.0f;

        //convert (cmyk) -> (rgb)

        double cmykMAX = (double) (1 - c) * (1 - m) * (1 - y) * (1 - k);
        red = red * cmykMAX;
        green = green * cmykMAX;
        blue = blue * cmykMAX;

        cmykMAX = (double) (1 - c) * (1 - m) * (1 - y) * (k);
        red = red + 0.1373 * cmykMAX;
        green = green + 0.1216 * cmykMAX;
        blue = blue + 0.1255 * cmykMAX;

        cmykMAX = (double) (1 - c) * (1 - m) * (y) * (1 - k);
        red = red + cmykMAX;
        green = green + 0.9490 * cmykMAX;

        cmykMAX = (double) (1 - c) * (1 - m) * (y) * (k);
        red = red + 0.1098 * cmykMAX;
        green = green + 0.102 * cmykMAX;

        cmykMAX = (double) (1 - c) * (m) * (1 - y) * (1 - k);
        red = red + 0.9255 * cmykMAX;
        blue = blue + 0.5490 * cmykMAX;

        cmykMAX = (double) (1 - c) * (m) * (1 - y) * (k);
        red = red + 0.1412 * cmykMAX;

        cmykMAX = (double) (1 - c) * (m) * (y) * (1 - k);
        red = red + 0.9294 * cmykMAX;
        green = green + 0.1098 * cmykMAX;
        blue = blue + 0.1412 * cmykMAX;

        cmykMAX = (double) (1 - c) * (m) * (y) * (k);
        red = red + 0.1333 * cmykMAX;

        cmykMAX = (double) (c) * (1 - m) * (1 - y) * (1 - k);
        green = green + 0.6784 * cmykMAX;
        blue = blue + 0.9373 * cmykMAX;

        cmykMAX = (double) (c) * (1 - m) * (1 - y) * (k);
        green = green + 0.0588 * cmykMAX;
        blue = blue + 0.1412 * cmykMAX;

        cmykMAX = (double) (c) * (1 - m) * (y) * (1 - k);
        green = green + 0.6510 * cmykMAX;
        blue = blue + 0.3137 * cmykMAX;

        cmykMAX = (double) (c) * (1 - m) * (y) * (k);
        green = green + 0.0745 * cmykMAX;

        cmykMAX = (double) (c) * (m) * (1 - y) * (1 - k);
        red = red + 0.1804 * cmykMAX;
        green = green + 0.1922 * cmykMAX;
        blue = blue + 0.5725 * cmykMAX;

        cmykMAX = (double) (c) * (m) * (1 - y) * (k);
        blue = blue + 0.0078 * cmykMAX;

        cmykMAX = (double) (c) * (m) * (y) * (1 - k);
        red = red + 0.2118 * cmykMAX;
        green = green + 0.2119 * cmykMAX;
        blue = blue + 0.2235 * cmykMAX;

        vals[0] = Clip01(red);
        vals[1] = Clip01(green);
        vals[2] = Clip01(blue);

        return new Color(vals[0], vals[1], vals[2]);
    }

    /**
     * Reloads the font after Q using the restored name and size. It works like updateTextFont, but
     * it leaves fontResourceName unchanged, always overwrites missingGlyphCode, and does not set
     * javaFontFamilyName in the fallback case.
     */
    protected void readFontAfterGraphicsRestore(String fontResName, float fontSize) throws IOException, PdfException {
        if (fontSize < 0) {
            isRotatedText = true;
            fontSize = -fontSize;
        } else
            isRotatedText = false;
        this.fontSize = fontSize;

        pdfViewerFont = null;

        pdfViewerFont = readFont(fontResName, fontSize);

        if (pdfViewerFont == null) {
            // No font could be read from the resources; use an AWT font to draw text.
            fontProcessorFont = null;
            // Fallback AWT font; the size is cut to an int, so 9.5 becomes 9.
            jFont = new Font("Arial", Font.PLAIN, (int) fontSize);
            pdfViewerFont = new NonEmbeddedFontMetrics(jFont);

            // setTypeOneFontWidth reads fontName, so it must be set first; with this name it
            // returns a copy of the plain Helvetica widths.
            fontName = "Helvetica";
            pdfViewerFont.baseFontName = fontName;
            pdfViewerFont.fontFlags = 32;
            pdfViewerFont.encodingType = 1;
            pdfViewerFont.widths = setTypeOneFontWidth(false, false);
        } else {
            if (pdfViewerFont.isFontProcessorFont()) {
                jFont = null;
                fontProcessorFont = pdfViewerFont.getFontProcessorFont();
                fontName = fontProcessorFont.getName();
            } else {
                if (pdfViewerFont.fontType == 3) {
                    fontProcessorFont = null;
                    jFont = null;
                } else {
                    fontProcessorFont = null;
                    fontName = pdfViewerFont.font.getFontName();
                    pdfViewerFont.missingGlyphCode = pdfViewerFont.font.getMissingGlyphCode();

                    // One exact font name forces italic; all other fonts take their style from the
                    // bold and italic flags of the loaded font.
                    if (fontName.equals(JBIG2Exception.g(""))) {
                        fontStyle = Font.ITALIC;
                    } else if (pdfViewerFont.font.isItalic() && pdfViewerFont.font.isBold()) {
                        fontStyle = Font.BOLD | Font.ITALIC;
                    } else if (pdfViewerFont.font.isItalic()) {
                        fontStyle = Font.ITALIC;
                    } else if (pdfViewerFont.font.isBold()) {
                        fontStyle = Font.BOLD;
                    } else {
                        fontStyle = Font.PLAIN;
                    }

                    // The stored font is replaced by the sized one before the horizontal scale is
                    // applied, so pdfViewerFont.font stays unscaled and only jFont is scaled; for
                    // example, Tz 50 halves its width.
                    jFont = pdfViewerFont.font.deriveFont(fontStyle, fontSize);
                    pdfViewerFont.font = jFont;

                    if (TzHorizontalScale != 1.00)//apply horizontal scaling
                    jFont = jFont.deriveFont(AffineTransform.getScaleInstance(TzHorizontalScale, 1.00));
                }
            }

        }

    }

    /**
     * Operand 0 gives a miter join, 1 a round join, 2 a bevel join, and any other value a miter
     * join.
     */
    public void updateLineJoinStyle(int style) {
        switch (style) {
        case 0: {
            pdfPen.joinStyle = BasicStroke.JOIN_MITER;
            break;
        }
        case 1: {
            pdfPen.joinStyle = BasicStroke.JOIN_ROUND;
            break;
        }
        case 2: {
            pdfPen.joinStyle = BasicStroke.JOIN_BEVEL;
            break;
        }
        default:
            pdfPen.joinStyle = BasicStroke.JOIN_MITER;
            break;
        }
    }
    
    /**
     * Resets every render state to its defaults: a black pen 1 unit wide with butt caps and miter
     * joins, a black brush, full alpha and empty stacks. It then builds the base matrix that
     * places page space into the y-down device space, where y values arrive already negated. With
     * no rotation, media box [0 0 612 792] and zero offsets, the matrix is a translation by (0,
     * 792), so PDF point (100, 700) becomes (100, -700) and ends at (100, 92).
     */
    void initRenderState() {

        graphicalState = new Stack();
        FGStateBT_stack = new Stack();
        
        generalPath = new GeneralPath();
        pdfPen = new PdfPen();
        pdfPen.width = 1;
        pdfPen.strokeColor = Color.black;
        pdfPen.capStyle = BasicStroke.CAP_BUTT;
        pdfPen.joinStyle = BasicStroke.JOIN_MITER;
        pdfBrush = new PdfBrush();
        pdfBrush.fillColor = Color.black;
        caBrushValue = 1f;
        CAPenValue = 1f;
        matrix = new AffineTransform();
        FTRmMatrix = new AffineTransform();
        
        double px = 0;
        double py = 0;
        
        double offX = px + originX;
        double offY = py + originY;
        /**
         * depending upon page rotation, translate accordingly.
         */

        int height = pageHeight, width = pageWidth;
        // Brings the rotation into 0..359 for inputs down to -360, so -90 becomes 270.
        int degree = (360 + page.rotation) % 360;

        AffineTransform rotMat = new AffineTransform();

        // For 90 degrees the rotation centre is (height/2, height/2) and the x and y offsets are
        // swapped. For 180 the centre is the page centre. For 270 the centre is (height/2,
        // height/2) and the page width is used as height.
        if (degree == 90) {
            rotMat.rotate(Math.toRadians(90), height / 2, height / 2);
            double temp = offX;
            offX = offY;
            offY = temp;

        } else if (degree == 180) {
            rotMat.rotate(Math.toRadians(180), width / 2, height / 2);
        } else if (degree == 270) {
            rotMat.rotate(Math.toRadians(270), height / 2, height / 2);
            height = pageWidth;
        } else if ((degree % 360) != 0) {
            rotMat.rotate(Math.toRadians(0), width / 2, height / 2);
            height = pageWidth;
        }


        double dY = page.negOffsetY * (-1);
        // When the origin already equals the page's negative offsets, those offsets are not added
        // again; otherwise the translation includes them. For example, with origin (50, 30) and
        // zero offsets, height 792 maps the lower-left corner to (0, 792).
        if (offX == page.negOffsetX && offY == dY)
            rotMat.concatenate(AffineTransform.getTranslateInstance(px - offX, -py + height + offY));
        else
            rotMat.concatenate(AffineTransform.getTranslateInstance(px - offX + page.negOffsetX, -py + height + offY + dY));
        
        matrix = rotMat;
        
    }

    /**
     * Returns null instead of throwing when nothing was pushed.
     */
    protected Object popFromPatternObjectsListStack() {
        if (!patternObjectsListStack.isEmpty())
            return patternObjectsListStack.pop();
        else
            return null;
    }

    /**
     * A plain stroke colour ends any stroke pattern before the operands are processed.
     */
    public void updateColorSpaceForStroke_SC(String[] values) {
        if (patternCell != null && patternCell.isStrokePattern) {
            patternCell = null;
        }
        processFillandStroke(values, false, true);

    }

    /**
     * Each call returns a new strategy; createFontProcessorFont asks for one for every font it
     * builds.
     */
    protected FontProcessorStrategy getFontProcessorStrategy() {
        return new PDFViewerXFEFont();
    }

    /**
     * Parses a dash array written as text: everything up to the first '[' and from the last ']' is
     * dropped, the rest is trimmed and split, and any token that fails to parse becomes 0. For
     * example, " [3 2] " is reduced to "3 2" before the split. An empty array such as "[]" leaves
     * one empty token and so gives {0}.
     */
    protected float[] stringToFloatArray(String floatArrayString) {
        int begin;
        if ((begin = floatArrayString.indexOf('[')) != -1) {
            floatArrayString = floatArrayString.substring(begin + 1);
        }

        int end;
        if ((end = floatArrayString.lastIndexOf(']')) != -1) {
            floatArrayString = floatArrayString.substring(0, end);
        }
        floatArrayString = floatArrayString.trim();
        String[] floatStrings = floatArrayString.split(PdfSearchElement.decodeString(""));
        float[] floatResult = new float[floatStrings.length];
        int i = 0;
        while (i < floatStrings.length) {
            try {
                floatResult[i] = Float.parseFloat(floatStrings[i]);
                i++;
            } catch (NumberFormatException e) {
                floatResult[i++] = 0f;
            }
        }
        return floatResult;
    }

    /**
     * The subpath is closed only while the path has not already been handed off; the fill and
     * stroke then go to fillStrokePathUsingNonZeroWindingRule.
     */
    public void closeFillStrokePathUsingNonZeroWindingRule() {
        if (!isPathReset) {
            generalPath.closePath();
            isPathReset = false;
        }
        fillStrokePathUsingNonZeroWindingRule();
    }

    /**
     * Finds an installed family matching a PDF base font name, or returns "" when none matches. A
     * null or blank name is replaced by a default name. The name is cut at the first comma, or at
     * a second separator, but only when the separator is not at position 0; the part before a
     * marker character is dropped and some characters are removed. The result is then compared
     * exactly with each installed family name after the same removal. For example, "Arial,Bold" is
     * compared as "Arial".
     */
    protected String getSimilarFont(String baseFont) {
        if (baseFont == null || baseFont.trim().equals("")) {
            baseFont = JBIG2Exception.g("");
        }
        String similarFont = "";
        int startIndex = 0;
        String processedFont = baseFont;

        if ((startIndex = processedFont.indexOf(",")) > 0) {
            processedFont = processedFont.substring(0, startIndex);
        } else if ((startIndex = processedFont.indexOf(PdfSearchElement.decodeString(""))) > 0) {
            processedFont = processedFont.substring(0, startIndex);
        }

        if ((startIndex = processedFont.indexOf(JBIG2Exception.g(""))) > 0) {
            processedFont = processedFont.substring(startIndex + 1);
        }

        processedFont = processedFont.replaceAll(PdfSearchElement.decodeString(""), "");

        if (availableFontFamilyNames == null) {
            GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            availableFontFamilyNames = localGraphicsEnvironment.getAvailableFontFamilyNames();
        }

        String currentFont;
        int i = 0;
        int length = availableFontFamilyNames.length;

        while (i < length) {
            currentFont = availableFontFamilyNames[i++];
            String replaceAll = currentFont.replaceAll(JBIG2Exception.g(""), "");
            if (processedFont.compareTo(replaceAll) == 0) {
                return (similarFont = currentFont);//found font
            }
        }

        return similarFont;
    }

    /**
     * Builds a renderer for the page at pageNum. The resource stacks start empty, and the
     * document-wide font cache is created if no renderer made it yet. When the page has no
     * resources, pageResources stays null and resource lookups then find nothing.
     */
    public PdfContentStreamRenderer(int pageNum, PdfDocument document) throws PdfException, IOException {
        currentType3CharCode = -1;
        isTd_used = true;
        this.pageNum = pageNum;
        this.document = document;
        this.page = document.getPage(pageNum);
        if (page.rResources != null) {
            this.pageResources = (HashMap) this.page.rResources.clone();
        }
        this.miscResourceStack = new Stack();
        this.patternObjectsListStack = new Stack();
        this.patternCellStack = new Stack();
        if (this.document.renderResources == null) {
            this.document.renderResources = new ResourceCache();
        }
        // initPageBounds needs the page dictionary's MediaBox, so a page without one fails here.
        initPageBounds();
    }

    /**
     * Same set-up for a page given directly; pageNum keeps its default of 0.
     */
    public PdfContentStreamRenderer(PdfPage page, PdfDocument document) throws PdfException, IOException {
        currentType3CharCode = -1;
        isTd_used = true;
        this.document = document;
        this.page = page;
        if (page.rResources != null) {
            this.pageResources = (HashMap) page.rResources.clone();
        }
        this.miscResourceStack = new Stack();
        this.patternObjectsListStack = new Stack();
        this.patternCellStack = new Stack();
        if (this.document.renderResources == null) {
            this.document.renderResources = new ResourceCache();
        }
        initPageBounds();
    }

    /**
     * The y coordinate is negated to match the y-down space of the base matrix, and the path is
     * marked live again so that later closing operators act on it.
     */
    public void moveTo(float x, float y) {
        y = -y;
        generalPath.moveTo(x, y);
        isPathReset = false;
    }

    /**
     * Applies the alpha entries of a named graphics state dictionary (key with leading slash).
     * Both flags are cleared first, and each number found is clamped to 0..1. The current pen or
     * brush colour is then rebuilt with alpha (int)(value * 255), so 0.5 gives 127. An entry that
     * is missing leaves that alpha and its colour as they were.
     */
    public void updateFromExtGraphicsStateDict(String key) throws IOException, PdfException {
        PdfDict resDict = null;
        PdfDict dict = null;

        if (page.dict != null) {
            resDict = getResourceDict(new PdfName(""), new PdfName(key.substring(1)));
        }
        if (resDict != null)
            dict = (PdfDict) getObject(resDict.getValue(new PdfName("")));

        isCAPenValueChanged = false;
        iscaBrushValueChanged = false;
        if (dict != null) {
            PdfDict resDict1 = (PdfDict) getObject(dict.getValue(new PdfName(key.substring(1))));

            if (resDict1 != null) {
                // The first number read becomes the stroke alpha and the second the fill alpha.
                PdfNumber pd = (PdfNumber) resDict1.getValue(new PdfName(""));
                if (pd != null) {
                    CAPenValue = (float) pd.getVal();
                    if (CAPenValue > 1)
                        CAPenValue = 1;
                    if (CAPenValue < 0)
                        CAPenValue = 0;
                    isCAPenValueChanged = true;
                }
                pd = (PdfNumber) resDict1.getValue(new PdfName(""));
                if (pd != null) {
                    caBrushValue = (float) pd.getVal();
                    if (caBrushValue > 1)
                        caBrushValue = 1;
                    if (caBrushValue < 0)
                        caBrushValue = 0;
                    iscaBrushValueChanged = true;
                }

            }

        }
        if (isCAPenValueChanged) {
            pdfPen.strokeColor = new Color(pdfPen.strokeColor.getRed(), pdfPen.strokeColor.getGreen(), pdfPen.strokeColor.getBlue(),
                    (int) (CAPenValue * 255));
        }
        if (iscaBrushValueChanged) {
            pdfBrush.fillColor = new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(), pdfBrush.fillColor.getBlue(),
                    (int) (caBrushValue * 255));
        }
    }

    /**
     * Handles a pattern colour operand. The last operand is the pattern name with a slash, and any
     * operands before it are tint values for an uncoloured pattern. The Pattern category is
     * resolved to a dictionary, and the named entry must be an indirect reference to a stream or
     * dictionary whose PatternType is read. Only type 1 builds a PatternCell, which
     * setGraphicsPattern then receives with its resources and content bytes. If no cell exists
     * afterwards, the default colours apply; a cell kept from before also skips the defaults.
     * Errors go to sendRenderError.
     */
    protected void processPattern(String[] operands, boolean isFill, boolean isStroke, ColorSpace2 cs, int gSubtype,
                                  Queue lifo) {
        float red = 0, green = 0, blue = 0;
        float c = 0, m = 0, y = 0, k = 0;

        try {
            String patternName = operands[operands.length - 1];
            patternName = patternName.substring(1);
            PdfDict resDict = getResourceDict(new PdfName("Pattern"), new PdfName(patternName));
            PdfObject patContainer = null;
            if (resDict != null)
                patContainer = (PdfDict) getObject(resDict.getValue(new PdfName("Pattern")));
            if (patContainer != null) {
                // Follows references until the Pattern category is a dictionary.
                while (!(patContainer instanceof PdfDict)) {
                    patContainer = getObject(patContainer);
                }
            }
            PdfDict patternDict = null;
            PdfObject patternObj = null;

            int patternType = 0;

            if (patContainer instanceof PdfDict) {
                patternDict = (PdfDict) patContainer;
                if (patternDict.dictMap.get(new PdfName(patternName)) != null) {
                    if ((patternObj = (PdfObject) patternDict.dictMap.get(new PdfName(patternName))) instanceof PdfIndirectReference) {
                        patternObj = getObject(patternObj);

                        if (patternObj instanceof PdfStream) {
                            PdfStream pStream = (PdfStream) patternObj;
                            PdfDict pStreamDict = pStream.streamDict;

                            PdfInteger ptntType = (PdfInteger) pStreamDict.getValue(new PdfName("PatternType"));
                            patternType = ptntType.getInt();

                        } else if (patternObj instanceof PdfDict) {
                            PdfDict pStreamDict = (PdfDict) patternObj;

                            PdfInteger ptntType = (PdfInteger) pStreamDict.getValue(new PdfName("PatternType"));
                            patternType = ptntType.getInt();
                        }

                        // Only PatternType 1 is handled; any other type leaves patternCell as it
                        // was.
                        switch (patternType) {
                        case (1): {
                            boolean fill = false;
                            boolean stroke = false;
                            if (isFill) {
                                fill = true;
                            } else {
                                stroke = true;
                            }
                            Color fillColorUncoloured = null;
                            Color strokeColorUncoloured = null;
                            String uncolValues = null;
                            String PatColor2_op = null;
                            // The subtype picks the base space of the uncoloured pattern: 28 gray,
                            // 29 RGB, 30 CMYK. Tints missing for the space give light gray fill or
                            // black stroke.
                            switch (gSubtype) {
                            case (28): {//gray
                                if (operands.length >= 1) {
                                    float gray = Float.parseFloat((String) lifo.poll());
                                    // The tint is stored both as a Color and as text: uncolValues
                                    // for fill and PatColor2_op for stroke, both built whichever
                                    // side is set.
                                    uncolValues = gray + PdfSearchElement.decodeString("");
                                    PatColor2_op = gray + JBIG2Exception.g("");
                                    if (isFill) {
                                        fillColorUncoloured = new Color(gray, gray, gray);
                                    } else {
                                        strokeColorUncoloured = new Color(gray, gray, gray);
                                    }
                                } else {
                                    if (isFill) {
                                        fillColorUncoloured = Color.LIGHT_GRAY;
                                        uncolValues = PdfSearchElement.decodeString("");
                                    } else {
                                        strokeColorUncoloured = Color.BLACK;
                                        PatColor2_op = JBIG2Exception.g("");
                                    }
                                }
                                break;
                            }
                            case (29): {//rgb
                                if (operands.length >= 3) {
                                    red = Float.parseFloat((String) lifo.poll());
                                    green = Float.parseFloat((String) lifo.poll());
                                    blue = Float.parseFloat((String) lifo.poll());
                                    uncolValues = red + PdfSearchElement.decodeString("") + green + JBIG2Exception.g("") + blue
                                            + PdfSearchElement.decodeString("");
                                    PatColor2_op = red + JBIG2Exception.g("") + green + PdfSearchElement.decodeString("") + blue
                                            + JBIG2Exception.g("");
                                    if (isFill) {
                                        fillColorUncoloured = new Color(red, green, blue);
                                    } else {
                                        strokeColorUncoloured = new Color(red, green, blue);
                                    }
                                } else {
                                    if (isFill) {
                                        fillColorUncoloured = Color.LIGHT_GRAY;
                                        uncolValues = PdfSearchElement.decodeString("");
                                    } else {
                                        strokeColorUncoloured = Color.BLACK;
                                        PatColor2_op = JBIG2Exception.g("");
                                    }
                                }
                                break;
                            }
                            case (30): {//cmyk
                                if (operands.length >= 4) {
                                    c = Float.parseFloat((String) lifo.poll());
                                    m = Float.parseFloat((String) lifo.poll());
                                    y = Float.parseFloat((String) lifo.poll());
                                    k = Float.parseFloat((String) lifo.poll());
                                    uncolValues = c + PdfSearchElement.decodeString("") + m + JBIG2Exception.g("") + y
                                            + PdfSearchElement.decodeString("") + k + JBIG2Exception.g("");
                                    PatColor2_op = c + PdfSearchElement.decodeString("") + m + JBIG2Exception.g("") + y
                                            + PdfSearchElement.decodeString("") + k + JBIG2Exception.g("");
                                    // CMYK tints are converted to RGB once, and the same Color
                                    // serves fill or stroke.
                                    Color tempColor = convertCMYK2RGB(c, m, y, k);
                                    if (isFill) {
                                        fillColorUncoloured = tempColor;
                                    } else {
                                        strokeColorUncoloured = tempColor;
                                    }
                                } else {
                                    if (isFill) {
                                        fillColorUncoloured = Color.LIGHT_GRAY;
                                        uncolValues = PdfSearchElement.decodeString("");
                                    } else {
                                        strokeColorUncoloured = Color.BLACK;
                                        PatColor2_op = JBIG2Exception.g("");
                                    }
                                }
                                break;
                            }

                            default: {
                                if (isFill) {
                                    fillColorUncoloured = Color.LIGHT_GRAY;
                                    uncolValues = PdfSearchElement.decodeString("");
                                } else {
                                    strokeColorUncoloured = Color.BLACK;
                                    PatColor2_op = JBIG2Exception.g("");
                                }
                                break;
                            }
                            }

                            // The new cell replaces any current one and is marked as a fill or a
                            // stroke pattern according to isFill.
                            this.patternCell = new PatternCell(patternObj, page, fill, stroke,
                                    fillColorUncoloured, strokeColorUncoloured, uncolValues, PatColor2_op);
                            setGraphicsPattern(patternCell.resources, patternCell.contentStream.toByteArray(), patternCell);
                            break;
                        }
                        default: {
                            break;
                        }
                        }

                    }
                }

            }

            if (patternCell != null)
                return;
            if (isFill) {
                pdfBrush.fillColor = Color.LIGHT_GRAY;
            } else {
                pdfPen.strokeColor = Color.BLACK;
            }

        } catch (Exception e) {
            sendRenderError(e);
        }
    }

    /**
     * Closes the current subpath unless the path was already handed off. GeneralPath.closePath
     * throws IllegalPathStateException on a path with no initial moveTo; that exception is caught
     * and ignored here.
     */
    public void closePath() {
        if (!isPathReset) {
            try {
                generalPath.closePath();
            } catch (Exception e) {
            }
            isPathReset = false;
        }
    }

    /**
     * Reads the corresponding font parameters from the corresponding resource
     * (subType, BaseFont, Resource etc..)
     */
    protected PdfFont2 readFont(String fontResName, float fontSize) throws IOException, PdfException {
        PdfObject fontValue = null;
        PdfDict fontResDict = null;

        // The page-level Font dictionary is resolved only once and then reused.
        if (pageFontDict == null) {

            if ((fontResDict = new PdfDict(this.pageResources)) != null) {
                fontValue = fontResDict.getValue(new PdfName("Font"));
                if (fontValue != null)
                    pageFontDict = (PdfDict) getObject(fontValue);
            }
        }
        PdfDict fontDict = null;

        // With no pushed resources the cached page fonts are used; otherwise getResourceDict finds
        // the nearest dictionary that defines the name, and null is returned at any missing step.
        if (pageFontDict != null && miscResourceStack.isEmpty())
            fontDict = pageFontDict;
        else {
            if ((fontResDict = getResourceDict(new PdfName("Font"), new PdfName(fontResName.substring(1)))) == null) {
                return null;
            } else if ((fontValue = (PdfObject) fontResDict.getValue(new PdfName("Font"))) == null) {
                return null;
            } else if ((fontDict = (PdfDict) getObject(fontValue)) == null) {
                return null;
            }
        }

        PdfObject fontRef = fontDict.getValue(new PdfName(fontResName.substring(1)));
        if (fontRef == null) {
            return null;
        }

        PdfFont2 font = null;

        // Fonts are cached per document, keyed by the font reference object. A cached processor
        // font is resized to the requested size; if resizing fails, the cached entry is ignored
        // and a new font is built.
        if ((font = getFontFromPdfResources(fontRef)) != null) {
            if (font.isFontProcessorFont()) {
                FontProcessorFont fontProcessorFont = font.getFontProcessorFont();

                try {
                    if (fontProcessorFont != null && fontProcessorFont.getFontSize() != fontSize)
                        fontProcessorFont.setFontSize(fontSize);
                } catch (PdfBaseException e) {
                    font = null;
                }
            }

            if (font != null)
                return font;
        }
        
        // The new font is built from the fontResourceName field rather than the fontResName
        // argument, then stored in the document cache for later lookups.
        ResourceFont x = new ResourceFont(fontResourceName, fontSize, fontRef, page);
        font = x.createViewerFont();

        addFontToPdfResources(fontRef, font);
        return font;
    }

    /**
     * Chooses the decoder for an inline image from its last filter code: 6, which
     * getDecompFilterType gives DCTDecode, selects PdfImageDecoder2, 7 selects FlateFilter, and
     * anything else passes the data through unchanged. The filter list must not be empty, because
     * the last entry is read directly.
     */
    protected PdfImageDecoder processInlineImageStream(PdfStream imgStream) throws IOException, PdfException {
        DecoderBuffer dBuffer = new DecoderBuffer(imgStream, true, this);
        
        int[] filters = dBuffer.filterTypes;
        // the last filter decides which decoder is used
        if (filters[filters.length-1] == 6) {
            return new PdfImageDecoder2(dBuffer);
        } else if (filters[filters.length-1] == 7) {
            return new FlateFilter(dBuffer);
        } else {
            return new IdentityFilter(dBuffer);
        }
    }

    /**
     * Returns a string representation of a float array object.
     * (Helper method)
     *
     * @param array - The float array.
     */
    protected String floatArrayToString(float[] array) {
        // null gives null and an empty array gives "[]"; otherwise the values are written between
        // brackets with a separator after each value except the last. restoreGraphicsState relies
        // on this to turn the pen's dash array back into dashPattern.
        if (array == null) {
            return null;
        }

        StringBuffer sb = null;
        if (array.length > 0) {
            sb = new StringBuffer();
            sb.append("[");
            int cnt = 0;
            while (cnt < array.length) {
                if (cnt == array.length - 1) {
                    sb.append(String.valueOf(array[cnt++]));
                } else {
                    sb.append(new StringBuffer().insert(0, String.valueOf(array[cnt++])).append(PdfSearchElement.decodeString("")).toString());
                }
            }
            sb.append("]");
        } else {
            return "[]";
        }
        return sb.toString();
    }

    /**
     * Stores the font in the cache shared by all renderers of the document, keyed by its reference
     * object.
     */
    protected void addFontToPdfResources(PdfObject key, PdfFont2 font) {
        this.document.renderResources.addFont(key, font);
    }

    /**
     * A plain fill colour ends a fill pattern; the inks are not clamped, but the conversion clips
     * each RGB channel.
     */
    public void updateFillColor_cmyk(float c, float m, float y, float k) {
        if (patternCell != null && patternCell.isFillPattern) {
            patternCell = null;
        }
        pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);

    }

    /**
     * The gray value is clamped to 0..1. Unlike updateFillColor_rgb, this does not apply the fill
     * alpha, so the colour is opaque.
     */
    public void updateFillColor_gray(float gray) {
        if (patternCell != null && patternCell.isFillPattern) {
            patternCell = null;
        }
        if (gray > 1.00) {
            gray = 1.00f;
        }
        if (gray < 0.00) {
            gray = 0.00f;
        }
        pdfBrush.fillColor = new Color(gray, gray, gray);

    }

    /**
     * Sets the dash pattern for drawing dashed lines. (Helper method)
     */
    protected void setDashPattern(String dashArrayStr, String dashPhaseStr) {
        // Sets the pen's dash array. An empty array, or one with only zeros such as "[0 0]", gives
        // a solid line and clears both dash strings.
        float[] dashArray = stringToFloatArray(dashArrayStr);
        int cnt = 0;

        int zeroCount = 0;

        while (cnt < dashArray.length) {
            if (dashArray[cnt++] == 0) {
                zeroCount++;
            }
        }

        if (dashArray.length > 0) {
            if (zeroCount == dashArray.length) {
                pdfPen.dashArray = null;
                dashPhase = null;
                dashPattern = null;
            } else
                pdfPen.dashArray = dashArray;
        } else {
            pdfPen.dashArray = null;
            dashPhase = null;
            dashPattern = null;
        }
        // A missing phase means 0; a phase that is not a number throws NumberFormatException to
        // the caller.
        if (dashPhaseStr != null) {
            pdfPen.dashPhase = Double.parseDouble(dashPhaseStr);
        } else {
            pdfPen.dashPhase = 0;
        }
    }

    /**
     * Picks the text decoder from the first character of the trimmed operand: '[' for a TJ array,
     * '(' for a literal string, '<' for a hex string; any other start gives "". The operand must
     * not be blank, since its first character is read directly.
     */
    protected String getActualtext(String in) throws PdfException {
        String newString = in.trim();
        String text = "";
        if (newString.charAt(0) == '[') {
            int cnt = 0;
            while ((cnt < newString.length()) && (newString.charAt(cnt) != '(') && (newString.charAt(cnt) != '<')) {
                cnt++;
            }
            text = getTextFromSqrCurly(newString);

        } else if (newString.charAt(0) == '(') {
            text = getTextFromCurly(newString, true);
        } else if (newString.charAt(0) == '<') {
            text = getTextFromAngle(newString, true);
        }
        return text;
    }

    public void updateDashPattern(String pattern, String phase) {
        setDashPattern(pattern, phase);
    }

    /**
     * Routes an XObject stream by its Subtype name: one name goes to drawFormXObject, another to
     * drawImageXObject (not inline), and any other subtype draws nothing. A stream without Subtype
     * fails on the cast.
     */
    protected void createImage(PdfStream stream) throws PdfException, IOException {
        PdfName subTypeName = (PdfName) stream.getDictionary().getMap().get(new PdfName("Subtype"));
        String subType = subTypeName.getName();
        if (subType.equalsIgnoreCase(JBIG2Exception.g(""))) {//form stream
            drawFormXObject(stream);
        } else if (subTypeName.getName().equalsIgnoreCase(PdfSearchElement.decodeString(""))) {
            drawImageXObject(stream, false);
        }

    }

    /**
     * Maps a Filter entry to the codes used by decompByFilters: 1 Flate, 2 the code decoded by
     * PdfAscii85Filter, 3 LZW, 4 RunLength, 5 ASCIIHex, 6 DCT, and 7 to 9 for other names that are
     * kept only as codes. A single unknown name gives {0}. In an array, each unknown name gives 0,
     * which stops the decode chain at that point. Array entries must be names.
     */
    protected int[] getDecompFilterType(Object filterCodeObj) throws IOException, PdfException {
        int[] filters = { 0 };
        if (filterCodeObj instanceof PdfName) {
            String temp = ((PdfName) filterCodeObj).getString();

            if (temp.equals("FlateDecode") || temp.equals("")) {
                return (filters = new int[] { 1 });
            }
            if (temp.equals("DCTDecode") || temp.equals("")) {
                return (filters = new int[] { 6 });
            }
            if (temp.equals("") || temp.equals("")) {
                return (filters = new int[] { 2 });
            }
            if (temp.equals("LZWDecode") || temp.equals(JBIG2Exception.g(""))) {
                return (filters = new int[] { 3 });
            }
            if (temp.equals("RunLengthDecode") || temp.equals("")) {
                return (filters = new int[] { 4 });
            }
            if (temp.equals("ASCIIHexDecode") || temp.equals("")) {
                return (filters = new int[] { 5 });
            }

            if (temp.equals(PdfSearchElement.decodeString("")) || temp.equals(JBIG2Exception.g(""))) {
                return (filters = new int[] { 7 });
            }

            if (temp.equals(PdfSearchElement.decodeString(""))) {
                return (filters = new int[] { 9 });
            }

            if (temp.equals(JBIG2Exception.g(""))) {
                return (filters = new int[] { 8 });
            }
        } else if (filterCodeObj instanceof PdfArray) {
            PdfArray filterArray = (PdfArray) filterCodeObj;

            List oList = filterArray.getList();
            filters = new int[oList.size()];
            int count = 0;
            while (count < oList.size()) {
                String temp = ((PdfName) oList.get(count)).getString();

                if (temp.equals("FlateDecode") || temp.equals(""))
                    filters[count] = 1;
                else if (temp.equals("LZWDecode") || temp.equals(PdfSearchElement.decodeString("")))
                    filters[count] = 3;
                else if (temp.equals("RunLengthDecode") || temp.equals(""))
                    filters[count] = 4;
                else if (temp.equals("DCTDecode") || temp.equals(""))
                    filters[count] = 6;
                else if (temp.equals("") || temp.equals(""))
                    filters[count] = 2;
                else if (temp.equals("ASCIIHexDecode") || temp.equals(""))
                    filters[count] = 5;
                else if (temp.equals(JBIG2Exception.g("")) || temp.equals(PdfSearchElement.decodeString("")))
                    filters[count] = 7;
                else if (temp.equals(JBIG2Exception.g("")))
                    filters[count] = 9;
                else if (temp.equals(PdfSearchElement.decodeString("")))
                    filters[count] = 8;
                else
                    filters[count] = 0;
                count++;
            }
        }
        return filters;
    }

    /**
     * Pushes a snapshot for q. Pen and brush are cloned so that later changes do not alter the
     * saved copy, while colour spaces and patternCell are kept by reference. Clearing
     * lastCM_GState and lastTd_GState makes the next cm or Td start from the current matrix.
     */
    public void saveGraphicsState() {
        GraphicsStateSnapshot gState = new GraphicsStateSnapshot();
        gState.matrix = (AffineTransform) this.matrix.clone();
        gState.pen = (PdfPen) pdfPen.clone();
        gState.brush = (PdfBrush) pdfBrush.clone();

        if (this.fontResourceName != null)
            gState.fontResourceName = new String(this.fontResourceName);
        gState.fontSize = this.fontSize;
        gState.caBrushValue = this.caBrushValue;
        gState.CAPenValue = this.CAPenValue;
        gState.charSpace = this.TcCharSpace;
        gState.wordSpace = this.wordSpace;
        gState.textLead = this.textLead;
        gState.textRise = this.textRise;
        gState.textRenderMode = this.textRenderMode;
        gState.horizontalScale = this.TzHorizontalScale;
        gState.fillColorSpace = this.fillColorSpace;
        gState.strokeColorSpace = this.strokeColorSpace;
        gState.patternCell = this.patternCell;
        this.graphicalState.push(gState);
        this.transformForTm = (AffineTransform) this.matrix.clone();

        lastCM_GState = null;
        lastTd_GState = null;

    }

    public void strokePath(String param) {
        // Depending on param, the subpath is first closed, but only while the path is still live.
        if (param.equals("") && !isPathReset) {
            generalPath.closePath();
            isPathReset = false;
        }
        AffineTransform cmMatrix = null;
        // The dash strings are applied to the pen again before the pen is cloned, so a dash
        // restored by Q reaches this stroke.
        if (dashPattern != null) {
            setDashPattern(dashPattern, dashPhase);
        }
        if (this.lastCM_GState != null)
            cmMatrix = (AffineTransform) this.lastCM_GState.clone();
        // The painter receives the last cm matrix (or null), a copy of the pen, a copy of the
        // brush, fill off and stroke on; only a stroke pattern is attached to it.
        currPdfViewerShape = new ShapePainter(this.generalPath, cmMatrix, (PdfPen) pdfPen.clone(),
                                              (PdfBrush) pdfBrush.clone(), false, true);

        if (patternCell != null && patternCell.isStrokePattern) {
            currPdfViewerShape.setPattern(patternCell);
        }
        this.generalPath = new GeneralPath();

        isPathReset = true;

    }

    /**
     * flattenGeneralPath appends a flattened copy of the path to the path itself, connected to it,
     * rather than replacing its curves.
     */
    public void updateFlatness(float fl) {
        flattenGeneralPath(fl);
    }

    /**
     * Sets the color space for filling.
     */
    public void updateColorSpaceForFill(String resName) throws IOException, PdfException {
        // Strips the leading slash; an unknown name gives a null colour space, and later colour
        // operands then pick their model by count.
        resName = resName.substring(1);
        fillColorSpace = readColorSpace(resName);

    }

    /**
     * Clamps a channel to 0..1; for example, 1.3 becomes 1 and -0.2 becomes 0.
     */
    protected float Clip01(double clip) {
        float clippedValue = 0.0f;
        if (clip < 0) {
            clippedValue = 0.0f;
        } else if (clip > 1) {
            clippedValue = 1.0f;
        } else {
            clippedValue = (float) clip;
        }
        return clippedValue;
    }

    /**
     * Fill and stroke with the nonzero rule. Fill is used when either a fill or a stroke pattern
     * is active, and the current path is handed off and replaced.
     */
    public void fillStrokePathUsingNonZeroWindingRule() {
        generalPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
        AffineTransform cmMatrix = null;
        if (dashPattern != null) {
            setDashPattern(dashPattern, dashPhase);
        }
        if (this.lastCM_GState != null)
            cmMatrix = (AffineTransform) this.lastCM_GState.clone();
        currPdfViewerShape = new ShapePainter(this.generalPath, cmMatrix, (PdfPen) pdfPen.clone(),
                                              (PdfBrush) pdfBrush.clone(), true, true);

        if (patternCell != null && (patternCell.isFillPattern || patternCell.isStrokePattern)) {
            currPdfViewerShape.setPattern(patternCell);
        }
        this.generalPath = new GeneralPath();
        isPathReset = true;
    }

    /**
     * TD sets the leading to -ty and then moves by (tx, -ty) from the line start. For example, TD
     * 0 -14 stores textLead 14 and moves 14 down in y-down space, and a later T* moves the same 14
     * again.
     */
    public void updateTextPositionAndSetLeading(float tx, float ty) {
        // PDF and Java y axes run in opposite directions, hence inverted
        textLead = -ty; // the value of TL is the same as -ty.
        ty = textLead;

        AffineTransform transMatrix = new AffineTransform();
        transMatrix = AffineTransform.getTranslateInstance(tx, ty);
        // Starting from the line start rather than the current matrix makes each move relative to
        // the previous line.
        if (lastTd_GState != null) {
            matrix = (AffineTransform) lastTd_GState.clone();
        }
        matrix.concatenate(transMatrix);

        lastTd_GState = (AffineTransform) matrix.clone();
        isTd_used = false;
        is_cm_after_BT = false;
        FTRmMatrix = (AffineTransform) matrix.clone();

    }

    /**
     * The first control point is the current point; without a current point the curve is ignored.
     */
    public void curveTo_v(float x2, float y2, float x3, float y3) {
        y2 = -y2;
        y3 = -y3;
        if (generalPath.getCurrentPoint() != null) {
            float x1 = (float) generalPath.getCurrentPoint().getX();
            float y1 = (float) generalPath.getCurrentPoint().getY();
            generalPath.curveTo(x1, y1, x2, y2, x3, y3);
        }
    }

    /**
     * Works out the page size and origin. When a CropBox differs from the MediaBox, the crop box
     * is used unless it is larger than the page in both directions, in which case the media size
     * and media origin are used. For a rotation of 90 or 270 degrees the width and height are
     * swapped, and for 90 the origin is also reset from the page crop edges plus its negative
     * offsets. Without a distinct crop box, the media size is rounded up and the origin is the
     * media box corner.
     */
    private void initPageBounds() throws IOException, PdfException {

        PdfArray mBox = (PdfArray) document.reader.resolve((PdfObject) page.dict.dictMap.get(new PdfName("MediaBox")));
        PdfArray cBox = (PdfArray) document.reader.resolve((PdfObject) page.dict.dictMap.get(new PdfName("CropBox")));

        double[] mediaBox = page.readRegionBox(mBox);

        double[] cropBox = null;
        if (cBox != null)
            cropBox = page.readRegionBox(cBox);

        if (cBox != null && !this.page.isArraysEqual(mediaBox, cropBox)) {
            Rectangle2D cropBounds = new Rectangle2D.Double();
            // readRegionBox values are passed as x, y, width and height, so width minus x gives
            // the crop width: crop [10 20 510 720] gives 500 by 700, with origin (10, 20).
            cropBounds.setRect(cropBox[0], cropBox[1], cropBox[2], cropBox[3]);

            int cropBW = (int) (Math.abs(cropBounds.getWidth() - cropBounds.getX()));
            int cropBH = (int) (Math.abs(cropBounds.getHeight() - cropBounds.getY()));
            int mediaBW = (int) (Math.ceil(this.page.getWidth()));
            int mediaBH = (int) (Math.ceil(this.page.getHeight()));

            if (cropBW > mediaBW && cropBH > mediaBH) {
                this.pageWidth = mediaBW;
                this.pageHeight = mediaBH;
                Rectangle2D.Double viewElem = new Rectangle2D.Double();
                double[] rBox = this.page.readRegionBox(mBox);
                viewElem.setRect(rBox[0], rBox[1], Math.abs(rBox[0] - rBox[2]), Math.abs(rBox[1] - rBox[3]));
                this.originX = viewElem.getX();
                this.originY = viewElem.getY();
            } else {
                this.pageWidth = cropBW;
                this.pageHeight = cropBH;
                this.originX = Math.min(cropBounds.getX(), cropBounds.getWidth());
                this.originY = Math.min(cropBounds.getY(), cropBounds.getHeight());
            }

            if (((360 + this.page.rotation) % 360) == 90) {
                int temp = this.pageWidth;
                this.pageWidth = this.pageHeight;
                this.pageHeight = temp;
                double tempO = this.originX;
                this.originX = this.originY;
                this.originY = tempO;
                this.originX = this.page.pageCropLeft + this.page.negOffsetY;
                this.originY = this.page.pageCropTop + this.page.negOffsetX;
            } else if (((360 + this.page.rotation) % 360) == 270) {
                int temp = this.pageWidth;
                this.pageWidth = this.pageHeight;
                this.pageHeight = temp;
            }
        } else {
            this.pageWidth = (int) Math.ceil(this.page.getWidth());
            this.pageHeight = (int) Math.ceil(this.page.getHeight());

            Rectangle2D.Double viewElem = new Rectangle2D.Double();
            viewElem.setRect(mediaBox[0], mediaBox[1], Math.abs(mediaBox[0] - mediaBox[2]), Math.abs(mediaBox[1] - mediaBox[3]));

            this.originX = viewElem.getX();
            this.originY = viewElem.getY();

            // A media box written with its corners reversed and ending at 0, such as [612 792 0
            // 0], gets origin (0, 0) instead of (612, 792).
            if (mediaBox[2] == 0 && viewElem.getX() == viewElem.getWidth()) {
                this.originX = 0;
            }
            if (mediaBox[3] == 0 && viewElem.getY() == viewElem.getHeight()) {
                this.originY = 0;
            }
        }
    }

    /**
     * The sh operator is accepted and draws nothing here.
     */
    public void updateShadingPattern(String param) {
    }

    /**
     * Only records the rule; clipPath builds the clip from the current path.
     */
    public void clipPathUsingEvenOddRule() {
        isClippingEvenOdd = true;
    }

    /**
     * Operand 0 gives butt caps, 1 round, 2 square, and any other value butt.
     */
    public void updateLineCapStyle(int style) {
        switch (style) {
        case 0: {
            pdfPen.capStyle = BasicStroke.CAP_BUTT;
            break;
        }
        case 1: {
            pdfPen.capStyle = BasicStroke.CAP_ROUND;
            break;
        }
        case 2: {
            pdfPen.capStyle = BasicStroke.CAP_SQUARE;
            break;
        }
        default:
            pdfPen.capStyle = BasicStroke.CAP_BUTT;
            break;
        }
    }

    /**
     * The gray value is clamped to 0..1; unlike updateStrokeColor_RGB, no stroke alpha is applied.
     */
    public void updateStrokeColor_GRAY(float gray) {
        if (patternCell != null && patternCell.isStrokePattern) {
            patternCell = null;
        }
        if (gray > 1.00) {
            gray = 1.00f;
        }
        if (gray < 0.00) {
            gray = 0.00f;
        }

        pdfPen.strokeColor = new Color(gray, gray, gray);

    }

    public void clipPathUsingNonZeroWindingRule() {
        isClippingNonZero = true;
    }

    /**
     * Tf: a negative size marks rotated text and is used as its absolute value. The font is read
     * from resources; if no font is found, Arial with Helvetica widths is used. Processor fonts
     * clear jFont, Type 3 fonts clear both font handles, and AWT fonts get a style from their
     * flags, are sized, and are scaled by Tz.
     */
    public void updateTextFont(String fontResName, float fontSize) throws IOException, PdfException {
        if (fontSize < 0) {
            isRotatedText = true;
            fontSize = -fontSize;
        } else
            isRotatedText = false;
        this.fontSize = fontSize;
        fontResourceName = fontResName;
        pdfViewerFont = null;
        pdfViewerFont = readFont(fontResourceName, fontSize);
        if (pdfViewerFont == null) {
            // No font could be read from the resources; use an AWT font to draw text.
            fontProcessorFont = null;
            jFont = new Font("Arial", Font.PLAIN, (int) fontSize);
            pdfViewerFont = new NonEmbeddedFontMetrics(jFont);

            fontName = "Helvetica";
            pdfViewerFont.baseFontName = fontName;
            pdfViewerFont.fontFlags = 32;
            pdfViewerFont.encodingType = 1;
            pdfViewerFont.widths = setTypeOneFontWidth(false, false);
            pdfViewerFont.javaFontFamilyName = jFont.getFamily();
        } else {
            if (pdfViewerFont.isFontProcessorFont()) {
                jFont = null;
                fontProcessorFont = pdfViewerFont.getFontProcessorFont();
                fontName = fontProcessorFont.getName();
            } else if (pdfViewerFont.fontType == 3) {
                fontProcessorFont = null;
                jFont = null;
            } else {
                fontProcessorFont = null;
                fontName = pdfViewerFont.font.getFontName();

                // A missing-glyph code set earlier is kept; only a value of 0 or below is replaced
                // with the AWT font's code.
                if (pdfViewerFont.missingGlyphCode <= 0) {
                    pdfViewerFont.missingGlyphCode = pdfViewerFont.font.getMissingGlyphCode();
                }

                if (fontName.equals(JBIG2Exception.g(""))) {
                    fontStyle = Font.ITALIC;
                } else if (pdfViewerFont.font.isItalic() && pdfViewerFont.font.isBold()) {
                    fontStyle = Font.BOLD | Font.ITALIC;
                } else if (pdfViewerFont.font.isItalic()) {
                    fontStyle = Font.ITALIC;
                } else if (pdfViewerFont.font.isBold()) {
                    fontStyle = Font.BOLD;
                } else {
                    fontStyle = Font.PLAIN;
                }

                jFont = pdfViewerFont.font.deriveFont(fontStyle, fontSize);
                pdfViewerFont.font = jFont;

                if (TzHorizontalScale != 1.00)//apply horizontal scaling
                jFont = jFont.deriveFont(AffineTransform.getScaleInstance(TzHorizontalScale, 1.00));
            }
        }
    }

    /**
     * Each channel is clamped to 0..1, and the stroke alpha is applied, so CAPenValue 0.5 gives a
     * half-transparent pen.
     */
    public void updateStrokeColor_RGB(float red, float green, float blue) {
        if (patternCell != null && patternCell.isStrokePattern) {
            patternCell = null;
        }
        if (red > 1.00) {
            red = 1.00f;
        }

        if (red < 0.00) {
            red = 0.00f;
        }
        if (green > 1.00) {
            green = 1.00f;
        }
        if (green < 0.00) {
            green = 0.00f;
        }
        if (blue > 1.00) {
            blue = 1.00f;
        }
        if (blue < 0.00) {
            blue = 0.00f;
        }
        pdfPen.strokeColor = new Color(red, green, blue, CAPenValue);
    }

    /**
     * Pops the state saved by q; an unbalanced Q with an empty stack does nothing. The saved pen
     * and brush copies become the live objects.
     */
    public void restoreGraphicsState() throws IOException, PdfException {
        if (this.graphicalState.isEmpty())
            return;
        GraphicsStateSnapshot gState = (GraphicsStateSnapshot) this.graphicalState.pop();

        this.matrix = gState.matrix;
        this.pdfBrush = gState.brush;
        this.pdfPen = gState.pen;
        this.fontResourceName = gState.fontResourceName;
        this.fontSize = gState.fontSize;
        if (this.fontResourceName != null) {
            // The font is read again before TzHorizontalScale is restored, so a scaled jFont is
            // derived with the scale that was in effect before Q.
            readFontAfterGraphicsRestore(this.fontResourceName, this.fontSize);
        }
        this.TcCharSpace = gState.charSpace;
        this.wordSpace = gState.wordSpace;
        this.textLead = gState.textLead;
        this.textRise = gState.textRise;
        this.caBrushValue = gState.caBrushValue;
        this.CAPenValue = gState.CAPenValue;
        this.TzHorizontalScale = gState.horizontalScale;

        this.textRenderMode = gState.textRenderMode;

        this.fillColorSpace = gState.fillColorSpace;
        this.strokeColorSpace = gState.strokeColorSpace;
        this.patternCell = gState.patternCell;
        // The dash strings are rebuilt from the restored pen so that the next stroke applies them
        // again. Clearing lastCM_GState and lastTd_GState makes the next cm or Td start from the
        // restored matrix.
        if (pdfPen.dashArray != null)
            dashPattern = floatArrayToString(pdfPen.dashArray);
        else
            dashPattern = null;
        dashPhase = String.valueOf(pdfPen.dashPhase);
        lastCM_GState = null;
        lastTd_GState = null;
    }

    /**
     * Saves the matrix so that ET can restore it, and makes it the base that Tm replaces from.
     */
    public void beginText() {
        this.FGStateBT_stack.push(this.matrix.clone());
        this.transformForTm = (AffineTransform) this.matrix.clone();
        this.lastTd_GState = null;
        this.textWidth = 0;
        isTextBegun = true;
        is_cm_after_BT = false;
    }

    public void updateTextWordSpace(float wordSpace) {
        this.wordSpace = wordSpace;
    }

    public void updateMiterLimit(double miterlimit) {
        pdfPen.miterLimit = miterlimit;
    }

    /**
     * Turns the path into a clip using the rule recorded by W or W*. With both flags set, the
     * even-odd clip is built last and is kept. With neither flag set the clip becomes null. The
     * path is consumed in all cases except when it is empty: then nothing changes except marking
     * the current pattern cell with clipShape.
     */
    public void clipPath() {
        if (generalPath.getCurrentPoint() == null) {
            if (this.patternCell != null)
                this.patternCell.clipShape = true;

            return;
        }
        currPdfViewerClip = null;
        if (this.isClippingNonZero) {
            generalPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
            currPdfViewerClip = new ClipShapeRenderer(generalPath);
            this.isClippingNonZero = false;
        }

        if (this.isClippingEvenOdd) {
            generalPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
            currPdfViewerClip = new ClipShapeRenderer(generalPath);
            this.isClippingEvenOdd = false;
        }
        this.generalPath = new GeneralPath();
        isPathReset = true;
    
    }

    /**
     * Decodes a hex string operand. Whitespace is removed first. CID fonts of fontType 4 convert
     * the text through CIDViewerFont. Other fonts take each pair of hex digits as one character,
     * padding an odd last digit with '0', so "<41 4>" becomes "A" followed by the character 0x40.
     */
    protected String getTextFromAngle(String in, boolean isArray) throws PdfException {
        String temp2 = "";
        String temp3 = "";
        String bakText = "";
        int ct = 1; // skips the opening '<'
        int lastIndex = in.length() - 1;
        int newCt = 0;
        String tempConv = "";
        StringBuffer sb = new StringBuffer();

        // Read all chars including HEX into buffer
        int i = 0;
        while (i < in.length()) {
            char t = in.charAt(i++);
            if ((t != ' ') && (t != '\t') && (t != '\n')) {
                sb.append(t);
            }
        }

        String text = sb.toString();

        if ((pdfViewerFont.isCIDFont) && ((pdfViewerFont.fontType == 4))) {

            if (pdfViewerFont.isFontProcessorFont()) {
                temp3 = ((CIDViewerFont) pdfViewerFont).getCIDTextForEmbFont(text, true, null);
            } else {
                temp3 = ((CIDViewerFont) pdfViewerFont).getCIDTextForNonEmbFont(text, true, null);
            }
        } else {

            while ((ct < lastIndex) && (text.charAt(ct) != '>')) {
                bakText = new StringBuffer().insert(0, temp2).append(text.charAt(ct)).toString();
                ct++;
                tempConv = (text.charAt(ct) != '>') ?
                        new StringBuffer().insert(0, bakText).append(text.charAt(ct)).toString() :
                        new StringBuffer().insert(0, bakText).append('0').toString();
                newCt = Integer.parseInt(tempConv, 16);
                temp3 = new StringBuffer().insert(0, temp3).append((char) newCt).toString();
                temp2 = "";
                ct++;
            }

        }

        int tjArraySize = temp3.length();
        // For a plain string operand, TJWidthArray gets one zero slot per character plus one.
        if (isArray) {
            TJWidthArray = new float[tjArraySize + 1];
        }

        return temp3;
    }

    // sums up the numeric tokens of the given text
    private float sumNumericTokens(String newText) {
        float floatVal = 0.0f;
        StringTokenizer st = new StringTokenizer(newText, PdfSearchElement.decodeString(""));
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            try {
                floatVal += Float.parseFloat(str.trim());
            } catch (Exception e) {
                String digitNumber = "";
                str = str.trim();

                if (Character.isDigit(str.charAt(0))||str.charAt(0)=='-') {
                    digitNumber = new StringBuffer().insert(0, digitNumber).append(str.charAt(0)).toString();
                }

                if (str.length() > 1) {
                    for (int i = 1; i < str.length(); i++) {
                        if (Character.isDigit(str.charAt(i))) {
                            digitNumber = new StringBuffer().insert(0, digitNumber).append(str.charAt(i)).toString();
                        } else
                            break;
                    }

                    if (digitNumber.length() > 0)
                        floatVal += Float.parseFloat(digitNumber);
                }
            }
        }

        return floatVal;
    }

    /**
     * Fill with the nonzero rule; only a fill pattern is attached, and the dash strings are not
     * applied again because nothing is stroked.
     */
    public void fillPath() {

        generalPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
        AffineTransform cmMatrix = null;
        if (this.lastCM_GState != null)
            cmMatrix = (AffineTransform) this.lastCM_GState.clone();
        currPdfViewerShape = new ShapePainter(this.generalPath, cmMatrix, (PdfPen) pdfPen.clone(),
                                              (PdfBrush) pdfBrush.clone(), true, false);

        if (patternCell != null && patternCell.isFillPattern) {
            currPdfViewerShape.setPattern(patternCell);
        }
        this.generalPath = new GeneralPath();

        isPathReset = true;
    }

    /**
     * Returns the decoded bytes of the embedded font file named in a font descriptor, taking the
     * first present entry in the order FontFile, FontFile2, FontFile3, or null. isItalicBold is an
     * output array: [0] is set when any font-file entry exists, and [1] when FontName has a
     * six-letter uppercase tag before '+', for example "ABCDEF+Arial". A PdfException while
     * decoding gives null bytes but still sets the flags.
     */
    protected byte[] getFontStream(PdfDict fontDict, boolean[] isItalicBold) throws IOException, PdfException {
        ByteBuffer buff = null;
        PdfObject value;
        if (fontDict != null) {

            String fontFile1 = ("FontFile");
            String fontFile2 = ("FontFile2");
            String fontFile3 = ("FontFile3");

            PdfObject ff1 = (PdfObject) fontDict.dictMap.get(new PdfName(fontFile1));
            PdfObject ff2 = (PdfObject) fontDict.dictMap.get(new PdfName(fontFile2));
            PdfObject ff3 = (PdfObject) fontDict.dictMap.get(new PdfName(fontFile3));
            PdfObject ftContent = null;
            
            try {

            if (ff1 != null && !(ff1 instanceof PdfNull)) {
                ftContent = getObject(ff1);
                if (ftContent instanceof PdfStream) {
                    PdfStream fontStream = (PdfStream) ftContent;
                    PdfFilter.decompress(fontStream);
                    buff = fontStream.streamBuffer;
                }
            } else if (ff2 != null && !(ff2 instanceof PdfNull)) {
                ftContent = getObject(ff2);
                if (ftContent instanceof PdfStream) {
                    PdfStream fontStream = (PdfStream) ftContent;
                    PdfFilter.decompress(fontStream);
                    buff = fontStream.streamBuffer;
                }
            } else if (ff3 != null && !(ff3 instanceof PdfNull)) {
                ftContent = getObject(ff3);
                if (ftContent instanceof PdfStream) {
                    PdfStream fontStream = (PdfStream) ftContent;
                    PdfFilter.decompress(fontStream);
                    buff = fontStream.streamBuffer;
                }
            }

            } catch(PdfException pe) {
            	buff = null;
            }
            // Any of the three entries, even a null object, counts as present for isItalicBold[0].
            if (ff1 != null || ff2 != null || ff3 != null) {
                isItalicBold[0] = true;
                if ((value = (PdfName) getObject(fontDict.getValue(new PdfName("FontName")))) != null) {
                    String subsetTag;

                    String fontName;

                    fontName = ((PdfName) value).getString();

                    int plusIndex = fontName.indexOf('+');

                    subsetTag = "";

                    if (plusIndex != -1) {
                        subsetTag = fontName.substring(0, plusIndex);
                    }

                    boolean isSubset = ((plusIndex == 6) && (subsetTag.equals(subsetTag.toUpperCase())));

                    if (isSubset) {
                        isItalicBold[1] = true;
                    } else {
                        isItalicBold[1] = false;
                    }
                }
                
            } else {
                isItalicBold[0] = false;
                isItalicBold[1] = false;
            }
        } else {
        	isItalicBold[0] = false;
            isItalicBold[1] = false;
            return null;
        }
        
        if (buff != null) {
        // The bytes are copied into a new array sized by the buffer capacity, and only the part up
        // to the buffer limit is filled.
        byte [] bytesArray = new byte[buff.capacity()];
        buff.position(0);
        buff.get(bytesArray, 0, buff.limit());
        return bytesArray;
        }
        else
        return null;
    }

    /**
     * Returns a ColorSpace object for the given object.
     *
     * @param csObj an Object which determines the colorspace to be created for.
     * @return viewerColorspace the ColorSpace for the given object.
     */
    protected ColorSpace2 getViewerColorspace(Object csObj) throws IOException, PdfException {

        ColorSpace2 viewerColorspace = null;

        if (csObj instanceof PdfName) {
            viewerColorspace = new ColorSpace2(csObj, this);
        } else if (csObj instanceof PdfArray) {

            /**
             * Check whether a colorspace for the PdfArray object is already
             * created. If not it is does not contain the key. It will be
             * created else all the lookup's are made.
             */
            if (colorSpaceCache != null) {
                if ((csObj instanceof PdfArray) && colorSpaceCache.containsKey(new Integer(((PdfObject) csObj).objNumber))) {
                    viewerColorspace = (ColorSpace2) colorSpaceCache.get(new Integer(((PdfObject) csObj).objNumber));
                    return viewerColorspace;
                }
            } else
                colorSpaceCache = new HashMap();

            PdfArray colSpaceObjArray = (PdfArray) csObj;
            String colorspaceType = ((PdfName) colSpaceObjArray.getList().get(0)).getString();

            if (colorspaceType.equals("DeviceGray") || colorspaceType.equals("")) {
                viewerColorspace = new ColorSpace2((PdfName) colSpaceObjArray.getList().get(0), this);
            } else if (colorspaceType.equals("DeviceRGB") || colorspaceType.equals(PdfSearchElement.decodeString(""))) {
                viewerColorspace = new ColorSpace2((PdfName) colSpaceObjArray.getList().get(0), this);
            } else if (colorspaceType.equals("DeviceCMYK") || colorspaceType.equals(JBIG2Exception.g(""))) {
                viewerColorspace = new ColorSpace2((PdfName) colSpaceObjArray.getList().get(0), this);
            } else if (colorspaceType.equals("Indexed") || colorspaceType.equals("")) {
                viewerColorspace = new IndexedColorSpace(csObj, this);
            } else if (colorspaceType.equals("ICCBased")) {
                viewerColorspace = new ICCBasedColorSpace(csObj, this);
            } else if (colorspaceType.equals("DeviceN")) {
                viewerColorspace = new DeviceNColorSpace(csObj, this);
            } else if (colorspaceType.equals("Separation")) {
                viewerColorspace = new SeparationColorSpace2(csObj, this);
            } else if (colorspaceType.equals("")) {
                viewerColorspace = new CalRGBColorSpace(csObj, this);
            } else if (colorspaceType.equals("")) {
                viewerColorspace = new CalGrayColorSpace(csObj, this);
            } else if (colorspaceType.equals("")) {
                viewerColorspace = new LabColorSpace(csObj, this);
            } else if (colorspaceType.equals("Pattern")) {
                viewerColorspace = new PatternColorSpace(csObj, this);
            }
            if (colSpaceObjArray.getObjectNumber() != 0) {
                colorSpaceCache.put(new Integer(colSpaceObjArray.getObjectNumber()), viewerColorspace);
            }
        }

        return viewerColorspace;
    }

    /**
     * Entries must be PdfDict resource dictionaries, since getResourceDict casts them; later
     * pushes are searched first.
     */
    protected void pushToMiscResourceStack(Object resource) {
        this.miscResourceStack.push(resource);
    }

    public void updateTextCharSpace(float spaceValue) {
        this.TcCharSpace = spaceValue;
    }

    /**
     * Sets the color space for stroking.
     */
    public void updateColorSpaceForStroke(String strokeColorResName) throws IOException, PdfException {
        // Strips the leading slash; an unknown name gives a null colour space.
        strokeColorResName = strokeColorResName.substring(1);
        strokeColorSpace = readColorSpace(strokeColorResName);

    }

    /**
     * A plain stroke colour ends a stroke pattern; the inks are not clamped, but the conversion
     * clips each channel.
     */
    public void updateStrokeColor_CMYK(float c, float m, float y, float k) {
        if (patternCell != null && patternCell.isStrokePattern) {
            patternCell = null;
        }
        pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);

    }

    public void updatePenWidth(double width) {
        pdfPen.width = width;

    }

    /**
     * Streams without a Filter entry are left untouched; otherwise every listed filter is applied
     * in order until an unknown one.
     */
    protected void decompressStream(PdfStream stream) throws IOException, PdfException {

        PdfObject filterCodeObj;
        if ((filterCodeObj = (PdfObject) stream.streamDict.dictMap.get(new PdfName("Filter"))) != null) {
            decompByFilters(getDecompFilterType(filterCodeObj), stream);
        }

    }

    /**
     * Td: ty is negated and the translation starts from the line start, so Td 10 20 moves by (10,
     * -20) relative to the previous line.
     */
    public void updateTextPosition(float tx, float ty) {
        // PDF and Java y axes run in opposite directions, hence inverted
        ty = -ty;

        AffineTransform transMatrix = new AffineTransform();
        transMatrix = AffineTransform.getTranslateInstance(tx, ty);
        if (lastTd_GState != null) {
            matrix = (AffineTransform) (lastTd_GState.clone());
        }
        matrix.concatenate(transMatrix);

        lastTd_GState = (AffineTransform) matrix.clone();
        isTd_used = false;
        is_cm_after_BT = false;
        FTRmMatrix = (AffineTransform) matrix.clone();

    }

    /**
     * Returns null instead of throwing when nothing was pushed.
     */
    protected Object popFromMiscResourceStack() {
        if (!this.miscResourceStack.isEmpty())
            return this.miscResourceStack.pop();
        else
            return null;
    }

    /**
     * T* moves by the stored leading from the line start, so after TL 14 it moves 14 down in
     * y-down space.
     */
    public void moveToStartOfNextLine() {
        float tx = 0;
        float ty = textLead; //the negative of 'TL' as set by the leading operators

        AffineTransform transMatrix = new AffineTransform();
        transMatrix = AffineTransform.getTranslateInstance(tx, ty);
        if (lastTd_GState != null) {
            matrix = (AffineTransform) lastTd_GState.clone();
        }

        matrix.concatenate(transMatrix);

        lastTd_GState = (AffineTransform) matrix.clone();
        isTd_used = false;
        FTRmMatrix = (AffineTransform) matrix.clone();

    }

    /**
     * The second control point equals the end point; without a current point the curve is ignored.
     */
    public void curveTo_y(float x1, float y1, float x3, float y3) {
        y1 = -y1;
        y3 = -y3;
        if (generalPath.getCurrentPoint() != null) {
            generalPath.curveTo(x1, y1, x3, y3, x3, y3);
        }
    }

    /**
     * Returns null instead of throwing when nothing was pushed.
     */
    protected Object popFromPatternCellStack() {
        if (!this.patternCellStack.isEmpty())
            return this.patternCellStack.pop();
        else
            return null;
    }

    /**
     * An ICC gray value is converted to sRGB through the profile stored in the fill colour space
     * when that space has type 7, for both fill and stroke. Otherwise it is treated as plain gray
     * and clamped.
     */
    protected void iccGrayFillandStroke(boolean isFill, String[] operands) {
        float gray = Float.parseFloat(operands[0]);
        ICC_Profile dest = null;

        if (fillColorSpace != null && fillColorSpace.colorSpaceType == 7) {
            float[] vals = null;
            ByteBuffer buff = fillColorSpace.stream.streamBuffer;

            byte[] bytesArray = new byte[buff.limit()];
            buff.position(0);
            buff.get(bytesArray, 0, buff.limit());
            dest = ICC_ProfileGray.getInstance(bytesArray);

            ICC_ColorSpace grayCS = new ICC_ColorSpace(dest);
            vals = grayCS.toRGB(new float[] { gray });

            if (isFill) {
                pdfBrush.fillColor = new Color(vals[0], vals[1], vals[2]);
            } else {
                pdfPen.strokeColor = new Color(vals[0], vals[1], vals[2]);
            }
        } else {
            grayFillandStroke(isFill, gray);
        }
    }

    /**
     * Tm replaces the text matrix rather than adding to it: it starts again from the matrix saved
     * at BT, or from the last cm inside this text object, and then applies the y-flipped operands.
     * For example, Tm 1 0 0 1 72 700 becomes a translation of (72, -700) from that base.
     */
    public void updateTextMatrix(float a, float b, float c, float d, float e, float f) {
        b = -b;
        c = -c;

        matrix = (AffineTransform) transformForTm.clone();
        if (lastCM_GState_After_BT != null) {
            matrix = (AffineTransform) lastCM_GState_After_BT.clone();
        }
        is_cm_after_BT = false;
        AffineTransform textMatrix = new AffineTransform(a, b, c, d, e, -f);
        matrix.concatenate(textMatrix);
        lastTd_GState = (AffineTransform) matrix.clone();
        isTd_used = false;
        FTRmMatrix = (AffineTransform) matrix.clone();

    }

    /**
     * Each channel is clamped to 0..1 and the fill alpha is applied.
     */
    public void updateFillColor_rgb(float red, float green, float blue) {
        if (patternCell != null && patternCell.isFillPattern) {
            patternCell = null;
        }
        if (red > 1.00) {
            red = 1.00f;
        }

        if (red < 0.00) {
            red = 0.00f;
        }
        if (green > 1.00) {
            green = 1.00f;
        }
        if (green < 0.00) {
            green = 0.00f;
        }
        if (blue > 1.00) {
            blue = 1.00f;
        }
        if (blue < 0.00) {
            blue = 0.00f;
        }
        pdfBrush.fillColor = new Color(red, green, blue, this.caBrushValue);
    }

    /**
     * Fill with the even-odd rule; only a fill pattern is attached.
     */
    public void fillPathUsingEvenOddRule() {
        generalPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
        AffineTransform cmMatrix = null;

        if (this.lastCM_GState != null) {
            cmMatrix = (AffineTransform) this.lastCM_GState.clone();
        }
        currPdfViewerShape = new ShapePainter(this.generalPath, cmMatrix, (PdfPen) pdfPen.clone(),
                                              (PdfBrush) pdfBrush.clone(), true, false);

        if (patternCell != null && patternCell.isFillPattern) {
            currPdfViewerShape.setPattern(patternCell);
        }
        this.generalPath = new GeneralPath();
        isPathReset = true;
    }

    /**
     * Tz 100 gives 1.0; the new scale is used when a font is next loaded by Tf or Q.
     */
    public void updateTextHorizontalScale(float scale) {
        TzHorizontalScale = scale;
        TzHorizontalScale /= 100.0F;
    }

    /**
     * All three points arrive in PDF orientation and are negated in y; without a current point the
     * curve is ignored.
     */
    public void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3) {
        y1 = -y1;
        y2 = -y2;
        y3 = -y3;
        if (generalPath.getCurrentPoint() != null) {
            generalPath.curveTo(x1, y1, x2, y2, x3, y3);
        }
    }

    public void updateTextLead(float textLead) {
        this.textLead = textLead;
    }

    /**
     * A lineTo with no current point is ignored.
     */
    public void lineTo(float x, float y) {
        y = -y;
        if (generalPath.getCurrentPoint() != null) {
            generalPath.lineTo(x, y);
        }
    }

    /**
     * re: the corners are traced through moveTo and lineTo, which negate y, and the subpath is
     * then closed. For example, re 10 20 100 50 gives (10,-20), (110,-20), (110,-70) and (10,-70).
     */
    public void rectangleTo(double x, double y, double w, double h) {
        moveTo((float) x, (float) y);
        lineTo((float) (x + w), (float) y);
        lineTo((float) (x + w), (float) (y + h));
        lineTo((float) x, (float) (y + h));
        generalPath.closePath();
    }

    /**
     * Closes the current subpath without checking isPathReset, then fills and strokes with the
     * even-odd rule.
     */
    public void closeFillStrokePathUsingEvenOddRule() {
        generalPath.closePath();
        fillStrokePathUsingEvenOddRule();
    }

    /**
     * Fill and stroke with the even-odd rule; the dash is applied again, and either kind of
     * pattern is attached.
     */
    public void fillStrokePathUsingEvenOddRule() {
        generalPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
        AffineTransform cmMatrix = null;
        if (dashPattern != null) {
            setDashPattern(dashPattern, dashPhase);
        }
        if (this.lastCM_GState != null)
            cmMatrix = (AffineTransform) this.lastCM_GState.clone();
        currPdfViewerShape = new ShapePainter(this.generalPath, cmMatrix, (PdfPen) pdfPen.clone(),
                                              (PdfBrush) pdfBrush.clone(), true, true);

        if (patternCell != null && (patternCell.isFillPattern || patternCell.isStrokePattern)) {
            currPdfViewerShape.setPattern(patternCell);
        }
        this.generalPath = new GeneralPath();
        isPathReset = true;
    }

    /**
     * The flattened segments are appended and connected to the current path, so the path holds
     * both the original segments and the flattened copy.
     */
    protected void flattenGeneralPath(double flatness) {
        PathIterator pathIterator = generalPath.getPathIterator(null, flatness);
        generalPath.append(pathIterator, true);
    }

    protected void pushToPatternObjectsListStack(Object patternObjects) {
        patternObjectsListStack.push(patternObjects);
    }

    /**
     * Returns the cached font for this reference object from the document-wide cache shared by
     * renderers.
     */
    protected PdfFont2 getFontFromPdfResources(PdfObject key) {
        return this.document.renderResources.getFont(key);
    }

    /**
     * Returns the resource dictionary that holds the given entry, looking at the
     * pushed resources first and falling back to the page resources.
     */
    protected PdfDict getResourceDict(PdfName category, PdfName resName) throws IOException, PdfException {
        // The pushed dictionaries are searched from the top down. A dictionary matches only when
        // its category entry resolves to a dictionary holding resName, and the whole resource
        // dictionary is returned, not the category. Without a match, the page resources are
        // wrapped in a new PdfDict, or null is returned when the page has none.
        if (miscResourceStack.isEmpty()) {
            if (pageResources != null) {
                return new PdfDict(pageResources);
            }
            return null;
        }
        int i = miscResourceStack.size() - 1;
        while (i >= 0) {
            PdfDict resDict = (PdfDict) miscResourceStack.get(i);
            PdfObject categoryObj = getObject(resDict.getValue(category));
            if (categoryObj != null && categoryObj instanceof PdfDict
                    && ((PdfDict) categoryObj).getMap().containsKey(resName)) {
                return resDict;
            }
            i--;
        }
        if (pageResources != null) {
            return new PdfDict(pageResources);
        }
        return null;
    }

    /**
     * The value is clamped to 0..1 before it is used for all three channels.
     */
    protected void grayFillandStroke(boolean isFill, float gray) {
        if (gray < 0.0f) {
            gray = 0.0f;
        } else if (gray > 1.0f) {
            gray = 1.0f;
        }
        if (isFill) {
            pdfBrush.fillColor = new Color(gray, gray, gray);
        } else {
            pdfPen.strokeColor = new Color(gray, gray, gray);
        }
    }

    /**
     * Needs at least three operands; each channel is clamped to 0..1.
     */
    protected void rgbFillnStroke(boolean isFill, String[] operands) {
        float red = Float.parseFloat(operands[0]);
        float green = Float.parseFloat(operands[1]);
        float blue = Float.parseFloat(operands[2]);
        if (red > 1.0f) {
            red = 1.0f;
        } else if (red < 0.0f) {
            red = 0.0f;
        }
        if (green > 1.0f) {
            green = 1.0f;
        } else if (green < 0.0f) {
            green = 0.0f;
        }
        if (blue > 1.0f) {
            blue = 1.0f;
        } else if (blue < 0.0f) {
            blue = 0.0f;
        }
        if (isFill) {
            pdfBrush.fillColor = new Color(red, green, blue);
        } else {
            pdfPen.strokeColor = new Color(red, green, blue);
        }
    }

    /**
     * One operand is repeated as gray, and three or more give RGB from the first three. Values are
     * not clamped, so a value outside 0..1 makes Color throw, and the caller reports that
     * exception.
     */
    protected void iccRGBFillandStroke(boolean isFill, String[] operands) {
        float[] vals = null;
        if (operands.length == 1) {
            float gray = Float.parseFloat(operands[0]);
            vals = new float[] { gray, gray, gray };
        } else if (operands.length >= 3) {
            float red = Float.parseFloat(operands[0]);
            float green = Float.parseFloat(operands[1]);
            float blue = Float.parseFloat(operands[2]);
            vals = new float[] { red, green, blue };
        }
        if (isFill) {
            pdfBrush.fillColor = new Color(vals[0], vals[1], vals[2]);
        } else {
            pdfPen.strokeColor = new Color(vals[0], vals[1], vals[2]);
        }
    }

    /**
     * Drops the first and last characters (the parentheses). Strings in CID fonts of fontType 4
     * are converted through CIDViewerFont. When isArray is set, one zero width slot is made per
     * character plus one.
     */
    protected String getTextFromCurly(String in, boolean isArray) throws PdfException {
        String text = in.substring(1, in.length() - 1);
        String converted;
        if (pdfViewerFont.isCIDFont && pdfViewerFont.fontType == 4) {
            if (pdfViewerFont.isFontProcessorFont()) {
                converted = ((CIDViewerFont) pdfViewerFont).getCIDTextForEmbFont(text, false, null);
            } else {
                converted = ((CIDViewerFont) pdfViewerFont).getCIDTextForNonEmbFont(text, false, null);
            }
        } else {
            converted = text;
        }
        if (isArray) {
            TJWidthArray = new float[converted.length() + 1];
        }
        return converted;
    }

    /**
     * Extracts the text of a TJ array and fills TJWidthArray with the
     * positioning values found between its strings.
     */
    protected String getTextFromSqrCurly(String in) throws PdfException {
        String text = in;
        String result = "";
        String numberText = "";
        String stringText = "";
        int depth = 0;
        int inString = 0;
        ArrayList widths = new ArrayList();
        int charCount = 0;
        int pos = 1;
        int end = text.length() - 1;
        StringBuilder numberBuffer = new StringBuilder();
        firstTJCharWidthBeforeParan = false;
        boolean widthAdded = false;

        while (pos < end) {
            String pending = numberBuffer.toString().trim();
            char ch = text.charAt(pos);
            // A '<' with numbers still pending first stores them and then loops again without
            // moving on, so the next pass takes the hex-string branch.
            if (ch == '(' || (ch == '<' && pending.length() > 0)) {
                if (pending.length() > 0) {
                    widths.add(new Float(sumNumericTokens(pending)));
                    widthAdded = true;
                    firstTJCharWidthBeforeParan = true;
                    numberBuffer.delete(0, numberBuffer.length());
                }
                if (ch != '(') {
                    continue;
                }
                inString = 1;
                // Only the outermost '(' opens a string; nested ones are kept as text.
                if (++depth > 1) {
                    stringText = stringText + ch;
                    charCount++;
                }
                pos++;
                continue;
            }
            if (ch == '\\') {
                pos++;
                char escaped = text.charAt(pos);
                if (escaped == 'f') {
                    stringText = stringText + '\f';
                } else if (escaped == 'b') {
                    stringText = stringText + '\b';
                } else if (escaped == 'r') {
                    stringText = stringText + '\r';
                } else if (escaped == 'n') {
                    stringText = stringText + '\n';
                } else if (escaped >= '0' && escaped <= '7') {
                    // octal escape of up to three digits
                    int octalEnd = pos + 1;
                    while (octalEnd < text.length() && octalEnd - pos < 3 && text.charAt(octalEnd) >= '0' && text.charAt(octalEnd) <= '7') {
                        octalEnd++;
                    }
                    String octalChar = String.valueOf((char) Integer.parseInt(text.substring(pos, octalEnd), 8));
                    pos = octalEnd - 1;
                    stringText = stringText + octalChar;
                } else {
                    stringText = stringText + escaped;
                }
                pos++;
                charCount++;
                continue;
            }
            if (ch == ')') {
                depth--;
                pos++;
                // At the end of a top-level string, one zero is added per character, plus one when
                // no number came before the string. The numbers that follow, up to the next
                // string, then replace the last zero with their sum; in the example this sets -120
                // after "B".
                if (depth == 0) {
                    String curlyText = getTextFromCurly(JBIG2Exception.g("") + stringText + PdfSearchElement.decodeString(""), false);
                    if (curlyText.equals("")) {
                        curlyText = String.valueOf('\uffff');
                    }
                    int length = curlyText.length();
                    result = result + curlyText;
                    stringText = "";
                    inString = 0;
                    if (text.charAt(pos) != ']') {
                        if (!widthAdded) {
                            length++;
                        }
                        widthAdded = true;
                        for (int n = 0; n < length; n++) {
                            widths.add(new Float(0.0f));
                        }
                        numberText = "";
                        while (text.charAt(pos) != '(' && text.charAt(pos) != '<' && pos < end) {
                            numberText = numberText + text.charAt(pos);
                            pos++;
                        }
                        if (!numberText.trim().equals("") && !numberText.trim().equals(JBIG2Exception.g(""))) {
                            widths.remove(widths.size() - 1);
                            widths.add(new Float(sumNumericTokens(numberText)));
                            widthAdded = true;
                        }
                        numberText = "";
                        charCount = 0;
                        continue;
                    }
                    if (!widthAdded) {
                        length++;
                        widthAdded = true;
                    }
                    for (int n = 0; n < length; n++) {
                        widths.add(new Float(0.0f));
                    }
                    charCount = 0;
                    continue;
                }
                // A ')' inside a nested string is kept as text.
                stringText = stringText + text.charAt(pos - 1);
                charCount++;
                continue;
            }
            // A hex string adds one zero per character. A number after it replaces the last zero;
            // when there is none, an extra zero is inserted before the last slot.
            if (ch == '<' && inString == 0) {
                StringBuffer hexBuffer = new StringBuffer();
                hexBuffer.append(text.charAt(pos++));
                while (text.charAt(pos) != '>') {
                    hexBuffer.append(text.charAt(pos++));
                }
                hexBuffer.append(text.charAt(pos));
                String angleText = getTextFromAngle(hexBuffer.toString(), false);
                if (angleText.equals("")) {
                    angleText = String.valueOf('\uffff');
                }
                charCount = angleText.length();
                result = result + angleText;
                widthAdded = false;
                if (text.charAt(pos) != ']') {
                    pos++;
                    for (int n = 0; n < charCount; n++) {
                        widths.add(new Float(0.0f));
                    }
                    numberText = "";
                    while (text.charAt(pos) != '(' && text.charAt(pos) != '<' && text.charAt(pos) != ']') {
                        numberText = numberText + text.charAt(pos);
                        pos++;
                    }
                    if (!numberText.trim().equals("")) {
                        widths.remove(widths.size() - 1);
                        widths.add(new Float(sumNumericTokens(numberText)));
                        widthAdded = true;
                    } else {
                        widths.add(widths.size() - 1, new Float(0.0f));
                    }
                    numberText = "";
                    charCount = 0;
                }
                continue;
            }
            if (inString != 0) {
                stringText = stringText + ch;
                charCount++;
            } else {
                numberBuffer.append(ch);
            }
            pos++;
        }
        // Characters of a string that was not closed still get zero slots.
        if (charCount > 0) {
            for (int n = 0; n < charCount; n++) {
                widths.add(new Float(0.0f));
            }
        }
        // An array made only of numbers gives empty text and a single slot holding their sum.
        if (result.isEmpty() && numberBuffer.length() > 0) {
            widths.add(new Float(sumNumericTokens(numberBuffer.toString().trim())));
            numberBuffer.delete(0, numberBuffer.length());
        }
        int size = result.length() + 1;
        // widths must hold at least result length plus one entries, since exactly that many are
        // copied.
        TJWidthArray = new float[size];
        for (int n = 0; n < size; n++) {
            TJWidthArray[n] = (Float) widths.get(n);
        }
        return result;
    }

    /**
     * Rebuilds the processor font with another encoding at the same size. The current font is
     * disposed first, and fontProcessorFont stays null unless a new font is created. An
     * IOException is passed to sendRenderError.
     */
    protected void changeEncodingForFontProcessorFont(int encoding) throws PdfException, IOException {
        double fontSize = pdfViewerFont.getFontProcessorFont().getFontSize();
        fontProcessorFont = null;
        pdfViewerFont.getFontProcessorFont().dispose();
        FontProcessorFont newFont = null;
        try {
            newFont = createFontProcessorFont(pdfViewerFont.fontResourceName, fontSize, encoding);
        } catch (IOException e) {
            sendRenderError(e);
        }
        if (newFont != null) {
            pdfViewerFont.fontProcessorFont = newFont;
            fontProcessorFont = pdfViewerFont.fontProcessorFont;
        }
    }

    /**
     * Builds a FontProcessorFont from the embedded font file. The font dictionary is located the
     * same way as in readFont. A composite font takes its descriptor from its first
     * DescendantFonts entry; other fonts use their own FontDescriptor. Creation uses 72 by 72
     * resolution and the given encoding. null is returned when no font file is present or creation
     * fails.
     */
    protected FontProcessorFont createFontProcessorFont(String fontResName, double fontSize, int encoding)
            throws IOException, PdfException {
        PdfObject fontValue = null;
        PdfDict fontResDict = null;

        if (pageFontDict == null) {
            if ((fontResDict = new PdfDict(this.pageResources)) != null) {
                fontValue = fontResDict.getValue(new PdfName("Font"));
                if (fontValue != null)
                    pageFontDict = (PdfDict) getObject(fontValue);
            }
        }
        PdfDict fontDict = null;

        if (pageFontDict != null && miscResourceStack.isEmpty())
            fontDict = pageFontDict;
        else {
            if ((fontResDict = getResourceDict(new PdfName("Font"), new PdfName(fontResName.substring(1)))) == null) {
                return null;
            } else if ((fontValue = fontResDict.getValue(new PdfName("Font"))) == null) {
                return null;
            } else if ((fontDict = (PdfDict) getObject(fontValue)) == null) {
                return null;
            }
        }

        PdfObject fontRef = fontDict.getValue(new PdfName(fontResName.substring(1)));
        if (fontRef == null) {
            return null;
        }

        PdfObject fontObj = getObject(fontRef);
        if (fontObj != null && fontObj instanceof PdfDict) {
            PdfDict fDict = (PdfDict) fontObj;
            PdfArray descendants = (PdfArray) getObject(fDict.getValue(new PdfName("DescendantFonts")));
            PdfDict descriptor;
            if (descendants != null && descendants.getList().size() > 0) {
                descriptor = (PdfDict) getObject(((PdfDict) getObject((PdfObject) descendants.getList().get(0)))
                        .getValue(new PdfName("FontDescriptor")));
            } else {
                descriptor = (PdfDict) getObject(fDict.getValue(new PdfName("FontDescriptor")));
            }
            byte[] fontStream = getFontStream(descriptor, new boolean[2]);
            if (fontStream != null) {
                try {
                    FontProcessorFont font = new FontProcessorFont(getFontProcessorStrategy());
                    font.createFont(pdfViewerFont.baseFontName, fontStream, fontSize, 72L, 72L, encoding);
                    return font;
                } catch (PdfBaseException e) {
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Builds the glyph outline for text through the processor font. isFailed[0] is set when a
     * PdfBaseException ends the attempt, and the shape may then be null. A single character gets
     * the special handling below, while longer text uses the same choices without the retries.
     */
    protected Shape getOutlineUsingFontProcessorFont(String text, double size, double widthUnits, boolean[] isFailed)
            throws PdfException, IOException {
        Shape shape = null;
        isFailed[0] = false;
        if (text.length() == 1) {
            try {
                fontProcessorFont.setFontSize(size);
                if (pdfViewerFont.fontType == 4) {
                    // A zero character in a fontType 4 font draws no ink. Its shape is only a
                    // point at the advance width: width 500, widthUnits 1000 and size 12 give a
                    // point at (6, 0). A width equal to the marker value falls back to
                    // defaultWidth.
                    if (text.charAt(0) == '\0') {
                        // an empty glyph only advances by its width
                        float width = pdfViewerFont.defaultWidth;
                        char ch = text.charAt(0);
                        if (pdfViewerFont.widths != null && ch < pdfViewerFont.widths.length
                                && (width = pdfViewerFont.widths[ch]) == -2.1474836E09F) {
                            width = pdfViewerFont.defaultWidth;
                        }
                        float advance = (float) (width / widthUnits * size);
                        GeneralPath path = new GeneralPath();
                        path.moveTo(advance, 0.0F);
                        path.closePath();
                        shape = path;
                    } else if (pdfViewerFont instanceof CIDViewerFont) {
                        String gidText = ((CIDViewerFont) pdfViewerFont).getCIDToGIDMappedText(text);
                        shape = fontProcessorFont.getShapeForGlyphIndex(size, gidText.charAt(0), false);
                    } else {
                        shape = fontProcessorFont.getShapeForGlyphIndex(size, text.charAt(0), false);
                    }
                } else if (pdfViewerFont.encodingType != 1 && pdfViewerFont.encodingType != 2
                        && !pdfViewerFont.symbolic || pdfViewerFont.isEmbedded) {
                    if (pdfViewerFont.isEmbedded && pdfViewerFont.symbolic) {
                        String[] encodedText = pdfViewerFont.getEncodedTextForEmbSymbolicFont(text);
                        shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
                    } else if (pdfViewerFont.fontType == 2 && pdfViewerFont.isEmbedded) {
                        // When an embedded fontType 2 font has no glyph for a non-space character,
                        // encoding 0 is tried. The old encoding is restored if that also fails, or
                        // if the glyph found has the same bounds as one fixed named glyph.
                        if ((shape = fontProcessorFont.getShapeForChar(size, text.charAt(0), false)) == null
                                && text.charAt(0) != ' ' && fontProcessorFont.getEncoding() != 0) {
                            int encoding = fontProcessorFont.getEncoding();
                            changeEncodingForFontProcessorFont(0);
                            if ((shape = fontProcessorFont.getShapeForChar(size, text.charAt(0), false)) == null) {
                                changeEncodingForFontProcessorFont(encoding);
                            } else {
                                Shape glyphShape = fontProcessorFont.getShapeForGlyphName(size, JBIG2Exception.g(""), false);
                                if (glyphShape != null && glyphShape.getBounds().equals(shape.getBounds())) {
                                    shape = null;
                                    changeEncodingForFontProcessorFont(encoding);
                                }
                            }
                        }
                    } else if (pdfViewerFont.fontType == 1 && pdfViewerFont.isEmbedded
                            && (pdfViewerFont.encodingType == 1 || pdfViewerFont.encodingType == 2)) {
                        String[] encodedText = pdfViewerFont.getEncodedTexForEmbFont(text);
                        shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
                    } else {
                        shape = fontProcessorFont.getShapeForChar(size, text.charAt(0), false);
                    }
                } else {
                    // Non-embedded fonts with encodingType 1 or 2, or symbolic fonts, draw through
                    // encoded names. If that fails, a fontType 2 font retries with the raw text
                    // unless the encoding did not change it, and a fontType 1 font whose first
                    // name starts with a control character uses one named glyph. Other failures
                    // are thrown again and end in isFailed.
                    String[] encodedText = pdfViewerFont.getEncodedTexForEmbFont(text);
                    try {
                        shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
                    } catch (PdfBaseException e) {
                        if (pdfViewerFont.fontType == 2) {
                            StringBuffer buffer = new StringBuffer();
                            int i = 0;
                            while (i < encodedText.length) {
                                buffer.append(encodedText[i++]);
                            }
                            if (buffer.toString().equals(text)) {
                                throw e;
                            }
                            shape = fontProcessorFont.getShapeForStringArray(size, new String[] { text }, false, true);
                        } else {
                            if (pdfViewerFont.fontType != 1) {
                                throw e;
                            }
                            if (encodedText[0].charAt(0) >= ' ') {
                                throw e;
                            }
                            shape = fontProcessorFont.getShapeForGlyphName(size, PdfSearchElement.decodeString(""), true);
                        }
                    }
                }
            } catch (PdfBaseException e) {
                isFailed[0] = true;
                return shape;
            }
        } else {
            try {
                fontProcessorFont.setFontSize(size);
                if (pdfViewerFont.fontType == 4) {
                    // For several characters the advance comes from the first entry of widths, or
                    // from defaultWidth when widths is missing or empty.
                    float width = pdfViewerFont.defaultWidth;
                    int first = 0;
                    if (pdfViewerFont.widths != null && first < pdfViewerFont.widths.length) {
                        width = pdfViewerFont.widths[first];
                    }
                    float advance = (float) (width / widthUnits * size);
                    if (pdfViewerFont instanceof CIDViewerFont) {
                        String gidText = ((CIDViewerFont) pdfViewerFont).getCIDToGIDMappedText(text);
                        shape = fontProcessorFont.getShapeForIdentityH_Text(size, gidText, false, false, advance);
                    } else {
                        shape = fontProcessorFont.getShapeForIdentityH_Text(size, text, false, false, advance);
                    }
                } else if (pdfViewerFont.encodingType != 1 && pdfViewerFont.encodingType != 2
                        && !pdfViewerFont.symbolic || pdfViewerFont.isEmbedded) {
                    if (pdfViewerFont.isEmbedded && pdfViewerFont.symbolic) {
                        String[] encodedText = pdfViewerFont.getEncodedTextForEmbSymbolicFont(text);
                        shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
                    } else if (pdfViewerFont.fontType == 1 && pdfViewerFont.isEmbedded
                            && (pdfViewerFont.encodingType == 1 || pdfViewerFont.encodingType == 2)) {
                        String[] encodedText = pdfViewerFont.getEncodedTexForEmbFont(text);
                        shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
                    } else {
                        shape = fontProcessorFont.getShapeForText(size, text, false, false);
                    }
                } else {
                    String[] encodedText = pdfViewerFont.getEncodedTexForEmbFont(text);
                    shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
                }
            } catch (PdfBaseException e) {
                isFailed[0] = true;
            }
        }
        return shape;
    }

    /**
     * Returns the width table of a standard font similar to the current font name.
     */
    protected int[] setTypeOneFontWidth(boolean isBold, boolean isItalic) {
        String baseName = this.fontName;
        int[] widths = null;
        int startIndex;

        if ((startIndex = baseName.indexOf(",")) > 0) {
            baseName = baseName.substring(0, startIndex);
        } else if ((startIndex = baseName.indexOf(PdfSearchElement.decodeString(""))) > 0) {
            baseName = baseName.substring(0, startIndex);
        }

        if ((startIndex = baseName.indexOf(JBIG2Exception.g(""))) > 0) {
            baseName = baseName.substring(startIndex + 1);
        }

        baseName = baseName.replaceAll(PdfSearchElement.decodeString(""), "");

        int[] source = null;
        if (baseName.equalsIgnoreCase("Helvetica")
                || baseName.equalsIgnoreCase(JBIG2Exception.g(""))
                || baseName.equalsIgnoreCase(PdfSearchElement.decodeString(""))
                || baseName.toLowerCase().indexOf(JBIG2Exception.g("")) != -1) {
            if (isBold && !isItalic) {
                source = NonEmbeddedFontMetrics.HELVETICA_BOLD_WIDTHS;
            } else if (isBold && isItalic) {
                source = NonEmbeddedFontMetrics.HELVETICA_BOLD_ITALIC_WIDTHS;
            } else if (!isBold && isItalic) {
                source = NonEmbeddedFontMetrics.HELVETICA_ITALIC_WIDTHS;
            } else {
                source = NonEmbeddedFontMetrics.HELVETICA_WIDTHS;
            }
        } else if (baseName.equalsIgnoreCase(PdfSearchElement.decodeString(""))
                || baseName.equalsIgnoreCase(JBIG2Exception.g(""))
                || baseName.equalsIgnoreCase(PdfSearchElement.decodeString(""))
                || baseName.equalsIgnoreCase(JBIG2Exception.g(""))
                || baseName.equalsIgnoreCase(PdfSearchElement.decodeString(""))
                || baseName.equalsIgnoreCase(JBIG2Exception.g(""))
                || baseName.toLowerCase().indexOf(PdfSearchElement.decodeString("")) != -1) {
            if (isBold && !isItalic) {
                source = NonEmbeddedFontMetrics.SECOND_FAMILY_BOLD_WIDTHS;
            } else if (isBold && isItalic) {
                source = NonEmbeddedFontMetrics.SECOND_FAMILY_BOLD_ITALIC_WIDTHS;
            } else if (!isBold && isItalic) {
                source = NonEmbeddedFontMetrics.SECOND_FAMILY_ITALIC_WIDTHS;
            } else {
                source = NonEmbeddedFontMetrics.SECOND_FAMILY_WIDTHS;
            }
        } else if (baseName.equalsIgnoreCase(JBIG2Exception.g(""))
                || baseName.equalsIgnoreCase(PdfSearchElement.decodeString(""))
                || baseName.equalsIgnoreCase(JBIG2Exception.g(""))
                || baseName.equalsIgnoreCase(PdfSearchElement.decodeString(""))) {
            // monospaced: every glyph is 600 units wide
            widths = new int[315];
            int i = 0;
            while (i < 315) {
                widths[i++] = 600;
            }
            return widths;
        } else if (baseName.equalsIgnoreCase(JBIG2Exception.g(""))
                || baseName.equalsIgnoreCase(PdfSearchElement.decodeString(""))
                || baseName.equalsIgnoreCase(JBIG2Exception.g(""))) {
            source = NonEmbeddedFontMetrics.FOURTH_FAMILY_WIDTHS;
        } else if (baseName.equalsIgnoreCase(PdfSearchElement.decodeString(""))) {
            source = NonEmbeddedFontMetrics.FIFTH_FAMILY_WIDTHS;
        } else if (isBold && !isItalic) {
            source = NonEmbeddedFontMetrics.HELVETICA_BOLD_WIDTHS;
        } else if (isBold && isItalic) {
            source = NonEmbeddedFontMetrics.HELVETICA_BOLD_ITALIC_WIDTHS;
        } else if (!isBold && isItalic) {
            source = NonEmbeddedFontMetrics.HELVETICA_ITALIC_WIDTHS;
        } else {
            source = NonEmbeddedFontMetrics.HELVETICA_WIDTHS;
        }

        widths = new int[source.length];
        int i = 0;
        while (i < source.length) {
            widths[i] = source[i];
            i++;
        }
        return widths;
    }

    /**
     * Receives exceptions caught while handling colours, patterns and font encodings; the callback
     * that caught them then returns normally.
     */
    public abstract void sendRenderError(Throwable e);
}
