/*
 * Mutable record of one glyph's ID, character code and outline; the accessors assign or return the
 * fields directly, so the path object passed in is kept rather than a copy.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class GlyphOutlineData {
	int glyphId;
	int charCode;
	GeneralPath path;

	void setPath(GeneralPath p) {
		this.path = p;
	}

	GeneralPath getPath() {
		return this.path;
	}

	void setCharCode(int charCode) {
		this.charCode = charCode;
	}

	int getCharCode() {
		return this.charCode;
	}

	void setGlyphId(int id) {
		this.glyphId = id;
	}

	int getGlyphId() {
		return this.glyphId;
	}

}
