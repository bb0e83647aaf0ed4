/*
 * Callback contract a viewer uses to report state changes: page, rotation, zoom, resolution,
 * layout, page view and back/forward history. Every method receives the viewer first, so one
 * handler can serve several viewers.
 */
package com.brinemex.pdfone;

public interface PdfViewerChangeHandler {
    void onRotationChange(PdfViewer pdfViewer, int pageNumber);
    /**
     * Fuller of the two onChange overloads, adding page size, history availability and the
     * fit-window flag to the position data.
     */
    void onChange(PdfViewer pdfViewer, int pageNumber, double zoomLevel, int pageWidth, int pageHeight, int horizontalScrollPosition, int verticalScrollPosition,
                  boolean canGoBack, boolean canGoForward, boolean isFitWindow);
    void onDpiChange(PdfViewer pdfViewer, int dpi);
    /**
     * Shorter overload carrying only page, zoom and scroll positions.
     */
    void onChange(PdfViewer pdfViewer, int pageNumber, double zoomLevel, int horizontalScrollPosition,int verticalScrollPosition);
    void onZoomChange(PdfViewer pdfViewer, double zoomLevel);
    void onPageLayoutChange(PdfViewer pdfViewer, int layoutId);
    void onPageChange(PdfViewer pdfViewer, int pageNumber);
    void onPageViewChange(PdfViewer pdfViewer, int pageViewId);
    void onViewHistoryChange(PdfViewer pdfViewer, boolean canGoBack, boolean canGoForward);
}
