package com.cylebex.redaction.shape.path;

import com.brinemex.pdfone.PdfPage;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Represents path segment
 */

public abstract class PathSegment {

	/**
	 * The last point of the array, or null for a null or empty array.
	 */
	private final Point2D.Float endPoint;
	private final Point2D.Float[] segmentPoints;

	protected PathSegment(Point2D.Float[] points) {
		this.segmentPoints = points;
		if (points == null || points.length <= 0) {
			endPoint = null;
		} else {
			endPoint = points[points.length - 1];
		}
	}

	/**
	 * Transforms the segment.
	 * @param preX the horizontal scale multiplier.
	 * @param preY the vertical scale multiplier.
	 * @param postX the horizontal translation.
	 * @param postY the vertical translation.
	 */
	public void transform(float preX, float preY, float postX, float postY) {

		if (segmentPoints == null) {
			return;
		}

		for (Point2D.Float p : segmentPoints) {
			// Points are changed in place, so arrays shared with other segments move too.
			p.x = (p.x * preX) + postX;
			p.y = (p.y * preY) + postY;
		}
	}

	/**
	 * Draws the segment.
	 * @param page the target pdf page
	 * @param startPoint the start point of the segment
	 * @throws IOException if an error occurs during drawing.
	 */
	public abstract void draw(PdfPage page, Point2D.Float startPoint)
	        throws IOException;

	public Point2D.Float getEndPoint() {
		return endPoint;
	}

	public String toString() {
		return (this instanceof NoOpSegment ? "M" : "L") + formatPoint(endPoint);
	}

	/**
	 * The point must not be null. Whole numbers drop ".0", so (3.0, 2.5) prints as "3,2.5".
	 */
	protected static String formatPoint(Point2D.Float p) {

		String x = String.valueOf(p.x);
		String y = String.valueOf(p.y);

		if (x.endsWith(".0")) {
			x = x.substring(0, x.length() - 2);
		}

		if (y.endsWith(".0")) {
			y = y.substring(0, y.length() - 2);
		}

		return new StringBuilder().append(x).append(",").append(y).toString();
	}
}
