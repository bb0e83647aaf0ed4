package com.brinemex.xtremefontengine;

import java.util.LinkedList;

/*
	This class represents the kerning information
	This is composed of kern pair list, kern pair list x, kern pair list y,
	kern pair list h, kerning direction
*/

class KerningInfo
{
//	The field for direction of the kerning
	public int Direction;

//	A field specifying the start count of kern pairs
	public int StartKernPaircount;

//	List of KerningPair 
	public LinkedList<KerningPair> KPList = new LinkedList<KerningPair> ();

//	List of KerningPair on the x-axis
	public LinkedList<KerningPair> KPXList = new LinkedList<KerningPair> ();

//	List of KerningPair on the y-axis
	public LinkedList<KerningPair> KPYList;

//	List of KerningPair (H)
	public LinkedList<KerningPair> KPHList = new LinkedList <KerningPair> ();

//	List of KernPair
	public LinkedList<KerningPair> KernPairList;
	
//	Returns existing kerning pair list
	public LinkedList<KerningPair> getKernPairList() { return this.KernPairList; }

//	sets Kern Pair List
	public void setKernPairList(LinkedList<KerningPair> KernPairList) { this.KernPairList = KernPairList; }

//	Method to return the list KPList
	public LinkedList<KerningPair> getKPList(){ return this.KPList; }

//	sets the value of KPList
	public void setKPList(LinkedList<KerningPair> KPList){ this.KPList = KPList; }

//	Method to return the list KPHList
	public LinkedList<KerningPair> getKPHList()
	{
		return KPHList;
	}

//	sets the value of KPHList
	public void setKPHList(LinkedList<KerningPair> KPHList)
	{
		this.KPHList = KPHList;
	}

//	Method to return the list KPXList
	public LinkedList<KerningPair> getKPXList()
	{
		return KPXList;
	}

//	Method to return the value Direction (kerning direction)
	public int getDirection() { return this.Direction; }

//	sets the value of KPYList
	public void setKPYList(LinkedList<KerningPair> KPYList)
	{
		this.KPYList = KPYList;
	}

//	sets the value of KPXList
	public void setKPXList(LinkedList<KerningPair> KPXList)
	{
		this.KPXList = KPXList;
	}

//	Method to return the StartKernPaircount 
	public int getStartKernPaircount() { return this.StartKernPaircount; }

//	Method to return the list KPYList
	public LinkedList<KerningPair> getKPYList()
	{
		return KPYList;
	}

//	sets the value of StartKernPaircount
	public void setStartKernPaircount(int startKernPaircount)
	{
		StartKernPaircount = startKernPaircount;
	}

//	Constructor KerningInfo(). Initialises the lists 
	public KerningInfo ()
	{
		KPYList = new LinkedList<KerningPair> ();
		KernPairList = new LinkedList<KerningPair> ();
	}

//	sets the value of Direction (kerning direction)	
	public void setDirection(int direction)
	{
		Direction = direction;
	}
}
