/*
 * Wraps a DocumentConverter helper and delegates most calls to it. Before each save it rewrites
 * the PageRange filter entry so that page numbers counted over visible draw pages become positions
 * in the full document. applyPageRange builds a 1-based map from visible index to document page
 * and caches it in pageIndexMap. setFlag and prepareOption call it right before
 * helper.saveDocument. isVisible is the visibility test shared by that mapping and by
 * countVisiblePages.
 */
package com.cylebex.convert;

import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;

import com.cylebex.log.Connection;
import com.cylebex.utils.Context;
import com.cylebex.utils.OfficeDocumentUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Page selection helper that maps visible draw pages to document page numbers
 * before the document is saved.
 */
public final class PdfPageSelector {

	private DocumentConverter helper;

	/**
	 * Stays null for documents without draw pages, so for them the lookup is repeated on every
	 * save.
	 */
	private Map pageIndexMap = null;

	public PdfPageSelector(final DocumentConverter ch) {
		helper = ch;
	}

	public PdfPageSelector(Connection connection, final Context settings) {
		this.helper = new DocumentConverter(connection, settings);
	}

	private void applyPageRange() throws Exception {
		// visible pages (from content) to (full doc) page index map
		Map hiddenSlidesMap = null;
		Map filterData = helper.getFilterData();
		Integer propPageString = null; // single page number from the PageRange property
		String pageRange = null; // page range finally applied
		// Example: with page 1 hidden and pages 2 and 3 visible, the map becomes {1→2, 2→3}.
		if (pageIndexMap == null) {
			XComponent oDoc = OfficeDocumentUtils.toComponent(helper
					.getSourceDocument());
			XDrawPagesSupplier xDPS = OfficeDocumentUtils.toDrawPages(
					oDoc);
			// No draw-page supplier means the requested range is treated as plain document pages.
			if (xDPS == null) {
				hiddenSlidesMap = null;
			} else {
				XDrawPages xDrawPages = xDPS.getDrawPages();
				int drawPageCount = xDrawPages.getCount();
				int visibleIndex = 0;
				pageIndexMap = new HashMap();
				for (int i = 0; i < drawPageCount; i++) {
					XDrawPage pageToMove = UnoRuntime
							.queryInterface(XDrawPage.class, xDrawPages.getByIndex(i));
					if (isVisible(pageToMove)) {
						visibleIndex++;
						pageIndexMap.put(visibleIndex, i + 1);
					}
				}
				hiddenSlidesMap = pageIndexMap;
			}
		} else {
			hiddenSlidesMap = pageIndexMap;
		}
		String requestedRanges = (String) filterData.get("PageRange");
		// Without a map, an explicit page range is passed through unchanged.
		if (hiddenSlidesMap == null && requestedRanges != null) {
			// Not a drawing document: use the requested range as given
			if (helper.settings.args.hasPageRange) {
				pageRange = requestedRanges;
			} else {
				try {
					propPageString = Integer.valueOf((String) filterData
							.get("PageRange"));
				} catch (NumberFormatException e) {
				}
			}
		} else if (hiddenSlidesMap != null) {

			// Map the requested visible pages to document page numbers

			try {
				// Only a single page number parses; a value such as "2-4" leaves this null and
				// falls to the range request below.
				propPageString = Integer.valueOf((String) filterData
						.get("PageRange"));
			} catch (NumberFormatException e) {
			}

			// Needs a valid begin not after end; otherwise pageRange stays null and the original
			// entry is copied back unchanged.
			if (propPageString == null && helper.settings.args.hasPageRange) {
				if (helper.settings.args.pageBegin > 0
						&& helper.settings.args.pageBegin <= helper.settings.args.pageEnd) {
					String pageRanges = "";
					// Generate a page range that includes the visible pages
					// between firstPage and lastPage, inclusive

					int lastPageCutoff = helper.settings.args.singlePageRange ? hiddenSlidesMap
							.size() : helper.settings.args.pageEnd;
					
					// The loop stops at the cutoff or at the number of visible pages, whichever
					// comes first. Example: begin 2, end 3 and map {1→2, 2→3, 3→5} give "3,5".
					// With singlePageRange set, the range runs to the last visible page.
					for (propPageString = helper.settings.args.pageBegin; propPageString
							.intValue() <= lastPageCutoff
							&& propPageString.intValue() <= hiddenSlidesMap
									.size(); propPageString += 1) {
						Integer filteredPageNum = (Integer) hiddenSlidesMap
								.get(propPageString);
						pageRanges += filteredPageNum + ",";
					}

					// Empty when begin exceeds the visible page count, which leaves pageRange
					// null.
					if (pageRanges.length() > 0) {
						String rangesWithoutComma = pageRanges.substring(0,
								pageRanges.length() - 1);
						pageRange = rangesWithoutComma;
					}
				}
			}
		}

		// A single visible page is mapped directly. An index past the map gives the text "null",
		// which the copy loop below skips.
		if (hiddenSlidesMap != null && pageRange == null
				&& propPageString != null) {
			pageRange = hiddenSlidesMap.get(
					propPageString) + "";
		}

		// Every non-null entry is re-added through addFilterData. PageRange is replaced only when
		// a mapped value exists; otherwise its original value is kept.
		for (Iterator it = filterData.keySet().iterator(); it.hasNext();) {
			String paramName = (String) it.next();
			if ("PageRange".equals(paramName) && pageRange != null
					&& !"null".equals(pageRange)) {
				helper.addFilterData("PageRange", pageRange);
			} else if (filterData.get(paramName) != null) {
				helper.addFilterData(paramName, filterData.get(paramName));
			}
		}
	}

