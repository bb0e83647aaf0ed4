package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

/** PdfDocument is a simple PdfProDocument. It can be used to generate and
 * modify PDF files. 
 **/
@SuppressWarnings("serial")
public class PdfDocument extends PdfProDocument implements Serializable
{
	private static final long SERIAL_VERSION = 1L;

	/**
	 * Constructor which takes <code>PdfWriter</code> object as its parameter.
	 *
	 * @exception PdfException 
	 */
	public PdfDocument(PdfWriter pdfWriter) throws PdfException {
		super(pdfWriter);
	}

	/**
	 * Constructor which takes <code>PdfReader</code> object as its parameter.
	 *
	 * @exception java.io.IOException 
	 * @exception PdfException 
	 */
	public PdfDocument(PdfReader pdfReader) throws IOException, PdfException {
		super(pdfReader);
	}

	/** Default constructor.
	 **/
	public PdfDocument() {
		super();
	}

	/**
	 * Returns the auto paginate setting properties.
	 */
	public boolean isAutoPaginate() {
		return super.isAutoPaginate();
	}


	/**
	 * Returns the author property.
	 */
	public String getAuthor() {
		return super.getAuthor();
	}


	/**
	 * Returns the brush color property.
	 * @return the brush color used for the document. 
	 */
	public  synchronized Color getBrushColor() {
		return super.getBrushColor();
	}


	/**
	 * Returns the creator property.
	 * @return the string after the "Creator" keyword in the Pdf file.
	 */
	public String getCreator() {
		return super.getCreator();
	}


	/**
	 * Returns the keywords property.
	 * @return the keywords string that should be saved with the PDF.
	 */
	public String getKeywords() {
		return super.getKeywords();
	}


	/**
	 * Returns the measurement unit.
	 * @return the physical measurement unit used to specify
	 * measurements in the PDF document. 
	 */
	public synchronized int getMeasurementUnit() {
		return super.getMeasurementUnit();
	}


	/**
	 * Returns the page layout property.
	 * @return the pageLayout defined for the document.
	 */
	public synchronized int getPageLayout() {
		return pageLayoutValue;
	}


	/**
	 * Returns the page mode property.
	 * @return the pageMode defined for the document.
	 */
	public synchronized int getPageMode() {
		return super.getPageMode();
	}


	/**
	 * Returns the pen color.
	 * @return the pen color used in the document.
	 */
	public  synchronized Color getPenColor() {
		return super.getPenColor();
	}


	/**
	 * Returns the subject property.
	 */
	public String getSubject() {
		return super.getSubject();
	}


	/**
	 * Returns the title property.
	 */
	public String getTitle() {
		return super.getTitle();
	}


	/**
	 * Returns the version used for the document.
	 * @return the version specified for the document.
	 */
	public synchronized String getVersion() {
		return super.getVersion();
	}


	/**
	 * Returns if the Pdf is opened after saving or not.
	 * @return whether the document is opened after saving.
	 */
	public synchronized boolean isOpenAfterSave() {
		return super.isOpenAfterSave();
	}


	/**
	 * Returns if the Pdf is printed after saving or not.
	 * @return whether the document is printed after saving.
	 */
	public synchronized boolean isPrintAfterSave() {
		return super.isPrintAfterSave();
	}


	/**
	 * Returns if field appearance streams should be overridden or not.
	 * @return boolean value indicating whether field appearance streams 
	 * will be overridden or not.
	 */
	public boolean isOverrideFieldAppearanceStreams() {
		return super.isOverrideFieldAppearanceStreams();
	}


	/** Sets the auto paginate setting properties.
	 * @param paginate auto paginate setting.
	 */
	public void setAutoPaginate(boolean paginate) {
		super.setAutoPaginate(paginate);
	}


	/** Sets the author property.
	 *  
	 * @param author the string that should be set for the "Author" keyword 
	 * in the Pdf file.
	 */
	public void setAuthor(String author) {
		super.setAuthor(author);
	}


	/** Sets the brush color.
	 *  
	 * @param brushColor the brush color used for the document. 
	 */
	public synchronized void setBrushColor(Color brushColor) {
		super.setBrushColor(brushColor);
	}


	/** Sets the creator property.
	 *  
	 * @param creator the string that should be set for the "Creator" keyword 
	 * in the Pdf file.
	 */
	public void setCreator(String creator) {
		super.setCreator(creator);
	}


	/** Sets the keywords property.
	 *  
	 * @param keywords the keywords string that should be saved with the PDF.
	 */
	public void setKeywords(String keywords) {
		super.setKeywords(keywords);
	}


	/** Sets the physical measurement unit upon which measurements in the PDF document are defined.
	 * @param measUnit the physical measurement unit to be set.
	 * @see com.brinemex.pdfone.PdfMeasurementUnit
	 */
	public synchronized void setMeasurementUnit(int measUnit) {
		super.setMeasurementUnit(measUnit);
	}


	/** Sets the page layout property.
	 *  
	 * @param pageLayout the pageLayout to be set for the document.
	 */
	public synchronized void setPageLayout(int pageLayout) {
		super.setPageLayout(pageLayout);
	}


