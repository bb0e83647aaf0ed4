package com.brinemex.pdfone;

/**
 * How a PdfViewer places its pages: the number of columns of the custom column layout, gaps
 * between the pages, the first page alone when pages are shown side by side, and borders
 * around the pages when there are no gaps.
 */
public class PdfViewerPageDisplaySettings {

	/**
	 * Defaults: three columns in the custom layout, gaps shown, first page not alone, and borders
	 * drawn once gaps are off.
	 */
	private int pageColumnsCustomCount = 3;
	private boolean showGapsBetweenPages = true;
	private boolean showCoverPageDuringSideBySide;
	private boolean showPageBordersWhenNoPageGaps = true;

	public int getPageColumnsCustomCount() {
		return pageColumnsCustomCount;
	}

	public boolean isShowGapsBetweenPages() {
		return showGapsBetweenPages;
	}

	public boolean isShowCoverPageDuringSideBySide() {
		return showCoverPageDuringSideBySide;
	}

	public boolean isShowPageBordersWhenNoPageGaps() {
		return showPageBordersWhenNoPageGaps;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String K(String s) {
		return s;
	}
}
