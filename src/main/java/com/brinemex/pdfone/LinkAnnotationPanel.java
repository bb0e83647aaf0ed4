/*
 * Lays an opaque, white, hand-cursor Swing panel over one link annotation on a page view and
 * carries out the link's actions when it is clicked. The constructor keeps the annotation's
 * unscaled rectangle and action list, then places the panel through resetBounds, which scales the
 * rectangle by the zoom and turns it for the page rotation. A click runs every action in list
 * order: named actions move to the first, last, next or previous page, go-to actions move to a
 * destination positioned by its type, and URI actions open a browser. Page moves are bracketed by
 * history entries, the second one deferred to the event thread.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class LinkAnnotationPanel extends JPanel implements MouseListener {

	private static final long serialVersion = 1L;

	private PageView pageView;
	private Rectangle2D annotRect;
	private PdfViewer viewer;
	/**
	 * PdfAction items taken from the annotation; mouseClicked casts each one and runs them in this
	 * order.
	 */
	List actions = null;

	
	public LinkAnnotationPanel(PdfViewer viewer, PageView pageView,
			PdfLinkAnnot annot) {
		setLayout(null);
		setOpaque(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setBackground(Color.white);

		this.viewer = viewer;
		this.pageView = pageView;
		addMouseListener(this);

		// Kept in unscaled page units; resetBounds scales a fresh copy on every call, so repeated
		// zoom changes never compound.
		annotRect = annot.getRect().getRectangle2D();

		actions = annot.getAllActions();
		resetBounds(this.pageView.getZoom(), this.pageView.getRotation(),
				this.pageView.getSize());
	}

	/**
	 * Scales the annotation rectangle, rotates it and truncates to whole pixels. Example:
	 * rectangle (100, 200, 50, 20) at zoom 1.5 becomes (150, 300, 75, 30), and at rotation 0 those
	 * are the bounds as given.
	 */
	public void resetBounds(double zoomFacter, int rotationAngle,
			Dimension newPageDimension) {
		Rectangle2D rect = new Rectangle2D.Double(annotRect.getX()
				* zoomFacter, annotRect.getY() * zoomFacter, annotRect
				.getWidth()
				* zoomFacter, annotRect.getHeight() * zoomFacter);
		rotateRect(rect, rotationAngle, newPageDimension);
		int lx = (int) rect.getX();
		int ly = (int) rect.getY();
		int w = (int) rect.getWidth();
		int h = (int) rect.getHeight();
		this.setBounds(lx, ly, w, h);
	}

	/**
	 * Rewrites the given rectangle in place; only 90, 180 and 270 change it, and every other
	 * angle, including 0, leaves it as it is. Each case rotates the rectangle's origin about a
	 * pivot, reads the moved point from the transform's translation, then shifts to the corner
	 * that becomes top-left and, for 90 and 270, swaps width and height.
	 */
	private void rotateRect(Rectangle2D annotationRect, int rotation,
			Dimension pageSize) {

		AffineTransform affineTransform = null;
		switch (rotation) {
		case 90:
			// Rotating about (W/2, W/2) sends origin (x, y) to (W - y, x); with W = 600 and
			// rectangle (150, 300, 75, 30) that is (300, 150), and subtracting the height gives
			// (270, 150, 30, 75).
			affineTransform = AffineTransform.getRotateInstance(
					Math.toRadians(90), pageSize.getWidth() / 2,
					pageSize.getWidth() / 2);
			affineTransform.translate(annotationRect.getX(), annotationRect
					.getY());
			annotationRect.setRect(affineTransform.getTranslateX()
					- annotationRect.getHeight(), affineTransform
					.getTranslateY(), annotationRect.getHeight(), annotationRect
					.getWidth());
			break;

		case 180:
			// About the page centre, (x, y) goes to (W - x, H - y); with W = 600 and H = 800 the
			// rectangle (150, 300, 75, 30) becomes (375, 470, 75, 30).
			affineTransform = AffineTransform.getRotateInstance(Math
					.toRadians(180), pageSize.getWidth() / 2, pageSize
					.getHeight() / 2);
			affineTransform.translate(annotationRect.getX(), annotationRect
					.getY());
			annotationRect.setRect(affineTransform.getTranslateX()
					- annotationRect.getWidth(), affineTransform
					.getTranslateY()
					- annotationRect.getHeight(), annotationRect.getWidth(),
					annotationRect.getHeight());
			break;

		case 270:
			// Rotating about (H/2, H/2) sends (x, y) to (y, H - x); the width is then taken from y
			// and the sides swap.
			affineTransform = AffineTransform.getRotateInstance(Math
					.toRadians(270), pageSize.getHeight() / 2, pageSize
					.getHeight() / 2);
			affineTransform.translate(annotationRect.getX(), annotationRect
					.getY());
			annotationRect.setRect(affineTransform.getTranslateX(),
					affineTransform.getTranslateY() - annotationRect.getWidth(),
					annotationRect.getHeight(), annotationRect.getWidth());

			break;

		default:
			break;
		}
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	/* Follow links to corresponding destinations */
	public void mouseClicked(MouseEvent e) {
		// An exception from any action stops the remaining ones and is passed to the viewer's
		// render error handler.
		try {

			PdfAction action = null;
			for (int i = 0; i < actions.size(); i++) {
				action = (PdfAction) actions.get(i);
				switch (action.getActionType()) {
				// named action
				case 13:
					PdfNamedAction namedAction = (PdfNamedAction) action;
					// History is recorded with false before the jump and with true afterwards
					// through invokeLater, so the second entry is made only after this handler has
					// returned and earlier queued events have run.
					viewer.addCurrentViewToHistoryManager(false);
					switch (namedAction.getNamedAction()) {
					// Codes 7, 8, 5 and 6 go to the first, last, next and previous page; any other
					// code only adds the two history entries.
					case 7:
						viewer.firstPage();
						break;

					case 8:
						viewer.lastPage();
						break;

					case 5:
						viewer.nextPage();
						break;

					case 6:
						viewer.previousPage();
						break;

					default:
						break;

					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getViewer(LinkAnnotationPanel.this)
									.addCurrentViewToHistoryManager(true);
						}
					});
					break;

				// go-to action
				case 1:
					PdfGotoAction gotoAction = (PdfGotoAction) action;
					int pageNo = gotoAction.getPageNo();
					viewer.addCurrentViewToHistoryManager(false);

					Point point = null;

					switch (gotoAction.getDestinationType()) {
					// explicit position and zoom
					case 7:
						// A zoom of zero or less keeps the viewer's current zoom; left and top are
						// truncated to int.
						double zoom = gotoAction.getZoom();
						if (zoom <= 0)
							zoom = viewer.getZoom();
						point = new Point((int) gotoAction.getLeft(),
								(int) gotoAction.getTop());
						viewer.setCurrentPage(pageNo, point, zoom);
						break;

					case 4:
						viewer.setCurrentPage(pageNo, 4);
						break;

					case 5:
						viewer.setCurrentPage(pageNo, 5);
						break;

					case 0:
						// Types 0 and 1 carry their position as the point's y and types 2 and 3 as
						// its x; types 4 and 5 need only the page, type 6 a rectangle, and any
						// other type goes to the page alone.
						point = new Point(0, (int) gotoAction.getPos());
						viewer.setCurrentPage(pageNo, 0,
								point);
						break;

					case 1:
						point = new Point(0, (int) gotoAction.getPos());
						viewer.setCurrentPage(pageNo, 1,
								point);
						break;

					case 2:
						point = new Point((int) gotoAction.getPos(), 0);
						viewer.setCurrentPage(pageNo,
								2, point);
						break;

					case 3:
						point = new Point((int) gotoAction.getPos(), 0);
						viewer.setCurrentPage(pageNo,
								3, point);
						break;

					case 6:
						viewer.setCurrentPage(pageNo, gotoAction.getRect()
								.getRectangle2D());
						break;

					default:
						viewer.setCurrentPage(pageNo);
						break;

					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getViewer(LinkAnnotationPanel.this)
									.addCurrentViewToHistoryManager(true);
						}
					});
					// Only go-to actions notify the change handler, and they do so before the
					// deferred history entry runs, reporting the page, zoom and layout the viewer
					// holds right after the jump.
					if (viewer.getViewerChangeHandler() != null) {
						PdfViewerChangeHandler viewerChangeHandler = viewer
								.getViewerChangeHandler();
						viewerChangeHandler.onPageChange(viewer, viewer
								.getCurrentPage());
						viewerChangeHandler.onZoomChange(viewer, viewer
								.getZoom());
						viewerChangeHandler.onPageViewChange(viewer, viewer
								.getPageView());
						viewerChangeHandler.onChange(viewer, viewer
								.getCurrentPage(), viewer.getZoom(), viewer
								.getRotationAngle(), viewer.getPageView(),
								viewer.getPageLayout(), viewer
										.getPageColumnsCustomCount(), viewer
										.isShowGapsBetweenPages(), viewer
										.isShowCoverPageDuringSideBySide(),
								viewer.isShowPageBordersWhenNoPageGaps());
					}
					break;

				// URI action
				case 3:
					PdfURIAction uriAction = (PdfURIAction) action;
					BrowserLauncher.openURL(uriAction.getUri());
					break;

				default:
					break;
				}
			}
		} catch (Exception ex) {
			viewer.sendErrorToRenderErrorHandler(ex);
		}

	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Gives the deferred Runnables access to this panel's viewer.
	 */
	static PdfViewer getViewer(LinkAnnotationPanel panel) {
		return panel.viewer;
	}

}
