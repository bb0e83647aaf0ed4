/*
 * Rectangle given by two corner points, plus a unit and a scale. The copy constructor copies all
 * six fields. toString lists x1, y1, x2, y2 in brackets, each passed to formatDecimal with 2.
 */
package com.synovel.cache;

import com.cylebex.utils.FileStringUtils;

public final class PageBox {

	String unit;
	float x1;
	float y1;
	float x2;
	float y2;
	public float scale;

	public PageBox() {
	}

	public PageBox(PageBox pageBox) {
		this.unit = pageBox.unit;
		this.x2 = pageBox.x2;
		this.y2 = pageBox.y2;
		this.x1 = pageBox.x1;
		this.y1 = pageBox.y1;
		this.scale = pageBox.scale;
	}

	@Override
	public final String toString() {
		return "[" + FileStringUtils.formatDecimal(x1, 2) + ","
				+ FileStringUtils.formatDecimal(y1, 2) + ","
				+ FileStringUtils.formatDecimal(x2, 2) + ","
				+ FileStringUtils.formatDecimal(y2, 2) + "]";
	}
}
