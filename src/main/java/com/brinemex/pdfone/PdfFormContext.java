package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The drawing surface of a page, or of a form XObject such as an appearance
 * stream. Positions are given in the measurement unit of the context from
 * the top left corner of the area inside the margins, crop distances and
 * header; the context turns them into PDF operators in its content stream.
 * Sizes, margins and crop distances are kept in points.
 * <p>
 * Positions of rotation, headers, footers and watermarks are flags: 1 left,
 * 2 centre, 4 right, with 8 top, 16 bottom and 32 middle (34 is the centre).
 */
public class PdfFormContext extends BookmarkNode2 implements Cloneable {

	private static final PdfName RESOURCES = new PdfName("Resources");
	private static final PdfName MEDIA_BOX = new PdfName("MediaBox");
	private static final PdfName CROP_BOX = new PdfName("CropBox");
	private static final PdfName ROTATE = new PdfName("Rotate");
	private static final PdfName CONTENTS = new PdfName("Contents");
	private static final PdfName ANNOTS = new PdfName("Annots");
	private static final PdfName FONT = new PdfName("Font");
	private static final PdfName XOBJECT = new PdfName("XObject");
	private static final PdfName EXT_GSTATE = new PdfName("ExtGState");
	private static final PdfName PROC_SET = new PdfName("ProcSet");

	/* inheritable page attributes: each page carries them, so they are taken off the page tree nodes */
	static final List removableKeys = Arrays.asList(new PdfName[] { RESOURCES, MEDIA_BOX, CROP_BOX, ROTATE });

	/* numbers the resources of all contexts, so that names do not clash in a document */
	private static int resourceCount;

	PdfPen pen = new PdfPen();
	PdfBrush brush = new PdfBrush();
	PdfBrush prevBrush;
	int measurementUnit = 1;
	double pageWidth, pageHeight;
	double pageLeftMargin, pageTopMargin, pageRightMargin, pageBottomMargin;
	double pageHeaderHeight, pageFooterHeight;
	/* distances of the crop box from the edges of the page */
	double pageCropLeft, pageCropTop, pageCropRight, pageCropBottom;
	/* lower left corner of the media box of a page read from a file: x, and y negated */
	double negOffsetX, negOffsetY;
	int rotation;
	/* where the document goes on writing text: points from the top left of the area inside the margins */
	double cursorPosX, cursorPosY;
	boolean moveCursor;
	/* end of the last path the document drew, in points */
	double currentX, currentY;
	PdfByteOutputStream contentStream;
	/* content drawn beneath the page's own content */
	PdfByteOutputStream underlayStream;
	boolean inlineTextMode;
	/* 1 for a page made here, 2 for a page read from a file */
	int state = 1;
	PdfCustomPlaceholderHandler cph;
	/* resources used by the content, by name: PdfFont, PdfImage and PdfExtGraphicState */
	HashMap fontDict, xObjDict, extGStateDict;
	/* of a page read from a file: its resources, content streams and annotations */
	HashMap rResources;
	List rContentList;
	List rAnnotList;
	/* annotation dictionaries written with the page as new objects */
	ArrayList importedAnnotList;
	/* the form fields on the page: those added, or those read from a page read from a file */
	List formFields;

	private PdfTextFormatter textFormatter = new PdfTextFormatter();
	/* the formatter of the last text written, which wrapText lays the text out with again */
	private PdfTextFormatter lastFormatter;
	private double[] savedMargins;
	/* header, footer and watermark texts, laid out when the page is written (placeholders) */
	private List deferredTexts;
	private boolean translucent;
	private PdfStream contentObj, underlayObj, saveObj;
	private ArrayList annotObjs;

	PdfFormContext() {
	}

	PdfFormContext(double width, double height, int unit) {
		pageWidth = PdfMeasurement.convertToPdfUnit(unit, width);
		pageHeight = PdfMeasurement.convertToPdfUnit(unit, height);
		measurementUnit = unit;
	}

	/* ---------------------------------------------------------- settings */

	public void setMeasurementUnit(int measurementUnit) {
		this.measurementUnit = measurementUnit;
	}

	public void setPen(PdfPen pen) {
		this.pen = pen;
	}

	public PdfBrush getBrush() {
		return brush;
	}

	public void setPenColor(Color color) {
		if (pen == null)
			pen = new PdfPen();
		pen.strokeColor = color;
	}

	public void setBrushColor(Color color) {
		if (brush == null)
			brush = new PdfBrush();
		brush.fillColor = color;
	}

	/* width in points */
	public void setPenWidth(double width) {
		if (pen == null)
			pen = new PdfPen();
		pen.width = width;
	}

	public PdfTextFormatter getTextFormatter() {
		return textFormatter;
	}

	public void setTextFormatter(PdfTextFormatter textFormatter) {
		this.textFormatter = textFormatter;
	}

	/* size of the page in points */
	public double getWidth() {
		return pageWidth;
	}

	public double getHeight() {
		return pageHeight;
	}

	/* the page's /Rotate in degrees */
	public int getRotation() {
		return rotation;
	}

	public void setCropBox(double cropLeft, double cropTop, double cropRight, double cropBottom) {
		setCropBox(cropLeft, cropTop, cropRight, cropBottom, measurementUnit);
	}

	/* the crop box by its distances from the left, top, right and bottom edges of the page */
	public void setCropBox(double cropLeft, double cropTop, double cropRight, double cropBottom, int unit) {
		pageCropLeft = PdfMeasurement.convertToPdfUnit(unit, cropLeft);
		pageCropTop = PdfMeasurement.convertToPdfUnit(unit, cropTop);
		pageCropRight = PdfMeasurement.convertToPdfUnit(unit, cropRight);
		pageCropBottom = PdfMeasurement.convertToPdfUnit(unit, cropBottom);
	}

	public void setCropBox(PdfRect cropBox) {
		setCropBox(cropBox, measurementUnit);
	}

	/* the crop box by its top left corner and size */
	public void setCropBox(PdfRect cropBox, int unit) {
		double x = PdfMeasurement.convertToPdfUnit(unit, cropBox.x);
		double y = PdfMeasurement.convertToPdfUnit(unit, cropBox.y);
		// Converts a top left corner and size into distances from the edges. The values are
		// already in points, hence unit 1. On a page 612 wide, x 36 and width 540 give a right
		// distance of 36.
		setCropBox(x, y, pageWidth - x - PdfMeasurement.convertToPdfUnit(unit, cropBox.width),
				pageHeight - y - PdfMeasurement.convertToPdfUnit(unit, cropBox.height), 1);
	}

	/* margins, header and footer count as 0 until enableAllMargins() */
	public void disableAllMargins() {
		// A second call keeps the margins saved by the first, instead of saving zeros.
		if (savedMargins != null)
			return;
		savedMargins = new double[] { pageLeftMargin, pageTopMargin, pageRightMargin, pageBottomMargin,
				pageHeaderHeight, pageFooterHeight };
		pageLeftMargin = pageTopMargin = pageRightMargin = pageBottomMargin = 0;
		pageHeaderHeight = pageFooterHeight = 0;
	}

	public void enableAllMargins() {
		if (savedMargins == null)
			return;
		pageLeftMargin = savedMargins[0];
		pageTopMargin = savedMargins[1];
		pageRightMargin = savedMargins[2];
		pageBottomMargin = savedMargins[3];
		pageHeaderHeight = savedMargins[4];
		pageFooterHeight = savedMargins[5];
		savedMargins = null;
	}

	/* --------------------------------------------------------- positions */

