/*
 * Writes a PDF indirect reference to the writer's stream and returns the number of bytes written;
 * equality and hashing follow its object and generation numbers.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;

public class PdfIndirectReference
extends
		PdfObject
{
	
	/**
	 * Uses only objNumber, which stays consistent with equals because equal references always
	 * share objNumber.
	 */
	@Override
	public int hashCode(){
		return objNumber;
	}
	
	@Override
	protected int write(PdfWriter writer) throws IOException
	{
		int Length = 0;
		DataOutputStream dos = writer.getDataOutputStream();
		
		// no object number assigned yet
		if (objNumber <= 0)
		{
			String str = PdfExtGraphicState.decodeString("");
			dos.writeBytes(str);
			// Counts 6 bytes for this fixed string, whatever the decoded text's actual length.
			Length += 6;
		}
		else
		{
			// With objNumber 12 and genNumber 0, this writes " 12", a space and "0", then a 2-byte
			// suffix, returning 3 + 1 + 1 + 2 = 7.
			String str = Integer.toString(objNumber);
			
			StringBuffer sb = new StringBuffer();
			sb.append(' ');
			sb.append(str);
			str = sb.toString();
			
			dos.writeBytes(str);
			Length += str.length();
			
			dos.writeByte(' ');
			Length += 1;
			
			str = Integer.toString(genNumber);
			dos.writeBytes(str);
			Length += str.length();
			
			str = PdfRect.decodeString("");
			dos.writeBytes(str);
			// The trailing string from decodeString is counted as 2 bytes, not by its measured
			// length.
			Length += 2;
		}
		
		return Length;
	}
	
	@Override
	public Object clone() {
		final PdfIndirectReference icopy = (PdfIndirectReference) super.clone();
		return icopy;
	}
	
	public PdfIndirectReference(int ObjNumber, int GenNumber)
	{
		objNumber = ObjNumber;
		genNumber = GenNumber;
		objType = 5;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (obj != null && obj instanceof PdfIndirectReference) {
			final PdfIndirectReference indRef = (PdfIndirectReference) obj;
			// Both numbers must match; two references with the same objNumber but different
			// genNumber are unequal yet share a hash code.
			if (objNumber == indRef.objNumber && genNumber == indRef.genNumber){
				return true;
			}
			return false;
		}
		return false;
	}
	
}