	public final void removeOption(String idx) {
		// Passes the value on to helper.loadDocument.
		helper.loadDocument(idx);
	}

	/**
	 * Returns the current page count of the doc.
	 * @return page count of the document
	 */
	public final int getStatus() {
		return helper.getPageCount();
	}

	public final void setOption(String name, String val) {
		helper.setProperty(name, val);
	}

	public final void execute() {
		helper.closeDocument();
	}

	/**
	 * The range is rewritten first so that the save sees the mapped PageRange.
	 */
	public final void setFlag(String pageString, boolean testRange) throws Exception {
		applyPageRange();
		helper.saveDocument(pageString, testRange);
	}

	public final void putOption(final String n, final Object v) {
		helper.addFilterData(n, v);
	}
	
	/**
	 * A page with no property set counts as visible; otherwise only a Visible value equal to
	 * Boolean.TRUE counts.
	 */
	public static boolean isVisible(final XDrawPage drawPage) throws Exception {
		XPropertySet propertySet = UnoRuntime
				.queryInterface(XPropertySet.class, drawPage);
		if (propertySet == null) {
			return true;
		}
		return Boolean.TRUE.equals(propertySet.getPropertyValue(
				"Visible"));
	}

	/**
	 * Returns a converter property.
	 * 
	 * @param prop
	 *            requested property
	 * @return property value
	 */
	public final String getOutput(final String prop) {
		return helper.getProperty(prop);
	}

	public final void enableFlag(final String hn, final boolean imageExport) {
		helper.insertText(hn, true);
	}

	public final XNameAccess getDocumentAccess() throws Exception {
		return helper.getPageStyles();
	}

	public final void setLabel(final String fi) {
		helper.targetExtension = fi;
	}

	public final void setTitle(final String type) {
		helper.targetFilterFlags = type;
	}
	
	/**
	 * Same steps as setFlag with testRange true, with optionName passed as the page string.
	 */
	public final void prepareOption(final String fontsDir, final String optionName) throws Exception {
		applyPageRange();
		helper.saveDocument(optionName, true);
	}

	public final int countVisiblePages() throws Exception {
		XComponent oDoc = OfficeDocumentUtils.toComponent(helper
				.getSourceDocument());
		XDrawPagesSupplier xDPS = OfficeDocumentUtils.toDrawPages(
				oDoc);
		// getDrawPages is called without a null check, so the document must supply draw pages.
		XDrawPages xDrawPages = xDPS.getDrawPages();
		int drawPageCount = xDrawPages.getCount();
		int visibleCount = 0;
		for (int i = 0; i < drawPageCount; i++) {
			XDrawPage pageToMove = UnoRuntime.queryInterface(
					XDrawPage.class, xDrawPages.getByIndex(i));
			if (isVisible(pageToMove)) {
				visibleCount++;
			}
		}
		return visibleCount;
	}

}
