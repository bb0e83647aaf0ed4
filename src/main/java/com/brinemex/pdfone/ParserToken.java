/*
 * Marker object the parser returns for end markers, told apart by its code; writing it outputs
 * nothing and returns 0.
 */
package com.brinemex.pdfone;

class ParserToken extends PdfObject
{
	public int code = 0;
	private final PdfObjectParser owner;
	
	public ParserToken(PdfObjectParser owner, int code)
	{ 
		this.owner = owner; 
		this.code = code; 
	}

	protected int write(PdfWriter pdfWriter)
	{
		return 0;
	}	
}
