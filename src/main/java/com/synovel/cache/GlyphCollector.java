/*
 * Turns PDFBox text positions into a list of per-character boxes, each holding its left x, width,
 * top, height, the space width and its text. collectGlyphs walks a position's characters,
 * advancing x by each width, and createGlyph appends each box and sizes it vertically from the
 * font descriptor's metrics. appendText and toString then work on the shared glyphs list.
 */
package com.synovel.cache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.cylebex.log.Logger;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.util.TextPosition;

public final class GlyphCollector {

	public List glyphs = new ArrayList();

	public final void addGlyph(PageBox glyph) {
		glyphs.add(glyph);
	}

	public final PageBox getLastGlyph() {

		if (glyphs.isEmpty()) {
			return null;
		}
		return new PageBox((PageBox) glyphs.get(glyphs.size() - 1));
	}

	final void appendText(String s) {

		PageBox glyph;
		if ((glyph = getLastGlyph()) == null) {
			return;
		}
		// Starts the new box at the end of the last one, with a space-wide width; e.g. x1 10, x2
		// 6, scale 3 gives x1 16, x2 3. It is added as a new entry.
		glyph.x1 += glyph.x2;
		glyph.x2 = glyph.scale;
		glyph.unit = s;
		this.addGlyph(glyph);
	}

	public final void collectGlyphs(TextPosition pp) {

		float x = pp.getXDirAdj();

		// With one width per character each gets its own width; a single width over several
		// characters is shared out; any other mix adds no boxes.
		if (pp.getIndividualWidths().length == pp.getCharacter().length()) {

			for (int i = 0; i < pp.getCharacter().length(); i++) {
				PageBox glyph = createGlyph(pp, x, i, pp.getCharacter()
						.charAt(i));
				x += glyph.x2;
			}

		} else if (pp.getIndividualWidths().length == 1
				&& pp.getCharacter().length() > 1) {

			for (int i = 0; i < pp.getCharacter().length(); i++) {
				PageBox glyph = createGlyph(pp, x, 0, pp.getCharacter()
						.charAt(i));
				x += glyph.x2;
			}
		}

	}

	private PageBox createGlyph(TextPosition pp, float x, int i, char c) {

		PageBox glyph;
		glyph = new PageBox();

		PDFontDescriptor fd = pp.getFont().getFontDescriptor();

		// Without a descriptor, a Type 0 font's descendant font is reached through reflection to
		// borrow its descriptor.
		if (fd == null) {
			PDFont font = pp.getFont();
			if (font instanceof PDType0Font) {
				PDType0Font t0font = (PDType0Font) font;

				try {
					Method method = t0font.getClass().getDeclaredMethod(
							"getDescendantFont");
					method.setAccessible(true);
					PDFont pdFont = (PDFont) method.invoke(t0font);
					fd = pdFont.getFontDescriptor();

				} catch (NoSuchMethodException e) {
					Logger.logWarnException("", e);
				} catch (InvocationTargetException e) {
					Logger.logWarnException("", e);
				} catch (IllegalAccessException e) {
					Logger.logWarnException("", e);
				}

			}
		}
		float fsize = pp.getTextPos().getYScale();

		// Descriptor metrics are in thousandths of text space, scaled by the font's y scale; e.g.
		// ascent 800 at size 12 gives 9.6.
		float ascent = Math.abs((fd.getAscent() / 1000f) * fsize);
		float maxY = Math.abs((fd.getFontBoundingBox().getUpperRightY() / 1000)
				* fsize);
		float descent = Math
				.abs((fd.getDescent() / 1000f) * fsize);
		float capHeight = Math.abs((fd.getCapHeight() / 1000f) * fsize);

		if (capHeight == 0) {
			capHeight = pp.getHeight();
		}

		// The box top sits halfway between the bounding-box top and the tallest height measure
		// above the baseline y.
		float height = Math.max(Math.max(capHeight, pp.getHeight()), ascent);
		float total = (maxY + height) / 2f;
		float topDown = pp.getY() - total;

		// In the single-width branch the width is divided by the character count, so each
		// character gets an equal share, e.g. width 12 over "fi" gives 6 each.
		glyph.x2 = pp.getIndividualWidths().length == 1 ? pp.getIndividualWidths()[i]
				/ pp.getCharacter().length() : pp.getIndividualWidths()[i];
		glyph.y2 = total + descent;

		glyph.x1 = x;
		glyph.y1 = topDown;

		glyph.scale = pp.getWidthOfSpace();
		glyph.unit = c + "";
		addGlyph(glyph);

		// shrink the previous glyph's width to the gap when it is closer than two spaces
		if (glyphs.size() > 1) {
			PageBox last = (PageBox) glyphs.get(glyphs.size() - 2);
			float inc = glyph.x1 - last.x1;
			if (inc < (glyph.scale * 2)) {
				// E.g. previous x1 10, new x1 14, space 3: the gap 4 is under 6, so the previous
				// width becomes 4.
				last.x2 = inc;
			}
		}
		return glyph;
	}

	@Override
	public final String toString() {

		StringBuilder sb = new StringBuilder();
		Iterator it = glyphs.iterator();

		while (it.hasNext()) {
			PageBox g = (PageBox) it.next();
			// Joins every box's text in list order, including text added by appendText.
			sb.append(g.unit);
		}

		return sb.toString();
	}
}
