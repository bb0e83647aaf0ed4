package com.brinemex.pdfone;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing component that shows the pages of a PdfDocument.
 * <P>
 * A document is shown with loadDocument() or setDocument(). Page layouts
 * (setPageLayout): 1 single page, 2 continuous, 3 side by side, 4 continuous
 * side by side, 5 continuous in the custom number of columns of the page
 * display settings. In the single page and side by side layouts the vertical
 * scroll bar goes through the whole document, but only the current page or
 * pair of pages is seen. Page views (setPageView): 0 the zoom set with
 * setZoom() (percent, at the viewer's resolution), 1 fit width, 2 fit page.
 * </P>
 */
public class PdfViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	/* space around the pages in pixels */
	private static final int GAP = 10;

	PdfDocument document;
	/* the view of the scroll pane: the page views and the page trackers of the scroll model */
	JPanel viewPanel;
	/* the scroll pane through which the pages are seen */
	JScrollPane pageViewPanel;
	/* page views, page 1 first */
	Vector pageList = new Vector();
	int pageLayoutMode = 2;
	int currentPage;
	/* objects of rendered pages by page number, gathered by worker tasks */
	Hashtable pageObjects = new Hashtable();
	volatile boolean stopRendering;

	private PageScrollModel scrollModel;
	/* renders the page images one after another away from the event dispatch thread */
	private ExecutorService renderThread;
	private boolean documentOwned;
	private ViewerChangeHandler documentChangeHandler;
	private PdfViewerPageDisplaySettings displaySettings = new PdfViewerPageDisplaySettings();
	private double zoom = 100;
	private int dpi = 96;
	private int rotationAngle;
	private int pageView;
	private boolean showPagePreviewOnScrolling;
	private boolean showPageNumberLabelOnScrolling = true;
	private ViewHistory viewHistory = new ViewHistory();
	private PdfRenderErrorHandler renderErrorHandler;
	private PdfViewerChangeHandler viewerChangeHandler;
	private PdfViewerPageHandler viewerPageHandler;
	/* rows of pages: first page number, top of the row's band (its gap above included), height of the pages */
	private int[] rowFirstPage = new int[0];
	private int[] bandTop = new int[0];
	private int[] rowHeight = new int[0];

	public PdfViewer() {
		super(new BorderLayout());
		viewPanel = new JPanel(null);
		viewPanel.setBackground(Color.gray);
		pageViewPanel = new JScrollPane(viewPanel);
		JScrollBar bar = pageViewPanel.getVerticalScrollBar();
		bar.setUnitIncrement(16);
		pageViewPanel.getHorizontalScrollBar().setUnitIncrement(16);
		// The bar's own model is replaced so that scrolling can be held to whole rows in the
		// single page and side by side layouts.
		scrollModel = new PageScrollModel(this, bar, 0, 0, 0, 0);
		bar.setModel(scrollModel);
		pageViewPanel.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// In layouts 1 and 3 the current page is changed by adjustValue instead of here.
				if (pageLayoutMode != 1 && pageLayoutMode != 3)
					updateCurrentlyShowingPageNumber();
			}
		});
		pageViewPanel.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (document != null) {
					// The fit zoom depends on the viewport size, so it is worked out again before
					// the pages are laid out.
					applyPageView();
					layoutPages();
					showRow(rowOf(currentPage));
				}
			}
		});
		add(pageViewPanel, BorderLayout.CENTER);
	}

	public PdfDocument getDocument() {
		return document;
	}

	/** Shows the document; the viewer does not close it. */
	public void setDocument(PdfDocument newDocument) {
		// The previous document is closed first. It is closed for good only if the viewer loaded
		// it.
		closeDocument();
		document = newDocument;
		documentOwned = false;
		if (document != null) {
			documentChangeHandler = new ViewerChangeHandler(this);
			document.addPdfDocumentChangeHandler(documentChangeHandler);
		}
		currentPage = 0;
		refresh();
	}

	/** Loads and shows the document of the file; the viewer closes it with closeDocument(). */
	public void loadDocument(String path) throws IOException, PdfException {
		PdfDocument doc = new PdfDocument();
		doc.load(path);
		setDocument(doc);
		// This is set after setDocument, because setDocument sets it to false.
		documentOwned = true;
	}

	public void loadDocument(File file) throws IOException, PdfException {
		PdfDocument doc = new PdfDocument();
		doc.load(file);
		setDocument(doc);
		documentOwned = true;
	}

	/** Stops showing the document and closes it if the viewer loaded it. */
	public void closeDocument() {
		PdfDocument doc = document;
		if (doc == null)
			return;
		doc.removePdfDocumentChangeHandler(documentChangeHandler);
		// Set before the document is dropped, so tasks that are running can see it and stop.
		stopRendering = true;
		document = null;
		removePageViews();
		viewHistory.clear();
		currentPage = 0;
		viewPanel.setPreferredSize(new Dimension(0, 0));
		viewPanel.revalidate();
		viewPanel.repaint();
		try {
			// Render resources are disposed of even for documents the viewer does not own. Errors
			// go to the handler instead of to the caller.
			doc.disposeRenderResources();
			if (documentOwned)
				doc.close();
		} catch (Exception e) {
			sendErrorToRenderErrorHandler(e);
		}
	}

	/** Makes the page views anew for the pages of the document. */
	public void refresh() {
		removePageViews();
		if (document == null || !document.isLoaded()) {
			viewPanel.revalidate();
			viewPanel.repaint();
			return;
		}
		// Cleared again so that render tasks for the new pages run.
		stopRendering = false;
		int pageCount = document.getPageCount();
		for (int i = 1; i <= pageCount; i++) {
			PageView view = new PageView(this, i);
			pageList.add(view);
			viewPanel.add(view);
		}
		// A page number outside the new document becomes 1, or 0 when there are no pages.
		if (currentPage < 1 || currentPage > pageCount)
			currentPage = pageCount > 0 ? 1 : 0;
		applyPageView();
		layoutPages();
		showRow(rowOf(currentPage));
	}

	void renderLater(Runnable task) {
		// The executor is made on first use and has a single daemon thread, so it does not keep
		// the JVM running.
		if (renderThread == null)
			renderThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "PdfViewer rendering");
					thread.setDaemon(true);
					return thread;
				}
			});
		renderThread.execute(task);
	}

	private void removePageViews() {
		// shutdownNow interrupts the running task and drops the queued ones. The next renderLater
		// makes a new executor.
		if (renderThread != null)
			renderThread.shutdownNow();
		renderThread = null;
		for (int i = 0; i < pageList.size(); i++)
			viewPanel.remove((PageView) pageList.get(i));
		pageList.clear();
		pageObjects.clear();
		rowFirstPage = new int[0];
		bandTop = new int[0];
		rowHeight = new int[0];
	}

	private PageView getPageView(int pageNo) {
		return (PageView) pageList.get(pageNo - 1);
	}

	private int getColumnCount() {
		switch (pageLayoutMode) {
		case 3:
		case 4:
			return 2;
		case 5:
			// A custom count below 1 counts as one column.
			return Math.max(1, getPageColumnsCustomCount());
		default:
			return 1;
		}
	}

	private boolean isContinuous() {
		return pageLayoutMode != 1 && pageLayoutMode != 3;
	}

	/* puts the page views in rows; in the single page and side by side layouts a row fills the height of the viewport */
	void layoutPages() {
		int pageCount = pageList.size();
		int columns = getColumnCount();
		// With a cover, page 1 sits alone. For example, 5 pages in 2 columns give rows starting at
		// pages 1, 2 and 4.
		boolean cover = columns == 2 && isShowCoverPageDuringSideBySide();
		Vector firsts = new Vector();
		for (int p = 1; p <= pageCount; p += (cover && p == 1) ? 1 : columns)
			firsts.add(new Integer(p));
		int rows = firsts.size();
		rowFirstPage = new int[rows];
		bandTop = new int[rows];
		rowHeight = new int[rows];
		int[] rowWidth = new int[rows];
		int gap = isShowGapsBetweenPages() ? GAP : 0;
		Dimension extent = pageViewPanel.getViewport().getExtentSize();
		int width = 0;
		int y = 0;
		for (int r = 0; r < rows; r++) {
			rowFirstPage[r] = ((Integer) firsts.get(r)).intValue();
			int last = r + 1 < rows ? ((Integer) firsts.get(r + 1)).intValue() - 1 : pageCount;
			// Width is a gap, then each page followed by a gap. Two 600-pixel pages with gaps of
			// 10 give 1230.
			rowWidth[r] = gap;
			for (int p = rowFirstPage[r]; p <= last; p++) {
				Dimension d = getPageView(p).getPreferredSize();
				rowWidth[r] += d.width + gap;
				rowHeight[r] = Math.max(rowHeight[r], d.height);
			}
			width = Math.max(width, rowWidth[r]);
			bandTop[r] = y;
			// Outside the continuous layouts a band is at least as tall as the viewport, so only
			// one row is seen.
			y += isContinuous() ? rowHeight[r] + gap : Math.max(rowHeight[r] + gap, extent.height);
		}
		int panelWidth = Math.max(width, extent.width);
		for (int r = 0; r < rows; r++) {
			// Each row is centred. For example, a 1400-pixel panel and a 1230-pixel row put the
			// first page at 85 + 10 = 95.
			int x = (panelWidth - rowWidth[r]) / 2 + gap;
			int last = r + 1 < rows ? rowFirstPage[r + 1] - 1 : pageCount;
			for (int p = rowFirstPage[r]; p <= last; p++) {
				PageView view = getPageView(p);
				Dimension d = view.getPreferredSize();
				view.setBounds(x, bandTop[r] + gap, d.width, d.height);
				view.setBorder(gap == 0 && isShowPageBordersWhenNoPageGaps()
						? BorderFactory.createLineBorder(Color.black) : null);
				x += d.width + gap;
			}
		}
		// A gap is added below the last row, and the panel is never shorter than the viewport.
		viewPanel.setPreferredSize(new Dimension(panelWidth, Math.max(y + gap, extent.height)));
		pageViewPanel.getVerticalScrollBar().setBlockIncrement(Math.max(1, extent.height));
		viewPanel.revalidate();
		viewPanel.repaint();
	}

	private int rowOf(int pageNo) {
		// The search goes back from the last row. With no rows it returns -1, which showRow
		// ignores.
		int r = rowFirstPage.length - 1;
		while (r > 0 && rowFirstPage[r] > pageNo)
			r--;
		return r;
	}

	private int rowAt(int value) {
		int r = bandTop.length - 1;
		while (r > 0 && bandTop[r] > value)
			r--;
		return r;
	}

	/* moves the view without the scroll model snapping it to a row */
	private void scrollTo(int x, int y) {
		JViewport viewport = pageViewPanel.getViewport();
		Dimension view = viewPanel.getPreferredSize();
		Dimension extent = viewport.getExtentSize();
		// The position is clamped so the view never scrolls past the panel.
		x = Math.max(0, Math.min(x, view.width - extent.width));
		y = Math.max(0, Math.min(y, view.height - extent.height));
		// The flag is restored in finally, even if moving the view throws.
		scrollModel.setCanDoValueChange(false);
		try {
			viewport.setViewPosition(new Point(x, y));
		} finally {
			scrollModel.setCanDoValueChange(true);
		}
	}

	private void showRow(int r) {
		if (r < 0 || r >= bandTop.length)
			return;
		scrollTo(pageViewPanel.getViewport().getViewPosition().x, bandTop[r]);
	}

	/** Returns the number of the first page of the row seen at the vertical scroll value. */
	int getCurrentlyShowingPageNumber(int value) {
		if (rowFirstPage.length == 0)
			return 0;
		return rowFirstPage[rowAt(value)];
	}

	/** Makes the page of the row at the top of the viewport, or the last page at the end, the current page. */
	void updateCurrentlyShowingPageNumber() {
		if (rowFirstPage.length == 0)
			return;
		JViewport viewport = pageViewPanel.getViewport();
		int y = viewport.getViewPosition().y;
		// At the bottom of a scrolled view the last row becomes current even when its top has not
		// reached the top of the viewport.
		int r = y + viewport.getExtentSize().height >= viewPanel.getPreferredSize().height
				&& y > 0 ? rowFirstPage.length - 1 : rowAt(y);
		// Scrolling within the same row keeps the current page, even if it is not the row's first
		// page.
		if (r != rowOf(currentPage))
			changeCurrentPage(rowFirstPage[r]);
	}

	private void changeCurrentPage(int pageNo) {
		if (pageNo == currentPage)
			return;
		currentPage = pageNo;
		releaseHiddenPageImages();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onPageChange(this, currentPage);
	}

	/* keeps the rendered images only of the pages that are seen */
	private void releaseHiddenPageImages() {
		for (int i = 0; i < pageList.size(); i++) {
			PageView view = (PageView) pageList.get(i);
			if (view.getVisibleRect().isEmpty())
				view.releaseImage();
		}
	}

	/* a small scroll in the single page and side by side layouts: within the current row, else to the next or previous row */
	private void adjustValue(int value) {
		if (rowFirstPage.length == 0)
			return;
		int r = rowOf(currentPage);
		int extent = pageViewPanel.getViewport().getExtentSize().height;
		int gap = isShowGapsBetweenPages() ? GAP : 0;
		int top = bandTop[r];
		// End is the last value at which the row's bottom gap is still seen. For example, top 0,
		// height 1000, gap 10 and viewport 600 give 420. A short row gives its top.
		int end = Math.max(top, bandTop[r] + rowHeight[r] + 2 * gap - extent);
		int newValue = value;
		if (value < top) {
			if (r > 0) {
				r--;
				// Going back shows the bottom of the previous row.
				newValue = Math.max(bandTop[r], bandTop[r] + rowHeight[r] + 2 * gap - extent);
			} else {
				newValue = top;
			}
		} else if (value > end) {
			if (r + 1 < rowFirstPage.length) {
				r++;
				newValue = bandTop[r];
			} else {
				newValue = end;
			}
		}
		if (newValue != value)
			pageViewPanel.getVerticalScrollBar().setValue(newValue);
		changeCurrentPage(rowFirstPage[r]);
	}

	/* a jump in the single page and side by side layouts: to the top of the page's row */
	private void adjustValue(int value, int pageNo) {
		if (rowFirstPage.length == 0)
			return;
		int r = rowOf(pageNo);
		// A jump always goes to the top of the page's row.
		pageViewPanel.getVerticalScrollBar().setValue(bandTop[r]);
		changeCurrentPage(rowFirstPage[r]);
	}

	void adjustValForSingleLayout(int value) {
		adjustValue(value);
	}

	void adjustValForSingleLayout(int value, int pageNo) {
		adjustValue(value, pageNo);
	}

	void adjustValForSBSNonConLayout(int value) {
		adjustValue(value);
	}

	void adjustValForSBSNonConLayout(int value, int pageNo) {
		adjustValue(value, pageNo);
	}

	/* sets the zoom that the page view asks for */
	private void applyPageView() {
		if (pageView == 1 || pageView == 2) {
			// A fit of 0 means there are no pages or no viewport size yet, so the zoom is kept.
			double fit = getFitZoom(pageView == 2);
			if (fit > 0)
				zoom = fit;
		}
	}

	/* zoom at which the row of the current page fills the width, or the whole viewport */
	private double getFitZoom(boolean wholePage) {
		if (pageList.isEmpty())
			return 0;
		Dimension extent = pageViewPanel.getViewport().getExtentSize();
		if (extent.width <= 0 || extent.height <= 0)
			return 0;
		int gap = isShowGapsBetweenPages() ? GAP : 0;
		int columns = getColumnCount();
		// This is the row's first page by plain division. With 2 columns, page 4 gives 3 and page
		// 5 gives 5.
		int first = (currentPage - 1) / columns * columns + 1;
		double rowWidth = 0, rowHeight = 0;
		for (int p = first; p < first + columns && p <= pageList.size(); p++) {
			double[] size = getPageView(p).getPageSize();
			rowWidth += size[0];
			rowHeight = Math.max(rowHeight, size[1]);
		}
		// There are 72 points to the inch, so at 96 dpi one point is 1.333 pixels.
		double pixelsPerPoint = dpi / 72.0;
		// For example, a 1230-pixel viewport, one column, gaps of 10 and a 612-point page give
		// 1210 / 816 * 100, about 148 percent.
		double fit = (extent.width - (columns + 1) * gap) / (rowWidth * pixelsPerPoint) * 100;
		// A whole page takes the smaller of the width fit and the height fit.
		if (wholePage)
			fit = Math.min(fit, (extent.height - 2 * gap) / (rowHeight * pixelsPerPoint) * 100);
		return fit;
	}

	/* shows the page with the point of the page, in PDF user space, at the top left of the viewport */
	private void showPagePosition(int pageNo, double left, double top) {
		if (pageNo < 1 || pageNo > pageList.size())
			return;
		PageView view = getPageView(pageNo);
		JViewport viewport = pageViewPanel.getViewport();
		int x = viewport.getViewPosition().x;
		int y = bandTop[rowOf(pageNo)];
		// Only unrotated pages honour the position. Rotated pages show the top of the row.
		if (rotationAngle == 0) {
			if (!Double.isNaN(left))
				x = view.getX() + (int) (left * view.getZoom());
			if (!Double.isNaN(top))
				y = view.getY() + (int) ((view.getPageSize()[1] - top) * view.getZoom());
		}
		scrollTo(x, y);
		changeCurrentPage(pageNo);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int pageNo) {
		showPagePosition(pageNo, Double.NaN, Double.NaN);
	}

	/** Shows the page with a fit destination without position: 4 (FitB) and 5 (Fit) fit the page. */
	public void setCurrentPage(int pageNo, int fitType) {
		// The fit is set before the page is shown, so the layout already uses it.
		if (fitType == 4 || fitType == 5)
			setPageView(2);
		setCurrentPage(pageNo);
	}

	/**
	 * Shows the page with a fit destination with a position: 0 (FitH) and 1 (FitBH) fit the
	 * width with the top at point.y, 2 (FitV) and 3 (FitBV) fit the height with the left at point.x.
	 */
	public void setCurrentPage(int pageNo, int fitType, Point point) {
		if (pageNo < 1 || pageNo > pageList.size())
			return;
		if (fitType == 0 || fitType == 1) {
			setPageView(1);
			showPagePosition(pageNo, Double.NaN, point.y);
		} else if (fitType == 2 || fitType == 3) {
			Dimension extent = pageViewPanel.getViewport().getExtentSize();
			double height = getPageView(pageNo).getPageSize()[1];
			// The zoom makes the page's height fill the viewport.
			if (extent.height > 0)
				setZoom(extent.height / (height * dpi / 72.0) * 100);
			showPagePosition(pageNo, point.x, Double.NaN);
		} else {
			setCurrentPage(pageNo, fitType);
		}
	}

	/** Shows the page at the zoom (percent) with the point of the page at the top left. */
	public void setCurrentPage(int pageNo, Point point, double zoom) {
		if (pageNo < 1 || pageNo > pageList.size())
			return;
		setZoom(zoom);
		showPagePosition(pageNo, point.x, point.y);
	}

	/** Shows the rectangle of the page, in PDF user space, as large as the viewport allows. */
	public void setCurrentPage(int pageNo, Rectangle2D rect) {
		if (pageNo < 1 || pageNo > pageList.size())
			return;
		Dimension extent = pageViewPanel.getViewport().getExtentSize();
		double pixelsPerPoint = dpi / 72.0;
		if (extent.width > 0 && extent.height > 0 && rect.getWidth() > 0 && rect.getHeight() > 0)
			setZoom(Math.min(extent.width / (rect.getWidth() * pixelsPerPoint),
					extent.height / (rect.getHeight() * pixelsPerPoint)) * 100);
		// The top left of the rectangle is (x, y + height) because PDF y grows upward.
		showPagePosition(pageNo, rect.getX(), rect.getY() + rect.getHeight());
	}

	public void firstPage() {
		setCurrentPage(1);
	}

	public void lastPage() {
		// Goes to the first page of the last row.
		if (rowFirstPage.length > 0)
			setCurrentPage(rowFirstPage[rowFirstPage.length - 1]);
	}

	public void nextPage() {
		// Moves by rows, so in side by side layouts the next page is two pages on.
		int r = rowOf(currentPage);
		if (r + 1 < rowFirstPage.length)
			setCurrentPage(rowFirstPage[r + 1]);
	}

	public void previousPage() {
		int r = rowOf(currentPage);
		if (r > 0)
			setCurrentPage(rowFirstPage[r - 1]);
	}

	/** Zoom in percent. */
	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		// Zero and negative zooms are ignored.
		if (zoom <= 0)
			return;
		this.zoom = zoom;
		// Page view 0 stops a fit view from overriding the zoom on the next resize.
		pageView = 0;
		relayout();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onZoomChange(this, zoom);
	}

	public int getPageView() {
		return pageView;
	}

	public void setPageView(int pageView) {
		this.pageView = pageView;
		applyPageView();
		relayout();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onPageViewChange(this, pageView);
	}

	public int getDpi() {
		return dpi;
	}

	public int getRotationAngle() {
		return rotationAngle;
	}

	public int getPageLayout() {
		return pageLayoutMode;
	}

	public void setPageLayout(int layout) {
		// Layouts outside 1 to 5 are ignored and nothing is reported.
		if (layout < 1 || layout > 5)
			return;
		pageLayoutMode = layout;
		applyPageView();
		relayout();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onPageLayoutChange(this, layout);
	}

	/* lays the pages out anew and keeps the current page's row in view */
	private void relayout() {
		// With no pages there are no rows to lay out or show.
		if (pageList.isEmpty())
			return;
		layoutPages();
		showRow(rowOf(currentPage));
	}

	public int getPageColumnsCustomCount() {
		return displaySettings.getPageColumnsCustomCount();
	}

	public boolean isShowGapsBetweenPages() {
		return displaySettings.isShowGapsBetweenPages();
	}

	public boolean isShowCoverPageDuringSideBySide() {
		return displaySettings.isShowCoverPageDuringSideBySide();
	}

	public boolean isShowPageBordersWhenNoPageGaps() {
		return displaySettings.isShowPageBordersWhenNoPageGaps();
	}

	public boolean isShowPagePreviewOnScrolling() {
		return showPagePreviewOnScrolling;
	}

	public boolean isShowPageNumberLabelOnScrolling() {
		return showPageNumberLabelOnScrolling;
	}

	/** Adds the view now seen to the view history; notify tells the change handler about the history. */
	public void addCurrentViewToHistoryManager(boolean notify) {
		if (document == null || currentPage < 1)
			return;
		// Records the page, the scroll position and the zoom.
		viewHistory.addView(new PageViewport(currentPage, pageViewPanel.getViewport().getViewPosition(), zoom));
		if (notify && viewerChangeHandler != null)
			viewerChangeHandler.onViewHistoryChange(this, viewHistory.hasPreviousView(), viewHistory.hasNextView());
	}

	public PdfViewerChangeHandler getViewerChangeHandler() {
		return viewerChangeHandler;
	}

	public PdfViewerPageHandler getViewerPageHandler() {
		return viewerPageHandler;
	}

	public PdfRenderErrorHandler getRenderErrorHandler() {
		return renderErrorHandler;
	}

	/** Passes the error to the render error handler, or prints it if none is set. */
	protected synchronized void sendErrorToRenderErrorHandler(Throwable error) {
		// The method is synchronized, so errors from the render thread and the event thread reach
		// the handler one at a time.
		if (renderErrorHandler != null)
			renderErrorHandler.onRenderError(this, error);
		else
			error.printStackTrace();
	}
}
