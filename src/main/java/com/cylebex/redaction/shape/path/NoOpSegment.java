package com.cylebex.redaction.shape.path;

import com.brinemex.pdfone.PdfPage;

import java.awt.geom.Point2D;

/**
 * Represents a noop (no-operation) path segment. This type
 * of segment indicates that the path moves to a new position
 * but does no other processing.
 *
 */
public final class NoOpSegment extends PathSegment {

	/**
	 * Constructor
	 * @param segmentPoints the points of the segment; the last one is the position
	 */
	public NoOpSegment(Point2D.Float[] segmentPoints) {
		// The last point becomes the end point, so the next segment starts from there.
		super(segmentPoints);
	}

	/* (non-Javadoc)
	 * @see com.cylebex.redaction.shape.path.PathSegment#draw(com.brinemex.pdfone.PdfPage, java.awt.geom.Point2D.Float)
	 */
	@Override
	public final void draw(PdfPage page, Point2D.Float startPoint) {
	}
}
