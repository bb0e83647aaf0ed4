package com.brinemex.pdfone;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The text of a page as the text search keeps it after it was extracted once
 * (PageTextExtractor): <code>G</code> the page number, <code>b</code> the
 * lines (TextChunk) by their y, <code>l</code> the y of each line in order,
 * <code>g</code> the text of the page and <code>h</code> the same in lower
 * case, <code>D</code> and <code>J</code> where each line starts in the
 * text and how long it is there.
 */
class PdfPageTextCache {

	int G;
	TreeMap b;
	List l;
	StringBuffer g;
	StringBuffer h;
	int[] D;
	int[] J;

	/* the search element for a match that lies on this page from the offset on */
	PdfSearchElement g(PdfSearchItem si, int start, String subString) {
		// The whole match counts as the page's text from the offset on.
		return g(si, start, subString, subString);
	}

	/**
	 * The search element for the part of a match (<code>subString</code>)
	 * that is on this page: <code>text</code> is the text of the page from
	 * the offset on, which the match may go beyond.
	 */
	PdfSearchElement g(PdfSearchItem si, int start, String text, String subString) {
		// The match is cut at the end of the page's text. For example, start 10, text 4 long and
		// subString 6 long give end 14.
		int end = start + Math.min(text.length(), subString.length());
		int first = -1;
		StringBuffer line = new StringBuffer();
		ArrayList rects = new ArrayList();
		for (int i = 0; i < D.length; i++) {
			int lineStart = D[i], lineEnd = D[i] + J[i];
			// Bounds are half-open. A line is skipped when it ends at or before start, or begins
			// at or after end.
			if (lineEnd <= start || lineStart >= end)
				continue;
			TextChunk chunk = (TextChunk) b.get(l.get(i));
			if (first == -1)
				first = i;
			line.append(chunk.text);
			// Offsets are relative to the line. For example, a line at 20 of length 8 and a match
			// from 24 to 30 ask for 4 to 8.
			rects.add(chunk.getBoundingRectForMatchString(Math.max(start, lineStart) - lineStart,
					Math.min(end, lineEnd) - lineStart));
		}
		// When no line overlaps the match, the result is null rather than an empty element.
		if (first == -1)
			return null;
		// The offset is taken within the first overlapping line.
		PdfSearchElement pse = new PdfSearchElement(si, subString, line.toString(), start - D[first]);
		pse.boundingRects = rects;
		pse.pageIndex = G;
		/* the colours of the text are not kept once the page is cached */
		pse.colors = new ArrayList();
		return pse;
	}

	public static String g(String s) {
		return s;
	}
}
