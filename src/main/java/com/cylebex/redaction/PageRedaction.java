package com.cylebex.redaction;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.redaction.shape.ESignFields;
import com.cylebex.redaction.shape.ESignSignatureElement;
import com.cylebex.redaction.shape.ImageStampShape;
import com.cylebex.redaction.shape.RedactionShape;
import com.cylebex.redaction.shape.SignatureTextShape;
import com.cylebex.redaction.shape.StampElement;
import com.cylebex.redaction.shape.SvgPath;
import com.cylebex.redaction.shape.TextElement;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Redaction metadata class holding information about annotated shapes in a PDF page.
 */
public final class PageRedaction {

	/** a PDF page ID */
	private String pageId = null;
	
	/** user drawn shapes */
	private ArrayList shapes = null;

	/** a list of overlay shapes */
	private ArrayList overlays = null;
	
	/** a list of filled redaction rectangles */
	private ArrayList filledShapes = null;
	
	/** page number, as the user sees it in the PDF */
	private int pageNumber = 1;
	
	/** redaction mode */
	private RedactionMode mode;
	
	/** owner redaction processor */
	private RedactionProcessor owner = null;
	
	/** current annotation mode: 1 = annotation mode, 2 - overlays, 3 - filled redaction shapes */
	private int shapeMode = 1;
	
	/** image registry handed to image stamp shapes */
	private final ImageRegistry imageRegistry;
	
	/** page's media box width. */
	private double pageWidth;

	/** page's media box height. */
	private double pageHeight;
	
	/**
	 * Ctor.
	 * 
	 * @param owner Redaction processor initiating this page processor.
	 * @param mode Redaction mode.
	 * @param imageRegistry image registry handed to image stamp shapes.
	 */
	PageRedaction(RedactionProcessor owner, RedactionMode mode, ImageRegistry imageRegistry) {
		// The owner is handed to every shape created in load, and the registry only to image stamp
		// shapes.
		this.owner = owner;
		this.mode = mode;
		this.imageRegistry = imageRegistry;
	}
	
	/**
	 * Redaction metadata loader, from an XML input JDOM object.
	 * 
	 * @param e JDOM element holding annotation metadata for the given PDF page.
	 * @param dc Document converter.
	 */
	public final void load(Element e, DocumentConverter2 dc, PdfDocument document) {
		// The id attribute is both the page key shown by toString and the source of the page
		// number.
		this.pageId = e.getAttributeValue("id");
		this.shapes = new ArrayList();
		this.overlays = new ArrayList();
		this.filledShapes = new ArrayList();
		// A page number that parses to zero or less falls back to page 1, so such a page is never
		// skipped later as page 0.
		this.pageNumber = FileStringUtils.parseInt(this.pageId);
		if (this.pageNumber <= 0) {
			this.pageNumber = 1;
		}

		pageWidth = FileStringUtils.parseDouble(e.getAttributeValue("pageWidth"));
		pageHeight = FileStringUtils.parseDouble(e.getAttributeValue("pageHeight"));
		
		// Only direct "annotation" children are read, in document order, and shapes are drawn in
		// that order.
		for (Iterator i = e.getChildren("annotation").iterator(); i.hasNext();) {
			Element eAnnotation = (Element) i.next();
			String dt = eAnnotation.getAttributeValue("drawType");
			if ("rectangle_filled_redact".equals(dt)) {
				// A filled redaction goes into both shapes and filledShapes. It is drawn in the
				// first pass, and its rectangle also drives the image redaction pass over the
				// saved file.
				RedactionShape shape = new RedactionShape(owner);
				shape.setDocument(document);
				shape.setPageIndex(pageNumber);
				shape.load(eAnnotation, dc);
				this.shapes.add(shape);
				this.filledShapes.add(shape);
				
				// Meta text on a filled box is an overlay, not a shape. It is drawn in the second
				// pass, after the first pass has been saved, so it lands on top of the black fill
				// as small white centred text.
				if (shape.hasMeta()) {
					TextElement text = new TextElement(owner);
					text.setPageIndex(pageNumber);
					text.setDocument(document);
					text.load(eAnnotation, dc);
					text.setText(shape.getMeta());
					text.setDefaultSize(8);
					text.setColor("FFFFFF");
					text.centerAlign();
					
					this.overlays.add(text);
				}					
			} else if ("rectangle_trans_redact".equals(dt)) {
				RedactionShape overlay = new RedactionShape(owner);
				overlay.setDocument(document);
				overlay.setPageIndex(pageNumber);
				overlay.load(eAnnotation, dc);
				this.shapes.add(overlay);

			} else if ("text_redact".equals(dt)) { 
				TextElement text = new TextElement(owner);
				text.setDocument(document);
				text.setPageIndex(pageNumber);
				text.load(eAnnotation, dc);
				this.shapes.add(text);
				
			} else if ("imagestamp_redact".equals(dt)) {
				// Image stamps need the page size from the page element, so pageWidth and
				// pageHeight must be parsed before this loop.
				ImageStampShape stamp = new ImageStampShape(owner, pageWidth, pageHeight);
				stamp.setDocument(document);
				stamp.setPageIndex(pageNumber);				
				stamp.load(eAnnotation, dc);
				// The image source is set after load, so load cannot depend on it.
				stamp.setImageSource(imageRegistry);
				this.shapes.add(stamp);
				
			} else if ("signature_text".equals(dt)) {
				SignatureTextShape stext = new SignatureTextShape(owner);
				stext.setDocument(document);
				stext.setPageIndex(pageNumber);
				stext.load(eAnnotation, dc);
				this.shapes.add(stext);
				
			} else if ("stamp_redact".equals(dt)) {
				StampElement stamp = new StampElement(owner);
				stamp.setPageIndex(pageNumber);
				stamp.setDocument(document);
				stamp.load(eAnnotation, dc);
				this.shapes.add(stamp);

			} else if ("freehand".equals(dt) || "signature_path".equals(dt)) {
				SvgPath path = new SvgPath(owner);
				path.setDocument(document);
				path.setPageIndex(pageNumber);
				path.load(eAnnotation, dc);
				this.shapes.add(path);
			} else if (RedactionMode.ESIGN == mode && ESignFields.isESignField(dt)) {
				
				// The highlight goes only into overlays, never into filledShapes, so it is never
				// used to black out images.
				if (dc.getContext().args.highlightESignFields) {
					RedactionShape overlay = new RedactionShape(owner);
					overlay.setDocument(document);
					overlay.setPageIndex(pageNumber);
					// Loading as a filled shape takes its geometry; the draw type, colours and 70
					// translucency are then overridden so it draws as a light grey transparent
					// box.
					overlay.loadWithDrawType(eAnnotation, dc, "rectangle_filled_redact");
					
					overlay.setDrawType("rectangle_trans_redact");		// identify as transparent shape
					overlay.setFillColor(RedactionShape.LIGHT_GRAY_COLOR);
					overlay.setLineColor(RedactionShape.LIGHT_GRAY_COLOR);
					overlay.setTranslucent(70);
					
					overlays.add(overlay);
				}
				
				ESignSignatureElement shape = new ESignSignatureElement(owner);
				shape.setDocument(document);
				shape.setPageIndex(pageNumber);
				shape.load(eAnnotation, dc);
				this.shapes.add(shape); 
			
			} else { 
				// Unknown draw types are reported and skipped; loading carries on with the next
				// annotation.
				System.err.println("Unknown draw type:" + dt);
			}
		}
	}
	
