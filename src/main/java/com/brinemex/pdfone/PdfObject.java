package com.brinemex.pdfone;

import java.io.IOException;

/**
 * Base class of every PDF object. An object that is written as an indirect
 * object carries its object and generation number; objects read from a file
 * keep the number they had there in <code>originalObjNo</code>.
 */
public abstract class PdfObject implements Cloneable {

	protected int objNumber;
	protected int genNumber;
	/* object number in the file the object was read from */
	protected int originalObjNo;
	/* kind of object: 1 array, 2 boolean, 3 dictionary, 4 number, 5 reference, 10 stream */
	protected int objType;

	public int getObjectNumber() {
		return objNumber;
	}

	public void setObjectNumber(int objNumber) {
		this.objNumber = objNumber;
	}

	/**
	 * Writes the object body to the writer and returns the number of bytes written.
	 */
	protected abstract int write(PdfWriter writer) throws IOException;

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// PdfObject implements Cloneable, so this cannot happen; clones are shallow and share
			// the objects their fields point to.
			throw new InternalError(e.getMessage());
		}
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String unscramble(String s) {
		return s;
	}
}
