/*
 * Holds a page number, a location point and a zoom value for a viewed page.
 */
package com.brinemex.pdfone;

import java.awt.Point;

/**
 * It holds the location and page number.
 */
class PageViewport {

	private int pageNum;
	private Point location;
	protected double zoomVal;

	public PageViewport(int pageNum, Point location, double zoomVal) {
		this.pageNum = pageNum;
		this.location = location;
		this.zoomVal = zoomVal;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public Point getLocation() {
		return location;
	}

	public boolean equals(Object obj) {
		// Equality uses only pageNum and location, so two viewports that differ only in zoomVal
		// are equal; obj must be a PageViewport for the cast.
		PageViewport pv = (PageViewport) obj;
		if (this.pageNum != pv.pageNum) {
			return false;
		}
		if (!location.equals(pv.location)) {
			return false;
		}
		return true;
	}
}