	/**
	 * Performs redaction of a PDF page represented by this object. 
	 * 
	 * @param p PDF page object.
	 * 
	 * @throws PdfException if PDFOne failed while editing the PDF.
	 * @throws IOException  if PDFOne failed while editing the PDF.
	 */
	public final void applyRedactions(PdfPage p) throws PdfException, IOException {
		// The list returned depends on the current shape mode, so setMode must be called before
		// this method.
		ArrayList shapes = getShapes();
		for (int i = 0; shapes != null && i < shapes.size(); i++) {
			if (shapes.get(i) != null) {
				// Every non-null entry must be a RedactionShape or a subclass, otherwise the cast
				// fails. Null entries are skipped.
				RedactionShape shape = (RedactionShape) shapes.get(i);
				shape.draw(p);
			}
		}
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(pageId).append(",").append(getShapes()).append("]");
		return sb.toString();
	}
	
	/**
	 * @return page number within PDF, 1-based.
	 */
	public final int getPageNumber() {
		return pageNumber;
	}
	
	/**
	 * @return list of all encapsulated redaction shapes on this PDF page.
	 */
	public final ArrayList getShapes() {
		ArrayList list = null;
		// Any mode other than 1 or 2 selects the filled shapes.
		if (this.shapeMode == 1) {
			list = this.shapes;
			
		} else if (this.shapeMode == 2) {
			list = this.overlays;
		} else {
			list = this.filledShapes;
		}
		// Before load has run, the lists are null. A fresh empty list is returned, so anything a
		// caller adds to it is not kept.
		if (list == null) {
			return new ArrayList();
		}
		return list;
	}
	
	/**
	 * Switches shape mode between annotation, overlay and filled shapes.
	 * 
	 * @param mode 1 is for annotation-type shapes, 2 - for overlay shapes, 3 - for filled redaction shapes.
	 */
	public final void setMode(int mode) {
		this.shapeMode = mode;
	}
	
	/**
	 * @return true, if this page contains at least one overlay shape.
	 */
	public final boolean hasOverlays() {
		return this.overlays != null && !this.overlays.isEmpty();
	}

	/**
	 * @return true, if this page contains at least one explicitly drawn filled shape.
	 */
	public final boolean hasFilledShapes() {
		return this.filledShapes != null && !this.filledShapes.isEmpty();
	}
}
