package com.cylebex.redaction;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Logger;
import com.cylebex.redaction.shape.RedactionShape;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PDFOne;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPage;
import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Redaction batch (of shapes) processor that either marks them as text redaction zones, or as filled/block redactions.
 */
public final class RedactionProcessor {

    private String inputPath;
    private String outputPath;
    private String layoutPath;
    private String finalOutputPath;
    private PdfDocument pdDocument = null;
    private Exception error;
    private DocumentConverter2 settings = null;
    private HashMap fontCache = null;
    
    /**
     * Ctor.
     * @param s An instance of DocumentConverter2.
     */
    public RedactionProcessor(DocumentConverter2 s) {
        this.settings = s;
    }

    /**
     * Loads the input PDF and clears and prepares the output and final output paths.
     * 
     * @return ok true or false based on whether it is ok to continue.
     * @throws PdfException   if PDFOne had failed.
     * @throws IOException    if any I/O errors had occurred.
     */
    private boolean prepareFiles() throws PdfException, IOException {
    	boolean ok = true;
    	// The library is activated before any PdfDocument is created, on every call, including the
    	// reload done for the overlay pass.
    	PDFOne.activate(Context.keyPrimary, Context.keySecondary);
        fontCache = new HashMap();
    	pdDocument = new PdfDocument();
        pdDocument.load(inputPath);
        // An existing output file that cannot be deleted makes the caller abort.
        if (FileStringUtils.isNonEmptyFileOrUrl(this.outputPath)
                && !FileStringUtils.deleteFile(this.outputPath)) {
            System.err.println("Unable to remove: " + this.outputPath);
            ok = false;
        }
        // create the output directory
        FileStringUtils.ensureDirectory(this.outputPath);
        
        this.finalOutputPath = FileStringUtils.nullToEmpty(this.finalOutputPath).trim();
        if (this.finalOutputPath.length() > 0) {
        	// extension only
        	if ("tif".equalsIgnoreCase(finalOutputPath) || "tiff".equalsIgnoreCase(finalOutputPath)) {
        		String path = FileStringUtils.getDirectoryPath(settings.getContext().args.targetPath);
        		String baseName = FileStringUtils.removeExtension(settings.getContext().args.targetPath);
        		finalOutputPath = path + baseName + "." + finalOutputPath;
        	}
            // create the final output directory
            FileStringUtils.ensureDirectory(this.finalOutputPath);
	        // Failing to delete an old final output is only a warning.
	        if (FileStringUtils.isNonEmptyFileOrUrl(this.finalOutputPath) 
	                && !FileStringUtils.deleteFile(this.finalOutputPath)) {
	                System.err.println("Warning: Unable to remove: " + this.finalOutputPath);
	        }
        }
        
        return ok;
    }
    
    /**
     * Utility method that attempts to save the in-memory PDF document, if it is not null; then closes the PDF object,
     * using PDFOne libs.
     */
    private void saveDocument() {
        try {
            if (this.pdDocument != null) {
            	// Save errors are reported to the caller. The document is always closed and nulled, so later
            	// calls do nothing until prepareFiles loads a new one.
            	pdDocument.setOpenAfterSave(false);
                pdDocument.save(this.outputPath);
            }
        } catch (Exception cex) {
            throw new RuntimeException("Unable to save: " + this.outputPath, cex);
        } finally {
            FileStringUtils.closePdfDocument(this.pdDocument);
            this.pdDocument = null;
        }
    }

    /**
     * Applies an image registry's shapes to the PDF pages that were specified in the image registry.
     * 
     * @param c Image processing context that specifies which shapes to process in which pages.
     * @param mode  shape mode should be 1 for annotation shapes, or 2 for overlay shapes.
     * 
     * @throws PdfException   if PDFOne had failed.
     * @throws IOException    if any I/O errors had occurred.
     */
    private void applyPages(ImageRegistry c, int mode) throws PdfException, IOException {
    	for (int i = 0; c.getPages() != null && i < c.getPages().size(); i++) {
    		PageRedaction r = (PageRedaction) c.getPages().get(i);
    		int pageNum = r.getPageNumber();
    		// Page numbers are 1-based; pages past the end of the document are reported and
    		// skipped.
    		if (pageNum == 0 || pageNum > pdDocument.getPageCount()) {
    			System.err.println("Invalid page number: " + pageNum);
    			continue;
    		}
    		PdfPage p = pdDocument.getPage(pageNum);
    		// The mode must be set before applyRedactions, because it picks which shape list is
    		// drawn.
    		r.setMode(mode);
    		r.applyRedactions(p);
    	}
    }
    