	/** Sets the page mode property.
	 *  
	 * @param pageMode the pageMode to be set for the document.
	 */
	public synchronized void setPageMode(int pageMode) {
		super.setPageMode(pageMode);
	}


	/** Sets the pen color.
	 *  
	 * @param penColor the pen color to be used for the document. 
	 */
	public synchronized void setPenColor(Color penColor) {
		super.setPenColor(penColor);
	}


	/** Sets if the Pdf file should be printed after saving or not.
	 * @param printDoc whether to print the document after saving.
	 */
	public synchronized void setPrintAfterSave(boolean printDoc) {
		super.setPrintAfterSave(printDoc);
	}


	/** Sets the subject property.
	 *  
	 * @param subject the string that should be set for the "Subject" keyword 
	 * in the Pdf file.
	 */
	public void setSubject(String subject) {
		super.setSubject(subject);
	}


	/** Sets the title property.
	 *  
	 * @param title the string that should be set for the "Title" keyword 
	 *  in the Pdf file.
	 */
	public void setTitle(String title) {
		super.setTitle(title);
	}


	/** Sets version for the Pdf that will be generated.
	 * @param version the document version.
	 */
	public synchronized void setVersion(String version) {
		super.setVersion(version);
	}


	/** Sets if the document should be opened after saving or not.
	 * @param openDoc whether to open the document after saving.
	 */
	public synchronized void setOpenAfterSave(boolean openDoc) {
		super.setOpenAfterSave(openDoc);
	}


	/** Sets whether form field appearance streams are overridden with newly
	 * generated ones when a document with form fields is saved.
	 * @param overridden boolean value indicating whether to override
	 * field appearance streams.
	 * @see com.brinemex.pdfone.PdfDocument#isOverrideFieldAppearanceStreams()
	 */
	public synchronized void setOverrideFieldAppearanceStreams(boolean overridden) {
		super.setOverrideFieldAppearanceStreams(overridden);
	}


	/** Removes the content inside a rectangle from the pages in a range; with fill or stroke
	 * the rectangle is then drawn with the given pen and brush.
	 * @param pageRange the pages, as for the drawing methods.
	 * @param rect the region, in the measurement unit of the document from the top left of the page.
	 * @param redactOnIntersect whether content that only intersects the region is removed too.
	 */
	public synchronized void redactRegion(String pageRange, PdfRect rect, boolean redactOnIntersect,
			PdfPen pen, PdfBrush brush, boolean fill, boolean stroke) throws IOException, PdfException {
		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
			throw new PdfException("invalid page range: " + pageRange);
		for (Iterator i = pages.iterator(); i.hasNext();) {
			int pageNo = ((Integer) i.next()).intValue();
			PdfRect r = getPage(pageNo).updatePageSettings(rect, measurementUnit, true);
			ArrayList regions = new ArrayList();
			regions.add(new RedactRegion(new Rectangle2D.Double(PdfMeasurement.convertToPdfUnit(measurementUnit, r.x),
					PdfMeasurement.convertToPdfUnit(measurementUnit, r.y),
					PdfMeasurement.convertToPdfUnit(measurementUnit, r.width),
					PdfMeasurement.convertToPdfUnit(measurementUnit, r.height)), redactOnIntersect));
			RedactionRenderer renderer = new RedactionRenderer(pageNo, regions, this, getRenderErrorHandler(), this);
			renderer.startProcessing();
			renderer.dispose();
		}
		if (fill || stroke) {
			PdfPen savedPen = this.pen;
			PdfBrush savedBrush = this.brush;
			this.pen = pen;
			this.brush = brush;
			try {
				drawRect(rect.x, rect.y, rect.width, rect.height, fill, stroke, pageRange);
			} finally {
				this.pen = savedPen;
				this.brush = savedBrush;
			}
		}
	}

	/**
	 * Returns the page rendered as an image that fits in a square of the size in pixels,
	 * turned clockwise by the rotation (0, 90, 180 or 270 degrees).
	 */
	public ImageIcon getPageAsImageIcon(int pageNo, int size, int rotation) throws IOException, PdfException {
		PdfPageRenderer renderer = new PdfPageRenderer(pageNo, this);
		rotation = (rotation % 360 + 360) % 360;
		double w = rotation % 180 == 0 ? renderer.getPageWidth() : renderer.getPageHeight();
		double h = rotation % 180 == 0 ? renderer.getPageHeight() : renderer.getPageWidth();
		double scale = size / Math.max(w, h);
		int iw = Math.max(1, (int) Math.round(w * scale));
		int ih = Math.max(1, (int) Math.round(h * scale));
		BufferedImage image = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, iw, ih);
		// turn the page about its top left corner and bring it back into the image
		g.translate(rotation == 90 || rotation == 180 ? iw : 0, rotation == 180 || rotation == 270 ? ih : 0);
		g.rotate(Math.toRadians(rotation));
		renderer.renderAtPoint(g, new Point2D.Double(0, 0), scale, scale);
		g.dispose();
		return new ImageIcon(image);
	}
}
