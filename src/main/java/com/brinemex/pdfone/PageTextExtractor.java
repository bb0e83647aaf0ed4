package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.levigo.jbig2.util.cache.CacheFactory;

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
import java.util.TreeMap;

import sun.font.FontDesignMetrics;

class PageTextExtractor extends PdfContentStreamRenderer {

	 private BufferedImage offscreenImage;
	 private Graphics2D graphics2D;
	 PdfRenderErrorHandler renderErrorHandler;
	 Object renderContext;
	 PageTextExtractor(int pageNo, PdfDocument pdfDocument,
		PdfRenderErrorHandler errorHandler,
		Object renderContext) throws PdfException, IOException {
		 super(pageNo, pdfDocument);
		 this.renderErrorHandler = errorHandler;
		 this.renderContext = renderContext;
		 contentParser = new ContentStreamWriter(this, page);
		 contentParser.enabled = true;
		 textElementsByY = new TreeMap();
		 yKeys = new ArrayList();
	}

	/* The following methods are modified for PageTextExtractor  ***************/
	public void startProcessing() {
		initRenderState();
		offscreenImage =  new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		graphics2D = offscreenImage.createGraphics();
		contentParser.process();
	}

	protected void processTransformation_SingleQuote() {
		AffineTransform tdMatrix = AffineTransform.getTranslateInstance(0,
			textLead);
		if(lastTd_GState != null)
			matrix = (AffineTransform)lastTd_GState.clone();
		matrix.concatenate(tdMatrix);
		lastTd_GState = (AffineTransform)matrix.clone();
		FTRmMatrix = (AffineTransform)matrix.clone();
	}

	/* Following methods are overridden and do nothing **************/

	public void drawImageXObject(PdfStream stream, boolean isInlineImage) throws IOException,
	PdfException {}
	public void drawInlineImage(byte[] inlineImageBytes) throws IOException, PdfException {}
	public void closeFillStrokePathUsingEvenOddRule(){}
	public void closeFillStrokePathUsingNonZeroWindingRule(){}
	public void clipPathUsingEvenOddRule(){}
	public void clipPathUsingNonZeroWindingRule(){}
	public void lineTo(float endx, float endy){}
	public void rectangleTo(double x, double y, double width, double height) {}
	public void fillPath() {}
	public void fillPathUsingEvenOddRule(){}
	public void fillStrokePathUsingNonZeroWindingRule(){}
	public void fillStrokePathUsingEvenOddRule(){}
	public void closePath(){}
	public void clipPath(){}
	public void strokePath(String closePath){}
	public void moveTo(float beginx, float beginy){}
	public void curveTo_c(float controlPt1X, float controlPt1Y, float controlPt2X, float controlPt2Y, float endPtX, float endPtY){}
	public void curveTo_v(float controlPt2X, float controlPt2Y, float endPtX, float endPtY){}
	public void curveTo_y(float controlPtX, float controlPtY, float endPtX, float endPtY){}

	/* All changes corresponding to PdfContentStreamRenderer end here *****************************/