	private double left() {
		return pageLeftMargin + pageCropLeft;
	}

	private double top() {
		return pageTopMargin + pageCropTop + pageHeaderHeight;
	}

	private double areaWidth() {
		return pageWidth - left() - pageRightMargin - pageCropRight;
	}

	private double areaHeight() {
		return pageHeight - top() - pageBottomMargin - pageCropBottom - pageFooterHeight;
	}

	/**
	 * Moves a rectangle given from the top left of the area inside the margins
	 * to the page, in the given unit. A rectangle for text (<code>shape</code>
	 * false) is also cut to the part of the area right of and below its corner.
	 */
	PdfRect updatePageSettings(PdfRect rect, int unit, boolean shape) {
		PdfRect r = new PdfRect(rect.x + PdfMeasurement.convertToMeasurementUnit(unit, left()),
				rect.y + PdfMeasurement.convertToMeasurementUnit(unit, top()), rect.width, rect.height);
		if (!shape) {
			// Text rectangles are cut to the area. With an area 500 wide, x 100 and width 600 give
			// a width of 400.
			r.width = Math.min(rect.width, PdfMeasurement.convertToMeasurementUnit(unit, areaWidth()) - rect.x);
			r.height = Math.min(rect.height, PdfMeasurement.convertToMeasurementUnit(unit, areaHeight()) - rect.y);
		}
		return r;
	}

	PdfRect updatePageSettings(PdfRect rect, boolean shape) {
		return updatePageSettings(rect, measurementUnit, shape);
	}

