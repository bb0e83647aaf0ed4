package com.cylebex.redaction.shape.path;

import com.brinemex.pdfone.PdfPage;
import com.brinemex.pdfone.PdfPoint;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Represents a Bezier path segment
 *
 */
public final class BezierSegment extends PathSegment {

	/**
	 * The array must hold at least three points: control 1, control 2 and end.
	 */
	private final Point2D.Float controlPoint1;
	private final Point2D.Float controlPoint2;
	/**
	 * Kept separately to satisfy the getEndPoint override.
	 */
	private final Point2D.Float endPoint;

	/**
	 * @param segmentPoints the first control point, the second control point
	 *                      and the end point of the segment
	 */
	public BezierSegment(Point2D.Float[] segmentPoints) {

		super(segmentPoints);
		
		// segment points are of length 3.
		this.endPoint = segmentPoints[2];
		this.controlPoint1 = segmentPoints[0];
		this.controlPoint2 = segmentPoints[1];
	}

	/**
	 * Returns the end point
	 */
	@Override
	public final Point2D.Float getEndPoint() {
		return endPoint;
	}

	/* (non-Javadoc)
	 * @see com.cylebex.redaction.shape.path.PathSegment#draw(com.brinemex.pdfone.PdfPage, java.awt.geom.Point2D.Float)
	 */
	@Override
	public final void draw(PdfPage page, Point2D.Float startPoint) throws IOException {

		// The start point comes from the previous segment, not from this segment's own points.
		page.drawBezierCurve(new PdfPoint(startPoint),
							new PdfPoint(controlPoint1),
							new PdfPoint(controlPoint2),
							new PdfPoint(endPoint), false, true);
	}

	/* (non-Javadoc)
	 * @see com.cylebex.redaction.shape.path.PathSegment#toString()
	 */
	@Override
	public final String toString() {

		return "C" + formatPoint(controlPoint1) + "," + 
			   formatPoint(controlPoint2) + "," + 
			   formatPoint(endPoint);
	}
}
