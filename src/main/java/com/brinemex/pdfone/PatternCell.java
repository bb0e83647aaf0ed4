/*
 * Reads a tiling pattern's stream dictionary into paint type, tiling type, cell size, step,
 * resources and a transform. It then builds a content stream that wraps the pattern's decoded
 * bytes between operator text prepared in the constructor. For paint type 2, the two shape-fill
 * strings passed in are spliced into that prefix. Drawing uses only the renderables handed over
 * through setPatternObjectsList, so that list must be set before render runs. getTranslatedPoint
 * reuses the transform built in the constructor.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.util.JBIG2Exception;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * To create the PatternCell object which describes a tiling pattern, which 
 * consists of a small graphical figure or design called a pattern cell.
 * 
 */
class PatternCell extends PdfRenderable {
	
	int paintType;
	int tilingType;
	double[] matrixValues;
	boolean isFillPattern;
	boolean isStrokePattern;
	Color fillColor;
	double width, height;
	double xStep, yStep;
	double[] bBox;
	PdfDict resources;
	ByteArrayOutputStream contentStream;
	AffineTransform matrix;
	Color colour;
	double minX;
	double minY;
	public boolean clipShape;
	private ArrayList patternObjects;
	
	/**
	 * The list is kept as given and is the only thing render draws from, so every item must be a
	 * PdfRenderable.
	 */
	public void setPatternObjectsList(ArrayList polist) {
		patternObjects = polist;
	}
	
	/**
	 * To create an instance of PatternCell
	 * 
	 * @param patternObject : the pattern dictionary as a PdfObject
	 * @param currentPage : the current page from where the pattern is found
	 * 
	 * @throws IOException
	 * @throws PdfException
	 */
	PatternCell(PdfObject patternObject, PdfPage currentPage, boolean colored, boolean useBuffer, Color colour, Color fillColor,
			String shapeFill1, String shapeFill2) throws IOException, PdfException {
		this.isFillPattern = colored;
		this.isStrokePattern = useBuffer;
		this.colour = colour;
		this.fillColor = fillColor;
		// Operator text that goes in front of the pattern's own content bytes; it is written out
		// only after those bytes have been read.
		StringBuffer ops = new StringBuffer();
		ops.append(JBIG2Exception.g(""));
		if (patternObject instanceof PdfStream) {
			PdfStream patternStream = (PdfStream) patternObject;
			patternStream.decompress();
			PdfDict patternDict = patternStream.streamDict;
			paintType = ((PdfNumber) patternDict.dictMap.get(new PdfName("PaintType"))).getInt();
			// Paint type 2 adds the two caller-supplied shape fills to the prefix, each placed
			// between the same decoded pieces.
			if(paintType == 2){
			ops.append(PdfFileAttachment.decodeString("")).append(shapeFill1).append(JBIG2Exception.g(""));
			ops.append(PdfFileAttachment.decodeString("")).append(shapeFill2).append(JBIG2Exception.g(""));
			}
			tilingType = ((PdfNumber) patternDict.dictMap.get(new PdfName("TilingType"))).getInt();
			PdfArray b = (PdfArray)patternDict.dictMap.get(new PdfName("BBox"));
			List pList = b.getList();
			bBox = new double[pList.size()];
			for(int i = 0; i < pList.size(); i++)
				bBox[i] = Double.parseDouble(pList.get(i).toString());
		
			// Negative bounds are flipped to their magnitude before being summed; for example,
			// BBox [-5 -5 10 10] gives width 15, height 15, and minX and minY of 5.
			double left = bBox[0];
			double bottom = bBox[1];
			double right = bBox[2];
			double top = bBox[3];
			if(left < 0)
				left = -left;
			if(bottom < 0)
				bottom = -bottom;
			if(right < 0)
				right = -right;
			if(top < 0)
				top = -top;
			width = left + right;
			height = bottom + top;
			minX = left;
			minY = bottom;
			if((b = (PdfArray)patternDict.dictMap.get(new PdfName("Matrix"))) != null)
			{
				pList = b.getList();
				matrixValues = new double[pList.size()];
				for(int i =0; i < pList.size(); i++)
					matrixValues[i] = Double.parseDouble(pList.get(i).toString());
				// Only the scale entries a and d resize the cell, so a width of 15 with a = -2
				// becomes 30. The transform negates the b and c terms and shifts by the already
				// scaled height.
				width = width * Math.abs(matrixValues[0]);
				height = height * Math.abs(matrixValues[3]);
				matrix = new AffineTransform(matrixValues[0], -matrixValues[1], -matrixValues[2], matrixValues[3], 0, height);
			}
			else {
				// Without a Matrix entry, the identity is used, translated up by the cell height.
				matrixValues = new double[] {1,0,0,1,0,0};
				matrix = new AffineTransform(1,0,0,1,0, height);
			}

			xStep = ((PdfNumber) patternDict.dictMap.get(new PdfName("XStep"))).getVal();
			yStep = ((PdfNumber) patternDict.dictMap.get(new PdfName("YStep"))).getVal();
			// An indirect Resources entry is resolved repeatedly until a dictionary appears. A
			// direct dictionary is kept as it is, and any other value leaves resources null.
			if ((patternObject = (PdfObject) patternDict.dictMap.get(new PdfName("Resources"))) instanceof PdfIndirectReference) {
				while(!(patternObject instanceof PdfDict))
					patternObject = currentPage.originDoc.reader.resolveObject(patternObject);
				resources = (PdfDict) patternObject;
			}
			else if(patternObject instanceof PdfDict)
				resources = (PdfDict) patternObject;

			byte obyte[] = null;
			// With no stream bytes the constructor returns here, and contentStream stays null.
			if (patternStream.streamBuffer == null) {
				return;
			}
			if (patternStream.streamDict.dictMap.containsKey("Filter")) {
				patternStream.decompress();
			}

			// The array is sized to the buffer limit and filled from the buffer's current
			// position.
			obyte = new byte[patternStream.streamBuffer.limit()];
			patternStream.streamBuffer.get(obyte, 0, obyte.length);
			contentStream = new ByteArrayOutputStream();
			// The final stream is the prefix, then the pattern bytes, then a closing piece, with
			// the prefix and the closing piece encoded under the same charset name.
			contentStream.write(ops.toString().getBytes(PdfFileAttachment.decodeString("")));
			contentStream.write(obyte, 0, obyte.length);
			String end = JBIG2Exception.g("");
			contentStream.write(end.getBytes(PdfFileAttachment.decodeString("")));
			contentStream.flush();
		}
	}

	/**
	 * Draws each stored object in list order with the same graphics and renderer; it needs
	 * setPatternObjectsList to have been called first.
	 */
	protected void render(Graphics2D graphics, PdfPageRenderer renderer) {
		PdfRenderable pr = null;
		for(int i = 0; i < patternObjects.size(); i++) {
			pr = (PdfRenderable)patternObjects.get(i);
			pr.render(graphics, renderer);
		}
	}
	
	/**
	 * Copies the matrix, appends a translation and returns only the resulting offset; for example,
	 * the identity shifted by height 20, translated by (5, 5), yields (5, 25).
	 */
	public Point2D getTranslatedPoint(double translateX, double translateY){
		AffineTransform af = new AffineTransform(matrix);
		af.translate(translateX, translateY);
		return new Point2D.Double(af.getTranslateX(), af.getTranslateY());
	}
}
