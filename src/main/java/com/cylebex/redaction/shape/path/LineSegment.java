package com.cylebex.redaction.shape.path;

import com.brinemex.pdfone.PdfPage;
import com.brinemex.pdfone.PdfPoint;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Represents a line path segment
 *
 */
public final class LineSegment extends PathSegment {

	/**
	 * Constructor
	 * @param segmentPoints the points of the line; the last one is its end point
	 */
	public LineSegment(Point2D.Float[] segmentPoints) {

		super(segmentPoints);
	}

	/**
	 * Draws a line from the start point to the end point.
	 */
	@Override
	public final void draw(PdfPage page, Point2D.Float startPoint) throws IOException {

		// Draws from the previous segment's end to the last point of this segment's array.
		page.drawLine(new PdfPoint(startPoint), new PdfPoint(getEndPoint()));
	}
}
