package com.brinemex.pdfone.fdf;

import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfWriter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * FdfWriter.java
 * <P>
 * Class FdfWriter(superclass PdfWriter) implements functionality used to write a FDF document.
 */

public class FdfWriter extends PdfWriter {

	protected DataOutputStream getOutputStream(){
		return dataOpStream;
	}


	protected FdfWriter(File f) throws IOException {
		super(f);
	}

	protected synchronized int writeIndirectObject(PdfObject poIn) throws IOException{
		return super.writeIndirectObject(poIn);
	}

/**
 * Creates a FDF file with the specified name in the current directory,
 * and returns a FdfWriter object to write to that file
 * @param filename  name of the file to create
 */
	public static PdfWriter fileWriter(String filename) throws IOException {
		File f = null;
		f = new File(filename);
		return new FdfWriter(f);
	}

/**
 * Creates a file using the specified File object and returns a FdfWriter object to write to that file
 * @param f File object
 */
	public static PdfWriter fileWriter(File f)
	throws IOException{
		return new FdfWriter(f);
	}

}
