/*
 * Mutable holder of a character string with integer x and y deltas; the fields are public, so
 * setters and direct assignment are equivalent.
 */
package com.brinemex.xtremefontengine;

class CharDelta {
	public String Char;
	public int DeltaX;
	public  int DeltaY;
	
	public void setChar(String value)
	{
		this.Char=value;
	}
	
	public void setDeltaX(int value)
	{
		this.DeltaX=value;
	}
	
	public void setDeltaY(int value)
	{
		this.DeltaY=value;
	}
	
	public String getChar()
	{
		return Char;
	}
	
	public int getDeltaY()
	{
		return DeltaY;
	}
	
	public int getDeltaX()
	{
		return DeltaX;
	}
}
