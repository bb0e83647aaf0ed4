package com.brinemex.xtremefontengine;

/*
	Holds a ligature rule.
*/
class LigatureRule  
{
//	The ligature to substitute
	public String ligature;

//	The string following target
	public String Successor;

	public void setSuccessor(String successor)
	{
		Successor = successor;
	}

	public String getLigature()
	{
		return ligature;
	}

	public void setLigature(String ligature)
	{
		this.ligature = ligature;
	}

	public String getSuccessor()
	{
		return Successor;
	}
}
