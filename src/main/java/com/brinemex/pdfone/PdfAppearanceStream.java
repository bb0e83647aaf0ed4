package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PdfAppearanceStream extends PdfStream implements Usable {

    PdfFormContext page;
    boolean inlineText;
    int rotation = 0;
    PdfRect bbox;
    boolean keepObjectNumber;

    /**
     * This constructor creates a PdfAppearanceStream instance with the
     * given dimensions.
     *
     * @param _bbox a rectangle that represents the dimension of the
     *   appearance stream
     */
    public PdfAppearanceStream(PdfRect _bbox) {
        this(_bbox, 1);
    }

    /**
     * Creates a PdfAppearancestream instance with the given dimensions.
     *
     * @param _bbox a rectangle that represents the dimension of the
     *  appearance stream. The dimension is specified in the measurement
     *  unit specified by measurementUnit parameter.
     * @param measurementUnit a valid PdfMeasurement value used to interpret
     *   the coordinates in the bounding box parameter.
     */
    public PdfAppearanceStream(PdfRect _bbox, int measurementUnit) {
        page = new PdfPage(_bbox.width, _bbox.height, measurementUnit);
        //take a copy as it is mutable
        bbox = (PdfRect) _bbox.clone();
    }

    public Object clone() {
        PdfAppearanceStream ap = (PdfAppearanceStream) super.clone();
        ap.page = (PdfFormContext) page.clone();
        ap.bbox = (PdfRect) bbox.clone();
        return ap;
    }

    /**
     * Writes a rectangle to the content stream, followed by an inner
     * rectangle inset by the pen width.
     */
    synchronized void writeRectContent(PdfRect rect, PdfPen pen, PdfBrush brush)
            throws IOException {
        StringBuffer buffer = new StringBuffer();
        PdfRect rectF;
        double penWidth2 = 0;
        boolean drawBorder, fillPath;
        double x, y, width, height;

        page.pen = pen;
        page.brush = brush;
        x = rect.x; y = rect.y;
        width = rect.width; height = rect.height;
        drawBorder = (brush != null);
        fillPath = (pen != null);
        rectF = page.updatePageSettings(new PdfRect(x, y, width, height), true);
        if (rectF == null)
            return;

        x = PdfMeasurement.convertToPdfUnit(page.measurementUnit, rectF.x) + page.negOffsetX;
        y = PdfMeasurement.convertToPdfUnit(page.measurementUnit, rectF.y) + page.negOffsetY;
        width = PdfMeasurement.convertToPdfUnit(page.measurementUnit, rectF.width);
        height = PdfMeasurement.convertToPdfUnit(page.measurementUnit, rectF.height);
        y = page.pageHeight - y - height;

        buffer.append(PdfException.decodeString(""));

        //Set pen, brush properties
        buffer.append(page.setPenBrush(drawBorder, fillPath));

        if (page.prevBrush != brush) {
            if (drawBorder)
                page.setPattern();
        }

        // Set rectangle properties
        if (drawBorder && brush.brushPattern != 7) {
            buffer.append(page.setFillPattern());
            buffer.append(PdfWriter.formatNumber(x) +
                    " " + PdfWriter.formatNumber(y) +
                    " " + PdfWriter.formatNumber(width) +
                    " " + PdfWriter.formatNumber(height) + PdfRect.decodeString(""));
            drawBorder = false;
        }

        buffer.append(PdfWriter.formatNumber(x) +
                " " + PdfWriter.formatNumber(y) +
                " " + PdfWriter.formatNumber(width) +
                " " + PdfWriter.formatNumber(height) + PdfException.decodeString(""));
        if (drawBorder == true && fillPath == false)
            buffer.append(PdfRect.decodeString(""));
        else
            if (drawBorder == false && fillPath == true)
                buffer.append(PdfException.decodeString(""));
            else
                if (drawBorder == true && fillPath == true)
                    buffer.append(PdfRect.decodeString(""));
                else
                    buffer.append(PdfException.decodeString(""));

        // Draw center rectangle
        if (pen != null) penWidth2 = pen.width;
        x += penWidth2;
        y += penWidth2;
        width -= 2 * penWidth2;
        height -= 2 * penWidth2;
        buffer.append(PdfWriter.formatNumber(x) +
                " " + PdfWriter.formatNumber(y) +
                " " + PdfWriter.formatNumber(width) +
                " " + PdfWriter.formatNumber(height) +
                PdfRect.decodeString(""));

        if (page.contentStream == null)
            page.contentStream = new PdfByteOutputStream();
        page.contentStream.write(buffer.toString().getBytes());
        return;
    }

    /**
     * Writes a line using the specified <code>PdfPen</code> with the given start
     * and end co-ordinates.
     *
     * @param p0        the start co-ordinates of the line
     * @param p1        the end co-ordinates of the line
     * @throws IOException if any of the underlying write operations fails
     */
    public synchronized void drawLine(PdfPoint p0, PdfPoint p1, PdfPen pen)
            throws IOException{
        page.setPen(pen);
        page.drawLine(p0, p1);
    }

    /**
     * Creates an instance from an existing stream dictionary and buffer.
     * To create an <code>PdfAppearanceStream</code>
     * instance, use one of the following constructors:
     * {@link #PdfAppearanceStream(PdfRect)}
     * {@link #PdfAppearanceStream(PdfRect, int)}
     */
    PdfAppearanceStream(PdfDict _dict, ByteBuffer b) {
        super(_dict, b);
        page = new PdfPage();
    }

    void setStreamDict(PdfDict dict) {
        streamDict = dict;
    }

    protected void set(PdfStdDocument pdfDoc) throws IOException, PdfException {
        if (keepObjectNumber == true) {
            setObjectNumber(pdfDoc.getNewObjNo(pdfDoc, originalObjNo));
            pdfDoc.updateIndirectRefs(pdfDoc, getDictionary());
        } else {
            byte[] contentBuf = null;
            if (page.fontDict != null)
                page.setFontDict(pdfDoc);

            if (page.xObjDict != null)
                page.setXObjDict(pdfDoc);

            setObjectNumber(pdfDoc.objectRun++);
            //set dictionary
            HashMap streamMap = new HashMap();
            streamMap.put(new PdfName("Type"), new PdfName("XObject"));
            streamMap.put(new PdfName("Subtype"), new PdfName("Form"));
            if (bbox != null) {
                double bboxWidth = PdfMeasurement.convertToPdfUnit(page.measurementUnit, bbox.width);
                double bboxHeight = PdfMeasurement.convertToPdfUnit(page.measurementUnit, bbox.height);
                streamMap.put(new PdfName("BBox"),
                        new PdfArray(new double[] {0, 0, bboxWidth, bboxHeight}));
                // Matrix that maps the form space according to the rotation
                switch (rotation) {
                    case 0:
                        streamMap.put(new PdfName("Matrix"),
                                new PdfArray(new double[] {1, 0, 0, 1, 0, 0}));
                        break;
                    case 90:
                        streamMap.put(new PdfName("Matrix"),
                                new PdfArray(new double[] {0, 1, -1, 0, bboxHeight, 0}));
                        break;
                    case 180:
                        streamMap.put(new PdfName("Matrix"),
                                new PdfArray(new double[] {-1, 0, 0, -1, bboxWidth, bboxHeight}));
                        break;
                    case 270:
                        streamMap.put(new PdfName("Matrix"),
                                new PdfArray(new double[] {0, -1, 1, 0, 0, bboxWidth}));
                        break;
                    default:
                        break;
                }
            }

            if (page.contentStream == null) {
                contentBuf = ByteBuffer.allocate(0).array();
                setBuffer(ByteBuffer.wrap(contentBuf));
            } else
                setBuffer(((ByteBuffer) ByteBuffer.wrap(page.contentStream.getBuffer()).limit(page.contentStream.size())).slice());
            //create resource dictionary
            HashMap resourceMap = new HashMap();
            page.setTransparentObjs(pdfDoc);
            page.addResources(pdfDoc, resourceMap);
            streamMap.put(new PdfName("Resources"), new PdfDict(resourceMap));
            setStreamDict(new PdfDict(streamMap));
        }
    }

    /**
     * Writes an image using the height and width of the appearance
     * stream's bounding box.
     *
     * @param image      the specified <code>PdfImage</code> instance to be drawn.
     * @throws IOException if any of the underlying write operations fails
     * @throws PdfException if any other error occurs during drawing the image
     */
    public synchronized void drawImage(PdfImage image) throws IOException, PdfException {
        page.drawImage(image, new PdfRect(0, 0, bbox.width, bbox.height),
                null, page.measurementUnit);
    }

    /**
     * Draws the image passed with the given bounding rectangle.
     * @param image the specified <code>PdfImage</code> object
     * @param imageRect a <code>PdfRect</code> instance which represents the
     * bounding rectangle
     * @throws IOException if any of the underlying write operations fails
     * @throws PdfException if any other error occurs during drawing the image
     */
    public synchronized void drawImage(PdfImage image, PdfRect imageRect)
            throws IOException, PdfException {
        page.drawImage(image, imageRect, null, page.measurementUnit);
    }

    /**
     * Writes the text with the specified <code>PdfFont</code>,
     * <code>PdfTextFormatter</code> and for the given <code>PdfPoint</code>.
     *
     * @param text       the specified string to be drawn
     * @param p        a <code>PdfPoint</code> instance which represents the location for printing the line
     */
    public synchronized void writeText(String text, PdfFont font, PdfPoint p,
            PdfTextFormatter tf) throws IOException, PdfException {
        PdfBrush tempBrush = page.getBrush();
        page.brush.fillColor = font.getColor();
        PdfTextFormatter tempTf = page.getTextFormatter();
        page.setTextFormatter(tf);
        page.inlineTextMode = inlineText;
        PdfRect rect = new PdfRect(0, p.y,
                (PdfMeasurement.convertToMeasurementUnit(page.measurementUnit, page.pageWidth)),
                (PdfMeasurement.convertToMeasurementUnit(page.measurementUnit, page.pageHeight -
                        PdfMeasurement.convertToPdfUnit(page.measurementUnit, p.y))));
        page.writeText(text, rect, font, tf, page.measurementUnit, true);
        page.inlineTextMode = false;
        page.setTextFormatter(tempTf);
        page.brush = tempBrush;
    }

    /**
     * Draws a polyline using the specified <code>PdfPen</code> with the
     * coordinates for drawing the line passed
     *
     * @param xpoints an array specifying x co-ordinates for drawing the
     * polyline
     * @param ypoints an array specifying y co-ordinates for drawing the
     * polyline
     * @param length  the number of points
     * @throws IOException if any of the underlying write operations fails
     * @throws PdfException if any other error occurs during drawing the line
     */
    public synchronized void drawPolyline(double[] xpoints, double[] ypoints, int length, PdfPen pen)
            throws IOException, PdfException {
        page.pen = pen;
        page.drawPolyline(xpoints, ypoints, length);
    }

    /**
     * Draws a polygon with the given coordinates using the specified
     * <code>PdfPen</code> and <code>PdfBrush</code>.
     *
     * @param xpoints an array specifying x co-ordinates for drawing the polygon
     * @param ypoints an array specifying y co-ordinates for drawing the polygon
     * @param length  the number of points
     * @throws IOException if any of the underlying write operations fails
     * @throws PdfException if any other error occurs during drawing the line
     */
    public synchronized void drawPolygon(double[] xpoints, double[] ypoints, int length, PdfPen pen, PdfBrush brush)
            throws IOException, PdfException {
        page.pen = pen;
        page.brush = brush;
        page.drawPolygon(xpoints, ypoints, length, (brush != null), (pen != null));
    }

    public synchronized void drawCircle(PdfPoint p, double diameter, PdfPen p1, PdfBrush b)
            throws IOException {
        page.pen = p1;
        page.brush = b;
        page.drawCircle(p, diameter, (b != null), (p1 != null));
    }

    public synchronized void drawEllipse(final PdfPoint leftTop, final PdfPoint rightBottom,
            PdfPen p2, PdfBrush b) throws IOException {
        page.setPen(p2);
        page.brush = b;
        page.drawEllipse(leftTop, rightBottom, (b != null), (p2 != null));
    }

    public synchronized void drawRect(PdfRect rect, PdfPen p2, PdfBrush b) throws IOException {
        page.pen = p2;
        page.brush = b;
        page.drawRect(rect.x, rect.y, rect.width, rect.height, (b != null), (p2 != null));
    }

    public synchronized void writeText(String text, PdfFont font, PdfRect rect, PdfTextFormatter tf)
            throws IOException, PdfException {
        PdfBrush tempBrush = page.getBrush();
        page.brush.fillColor = font.getColor();
        PdfTextFormatter tempTf = page.getTextFormatter();
        page.setTextFormatter(tf);
        page.inlineTextMode = inlineText;
        page.writeText(text, rect, font, tf, page.measurementUnit, true);
        page.inlineTextMode = false;
        page.setTextFormatter(tempTf);
        page.brush = tempBrush;
    }

    public synchronized void writeText(String s, PdfFont font,
            PdfRect rect, PdfTextFormatter tf, int unit)
            throws IOException, PdfException {
        PdfBrush tempBrush = page.getBrush();
        page.brush.fillColor = font.getColor();
        page.inlineTextMode = inlineText;
        page.writeText(s, rect, font, tf, unit, true);
        page.inlineTextMode = false;
        page.brush = tempBrush;
    }
}