	protected byte[] getFormXObjectBytesForRendering(ByteBuffer contentBuffer, PdfObject matrixObject, PdfObject bBoxObject) {
		byte[] contentBytes = new byte[contentBuffer.limit()];
		contentBuffer.get(contentBytes, 0, contentBuffer.limit());
		byte[] matrixBytes = null;
		String matrixString = "";
		if (matrixObject != null && matrixObject instanceof PdfArray) {
			List matrixList = ((PdfArray) matrixObject).getList();
			float x_translate = ((PdfNumber) matrixList.get(4)).getFloat();
			float y_translate = ((PdfNumber) matrixList.get(5)).getFloat();
			matrixList.set(4, new PdfFloat(x_translate));
			matrixList.set(5, new PdfFloat(y_translate));
			if (matrixList.size() > 0) {
				for (Iterator iter = matrixList.iterator(); iter.hasNext();) {
					String matrix = String.valueOf(iter.next());
					matrixString = matrixString + matrix;
				}
				matrixString = matrixString + PdfCCITTDecodeFilter.decodeString("");
			}
			matrixBytes = matrixString.trim().getBytes();
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('q');
		out.write(' ');
		if (matrixBytes != null) {
			out.write('q');
			out.write(' ');
			out.write(matrixBytes, 0, matrixBytes.length);
			out.write(' ');
			out.write(' ');
			out.write(contentBytes, 0, contentBytes.length);
			out.write(' ');
			out.write('Q');
			out.write(' ');
		} else {
			out.write(contentBytes, 0, contentBytes.length);
			out.write(' ');
		}
		out.write('Q');
		out.write(' ');
		return out.toByteArray();
	}

	public void sendRenderError(Throwable throwable) {
		if (renderErrorHandler != null) {
			renderErrorHandler.onRenderError(renderContext, throwable);
		}
	}

	public void drawFormXObject(PdfStream formXObjectStream) throws IOException, PdfException {
		PdfDict formDict = formXObjectStream.getDictionary();
		PdfObject resources = getObject(formDict.getValue(new PdfName("Resources")));
		boolean resourcesPushed = false;
		if (resources != null && resources instanceof PdfDict) {
			resourcesPushed = true;
			pushToMiscResourceStack(resources);
		}
		decompressStream(formXObjectStream);
		ByteBuffer contentBuffer = formXObjectStream.getBuffer();
		PdfObject matrixObject = getObject(formDict.getValue(new PdfName("Matrix")));
		PdfObject bBoxObject = getObject(formDict.getValue(new PdfName("BBox")));
		byte[] formBytes = getFormXObjectBytesForRendering(contentBuffer, matrixObject, bBoxObject);
		if (formBytes != null) {
			processContent(formBytes);
		}
		if (resourcesPushed) {
			popFromMiscResourceStack();
		}
	}

	public void endOfPage() {
		textContent = new StringBuffer();
		lowerCaseText = new StringBuffer();
		lineOffsets = new int[textElementsByY.size()];
		lineLengths = new int[textElementsByY.size()];
		int i = 0;
		TextChunk textChunk = null;
		if(!textElementsByY.isEmpty()) {
			int textLineLen = 0;
			Iterator valueItr = textElementsByY.values().iterator();
			while(valueItr.hasNext()) {
				textChunk = (TextChunk)valueItr.next();
				textChunk.collectText();
				String lineText = textChunk.text;
				textLineLen = lineText.length();
				lineOffsets[i] = textContent.length();
				if (lineText.endsWith(CacheFactory.K(""))) {
					textContent.append(lineText);
					lowerCaseText.append(lineText.toLowerCase() );
				} else {
					textContent.append(lineText + PdfCCITTDecodeFilter.decodeString(""));
					lowerCaseText.append(lineText.toLowerCase() + CacheFactory.K(""));
					textLineLen++;
				}
				lineLengths[i++] = textLineLen;
			}
		}
		Iterator keyItr = textElementsByY.keySet().iterator();
		while(keyItr.hasNext())
			yKeys.add(keyItr.next());
	}

	public void setGraphicsPattern(PdfDict container, byte[] patternPrefix,
		PatternCell patCell)
		throws IOException, PdfException {}

	public void showText(String text, String op) throws PdfException,IOException {
		String operator = op;
		String textOrg = text;

		if (operator.equals("")) {
			processTransformation_SingleQuote();
		}

		AffineTransform tempMatrix = (AffineTransform) matrix.clone();
		matrix = (AffineTransform) FTRmMatrix.clone();
		graphics2D.setTransform(matrix);

		text = getActualtext(textOrg);
		if(pdfViewerFont.fontType == 3) {
			boolean isEscapeText = false;
			if (!operator.equals("") && (TcCharSpace == 0) && (wordSpace == 0)) {
				if (operator.equals("") || operator.equals("")) {
					isEscapeText = false;
				}
			} else {
				isEscapeText = true;
			}
			// the glyphs' own cm must not stay in the text state
			AffineTransform tmBase = transformForTm, cmAfterBT = lastCM_GState_After_BT;
			boolean cmInText = is_cm_after_BT;
			renderType3Text(text, operator, isEscapeText);
			transformForTm = tmBase;
			lastCM_GState_After_BT = cmAfterBT;
			is_cm_after_BT = cmInText;
			matrix.translate(textWidth * ((Type3ViewerFont) pdfViewerFont).getFontMatrix()[0] * fontSize, 0);
		} else
			renderText(text, operator);
		FTRmMatrix = (AffineTransform) matrix.clone();
		matrix = (AffineTransform) tempMatrix.clone();
		graphics2D.setTransform(matrix);
	}

	private void processContent(byte[] contentStream) throws IOException, PdfException {
		new ContentStreamWriter(this, contentStream).process();
	}

	protected void createImage(PdfStream imageLikeStream) throws PdfException, IOException {
		PdfName type = (PdfName) imageLikeStream.getDictionary().getMap().get(
			new PdfName("Subtype"));
		if (type.getName().equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString(""))) {
			drawFormXObject(imageLikeStream);
		}
	}

