/*
 * Wraps a PDF array as a list of PdfObject items, built from an int, float or double array or from
 * an existing List. write brackets the items and lets each item write itself, clone copies the
 * items one by one, and toColor reads a numeric array as a gray, RGB or CMYK colour.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PdfArray extends PdfObject {
	
	private ArrayList items;

	public PdfArray(int[] I) {
		// A null argument returns early, leaving items null and objType unset.
		if (I==null) return;
		items = new ArrayList();
		// next is advanced inside the body and copied into i at each step, so every element is
		// visited once, in order.
		for (int i = 0, next=(i); i< I.length;i=next) {
			items.add(new PdfInteger(I[next++]));
		}
		objType = 1;
	}

	public PdfArray(List list) {
		// An ArrayList is adopted as it is, so later changes to the caller's list show in this
		// array; any other List type is copied.
		if (list instanceof ArrayList){
				items = (ArrayList) list;
		}else {
				items = new ArrayList(list);
		}
		objType = 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone(){
		PdfArray arr = (PdfArray)super.clone();
		ArrayList copiedList = new ArrayList();
		if (items!=null){
			// itemsIter2 is the same iterator as itemsIter, so this walks items once.
			for (Iterator itemsIter = items.iterator(),itemsIter2=itemsIter; itemsIter2.hasNext();itemsIter=itemsIter2){
				PdfObject obj = (PdfObject)itemsIter.next();
				// Each element is cloned, so the copy shares no item objects with the original; a
				// null items list gives an empty copy.
				copiedList.add(obj.clone());
			}
		}
		arr.items = copiedList;
		return arr;
	}

	static Color toColor(PdfArray a) {
        Color c = null;
		List list = a.getList();
		float[] values = new float[list.size()];
		for (int i = 0,next=(i); i < list.size(); i=next) {
			// Each element must be a PdfNumber, or the cast throws ClassCastException.
			values[next]= ((PdfNumber)list.get(next++)).getFloat();
		}

		if (values.length==1) {
				//paint gray
				ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
				c = new Color(cs,values,1.0f);
		} else if (values.length==3) {
				//paint rgb
				ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
				c = new Color(cs,values,1.0f);
		} else if (values.length==4) {
				//paint cmyk
				float cmykToRgb = 1- values[3];
				float[] r= {cmykToRgb * (1-values[0]),
							cmykToRgb * (1-values[1]),
							cmykToRgb * (1-values[2])};
				ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
				c = new Color(cs,r,1.0f);
		}
        // Any length other than 1, 3 or 4 returns null.
        return c;
    }

	public PdfArray(float[] f) {
		if (f==null) return;
		items = new ArrayList();

		for (int i = 0, next=(i); i< f.length;i=next) {
			items.add(new PdfFloat(f[next++]));
		}
		objType = 1;
	}

	public boolean equals(Object o) {
		if (o!= null && o instanceof PdfArray){
			return items.equals(((PdfArray)o).items);
		}else {
			return false;
		}
	}

	public List getList() {
		return items;
	}

	public PdfArray(double[] f) {
		if(f==null) return;
			items = new ArrayList();
			for(int i = 0, next=(i); i < f.length;i=next) {
				// Doubles are narrowed to float, so precision beyond float is lost.
				items.add(new PdfFloat((float)(f[next++])));
			}
		objType = 1;
	}

	protected int write(PdfWriter pdfWriter) throws IOException {
		DataOutputStream dos = pdfWriter.getDataOutputStream();
		// Starts at 2 for the brackets, and each item adds the byte count its own write reports;
		// for example PdfBoolean items true and false give 2 + 5 + 6 = 13.
		int length=2;
		dos.write('[');
		for(Iterator itemsIter = items.iterator(),itemsIter2=itemsIter;
				itemsIter2.hasNext();itemsIter=itemsIter2){
			PdfObject pdfObject = (PdfObject)itemsIter.next();
			length+=pdfObject.write(pdfWriter);
		}
		dos.write(']');
		return length;
	}
}
