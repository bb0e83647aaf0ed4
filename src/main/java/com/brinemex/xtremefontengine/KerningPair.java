/*
 * Mutable holder for two character strings and integer x and y amounts; the fields are public, so
 * setters and direct assignment have the same effect.
 */
package com.brinemex.xtremefontengine;

class KerningPair {
	public String FirstChar;
	public String SecondChar;
	public int NumberX;
	public int NumberY;
	
	public void setFirstChar(String firstChar)
	{
		this.FirstChar=firstChar;
	}
	
	public void setSecondChar(String secondChar)
	{
		this.SecondChar=secondChar;
	}
	
	public void setNumberX(int numberX)
	{
		this.NumberX=numberX;
	}
	
	public void setNumberY(int numberY)
	{
		this.NumberY=numberY;
	}
	
	public int getNumberX()
	{
		return NumberX ;
	}
	
	public int getNumberY()
	{
		return NumberY ;
	}
	
	public String getFirstChar()
	{
		return FirstChar ;
	}
	
	public String getSecondChar()
	{
		return SecondChar ;
	}
}
