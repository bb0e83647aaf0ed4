/*
 * Builds one redaction shape from an XML element and draws it on a PDF page. load converts the
 * element's percentage coordinates into page units using the size of the page at pageIndex in
 * document, so setDocument and setPageIndex must be called before load. draw then either paints a
 * rectangle on the page (for image sources or translucent highlights) or runs a native region
 * redaction on the document. Colors and alpha set during loading feed applyColors, which
 * configures the page pen and brush before each draw.
 */
package com.cylebex.redaction.shape;

import static com.cylebex.utils.FileStringUtils.nullToEmpty;
import static com.cylebex.utils.FileStringUtils.parseDouble;
import static com.cylebex.utils.FileStringUtils.parseInt;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.redaction.RedactionProcessor;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPage;
import com.brinemex.pdfone.PdfRect;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;

import lombok.SneakyThrows;

import org.jdom.Element;

public class RedactionShape {
	
	/**
	 * Default line and fill color for transparent shapes whose XML gives a color of 0.
	 */
	private static int YELLOW_COLOR = Integer.parseInt("FFFF00", 16);
	public static final int LIGHT_GRAY_COLOR = Integer.parseInt("CACBD6", 16);
	
	protected String drawType = "rectangle_filled_redact";
	int lineWidth;
	private int lineColor = 0;
	private int fillColor = 0;
	private String dragDirection = null;
	
	/**
	 * Page-unit rectangle computed in loadWithDrawType; a zero width or height makes draw do
	 * nothing.
	 */
	double pdfX;
	double pdfY;
	double pdfWidth;
	double pdfHeight;
	int alpha;
	
	private boolean transparent = false;
	PdfDocument document = null;
	/**
	 * A value of zero or less makes native redaction use the page range "-" instead of a page
	 * number.
	 */
	int pageIndex = 0;
	
	String ownerName = "";
	private String meta = "";
	String uuid = "";
	
	// eSign specific fields
	String eSignDate = "";
	String eSignIdLabel = "";
	int eSignWidth = 0;
	int eSignHeight = 0;
	String eSignFontFace = "";
	int eSignFontSize = 0;

	
	RedactionProcessor redaction;
	DocumentConverter2 context = null;
	
	Element element = null;
	
	public RedactionShape(RedactionProcessor redaction) {
		lineWidth = 0;
		pdfX = pdfY = pdfWidth = pdfHeight = 0f;
		alpha = 0;
		pageIndex = 0;
		this.redaction = redaction;
	}

	public void load(Element e, DocumentConverter2 context){
		loadWithDrawType( e, context, null);
	}
	
	/**
	 * Lombok rethrows any checked exception from the body without it being declared.
	 */
	@SneakyThrows
	public void loadWithDrawType(Element e, DocumentConverter2 context, String drawType){
		this.element = e;
		this.context = context;
		
		// The drawType attribute is read only when no drawType is passed and the current type is
		// not text_redact; otherwise the passed value, which may be null, replaces it.
		if (!"text_redact".equals(this.drawType) && drawType == null) {
			this.drawType = nullToEmpty(e
					.getAttributeValue("drawType"));
		} else {
			this.drawType = drawType;
		}
		
		if ("rectangle_filled_redact".equals(this.drawType)) {
			this.drawType = "rectangle_filled_redact";
		} else if ("rectangle_trans_redact".equals(this.drawType)) {
			this.drawType = "rectangle_trans_redact";
			// Only the translucent type sets transparent, which drives the yellow color and alpha
			// defaults below.
			transparent = true;
		}

		this.lineWidth = parseInt(e
				.getAttributeValue("lineWidth"));
		// A line width of zero or less is raised to 1.
		if (this.lineWidth <= 0) {
			this.lineWidth = 1;
		}

		this.lineColor = parseInt(e
				.getAttributeValue("lineColor"));
		this.lineColor = ((transparent) && (this.lineColor == 0)) ? YELLOW_COLOR
				: this.lineColor;

		this.fillColor = parseInt(e
				.getAttributeValue("fillColor"));
		this.fillColor = ((transparent) && (this.fillColor == 0)) ? YELLOW_COLOR
				: this.fillColor;

		this.alpha = parseInt(e.getAttributeValue("alpha"));
		// Transparent shapes without a positive alpha get 50, so a highlight stays see-through.
		this.alpha = ((transparent) && (this.alpha <= 0)) ? 50 : this.alpha;

		this.dragDirection = nullToEmpty(e
				.getAttributeValue("dragDirection"));
		
		// The source extension is stored so draw can tell image sources from PDFs.
		this.ownerName = context.getContext().args.sourceExtension;

		// Position and size values in the XML are percentages.
		// Apply those percentages to the current doc page dimensions.
		this.pdfX = parseDouble(e.getAttributeValue("x_percent"))
				* document.getPage(pageIndex).getWidth(); 
		// For example, a y_percent of 0.25 on a page 792 units high gives pdfY = 198.
		this.pdfY = parseDouble(e.getAttributeValue("y_percent"))
				* document.getPage(pageIndex).getHeight(); 
		this.pdfWidth = parseDouble(e
				.getAttributeValue("width_percent"))
				* document.getPage(pageIndex).getWidth();
		this.pdfHeight = parseDouble(e
				.getAttributeValue("height_percent")) 
				* document.getPage(pageIndex).getHeight();
				

		int angle = parseInt(e.getAttributeValue("angle"));

		this.meta = nullToEmpty(e.getAttributeValue("meta"));

		String label = e.getAttributeValue("label");
		
		this.uuid = nullToEmpty(e.getAttributeValue("uuid"));
		

		this.eSignDate = nullToEmpty(e.getAttributeValue("eSignDate"));
		this.eSignIdLabel = nullToEmpty(e.getAttributeValue("eSignIdLabel"));

		this.eSignWidth = parseInt(e.getAttributeValue("eSignWidth"));
		this.eSignHeight = parseInt(e.getAttributeValue("eSignHeight"));
		this.eSignFontFace = nullToEmpty(e.getAttributeValue("eSignFontFace"));
		this.eSignFontSize = parseInt(e.getAttributeValue("eSignFontSize"));
		
	}
	
