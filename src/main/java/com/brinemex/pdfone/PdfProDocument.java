package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * PdfStdDocument with the members of the professional edition: XFA detection, form field
 * appearance settings and the saving of pages as images.
 */
public class PdfProDocument extends PdfStdDocument {

	private static final long serialVersionUID = 1L;

	/* text caches of the pages, by page number */
	Hashtable K = new Hashtable();
	/* content streams changed while the document is rendered */
	ArrayList modifiedStreams;
	volatile boolean abortRendering;
	ResourceCache renderResources;
	PdfSignature signature;

	private PdfRenderingOptions renderingOptions;
	private PdfRenderErrorHandler renderErrorHandler;

	private boolean overrideFieldAppearanceStreams;
	private PdfSaveAsImageHandler saveAsImageHandler;

	public PdfProDocument(PdfWriter writer) throws PdfException {
		super(writer);
	}

	public PdfProDocument(PdfReader reader) throws IOException, PdfException {
		super(reader);
	}

	public PdfProDocument() {
		super();
	}

	/**
	 * Returns whether the document's form is an XFA form.
	 */
	public synchronized boolean isXFA() throws IOException, PdfException {
		if (catalog == null)
			return false;
		PdfObject acroForm = catalog.getDict().getValue(new PdfName("AcroForm"));
		if (reader != null)
			acroForm = reader.resolveObject(acroForm);
		return acroForm instanceof PdfDict && ((PdfDict) acroForm).getValue(new PdfName("XFA")) != null;
	}

	public boolean isOverrideFieldAppearanceStreams() {
		return overrideFieldAppearanceStreams;
	}

	public synchronized void setOverrideFieldAppearanceStreams(boolean overridden) {
		overrideFieldAppearanceStreams = overridden;
	}

	public synchronized void setSaveAsImageHandler(PdfSaveAsImageHandler handler) {
		saveAsImageHandler = handler;
	}

	public synchronized PdfRenderingOptions getRenderingOptions() {
		if (renderingOptions == null)
			renderingOptions = new PdfRenderingOptions();
		return renderingOptions;
	}

	public synchronized PdfRenderErrorHandler getRenderErrorHandler() {
		return renderErrorHandler;
	}

	public synchronized void setRenderErrorHandler(PdfRenderErrorHandler handler) {
		renderErrorHandler = handler;
	}

	/**
	 * Releases the fonts and images kept for rendering the document.
	 */
	public synchronized void disposeRenderResources() throws IOException {
		if (renderResources != null) {
			renderResources.dispose();
			renderResources = null;
		}
	}

	/*
	 * The page rendering members below wait for the rendering classes (PdfPageRenderer,
	 * PdfContentStreamRenderer and the viewer fonts), which do not compile yet.
	 */

	/**
	 * Saves the pages in the range as image files of the given type in the directory.
	 */
	public void saveAsImage(String imageType, String pageRange, String fileName, float quality,
			String directory, int resolution) throws IOException, PdfException {
		throw new PdfException("page rendering is not available");
	}

	/**
	 * Saves the pages in the range as one TIFF file.
	 */
	public void saveDocAsTiffImage(String fileName, String pageRange, int imageType, float quality,
			int resolution) throws IOException, PdfException {
		throw new PdfException("page rendering is not available");
	}

	/**
	 * Saves the pages in the range, scaled to the given size, as one TIFF file.
	 */
	public void saveDocAsTiffImage(String fileName, String pageRange, int width, int height, int imageType,
			float quality, int resolution) throws IOException, PdfException {
		throw new PdfException("page rendering is not available");
	}

	/**
	 * Renders the page on the graphics at the point, scaled by the factor.
	 */
	public void renderOnGraphics(int pageNo, Graphics2D graphics, Point2D.Double point, double scale)
			throws IOException, PdfException {
		throw new PdfException("page rendering is not available");
	}
}
