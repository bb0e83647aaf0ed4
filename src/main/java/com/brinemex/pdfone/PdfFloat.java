/*
 * Holds a PDF real number as a float, writes it to the writer's stream as a space-prefixed
 * formatted string, and returns it through the numeric getters.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;

public class PdfFloat extends PdfObject implements PdfNumber 
{

	private float value;

	public PdfFloat(float f) {
		this.value = f;
		objType = 4;
	}
	
	public PdfFloat(double d) {
		// Narrowing to float can lose precision, so two PdfFloats built from different doubles may
		// compare equal.
		this.value = (float)d;
		objType = 4;
	}
        
	protected int write(PdfWriter writer) throws IOException {
		DataOutputStream daos = writer.getDataOutputStream();
		String str = PdfWriter.formatFloat(value);
		// The leading space separates this token from the bytes written before it, and the
		// returned length counts it.
		str = new StringBuffer().append(' ').append(str).toString();
		daos.writeBytes( str );
		return str.length();
	}

	public Object clone() {
    	return (PdfFloat) super.clone();
	}
    
    public boolean equals(Object _that)
    {
        if(_that == null || !(_that instanceof PdfFloat))
            return false;
        PdfFloat that = (PdfFloat)_that;
        if(this.value == that.value)
            return true;
        return false;
    }
        
	public int getInt() {
		return (int)value;
	}
        
        public long getLong()
        {
            return (long) value;
        }

	public float getFloat() {
		return value;
	}

    public double getVal() {
        return (double) value;
    }

}