	PdfPoint updatePageSettings(PdfPoint p) {
		return new PdfPoint(p.x + PdfMeasurement.convertToMeasurementUnit(measurementUnit, left()),
				p.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, top()));
	}

	/* PDF coordinates of a point on the page given in the unit from the top left of the page */
	private double pdfX(int unit, double x) {
		return PdfMeasurement.convertToPdfUnit(unit, x) + negOffsetX;
	}

	private double pdfY(int unit, double y) {
		return pageHeight - PdfMeasurement.convertToPdfUnit(unit, y) - negOffsetY;
	}

	/* maps positions given from the top left of the area inside the margins to PDF coordinates */
	private AffineTransform toPdf() {
		double s = PdfMeasurement.convertToPdfUnit(measurementUnit, 1);
		return new AffineTransform(s, 0, 0, -s, negOffsetX + left(), pageHeight - negOffsetY - top());
	}

	/* point of a rectangle (PDF coordinates, y up) at a position made of the flags above */
	private static double[] position(int position, double x, double y, double w, double h) {
		// Horizontal flag 1 or 4, anything else is the centre; vertical flag 8 or 16, anything
		// else is the middle. The y axis points up, so top (8) is y + h. Position 34 gives (x +
		// w/2, y + h/2).
		double px = (position & 1) != 0 ? x : (position & 4) != 0 ? x + w : x + w / 2;
		double py = (position & 8) != 0 ? y + h : (position & 16) != 0 ? y : y + h / 2;
		return new double[] { px, py };
	}

	/* "cm" operator turning clockwise by the angle about a point */
	private static String rotation(double angle, double cx, double cy) {
		double r = Math.toRadians(angle), cos = Math.cos(r), sin = Math.sin(r);
		// Clockwise turn in PDF space (y up), with the translation that keeps (cx, cy) in place. A
		// turn of 90 degrees about (100, 0) gives 0 -1 1 0 100 100 cm, which leaves (100, 0) where
		// it is.
		return num(cos) + ' ' + num(-sin) + ' ' + num(sin) + ' ' + num(cos) + ' '
				+ num(cx - cos * cx - sin * cy) + ' ' + num(cy + sin * cx - cos * cy) + " cm\n";
	}

	private static String num(double d) {
		return PdfWriter.formatNumber(d);
	}

	/* ----------------------------------------------------- pen and brush */

	private static String color(Color c) {
		// Alpha is left out here; setPenBrush applies it through a graphics state.
		return num(c.getRed() / 255.0) + ' ' + num(c.getGreen() / 255.0) + ' ' + num(c.getBlue() / 255.0);
	}

	/**
	 * Operators that set the pen for stroking and the brush for filling, and
	 * the opacity of translucent colours.
	 */
	String setPenBrush(boolean fill, boolean stroke) {
		StringBuffer sb = new StringBuffer();
		int fillAlpha = 255, strokeAlpha = 255;
		if (stroke && pen != null) {
			sb.append(color(pen.strokeColor)).append(" RG ").append(num(pen.width)).append(" w ")
					.append(pen.capStyle).append(" J ").append(pen.joinStyle).append(" j ")
					.append(num(pen.miterLimit)).append(" M [");
			if (pen.dashArray != null) {
				for (int i = 0; i < pen.dashArray.length; i++)
					sb.append(i == 0 ? "" : " ").append(num(pen.dashArray[i]));
			} else if (pen.dashLength > 0) {
				// Without a gap, the gap is as long as the dash, so length 3 gives [3 3]. With
				// neither a dash array nor a length, [] gives a solid line.
				sb.append(num(pen.dashLength)).append(' ').append(num(pen.dashGap > 0 ? pen.dashGap : pen.dashLength));
			}
			sb.append("] ").append(num(pen.dashPhase)).append(" d\n");
			strokeAlpha = pen.strokeColor.getAlpha();
		}
		if (fill && brush != null) {
			sb.append(color(brush.fillColor)).append(" rg\n");
			fillAlpha = brush.fillColor.getAlpha();
		}
		// Once a translucent colour has been used, the next call also writes a graphics state,
		// even an opaque one (1 and 1). The flag then follows the colours of that call. Alpha 128
		// gives 128/255, about 0.502.
		if (fillAlpha < 255 || strokeAlpha < 255 || translucent) {
			sb.append('/').append(extGState(fillAlpha / 255f, strokeAlpha / 255f)).append(" gs\n");
			translucent = fillAlpha < 255 || strokeAlpha < 255;
		}
		return sb.toString();
	}

	private String extGState(float fillAlpha, float strokeAlpha) {
		if (extGStateDict == null)
			extGStateDict = new HashMap();
		for (Iterator it = extGStateDict.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			PdfExtGraphicState gs = (PdfExtGraphicState) e.getValue();
			// Exact float comparison is enough, because the same alpha is always divided by 255
			// the same way.
			if (gs.fillAlpha == fillAlpha && gs.strokeAlpha == strokeAlpha)
				return (String) e.getKey();
		}
		String name = newName("TGS");
		extGStateDict.put(name, new PdfExtGraphicState(fillAlpha, strokeAlpha));
		return name;
	}

	/**
	 * One counter for all contexts and threads, so TF, TIm and TGS names differ between pages of a
	 * document, for example TGS12.
	 */
	private static synchronized String newName(String prefix) {
		return prefix + (++resourceCount);
	}

	/* the brush is used from here on; only the plain brush (pattern 7) is there, which needs no resource */
	void setPattern() {
		prevBrush = brush;
	}

	/* operators of the fill pattern of the brush; the plain brush has none */
	String setFillPattern() {
		return "";
	}

	/* ------------------------------------------------------------ shapes */

	private void write(String s) throws IOException {
		if (contentStream == null)
			contentStream = new PdfByteOutputStream();
		contentStream.write(s.getBytes("ISO-8859-1"));
	}

	/* path operators of a shape given from the top left of the area inside the margins */
	private String path(Shape shape) {
		StringBuffer sb = new StringBuffer();
		double[] c = new double[6];
		double lastX = 0, lastY = 0;
		// Turns units into points, flips y and moves the origin to the top left of the area inside
		// the margins. With points, a page 792 high, top() of 72 and no offset, y 10 becomes 792 -
		// 72 - 10 = 710.
		for (PathIterator it = shape.getPathIterator(toPdf()); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				sb.append(num(c[0])).append(' ').append(num(c[1])).append(" m\n");
				lastX = c[0];
				lastY = c[1];
				break;
			case PathIterator.SEG_LINETO:
				sb.append(num(c[0])).append(' ').append(num(c[1])).append(" l\n");
				lastX = c[0];
				lastY = c[1];
				break;
			case PathIterator.SEG_QUADTO:
				// A quadratic segment becomes a cubic one, with control points two thirds of the
				// way from each end towards the quadratic control point. From (0,0) with control
				// (3,3) to (6,0), the controls are (2,2) and (4,2).
				sb.append(num(lastX + 2 * (c[0] - lastX) / 3)).append(' ').append(num(lastY + 2 * (c[1] - lastY) / 3))
						.append(' ').append(num(c[2] + 2 * (c[0] - c[2]) / 3)).append(' ')
						.append(num(c[3] + 2 * (c[1] - c[3]) / 3)).append(' ').append(num(c[2])).append(' ')
						.append(num(c[3])).append(" c\n");
				lastX = c[2];
				lastY = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				for (int i = 0; i < 6; i++)
					sb.append(num(c[i])).append(' ');
				sb.append("c\n");
				lastX = c[4];
				lastY = c[5];
				break;
			case PathIterator.SEG_CLOSE:
				sb.append("h\n");
				break;
			}
		}
		return sb.toString();
	}

	private void drawShape(Shape shape, boolean fill, boolean stroke) throws IOException {
		// q and Q keep the pen, brush and opacity to this shape. B fills and strokes, f fills, S
		// strokes, and n ends the path unpainted.
		write("q\n" + setPenBrush(fill, stroke) + path(shape)
				+ (fill && stroke ? "B" : fill ? "f" : stroke ? "S" : "n") + "\nQ\n");
	}

	public void drawRect(double x, double y, double width, double height, boolean fill, boolean stroke)
			throws IOException {
		drawShape(new Rectangle2D.Double(x, y, width, height), fill, stroke);
	}

	public void drawRoundRect(double x, double y, double width, double height, double arcWidth,
			double arcHeight, boolean fill, boolean stroke) throws IOException {
		drawShape(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight), fill, stroke);
	}

	public void drawLine(PdfPoint start, PdfPoint end) throws IOException {
		drawShape(new Line2D.Double(start.x, start.y, end.x, end.y), false, true);
	}

	public void drawBezierCurve(PdfPoint start, PdfPoint control1, PdfPoint control2, PdfPoint end,
			boolean fill, boolean stroke) throws IOException {
		drawShape(new CubicCurve2D.Double(start.x, start.y, control1.x, control1.y, control2.x, control2.y,
				end.x, end.y), fill, stroke);
	}

	/* ellipse inside the rectangle of the two corners */
	public void drawEllipse(double left, double top, double right, double bottom, boolean fill, boolean stroke)
			throws IOException {
		// The corners may come in any order.
		drawShape(new Ellipse2D.Double(Math.min(left, right), Math.min(top, bottom), Math.abs(right - left),
				Math.abs(bottom - top)), fill, stroke);
	}

	public void drawEllipse(PdfPoint leftTop, PdfPoint rightBottom, boolean fill, boolean stroke)
			throws IOException {
		drawEllipse(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y, fill, stroke);
	}

	public void drawCircle(PdfPoint centre, double diameter, boolean fill, boolean stroke) throws IOException {
		drawEllipse(centre.x - diameter / 2, centre.y - diameter / 2, centre.x + diameter / 2,
				centre.y + diameter / 2, fill, stroke);
	}

	/* an arc of the ellipse inside the rectangle; angles in degrees, anticlockwise from three o'clock */
	public void drawArc(PdfRect rect, double startAngle, double arcAngle) throws IOException {
		drawShape(new Arc2D.Double(rect.x, rect.y, rect.width, rect.height, startAngle, arcAngle, Arc2D.OPEN),
				false, true);
	}

	public void drawPie(double x, double y, double width, double height, double startAngle, double arcAngle,
			boolean fill, boolean stroke) throws IOException {
		drawShape(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE), fill, stroke);
	}

	private static Path2D polyline(double[] xs, double[] ys, int n) {
		Path2D.Double p = new Path2D.Double();
		// Uses the first n points; an n of 0 gives an empty path.
		for (int i = 0; i < n; i++) {
			if (i == 0)
				p.moveTo(xs[i], ys[i]);
			else
				p.lineTo(xs[i], ys[i]);
		}
		return p;
	}

	public void drawPolyline(double[] xs, double[] ys, int n) throws IOException, PdfException {
		drawShape(polyline(xs, ys, n), false, true);
	}

	public void drawPolygon(double[] xs, double[] ys, int n, boolean fill, boolean stroke)
			throws IOException, PdfException {
		Path2D p = polyline(xs, ys, n);
		p.closePath();
		drawShape(p, fill, stroke);
	}

	/* segments of a path the document draws: a line and a curve from the current point */
	String drawInternalLine(double x, double y) {
		PdfPoint p = updatePageSettings(new PdfPoint(x, y));
		return num(pdfX(measurementUnit, p.x)) + ' ' + num(pdfY(measurementUnit, p.y)) + " l\n";
	}

	String drawInternalBezier(double x1, double y1, double x2, double y2, double x3, double y3) {
		PdfPoint p1 = updatePageSettings(new PdfPoint(x1, y1));
		PdfPoint p2 = updatePageSettings(new PdfPoint(x2, y2));
		PdfPoint p3 = updatePageSettings(new PdfPoint(x3, y3));
		int u = measurementUnit;
		return num(pdfX(u, p1.x)) + ' ' + num(pdfY(u, p1.y)) + ' ' + num(pdfX(u, p2.x)) + ' '
				+ num(pdfY(u, p2.y)) + ' ' + num(pdfX(u, p3.x)) + ' ' + num(pdfY(u, p3.y)) + " c\n";
	}

	/* ------------------------------------------------------------ images */

	private String imageName(PdfImage image) {
		if (xObjDict == null)
			xObjDict = new HashMap();
		for (Iterator it = xObjDict.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() == image)
				return (String) e.getKey();
		}
		String name = newName("TIm");
		xObjDict.put(name, image);
		return name;
	}

	/* size of the image in the unit: its scaled size, or a point for each pixel */
	private double[] imageSize(PdfImage image, int unit) {
		// Without a scaled size, each pixel counts as a point: 300 pixels are 300 points, then
		// converted to the unit.
		return new double[] {
				image.scaledWidth > 0 ? image.scaledWidth : PdfMeasurement.convertToMeasurementUnit(unit, image.width),
				image.scaledHeight > 0 ? image.scaledHeight : PdfMeasurement.convertToMeasurementUnit(unit, image.height) };
	}

	/**
	 * Draws the image into the rectangle (from the top left of the page, in the
	 * unit), turned by the image's rotation and shown only inside the clip
	 * rectangle, if there is one.
	 */
	void drawImage(PdfImage image, PdfRect imageRect, PdfRect clipRect, int unit) throws IOException, PdfException {
		write(imageContent(image, imageRect, clipRect, unit, image.rotation, image.positionOfRotation));
	}

	private String imageContent(PdfImage image, PdfRect imageRect, PdfRect clipRect, int unit, double angle,
			int rotationPosition) {
		StringBuffer sb = new StringBuffer("q\n");
		if (clipRect != null) {
			// Clips to the rectangle, whose lower left corner is y + height from the top. n ends
			// the path without painting it.
			sb.append(num(pdfX(unit, clipRect.x))).append(' ').append(num(pdfY(unit, clipRect.y + clipRect.height)))
					.append(' ').append(num(PdfMeasurement.convertToPdfUnit(unit, clipRect.width))).append(' ')
					.append(num(PdfMeasurement.convertToPdfUnit(unit, clipRect.height))).append(" re W n\n");
		}
		// The image is the unit square, which w 0 0 h x y cm stretches over the rectangle from its
		// lower left corner.
		double x = pdfX(unit, imageRect.x), y = pdfY(unit, imageRect.y + imageRect.height);
		double w = PdfMeasurement.convertToPdfUnit(unit, imageRect.width);
		double h = PdfMeasurement.convertToPdfUnit(unit, imageRect.height);
		if (angle != 0) {
			double[] c = position(rotationPosition, x, y, w, h);
			// Written before the placement, so it turns the placed image about c.
			sb.append(rotation(angle, c[0], c[1]));
		}
		sb.append(num(w)).append(" 0 0 ").append(num(h)).append(' ').append(num(x)).append(' ').append(num(y))
				.append(" cm\n/").append(imageName(image)).append(" Do\nQ\n");
		return sb.toString();
	}

	/* draws the image with its top left corner at the point, in its size */
	public void drawImage(PdfImage image, double x, double y) throws IOException, PdfException {
		double[] size = imageSize(image, measurementUnit);
		drawImage(image, x, y, size[0], size[1]);
	}

	public void drawImage(PdfImage image, double x, double y, double width, double height)
			throws IOException, PdfException {
		drawImage(image, updatePageSettings(new PdfRect(x, y, width, height), true), null, measurementUnit);
	}

	/* draws the image into the rectangle, keeping its aspect ratio if asked (then from the rectangle's top left) */
	public void drawImage(PdfImage image, PdfRect rect, boolean keepAspectRatio) throws IOException, PdfException {
		double w = rect.width, h = rect.height;
		if (keepAspectRatio && image.width > 0 && image.height > 0) {
			// Fits the pixel proportions inside the rectangle. 400 by 200 pixels in a rectangle of
			// 100 by 100 gives 100 by 50.
			double scale = Math.min(w / image.width, h / image.height);
			w = image.width * scale;
			h = image.height * scale;
		}
		drawImage(image, rect.x, rect.y, w, h);
	}

	/**
	 * Draws the image at the point in its size, keeping the aspect ratio of the
	 * image (the height follows the width) if asked, and from the top left of
	 * the page instead of the area inside the margins if <code>noMargins</code>.
	 */
	void drawImage(PdfImage image, double x, double y, boolean keepAspectRatio, boolean noMargins)
			throws IOException, PdfException {
		double[] size = imageSize(image, measurementUnit);
		if (keepAspectRatio && image.width > 0)
			size[1] = size[0] * image.height / image.width;
		PdfRect r = new PdfRect(x, y, size[0], size[1]);
		drawImage(image, noMargins ? r : updatePageSettings(r, true), null, measurementUnit);
	}

	/* -------------------------------------------------------------- text */

	/* a line of text: where it starts and ends in the text */
	private static final class Line {
		final int start, end;

		Line(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Breaks the text into lines: at line breaks, and if wrapping, at spaces
	 * (or inside a word too long for a line) so that each line fits the width;
	 * the first line starts at the indent. Sizes in points.
	 */
	private static List layout(String text, PdfFont font, double width, double indent, boolean wrap)
			throws PdfException {
		List lines = new ArrayList();
		int n = text.length(), start = 0;
		// start may reach n, so an empty text gives one empty line. A text ending in a line break
		// gives an empty last line.
		while (start <= n) {
			int end = start;
			while (end < n && text.charAt(end) != '\n' && text.charAt(end) != '\r')
				end++;
			if (!wrap) {
				lines.add(new Line(start, end));
			} else {
				int s = start;
				do {
					// The indent applies only to the first line of the whole text, not to each
					// paragraph.
					double avail = width - (lines.isEmpty() ? indent : 0);
					double w = 0;
					int i = s, lastSpace = -1;
					while (i < end) {
						char ch = text.charAt(i);
						double cw = font.getWidth(ch, 1);
						// Spaces never end a line and may hang past the width. Only another
						// character that does not fit breaks the line.
						if (w + cw > avail && ch != ' ')
							break;
						if (ch == ' ')
							lastSpace = i;
						w += cw;
						i++;
					}
					int e = i;
					// Breaks at the last space after the line's start and drops the spaces before
					// it. With no such space, the word is cut where it stops fitting.
					if (i < end && lastSpace > s) {
						for (e = lastSpace; e > s && text.charAt(e - 1) == ' '; e--)
							;
					} else if (e == s && i < end
							&& (!lines.isEmpty() || indent <= 0 || font.getWidth(text.charAt(s), 1) > width)) {
						// an indented first line may stay empty; otherwise a character is wider than the line
						throw new PdfException("The text does not fit the width of " + num(width) + " points");
					}
					lines.add(new Line(s, e));
					s = e;
					while (s < end && text.charAt(s) == ' ')
						s++;
				} while (s < end);
			}
			// CR LF counts as one line break.
			if (end < n && text.charAt(end) == '\r' && end + 1 < n && text.charAt(end + 1) == '\n')
				end++;
			if (end >= n)
				break;
			start = end + 1;
		}
		return lines;
	}

	/* number of lines of the height that fit the rectangle; at least one */
	private static int linesFitting(double rectHeight, double lineHeight, int count) {
		// The tolerance stops a height of exactly three lines from rounding down, for example when
		// 36 / 12 comes out as 2.9999999. A rectangle lower than one line still gets one line, and
		// a line height of 0 lets all lines through.
		int fit = lineHeight > 0 ? (int) Math.floor(rectHeight / lineHeight + 1e-9) : count;
		return Math.max(1, Math.min(fit, count));
	}

	/**
	 * Returns the part of the text that writeText leaves out because it does
	 * not fit the height of the rectangle, or "" when all of it fits.
	 */
	String wrapText(String text, PdfRect rect, double firstLinePosition, PdfFont font, int unit)
			throws PdfException {
		List lines = layout(text, font, PdfMeasurement.convertToPdfUnit(unit, rect.width),
				PdfMeasurement.convertToPdfUnit(unit, firstLinePosition),
				(lastFormatter != null ? lastFormatter : textFormatter).wrap);
		int fit = linesFitting(PdfMeasurement.convertToPdfUnit(unit, rect.height), font.getHeight(), lines.size());
		if (fit >= lines.size())
			return "";
		// Lays the text out as textContent does, with the wrap setting of the last text written.
		// The returned rest therefore starts at the first line writeText left out.
		return text.substring(((Line) lines.get(fit)).start);
	}

	/* a PDF string of the character codes */
	private static String pdfString(byte[] codes) {
		StringBuffer sb = new StringBuffer("(");
		for (int i = 0; i < codes.length; i++) {
			// Bytes outside printable ASCII become three-digit octal escapes. For 10, 0x200 | 10
			// is octal 1012, and dropping the first digit gives \012. Parentheses and backslash
			// are escaped so the string stays balanced.
			int c = codes[i] & 0xFF;
			if (c == '(' || c == ')' || c == '\\')
				sb.append('\\').append((char) c);
			else if (c < 32 || c > 126)
				sb.append('\\').append(Integer.toOctalString(0x200 | c).substring(1));
			else
				sb.append((char) c);
		}
		return sb.append(')').toString();
	}

	private String fontName(PdfFont font) {
		if (fontDict == null)
			fontDict = new HashMap();
		for (Iterator it = fontDict.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() == font)
				return (String) e.getKey();
		}
		String name = newName("TF");
		fontDict.put(name, font);
		return name;
	}

	/**
	 * Writes the text into the rectangle (from the top left of the page, in
	 * the unit) as the formatter lays it out: as many lines as fit its height,
	 * in the colour of the brush (and the pen for outlined styles). With
	 * <code>moveCursor</code> set, the document's cursor goes to the end of the
	 * text. The last argument is true at every call.
	 */
	void writeText(String text, PdfRect rect, PdfFont font, PdfTextFormatter tf, int unit, boolean writeCursor)
			throws IOException, PdfException {
		// Kept so that wrapText lays the text out the same way.
		lastFormatter = tf;
		write(textContent(text, rect, font, tf, unit));
	}

	private String textContent(String text, PdfRect rect, PdfFont font, PdfTextFormatter tf, int unit)
			throws PdfException {
		double x = pdfX(unit, rect.x), top = pdfY(unit, rect.y);
		double width = PdfMeasurement.convertToPdfUnit(unit, rect.width);
		double height = PdfMeasurement.convertToPdfUnit(unit, rect.height);
		double indent = PdfMeasurement.convertToPdfUnit(unit, tf.firstLinePosition);
		double size = font.getSize(), lineHeight = font.getHeight();
		List lines = layout(text, font, width, indent, tf.wrap);
		int fit = linesFitting(height, lineHeight, lines.size());
		// the baseline is the font's ascent below the top of the line
		double ascent = font.getAscent() > 0 ? Math.min(font.getAscent(), lineHeight) : lineHeight * 0.8;
		int style = font.getStyle();
		// Text render mode: style 0x10 gives 1 (stroke the outline), 0x20 gives 2 (fill and
		// stroke), anything else 0 (fill). The pen is set only when the outline is stroked.
		int mode = (style & 0x10) != 0 ? 1 : (style & 0x20) != 0 ? 2 : 0;
		StringBuffer sb = new StringBuffer("q\n");
		if (tf.rotation != 0) {
			double[] c = position(tf.rotationPosition, x, top - height, width, height);
			sb.append(rotation(tf.rotation, c[0], c[1]));
		}
		sb.append(setPenBrush(true, mode != 0));
		StringBuffer underline = new StringBuffer();
		String name = fontName(font);
		double endX = x;
		for (int i = 0; i < fit; i++) {
			Line line = (Line) lines.get(i);
			String s = text.substring(line.start, line.end);
			double avail = width - (i == 0 ? indent : 0);
			double lx = x + (i == 0 ? indent : 0), lw = font.getWidth(s, 1);
			if (tf.alignment == 2)
				lx += avail - lw;
			else if (tf.alignment == 4)
				lx += (avail - lw) / 2;
			double base = top - i * lineHeight - ascent;
			sb.append("BT\n/").append(name).append(' ').append(num(size)).append(" Tf\n").append(mode)
					.append(" Tr\n").append(num(lx)).append(' ').append(num(base)).append(" Td\n")
					.append(pdfString(font.encodeText(s))).append(" Tj\nET\n");
			if ((style & 8) != 0 && lw > 0) {
				// Underline metrics are in thousandths of the font size, so a thickness of 50 at
				// size 12 is 0.6 points. The bar is centred on the underline position.
				double t = font.getUnderlineThickness() * 0.001 * size;
				underline.append(num(lx)).append(' ').append(num(base + font.getUnderlinePosition() * 0.001 * size - t / 2))
						.append(' ').append(num(lw)).append(' ').append(num(t)).append(" re f\n");
			}
			endX = lx + lw;
		}
		// Underlines are filled after all the text, inside the same saved state.
		sb.append(underline).append("Q\n");
		// Converts back from PDF space to points from the top left of the area inside the margins.
		// The cursor goes to the right end and the top of the last line written.
		if (moveCursor) {
			cursorPosX = endX - negOffsetX - left();
			cursorPosY = pageHeight - negOffsetY - top() - (top - (fit - 1) * lineHeight);
		}
		return sb.toString();
	}

	/* writes the text in the colours of the font into the rectangle, given from the top left of the area inside the margins */
	public void writeText(String text, PdfFont font, PdfRect rect) throws IOException, PdfException {
		// The font's colours apply to this text only. The pen is cloned so the font's stroke
		// colour does not change the caller's pen. The finally block restores both even when the
		// text does not fit.
		PdfBrush b = brush;
		PdfPen p = pen;
		brush = new PdfBrush();
		brush.fillColor = font.getColor();
		pen = p == null ? new PdfPen() : (PdfPen) p.clone();
		pen.strokeColor = font.getStrokeColor();
		try {
			writeText(text, updatePageSettings(rect, measurementUnit, false), font, textFormatter, measurementUnit,
					true);
		} finally {
			brush = b;
			pen = p;
		}
	}

	/* ------------------------------------- headers, footers and watermarks */

	private void writeUnder(String s, boolean underlay) throws IOException {
		if (!underlay) {
			write(s);
			return;
		}
		if (underlayStream == null)
			underlayStream = new PdfByteOutputStream();
		underlayStream.write(s.getBytes("ISO-8859-1"));
	}

	/* a text laid out when the page is written, when its placeholders can be filled in */
	private static final class DeferredText {
		String text;
		PdfFont font;
		PdfRect rect;
		PdfTextFormatter tf;
		PdfPen pen;
		PdfBrush brush;
		boolean underlay;
	}

	private void addText(String text, PdfFont font, PdfRect rect, PdfTextFormatter tf, boolean underlay) {
		DeferredText d = new DeferredText();
		d.text = text;
		d.font = font;
		d.rect = rect;
		d.tf = tf;
		// Copies of the current pen and brush, so later changes do not reach a text laid out when
		// the page is written.
		d.pen = pen == null ? new PdfPen() : (PdfPen) pen.clone();
		d.brush = brush == null ? new PdfBrush() : (PdfBrush) brush.clone();
		d.underlay = underlay;
		// Names the font now, because set() builds the resources before write() lays the text out.
		// fontName looks fonts up by identity, so it finds this same name again then.
		fontName(font);
		if (deferredTexts == null)
			deferredTexts = new ArrayList();
		deferredTexts.add(d);
	}

	/* alignment of the formatter for the horizontal part of a position */
	private static int alignment(int position) {
		// Turns position flags into the formatter's alignment codes: 1 (left) stays 1, 4 (right)
		// becomes 2, and the rest become 4 (centre).
		return (position & 1) != 0 ? 1 : (position & 4) != 0 ? 2 : 4;
	}

	/* rectangle of a band of the page in points, from the top left of the page */
	private PdfRect band(double y, double height) {
		return new PdfRect(left(), y, areaWidth(), height);
	}

	private PdfRect headerBand() {
		// The band runs from the top margin to the top of the area inside the margins.
		return band(pageTopMargin + pageCropTop, pageHeaderHeight);
	}

	private PdfRect footerBand() {
		// The band runs from the bottom of the area to the bottom margin.
		return band(pageHeight - pageCropBottom - pageBottomMargin - pageFooterHeight, pageFooterHeight);
	}

	/* moves a rectangle given in the unit from the top left of the band to the page, in points */
	private PdfRect inBand(PdfRect band, PdfRect rect) {
		return new PdfRect(band.x + PdfMeasurement.convertToPdfUnit(measurementUnit, rect.x),
				band.y + PdfMeasurement.convertToPdfUnit(measurementUnit, rect.y),
				PdfMeasurement.convertToPdfUnit(measurementUnit, rect.width),
				PdfMeasurement.convertToPdfUnit(measurementUnit, rect.height));
	}

	private PdfTextFormatter formatter(int alignment, double firstLinePosition, double angle, int position) {
		PdfTextFormatter tf = (PdfTextFormatter) textFormatter.clone();
		tf.setAlignment(alignment);
		// In points, as the deferred text is laid out with unit 1.
		tf.setFirstLinePosition(PdfMeasurement.convertToPdfUnit(measurementUnit, firstLinePosition));
		tf.setRotation(angle);
		tf.setRotationPosition(position);
		return tf;
	}

	/* text in the header at a horizontal position */
	void addHeaderText(String text, PdfFont font, int position, boolean underlay) {
		addText(text, font, headerBand(), formatter(alignment(position), 0, 0, 34), underlay);
	}

	/* text in a rectangle of the header; the position is not used, the rectangle places the text */
	void addHeaderText(String text, PdfFont font, PdfRect rect, int alignment, int firstLinePosition,
			int position, boolean underlay) {
		addText(text, font, inBand(headerBand(), rect), formatter(alignment, firstLinePosition, 0, 34), underlay);
	}

	void addFooterText(String text, PdfFont font, int position, boolean underlay) {
		addText(text, font, footerBand(), formatter(alignment(position), 0, 0, 34), underlay);
	}

	void addFooterText(String text, PdfFont font, PdfRect rect, int alignment, int firstLinePosition,
			int position, boolean underlay) {
		addText(text, font, inBand(footerBand(), rect), formatter(alignment, firstLinePosition, 0, 34), underlay);
	}

	/* one line of text at a position of the area inside the margins, turned about its centre */
	void addWatermarkText(String text, PdfFont font, int position, double angle, boolean underlay) {
		double w = font.getWidth(text, 1), h = font.getHeight();
		// Places the text on the space left over, in PDF space, then turns that back into a y from
		// the top. Position 8 puts the text at top(), and position 16 at top() + areaHeight() - h.
		double[] p = position(position, 0, 0, areaWidth() - w, areaHeight() - h);
		PdfTextFormatter tf = formatter(1, 0, angle, 34);
		// The rectangle is exactly as wide as the text, so wrapping could split it into lines.
		tf.setWrap(false);
		addText(text, font, new PdfRect(left() + p[0], top() + areaHeight() - h - p[1], w, h), tf, underlay);
	}

	/* text in a rectangle of the area inside the margins, turned about a position of the rectangle */
	void addWatermarkText(String text, PdfFont font, PdfRect rect, int alignment, int firstLinePosition,
			int position, double angle, boolean underlay) {
		addText(text, font, inBand(band(top(), areaHeight()), rect),
				formatter(alignment, firstLinePosition, angle, position), underlay);
	}

	/* draws an image in its size at a position of the rectangle (points, from the top left of the page) */
	private void placeImage(PdfImage image, PdfRect area, int position, double angle, boolean fitHeight,
			boolean underlay) throws IOException {
		double[] size = imageSize(image, 1);
		// Header and footer images taller than their band shrink to its height, keeping the aspect
		// ratio. An image of 200 by 100 in a band 50 high becomes 100 by 50.
		if (fitHeight && size[1] > area.height && size[1] > 0) {
			size[0] *= area.height / size[1];
			size[1] = area.height;
		}
		double[] p = position(position, 0, 0, area.width - size[0], area.height - size[1]);
		writeUnder(imageContent(image, new PdfRect(area.x + p[0], area.y + area.height - size[1] - p[1], size[0],
				size[1]), null, 1, angle, 34), underlay);
	}

	void addHeaderImage(PdfImage image, int position, boolean underlay) throws IOException {
		// Keeps the horizontal flags and centres the image vertically in the band.
		placeImage(image, headerBand(), (position & 7) | 32, 0, true, underlay);
	}

	void addFooterImage(PdfImage image, int position, boolean underlay) throws IOException {
		placeImage(image, footerBand(), (position & 7) | 32, 0, true, underlay);
	}

	void addWatermarkImage(PdfImage image, int position, double angle, boolean underlay) throws IOException {
		placeImage(image, band(top(), areaHeight()), position, angle, false, underlay);
	}

	/* a watermark image placed on the area inside the margins, or on the whole page */
	void addWatermarkImage(PdfImage image, int position, boolean applyPageMargins, double angle, boolean underlay)
			throws IOException {
		PdfRect area = applyPageMargins ? band(top(), areaHeight()) : new PdfRect(0, 0, pageWidth, pageHeight);
		placeImage(image, area, position, angle, false, underlay);
	}

	/* lays out the texts kept for writing time, their placeholders filled in for this page */
	private void writeDeferredTexts(PdfStdDocument doc) throws IOException, PdfException {
		if (deferredTexts == null)
			return;
		PdfPen p = pen;
		PdfBrush b = brush;
		for (int i = 0; i < deferredTexts.size(); i++) {
			DeferredText d = (DeferredText) deferredTexts.get(i);
			String text = d.text;
			// Placeholders are filled in only now, with the document this page is written to.
			if (PlaceholderExpander.containsPlaceholder(text))
				text = PlaceholderExpander.expandPlaceholders(text, doc, cph);
			pen = d.pen;
			brush = d.brush;
			// The rectangles and indents of deferred texts are kept in points, so they are laid
			// out with unit 1.
			writeUnder(textContent(text, d.rect, d.font, d.tf, 1), d.underlay);
		}
		pen = p;
		brush = b;
	}

	/* ------------------------------------------------------------ reading */

	double[] readRegionBox(PdfArray box) {
		// Fewer than four entries gives null. Entries that are not numbers count as 0.
		if (box == null || box.getList().size() < 4)
			return null;
		double[] v = new double[4];
		for (int i = 0; i < 4; i++) {
			Object o = box.getList().get(i);
			v[i] = (o instanceof PdfNumber) ? ((PdfNumber) o).getVal() : 0;
		}
		return v;
	}

	boolean isArraysEqual(double[] a, double[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * Reads the size, crop box, rotation, resources, content streams and
	 * annotations of a page read from a file. Inherited attributes are copied
	 * into the page's dictionary.
	 */
	void readPage() throws IOException, PdfException {
		PdfReader reader = originDoc.reader;
		Map map = dict.getMap();
		for (int i = 0; i < removableKeys.size(); i++) {
			Object key = removableKeys.get(i);
			// Walks up from the parent and takes the value of the nearest node that has the key. A
			// key the page has itself is never replaced.
			for (BookmarkNode2 node = parent; !map.containsKey(key) && node != null; node = node.parent) {
				if (node.dict != null && node.dict.getValue((PdfName) key) != null)
					map.put(key, node.dict.getValue((PdfName) key));
			}
		}
		double[] media = readRegionBox((PdfArray) reader.resolveObject(dict.getValue(MEDIA_BOX)));
		// With no usable media box, the page is 612 by 792 points.
		if (media == null)
			media = new double[] { 0, 0, 612, 792 };
		// Corners may come in any order. A media box of 0 -100 612 692 gives a page 792 high with
		// negOffsetY 100, so pdfY of 0 is 692, the top.
		double llx = Math.min(media[0], media[2]), lly = Math.min(media[1], media[3]);
		double urx = Math.max(media[0], media[2]), ury = Math.max(media[1], media[3]);
		pageWidth = urx - llx;
		pageHeight = ury - lly;
		negOffsetX = llx;
		negOffsetY = -lly;
		double[] crop = readRegionBox((PdfArray) reader.resolveObject(dict.getValue(CROP_BOX)));
		if (crop != null) {
			// Distances are measured from the media box and are never below 0, even when the crop
			// box reaches beyond it.
			pageCropLeft = Math.max(0, Math.min(crop[0], crop[2]) - llx);
			pageCropBottom = Math.max(0, Math.min(crop[1], crop[3]) - lly);
			pageCropRight = Math.max(0, urx - Math.max(crop[0], crop[2]));
			pageCropTop = Math.max(0, ury - Math.max(crop[1], crop[3]));
		}
		PdfObject rotate = reader.resolveObject(dict.getValue(ROTATE));
		rotation = (rotate instanceof PdfNumber) ? ((PdfNumber) rotate).getInt() : 0;
		PdfObject res = reader.resolveObject(dict.getValue(RESOURCES));
		rResources = (res instanceof PdfDict) ? new HashMap(((PdfDict) res).getMap()) : new HashMap();
		rContentList = list(reader, dict.getValue(CONTENTS));
		rAnnotList = list(reader, dict.getValue(ANNOTS));
	}

	/* entries of an array, or the value itself */
	private static List list(PdfReader reader, PdfObject value) throws IOException, PdfException {
		// /Contents and /Annots may hold one value or an array. An array's entries are taken as
		// they are, and a single value is kept unresolved. Null or a missing value gives an empty
		// list.
		ArrayList list = new ArrayList();
		PdfObject resolved = reader.resolveObject(value);
		if (resolved instanceof PdfArray)
			list.addAll(((PdfArray) resolved).getList());
		else if (value != null && !(resolved instanceof PdfNull))
			list.add(value);
		return list;
	}

	/* ------------------------------------------------------------ writing */

	/* registers the fonts of the content with the document, once for each font */
	void setFontDict(PdfStdDocument doc) throws IOException, PdfException {
		if (fontDict == null)
			return;
		for (Iterator it = fontDict.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			PdfName name = new PdfName((String) e.getKey());
			if (doc.fontMap == null || !doc.fontMap.containsKey(name))
				doc.registerFont(doc, new HashMap(), name, (PdfFont) e.getValue());
		}
	}

	void setXObjDict(PdfStdDocument doc) {
		if (xObjDict == null)
			return;
		for (Iterator it = xObjDict.values().iterator(); it.hasNext();)
			((PdfImage) it.next()).register(doc);
	}

	void setTransparentObjs(PdfStdDocument doc) {
		if (extGStateDict == null)
			return;
		if (doc.transparentObjs == null)
			doc.transparentObjs = new ArrayList();
		for (Iterator it = extGStateDict.values().iterator(); it.hasNext();) {
			PdfExtGraphicState gs = (PdfExtGraphicState) it.next();
			// A graphics state shared between clones is numbered only once.
			if (!doc.transparentObjs.contains(gs)) {
				gs.dict.setObjectNumber(doc.objectRun++);
				doc.transparentObjs.add(gs);
			}
		}
	}

	private static PdfIndirectReference ref(PdfObject o) {
		return new PdfIndirectReference(o.getObjectNumber(), 0);
	}

	/* a direct copy of a resource category of the map, with the resources of the content added */
	private void addCategory(PdfStdDocument doc, Map resources, PdfName category, HashMap own)
			throws IOException, PdfException {
		if (own == null)
			return;
		HashMap map = new HashMap();
		PdfObject old = (PdfObject) resources.get(category);
		// An indirect category is resolved and its entries are copied, so the page gets a direct
		// dictionary. This context's names go in last and win on a clash.
		if (old != null && originDoc != null && originDoc.reader != null)
			old = originDoc.reader.resolveObject(old);
		if (old instanceof PdfDict)
			map.putAll(((PdfDict) old).getMap());
		for (Iterator it = own.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			PdfName name = new PdfName((String) e.getKey());
			Object v = e.getValue();
			// Fonts point to the object the document registered under the name, graphics states to
			// their numbered dictionary, and images to themselves.
			PdfObject target = (v instanceof PdfFont) ? (PdfObject) doc.fontMap.get(name)
					: (v instanceof PdfExtGraphicState) ? ((PdfExtGraphicState) v).dict : (PdfObject) v;
			map.put(name, ref(target));
		}
		resources.put(category, new PdfDict(map));
	}

	/* puts the fonts, images and graphics states of the content into the resource map */
	void addResources(PdfStdDocument doc, HashMap resources) throws IOException, PdfException {
		addCategory(doc, resources, FONT, fontDict);
		addCategory(doc, resources, XOBJECT, xObjDict);
		addCategory(doc, resources, EXT_GSTATE, extGStateDict);
		// Only a ProcSet that already has an object number goes in here. write() adds it later if
		// it is still missing.
		if (doc.procSet != null && !resources.containsKey(PROC_SET) && doc.procSet.getObjectNumber() != 0)
			resources.put(PROC_SET, ref(doc.procSet));
	}

	/* names the graphics states the deferred texts will use, as setPenBrush does when they are written */
	private void registerDeferredStates() {
		// Follows setPenBrush step for step, starting from the same translucent flag. Fill is
		// always set, and stroke only for outlined styles (0x30). An opaque text after a
		// translucent one still needs a state of 1 and 1, because setPenBrush writes one then.
		boolean t = translucent;
		for (int i = 0; deferredTexts != null && i < deferredTexts.size(); i++) {
			DeferredText d = (DeferredText) deferredTexts.get(i);
			int fa = d.brush.fillColor.getAlpha();
			int sa = (d.font.getStyle() & 0x30) != 0 ? d.pen.strokeColor.getAlpha() : 255;
			if (fa < 255 || sa < 255 || t)
				extGState(fa / 255f, sa / 255f);
			t = fa < 255 || sa < 255;
		}
	}

	private boolean hasUnderlayText() {
		for (int i = 0; deferredTexts != null && i < deferredTexts.size(); i++)
			if (((DeferredText) deferredTexts.get(i)).underlay)
				return true;
		return false;
	}

	private static PdfStream newStream(PdfStdDocument doc) {
		PdfStream s = new PdfStream(new PdfDict(new HashMap()), null);
		s.setObjectNumber(doc.objectRun++);
		return s;
	}

	/**
	 * Gives the page and its new objects their numbers and builds its
	 * dictionary: size, crop box, rotation, resources, content streams and
	 * annotations. The references a page read from a file has are mapped by
	 * the page tree afterwards.
	 */
	void set(PdfStdDocument doc) throws IOException, PdfException {
		super.set(doc);
		Map map = dict.getMap();
		// Order matters here. Fonts, images and graphics states must be named and numbered in the
		// document before addResources points at them: fonts are looked up in doc.fontMap, and
		// graphics states by their numbered dictionary.
		setFontDict(doc);
		setXObjDict(doc);
		// Deferred texts are laid out only in write(), after the resources are built here, so
		// their graphics states are named now.
		registerDeferredStates();
		setTransparentObjs(doc);
		// Deferred texts reach the content stream only in write(), so they already count as
		// drawing. A new page always gets a content stream, even an empty one. A page read from a
		// file gets one only if something was drawn on it.
		boolean drawn = contentStream != null || deferredTexts != null;
		contentObj = drawn || state != 2 ? newStream(doc) : null;
		underlayObj = underlayStream != null || hasUnderlayText() ? newStream(doc) : null;
		ArrayList contents = new ArrayList();
		// The underlay comes first in /Contents, so it is painted beneath the page's own content.
		if (underlayObj != null)
			contents.add(ref(underlayObj));
		saveObj = null;
		if (state == 2) {
			PdfObject res = originDoc.reader.resolveObject((PdfObject) map.get(RESOURCES));
			HashMap resources = (res instanceof PdfDict) ? new HashMap(((PdfDict) res).getMap()) : new HashMap();
			addResources(doc, resources);
			map.put(RESOURCES, new PdfDict(resources));
			// A q stream goes before the page's own content and the new content starts with Q.
			// Whatever the old content leaves in the graphics state (a cm, a clip, colours) then
			// does not reach what is drawn here. The q is only added when both kinds of content
			// exist, so q and Q always pair.
			if (contentObj != null && rContentList != null && !rContentList.isEmpty()) {
				// the page's own content is kept in a saved graphics state
				saveObj = newStream(doc);
				contents.add(ref(saveObj));
			}
			for (int i = 0; rContentList != null && i < rContentList.size(); i++) {
				Object o = rContentList.get(i);
				if (o instanceof PdfStream)
					((PdfStream) o).setObjectNumber(doc.objectRun++);
				contents.add(o instanceof PdfStream ? ref((PdfObject) o) : o);
			}
		} else {
			HashMap resources = new HashMap();
			addResources(doc, resources);
			// A page read from a file keeps its own /Type and /MediaBox.
			map.put(new PdfName("Type"), new PdfName("Page"));
			map.put(MEDIA_BOX, new PdfArray(new double[] { negOffsetX, -negOffsetY, negOffsetX + pageWidth,
					pageHeight - negOffsetY }));
			map.put(RESOURCES, new PdfDict(resources));
		}
		// Written only when some distance is not 0; the box is rebuilt from the distances in PDF
		// space.
		if (pageCropLeft != 0 || pageCropTop != 0 || pageCropRight != 0 || pageCropBottom != 0)
			map.put(CROP_BOX, new PdfArray(new double[] { negOffsetX + pageCropLeft, pageCropBottom - negOffsetY,
					negOffsetX + pageWidth - pageCropRight, pageHeight - negOffsetY - pageCropTop }));
		if (rotation != 0)
			map.put(ROTATE, new PdfInteger(rotation));
		if (contentObj != null)
			contents.add(ref(contentObj));
		// A single stream goes in as a reference, and more than one as an array.
		if (!contents.isEmpty())
			map.put(CONTENTS, contents.size() == 1 ? (PdfObject) contents.get(0) : new PdfArray(contents));
		annotObjs = null;
		if (importedAnnotList != null && !importedAnnotList.isEmpty()) {
			// The page's own annotations stay first, and the imported ones follow.
			ArrayList annots = new ArrayList(rAnnotList == null ? new ArrayList() : rAnnotList);
			annotObjs = new ArrayList();
			for (int i = 0; i < importedAnnotList.size(); i++) {
				PdfDict annot = (PdfDict) importedAnnotList.get(i);
				// References inside the annotation are mapped to this document before it gets its
				// number. /P then points it at this page.
				doc.updateIndirectRefs(originDoc != null ? originDoc : doc, annot, true);
				annot.setObjectNumber(doc.objectRun++);
				annot.getMap().put(new PdfName("P"), ref(dict));
				annots.add(ref(annot));
				annotObjs.add(annot);
			}
			map.put(ANNOTS, new PdfArray(annots));
		}
		PdfFormField.setFields(this, doc, formFields);
	}

	private static void writeStream(PdfStdDocument doc, PdfStream s, byte[] data) throws IOException, PdfException {
		if (data != null)
			s.setBuffer(ByteBuffer.wrap(data));
		doc.encodedData = com.brinemex.pdfone.filters.PdfFilter.encode(s, doc.encodedData, doc.compressStreams,
				doc.compressionLevel);
		// Records where the object starts in the output, by its object number.
		doc.offset[s.getObjectNumber()] = doc.bytesWritten;
		doc.bytesWritten += doc.writer.writeIndirectObject(s);
	}

	/* writes the page dictionary and the new objects of the page */
	void write(PdfStdDocument doc) throws IOException, PdfException {
		// Deferred texts must go into the content and underlay streams before those are written.
		writeDeferredTexts(doc);
		PdfObject res = dict.getValue(RESOURCES);
		if (res instanceof PdfDict && doc.procSet != null && !((PdfDict) res).getMap().containsKey(PROC_SET))
			((PdfDict) res).getMap().put(PROC_SET, ref(doc.procSet));
		super.write(doc);
		if (underlayObj != null)
			writeStream(doc, underlayObj, underlayStream.toByteArray());
		// Streams are written in the order of /Contents: the underlay, q, the page's own streams,
		// then Q with the new content.
		if (saveObj != null)
			writeStream(doc, saveObj, "q\n".getBytes("ISO-8859-1"));
		for (int i = 0; state == 2 && rContentList != null && i < rContentList.size(); i++) {
			if (rContentList.get(i) instanceof PdfStream)
				writeStream(doc, (PdfStream) rContentList.get(i), null);
		}
		if (contentObj != null) {
			PdfByteOutputStream out = new PdfByteOutputStream();
			// Closes the q written before the page's own content.
			if (saveObj != null)
				out.write("Q\n".getBytes("ISO-8859-1"));
			if (contentStream != null)
				out.write(contentStream.toByteArray());
			writeStream(doc, contentObj, out.toByteArray());
		}
		for (int i = 0; annotObjs != null && i < annotObjs.size(); i++) {
			PdfObject annot = (PdfObject) annotObjs.get(i);
			doc.offset[annot.getObjectNumber()] = doc.bytesWritten;
			doc.bytesWritten += doc.writer.writeIndirectObject(annot);
		}
		PdfFormField.writeFields(doc, formFields);
	}

	public Object clone() {
		try {
			PdfFormContext c = (PdfFormContext) super.clone();
			// The copy has its own dictionary and drawn bytes, and no parent or form fields. Its
			// maps and lists are new, but the fonts, images, graphics states and deferred texts in
			// them are shared.
			c.dict = (PdfDict) dict.clone();
			c.parent = null;
			c.formFields = null;
			c.pen = pen == null ? null : (PdfPen) pen.clone();
			c.brush = brush == null ? null : (PdfBrush) brush.clone();
			c.textFormatter = (PdfTextFormatter) textFormatter.clone();
			c.contentStream = copy(contentStream);
			c.underlayStream = copy(underlayStream);
			c.fontDict = fontDict == null ? null : new HashMap(fontDict);
			c.xObjDict = xObjDict == null ? null : new HashMap(xObjDict);
			c.extGStateDict = extGStateDict == null ? null : new HashMap(extGStateDict);
			c.rContentList = rContentList == null ? null : new ArrayList(rContentList);
			c.rAnnotList = rAnnotList == null ? null : new ArrayList(rAnnotList);
			c.importedAnnotList = importedAnnotList == null ? null : new ArrayList(importedAnnotList);
			c.deferredTexts = deferredTexts == null ? null : new ArrayList(deferredTexts);
			return c;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class is Cloneable.
			throw new InternalError(e.getMessage());
		}
	}

	private static PdfByteOutputStream copy(PdfByteOutputStream s) {
		if (s == null)
			return null;
		PdfByteOutputStream c = new PdfByteOutputStream();
		c.write(s.toByteArray(), 0, s.size());
		return c;
	}
}