	protected void renderType3Text(String text, String op, boolean needFormulas) throws PdfException, IOException {
		if(text.equals("") )
			return;

		float translateX = 0;
		float translateY = 0;
		float wordLen = 0;
		float charSpace = 0;
		int firstChar = pdfViewerFont.firstChar;
		Type3ViewerFont type3Font = (Type3ViewerFont) pdfViewerFont;
		double[] fontMatrix = type3Font.getFontMatrix();

		if (!needFormulas) {
			wordLen = 0;
			charSpace = 0;
		} else {
			wordLen = wordSpace;
			charSpace = TcCharSpace;
		}
		textWidth = 0;
		saveGraphicsState();

		if(isRotatedText)
			updateCM(-1, 0f, 0f, -1, 0f, 0f);

		updateCM((float)fontMatrix[0], (float)fontMatrix[1], (float)fontMatrix[2],
			(float)fontMatrix[3], (float)fontMatrix[4], (float)fontMatrix[5]);
		double[] fontSizeMatrix = {fontSize, 0f, 0f, fontSize, 0f, 0f};
		updateCM((float)fontSizeMatrix[0], (float)fontSizeMatrix[1], (float)fontSizeMatrix[2],
			(float)fontSizeMatrix[3], (float)fontSizeMatrix[4], (float)fontSizeMatrix[5]);

		graphics2D.setTransform(matrix);
		AffineTransform createTolTxMatrix = graphics2D.getTransform();
		ArrayList charBounds;
		charBounds = new ArrayList();

		String actualTxt = type3Font.mapText(text);
		float maxY = 0f;

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			float charY = type3Font.getGlyphHeight(ch);
			if (charY > maxY) {
				maxY = charY;
			}

			float wordSpaceAdjust = 0f;
			if (needFormulas && (text.length() < TJWidthArray.length)) {
				wordSpaceAdjust = TJWidthArray[i+1];
			}
			float charWidth = 0;
			float tempCharWidth = 0;
			int index = 0;
			if (ch >= firstChar) {
				index = ch - firstChar;
			} else {
				index = Integer.MAX_VALUE;
			}

			if ((pdfViewerFont.widths == null)|| (index >= pdfViewerFont.widths.length)) {
				tempCharWidth = pdfViewerFont.missingWidth;
			} else {
				tempCharWidth = pdfViewerFont.widths[index];
			}

			if (isRotatedText) {
				charWidth = ((tempCharWidth - wordSpaceAdjust/type3Font.getGlyphSpaceScale()) * -1)
					+ (charSpace * 1000/ type3Font.getGlyphSpaceScale());
			} else {
				charWidth = ((tempCharWidth - wordSpaceAdjust/type3Font.getGlyphSpaceScale()) * 1)
					+ (charSpace * 1000 / type3Font.getGlyphSpaceScale());
			}
			if (text.charAt(i) == 32) {
				charWidth = charWidth + (wordLen * 1000 / type3Font.getGlyphSpaceScale());
			}
			charWidth = charWidth * TzHorizontalScale;
			textWidth = textWidth + charWidth;
			float[] characterFontMatrix = {1, 0f, 0f, 1, charWidth, 0f};
			updateCM(characterFontMatrix[0], characterFontMatrix[1],
						characterFontMatrix[2], characterFontMatrix[3],
						characterFontMatrix[4], characterFontMatrix[5]);

			AffineTransform transform = AffineTransform.getTranslateInstance(
				charWidth, 0f);
			Rectangle2D charBound = null;
			if(isRotatedText)
				charBound = new Rectangle2D.Double(textWidth - charWidth - charWidth, 0 - (type3Font.fontHeight - charY), charWidth, type3Font.fontHeight);
			else
				charBound = new Rectangle2D.Double(textWidth - charWidth, 0 - charY, charWidth, type3Font.fontHeight);
			charBounds.add(charBound);
			graphics2D.transform(transform);
		}

		restoreGraphicsState();
		isTd_used = true;

		Rectangle2D glyphBounds = null;
		if(isRotatedText)
			glyphBounds = new Rectangle2D.Double(0.0f - textWidth, 0 - (type3Font.fontHeight - maxY), textWidth, type3Font.fontHeight);
		else
			glyphBounds = new Rectangle2D.Double(0f, 0 - maxY, textWidth,type3Font.fontHeight);

		Rectangle2D bound = createTolTxMatrix.createTransformedShape(glyphBounds).getBounds2D();

