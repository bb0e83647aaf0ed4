package com.brinemex.pdfone;

import java.awt.geom.Rectangle2D;

/**
 * A region of a page whose content is redacted: its bounds, in points from the top left corner
 * of the page, and whether content that only intersects the bounds is redacted as well.
 */
class RedactRegion {

	private final Rectangle2D bounds;

	private final boolean redactOnIntersect;

	RedactRegion(Rectangle2D bounds, boolean redactOnIntersect) {
		// The rectangle is kept as given, so changing it later moves the region.
		this.bounds = bounds;
		this.redactOnIntersect = redactOnIntersect;
	}

	Rectangle2D getBounds() {
		return bounds;
	}

	boolean isRedactOnIntersect() {
		return redactOnIntersect;
	}
}
