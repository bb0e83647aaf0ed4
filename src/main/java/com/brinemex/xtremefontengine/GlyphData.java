/*
 * Carries one glyph's parsed data: its name, id and file offset, bounding box, composite flag,
 * contour end indices with per-point flags, on-curve markers, coordinate and point-type arrays,
 * and a built GeneralPath. Every setter stores the reference passed in, so the caller and this
 * object share the same arrays.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class GlyphData {

	int numContours;
	/**
	 * Nothing here ties the length of this array to numContours, which is set on its own.
	 */
	int[] contourEnds;
	int[] flags;

	GeneralPath path;

	boolean onCurveFlags[];

	float[] xCoords;
	float[] yCoords;
	int pointTypes[];

	String name;
	int id;
	/**
	 * Held as a long, so offsets beyond the signed int range fit.
	 */
	long offset;
	/**
	 * The bounding box, id and composite flag have setters but no getters, so the rest of the
	 * package reads them as fields.
	 */
	short xMin;
	short yMin;
	short xMax;
	short yMax;
	boolean composite;

	void setName(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	void setId(int id) {
		this.id = id;
	}

	void setOffset(long offset) {
		this.offset = offset;
	}

	long getOffset() {
		return offset;
	}

	void setxMin(short xMin) {
		this.xMin = xMin;
	}

	void setyMin(short yMin) {
		this.yMin = yMin;
	}

	void setxMax(short xMax) {
		this.xMax = xMax;
	}

	void setyMax(short yMax) {
		this.yMax = yMax;
	}

	void setComposite(boolean composite) {
		this.composite = composite;
	}

	void setContourEnds(int[] contourEnds) {
		this.contourEnds = contourEnds;
	}

	int[] getContourEnds() {
		return contourEnds;
	}

	void setFlags(int[] flags) {
		this.flags = flags;
	}

	int[] getFlags() {
		return flags;
	}

	void setOnCurveFlags(boolean onCurveFlags[]) {
		this.onCurveFlags = onCurveFlags;
	}

	boolean[] getOnCurveFlags() {
		return onCurveFlags;
	}

	void setNumContours(int numContours) {
		this.numContours = numContours;
	}

	int getNumContours() {
		return numContours;
	}

	void setPath(GeneralPath path) {
		this.path = path;
	}

	GeneralPath getPath() {
		return path;
	}

	void setXCoords(float[] xCoords) {
		this.xCoords = xCoords;
	}

	float[] getXCoords() {
		return xCoords;
	}

	void setYCoords(float[] yCoords) {
		this.yCoords = yCoords;
	}

	float[] getYCoords() {
		return yCoords;
	}

	void setPointTypes(int[] pointTypes) {
		this.pointTypes = pointTypes;
	}

	int[] getPointTypes() {
		return pointTypes;
	}

}
