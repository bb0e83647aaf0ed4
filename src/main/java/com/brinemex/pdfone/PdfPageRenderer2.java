/*
 * Walks a page's content stream through the base renderer's state machine and records each path,
 * text run, image and form as a page element. Each element carries bounds in the flipped page
 * space and a snapshot of the pen and brush state, and nothing is painted. The flag bits given at
 * construction gate the operator families; a gated callback returns before the base class sees it.
 * Elements go into a list supplied by the caller or, one at a time, to an enumeration handler. A
 * form XObject swaps in a fresh list and wraps what it collects in a composite element. The
 * Graphics2D of a tiny scratch image only carries transforms and supplies font metrics, so
 * startProcessing must come before any callback and dispose after the last one.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import sun.font.FontDesignMetrics;

class PdfPageRenderer2 extends PdfContentStreamRenderer {
    /**
     * Parses the page's own content stream and calls back into this renderer; form XObjects get
     * their own parser instead.
     */
    ContentStreamWriter contentParser;
    /**
     * Exists only so that a Graphics2D can be created; its pixels are never read.
     */
    private BufferedImage scratchImage;
    private Graphics2D graphics;
    /**
     * Collects elements when the list constructor is used; while a form is being read it is
     * replaced by the form's own list.
     */
    private List pendingElements;
    /**
     * Holds the outer element lists while form XObjects are read, one entry per form currently
     * open, so it is empty only at page level.
     */
    private Stack savedElementLists;
    /**
     * One-element array handed to the enumeration handler, so the handler can stop the walk by
     * setting its only entry to false.
     */
    boolean[] continueEnumeration;
    /**
     * Raw flag bits; the enabled booleans below are derived from them once, in the constructor.
     */
    private int flags;
    PdfRenderErrorHandler renderErrorHandler;
    Object renderErrorSender;
    /**
     * Receives elements one by one when no list was supplied; it is consulted only at page level.
     */
    private PdfEnumPageElementsHandler enumHandler;
    private boolean pathsEnabled;
    private boolean textEnabled;
    
    private boolean imagesEnabled;  
    private boolean inlineImagesEnabled;
    private boolean formsEnabled;
    

    /**
     * Shared setup for both public constructors: it stores the error callback and decodes the flag
     * bits into one boolean per operator family.
     */
    private PdfPageRenderer2(int pageNum, PdfDocument d,
            PdfRenderErrorHandler renderErrorHandler,
            Object renderErrorSender, int flags) throws PdfException, IOException {
        super(pageNum, d);
        
        this.renderErrorHandler = renderErrorHandler;
        this.renderErrorSender = renderErrorSender;
        this.flags = flags;
        
        // Each bit is tested on its own, so the flags combine; for example flags 5 enables paths
        // (4) and text (1) and leaves images, inline images and forms off.
        pathsEnabled = (this.flags & 4) == 4;
        textEnabled = (this.flags & 1) == 1;
        
        imagesEnabled = (this.flags & 2) == 2;
        inlineImagesEnabled  = (this.flags & 8) == 8;
        formsEnabled = (this.flags & 0x10) == 16;
        
        // The writer is bound to this renderer, so every operator it parses comes back through the
        // overridden callbacks below.
        contentParser = new ContentStreamWriter(this, page);
        // The writer's enabled field is set only when the inline-image bit is clear.
        if (!inlineImagesEnabled)
        	contentParser.enabled = true;
        savedElementLists = new Stack();
    }
    
    
    /**
     * Collect mode: every page-level element is appended to the caller's list, which this class
     * does not copy.
     */
    public PdfPageRenderer2(int pageNum, PdfDocument d,
            PdfRenderErrorHandler renderErrorHandler,
            Object renderErrorSender, int flags, List pendingElements) throws PdfException, IOException {
    	this(pageNum, d, renderErrorHandler, renderErrorSender, flags);
    	this.pendingElements = pendingElements;
    }
    
    /**
     * Streaming mode: pendingElements stays null, so addPageElement sends page-level elements to
     * the handler instead of a list.
     */
    public PdfPageRenderer2(int pageNum, PdfDocument d,
            PdfRenderErrorHandler renderErrorHandler, Object renderErrorSender,
            int flags, PdfEnumPageElementsHandler enumHandler) throws PdfException, IOException {
    	this(pageNum, d, renderErrorHandler, renderErrorSender, flags);
    	this.enumHandler = enumHandler;
        // Starts as true, so the walk continues until the handler clears it.
        continueEnumeration = new boolean[] { true };    	
    }
    
    /**
     * Runs the whole page synchronously; every element has been produced by the time process
     * returns.
     */
    public void startProcessing() {
    	// Render state must be initialised before the parser starts issuing operator callbacks.
    	initRenderState();
        // The graphics context must exist before parsing, because path, text and image callbacks
        // set and read its transform.
        scratchImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        graphics = scratchImage.createGraphics();
        contentParser.process();
    }
    
    public void endOfPage() {
    }
    
    
    /**
     * Ends the parse by calling finish on the page parser; addPageElement calls this when the
     * handler asks to stop.
     */
    void initPageBounds() {
    	contentParser.finish();
    }
    
    /**
     * The graphics field is null afterwards, so no callback that touches it may run after this
     * call.
     */
    public void dispose() {
    	graphics.dispose();
    	scratchImage.flush();
    	scratchImage = null;
    	graphics = null;
    }
    
    /**
     * Without a registered handler the error is dropped.
     */
    public void sendRenderError(Throwable e) {
        if (renderErrorHandler != null)
        	renderErrorHandler.onRenderError(renderErrorSender, e);
    }

    //
    // Path drawing methods
    //
    
   
    public void moveTo(float x, float y) {
    	// Every path callback below uses the same gate, so with the path bit off no path state is
    	// built and no path element is recorded.
    	if (!pathsEnabled)
    		return;
    	super.moveTo(x, y);        	
    } 

   
    public void lineTo(float x, float y) {
    	if (!pathsEnabled)
    		return;
    	super.lineTo(x, y);
    }
   

   
    public void rectangleTo(double x, double y, double w, double h) {
    	if (!pathsEnabled)
    		return;
        super.rectangleTo(x, y, w, h);        
    }
    

   
    public void curveTo_c(float x1, float y1, float x2, float y2, float x3,
            float y3) {
    	if (!pathsEnabled)
    		return;
        super.curveTo_c(x1, y1, x2, y2, x3, y3);
    }  

   
    public void curveTo_v(float x2, float y2, float x3, float y3) {
    	if (!pathsEnabled)
    		return;
        super.curveTo_v(x2, y2, x3, y3);
    } 
  

   
    public void curveTo_y(float x1, float y1, float x3, float y3) {
    	if (!pathsEnabled)
    		return;
        super.curveTo_y(x1, y1, x3, y3);
    }
    

   
    public void closePath() {
    	if (!pathsEnabled)
    		return;
        super.closePath();        
    } 
    
    /**
     * Records the shape just painted: its bounds are mapped through the current matrix, and the
     * pen and brush state are copied into a graphics state object. Setting the matrix on the
     * graphics and reading it back gives a transform object that the graphics state keeps as its
     * own.
     */
    private void addPathElement(boolean evenOddFill) {
    	if (!pathsEnabled)
    		return;
    	graphics.setTransform(this.matrix);
    	AffineTransform flippedMatrix = graphics.getTransform();
		Shape flippedShape = currPdfViewerShape.shape;
		Rectangle2D flippedBounds = flippedShape.getBounds2D();
		// The untransformed bounds are mapped first and then boxed again, so a rotated shape gets
		// the axis-aligned box around its rotated corners.
		flippedBounds = flippedMatrix.createTransformedShape(flippedBounds).getBounds2D();
		PdfGraphicsState gs = new PdfGraphicsState(flippedMatrix, pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
				pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase, pdfPen.dashArray);
		PdfPagePathElement p = new PdfPagePathElement(pageNum, flippedShape, flippedBounds, currPdfViewerShape.fill, currPdfViewerShape.stroke, evenOddFill);
		p.setGraphicsState(gs);
		addPageElement(p);
    }

    /**
     * The base operation runs first, and the element is then built from the current shape and pen
     * state as they stand afterwards.
     */
    public void strokePath(String operator) {
    	if (!pathsEnabled)
    		return;
    	super.strokePath(operator);        
    	addPathElement(false);
    } 

   
    public void fillPath() {
    	if (!pathsEnabled)
    		return;

        super.fillPath();        
        addPathElement(false);
    } 

    /**
     * The even-odd flag passed here is stored on the element, so it can tell this fill rule from
     * the non-zero one.
     */
    public void fillPathUsingEvenOddRule() {
    	if (!pathsEnabled)
    		return;
        super.fillPathUsingEvenOddRule();
        addPathElement(true);
    } 

   
    public void fillStrokePathUsingNonZeroWindingRule() {
    	if (!pathsEnabled)
    		return;

        super.fillStrokePathUsingNonZeroWindingRule();        
        addPathElement(false);
    }
    

   
    public void fillStrokePathUsingEvenOddRule() {
    	if (!pathsEnabled)
    		return;

        super.fillStrokePathUsingEvenOddRule();
        addPathElement(true);
    }
    

   
    /**
     * Only delegates to the base class; no path element is added in this method.
     */
    public void closeFillStrokePathUsingNonZeroWindingRule() {
    	if (!pathsEnabled)
    		return;

        super.closeFillStrokePathUsingNonZeroWindingRule();
    }
    

   
    public void closeFillStrokePathUsingEvenOddRule() {
    	if (!pathsEnabled)
    		return;
        super.closeFillStrokePathUsingEvenOddRule();
    }
   


    /**
     * GeneralPath.getCurrentPoint returns null when the path has no segments, which is the case
     * tested below.
     */
    public void clipPath() {
    	if (!pathsEnabled)
    		return;
    	//Clip path to be ignored, if no points found
    	if (generalPath.getCurrentPoint() == null)
    		return;

        super.clipPath();        
    }
    

   
    public void clipPathUsingNonZeroWindingRule() {
    	if (!pathsEnabled)
    		return;
        super.clipPathUsingNonZeroWindingRule();
    }
    
   
    public void clipPathUsingEvenOddRule() {
    	if (!pathsEnabled)
    		return;
        super.clipPathUsingEvenOddRule();
    }

    
  // Text methods
    

   
    public void beginText() {
    	// Every text-state callback below shares this gate; with the text bit off, fonts, spacing
    	// and text matrices are never updated.
    	if (!textEnabled)
    		return;
    	super.beginText();        
    }
    

   
    public void endText() {
    	if (!textEnabled)
    		return;
    	super.endText();
    }
    
 
   
    public void moveToStartOfNextLine() {
    	if (!textEnabled)
    		return;
    	super.moveToStartOfNextLine();
    }

   
    public void updateTextHorizontalScale(float hScaling) {
    	if (!textEnabled)
    		return;
    	super.updateTextHorizontalScale(hScaling);
    }

   
    /**
     * Moves to the start of the next line: it starts from the matrix saved at the last line start,
     * if any, and translates by textLead along y. The result becomes both the new line start and
     * the matrix the next show-text begins from. For example, with textLead 12 the origin moves 12
     * units along the text y axis.
     */
    protected void processTransformation_SingleQuote() {
    	AffineTransform textTransform = AffineTransform.getTranslateInstance(0.0f, textLead);
    	if (lastTd_GState != null)
    		matrix = (AffineTransform) lastTd_GState.clone();
    	matrix.concatenate(textTransform);
    	lastTd_GState = (AffineTransform) matrix.clone();
    	FTRmMatrix = (AffineTransform) matrix.clone();
    }

   
    /**
     * Each call starts at FTRmMatrix and stores the advanced matrix back into it, so consecutive
     * text runs continue from where the previous one ended. The caller's matrix is restored at the
     * end.
     */
    public void showText(String t, String operator) throws PdfException,
            IOException {
         if( !textEnabled)
        		return;
        
        //save original text and show to finish the text
    	String originalText=t;
        if(operator.equals(""))
        	processTransformation_SingleQuote();
        
        // start from the first text rendering matrix and keep the current matrix for restoring afterwards
    	AffineTransform	originalMatrix=(AffineTransform)matrix.clone();
    	// Working on a copy keeps FTRmMatrix unchanged if rendering throws before the final store.
    	matrix=(AffineTransform)FTRmMatrix.clone();
    	graphics.setTransform(matrix);
    	
    	t = getActualtext(originalText);
        
        // Type 3 glyphs are content streams with their own matrices, so they take a separate path
        // from the width-table text below.
        if (pdfViewerFont.fontType == 3) {
        	boolean applySpacing = false;
        	// applySpacing ends false only for a non-empty operator with character and word
        	// spacing both zero; in every other case it is true.
        	if (!operator.equals("") && TcCharSpace == 0.0f && wordSpace == 0.0f) {
        		if (operator.equals("") || operator.equals(""))
        			applySpacing = false;
        	}
        	else
        		applySpacing = true;
        	// the glyphs' own cm must not stay in the text state
        	AffineTransform tmBase = transformForTm, cmAfterBT = lastCM_GState_After_BT;
        	boolean cmInText = is_cm_after_BT;
        	renderType3Text(t, operator, applySpacing);
        	transformForTm = tmBase;
        	lastCM_GState_After_BT = cmAfterBT;
        	is_cm_after_BT = cmInText;
        	// Advances the text origin by the run width converted from glyph space: with width
        	// 1500, font matrix entry 0.001 and size 10, the origin moves 15 units.
        	matrix.translate(textWidth * ((Type3ViewerFont) pdfViewerFont).getFontMatrix()[0] * fontSize, 0);
        } else
        	renderText( t,operator);

        // Saving the advanced matrix here is what lets the next run start at the end of this one.
        FTRmMatrix = (AffineTransform) matrix.clone();
        matrix = (AffineTransform) originalMatrix.clone();
        graphics.setTransform(matrix); 
        
    }

    
  // Color methods (stubs)
    

   
    public void setGraphicsPattern(PdfDict patternsDict, byte[] pattern, PatternCell cs)
            throws IOException, PdfException {
    }
    
  
    /**
     * Measures one string drawn with the current Java font and appends its box, in flipped page
     * space, to glyphBounds. It also appends the text, after any character remapping, to
     * encodedText. Rotated text is measured under a matrix flipped by -1,-1, which is restored
     * before returning.
     */
    protected void drawBaseLine(String text,PdfBrush pdfBrush, StringBuffer encodedText,ArrayList glyphBounds,double fontAsc,double fontDesc,double fontHeight) throws PdfException {

    	float verticalGap = 0.0f;
    	AffineTransform originalMatrix = null;
    	
    	if (isRotatedText) { 
    			originalMatrix = (AffineTransform) this.matrix.clone();    	
    		  matrix.scale(-1, -1);
    		  graphics.setTransform(matrix);
      	}

    	verticalGap = textRise;
	    
	    if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		String glyphsToDraw = "";
		
		// The text is re-encoded for the non-embedded font before it is measured, so the measured
		// string is the one the Java font sees.
		String gText=pdfViewerFont.getEncodedTextForNonEmbFont(text);
		text=new String(gText);

		// map the character codes into the 0xF000 range
		if (pdfViewerFont.javaFontFamilyName.startsWith(PdfPageElement.unscramble(""))) {
	        // Characters above 0xFF become 0x97, and every code is then moved into the 0xF000
	        // block; for example 'A' (0x41) becomes 0xF041.
	        StringBuffer lotChars = new StringBuffer();
	        char c;
	        
	        for (int x = 0; x < text.length(); x++) { 
	           	c = text.charAt(x);
	           	if (c > 0x00FF)
	           		c = (char) 0x97;
	        	
	           	c = (char)(c | 0xF000);
	            lotChars.append(c);
	        }
	        text = lotChars.toString();
		}
				
		encodedText.append(text);	

		// The advance comes from a TextLayout in the graphics' font render context, so it is in
		// unscaled font units at the current font size.
		TextLayout textLayout = new TextLayout(text, jFont, graphics.getFontRenderContext());
		double advance = textLayout.getAdvance();
		
		Rectangle2D.Double secondRect;
		double secondEntry1 = 0, secondEntry2 = 0;
		
		AffineTransform firstMatrix = graphics.getTransform();

		
		// Upright text boxes start at the origin with their top at minus rise minus ascent.
		// Rotated boxes extend to the left of the origin and use the descent instead. For example,
		// advance 6, ascent 8 and rise 0 give the box (0, -8, 6, fontHeight).
		if (isRotatedText)
		{		
			 this.textWidth = Math.abs(this.textWidth);
			 secondEntry1 = 0 - advance;
			 secondEntry2 = 0 - verticalGap - fontDesc;		 
				secondRect = new Rectangle2D.Double(secondEntry1, secondEntry2, advance, fontHeight); 						 
		} else {
			secondEntry1 = 0;
			secondEntry2 = 0 -verticalGap - fontAsc; 
			
			secondRect = new Rectangle2D.Double(secondEntry1, secondEntry2, advance, fontHeight); 
		}

		// The box is built in text space and mapped through the graphics transform, so the stored
		// bounds are already in page space.
		Shape newtSh = firstMatrix.createTransformedShape(secondRect);
		glyphBounds.add(newtSh.getBounds2D());
	
		
		if (isRotatedText) {
			matrix = (AffineTransform) originalMatrix.clone();
			graphics.setTransform(matrix);
		}
		
    }
    

   
    /**
     * Glyph-metric operators from Type 3 glyph streams are dropped along with the rest of the text
     * when the text bit is off.
     */
    public void setCharWidth_d0(float wx, float wy) {
    	if (!textEnabled)
    		return;
    	super.setCharWidth_d0(wx, wy);
    }
    

   
    public void setChachedevice_d1(float wx, float wy, float llx, float lly,
            float urx, float ury) {
    	if (!textEnabled)
    		return;
        super.setChachedevice_d1(wx, wy, llx, lly, urx, ury);
    }
    

   
    protected void readFontAfterGraphicsRestore(String resName, float size) throws IOException, PdfException {
    	if (!textEnabled)
    		return;
    	super.readFontAfterGraphicsRestore(resName, size);
    }
    

   
    /**
     * Reads a form XObject into its own element list and adds that list as one composite element.
     * The outer list is pushed before the form is read and popped afterwards, so nested forms nest
     * their composites. Form resources are pushed for the form's duration only, and only when the
     * form has its own Resources dictionary.
     */
    public void drawFormXObject(PdfStream formXObjectStream) throws IOException, PdfException {    	
    	
    	if (!formsEnabled)
    		return;
    	
    	// all element types are collected while inside the form
    	int in_flags = this.flags;
        flags = 31;
    	
    	// With the stack non-empty, addPageElement appends to pendingElements whatever the
    	// top-level mode is, so a form's children never reach the enumeration handler one by one.
    	savedElementLists.push(pendingElements);
    	pendingElements  = new ArrayList();
    	
        PdfDict xobjDict = formXObjectStream.getDictionary();
        PdfDict formResources = null;
        PdfObject o = getObject(xobjDict.getValue(new PdfName("Resources")));
        boolean uniqueResource = false;
        
        if (o != null && o instanceof PdfDict) {
        	uniqueResource = true;
            formResources = (PdfDict) o;
            super.pushToMiscResourceStack(formResources);
        }
        
        // The stream is decompressed before its buffer is read, so the bytes handed to the parser
        // are plain content operators.
        decompressStream(formXObjectStream);
        ByteBuffer streamBuffer = formXObjectStream.getBuffer();
        
        PdfObject matrix = getObject(xobjDict.getValue(new PdfName("Matrix")));
        PdfObject bbox = getObject(xobjDict.getValue(new PdfName("BBox")));
        // The form's content is wrapped in save/restore operators, so graphics-state changes
        // inside the form do not leak into the page.
        byte[] b=getFormXObjectBytesForRendering(streamBuffer, matrix,bbox);
        if (b!=null)
        	renderFormBytes(b); 
        
        // Pops only when a dictionary was pushed above, keeping the resource stack balanced.
        if (uniqueResource) {
            super.popFromMiscResourceStack();
        }
        
        // The form's list is taken before the pop restores the outer list and the saved flags.
        List tmpElms = pendingElements;
        pendingElements = (List)savedElementLists.pop();
        flags = in_flags;
        
        graphics.setTransform(this.matrix);
    	AffineTransform flippedMatrix = graphics.getTransform();
		// The composite's bounds come from the form's BBox, mapped through the matrix in force
		// outside the form.
		Shape flippedShape = toRectangle(bbox);
		Rectangle2D flippedBounds = flippedShape.getBounds2D();
		flippedBounds = flippedMatrix.createTransformedShape(flippedBounds).getBounds2D();
		PdfGraphicsState gs = new PdfGraphicsState(flippedMatrix, pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
				pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase, pdfPen.dashArray);
		PdfPageCompositeElement p = new PdfPageCompositeElement(pageNum, gs, flippedBounds); 
		p.childElements = tmpElms;
		addPageElement(p);      
    }
    

    // Wraps the form content in q/Q and prepends the form matrix, if any
    protected byte[] getFormXObjectBytesForRendering(ByteBuffer streamBuffer, PdfObject formMatrix, PdfObject bbox) {
    	// Matrix values are joined with a trailing operator string and trimmed; the result becomes
    	// the text placed before the content.
    	String matrixStr = "";
    	byte[] matrixBytes = null;
    	if (formMatrix != null && formMatrix instanceof PdfArray) {
    		List values = ((PdfArray) formMatrix).getList();
    		// Entries 4 and 5 are the translation; they are written back as PdfFloat values, so
    		// their string form is used in the generated matrix text.
    		float tx = ((PdfNumber) values.get(4)).getFloat();
    		float ty = ((PdfNumber) values.get(5)).getFloat();
    		values.set(4, new PdfFloat(tx));
    		values.set(5, new PdfFloat(ty));
    		if (values.size() > 0) {
    			for (Iterator it = values.iterator(); it.hasNext();)
    				matrixStr = matrixStr + it.next();
    			matrixStr = matrixStr + PdfObject.unscramble("");
    		}
    		matrixBytes = matrixStr.trim().getBytes();
    	}
    	
    	// Copies limit() bytes starting at the buffer's current position, so the buffer must be at
    	// position 0.
    	byte[] content = new byte[streamBuffer.limit()];
    	streamBuffer.get(content, 0, streamBuffer.limit());
    	
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	// Without a matrix the output is "q " + content + " Q "; with one it is "q q " + matrix +
    	// "  " + content + " Q Q ", keeping the save and restore pairs balanced.
    	out.write('q');
    	out.write(' ');
    	if (matrixBytes != null) {
    		out.write('q');
    		out.write(' ');
    		out.write(matrixBytes, 0, matrixBytes.length);
    		out.write(' ');
    		out.write(' ');
    		out.write(content, 0, content.length);
    		out.write(' ');
    		out.write('Q');
    		out.write(' ');
    	} else {
    		out.write(content, 0, content.length);
    		out.write(' ');
    	}
    	out.write('Q');
    	out.write(' ');
    	return out.toByteArray();
    }
    
    /**
     * A fresh parser on the same renderer, so the form's operators re-enter these callbacks and
     * share the current graphics state.
     */
    private void renderFormBytes(byte[] formBytes) throws IOException, PdfException {
    	new ContentStreamWriter(this, formBytes).process();
    }
    

   
    /**
     * Inline images inside a Type 3 glyph stream are cached on the font by character code and
     * occurrence. Each repeat of a glyph therefore reuses the decoder instead of parsing again.
     * Outside glyph streams the image is parsed and sent to drawImageXObject as inline.
     */
    public void drawInlineImage(byte[] b) throws IOException, PdfException {
    	if (!inlineImagesEnabled)
    		return;
    	
    	if (numOfType3StreamsOccurred > 0)
        {
	        // The counter is one-based, so subtracting one gives the occurrence index; the second
	        // inline image in a glyph's stream uses index 1.
	        numOfBI_InsideType3CharStream++;
	        Type3ViewerFont t3VF = null;
	        PdfImageDecoder td;
	        
	        if (pdfViewerFont instanceof Type3ViewerFont)
	        	t3VF = (Type3ViewerFont) pdfViewerFont;
	        else
	        	return;
	        
	        //check if image for this char code and this particular occurrence is cached
	        Object obj = t3VF.getCachedImage(currentType3CharCode, numOfBI_InsideType3CharStream-1);
	        
	        if (obj != null) {
	        	td = (PdfImageDecoder) obj;
	        } else {
	        	if (b == null)
		            return;
	        	
	            PdfObjectParser parser = new PdfObjectParser();
	            PdfObject pdfo = parser.readInlineImage(b);
	            PdfStream imageStream = (PdfStream) pdfo;
	            
	            td = processInlineImageStream(imageStream);

	            //cache the decoded glyph image in the font, so the same glyph is not decoded again
	            if (td != null) {
	            	t3VF.cacheImage(currentType3CharCode, td);
	            }
	            else
	            	return;
	        }
	        
	        // A fill-flagged image mask is recorded with a copy of the current fill colour as its
	        // colour; other images get none.
	        if (td != null) {
        	      if(td.imageParams.fillFlag)
		               addImageElement(td,new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(), pdfBrush.fillColor.getBlue(), pdfBrush.fillColor.getAlpha()));
		          else
		        	   addImageElement(td,null);
    	    return;
	        }        	
        }
    	if (b == null)
            return;
        PdfObjectParser parser = new PdfObjectParser();
        PdfObject pdfo =  parser.readInlineImage(b);
        PdfStream imageStream =(PdfStream)  pdfo ;
        drawImageXObject(imageStream, true);
	
    }
    
  

    /**
     * Chooses the decoder from the last filter code, the one applied last when decoding. Codes 0
     * to 5 share one decoder, 6 to 9 each have their own, and any other code adds no element.
     */
    public void drawImageXObject(PdfStream imageStream, boolean isInline) throws IOException, PdfException {
    	if (!imagesEnabled && isInline && !inlineImagesEnabled)
    		return;
    	
    	DecoderBuffer imageParams = new DecoderBuffer(imageStream, isInline, this);
    	int[] filters = imageParams.filterTypes;
    	// the last entry selects the image decoder
    	switch (filters[filters.length - 1]) {
    	case 0:
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	case 5:
    		addImageElement(new IdentityFilter(imageParams), null);
    		return;
    	case 6:
    		addImageElement(new PdfImageDecoder2(imageParams), null);
    		return;
    	case 7:
    		addImageElement(new FlateFilter(imageParams), null);
    		return;
    	case 8:
    		addImageElement(new StencilImageOp(imageParams), null);
    		return;
    	case 9:
    		addImageElement(new Jbig2Image(imageParams), null);
    		return;
    	default:
    		break;
    	}
    }
    

    /**
     * Delegates only when image or form collection is on; otherwise named XObjects are skipped.
     */
    public void drawXObject(String xObjectResName) throws IOException, PdfException {       	
    	if (imagesEnabled || formsEnabled)
    		super.drawXObject(xObjectResName);
    }
    



    
    public void updateTextCharSpace(float cSpacing) {
    	if (!textEnabled)
    		return;
    	super.updateTextCharSpace(cSpacing);        
    }
    

    
    public void updateTextWordSpace(float wSpacing) {
    	if (!textEnabled)
    		return;

    	super.updateTextWordSpace(wSpacing);  
    }
    

    
    public void updateTextFont(String resName, float size)
            throws IOException, PdfException {
    	if (!textEnabled)
    		return;

    	super.updateTextFont(resName, size);
    }
    

    
    public void updateTextRenderMode(int mode) {
    	if (!textEnabled)
    		return;
    	super.updateTextRenderMode(mode);
    }
    

    
    public void updateTextRise(float rise) {
    	if (!textEnabled)
    		return;
        super.updateTextRise(rise);
    }
    

    
    public void updateTextLead(float lead) {
    	if (!textEnabled)
    		return;
        super.updateTextLead(lead);
    }
    

    
    public void updateTextMatrix(float elm11,
            float elm12, float elm21, float elm22, float xCoord, float yCoord) {
    	if (!textEnabled)
    		return;
        super.updateTextMatrix(elm11, elm12, elm21, elm22, xCoord, yCoord);
    }
    

    
    public void updateTextPosition(float x, float y) {
    	if (!textEnabled)
    		return;
        super.updateTextPosition(x, y);        
    }
    

    
    public void updateTextPositionAndSetLeading(float x, float y) {
    	if (!textEnabled)
    		return;
        super.updateTextPositionAndSetLeading(x, y);
    }
       
    
    
    
    //Page element helpers
    
    protected void renderType3Text(String text,String operator, boolean applySpacing) throws PdfException, IOException   {
        // Lays out Type 3 text glyph by glyph in glyph space: it applies the font matrix and size
        // with updateCM, then advances by each glyph's width. Per-glyph boxes are collected and
        // mapped into page space after the loop. An empty string adds nothing and leaves textWidth
        // as it was.
        if (text.equals(""))
        	return;
        
        float charWidth = 0.0f;
        float scaledCharWidth = 0.0f;
        
        char currChar ;
        int checkVal = pdfViewerFont.firstChar;      
        Type3ViewerFont t3Font = (Type3ViewerFont) pdfViewerFont;
        double[] FontTM = t3Font.getFontMatrix();
        float wordSpaceCharWidth = 0 , charWiseWidth = 0;
        
        if(applySpacing) {
        	wordSpaceCharWidth =wordSpace ;
        	charWiseWidth = TcCharSpace;
        }
        textWidth = 0;
        
        // Saving here pairs with the restore after the loop, so the font-matrix, size and
        // per-glyph translations are undone.
        saveGraphicsState();
        
        if(isRotatedText)
		{
        	updateCM(-1f, 0f, 0f, -1f, 0f, 0f);
		}
   
        
        
        updateCM((float)FontTM[0],(float) FontTM[1],(float)FontTM[2],(float) FontTM[3],(float) FontTM[4],(float) FontTM[5]);
        
        double [] scaleDouble = {(double)fontSize, 0.0d,0.0d, (double)fontSize, 0.0d,0.0d};
        updateCM((float)scaleDouble[0],(float) scaleDouble[1],(float)scaleDouble[2],(float) scaleDouble[3],(float) scaleDouble[4],(float) scaleDouble[5]);
        
        // The matrix captured here includes the font matrix and size but none of the per-glyph
        // advances, so boxes built at offset textWidth map to their true positions.
        graphics.setTransform(matrix);
        AffineTransform flippedMatrix = graphics.getTransform();
        
        
        ArrayList glyphBounds = new ArrayList();
        String encodedText=t3Font.mapText(text);    
        
        float maxHeight = 0;
    
        float textHeight = t3Font.fontHeight;
        for (int i = 0; i < text.length(); i++) {
        	float charHeight;
    	    if ((charHeight = t3Font.getGlyphHeight(text.charAt(i))) > maxHeight) {
				maxHeight = charHeight;
			}
        	
			// Code to check for an array of scaling widths
			float diff = 0.0f;
			
				// TJWidthArray entry 0 holds the leading offset, so character i reads entry i + 1,
				// and only when the array has more entries than the text has characters.
				if (applySpacing && text.length() < TJWidthArray.length)
					diff = TJWidthArray[i + 1];
			
			
			// Widths are indexed from firstChar; for example, with firstChar 32 code 65 reads
			// widths[33]. Codes below firstChar become MAX_VALUE, which never passes the length
			// check, so they get missingWidth.
			if (text.charAt(i) >= checkVal) 
        		currChar = (char)(text.charAt(i) - checkVal);
        	else
        		currChar = Character.MAX_VALUE;
        
        	if (pdfViewerFont.widths != null && currChar < pdfViewerFont.widths.length)
        		charWidth = pdfViewerFont.widths[currChar];
        	else
        		charWidth = pdfViewerFont.missingWidth;
         
        if (isRotatedText)
        {
        // Widths stay in glyph units: the TJ adjustment is divided by the glyph-space scale, and
        // character spacing is multiplied by 1000 over it. For example, width 500 with no
        // adjustment, no spacing and Tz 1 advances 500 units.
        scaledCharWidth = (charWidth - diff/t3Font.getGlyphSpaceScale()) * -1 + charWiseWidth*1000/t3Font.getGlyphSpaceScale();
        }
        else
        scaledCharWidth = (charWidth - diff/t3Font.getGlyphSpaceScale()) * 1 + charWiseWidth*1000/t3Font.getGlyphSpaceScale();
         
        	
        if ( text.charAt(i)==32)
        	scaledCharWidth+= wordSpaceCharWidth*1000/t3Font.getGlyphSpaceScale();
        
        
        
         charWidth = scaledCharWidth*TzHorizontalScale;
        	
        	textWidth += charWidth;
        
        	// The advance is applied to the render state matrix for the next glyph and to the
        	// graphics transform with the same translation.
        	updateCM(1,0,0,1,charWidth,0);
        	
        	AffineTransform textTransform = AffineTransform.getTranslateInstance(charWidth, 0);
        	
			Shape flippedShape = null;
			//acrobat seems to ignore the text-rise while getting hit zones
			if (isRotatedText)
			{
				// Rotated glyph boxes sit one extra glyph width further left and are offset by the
				// gap between font height and glyph height.
				flippedShape = new Rectangle2D.Double(textWidth - charWidth - charWidth, 0.0d - ( textHeight -charHeight), charWidth, textHeight);
			}
			else
			{
				flippedShape = new Rectangle2D.Double(textWidth - charWidth , 0 - charHeight, charWidth, textHeight);	
			}

			
			glyphBounds.add(flippedShape);
			
        
			graphics.transform(textTransform);
        
    }
        
        // Undoes the font-matrix, size and glyph translations; the run's advance is applied
        // afterwards by showText using textWidth.
        restoreGraphicsState();
        isTd_used = true;

		Rectangle2D.Double rec2D = null;
		if (isRotatedText)
		{			
			// The run box uses the tallest glyph seen, so its top lines up with the highest glyph
			// in the run.
			rec2D = new Rectangle2D.Double(0 - textWidth,  0 - ( textHeight - maxHeight), textWidth, textHeight);	
		}
		else
		{
			 rec2D = new Rectangle2D.Double(0 , 0 - maxHeight, textWidth, textHeight);	
		}

		Rectangle2D flippedBounds = flippedMatrix.createTransformedShape(rec2D).getBounds2D();

		ArrayList flippedGlyphBounds = new ArrayList();
		Rectangle2D current;
		for (int i = 0; i < glyphBounds.size(); i++) {
			current = (Rectangle2D) glyphBounds.get(i);
			current = flippedMatrix.createTransformedShape(current).getBounds2D();
			flippedGlyphBounds.add(current);
		}

		glyphBounds.clear();
		glyphBounds.addAll(flippedGlyphBounds);

		flippedGlyphBounds.clear();
		flippedGlyphBounds = null;

		PdfGraphicsState gs = new PdfGraphicsState(flippedMatrix, pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
				pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase, pdfPen.dashArray);

		PdfTextFontInfo fontInfo = new PdfTextFontInfo(pdfViewerFont.fontType, pdfViewerFont.fontName, fontSize,
				pdfViewerFont.fontStyle, pdfViewerFont.ascent, pdfViewerFont.descent, pdfViewerFont.fontFlags, (pdfViewerFont.fontFlags & 1) != 0,
				pdfViewerFont.isEmbedded, pdfViewerFont.symbolic);
		PdfTextState textState = new PdfTextState(TcCharSpace, wordSpace, TzHorizontalScale, textLead, textRise,
				textRenderMode);
		textState.setFontInfo(fontInfo);
		
		boolean rotatedText=false;
		// Shear in the matrix also counts as rotation, so italic-like skew or an arbitrary
		// rotation marks the element as rotated.
		if (isRotatedText || flippedMatrix.getShearX() != 0 || flippedMatrix.getShearY() != 0)
			rotatedText=true;
		
		PdfPageTextElement p = new PdfPageTextElement(pageNum, encodedText, flippedBounds, glyphBounds, textState,rotatedText);
		p.setGraphicsState(gs);
        addPageElement(p);
    }	
    
    
    /**
     * Lays out width-table text: it applies any pending advance and the leading TJ offset, then
     * advances character by character using the font's widths. It collects per-character boxes,
     * and the run's box is built from the origin captured before the loop.
     */
    protected void renderText(String text,String operator) throws PdfException, IOException   {
		
    	 float charWidth = 0.0f;
    	 float scaledCharWidth = 0.0f;
    	 char currChar;
    	 float widthTJ ;
    	 float charTJIndex;
    	 String gText;
    	 int checkVal = pdfViewerFont.firstChar;  
    	 float wordSpaceCharWidth = wordSpace ;
    	 float charWiseWidth = TcCharSpace;
    	 
    	 // When a cm followed BT, the previous run's width is applied once here and the flag is
    	 // cleared, so later runs do not apply it again.
    	 if (is_cm_after_BT && !operator.equals(""))
     	 {
    		// Encoding type 5 advances along y instead of x, here and in every advance below.
    		if(pdfViewerFont.encodingType == 5)
         	 {
    			AffineTransform textTransform = AffineTransform.getTranslateInstance(0, textWidth);
 				matrix.concatenate(textTransform);
 				graphics.transform(textTransform);    			
      		}
    		else
    		{           		
            	AffineTransform textTransform = AffineTransform.getTranslateInstance(textWidth, 0);
     				matrix.concatenate(textTransform);
     				graphics.transform(textTransform);
    		 }
    		is_cm_after_BT = false;    		      	
     	 }
    	textWidth = 0;
    	  
    	// The leading TJ entry is in thousandths of text space and is negated: with -250 and font
    	// size 12 the origin moves 3 units forward, or 3 back for rotated text.
    	widthTJ = TJWidthArray[0] ;

    	charTJIndex = 0;
        float leftBarring = TJWidthArray[0];
       	leftBarring = ( (float)  -leftBarring  )/1000;
       	
        float scaledLeftBarring = 0;
        	if(this.isRotatedText == true)
        	{
        		scaledLeftBarring=leftBarring * -fontSize;
        	}
        	else
        		scaledLeftBarring=leftBarring * fontSize;
        	
        	
        if(  pdfViewerFont.encodingType == 5)
        		{
        		AffineTransform textTransform = AffineTransform.getTranslateInstance(0, scaledLeftBarring);
        		matrix.concatenate(textTransform);
        		} 		
        else
        		{
        		AffineTransform textTransform = AffineTransform.getTranslateInstance(scaledLeftBarring, 0);
        		matrix.concatenate(textTransform);
        		} 	
        
        
  		// An empty string still applies the leading offset before returning, but records no
  		// element.
  		if (text.equals(""))
  			return;
     	                
                // Captured before any character advance, so the run box built at the origin maps
                // to where the run starts.
                AffineTransform flippedMatrix = graphics.getTransform();
	            
	            ArrayList glyphBounds = new ArrayList();
	            StringBuffer encodedText = new StringBuffer();
	            
	            double textHeight = 0;
	            
	            double fontAsc = 0.0d, fontDesc = 0.0d;
	            boolean fontProcessorResult = pdfViewerFont.isFontProcessorFont();

				// Font-processor metrics are in font units, so ascent 800 with 1000 units per em
				// at size 12 gives 9.6.
				if (fontProcessorResult) {
					FontProcessorFont fpFont = pdfViewerFont.getFontProcessorFont();
					fontAsc = Math.abs((float) fpFont.getAscent() / fpFont.getUnits_per_em()) * fontSize;
					fontDesc = Math.abs((float) fpFont.getDescent() / fpFont.getUnits_per_em()) * fontSize;
					textHeight = fontAsc + fontDesc;					
				} else {
					 graphics.setFont(jFont);
					 float fontSizeCurrent = jFont.getSize2D();
					 // metrics are taken from a font of base size and scaled to the font size
					 float baseFontSize = 50.589f;
		             Font baseFont = jFont.deriveFont(baseFontSize);
		             FontMetrics fm = FontDesignMetrics.getMetrics(baseFont);
		             fontAsc = fm.getMaxAscent() / baseFontSize * fontSizeCurrent;
		             fontDesc = fm.getMaxDescent() / baseFontSize * fontSizeCurrent;
		             textHeight = fontAsc + fontDesc;
		        }

				for (int i = 0; i < text.length(); i++) {
					float diff = 0.0f;
					// ToUnicode mapping
					currChar = text.charAt(i);
					gText = String.valueOf(text.charAt(i));
		
					// This character has zero base width, so only the TJ adjustment moves the
					// origin. With adjustment -500 and size 10 it moves 5 units, and its box
					// starts at the graphics origin.
					if (text.charAt(i) == '\uffff') {
	        			if (text.length() < TJWidthArray.length)
	        				diff = TJWidthArray[i + 1];
	        			
	        			float baseWidth = 0.0f;
	        			float tempScaledCharWidth = 0.0f;
	        			
	        			if(this.isRotatedText == true)
	        			{
	        				tempScaledCharWidth=((baseWidth - diff)/ 1000) * -fontSize;
	        			}
	        			else
	        			tempScaledCharWidth=((baseWidth - diff)/ 1000) * fontSize;
	        	
	          

	        			if (TzHorizontalScale !=0)
	        				tempScaledCharWidth *= TzHorizontalScale;
	        	
	        			if(pdfViewerFont.encodingType == 5)
	        			{
	        				AffineTransform textTransform = AffineTransform.getTranslateInstance(0, tempScaledCharWidth);
	        				matrix.concatenate(textTransform);
	        				AffineTransform schmatrix = graphics.getTransform();
	        				// The box height, or width for vertical text, is the font size, scaled
	        				// by the transform's y scale when that is positive.
	        				double tmpWidth = Math.abs(fontSize);
	        				// a negatively scaled font draws in the other direction, but the hit zone needs a positive width
	        				if(schmatrix.getScaleY() > 0)
	        					tmpWidth =Math.abs(fontSize * schmatrix.getScaleY());
	        				Rectangle2D.Double curHolder = new Rectangle2D.Double(schmatrix.getTranslateX(), schmatrix.getTranslateY(), tmpWidth  , tempScaledCharWidth);
	        				glyphBounds.add(curHolder);
	        				graphics.transform(textTransform);
	        			}
	        			else
	        			{
	        				AffineTransform textTransform = AffineTransform.getTranslateInstance(tempScaledCharWidth, 0);
	        				matrix.concatenate(textTransform);
	        				AffineTransform schmatrix = graphics.getTransform();
	        				
	        				double tmpWidth = Math.abs(fontSize);
	        				if(schmatrix.getScaleY() > 0)
	        					tmpWidth =Math.abs(fontSize * schmatrix.getScaleY());
	        				Rectangle2D.Double  currentPixel = new Rectangle2D.Double(schmatrix.getTranslateX(), schmatrix.getTranslateY(), tempScaledCharWidth, tmpWidth);
	        				glyphBounds.add(currentPixel);
	        				graphics.transform(textTransform);
	        			}
	        			textWidth += tempScaledCharWidth;
	        			encodedText.append(text.charAt(i));
	    	        	continue;
	        			      
					}
					else {

						// Code to check for an array of scaling widths
						if (text.length() < TJWidthArray.length)
							diff = TJWidthArray[i + 1];

						int codeIntValue = (int) gText.charAt(0);
						
						// With a Differences array the code is resolved through the font, and the
						// result, not the raw character, indexes the widths.
						if (pdfViewerFont.differences != null)
							codeIntValue = pdfViewerFont.getResolvedCharCode(text.charAt(i));
						// the char width depends on the font's type
						if (pdfViewerFont.fontType == 4) {
							char fontCode = text.charAt(i);
							if (pdfViewerFont.widths != null && fontCode >= 0 && fontCode < pdfViewerFont.widths.length) {
								charWidth = pdfViewerFont.widths[ fontCode];
								if (charWidth == -2.1474836E09F) {
									charWidth = pdfViewerFont.defaultWidth;
								}
							}
							else {
								charWidth = pdfViewerFont.defaultWidth;
							}
						}
						else if (pdfViewerFont.fontType == 1	) {				
								if (!pdfViewerFont.isFontProcessorFont() && !pdfViewerFont.baseFontName.equalsIgnoreCase(PdfPageElement.unscramble(""))) {
									if (!pdfViewerFont.baseFontName.equalsIgnoreCase("Symbol")) {
										// Only fonts whose widths start at 0x20 and hold exactly
										// 315 entries use the non-embedded metrics lookup, where
										// -1 means no width was found.
										if((pdfViewerFont.firstChar == 0x20) && (pdfViewerFont.widths.length == 315)) {

											int tempWidthValue=((NonEmbeddedFontMetrics)pdfViewerFont).getWidthForForNonEmbChar(text.charAt(i));
											if(tempWidthValue != -1)
											{
												charWidth = tempWidthValue;
											}
											else
											{
												// A negative resolved code is wrapped into the upper
												// byte range: -1 becomes 255 and -128 becomes 128.
												if (codeIntValue < 0)
													codeIntValue = (129 - Math.abs(codeIntValue)) + 127;
				
												if(codeIntValue >= checkVal) {
													currChar = (char) (codeIntValue - checkVal);
												} else {
													currChar = Character.MAX_VALUE;
												} 
		        					 
												if (pdfViewerFont.widths != null && currChar < pdfViewerFont.widths.length)
													charWidth = pdfViewerFont.widths[(int) currChar];
												else
													charWidth = pdfViewerFont.missingWidth;
											}
										}
										else {
											if (codeIntValue < 0)
												codeIntValue = (129 - Math.abs(codeIntValue)) + 127;
					
											if(codeIntValue >= checkVal) {
												currChar = (char) (codeIntValue - checkVal);
											} else {
												currChar = Character.MAX_VALUE;
											} 
		        					 
											if (pdfViewerFont.widths != null && currChar < pdfViewerFont.widths.length)
												charWidth = pdfViewerFont.widths[(int) currChar];
											else
												charWidth = pdfViewerFont.missingWidth;
										}
									} 
									else {
										if (codeIntValue < 0)
											codeIntValue = (129 - Math.abs(codeIntValue)) + 127;

										if(codeIntValue >= checkVal) {
											currChar = (char) (codeIntValue - checkVal);
										} else { 
											currChar = Character.MAX_VALUE;
										} 

										if (pdfViewerFont.widths != null && currChar < pdfViewerFont.widths.length)
											charWidth = pdfViewerFont.widths[(int) currChar];
										else
											charWidth = pdfViewerFont.missingWidth;
									}
								}
								else {
									if (codeIntValue < 0)
										codeIntValue = (129 - Math.abs(codeIntValue)) + 127;
									if(codeIntValue >= checkVal) {
										currChar = (char) (codeIntValue - checkVal);
									} else {
										currChar = Character.MAX_VALUE;
									} 
		
									if (pdfViewerFont.widths != null && currChar < pdfViewerFont.widths.length)
										charWidth = pdfViewerFont.widths[(int) currChar];
									else
										charWidth = pdfViewerFont.missingWidth;
								}
	        		}
	        		else {
	        			if (codeIntValue < 0) {
	        				codeIntValue = (129 - Math.abs(codeIntValue)) + 127;
	        			}
	        			
	        			if(codeIntValue >= checkVal) {
	        				currChar = (char) (codeIntValue - checkVal);
	        			} else {
	        				currChar = Character.MAX_VALUE;
	        			} 
	        			
	        			if (pdfViewerFont.widths != null && currChar < pdfViewerFont.widths.length)
	        				charWidth = pdfViewerFont.widths[(int) currChar];
	        			else
	        				charWidth = pdfViewerFont.missingWidth;
	          		}		
					}

					// text is encoded here, as it is processed char by char
					if (jFont != null) {
						drawBaseLine(gText, pdfBrush, encodedText, glyphBounds, fontAsc, fontDesc, textHeight);
					} 
					else if (fontProcessorFont != null) {
						drawBaseLineUsingFontProcessorFont(gText, pdfBrush, encodedText, glyphBounds, fontAsc, fontDesc, textHeight, charWidth);
					}

					// Width in text space: ((width - adjustment) / 1000) * size + character
					// spacing. For example, width 600, size 10 and Tc 0.5 give 6.5, which is
					// negated in the size term for rotated text.
					if (this.isRotatedText == true) {
						scaledCharWidth = ((charWidth - diff) / 1000) * -fontSize + charWiseWidth;
					}
					else
					scaledCharWidth = ((charWidth - diff) / 1000) * fontSize + charWiseWidth;

					String s3=PdfObject.unscramble("");
					// Word spacing is added only for the single character matching s3.
					if (gText.equals(s3))

						scaledCharWidth+= wordSpaceCharWidth;

					// A zero horizontal scale is skipped so that it cannot collapse every advance
					// to zero.
					if (TzHorizontalScale != 0)
						scaledCharWidth *= TzHorizontalScale;

					if(pdfViewerFont.encodingType == 5)
					{		
						AffineTransform textTransform = AffineTransform.getTranslateInstance(0, scaledCharWidth);
						matrix.concatenate(textTransform);
						graphics.transform(textTransform);
					}
					else
					{	

					AffineTransform textTransform = AffineTransform.getTranslateInstance(scaledCharWidth, 0);
					matrix.concatenate(textTransform);
					graphics.transform(textTransform);
					}
					textWidth += scaledCharWidth;
				}

			   Rectangle2D flippedShape;
		   
				// acrobat seems to ignore the text-rise while getting hit zones

		        if (isRotatedText) {
		        	// Rotated runs accumulate negative widths, so the absolute value is used and
		        	// the box extends left of the origin.
		        	textWidth = Math.abs(textWidth);
					flippedShape = new Rectangle2D.Double(0 - textWidth, 0 - textRise - fontDesc, textWidth, textHeight);	
		        }
			    else
		        	flippedShape = new Rectangle2D.Double(0, 0 - textRise - fontAsc, textWidth, textHeight);

				// The run box is mapped through the matrix captured before the loop, giving its
				// page-space bounds.
				flippedShape = flippedMatrix.createTransformedShape(flippedShape).getBounds2D();
			
			PdfGraphicsState gs = new PdfGraphicsState(flippedMatrix, pdfBrush.fillColor, pdfPen.strokeColor,
					pdfPen.width, pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase,
					pdfPen.dashArray);
			PdfTextFontInfo fontInfo = new PdfTextFontInfo(pdfViewerFont.fontType, pdfViewerFont.fontName, fontSize,
					pdfViewerFont.fontStyle, pdfViewerFont.ascent, pdfViewerFont.descent, pdfViewerFont.fontFlags,
					(pdfViewerFont.fontFlags & 1) != 0, pdfViewerFont.isEmbedded, pdfViewerFont.symbolic);
			PdfTextState textState = new PdfTextState(TcCharSpace, wordSpace, TzHorizontalScale, textLead, textRise,
					textRenderMode);
			textState.setFontInfo(fontInfo);		
			
			boolean rotatedText=false;
			if (isRotatedText || flippedMatrix.getShearX() != 0 || flippedMatrix.getShearY() != 0)
				rotatedText=true;
			PdfPageTextElement p = new PdfPageTextElement(pageNum, encodedText.toString(), flippedShape, glyphBounds, textState,rotatedText);
			p.setGraphicsState(gs);
			addPageElement(p);
	}
    


    
    /**
     * Builds a glyph box from the font-processor outline of one string and appends it to
     * glyphBounds together with the re-encoded text. If the outline is missing, a box of the
     * character's width is used, unless a substitute font was requested. Rotated text is measured
     * under a -1,-1 flipped matrix that is restored at the end.
     */
    protected void drawBaseLineUsingFontProcessorFont(String text,PdfBrush pdfBrush, StringBuffer encodedText,
    		ArrayList glyphBounds,double fontAsc,double fontDesc,double fontHeight,double charWidth) throws PdfException, IOException  {
    	float verticalGap = 0.0f;
    	AffineTransform originalMatrix = null;
    	
    	if (isRotatedText) { 
    		  originalMatrix = (AffineTransform) this.matrix.clone();    	
    		  matrix.scale(-1, -1);
    		  graphics.setTransform(matrix);
      	}
    	 
		verticalGap = textRise;
	    
	    if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

	    pdfBrush = null;
	    
	    // Outlines are built at no less than size 50 and scaled down afterwards; at font size 10
	    // the outline is built at 50 and scaled by 0.2.
	    double size = 50;
	    if (fontSize > 50)
	    	size = fontSize;
	    double unitsPerEm = pdfViewerFont.fontProcessorFont.getUnits_per_em();
	    // One-element array used as an output flag: the outline call sets it when a substitute
	    // font must be used instead.
	    boolean[] useSubstituteFont = new boolean[1];
	    Shape viewerShape = getOutlineUsingFontProcessorFont(text, size, unitsPerEm, useSubstituteFont);
	    
	    if (viewerShape != null) {
	    	// Horizontal scaling stretches only the x axis of the outline before its width is
	    	// measured.
	    	if (TzHorizontalScale != 1.0f)
	    		viewerShape = ((GeneralPath) viewerShape).createTransformedShape(AffineTransform.getScaleInstance(TzHorizontalScale, 1));
	    	Shape scaledShape = viewerShape;
	    	if (fontSize < 50) {
	    		AffineTransform getAff = AffineTransform.getScaleInstance(fontSize / 50.0, fontSize / 50.0);
	    		scaledShape = ((GeneralPath) viewerShape).createTransformedShape(getAff);
	    	}
	    	
	    	encodedText.append(pdfViewerFont.getEncodedTextForNonEmbFont(text));
	    	AffineTransform flippedMatrix = graphics.getTransform();
	    	Rectangle2D.Double flippedShape;
	    	
	    	if (isRotatedText)
	    	{	
	    		 textWidth = Math.abs(textWidth);
	    		 flippedShape = new Rectangle2D.Double(0 - scaledShape.getBounds2D().getWidth(), 0 - verticalGap - fontDesc,  scaledShape.getBounds2D().getWidth(), fontHeight);	
	    	}
	    	else
	    	{
	    		flippedShape = new Rectangle2D.Double(0, 0 - verticalGap - fontAsc,  scaledShape.getBounds2D().getWidth(), fontHeight);
	    	}
	    	glyphBounds.add(flippedMatrix.createTransformedShape(flippedShape).getBounds2D());
	    }
	    else if (!useSubstituteFont[0]) {
	    	// no outline: use a box of the char width as the glyph
	    	double boxWidth = charWidth / 1000 * size;
	    	GeneralPath boxPath = new GeneralPath();
	    	boxPath.append(new Rectangle2D.Double(0, 0, boxWidth, size), false);
	    	Shape scaledShape = boxPath;
	    	if (fontSize < 50) {
	    		AffineTransform getAff = AffineTransform.getScaleInstance(fontSize / 50.0, fontSize / 50.0);
	    		scaledShape = boxPath.createTransformedShape(getAff);
	    	}
	    	
	    	encodedText.append(pdfViewerFont.getEncodedTextForNonEmbFont(text));
	    	AffineTransform flippedMatrix = graphics.getTransform();
	    	Rectangle2D.Double flippedShape;
	    	
	    	if (isRotatedText)
	    	{	
	    		 textWidth = Math.abs(textWidth);
	    		 flippedShape = new Rectangle2D.Double(0 - scaledShape.getBounds2D().getWidth(), 0 - verticalGap - fontDesc,  scaledShape.getBounds2D().getWidth(), fontHeight);	
	    	}
	    	else
	    	{
	    		flippedShape = new Rectangle2D.Double(0, 0 - verticalGap - fontAsc,  scaledShape.getBounds2D().getWidth(), fontHeight);
	    	}
	    	glyphBounds.add(flippedMatrix.createTransformedShape(flippedShape).getBounds2D());
	    }
	    
	    if (useSubstituteFont[0]) {
	    	String similarFont = getSimilarFont(fontName);
	    	if (similarFont == null || similarFont.trim().equals(""))
	    		similarFont = PdfObject.unscramble("");
	    	Font substituteFont = new Font(similarFont, fontStyle, (int) fontSize);
	    	String substituteText = new String(text);
	    	if (substituteFont.getFamily().startsWith(PdfPageElement.unscramble(""))) {
	    		StringBuffer lotChars = new StringBuffer();
	    		for (int x = 0; x < substituteText.length(); x++) {
	    			char c = substituteText.charAt(x);
	    			switch (c) {
	    			case '4':
	    				c = 'P';
	    				break;
	    			case '8':
	    				c = 'O';
	    				break;
	    			case 'H':
	    				c = '\u00ea';
	    				break;
	    			case 'l':
	    				c = '\u0097';
	    				break;
	    			case 'n':
	    				c = '\u00a2';
	    				break;
	    			case 'u':
	    				c = '\u00ae';
	    				break;
	    			case 'v':
	    				c = '\u00e4';
	    				break;
	    			case '\u0095':
	    				c = '\u0097';
	    				break;
	    			default:
	    				break;
	    			}
	    			if (c > 0x00FF)
	    				c = (char) 0x97;
	    			c = (char) (c | 0xF000);
	    			lotChars.append(c);
	    		}
	    		lotChars.toString();
	    	}
	    }
	    
	    // Restores the matrix flipped at entry, so later callbacks see the original orientation.
	    if (isRotatedText) {
	    	matrix = (AffineTransform) originalMatrix.clone();
	    	graphics.setTransform(matrix);
	    }
	}
   
      
		
	/**
	 * Routes each element: at page level it goes to the list if there is one, otherwise to the
	 * handler. Inside a form it always goes to the form's list. At page level with neither a list
	 * nor a handler the element is dropped.
	 */
	private void addPageElement(PdfPageElement ele) {
		if (savedElementLists.isEmpty()) {
			if (pendingElements != null) {
				pendingElements.add(ele);
			}
			else if (enumHandler != null) {
				enumHandler.onEnumPageElements(pageNum, ele.getElementType(), ele, continueEnumeration);
				// The handler stops the walk by clearing the flag; the parser is then finished.
				if (!continueEnumeration[0]) {
					initPageBounds();
				}
			}
		}
		else {
			pendingElements.add(ele);
		}
	}
	
	/**
	 * Records an image as the page-space box of the unit square under the current matrix, with
	 * that matrix rounded to two decimals. For example, scale 100 by 50 and translate (10, 20)
	 * give bounds (10, -30, 100, 50).
	 */
	private void addImageElement(PdfImageDecoder decoder, Color chromaKey) {
		if (!imagesEnabled && !inlineImagesEnabled)
    		return;
		
		graphics.setTransform(this.matrix);
    	AffineTransform flippedMatrix = graphics.getTransform();
    	double[] mat = new double[6];
    	flippedMatrix.getMatrix(mat);
    	for (int i = 0; i < mat.length; i++) {
			// Rounding to hundredths removes tiny float noise, so 612.004 becomes 612.0.
			mat[i] = (double) (Math.round(mat[i] * 100d) / 100d) ;
		}
    	
    	flippedMatrix = new AffineTransform(mat);

		// The unit square lies from y -1 to 0 because the image space is flipped to match the
		// page's y-down bounds.
		Shape flippedShape = new Rectangle2D.Double(0, -1, 1, 1);
		Rectangle2D flippedBounds = flippedShape.getBounds2D();
		flippedBounds = flippedMatrix.createTransformedShape(flippedBounds).getBounds2D();
		PdfGraphicsState gs = new PdfGraphicsState(flippedMatrix, pdfBrush.fillColor, pdfPen.strokeColor,
				pdfPen.width, pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase,
				pdfPen.dashArray);
		PdfPageImageElement im = new PdfPageImageElement(pageNum, decoder, flippedBounds, chromaKey);
		im.setGraphicsState(gs);
		// Direct images are marked with element type 8 instead of the constructor's type.
		if( decoder.imageParams.direct)
			im.elementType=8;

		addPageElement(im);
	}
	
	/**
	 * Converts a region box into a y-flipped rectangle, taking the four values as x, y, width and
	 * height. A positive height moves y to -y - height, so (0, 0, 100, 50) becomes (0, -50, 100,
	 * 50). A negative height is made positive and y becomes -y, so y 50 with height -50 gives (x,
	 * -50, width, 50).
	 */
	private Rectangle2D toRectangle(PdfObject o) {
		double[] corners = page.readRegionBox((PdfArray) o);
		double x, y, width, height;
		
		x = corners[0];
		y = corners[1];
		width = corners[2];
		height = corners[3];
		
		if (height > 0)
			y = 0 - y - height;
		else {
			y = 0 - y;
			height = 0 - height;
		}
		
		return new Rectangle2D.Double(x, y, width, height);
	}
	
	
}