	/**
	 * Sets the color attributes on the pdf page
	 * @param page
	 */
	protected final void applyColors(PdfPage page) {
		page.setMeasurementUnit(1);
		Color lc = null;
		// With transparency, toColor adds alpha; for example, fill 0xFFFF00 with alpha 50 gives
		// Color(255, 255, 0, 50). Otherwise the color is opaque.
		if (transparent || alpha > 0) {
			lc = toColor(this.lineColor, this.alpha);
		} else {
			lc = new Color(this.lineColor);
		}

		page.setPenColor(lc);
		page.setPenWidth(this.lineWidth);

		Color fc = null;
		if (transparent || alpha > 0) {
			fc = toColor(this.fillColor, this.alpha);
		} else {
			fc = new Color(this.fillColor);
		}
		page.setBrushColor(fc);
	}
	
	public void draw(PdfPage page) throws PdfException, IOException {
		// Degenerate shapes are skipped before any pen, brush or document change.
		if (pdfWidth == 0 || pdfHeight == 0) {
			return;
		}

		page.setMeasurementUnit(1);

		// Filled redactions are forced to black line and fill regardless of the XML colors.
		if ("rectangle_filled_redact".equals(this.drawType)) {
			this.lineColor = 0;
			this.fillColor = 0;
		}
		this.applyColors(page);

		// see if document is null, than its image not a pdf
		// or its a pdf, get document handle and execute natively
		if ((document == null && page != null) || DocumentConverter2.isImage(ownerName)) {
			// this if clause is to handle image (jpg, png etc. other than pdf)
			page.drawRect(pdfX, pdfY, pdfWidth, pdfHeight, true, true);
		} else {
			
			// Non-filled shapes with transparency or alpha are drawn as highlight rectangles, and
			// the underlying content is left in place.
			if (!"rectangle_filled_redact".equals(this.drawType) && (transparent || alpha > 0)) { // for highlighting
				page.drawRect(pdfX, pdfY, pdfWidth, pdfHeight,
						true, true);
			} else { 
				// execute native redaction
				PdfRect redactionArea = new PdfRect(pdfX, pdfY,  pdfWidth, pdfHeight);

				PdfPen pen = new PdfPen();
				pen.strokeColor = Color.BLACK;

				PdfBrush brush = new PdfBrush();
				brush.fillColor = Color.BLACK;

				// a non-positive page index passes "-" as the page range,
				// otherwise the page index is used
				String pageNo = pageIndex <= 0 ? "-" : String.valueOf(pageIndex);
				
				// The region is redacted through the document, then a black rectangle is drawn
				// over the same area on the same page range.
				document.redactRegion(pageNo, redactionArea, false, pen,
						brush, false, false);

				document.setBrushColor(Color.BLACK);
				document.setPenColor(Color.BLACK);
				document.drawRect(redactionArea.getX(), redactionArea.getY(), 
							redactionArea.width(), redactionArea.height(),
							true, true, pageNo);
			}
		}

		// Resets pen and brush to opaque black so later drawing on this page does not inherit the
		// shape's colors.
		page.setPenColor(new Color(0,0,0));
		page.setBrushColor(new Color(0,0,0));
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append("lw:").append(lineWidth);
		sb.append(",lc:").append(lineColor);
		sb.append(",fc:").append(fillColor);
		sb.append(",dd:").append(dragDirection);
		sb.append(",x:").append(pdfX);
		sb.append(",y:").append(pdfY);
		sb.append(",w:").append(pdfWidth);
		sb.append(",h:").append(pdfHeight);
		sb.append(",dt:").append(drawType);
		sb.append(",meta:").append(meta);
		sb.append("]");
		return sb.toString();
	}

	public final void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public final void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	
	public final double getPdfX() {
		return pdfX;
	}

	public final double getPdfY() {
		return pdfY;
	}

	public final double getPdfWidth() {
		return pdfWidth;
	}

	public final double getPdfHeight() {
		return pdfHeight;
	}
	
	public final void setDocument(PdfDocument document) {
		this.document = document;
	}
	
	public final void setPageIndex(int pageNo) {
		this.pageIndex = pageNo;
	}	
	
	/**
	 * Splits a packed 0xRRGGBB int into channels; for example, 0xCACBD6 gives r 202, g 203, b 214.
	 * A non-positive alpha yields an opaque color.
	 */
	private static Color toColor(int rgb, int a) {
		int r = rgb >> 16 & 0xFF;
		int g = rgb >> 8 & 0xFF;
		int b = rgb & 0xFF;
		if (a > 0) {
			return new Color(r, g, b, a);
		}
		return new Color(r, g, b);
	}
	
	public final String getMeta() {
		return meta;
	}
	
	public final boolean hasMeta() {
		return (meta != null && meta.length() > 0);
	}

	public final void setDrawType(String drawType) {
		this.drawType = drawType;
	}
	
	/**
	 * Fixes alpha at 140 and marks the shape transparent, so applyColors and draw treat it as a
	 * translucent highlight.
	 */
	public final void setTranslucent(int opacity) {
		this.alpha = 140;
		transparent = true;
	}
}
