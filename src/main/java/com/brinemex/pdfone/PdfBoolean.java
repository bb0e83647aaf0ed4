/*
 * Represents a PDF boolean that is compared by value and written as a space followed by true or
 * false.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;

public class PdfBoolean extends PdfObject {
	
	/**
	 * Shared constants; since equals compares values, they match any new instance with the same
	 * value.
	 */
	public static final PdfBoolean FALSE = new PdfBoolean (false);
	public static final PdfBoolean TRUE = new PdfBoolean (true);

	private boolean value;

	/**
	 * {@inheritDoc}
	 */
	public Object clone(){
		PdfBoolean bool = (PdfBoolean)super.clone();
		return bool;
	}

	public PdfBoolean (boolean value) {
		this.value = value;
		objType = 2;
	}

	public boolean getBooleanValue(){
		return value;
	}
	
	public boolean equals(Object o) {
		if(o==null || (!(o instanceof PdfBoolean))) return false;
		if(  this.value == ((PdfBoolean)o).value ) return true;
		return false;
	}

	protected int write(PdfWriter pdfWriter) throws IOException {
		// one byte for the leading space
		int length = 1;
		DataOutputStream dos = pdfWriter.getDataOutputStream();
		dos.writeByte(' ');
		if (value){
			dos.writeBytes("true");
			length += 4;
		}else{
			dos.writeBytes("false");
			length += 5;
		}
		return length;
	}
}
