package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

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
		// A document without a catalog has no form, so it is not XFA.
		if (catalog == null)
			return false;
		PdfObject acroForm = catalog.getDict().getValue(new PdfName("AcroForm"));
		// Without a reader, an indirect AcroForm entry stays a reference and the result is false.
		if (reader != null)
			acroForm = reader.resolveObject(acroForm);
		// Only the presence of the XFA entry is checked.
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

	/**
	 * Adds the form field to the page with the number.
	 */
	public synchronized void addFormField(PdfFormField field, int pageNo) throws IOException, PdfException {
		// The field only joins the page's list. The Fields entry is built from these lists in
		// getAcroFormMap.
		getPage(pageNo).getAllFormFields().add(field);
	}

	/**
	 * Returns the form fields of all pages that have the name; all of them for null.
	 */
	public synchronized List getAllFormFields(String name) throws IOException, PdfException {
		List fields = new ArrayList();
		for (int i = 1, n = getPageCount(); i <= n; i++) {
			List pageFields = getPage(i).getAllFormFields();
			for (int j = 0; j < pageFields.size(); j++) {
				PdfFormField f = (PdfFormField) pageFields.get(j);
				if (name == null || name.equals(f.getName()))
					fields.add(f);
			}
		}
		return fields;
	}

	/*
	 * The Fields entry of the AcroForm for the form fields added to the pages.
	 */
	protected HashMap getAcroFormMap() {
		List refs = new ArrayList();
		// A null page tree counts as no pages, which gives null.
		for (int i = 1, n = pageTree == null ? 0 : pageTree.getPageCount(); i <= n; i++) {
			List pageFields = pageTree.getPageWithoutPageRead(i).formFields;
			for (int j = 0; pageFields != null && j < pageFields.size(); j++) {
				PdfFormField f = (PdfFormField) pageFields.get(j);
				// Only top-level fields are listed, since children hang under their parents.
				// Deleted fields and those with fieldMode 2 are left out.
				if (!f.isDeleted() && f.fieldMode != 2 && f.parent == null)
					refs.add(new PdfIndirectReference(f.fieldDict.getObjectNumber(), 0));
			}
		}
		// Returns null rather than an empty Fields array when no field qualifies.
		if (refs.isEmpty())
			return null;
		HashMap map = new HashMap();
		map.put(new PdfName("Fields"), new PdfArray(refs));
		return map;
	}

	public synchronized PdfRenderingOptions getRenderingOptions() {
		// Created on first use, so callers always get an object they can change.
		if (renderingOptions == null)
			renderingOptions = new PdfRenderingOptions();
		return renderingOptions;
	}

	public synchronized PdfRenderErrorHandler getRenderErrorHandler() {
		return renderErrorHandler;
	}

	/**
	 * Tells the viewers and printers of the document (its change handlers) before it is closed.
	 */
	public void close() throws IOException, PdfException {
		if (pdfDocumentChangeHandlerList != null) {
			// The handlers are copied first, so one that removes itself in onClose does not
			// disturb the loop.
			List handlers = new ArrayList(pdfDocumentChangeHandlerList);
			for (int i = 0; i < handlers.size(); i++)
				((PdfDocumentChangeHandler) handlers.get(i)).onClose();
		}
		// The handlers are told before the document itself is closed.
		super.close();
	}

	/**
	 * Releases the fonts and images kept for rendering the document.
	 */
	public synchronized void disposeRenderResources() throws IOException {
		if (renderResources != null) {
			renderResources.dispose();
			// Cleared so that a second call does nothing.
			renderResources = null;
		}
	}

	/**
	 * Saves the pages in the range as image files of the given type in the directory, rendered
	 * at the resolution (dots per inch); a page is saved as fileName_pageNumber.imageType, which
	 * the save-as-image handler may change. The quality is the writer's compression quality.
	 */
	public void saveAsImage(String imageType, String pageRange, String fileName, float quality,
			String directory, int resolution) throws IOException, PdfException {
		Vector pages = getPages(pageRange);
		// A null page list saves nothing.
		for (int i = 0; pages != null && i < pages.size(); i++) {
			int pageNo = ((Integer) pages.get(i)).intValue();
			BufferedImage image = renderPage(pageNo, resolution, BufferedImage.TYPE_INT_RGB);
			// For example, fileName "scan" and page 3 give scan_3. The handler edits name and type
			// in place, since both are buffers.
			StringBuffer name = new StringBuffer(fileName + "_" + pageNo);
			StringBuffer type = new StringBuffer(imageType);
			if (saveAsImageHandler != null)
				saveAsImageHandler.onSaveAsImage((PdfDocument) this, pageNo, name, type);
			ImageWriter writer = imageWriter(type.toString());
			// An earlier file is deleted first, because a file image output stream writes over an
			// existing file without truncating it.
			new File(directory, name + "." + type).delete();
			ImageOutputStream out = ImageIO.createImageOutputStream(new File(directory, name + "." + type));
			try {
				writer.setOutput(out);
				writer.write(null, new IIOImage(image, null, null), writeParam(writer, null, quality));
			} finally {
				out.close();
				writer.dispose();
			}
		}
	}

	/* the page rendered at the resolution on a white image of the type */
	private BufferedImage renderPage(int pageNo, int resolution, int type) throws IOException, PdfException {
		PdfPageRenderer renderer = new PdfPageRenderer(pageNo, (PdfDocument) this);
		// PDF units are 1/72 inch. For example, 150 dpi gives a scale of about 2.083, so a page
		// 612 units wide becomes 1275 pixels; ceil keeps a fraction from being cut off.
		double scale = resolution / 72.0;
		BufferedImage image = new BufferedImage((int) Math.ceil(renderer.getPageWidth() * scale),
				(int) Math.ceil(renderer.getPageHeight() * scale), type);
		// A new image starts with all pixels zero, which is black for RGB, so it is painted white
		// first.
		Graphics2D g = whiteGraphics(image);
		renderer.renderAtResolution(g, new Point2D.Double(0, 0), 1, 1, resolution);
		g.dispose();
		return image;
	}

	private static Graphics2D whiteGraphics(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		return g;
	}

	private static ImageWriter imageWriter(String type) throws PdfException {
		// The suffix is looked up in lower case, and the first writer found is used.
		Iterator writers = ImageIO.getImageWritersBySuffix(type.toLowerCase());
		if (!writers.hasNext())
			throw new PdfException("no image writer for " + type);
		return (ImageWriter) writers.next();
	}

	private static ImageWriteParam writeParam(ImageWriter writer, String compression, float quality) {
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Formats that cannot compress ignore the compression type and quality.
		if (param.canWriteCompressed()) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			if (compression != null)
				param.setCompressionType(compression);
			else if (param.getCompressionType() == null)
				param.setCompressionType(param.getCompressionTypes()[0]);
			param.setCompressionQuality(quality);
		}
		return param;
	}

	/**
	 * Saves the pages in the range, rendered at the resolution, as one TIFF file; image type 1
	 * saves them in black and white (CCITT T.6), other types in color (LZW).
	 */
	public void saveDocAsTiffImage(String fileName, String pageRange, int imageType, float quality,
			int resolution) throws IOException, PdfException {
		// A width and height of 0 select rendering at the resolution.
		saveDocAsTiffImage(fileName, pageRange, 0, 0, imageType, quality, resolution);
	}

	/**
	 * Saves the pages in the range as one TIFF file, each page scaled to fit the width and height
	 * and centered on a white image of that size; with no width and height, pages are rendered at
	 * the resolution.
	 */
	public void saveDocAsTiffImage(String fileName, String pageRange, int width, int height, int imageType,
			float quality, int resolution) throws IOException, PdfException {
		Vector pages = getPages(pageRange);
		// Type 1 makes a one-bit image, which CCITT T.6 compression needs.
		int type = imageType == 1 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB;
		ImageWriter writer = imageWriter("tif");
		// Deleted first for the same reason as in saveAsImage.
		new File(fileName).delete();
		ImageOutputStream out = ImageIO.createImageOutputStream(new File(fileName));
		try {
			writer.setOutput(out);
			// Each page becomes one frame of a single TIFF file, and endWriteSequence must follow
			// the last page.
			writer.prepareWriteSequence(null);
			for (int i = 0; pages != null && i < pages.size(); i++) {
				int pageNo = ((Integer) pages.get(i)).intValue();
				BufferedImage image;
				// Both sizes must be positive; otherwise the page is rendered at the resolution.
				if (width > 0 && height > 0) {
					image = new BufferedImage(width, height, type);
					Graphics2D g = whiteGraphics(image);
					PdfPageRenderer renderer = new PdfPageRenderer(pageNo, (PdfDocument) this);
					// The smaller factor fits the whole page. For example, a 612 by 792 page in
					// 1000 by 1000 scales by about 1.263, leaving about 113 white pixels on each
					// side.
					double scale = Math.min((double) width / renderer.getPageWidth(), (double) height / renderer.getPageHeight());
					renderer.renderAtPoint(g, new Point2D.Double((width - renderer.getPageWidth() * scale) / 2,
							(height - renderer.getPageHeight() * scale) / 2), scale, scale);
					g.dispose();
				} else
					image = renderPage(pageNo, resolution, type);
				writer.writeToSequence(new IIOImage(image, null, null),
						writeParam(writer, imageType == 1 ? "CCITT T.6" : "LZW", quality));
			}
			writer.endWriteSequence();
		} finally {
			out.close();
			writer.dispose();
		}
	}

	/**
	 * Renders the page on the graphics at the point, scaled by the factor.
	 */
	public void renderOnGraphics(int pageNo, Graphics2D graphics, Point2D.Double point, double scale)
			throws IOException, PdfException {
		// One factor scales both axes.
		new PdfPageRenderer(pageNo, (PdfDocument) this).renderAtPoint(graphics, point, scale, scale);
	}
}
