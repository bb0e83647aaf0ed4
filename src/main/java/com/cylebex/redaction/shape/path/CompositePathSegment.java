package com.cylebex.redaction.shape.path;

import com.brinemex.pdfone.PdfPage;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Represents a path segment consisting of zero or more segments.
 *
 */

public final class CompositePathSegment extends PathSegment {

	private PathSegment[] segments;

	/**
	 * Constructor
	 * @param segments the segments of the composite path
	 */
	public CompositePathSegment(PathSegment[] segments) {

		// No points of its own; its end point is that of its last child.
		super(null);

		this.segments = segments;
	}

	/* (non-Javadoc)
	 * @see com.cylebex.redaction.shape.path.PathSegment#getEndPoint()
	 */
	public Point2D.Float getEndPoint() {

		if (segments == null || segments.length == 0) {
			return null;
		}

		return segments[segments.length - 1].getEndPoint();
	}

	/* (non-Javadoc)
	 * @see com.cylebex.redaction.shape.path.PathSegment#transform(float, float, float, float)
	 */
	public final void transform(float preX, float preY, float postX, float postY) {

		// The array must not be null here, unlike in toString.
		for (PathSegment seg : segments) {

			seg.transform(preX, preY, postX, postY);
		}
	}

	/* (non-Javadoc)
	 * @see com.cylebex.redaction.shape.path.PathSegment#draw(com.brinemex.pdfone.PdfPage, java.awt.geom.Point2D.Float)
	 */
	public final void draw(PdfPage page, Point2D.Float startPoint) throws IOException {

		for (PathSegment seg : segments) {

			seg.draw(page, startPoint);

			// Each child starts where the previous child ended.
			startPoint = seg.getEndPoint();
		}
	}

	/* (non-Javadoc)
	 * @see com.cylebex.redaction.shape.path.PathSegment#toString()
	 */
	public final String toString() {

		if (segments == null) {
			return "null";
		}

		int iMax = segments.length - 1;
		if (iMax == -1) {
			return "";
		}
	
		StringBuilder b = new StringBuilder();

		for (int i = 0;; i++) {
			
			// Children are joined with no separator.
			b.append(segments[i]);

			if (i == iMax) {
				return b.toString();
			}
		}
	}
}