    /**
     * Applies annotations to the input PDF file and saves in a new output PDF file.
     * 
     * @param mode Redaction mode.
     * @return true, if this processor had succeeded.
     */
    public final boolean redact(RedactionMode mode) {
        boolean ok = true;
    	try {
    		if (!prepareFiles()) {
    			throw new Exception("unable to initialize the Redaction object");
    		}
    		ImageRegistry c = new ImageRegistry(this, mode);
    		c.parse(layoutPath, settings, this.pdDocument);
    		applyPages(c, 1);
    		// Overlays must sit on top of the first pass. The first result is saved, renamed to
    		// "<output>_2.pdf", reloaded as input, and the overlays are then drawn into a new
    		// output at the same path.
    		if (c.hasRedactions()) {
    			saveDocument();
    			String input2 = this.outputPath + "_2.pdf";
    			FileStringUtils.renameFile(this.outputPath, input2);
    			this.inputPath = input2;
    			this.prepareFiles();
    			// apply overlay shapes
    			applyPages(c, 2);
    		}
    		saveDocument();
    		
    		// Image redaction runs on the saved output, because ImageRedactor reloads and rewrites
    		// that file from disk.
    		if (c.hasSignatures()) {
				try {
					redactImages(c, this.outputPath);
				} catch (Exception e) {
					Logger.logErrorException("[pdfbox] error while applying redaction to images in PDF; the resulting images WILL NOT BE REDACTED.", e);
					error = e;
				}
    		}
    		
    		// The converter options are switched to the redacted PDF and the TIFF target for
    		// rendering, then set back to their earlier values.
    		if (DocumentConverter2.isTiff(finalOutputPath)) {
    			String savedDocumentId = settings.getContext().args.documentId;
    			String savedSourceExtension = settings.getContext().args.sourceExtension;
    			String savedTargetPath = settings.getContext().args.targetPath;
    			String savedTargetExtension = settings.getContext().args.targetExtension;
    			
    			settings.getContext().args.documentId = this.outputPath;
    			settings.getContext().args.sourceExtension = FileStringUtils.getFileExtension(this.outputPath);
    			settings.getContext().args.targetPath = finalOutputPath;
    			settings.getContext().args.targetExtension = FileStringUtils.getFileExtension(finalOutputPath);
    			
    			settings.convertPdfToImages();
    			
    			// restore the original values
    			settings.getContext().args.documentId = savedDocumentId;
    			settings.getContext().args.sourceExtension = savedSourceExtension;
    			settings.getContext().args.targetPath = savedTargetPath;
    			settings.getContext().args.targetExtension = savedTargetExtension;
    		}
    	} catch (Exception ex) {
            if (ex instanceof PdfException) {
                Logger.logErrorDetailed("[pdfone]: Error performing annotations", ex, this.settings.getContext().args);
            }
            else {
                Logger.logErrorExceptionTagged("Error performing annotations", ex, settings.getContext().args.rid);
            }
            ok = false;
            error = ex;
    	} finally {
    	    // After a normal run the document is already null, so this only saves and closes a
    	    // document left open by an exception.
    	    try {
    	        this.saveDocument();
    	    } catch (RuntimeException rex) {
    	        ok = false;
    	    }
    	}
        return ok;
    }
    
    /**
     * Redacts images using PDFbox.
     * 
     * @param c        Image registry object.
     * @param filePath PDF file path.
     */
    private void redactImages(ImageRegistry c, String filePath) {
    	// filled redaction rectangles, keyed by 0-based page index
    	Map redactionsByPage = new HashMap();
    	
    	for (java.util.Iterator i = c.getPages().iterator(); i.hasNext();) {
    		PageRedaction r = (PageRedaction) i.next();
    		// Mode 3 makes getShapes return only the filled rectangles.
    		r.setMode(3); // get all shapes that get drawn over on a page
    		if (!r.hasFilledShapes()) {
    			continue;
    		}
    		// Keys are 0-based to match the page loop in ImageRedactor.
    		Integer pageNumber = r.getPageNumber() - 1;
    		List rectangles = new ArrayList();
    		redactionsByPage.put(pageNumber, rectangles);
			for (java.util.Iterator i2 = r.getShapes().iterator(); i2.hasNext();) {
				RedactionShape rs = (RedactionShape) i2.next();
				rectangles.add(new Rectangle2D.Double(rs.getPdfX(), rs.getPdfY(), rs.getPdfWidth(),
					rs.getPdfHeight()));
			}
    	}
    	ImageRedactor ir = new ImageRedactor(new File(filePath), settings.getContext().args.openPassword, redactionsByPage);
    	ir.redact();
    	if (ir.hasFailed()) {
    		// Any image left unredacted is reported as an exception to the caller.
    		throw new RuntimeException("Some images were not redacted properly.");
    	}
    }
    
    /**
     * Caches and returns a PDFOne PdfFont object.
     * 
     * @param fontName A font ID, as maintained by PDFOne's caller.
     * @return an instance of PdfFont, if it already exists in cache, or a newly created font instance (which is
     *   then cached).
     */
    public final PdfFont loadFont(String fontName, int fstyle) {
    	// The cache is keyed by name only, so a cached font is returned whatever style is asked
    	// for.
    	PdfFont f = (PdfFont) this.fontCache.get(fontName);
    	if (f != null) {
    		return f;
    	}
    	try {
    		// Style 1 or 2 is passed to the library as a style byte. Any other value creates a
    		// plain font.
    		if (fstyle != 1 && fstyle != 2) {
    			f = PdfFont.create(fontName, 0, 10, 0);
				
			} else {
				f = PdfFont.create(fontName, 10, 0, (byte) fstyle);
				f.setStyle(0);
			} 
    	} catch (Exception e) {
    		// A creation failure returns null and is not cached, so the next call tries again.
    		f = null;
    	}
    	if (f != null) {
    		this.fontCache.put(fontName, f);
    	}
    	return f;
    }
    
    /**
     * @return any error that this processor had experienced/
     */
    public final Exception getError() {
        return error;
    }
    
    /**
     * @param inputPath the inputPath to set
     */
    public final void setInputPath(String inputPath) {
        // File URLs are reduced to plain paths before loading.
        this.inputPath = FileStringUtils.stripFileUrl(inputPath);
    }
    
    /**
     * @param outputPath the outputPath to set
     */
    public final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

	/**
	 * @param layoutPath the layoutPath to set
	 */
	public final void setLayoutPath(String layoutPath) {
		this.layoutPath = layoutPath;
	}
	
	/** @return the layout path	 */
	public final String getLayoutPath() {
		return layoutPath;
	}

	/**
	 * Final output format and location.
	 * @param finalOutputPath
	 */
	public final void setFinalOutputPath(String finalOutputPath) {
		this.finalOutputPath = finalOutputPath;
	}

	public final String getFinalOutputPath() {
		return this.finalOutputPath;
	}	
}
