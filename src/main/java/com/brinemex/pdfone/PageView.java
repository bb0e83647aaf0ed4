package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows one page of the document of a PdfViewer at the viewer's zoom, resolution and rotation.
 * The page is rendered into an image on the viewer's render thread when it is first painted at
 * a scale, and the image is kept until the scale or rotation changes or the viewer lets go of it.
 */
class PageView extends JPanel {

	private static final long serialVersionUID = 1L;

	private PdfViewer viewer;
	private int pageNum;
	/* size of the page in points, turned by the page's own rotation */
	private double pageWidth = 612, pageHeight = 792;
	private BufferedImage image;
	private double imageZoom;
	private int imageRotation;
	/* a rendering of the page is waiting or running */
	private boolean rendering;

	PageView(PdfViewer viewer, int pageNum) {
		super(null);
		this.viewer = viewer;
		this.pageNum = pageNum;
		setBackground(Color.white);
		try {
			PdfPageRenderer renderer = new PdfPageRenderer(pageNum, viewer);
			pageWidth = renderer.getPageWidth();
			pageHeight = renderer.getPageHeight();
		} catch (Exception e) {
			viewer.sendErrorToRenderErrorHandler(e);
		}
	}

	int getPageNumber() {
		return pageNum;
	}

	/** Pixels per point. */
	double getZoom() {
		// getZoom() is a percentage. At 100% and 96 dpi, 1 point is 1.333 pixels, so 612 points
		// become 816 pixels.
		return viewer.getZoom() / 100 * viewer.getDpi() / 72;
	}

	int getRotation() {
		return viewer.getRotationAngle();
	}

	/** Width and height of the page in points as the viewer's rotation shows it. */
	double[] getPageSize() {
		// At 90 or 270 degrees, width and height swap.
		return getRotation() % 180 == 0 ? new double[] {pageWidth, pageHeight}
				: new double[] {pageHeight, pageWidth};
	}

	public Dimension getPreferredSize() {
		double[] size = getPageSize();
		double zoom = getZoom();
		return new Dimension((int) Math.ceil(size[0] * zoom), (int) Math.ceil(size[1] * zoom));
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (viewer.document == null)
			return;
		// The cached image is used only if it was made at the current zoom and rotation. The
		// rendering flag keeps a second render from being queued while one waits.
		if (image != null && imageZoom == getZoom() && imageRotation == getRotation()) {
			g.drawImage(image, 0, 0, null);
		} else if (!rendering) {
			rendering = true;
			viewer.renderLater(new Runnable() {
				public void run() {
					render();
				}
			});
		}
	}

	/* renders the page into an image on the viewer's render thread; the image is shown on the event dispatch thread */
	private void render() {
		// Zoom and rotation are taken at the start. If either changes meanwhile, the stored values
		// no longer match, and the next paint renders again.
		final double zoom = getZoom();
		final int rotation = getRotation();
		Dimension size = getPreferredSize();
		// Each side is at least 1, because BufferedImage rejects a zero size.
		final BufferedImage img = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		// turn the page about its top left corner and bring it back into the image
		g.translate(rotation == 90 || rotation == 180 ? size.width : 0,
				rotation == 180 || rotation == 270 ? size.height : 0);
		// At 90 degrees, a page point (x, y) lands at (width - y, x). Angles other than multiples
		// of 90 are not brought back into the image.
		g.rotate(Math.toRadians(rotation));
		try {
			new PdfPageRenderer(pageNum, viewer).renderAtPoint(g, new Point2D.Double(0, 0), zoom, zoom);
		} catch (Exception e) {
			viewer.sendErrorToRenderErrorHandler(e);
		}
		g.dispose();
		// The image fields are set on the event dispatch thread, where paintComponent reads them.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				image = img;
				imageZoom = zoom;
				imageRotation = rotation;
				rendering = false;
				repaint();
			}
		});
	}

	/** Lets go of the rendered image. */
	void releaseImage() {
		// The next paint renders the page again.
		image = null;
	}
}