		Rectangle2D testBound = createTolTxMatrix.createTransformedShape(
			new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0)).getBounds2D();

		double nss = testBound.getY();

		int i = 0;
		ArrayList charRect = new ArrayList();
		while (i < charBounds.size()) {
			Rectangle2D charbound = (Rectangle2D) charBounds.get(i);
			i++;

			Shape charBounds1 = createTolTxMatrix.createTransformedShape(charbound);
			Rectangle2D originalCharBounds = charBounds1.getBounds2D();
			charRect.add(originalCharBounds);
		}
		charBounds.clear();
		charBounds.addAll(charRect);
		charRect.clear();

		PdfGraphicsState gs = new PdfGraphicsState(createTolTxMatrix,
			pdfBrush.fillColor,pdfPen.strokeColor, pdfPen.width,
			pdfPen.miterLimit,pdfPen.capStyle,pdfPen.joinStyle, flatness,
			pdfPen.dashPhase,pdfPen.dashArray);
		PdfTextFontInfo fontInfoForTE = new PdfTextFontInfo(pdfViewerFont.fontType,
			pdfViewerFont.fontName, fontSize, pdfViewerFont.fontStyle, pdfViewerFont.ascent,
			pdfViewerFont.descent, pdfViewerFont.fontFlags,
			(pdfViewerFont.fontFlags & 1) != 0,
			pdfViewerFont.isEmbedded,
			pdfViewerFont.symbolic);
		PdfTextState textState = new PdfTextState(TcCharSpace, wordSpace,
			TzHorizontalScale, textLead,
			textRise, textRenderMode);
		textState.setFontInfo(fontInfoForTE);
		boolean needRTDetection = (isRotatedText ||(createTolTxMatrix.getShearX() != 0) || (createTolTxMatrix.getShearY() != 0));
		PdfPageTextElement MTE = new PdfPageTextElement(pageNum, actualTxt, bound, charBounds, textState, needRTDetection);
		MTE.setGraphicsState(gs);
		MTE.setLineY(roundToTwoDecimals(nss));
		addTextElement(MTE);
	}

	protected void renderText(String text, String operator) throws PdfException, IOException {
		int firstChar = pdfViewerFont.firstChar;
		float wordSpaceAdjust = 0f;
		float wordSpacing = 0f;
		float charSpace = 0f;

		charSpace = TcCharSpace;
		wordSpacing = wordSpace;

		if(is_cm_after_BT && !operator.equals("")) {
				if( pdfViewerFont.encodingType == 5 ) {
					AffineTransform tdMatrix = AffineTransform.getTranslateInstance(0, textWidth);
					matrix.concatenate(tdMatrix);
					graphics2D.transform(tdMatrix);
				}
				else {
					AffineTransform tdMatrix = AffineTransform.getTranslateInstance(textWidth, 0);
					matrix.concatenate(tdMatrix);
					graphics2D.transform(tdMatrix);
				}
			is_cm_after_BT = false;
		}

		textWidth = 0f;
		AffineTransform preAT = graphics2D.getTransform();
		ArrayList charRect = new ArrayList();
		ArrayList charSpacedOutBounds = new ArrayList();

		StringBuffer actualStr = new StringBuffer();

		double FontAscentBox;
		double FontDescentBox;
		double FontHeightBox;
		FontAscentBox = 0;
		FontDescentBox = 0;
		FontHeightBox = 0;

		if (pdfViewerFont.isFontProcessorFont()) {
			FontProcessorFont fpf = pdfViewerFont.getFontProcessorFont();
			FontAscentBox = Math.abs((float)fpf.getAscent()/fpf.getUnits_per_em());
			FontAscentBox = (float) FontAscentBox * fontSize ;

			FontDescentBox = Math.abs((float)fpf.getDescent()/fpf.getUnits_per_em());

			FontDescentBox = (float) FontDescentBox * fontSize ;

			FontHeightBox   = FontAscentBox + FontDescentBox ;
		} else {
			graphics2D.setFont(jFont);

			float currentFontSize = jFont.getSize2D();
			// metrics are read at a fixed size and scaled to the current size
			float requiredsize = 50.589f;
			Font RequiredSizeFont = jFont.deriveFont(requiredsize);
			FontMetrics metrics = FontDesignMetrics.getMetrics(RequiredSizeFont);
			FontAscentBox = (metrics.getMaxAscent()/requiredsize) * currentFontSize;
			FontDescentBox = (metrics.getMaxDescent()/requiredsize) * currentFontSize;
			FontHeightBox = FontAscentBox + FontDescentBox;
		}

		float charWidth = 0;
		float firstWordSpace = TJWidthArray[0];
		float charDistance = 0;
		if (isRotatedText)
			charDistance = (-firstWordSpace/(float)1000) * -fontSize ;
		else
			charDistance = (-firstWordSpace/(float)1000) * fontSize ;

		if( pdfViewerFont.encodingType == 5 ) {
			AffineTransform tdMatrix = AffineTransform.getTranslateInstance(0, charDistance);
			matrix.concatenate(tdMatrix);
		}
		else {
			AffineTransform tdMatrix = AffineTransform.getTranslateInstance(charDistance, 0);
			matrix.concatenate(tdMatrix);
		}

		if (text.equals(""))
			return;

		String _hexStr = "";
		String _actualStr = "";
		for (int i = 0; i < text.length(); i++) {
			_hexStr = "";
			_hexStr = String.valueOf(text.charAt(i));
			_actualStr = "";
			_actualStr = String.valueOf(text.charAt(i));
			char ch = '\uffff';
			ch = text.charAt(i);
			int index = 0;

			if (ch == 65535) {
				charWidth = 0f;
				wordSpaceAdjust = 0f;
				if (text.length() < TJWidthArray.length) {
					wordSpaceAdjust = TJWidthArray[i+1];
				}
				if (isRotatedText)
					charDistance = ((charWidth-wordSpaceAdjust)/(float)1000) * -fontSize ;
				else
					charDistance = ((charWidth-wordSpaceAdjust)/(float)1000) * fontSize ;
				if(TzHorizontalScale != 0f)
					charDistance = charDistance * TzHorizontalScale;
				AffineTransform spaceMove = null;
				AffineTransform preTransf = null;
				Shape sTrans = null;
				Rectangle2D bounds;
				if( pdfViewerFont.encodingType == 5 ) {
					spaceMove = AffineTransform.getTranslateInstance( 0, charDistance);
					matrix.concatenate(spaceMove);
					preTransf = graphics2D.getTransform();
					bounds = new Rectangle2D.Double( preTransf.getTranslateX(),
					preTransf.getTranslateY(),
					FontHeightBox,
					charDistance);
					charRect.add(bounds);
					charSpacedOutBounds.add(bounds);
				}
				else {
					spaceMove = AffineTransform.getTranslateInstance( charDistance, 0);
					matrix.concatenate(spaceMove);
					preTransf = graphics2D.getTransform();
					bounds = new Rectangle2D.Double( preTransf.getTranslateX(),
					preTransf.getTranslateY(),
					charDistance,
					FontHeightBox);
					charRect.add(bounds);
					charSpacedOutBounds.add(bounds);
				}

				graphics2D.transform(spaceMove);
				textWidth = textWidth + charDistance;
				actualStr.append(text.charAt(i));
				continue;
			} else {
				wordSpaceAdjust = 0f;
				if (text.length() < TJWidthArray.length) {
				wordSpaceAdjust = TJWidthArray[i+1];
				}

				int charCode = ch;
				if(pdfViewerFont.differences != null){
					charCode = pdfViewerFont.getResolvedCharCode(_actualStr.charAt(0));
				}

				float tempCharWidth = 0f;
				char mappedCharacter = '\u0000';

				if(pdfViewerFont.fontType == 4){
					mappedCharacter = text.charAt(i);
					if(pdfViewerFont.widths!=null && mappedCharacter>=0 && mappedCharacter<pdfViewerFont.widths.length){

						tempCharWidth =  pdfViewerFont.widths[mappedCharacter];
						if(tempCharWidth==-2.1474836E09F){
							tempCharWidth = (float)pdfViewerFont.fontIndex;
						}
					}else{
						// fall back to the font's default width
						tempCharWidth = (float)pdfViewerFont.fontIndex;
					}
				} else if(pdfViewerFont.fontType == 1 && !pdfViewerFont.isFontProcessorFont() && !pdfViewerFont.encodingName.equalsIgnoreCase(CacheFactory.K("")) && !pdfViewerFont.encodingName.equalsIgnoreCase("Symbol") && pdfViewerFont.firstChar == 32 && pdfViewerFont.widths.length == 315){
					int wInt = ((NonEmbeddedFontMetrics)pdfViewerFont).getWidthForForNonEmbChar(text.charAt(i));
					if (wInt != -1) {
						tempCharWidth = (float) wInt;
					}else{
						if(charCode<0){
							charCode = (129-Math.abs(charCode)) + 127;
						}
						if (charCode >= firstChar) {
							index = charCode - firstChar;
						} else {
							index = Integer.MAX_VALUE;
						}

						if ((pdfViewerFont.widths == null)|| (index >= pdfViewerFont.widths.length)) {
							tempCharWidth = pdfViewerFont.missingWidth;
						} else {
							tempCharWidth = pdfViewerFont.widths[index];
								}
					}

				} else{
					if(charCode<0){
						charCode = (129-Math.abs(charCode)) + 127;
					}

					if (charCode >= firstChar) {
						index = charCode - firstChar;
					} else {
						index = Integer.MAX_VALUE;
					}

					if ((pdfViewerFont.widths == null)|| (index >= pdfViewerFont.widths.length)) {
						tempCharWidth = pdfViewerFont.missingWidth;
					} else {
						tempCharWidth = pdfViewerFont.widths[index];
					}
				}

				if(jFont!=null)
					drawBaseLine(_hexStr, pdfBrush, actualStr, charRect,
						FontAscentBox, FontDescentBox, FontHeightBox);
				else if(fontProcessorFont!=null){
					drawBaseLineUsingFontProcessorFont(_hexStr, pdfBrush, actualStr,
						charRect, FontAscentBox, FontDescentBox,
						FontHeightBox , tempCharWidth);
				}

				if (isRotatedText) {
					charWidth = ((tempCharWidth - wordSpaceAdjust)/1000.0f
						* -fontSize) + charSpace;
				} else {
					charWidth = ((tempCharWidth - wordSpaceAdjust)/1000.0f
						* fontSize) + charSpace;
				}

				if (_hexStr.equals(PdfCCITTDecodeFilter.decodeString("")))
				charWidth = charWidth + wordSpacing;
				if(TzHorizontalScale != 0f)
				charWidth = charWidth * TzHorizontalScale;
				AffineTransform spaceMove = null;
				AffineTransform preTransf = null;
				Shape sTrans = null;
				Rectangle2D bounds;
				double charHeight;
				if( pdfViewerFont.encodingType == 5 ) {
					spaceMove = AffineTransform.getTranslateInstance(0, charWidth);
					matrix.concatenate(spaceMove);
					preTransf = graphics2D.getTransform();
					charHeight = Math.abs(fontSize);
					if (preTransf.getScaleY() > 0)
						charHeight = Math.abs(fontSize * preTransf.getScaleY());
					bounds = new Rectangle2D.Double(0.0, 0.0,
					charHeight,
					charWidth);
					sTrans = preTransf.createTransformedShape(bounds);
					bounds = sTrans.getBounds2D();
					charSpacedOutBounds.add(bounds);
					graphics2D.transform(spaceMove);
				}
				else {
					spaceMove = AffineTransform.getTranslateInstance(charWidth, 0);
					matrix.concatenate(spaceMove);
					preTransf = graphics2D.getTransform();
					charHeight = Math.abs(fontSize);
					if (preTransf.getScaleY() > 0)
						charHeight = Math.abs(fontSize * preTransf.getScaleY());
					bounds = new Rectangle2D.Double(0.0, 0.0,
					charWidth,
					charHeight );
					sTrans = preTransf.createTransformedShape(bounds);
					bounds = sTrans.getBounds2D();

					charSpacedOutBounds.add(bounds);
					graphics2D.transform(spaceMove);
				}
				textWidth = textWidth + charWidth;
			}
		}

		double spaceLen = 0;

		double spaceCharWidth = 0;
		if(pdfViewerFont.fontType == 4){
			spaceLen = spaceWidth;
			if(pdfViewerFont.isFontProcessorFont()){
				try{
					Shape glyphShape = pdfViewerFont.getFontProcessorFont().getShapeForGlyphName(fontSize, CacheFactory.K(""), false);
					spaceLen = glyphShape.getBounds2D().getWidth() + glyphShape.getBounds2D().getX();
				}catch(Exception e){
					spaceLen = spaceWidth;
				}
			}
		} else {

			char spaceChar = 32;
			int index = -1;

			if(spaceChar >= firstChar) {
				index = spaceChar - firstChar;
				if(pdfViewerFont.widths != null && index < pdfViewerFont.widths.length){
					spaceCharWidth = pdfViewerFont.widths[index];
				} else {
					spaceCharWidth = pdfViewerFont.missingWidth;
				}
			} else {
				spaceCharWidth = pdfViewerFont.missingWidth;
			}
			spaceLen = spaceCharWidth;
			if(spaceCharWidth > 0){
				spaceLen = (spaceLen / 1000.0)* fontSize;
			} else if(pdfViewerFont.isFontProcessorFont()){
				try{
					Shape glyphShape = pdfViewerFont.getFontProcessorFont().getShapeForGlyphName(fontSize, PdfCCITTDecodeFilter.decodeString(""), false);
					spaceLen = glyphShape.getBounds2D().getWidth() + glyphShape.getBounds2D().getX();
				}catch(Exception e){
					spaceLen = spaceWidth;
				}
			}
		}
		Rectangle2D wordBound = preAT.createTransformedShape(
		new Rectangle2D.Double(0.0, 0.0,
		spaceLen,
		FontAscentBox)).getBounds2D();
		double wordWidth = wordBound.getWidth();

		Rectangle2D bounds = null;
		if(isRotatedText) {
			textWidth = Math.abs(textWidth);
			bounds = new Rectangle2D.Double(0.f - textWidth, 0 - textRise-FontDescentBox , textWidth ,FontHeightBox);
		}
		else
			bounds = new Rectangle2D.Double(0f, 0 - textRise -FontAscentBox , textWidth ,FontHeightBox);

		Rectangle2D baselineBound = preAT.createTransformedShape(bounds).getBounds2D();

		Rectangle2D testBound = preAT.createTransformedShape(
		new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0)).getBounds2D();
		double nss = testBound.getY();

		PdfGraphicsState gs = new PdfGraphicsState(preAT,
		pdfBrush.fillColor,
		pdfPen.strokeColor,
		pdfPen.width,
		pdfPen.miterLimit,
		pdfPen.capStyle,
		pdfPen.joinStyle,
		flatness,
		pdfPen.dashPhase,
		pdfPen.dashArray);
		PdfTextFontInfo fontInfoForTE = new PdfTextFontInfo(pdfViewerFont.fontType,
		pdfViewerFont.fontName,
		fontSize,
		pdfViewerFont.fontStyle, pdfViewerFont.ascent,
		pdfViewerFont.descent,
		pdfViewerFont.fontFlags,
		(pdfViewerFont.fontFlags & 1) != 0,
		pdfViewerFont.isEmbedded, pdfViewerFont.symbolic);
		PdfTextState textState = new PdfTextState(TcCharSpace, wordSpace,
			TzHorizontalScale, textLead, textRise,textRenderMode);
		textState.setFontInfo(fontInfoForTE);
		boolean needRTDetection = (isRotatedText ||(preAT.getShearX() != 0) || (preAT.getShearY() != 0));
		PdfPageTextElement MTE = new PdfPageTextElement(pageNum,
		actualStr.toString(),
		baselineBound,
		charRect,
		textState, needRTDetection);
		MTE.setCharBoundingRectsWithCharSpaceList(charSpacedOutBounds);
		MTE.setGraphicsState(gs);
		MTE.setLineY(roundToTwoDecimals(nss));
		MTE.setSpaceWidth(wordWidth);
		addTextElement(MTE);
	}

	protected void drawBaseLineUsingFontProcessorFont(String hexStr,
		PdfBrush brush, StringBuffer actualStr, ArrayList charSpacedOutBounds,
		double FontAscentBox, double FontDescentBox, double FontHeightBox, double tempCharWidth)
		throws PdfException, IOException{
		AffineTransform originalTransOfthePageContentTransform = null;
		if(isRotatedText){
			originalTransOfthePageContentTransform = (AffineTransform)matrix.clone();
			// flip both axes while measuring rotated text
			matrix.scale(-1, -1);
			graphics2D.setTransform(matrix);
		}

		float translateY = 0f;
		translateY = 0f + textRise;

		if(dashPattern!=null){
			setDashPattern(dashPattern, dashPhase);
		}
		brush = null;
		java.awt.Shape outline = null;
		double reqFontSize = 50;
		if(fontSize > 50)
			reqFontSize = fontSize;

		double unitsPerEm = pdfViewerFont.fontProcessorFont.getUnits_per_em();

		boolean[] subsDone = new boolean[1];
		outline = getOutlineUsingFontProcessorFont(hexStr, reqFontSize, unitsPerEm, subsDone);
		boolean isSubstituted = subsDone[0];

		boolean drawcharmanually = false;
		if(!subsDone[0])
			drawcharmanually = true;

		if(outline!=null){
			if(TzHorizontalScale != 1f){
				//scale width by the required factor X
				outline = ((GeneralPath)outline).createTransformedShape(AffineTransform.getScaleInstance(TzHorizontalScale, 1f));
			}
			
			Shape shape = outline;
			if(fontSize < 50){
					AffineTransform at = AffineTransform.getScaleInstance(fontSize / reqFontSize, fontSize / reqFontSize);
					shape = ((GeneralPath)outline).createTransformedShape(at);
			}
			
			actualStr.append(pdfViewerFont.getEncodedTextForNonEmbFont(hexStr));

			Rectangle2D complTextRextAftrInrtChr = null;
			AffineTransform preTransf = graphics2D.getTransform();
			if(isRotatedText) {
				textWidth = Math.abs(textWidth);
				complTextRextAftrInrtChr = preTransf.createTransformedShape( new Rectangle2D.Double(0.0 - shape.getBounds2D().getWidth(), 0 - textRise-FontDescentBox , Math.abs(shape.getBounds2D().getWidth()) ,FontHeightBox)).getBounds2D();
			}
			else
				complTextRextAftrInrtChr = preTransf.createTransformedShape( new Rectangle2D.Double(0.0, 0 - textRise-FontAscentBox , shape.getBounds2D().getWidth() ,FontHeightBox)).getBounds2D();

			charSpacedOutBounds.add(complTextRextAftrInrtChr);
		}
		else if (drawcharmanually){ //chars not found in font, draw basic rects
			double h = reqFontSize;
			double w = tempCharWidth / 1000.0 * h;
			
			GeneralPath rect = new GeneralPath();
			Rectangle2D tempRect = new Rectangle2D.Double (0.0, 0.0, w, h);
			rect.append(tempRect, false);
			
			Shape shape = rect;
			
			if(fontSize < 50){
					AffineTransform at = AffineTransform.getScaleInstance(fontSize / reqFontSize, fontSize / reqFontSize);
					shape = rect.createTransformedShape(at);
			}
			
			actualStr.append(pdfViewerFont.getEncodedTextForNonEmbFont(hexStr));

			Rectangle2D complTextRextAftrInrtChr = null;
			AffineTransform preTransf = graphics2D.getTransform();
			if(isRotatedText) {
				textWidth = Math.abs(textWidth);
				complTextRextAftrInrtChr = preTransf.createTransformedShape( new Rectangle2D.Double(0.0 - shape.getBounds2D().getWidth(), 0 - textRise-FontDescentBox , Math.abs(shape.getBounds2D().getWidth()) ,FontHeightBox)).getBounds2D();
			}
			else
				complTextRextAftrInrtChr = preTransf.createTransformedShape( new Rectangle2D.Double(0.0, 0 - textRise-FontAscentBox , shape.getBounds2D().getWidth() ,FontHeightBox)).getBounds2D();

			charSpacedOutBounds.add(complTextRextAftrInrtChr);
		}

		if(isSubstituted ){
			String regFontName = getSimilarFont(fontName);
			if (regFontName == null || regFontName.trim().equals("")) {
				regFontName = CacheFactory.K("");
			}
			Font SBFont = new Font(regFontName, fontStyle, (int)fontSize);
			
			// map symbol characters into the 0xF000 private-use range
			if(SBFont.getFamily().startsWith(PdfCCITTDecodeFilter.decodeString(""))){
				StringBuffer modifedString = new StringBuffer();
				for(int i=0; i< hexStr.length(); i++){
					char mappedChar = 0;
					char inputChar = hexStr.charAt(i);

					switch (inputChar) {
						case 0x95:
							inputChar = 0x97;
							break;
						case 0x6e:
							//n
							inputChar = 0xa2;
							break;
						case 0x34:
							//4
							inputChar = 0x50;
						break;
						case 0x48:
							//H
							inputChar = 0xea;
						break;
						case 0x75:
							//u
							inputChar = 0xae;
						break;
						case 0x6C:
							//l
							inputChar = 0x97;
						break;
						case 0x38:
							//8
							inputChar = 0x4f;
						break;
						case 0x76:
							//v
							inputChar = 0xe4;
						break;
					}

					if(inputChar> 0x00ff)
						inputChar = 0x97;

					mappedChar = (char) (0xf000 | (inputChar) );
					modifedString.append(mappedChar);
				}
				hexStr = modifedString.toString();
			}
		}
		
		if(isRotatedText){
			matrix =  (AffineTransform)originalTransOfthePageContentTransform.clone();
			graphics2D.setTransform(matrix);
		}
	}

	protected void drawBaseLine(String hexStr, PdfBrush brush, StringBuffer actualStr, ArrayList charSpacedOutBounds, double FontABox, double FontDBox, double FontHeightBox) throws PdfException {
		AffineTransform originalTransOfthePageContentTransform = null;
		if(isRotatedText){
			originalTransOfthePageContentTransform = (AffineTransform)matrix.clone();
			// flip both axes while measuring rotated text
			matrix.scale(-1, -1);
			graphics2D.setTransform(matrix);
		}

		float translateY = 0f;
				translateY = 0f + textRise;

		if(dashPattern!=null){
			setDashPattern(dashPattern, dashPhase);
		}

		String encodedText = pdfViewerFont.getEncodedTextForNonEmbFont(hexStr);
		hexStr = new String(encodedText);

		// map characters into the 0xF000 private-use range
		if(pdfViewerFont.javaFontFamilyName.startsWith(CacheFactory.K(""))){
		StringBuffer modifedString = new StringBuffer();
		for(int i=0; i< hexStr.length(); i++) {
			char inputChar = hexStr.charAt(i);
			char mappedChar;
			if(inputChar > 0x00ff) {
				inputChar = 0x97;
			}
			mappedChar = (char) (0xf000 | (inputChar) );
			modifedString.append(mappedChar);
			}
			hexStr = modifedString.toString();
		}

		actualStr.append(hexStr);

		TextLayout layout = new TextLayout(hexStr, jFont, graphics2D.getFontRenderContext());

		double textLayoutWidth=layout.getAdvance();

		Rectangle2D complTextRextAftrInrtChr = null;
		AffineTransform preTransf = graphics2D.getTransform();

		if(isRotatedText) {
			textWidth = Math.abs(textWidth);
			complTextRextAftrInrtChr = new Rectangle2D.Double(0.0 - textLayoutWidth,
				0 - textRise - FontDBox, textLayoutWidth,
				FontHeightBox);
			complTextRextAftrInrtChr = preTransf.createTransformedShape(
				complTextRextAftrInrtChr).getBounds2D();
		}
		else {
			complTextRextAftrInrtChr = new Rectangle2D.Double(0.0,
				0 - textRise - FontABox, textLayoutWidth,
				FontHeightBox);
			complTextRextAftrInrtChr = preTransf.createTransformedShape(
				complTextRextAftrInrtChr).getBounds2D();
		}
		charSpacedOutBounds.add(complTextRextAftrInrtChr);

		if(isRotatedText){
			matrix =  (AffineTransform)originalTransOfthePageContentTransform.clone();
			graphics2D.setTransform(matrix);
		}
	}

	public void dispose() {
		graphics2D.dispose();
		offscreenImage.flush();
		graphics2D = null;
		offscreenImage = null;
	}

	//Specific to PageTextExtractor
	ContentStreamWriter contentParser;
	StringBuffer textContent;
	StringBuffer lowerCaseText;
	int[] lineOffsets;
	int[] lineLengths;
	TreeMap textElementsByY;
	ArrayList yKeys;
	static int spaceWidth = 0;
	static {
		Font fallbackFont = new java.awt.Font(PdfCCITTDecodeFilter.decodeString(""), java.awt.Font.PLAIN,8);
		BufferedImage image =  new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D og = image.createGraphics();
		og.setFont(fallbackFont);
		spaceWidth = og.getFontMetrics().charWidth(' ');
		og.dispose();
	}

	static int spaceWidthForSize(int size){
		Font fallbackFont = new java.awt.Font(CacheFactory.K(""), java.awt.Font.PLAIN,size);
		BufferedImage image =  new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D og = image.createGraphics();
		og.setFont(fallbackFont);
		int spaceWidth = og.getFontMetrics().charWidth(' ');
		og.dispose();
		return spaceWidth;
	}
	private void addTextElement(PdfPageTextElement PTE) {
		TextChunk textChunk = null;
		double ctmY = PTE.getLineY();
		Double yDouble = new Double(ctmY);
		textChunk = (TextChunk)textElementsByY.get(yDouble);
		if(textChunk == null) {
			textChunk = new TextChunk(pageNum, ctmY);
			textChunk.addElement(PTE);
			textElementsByY.put(yDouble, textChunk);
		}
		else {
			textChunk.addElement(PTE);
		}
	}

	private double roundToTwoDecimals(double d) {
		 String num = String.valueOf(d);
		 int decimalIndex = num.indexOf('.');
		 if (decimalIndex == -1) {
			 return d;
		 } else {
			 if (decimalIndex + 2 < num.length()) {
				return Double.parseDouble(num.substring(0, (decimalIndex + 2+1)));
			 } else {
				return d;
			 }
		 }
	}
}
