package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class GlyphData {

	int numContours;
	int[] contourEnds;
	int[] flags;

	GeneralPath path;

	boolean onCurveFlags[];

	float[] xCoords;
	float[] yCoords;
	int pointTypes[];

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
